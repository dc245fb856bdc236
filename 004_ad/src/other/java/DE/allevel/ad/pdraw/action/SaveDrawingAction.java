/*
 * Saves the current document, either as part of the whole network project or as a single drawing.
 * A network owner, or a LogoComfort whose view the application identifies as a device diagram,
 * saves through NetworkProject. Other LogoComfort views are saved through the application's
 * saveDocument. As a ModelFileListener, the action follows the model's saved status and sets its
 * activation to the new status value.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.io.File;
import java.util.Vector;

public class SaveDrawingAction extends LogoAction implements ModelFileListener {
	/**
	 * Starts deactivated; modelFileSavedStatusChanged later sets the activation from the model's
	 * status.
	 */
	public SaveDrawingAction() {
		putValue("Name", "Speichern"); //$NON-NLS-0$
		putValue("textKey", "file.save"); //$NON-NLS-0$
		putValue("SmallIcon",Global.getIcon("Save.png")); //$NON-NLS-0$
		setActivated(false);
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {
		ActionOwner owner = this.getOwner();
		// Checked before LogoComfort, so a LogoComfortNet owner takes the project save. An owner
		// of neither type saves nothing, yet doIt still returns true.
		if(owner instanceof LogoComfortNet) {
			NetworkProject.getInstance().saveProject(false, false);
		}
		else if(owner instanceof LogoComfort) {
			LogoDrawingView view = getDrawingView();
			if(((LogoComfort)owner).getApplication().isDeviceDiagram(view)) {
				NetworkProject.getInstance().saveProject(false, false);
			}
			else {
				((LogoComfort) this.getOwner()).getApplication().saveDocument(view);
			}
		}
		return true;
	}

	/**
	 * Does nothing when the file changes; only the saved status affects this action.
	 */
	public void modelFileChanged(Model model, File oldFile, File newFile) {
	}

	public void modelFileSavedStatusChanged(
		Model model,
		boolean oldStatus,
		boolean newStatus) {
		setActivated(newStatus);
	}

	public void setActivated(boolean newState) {
		super.setActivated(newState);
	}
	
	/**
	 * Owners that are not a LogoComfortUDF always pass. A UDF owner passes only when
	 * specifiedValidVersionNum returns true.
	 */
	public boolean prepareAction() {
		if (!(getOwner() instanceof LogoComfortUDF) || ((LogoComfortUDF)getOwner()).specifiedValidVersionNum()) {
			return true;
		}
		return false;
	}
	
}
