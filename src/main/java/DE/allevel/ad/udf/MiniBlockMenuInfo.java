/*
 * Popup menu for mini block figures offering delete, mark-all and help, with the help topic
 * pointed at the clicked block.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.app.MenuInfo;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import javax.swing.JPopupMenu;

public class MiniBlockMenuInfo extends MenuInfo {

	public MiniBlockMenuInfo(Editor editor) {
		super(editor);

		fPopupMenu = new LogoJPopupMenu();
		ActionFactory actionFactory = editor.getActionManager().getActionFactory();

		fPopupMenu.add(actionFactory.getAction("DeleteFiguresAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(actionFactory.getAction("MarkAllFiguresAction"));

		addHelp(getHelpAction());
	}

	public JPopupMenu getPopupMenu(Object object) {
		// The object must be a BlockFigure; the shared menu's help ID is reset on each request.
		getHelpAction().setHelpID(((BlockFigure) object).getBlock().getHelpIDString());
		return fPopupMenu;
	}
}
