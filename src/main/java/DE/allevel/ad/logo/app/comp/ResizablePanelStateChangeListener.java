package DE.allevel.ad.logo.app.comp;

import java.beans.PropertyChangeListener;

/**
 * This is the state property change listener interface for the resizable panel.
 */
public interface ResizablePanelStateChangeListener extends
		PropertyChangeListener {

	// ################ start of class property constants
	// section##############################################

	/**
	 * The name of the state property.
	 */
	public static final String STATE_PROP_NAME = "state";

	/**
	 * The minimized state constant of panel.
	 */
	public static final String MINIMIZED_STATE = "minimized";

	/**
	 * The unminimized state constant of panel.
	 */
	public static final String UNMINIMIZED_STATE = "unminimized";

	// ################ end of class property constants
	// section################################################

}
