/*
 * While selected, this toggle action returns the owner MDI manager's window to a single unsplit
 * pane. Like the split actions, it registers itself as the menu manager's split action in
 * prepareAction, but only when selected.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.Global;

import java.util.Vector;

public class UnsplitViewAction extends LogoToggleAction {

    public UnsplitViewAction() {
        super();
        putValue("Name", "unspliteditor");
        putValue("textKey", "window.unsplit");
        putValue("SmallIcon", Global.getIcon("Split1.png"));
        // Fills the inherited disabledContextVector with three panel-controller context IDs: the
        // net view, the info window and the tool palette.
        disabledContextVector = new Vector<String>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
        setSelected(false);
    }

    @Override
    public boolean doIt() {

        // A deselected toggle leaves the split state unchanged and still returns true.
        if (isSelected()) {
            ((MDIManager) getOwner()).unsplitWindow();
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
