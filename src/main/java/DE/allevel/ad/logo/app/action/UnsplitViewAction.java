package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.TabbedPaneMenuManager;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.util.Vector;

/**
 * Erzeugt die Option für eine nicht-geteilte View
 * @see LogoToggleAction
 */

public class UnsplitViewAction extends LogoToggleAction {

	/**
	 * Setzt den Namen für das Ansichtsfenster und das SmallIcon.
	 */
	public UnsplitViewAction() {
		putValue(NAME, "unspliteditor");
    putValue("textKey", "window.unsplit");
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Split1.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    // Unlike the split actions, this one lists three panel controller IDs as disabled contexts:
    // net view, info window and tool palette.
    disabledContextVector = new Vector<>();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
		setSelected(false);
	}
	
	/**
	 * Unterteilt das Ansichtsfenster zurück zu einem Fenster.
	 * @see MDIManager
	 */
	@Override
	public boolean doIt() {
		// Unsplits only while selected; when deselected it still reports success.
		if (this.isSelected()) {
			((MDIManager)getOwner()).unsplitWindow();
		}
		return true;
	}
	
	@Override
	public boolean prepareAction() {
		// Only a selected toggle registers itself, so the menu manager keeps whichever split
		// toggle was last prepared while selected.
		if (!this.isSelected()) {
			return false;
		} else {
			((TabbedPaneMenuManager)((AbstractTabbedPaneMDIManager)getOwner()).getMenuManager()).setSplitAction(this);
		}
		return true;
	}
}
