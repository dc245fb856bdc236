/*
 * Builds a fixed popup menu for the MDI manager with close, close-all, save and save-as actions,
 * and returns it unchanged whatever object is passed.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

/**
 *  Provides popup-menu for MDIManger.
 */
public class MDIManagerMenuInfo extends MenuInfo {

    public MDIManagerMenuInfo(Editor editor) {
        super(editor);
        // The menu is built once, when the object is created. No default help entry is added,
        // unlike the lazily built menus.
        fPopupMenu = new LogoJPopupMenu();
        ActionFactory af = editor.getActionManager().getActionFactory();
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.CloseAction"));
        fPopupMenu.add(af.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));
        fPopupMenu.add(af.getAction("SaveDrawingAction"));
        fPopupMenu.add(af.getAction("SaveDrawingAsAction"));
    }


    public JPopupMenu getPopupMenu(Object obj) {
        return fPopupMenu;
    }
}
