/*
 * Builds one fixed menu at construction with a go-to-partner-label action and ConnectLineAction,
 * then delete, mark all and default help. Every request returns that same menu whatever figure is
 * passed.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;

import javax.swing.JPopupMenu;

public class CutConnectFigureMenuInfo extends MenuInfo {

	/* Constructor */
	public CutConnectFigureMenuInfo(Editor editor) {
		super(editor);
		ActionFactory af = editor.getActionManager().getActionFactory();
		fPopupMenu = new LogoJPopupMenu();
		// The partner-label entry sets this menu apart from CuttedConnectionMenuInfo, which
		// otherwise lists the same entries.
		fPopupMenu.add(af.getAction("GotoPartnerLabelAction"));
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
