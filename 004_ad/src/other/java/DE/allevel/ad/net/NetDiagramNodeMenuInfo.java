/*
 * Supplies the context menu for a network-diagram node. The menu is built once, and each request
 * aims the open action at that node's view while switching off cut and delete.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.DeleteSingleDiagramAction;
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.app.MenuInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import javax.swing.JPopupMenu;

/**
 * Define menus for network diagram node.
 */
public class NetDiagramNodeMenuInfo extends MenuInfo {

	public NetDiagramNodeMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * obj must be a NetDiagramNodeInfo whose real user object is a LogoDrawingView, otherwise a
	 * ClassCastException is thrown. Cut and DeleteSingleDiagramAction are disabled on every call,
	 * and only the open action gets the node's view.
	 */
	public JPopupMenu getPopupMenu(Object obj) {
		if (fPopupMenu == null) {
			fPopupMenu = createPopupMenu();
		}
		NetDiagramNodeInfo diagranNodeInfo = (NetDiagramNodeInfo) obj;
		LogoDrawingView view = (LogoDrawingView) diagranNodeInfo.getRealUserObject();
		ActionFactory factory = fEditor.getActionFactory();

		((OpenNetDiagramAction) factory.getAction(
				"DE.allevel.ad.net.action.OpenNetDiagramAction"))
				.setView(view);
		((CutAction) factory.getAction("DE.allevel.ad.pdraw.action.CutAction"))
				.setEnabled(false);
		((DeleteSingleDiagramAction) factory.getAction(
						"DE.allevel.ad.net.action.DeleteSingleDiagramAction"))
				.setEnabled(false);
		return fPopupMenu;
	}

	private JPopupMenu createPopupMenu() {
		LogoJPopupMenu menu = new LogoJPopupMenu();
		ActionFactory factory = fEditor.getActionFactory();
		menu.add(factory
				.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction"));
		menu.addSeparator();
		menu.add(factory.getAction("DE.allevel.ad.pdraw.action.CutAction"));
		menu.add(factory
				.getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
		menu.add(factory
				.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));
		menu.addSeparator();
		menu.add(factory
				.getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction"));
		menu.add(factory
				.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));
		return menu;
	}
}
