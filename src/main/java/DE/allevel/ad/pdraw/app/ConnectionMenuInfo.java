/*
 * Builds the menu for ordinary line connections: cut line, then delete, mark all and default help.
 * On each request it checks the connection's top-level constraint. A CuttedConnectionConstraint
 * gets the menu of a new CuttedConnectionMenuInfo instead, so an already cut line offers
 * ConnectLineAction rather than CutLineAction.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import javax.swing.JPopupMenu;

public class ConnectionMenuInfo extends MenuInfo {

	/* Constructor */
	public ConnectionMenuInfo(Editor editor) {
		super(editor);
		ActionFactory af = editor.getActionManager().getActionFactory();
		fPopupMenu = new LogoJPopupMenu();
		fPopupMenu.add(af.getAction("CutLineAction"));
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
		// Only the top-level constraint decides the branch. A figure that is not a LineConnection
		// throws ClassCastException.
		FigureConstraint fc = ((LineConnection)my_figure).getConstraint().getTopLevelConstraint();
		JPopupMenu menu;
		if (fc instanceof CuttedConnectionConstraint){
			// A new CuttedConnectionMenuInfo, with its whole menu, is built on every request for a
			// cut connection.
			CuttedConnectionMenuInfo cmi = new CuttedConnectionMenuInfo(fEditor);
			menu = cmi.getPopupMenu(my_figure);
		} else {
			menu = fPopupMenu;
		}
		return menu;
	}
}
