/*
 * Base for wizard header panels that show a step's title and icon.
 */
package DE.allevel.ad.logo.dialog.wizard;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class AbstractWizardHeaderPanel extends JPanel {
	public abstract void setHeader(String headerText);

	public abstract void setIcon(Icon icon);
}
