/*
 * Composite undoable action that deletes one device after the user confirms. prepareAction shows a
 * yes/no dialog. doIt clears the network editor's selection and rebuilds the child list with a
 * single DeleteFigureNetAction that carries the stored device constraint. It then runs the child
 * through the composite base class. setConstraint has to be called before doIt, because the
 * constraint is passed on unchanged.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteDeviceAction extends CompositeUndoableAction {

    private FigureConstraint fDeviceConstraint = null;

    public DeleteDeviceAction() {
        putValue(Action.NAME, "DeleteDevice");
        putValue("textKey", "palette.project.device.delete");
        putValue(Action.SMALL_ICON, Global.getIcon("Delete.png"));
        putValue(Action.SHORT_DESCRIPTION, 
                Language.getString("netView.action.delete", "Delete"));
    }

    @Override
    public boolean doIt() {

        NetworkProject.getInstance().getNetEditor().view().clearSelection();

        // The children are cleared on every run, so repeated runs hold only the one delete child.
        children.clear();

        DeleteFigureNetAction deleteFigureNetAction = new DeleteFigureNetAction();

        deleteFigureNetAction.setOwner(NetworkProject.getInstance().getNetEditor());
        deleteFigureNetAction.setConstraint(fDeviceConstraint);

        children.add(deleteFigureNetAction);

        // The result of running the children becomes this action's result.
        if (!super.doIt()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean prepareAction() {
        // A null parent component makes Swing center the dialog on the screen.
        int rw = JOptionPane.showConfirmDialog(null, 
                        Language.getString("msg.deleteDevice",
                        "Do you really want to delete the selected device?"),
                        Application.getName(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // 0 is JOptionPane.YES_OPTION. Choosing No or closing the dialog cancels the action.
        if (rw != 0) {
            return false;
        }
        return true;
    }

    public void setConstraint(FigureConstraint deviceConstraint) {
        fDeviceConstraint = deviceConstraint;
    }

    @Override
    public DeleteDeviceAction clone() {
        DeleteDeviceAction action = (DeleteDeviceAction) super.clone();
        // This clears the constraint on this instance, not on the returned copy.
        fDeviceConstraint = null;
        return action;
    }
}
