package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.io.File;
import java.util.Vector;

import javax.swing.Action;

/**
 * This saves a given drawing via the application.
 */

public class SaveDrawingAction extends LogoAction
	implements ModelFileListener
{

	/**
	 * Starts inactive; only a saved-status change from the model enables it.
	 */
	public SaveDrawingAction(){

		super();

		// set properties for the displayed text
		putValue(Action.NAME,
		    "Speichern");
		putValue("textKey",
		    "file.save");
		
		// set icon of corresponding button
		putValue(Action.SMALL_ICON, 
		    Global.getIcon("Save.gif"));
		
		// inactive until the model reports a change of its saved status
		setActivated(false);

		// Two tool-class contexts are listed: simulation and online test. The capacity matches the
		// two entries.
		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}


	@Override
	public boolean doIt()	{
		LogoComfort editor;
		DrawingView drawingView;
		
		editor = (LogoComfort) getOwner();
		drawingView = getDrawingView();
		
		// The application performs the save. True is returned whatever saveDocument did.
		editor.getApplication().saveDocument(drawingView);

		return true;
	}

	/**
	 * A change of file needs no reaction here. Only the saved status affects this action.
	 */
	public void modelFileChanged(Model m, File oldFile, File newFile) {
	}
	
	/**
	 * The enabled state follows newSaved directly, and oldSaved is not consulted.
	 */
	public void modelFileSavedStatusChanged(Model m, boolean oldSaved, boolean newSaved) {
		// enable or disable the save button
		setActivated(newSaved);
	}
	
	@Override
	public void setActivated(boolean newState) {
		super.setActivated(newState);
	}
}
