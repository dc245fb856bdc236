package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.io.File;
import java.util.Vector;

/**
 * Saves the current document. Network editors and device diagrams save the whole NetworkProject,
 * and other LogoComfort views are saved by the application. As a ModelFileListener, its activation
 * follows the model's saved status, and prepareAction refuses UDF editors without a valid version
 * number.
 */
public class SaveDrawingAction extends LogoAction implements ModelFileListener {
	public SaveDrawingAction() {
		putValue("Name", "Speichern");
		putValue("textKey", "file.save");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
				"Save.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		setActivated(false);
		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {
		ActionOwner owner = getOwner();
		// Owners of neither type save nothing, yet true is still returned.
		if (owner instanceof NetworkDrawingEditor) {
			NetworkProject.getInstance().saveProject(false, false);
		} else if (owner instanceof LogoComfort) {
			LogoDrawingView view = (LogoDrawingView) getDrawingView();
			if (((LogoComfort) owner).getApplication().isDeviceDiagram(view)) {
				NetworkProject.getInstance().saveProject(false, false);
			} else {
				((LogoComfort) owner).getApplication().saveDocument(view);
			}
		}

		return true;

	}

	/**
	 * File renames are ignored, and only saved-status changes affect this action.
	 */
	public void modelFileChanged(Model model, File oldFile, File newFile) {
	}

	public void modelFileSavedStatusChanged(Model model, boolean oldStatus,
			boolean newStatus) {
		// Activation mirrors newStatus exactly as reported by the model.
		setActivated(newStatus);
	}

	public void setActivated(boolean newState) {
		super.setActivated(newState);
	}

	@Override
	public boolean prepareAction() {
		// Only a LogoComfortUDF owner whose specifiedValidVersionNum is false is rejected, and
		// every other owner passes.
		if (getOwner() instanceof LogoComfortUDF
				&& !((LogoComfortUDF) getOwner()).specifiedValidVersionNum()) {
			return false;
		} else {
			return true;
		}
	}

}
