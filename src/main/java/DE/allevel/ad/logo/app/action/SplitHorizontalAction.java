/*
 * Toggle action that splits the tabbed editor area into two panes. prepareAction lets the action
 * run only while the toggle is selected and registers this action as the menu manager's current
 * split action. doIt then asks the owning MDIManager to split with SplitMode.TWO.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

/**
 * Diese Klasse ist für die Unterteilung eines TabbedPane in einem JSplitPane mit 2 Panels in horizontaler Ausrichtung verantwortlich. 
 */
public class SplitHorizontalAction extends LogoToggleAction {

  public SplitHorizontalAction() {
    putValue(NAME, "splitHorizontal");
    putValue("textKey", "window.splitHorizontal");
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Split2.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

    // Starting unselected means prepareAction returns false and doIt does nothing until the toggle
    // is selected.
    setSelected(false);
  }

  @Override
  public boolean doIt() {
    if (isSelected()) {
      ((MDIManager) getOwner()).splitWindow(MDIManager.SplitMode.TWO);
    }
    return true;
  }

  @Override
  public boolean prepareAction() {
    // The owner must be an AbstractTabbedPaneMDIManager whose menu manager is a
    // TabbedPaneMenuManager, or the casts below fail.
    if (!this.isSelected()) {
      return false;
    }
    ((TabbedPaneMenuManager)((AbstractTabbedPaneMDIManager)getOwner()).getMenuManager()).setSplitAction(this);
    return true;
  }
}
