/*
 * Builds one fixed context menu for comment figures at construction: a font attributes action,
 * then cut, copy and delete, then mark all, then the default help entry. Every request returns
 * that same menu.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class CommentMenuInfo extends MenuInfo {

	/* Constructor */
	public CommentMenuInfo(Editor editor) {
		super(editor);
		fPopupMenu = new LogoJPopupMenu();
		ActionFactory af = editor.getActionManager().getActionFactory();
		fPopupMenu.add(af.getAction("ChangeFiguresFontAttributesAction"));
		fPopupMenu.addSeparator();

		// default menu entry
		fPopupMenu.add(af.getAction("CutAction"));
		fPopupMenu.add(af.getAction("CopyAction"));
		fPopupMenu.add(af.getAction("DeleteFiguresAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(af.getAction("MarkAllFiguresAction"));

		// help menuentry in context menu
		addDefaultHelp();
	}

	@Override
	public JPopupMenu getPopupMenu(Object my_Figure) {
		return fPopupMenu;
	}

}
