/*
 * Builds one popup with close and close-all actions and returns it for any argument. The two save
 * actions are added only if the active surface's tab is named "Diagrams" when this object is
 * constructed; later tab changes do not alter this menu.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class MDIManagerMenuInfo extends MenuInfo {

    public MDIManagerMenuInfo(Editor editor) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();

        ActionFactory af = editor.getActionManager().getActionFactory();

        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.CloseAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));

        // save actions are only offered in the diagrams tab
        if ("Diagrams".equals((Application.getInstance().getActiveApplicationSurface()).getActiveTabName())) {
            fPopupMenu.add(af.getAction("SaveDrawingAction"));
            fPopupMenu.add(af.getAction("SaveDrawingAsAction"));
        }

    }

    public JPopupMenu getPopupMenu(Object fFigure) {
        return fPopupMenu;
    }

}
