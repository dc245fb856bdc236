/*
 * Deletes the selected diagram node through the project's diagram tree tool; doIt reports success
 * whatever deleteDiagramNode does.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;

public class DeleteSingleDiagramAction extends LogoAction
{
	public DeleteSingleDiagramAction()
	{
		putValue(NAME, "DeleteSingleDiagram");
		putValue("textKey", "palette.diagrams.delete");
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Delete.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}

	public boolean doIt()
	{
		NetworkProject.getInstance().getDiagramTreeTool().deleteDiagramNode();
		return true;
	}
}
