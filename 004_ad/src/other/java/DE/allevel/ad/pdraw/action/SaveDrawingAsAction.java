/*
 * Performs save-as. It first switches the application into save-as mode, then either saves the
 * network project with the second flag set to true or calls saveDocumentAs for a plain drawing.
 * The project save is used for a network owner, or when the application reports a project model.
 * Activation follows the model's saved status, as with the plain save action.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.io.File;
import java.util.Vector;

public class SaveDrawingAsAction extends LogoAction implements ModelFileListener {
	public SaveDrawingAsAction() {
		putValue("Name", "Speichern Unter"); //$NON-NLS-0$
		putValue("textKey", "file.saveas"); //$NON-NLS-0$
		putValue("SmallIcon",getPlaceholder());
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {
		// Set before the owner checks, so the flag stays on even when the owner matches neither
		// type and nothing is saved.
		Application.getInstance().setSaveAs(true);
		ActionOwner owner = this.getOwner();
		if(owner instanceof LogoComfortNet) {
			NetworkProject.getInstance().saveProject(false, true);
		}
		else if(owner instanceof LogoComfort) {
			if(Application.getInstance().isProjectModel()) {
				NetworkProject.getInstance().saveProject(false, true);
			}
			else {
				((LogoComfort) this.getOwner()).getApplication()
					.saveDocumentAs(getDrawingView());
			}
		}
		return true;
	}

	public void modelFileChanged(Model model, File oldFile, File newFile) {
	}

	public void modelFileSavedStatusChanged(
		Model model,
		boolean oldStatus,
		boolean newStatus) {
			setActivated(newStatus);
	}
}
