/*
 * Saves under a new name. doIt first sets the application's save-as flag. A network editor owner,
 * or a LogoComfort owner in a project model, then saves the whole project with the second argument
 * true. A standalone LogoComfort document goes through saveDocumentAs. Enabling follows the
 * model's saved-status events.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.io.File;
import java.util.Vector;

public class SaveDrawingAsAction extends LogoAction implements ModelFileListener
{

	public SaveDrawingAsAction()
	{
		super();

		putValue("Name", "Speichern Unter");
		putValue("textKey", "file.saveas");

		putValue("SmallIcon", getPlaceholder());

		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt()
	{
		// Set before the owner check, so the flag is raised even when the owner matches neither
		// branch.
		Application.getInstance().setSaveAs(true);

		ActionOwner owner = getOwner();
		if (owner instanceof NetworkDrawingEditor)
		{
			NetworkProject.getInstance().saveProject(false, true);
		}
		else if (owner instanceof LogoComfort)
		{
			// Here the choice rests on the application being a project model, unlike
			// SaveDrawingAction, which asks whether the view is a device diagram.
			if (Application.getInstance().isProjectModel())
			{
				NetworkProject.getInstance().saveProject(false, true);
			}
			else
			{
				((LogoComfort) getOwner()).getApplication().saveDocumentAs(getDrawingView());
			}
		}
		// Always reports success, whatever the save returned.
		return true;
	}

	public void modelFileChanged(Model model, File oldFile, File newFile)
	{

	}

	public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus)
	{
		// The enabled state follows newStatus, as in SaveDrawingAction.
		setActivated(newStatus);
	}
}
