/*
 * Counterpart of the horizontal split action that passes JSplitPane.VERTICAL_SPLIT, which stacks
 * the parts top and bottom. Its icon is the file named SplitHorizontal.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.util.Global;

import javax.swing.JSplitPane;

public class SplitVerticalAction extends LogoAction {
	public SplitVerticalAction() {
		putValue(NAME ,"splitVertical"); //$NON-NLS-1$
		putValue(TEXT_KEY,"window.splitVertical"); //$NON-NLS-1$
		putValue(SMALL_ICON,Global.getIcon("SplitHorizontal.gif")); //$NON-NLS-1$
	}
	public boolean doIt() {
		( (MDIManager) getOwner()).splitView(JSplitPane.VERTICAL_SPLIT);
		return true;
	}
}
