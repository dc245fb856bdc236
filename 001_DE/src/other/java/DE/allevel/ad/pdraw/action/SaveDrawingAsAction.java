package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

/**
 * This saves a given drawing via the application in a specified file.
 */

public class SaveDrawingAsAction extends LogoAction{

	public SaveDrawingAsAction(){
		super();

		// set properties for the displayed text
		putValue(Action.NAME,
		    "Speichern Unter");
		putValue("textKey",
		    "file.saveas");		
		
		putValue(Action.SMALL_ICON,
			getPlaceholder());
		
		// Only the simulation tool is listed. Plain save also lists the online test tool.
		disabledContextVector = new Vector<>(1);
		disabledContextVector.add(SimulationTool.class);
	}
	
	@Override
	public boolean doIt() {
		LogoComfort editor;
		DrawingView drawingView;
		
		editor = (LogoComfort) getOwner();
		drawingView = getDrawingView();
		
		// True is returned whatever saveDocumentAs did.
		editor.getApplication().saveDocumentAs(drawingView);
		return true;
	}
}
