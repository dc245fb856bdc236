package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.Action;

/**
 * Shows a dialog box that the user changes the drawing properties
 * like paper size, pages vertical/horizontal etc.
 * For more information about this Dialog see
 * @see DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel
 */
public class ShowDrawingDimensionAction extends LogoAction {

	public ShowDrawingDimensionAction() {
		// set icon
		putValue(Action.SMALL_ICON, Global.getIcon("DrawingDimension.gif"));
		putValue (Action.NAME,"drawingDim");
		putValue ("textKey", "action.drawingDimension");
	}

	@Override
	public boolean doIt(){
		// The panel edits the current LogoDrawing directly.
		LogoComfort editor = (LogoComfort) getOwner();
		// 11: button set of the dialog's control panel
		SplittedDlg d =	SplittedDlg.create (
		    editor.getApplicationSurface().getWindow(),
				new DrawingDimensionPanel((LogoDrawing)editor.drawing()),
				11
				);
		d.show();
		// True is returned whatever the dialog result.
		return true;
	}
}
