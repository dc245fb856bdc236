/*
 * Builds one fixed menu for cut connections with ConnectLineAction, then delete, mark all and
 * default help. ConnectionMenuInfo returns it when a line's top-level constraint is a
 * CuttedConnectionConstraint. The figure argument is ignored.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class CuttedConnectionMenuInfo extends MenuInfo {

	/* Constructor */
	public CuttedConnectionMenuInfo(Editor editor) {
		super(editor);
		ActionFactory af = editor.getActionManager().getActionFactory();
		fPopupMenu = new LogoJPopupMenu();
		fPopupMenu.add(af.getAction("ConnectLineAction"));
		fPopupMenu.addSeparator();

		// default menu entry
		fPopupMenu.add(af.getAction("DeleteFiguresAction"));
		fPopupMenu.addSeparator();
		fPopupMenu.add(af.getAction("MarkAllFiguresAction"));

		// help menuentry in context menu
		addDefaultHelp();
	}

	@Override
	public JPopupMenu getPopupMenu(Object my_figure) {
		return fPopupMenu;
	}
}
