/*
 * Toggle action that splits the tabbed editor area into three panes. prepareAction refuses the
 * action while the toggle is unselected and otherwise makes this action the menu manager's current
 * split action. doIt then calls splitWindow on the owning MDIManager with SplitMode.THREE.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

/**
 * Diese Klasse ist für die Unterteilung eines TabbedPane in einem JSplitPane mit 3 Panels in vertikaler Ausrichtung verantwortlich. 
 */
public class SplitVerticalAction extends LogoToggleAction {

  public SplitVerticalAction() {
    putValue(NAME, "splitVertical");
    putValue("textKey", "window.splitVertical");
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Split3.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

    // Because the toggle starts unselected, neither prepareAction nor doIt has any effect until it
    // is selected.
    setSelected(false);
  }

  @Override
  public boolean doIt() {
    if (isSelected()) {
      ((MDIManager) getOwner()).splitWindow(MDIManager.SplitMode.THREE);
    }
    return true;
  }

  @Override
  public boolean prepareAction() {

    // If selected, the owner is cast to AbstractTabbedPaneMDIManager and its menu manager to
    // TabbedPaneMenuManager; another owner type makes the cast fail.
    if (!this.isSelected()) {
      return false;
    }
    ((TabbedPaneMenuManager)((AbstractTabbedPaneMDIManager)getOwner()).getMenuManager()).setSplitAction(this);
    return true;
  }
}
