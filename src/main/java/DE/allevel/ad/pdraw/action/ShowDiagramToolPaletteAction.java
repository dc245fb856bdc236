/*
 * Opens or closes the tool tree palette of the border panel with id "toolTreePanel" so it matches
 * the action's selected state, which starts as selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;

import javax.swing.Action;

/**
 *  Controls the display of the diagram tool palette. 
 */
public class ShowDiagramToolPaletteAction extends LogoToggleAction {

    public ShowDiagramToolPaletteAction() {
        super();
        putValue(Action.NAME, "Diagram");

        putValue("textKey", "view.toolbars.diagrams");
        setSelected(true);
    }

    public boolean doIt() {
        WindowManager windowManager = Application.getInstance().getWindowManager();
        BorderPanel borderPanel = windowManager.getBorderPanel("toolTreePanel");
        StandardTreePalettePanel diagramPalette =
                borderPanel.getToolTreePalette();
        // The panel and palette are looked up again on every run, so this acts on whatever palette
        // that panel holds at the time, with the state set from the selection rather than flipped.
        diagramPalette.setOpened(isSelected());
        return true;
    }

}
