/*
 * Shows a dialog with OK, Cancel and Help buttons containing a DrawingDimensionPanel for the
 * owning editor's drawing. The owner must be a LogoComfort whose drawing is a LogoDrawing. doIt
 * returns true whatever the dialog's outcome.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

public class ShowDrawingDimensionAction extends LogoAction {

	public ShowDrawingDimensionAction() {
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("PageLayout.png",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

		putValue("Name", "drawingDim");
		putValue("textKey", "action.drawingDimension");
	}

	@Override
	public boolean doIt() {
		LogoComfort editor = (LogoComfort) getOwner();

		SplittedDlg.create(editor.getApplicationSurface().getWindow(),
				new DrawingDimensionPanel((LogoDrawing) editor.drawing()),
				ControlPanel.OK_CANCEL_HELP).show();
		return true;
	}
}
