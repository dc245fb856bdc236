/*
 * Deletes a device from the network drawing after the user confirms, by running a single
 * DeleteFigureNetAction as the composite's only child. The constraint set through setConstraint
 * identifies the device figure and is passed to that child when doIt runs.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Defines delete device action
 */
public class DeleteDeviceAction extends CompositeUndoableAction {
    /**
     * backup of the deleted device
     */
    private FigureConstraint fDeviceConstraint = null;

    /**
     * constructor.
     */
    public DeleteDeviceAction() {
        super();
        putValue(NAME, "DeleteDevice");
        putValue("textKey", "palette.project.device.delete");
        putValue(SMALL_ICON, Global.getIcon("Delete.png"));
        putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.delete", "Delete"));
    }

    @Override
    public boolean doIt() {

        // Clears the view selection, then rebuilds the child list on every call, so each doIt call
        // runs exactly one child.
        NetworkProject.getInstance().getNetworkDrawingEditor().view().clearSelection();

        children.clear();
        DeleteFigureNetAction fnAction = new DeleteFigureNetAction();
        // The child's owner is the network drawing editor rather than this action's owner.
        fnAction.setOwner(NetworkProject.getInstance().getNetworkDrawingEditor());
        fnAction.setConstraint(fDeviceConstraint);
        children.add(fnAction);

        // execute the actions in children
        if (!super.doIt()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean prepareAction() {
        int rw = JOptionPane.showConfirmDialog(null,
                        Language.getString("msg.deleteDevice", "Do you really want to delete the selected device?"),
                        ApplicationUtil.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes, including closing the dialog, cancels the action.
        if (rw != JOptionPane.YES_OPTION) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * set the figure constraint to delete
     *
     * @param deviceConstraint
     *            the desired figure constraint to delete
     */
    public void setConstraint(FigureConstraint deviceConstraint) {
        this.fDeviceConstraint = deviceConstraint;
    }

    @Override
    public DeleteDeviceAction clone() {
        DeleteDeviceAction action = (DeleteDeviceAction) super.clone();
        // Resets this instance's constraint after cloning, so the original no longer refers to the
        // device.
        fDeviceConstraint = null;
        return action;
    }
}
