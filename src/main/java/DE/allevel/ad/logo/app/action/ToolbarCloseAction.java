package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;

/**
 * Die Klasse ToolbarCloseAction wird über die Toolbar aktiviert.
 * @see CloseAction
 */

public class ToolbarCloseAction extends CloseAction {

  /** Referenz auf die zu schließende View, wenn im
   * geteilten Bildschirm für eine nicht akive View
   * dieser Befehl ausgeführt wird.
   */
  private View fViewToClose = null;

  /**
   * Hier werden der Name der Action, der Textkey für die Übersetzung
   * und das Icon gesetzt.
   */

  public ToolbarCloseAction() {
    putValue(NAME, "Schließen");
    putValue("textKey", "file.close");
    putValue("defaultText", "file.close");
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Close.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
  }

  /**
   * Mit dieser Funktion können Objekte geschlossen werden, die über die Toolbar in das
   * Anzeigefenster geladen wurden.
   * @return true, wenn das Schließen erfolgreich war.
   */
  @Override
  public boolean doIt() {
    // In the project model the whole project is closed, fViewToClose is ignored, and the result is
    // always success.
    if(Application.getInstance().isProjectModel()) {
      NetworkProject.getInstance().closeProject(false);
      return true;
    }
    else {
      View view = null;
      // A view set in fViewToClose takes precedence over the current drawing view.
      if(fViewToClose != null) {
        view = fViewToClose;
      }
      else {
        view = this.getDrawingView();
      }
      ViewCloser<View> viewCloser = new DiagramViewCloser<>();
      // Reports success only when close returns 0; any other return value counts as failure.
      return viewCloser.close(view) == 0;
    }
  }
} /* End of class ToolbarCloseAction */
