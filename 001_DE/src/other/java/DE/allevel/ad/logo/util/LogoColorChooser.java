package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LogoColorChooser extends JColorChooser implements ChangeListener {

	private LogoPreviewPanel flogoPreviewPanel = null;

	private boolean fownModel = true;

	 
    /*
     * Selection model that notifies every registered ChangeListener
     * with a shared ChangeEvent.
     */
    private class SelectionModel extends DefaultColorSelectionModel {
    	
    	protected void fireStateChanged() {
		
			// The listener list holds pairs of (class, listener). Walking it from the front
			// notifies in registration order, all sharing one lazily created event whose source is
			// the model.
			Object[] objs = listenerList.getListenerList();
			for (int i = 0; i <= objs.length-2; i += 2) {

				if (objs[i] == javax.swing.event.ChangeListener.class) {
					if (changeEvent == null) {
						changeEvent = new ChangeEvent(this);
					}

					((ChangeListener)objs[i+1]).stateChanged(changeEvent);
				}
			}
		}        
    }
    
public LogoColorChooser() {
	super();
	initialize();
}
/**
 * @param initialColor java.awt.Color
 */
public LogoColorChooser(Color initialColor) {
	super(initialColor);
	initialize();
}

/**
 * @param model javax.swing.colorchooser.ColorSelectionModel
 */
public LogoColorChooser(ColorSelectionModel model) {
	super(model);
	fownModel = (model == null);
	initialize();
}
/**
 * @param exception java.lang.Throwable
 */
private void handleException(java.lang.Throwable exception) {	
}

private void initialize() {

		// Set the own selection model, keeping the current color, unless the caller supplied one
		if (fownModel) {
			ColorSelectionModel current = getSelectionModel();
			SelectionModel sm = new SelectionModel();
			if (current != null) {
				sm.setSelectedColor(current.getSelectedColor());
			}
			setSelectionModel(sm);
		}
		
	try {
		addChooserPanel(new StandardColorChooserPanel());
		getSelectionModel().addChangeListener(this);
	} catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
	
	
}

/**
 * Sets the preview panel. Its color is taken as the selected color.
 */
public void setLogoPreviewPanel(LogoPreviewPanel lPP) {

	flogoPreviewPanel = lPP;
	// fLogoPreviewPanel is set first, so setting the color below already forwards the change to
	// the new preview. A null argument only stops forwarding.
	if (lPP != null) {
		getSelectionModel().setSelectedColor(lPP.getColor());
		setPreviewPanel(lPP.getBorderPreview());
	}
}
/**
 * Passes the change on to the preview panel.
 *
 * @param e javax.swing.event.ChangeEvent
 */
public void stateChanged(ChangeEvent e) {

	if (flogoPreviewPanel != null) {	
		flogoPreviewPanel.stateChanged(e);
	}
}
}
