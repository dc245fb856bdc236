/*
 * Toggle action bound to one open view: it switches the MDI manager to that view and updates its
 * tab status. Its label follows the view's model file through the ModelFileListener callbacks, and
 * its icon comes from the view's editor.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.io.File;

/**
 * Action that handles a view change
 */
public class ChangeToViewAction extends LogoToggleAction implements ModelFileListener
{

  /**
   * Null until setView is called with a view; doIt passes this value to the manager.
   */
  protected View fView;

  /**
   * Returns false, so ActionManager calls postAction(false) and records nothing; the owner must be
   * both an MDIManager and an AbstractTabbedPaneMDIManager.
   */
  public boolean doIt()
  {
    ((MDIManager) getOwner()).changeToView(getView());
    ((AbstractTabbedPaneMDIManager) getOwner()).updateTabStatus(getView());
    return false;
  }

  public View getView()
  {
    return fView;
  }

  /**
   * @see DE.allevel.ad.logo.app.ModelFileListener#modelFileChanged(Model, File, File)
   */
  public void modelFileChanged(Model source, File oldFile, File newFile)
  {
    // Keeps the label in step after a rename or save-as, shortened to at most 60 characters by
    // Util.getCuttedFilename.
    putValue(NAME, Util.getCuttedFilename(newFile, 60));
  }

  /**
   * A null view is stored and returns at once, leaving name, icon and listeners untouched;
   * otherwise this action registers on the view's model so later file changes update its label.
   */
  public void setView(View newView)
  {
    fView = newView;
    if (fView == null)
    {
      return;
    }
    fView.getModel().addModelFileListener(this);
    File file = newView.getModel().getFile();
    putValue(NAME, Util.getCuttedFilename(file, 60));

    // The icon name comes from the view's editor info and is scaled for menu use.
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon(newView.getEditor().getEditorInfo().getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
  }

  /**
   * @see DE.allevel.ad.logo.app.ModelFileListener#modelFileSavedStatusChanged(DE.allevel.ad.logo.app.Model, boolean, boolean)
   */
  public void modelFileSavedStatusChanged(Model model, boolean oldState, boolean newState)
  {
  }

}
