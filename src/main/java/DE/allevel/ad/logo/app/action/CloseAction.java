/*
 * Closes the drawing view of this action, using a device-oriented closer in project mode and a
 * diagram closer otherwise. The closer's result decides whether the close counts as done.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class CloseAction extends LogoAction
{

  public CloseAction()
  {
    // The literal NAME is only a starting label; textKey and defaultText point to the localized
    // entry.
    putValue(NAME, "Schließen");
    putValue("textKey", "file.diagram.close");
    putValue("defaultText", "file.diagram.close");
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Close.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
  }

  public boolean doIt()
  {
    View view = null;
    // The drawing view is cast to View, so it must implement that interface.
    view = (View) getDrawingView();

    ViewCloser<View> viewCloser; 
    if (Application.getInstance().isProjectModel())
      viewCloser = new DeviceViewCloser<View>();
    else 
      viewCloser = new DiagramViewCloser<View>();
    // Only a return code of 0 counts as done; any other code makes ActionManager call
    // postAction(false).
    return viewCloser.close(view) == 0;
  }

}
