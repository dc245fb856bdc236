/*
 * A title bar for an information window that offers only a close button: the minimize and maximize
 * setup hooks are left empty, and relayout on a position change does nothing. The close button is
 * built with a scaled icon and placed between two 3-pixel rigid gaps. A click on it notifies each
 * registered title panel listener and clears the selected state of the action that shows the
 * message window.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class InfoWindowTitlePanel extends AbstractTitlePanel {

	public InfoWindowTitlePanel(Object titlePosition, String windowId,
	                                 String title) {
		super(titlePosition, windowId, title);
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.AbstractTitlePanel#initMinButton()
	 */
	@Override
	protected void initMinButton() {
		// doing nothing.
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.AbstractTitlePanel#initMaxButton()
	 */
	@Override
	protected void initMaxButton() {
		// doing nothing.
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.AbstractTitlePanel#initCloseButton()
	 */
	@Override
	protected void initCloseButton() {
		closeButton = new RolloverButton();
		closeButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("InfoWindowClose.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setVerticalAlignment(SwingConstants.CENTER);
		closeButton.setToolTipText(UIManager
		        .getString("InternalFrame.closeButtonToolTip"));
		closeButton.setOpaque(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Type 2 is the only case fireTitlePanelEvent handles; any other value would reach
				// no listener call.
				fireTitlePanelEvent(2);
			}
		});

	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.AbstractTitlePanel#addButtons4ButtonPanel()
	 */
	@Override
	protected void addButtons4ButtonPanel() {
		buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
		// Relies on initCloseButton having already assigned closeButton.
		buttonPanel.add(closeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.AbstractTitlePanel#relayoutChildComponents(java.lang.Object)
	 */
	@Override
	protected void relayoutChildComponents(Object titlePanelPosition) {
	}
	
	/**
	 * Fires the event with the specified event type to all listeners. 
	 * Event type 2 is the close event.
	 */
	private void fireTitlePanelEvent(int eventType) {
		// Iterating over a copy keeps the loop unaffected if a listener adds or removes listeners
		// while being notified.
		Vector<TitlePanelEventListener> titlePanelEvnetListeners = 
				(Vector<TitlePanelEventListener>) getTitlePanelEventListeners().clone();
		Enumeration e = titlePanelEvnetListeners.elements();
		TitlePanelEventListener listener = null;
		while (e.hasMoreElements()) {
			listener = (TitlePanelEventListener) e.nextElement();
			switch (eventType) {
			case 2:
				listener.clickCloseButton(); 
				// This runs inside the loop, so the action is deselected once per listener, and
				// not at all when no listeners are registered.
				ShowMessageWindowAction action = 
				    (ShowMessageWindowAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
				action.setSelected(false);
				break;
			}
		}
	}

}
