/*
 * Provides a popup menu for a selection of several figures, with cut, copy and delete entries,
 * then three alignment actions below a separator.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class MultiSelectionMenuInfo extends MenuInfo {

    public MultiSelectionMenuInfo(Editor editor) {
        super(editor);
    }


    public JPopupMenu getPopupMenu(Object obj) {
        // The menu is built lazily on the first request and then reused for every object, so the
        // separator and help entry are added only once.
        if (fPopupMenu == null) {
            fPopupMenu = new LogoJPopupMenu();
            ActionFactory af = fEditor.getActionManager().getActionFactory();
            fPopupMenu.add(af.getAction("CutAction"));
            fPopupMenu.add(af.getAction("CopyAction"));
            fPopupMenu.add(af.getAction("DeleteFiguresAction"));
            fPopupMenu.addSeparator();
            fPopupMenu.add(af.getAction("AlignBlocksAutomaticallyAction"));
            fPopupMenu.add(af.getAction("AlignHorizontalAction"));
            fPopupMenu.add(af.getAction("AlignVerticalAction"));

            // The menu must already exist at this point, because addDefaultHelp appends to
            // fPopupMenu. It uses the simple class name "MultiSelectionMenuInfo" as the help ID.
            addDefaultHelp();
        }
        return fPopupMenu;
    }
}
