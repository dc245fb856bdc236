/*
 * Builds one popup for comment text figures in the constructor and returns that same instance for
 * any argument. It holds font and wrap actions, then cut, copy and delete, then select-all and the
 * default help.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

/**
 * Popup menu for comment figures.
 */
public class CommentMenuInfo extends MenuInfo {

    public CommentMenuInfo(Editor editor) {
        super(editor);
        fPopupMenu = new LogoJPopupMenu();
        ActionFactory af = editor.getActionManager().getActionFactory();
        fPopupMenu.add(af.getAction("ChangeFiguresFontAttributesAction"));
        fPopupMenu.add(af.getAction("WrapTextAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("CutAction"));
        fPopupMenu.add(af.getAction("CopyAction"));
        fPopupMenu.add(af.getAction("DeleteFiguresAction"));
        fPopupMenu.addSeparator();
        fPopupMenu.add(af.getAction("MarkAllFiguresAction"));
        addDefaultHelp();
    }

    public JPopupMenu getPopupMenu(Object fFigure) {
        return fPopupMenu;
    }

}
