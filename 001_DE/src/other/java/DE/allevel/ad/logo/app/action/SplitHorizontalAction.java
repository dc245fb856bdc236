/*
 * Asks the owner, which must be an MDIManager, to split its view with JSplitPane.HORIZONTAL_SPLIT,
 * which places the parts side by side. The icon loaded is the one named SplitVertical.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.util.Global;

import javax.swing.JSplitPane;

public class SplitHorizontalAction extends LogoAction {
	public SplitHorizontalAction() {
		putValue(NAME ,"splitHorizontal"); //$NON-NLS-1$
		putValue(TEXT_KEY,"window.splitHorizontal"); //$NON-NLS-1$
		putValue(SMALL_ICON,Global.getIcon("SplitVertical.gif")); //$NON-NLS-1$
	}
	public boolean doIt() {
		( (MDIManager) getOwner()).splitView(JSplitPane.HORIZONTAL_SPLIT);
		return true;
	}
}
