/*
 * While selected, this toggle action asks its owner to split the window with SplitMode.THREE. When
 * prepared in the selected state, it registers itself as the split action of the owner's
 * TabbedPaneMenuManager. The owner must satisfy both casts.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

/**
 * Action which will split the window in three panels
 */
public class SplitVerticalAction extends LogoToggleAction {

    public SplitVerticalAction() {
        super();
        putValue("Name", "splitVertical");
        putValue("textKey", "window.splitVertical");
        putValue("SmallIcon", Global.getIcon("Split3.png"));
        setSelected(false);
    }

    @Override
    public boolean doIt() {

        // When deselected, the layout is left as it is, but doIt still returns true.
        if (isSelected()) {
            ((MDIManager) getOwner()).splitWindow(MDIManager.SplitMode.THREE);
        }

        return true;
    }

    @Override
    public boolean prepareAction() {

        if (!isSelected()) {
            return false;
        }

        ((TabbedPaneMenuManager) ((AbstractTabbedPaneMDIManager) getOwner()).getMenuManager()).setSplitAction(this);
        return true;
    }
}
