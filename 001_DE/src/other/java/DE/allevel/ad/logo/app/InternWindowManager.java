package DE.allevel.ad.logo.app;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Window Manager that shows its views in a single internal panel
 */

public class InternWindowManager extends WindowManager {

	/**
	 * Created once in the constructor; getViewPanel always returns this same panel.
	 */
	private JPanel viewPanel;
	
	/**
	 * @see DE.allevel.ad.logo.app.WindowManager#getViewPanel()
	 */
	@Override
	public JComponent getViewPanel() {
		return viewPanel;
	}

	/**
	 * Constructor
	 */
	public InternWindowManager() {
		super();
		// BorderLayout lets a single added view fill the whole panel.
		viewPanel = new JPanel(new BorderLayout());
	}

}
