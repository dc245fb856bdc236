/*
 * Builds one context menu for block figures at construction: edit properties, then cut, copy and
 * delete, then mark all, then a help entry from the shared help action. Each request reuses that
 * menu but first points its help action at the clicked block's help ID.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import javax.swing.JPopupMenu;

public class BlockMenuInfo extends MenuInfo {

	/* Constructor */
	public BlockMenuInfo(Editor editor) {
		super(editor);
		fPopupMenu = new LogoJPopupMenu();
		ActionFactory af = editor.getActionManager().getActionFactory();
		fPopupMenu.add(af.getAction("EditBlockPropertiesAction"));
		fPopupMenu.addSeparator();

		// default menu entry
		fPopupMenu.add(af.getAction("CutAction"));
		fPopupMenu.add(af.getAction("CopyAction"));
		fPopupMenu.add(af.getAction("DeleteFiguresAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(af.getAction("MarkAllFiguresAction"));

		// help menuentry in context menu
		addHelp(getHelpAction());
	}

	@Override
	public JPopupMenu getPopupMenu(Object model) {
		// The menu is shared, so the help ID must be reset on every call before returning it. A
		// model that is not a BlockFigure throws ClassCastException here.
		getHelpAction().setHelpID(((BlockFigure)model).getBlock().getHelpIDString());  
		return fPopupMenu;
	}
}
