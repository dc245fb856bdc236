/*
 * Supplies a popup menu with one mark-all-figures action, built once in the constructor and
 * returned for every object, with no help entry.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

/**
 *  Provides popup-menu for interaction elements.
 */
public class ObjectMenuInfo extends MenuInfo {

    public ObjectMenuInfo(Editor editor) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();
        fPopupMenu.add(fEditor.getActionManager().getActionFactory().getAction("MarkAllFiguresAction"));
    }


    public JPopupMenu getPopupMenu(Object obj) {
        return fPopupMenu;
    }
}
