/*
 * Opens or closes the project palette held by the west "toolTreePanel" border panel of the active
 * application surface. It follows the toggle state, which starts selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;

import javax.swing.Action;

/**
 * Show/Hide palette <tt>"Project"</tt>
 */
public class ShowProjectToolPaletteAction extends LogoToggleAction {
	/**
	 * Show/Hide palette <tt>"Project"</tt>
	 */
	public ShowProjectToolPaletteAction() {
		putValue(Action.NAME, "Project");
		putValue("textKey", "view.toolbars.project");
		setSelected(true);
	}

	public boolean doIt() {
		WindowManager windowManager = Application.getInstance()
				.getActiveApplicationSurface().getWindowManager();
		// The border panel is looked up by id and side on every call, so the palette of whichever
		// surface is currently active is the one switched.
		BorderPanelPane.BorderPanel borderPanel 
				  = windowManager.getBorderPanel("toolTreePanel", "West");
		StandardTreePalettePanel projectPalette = borderPanel.getProjectPalette();
        projectPalette.setOpened(isSelected());
		return true;
	}
}
