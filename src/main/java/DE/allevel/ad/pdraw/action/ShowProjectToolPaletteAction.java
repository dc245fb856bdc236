/*
 * Opens or closes the palette that the border panel "toolTreePanel" returns so it matches the
 * action's selected state, which starts as selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;

import javax.swing.Action;

/**
 *  Controls the display of the project tool palette. 
 */
public class ShowProjectToolPaletteAction extends LogoToggleAction {

    public ShowProjectToolPaletteAction() {
        super();
        putValue(Action.NAME, "Project");

        putValue("textKey", "view.toolbars.project");

        setSelected(true);
    }

    public boolean doIt() {
        WindowManager windowManager = Application.getInstance().getWindowManager();
        BorderPanel borderPanel = windowManager.getBorderPanel("toolTreePanel");
        StandardTreePalettePanel projectPalette =
                borderPanel.getToolTreePalette();
        // The panel id and lookup are the same as in the diagram palette action, so both toggles
        // act on whatever palette that panel holds when each runs; the other action's selected
        // flag is not updated here.
        projectPalette.setOpened(isSelected());
        return true;
    }

}
