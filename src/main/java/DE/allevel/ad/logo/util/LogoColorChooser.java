package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class creates a <code>JColorChooser</code> that includes a <code>LogoPreviewPanel</code>
 */
public class LogoColorChooser extends JColorChooser implements ChangeListener {

	private LogoPreviewPanel flogoPreviewPanel = null;

	private class SelectionModel extends DefaultColorSelectionModel {

		@Override
		protected void fireStateChanged() {
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners first to last, notifying
			// those that are interested in this event
			for (int i = 0; i <= listeners.length - 2; i += 2) {
				if (listeners[i] == ChangeListener.class) {
					if (changeEvent == null) {
						changeEvent = new ChangeEvent(this);
					}
					((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
				}
			}

		}

	}

	public LogoColorChooser() {
		super();
		setSelectionModel(new SelectionModel());
		initialize();
	}

	public LogoColorChooser(Color initialColor) {
		super(initialColor);
		setSelectionModel(new SelectionModel());
		getSelectionModel().setSelectedColor(initialColor);
		initialize();
	}

	public LogoColorChooser(ColorSelectionModel model) {
		super(model);
		initialize();
	}

	/**
	 * Ignores exceptions raised during initialization.
	 * 
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(java.lang.Throwable exception) {}

	/**
	 * Installs the standard chooser panel and
	 * registers this chooser as listener of the selection model.
	 */
	private void initialize() {
		
		try {
		    addChooserPanel(new StandardColorChooserPanel());
		    // If addChooserPanel throws, this listener is never registered and the exception is
		    // dropped.
		    getSelectionModel().addChangeListener(this);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * set the new LogoPreviewPanel to ColorChooser, taking over its color
	 * and using its border preview as preview panel.
	 */
	public void setLogoPreviewPanel(LogoPreviewPanel lPP) {
		// Assigned before the colour is set, so the change event from setSelectedColor already
		// reaches lPP through stateChanged.
		flogoPreviewPanel = lPP;
		if (lPP != null) {
			this.getSelectionModel().setSelectedColor(lPP.getColor());//update current slected color
			this.setPreviewPanel(lPP.getBorderPreview());
		}
	}

	/**
	 * Forwards color changes to the <code>LogoPreviewPanel</code>
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (flogoPreviewPanel != null) {
			flogoPreviewPanel.stateChanged(e);
		}
	}

}
