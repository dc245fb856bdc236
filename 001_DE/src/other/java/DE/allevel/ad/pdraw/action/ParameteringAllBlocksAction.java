/*
 * Opens a dialog for setting the parameters of all blocks, using the owner's current drawing view
 * and window. The action is listed as disabled while the OnlineTestTool context is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ParameteringAllBlocksPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Collections;

import javax.swing.Action;

public class ParameteringAllBlocksAction extends LogoAction {
	
	public ParameteringAllBlocksAction()
	{
		super();

		putValue(Action.NAME, "parameteringAllBlocks");
		putValue("textKey", "edit.parameteringAllBlocks");
		putValue(Action.SMALL_ICON, getPlaceholder());
		
		// Collections.singletonList gives a fixed one-element list, so exactly one disabled
		// context is registered and the list cannot be appended to later.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
		
	}
	
	public boolean doIt()
	{
		// The owner must be a LogoComfort, or this cast throws a ClassCastException.
		LogoComfort app = (LogoComfort)getOwner();
		LogoDrawing drawing = (LogoDrawing) app.drawing();
		drawing.getWiringDiagram();
		LogoDrawingView logoDrawingView = (LogoDrawingView) app.view();

    // Open parametering all blocks dialog
    ParameteringAllBlocksPanel panel = new ParameteringAllBlocksPanel(
		    logoDrawingView);

    SplittedDlg dlg = SplittedDlg.create(app.getApplicationSurface().getWindow(), panel, 15);

    dlg.show();
		
	// Returns true whatever the user does in the dialog.
	return true;	
	}
}
