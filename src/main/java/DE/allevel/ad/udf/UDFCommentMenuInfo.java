/*
 * Sets up the comment popup of the UDF editor as a new menu holding font attribute, text wrap and
 * mark-all actions, followed by the default help entries.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.app.CommentMenuInfo;

/**
 * Creates the popup menu for comments.
 */
public class UDFCommentMenuInfo extends CommentMenuInfo {

    public UDFCommentMenuInfo(Editor editor) {
        super(editor);
        this.fPopupMenu = new LogoJPopupMenu();
        // Actions are looked up by name in the editor's action factory.
        final ActionFactory actionFactory = editor.getActionManager().getActionFactory();
        this.fPopupMenu.add(actionFactory.getAction("ChangeFiguresFontAttributesAction"));
        this.fPopupMenu.add(actionFactory.getAction("WrapTextAction"));
        this.fPopupMenu.addSeparator();
        this.fPopupMenu.add(actionFactory.getAction("MarkAllFiguresAction"));
        addDefaultHelp();
    }
}
