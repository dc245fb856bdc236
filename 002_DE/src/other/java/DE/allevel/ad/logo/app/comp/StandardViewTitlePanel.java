/*
 * Sets up the title bar of standard view containers: minimize and maximize buttons, each with an
 * icon, a tooltip and a transparent background, are built and placed between two 3x3 rigid spacers
 * only when the inherited id is "Project.Infowindow". No close button is ever created, and a
 * position change relayouts nothing.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.Box;

public class StandardViewTitlePanel extends AbstractTitlePanel {
	
	public StandardViewTitlePanel(Object titlePosition, String windowId, String title) {
		super(titlePosition, windowId, title);
	}
	
	protected void initMinButton() {
		// only for "Project.Infowindow"
		if ("Project.Infowindow".equals(id)) {
			minButton = new RolloverButton(); 
			minButton.setIcon(Global.getIcon("Minimize.png"));
			minButton.setToolTipText(Language.getString("split.pane.toolbar.minimize", "Minimize"));
			minButton.setOpaque(false);
		}
	}
	
	protected void initMaxButton() {
		if ("Project.Infowindow".equals(id)) {
			maxButton = new RolloverButton(); 
			maxButton.setIcon(Global.getIcon("Maximize.png"));
			maxButton.setToolTipText(Language.getString("split.pane.toolbar.maximize", "Maximize"));
			maxButton.setOpaque(false);
		}
	}

	protected void initCloseButton() {
		// no close button for the standard view container panel
	}
	
	protected void addButtons4ButtonPanel() {
		// Must match the id test in initMinButton and initMaxButton, because for other ids this
		// class creates neither button.
		if ("Project.Infowindow".equals(id)) {
			buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
			buttonPanel.add(minButton);
			buttonPanel.add(maxButton);
			buttonPanel.add(Box.createRigidArea(new Dimension(3,3)));
		}
	}

	protected void relayoutChildComponents(Object titlePanelPosition) {
		// nothing to relayout when its position changes.
	}
	
}
