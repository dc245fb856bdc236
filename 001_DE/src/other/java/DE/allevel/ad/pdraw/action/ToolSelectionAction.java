/*
 * Toggle for the selection tool that hands its work to the action registered as
 * SelectionToolAction.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ToolSelectionAction
    extends LogoToggleAction {

    public ToolSelectionAction() {
        putValue(Action.NAME, "Konrads Selektionstool");
        putValue("textKey", "pdraw.app.createTools.selection");
        putValue(Action.SMALL_ICON, Global.getIcon("Selection.gif"));
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    public boolean doIt() {
        // Only when this toggle is not selected is the named action looked up through the owner's
        // action factory, selected and run; either way doIt returns true.
        if (!this.isSelected()) {
            LogoToggleAction selectionToolAction =
                (LogoToggleAction) getOwner().getActionManager().getActionFactory().getAction(
                    "SelectionToolAction");
            selectionToolAction.setSelected(true);
            selectionToolAction.doIt();
        }
        return true;
    }

}
