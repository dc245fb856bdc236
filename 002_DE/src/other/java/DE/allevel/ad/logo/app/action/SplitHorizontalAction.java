/*
 * While selected, this toggle action asks its owner to split the window with SplitMode.TWO. The
 * owner must be an MDIManager and an AbstractTabbedPaneMDIManager whose menu manager is a
 * TabbedPaneMenuManager, or the casts fail.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

public class SplitHorizontalAction extends LogoToggleAction {

    public SplitHorizontalAction() {
        super();
        putValue("Name", "splitHorizontal");
        putValue("textKey", "window.splitHorizontal");
        putValue("SmallIcon", Global.getIcon("Split2.png"));
        setSelected(false);
    }

    @Override
    public boolean doIt() {

        if (isSelected()) {
            ((MDIManager) getOwner()).splitWindow(MDIManager.SplitMode.TWO);
        }

        return true;
    }

    @Override
    public boolean prepareAction() {

        // When deselected, prepareAction returns false and does not register this action with the
        // menu manager.
        if (!isSelected()) {
            return false;
        }

        ((TabbedPaneMenuManager) ((AbstractTabbedPaneMDIManager) getOwner()).getMenuManager()).setSplitAction(this);
        return true;
    }
}
