/*
 * Saves the active drawing or its project, whichever applies to the current owner. doIt checks the
 * owner's type. A network editor saves the whole project. A LogoComfort owner saves the project
 * when the view is a device diagram, and otherwise saves only that document. The action's enabled
 * state follows the model's saved-status notifications. prepareAction can stop a save from a UDF
 * owner that lacks a valid version number.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.io.File;
import java.util.Vector;

public class SaveDrawingAction extends LogoAction implements ModelFileListener
{

	public SaveDrawingAction()
	{
		super();

		putValue("Name", "Speichern");
		putValue("textKey", "file.save");

		putValue("SmallIcon", Global.getIcon("Save.png"));

		// Starts disabled and is switched on later through modelFileSavedStatusChanged.
		setActivated(false);

		// Saving is disabled while the simulation tool or the online test tool is the active
		// context.
		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	@Override
	public boolean doIt()
	{
		ActionOwner owner = getOwner();
		if (owner instanceof NetworkDrawingEditor)
		{
			// Both arguments are false here, whereas SaveDrawingAsAction passes true as the second
			// one.
			NetworkProject.getInstance().saveProject(false, false);
		}
		else if (owner instanceof LogoComfort)
		{
			LogoDrawingView view = (LogoDrawingView) getDrawingView();

			// A device diagram belongs to a network project, so the whole project is saved rather
			// than the single view.
			if (((LogoComfort) owner).getApplication().isDeviceDiagram(view))
			{
				NetworkProject.getInstance().saveProject(false, false);
			}
			else
			{
				((LogoComfort) owner).getApplication().saveDocument(view);
			}
		}

		// Returns true whatever the save produced, and also when the owner matches neither branch.
		return true;
	}

	public void modelFileChanged(Model model, File oldFile, File newFile)
	{

	}

	public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus)
	{
		// The enabled state mirrors newStatus directly, and oldStatus is ignored.
		setActivated(newStatus);
	}

	@Override
	public void setActivated(boolean newState)
	{
		super.setActivated(newState);
	}

	@Override
	public boolean prepareAction()
	{

		// For a UDF owner, prepareAction returns false unless a valid version number has been
		// specified; every other owner passes.
		if (getOwner() instanceof LogoComfortUDF)
		{
			if (!((LogoComfortUDF) getOwner()).specifiedValidVersionNum())
				return false;
		}

		return true;
	}
}
