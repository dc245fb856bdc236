/*
 * Asks the user to confirm, then deletes a device figure by running one DeleteFigureNetAction as
 * the composite's only child. prepareAction shows a yes/no dialog. doIt clears the view selection,
 * rebuilds the children with a child bound to the constraint from setConstraint, and runs them.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Delete device action.
 * This action is a composite action, it deletes the device figure together with its Ethernet connections.
 */
public class DeleteDeviceAction extends CompositeUndoableAction {
	/**
	 * The device's constraint handed to the child; it must be set before doIt.
	 */
	private FigureConstraint fDeviceConstraint = null;

	/**
	 * Constructor of DeleteDeviceAction class
	 */
	public DeleteDeviceAction() {
        putValue(Action.NAME, "DeleteDevice");
        putValue("textKey", "palette.project.device.delete"); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Delete.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue("ShortDescription", Language.getString("netView.action.delete", "Delete")); //$NON-NLS-1$
	}
	
    @Override
    public boolean doIt() {
        // clear the selection display in view
        NetworkProject.getInstance().getNetworkDrawingEditor().view().clearSelection();
        
		// Clearing first means a repeated doIt runs exactly one fresh child rather than piling up
		// old ones.
		children.clear();
		
		DeleteFigureNetAction deleteFigureNetAction = new DeleteFigureNetAction();
		// The child's owner is the network drawing editor.
		deleteFigureNetAction.setOwner(NetworkProject.getInstance().getNetworkDrawingEditor());
		deleteFigureNetAction.setConstraint(fDeviceConstraint);
		children.add(deleteFigureNetAction);
		
		// The composite's result is passed on as it is.
		if(!super.doIt()){
			return false;
		}
		
        return true;
    }
      
    @Override
    public boolean prepareAction() {
    	// Any answer other than Yes, including closing the dialog, cancels the action.
    	int rw = JOptionPane.showConfirmDialog(null,
				Language
						.getString("msg.deleteDevice",
								"Do you really want to delete the selected device?"),
				ApplicationUtil.getName(), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		
		if (rw != JOptionPane.YES_OPTION)
			return false;
	
		return true;
    }
    
    public void setConstraint(FigureConstraint deviceConstraint) {
        fDeviceConstraint = deviceConstraint;
    }

	/**
	 * The copy is made before this instance's constraint is cleared.
	 */
	@Override
	public DeleteDeviceAction clone() {
        DeleteDeviceAction action = (DeleteDeviceAction)super.clone();
        fDeviceConstraint = null;
        return action;
    }
}
