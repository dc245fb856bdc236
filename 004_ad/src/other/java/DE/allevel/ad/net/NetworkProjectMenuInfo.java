/*
 * Supplies one fixed context menu for a network project node, built on first request and reused
 * afterwards.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

/**
 * Define menus for NetworkProject.
 */
public class NetworkProjectMenuInfo extends MenuInfo {

	public NetworkProjectMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * The argument is ignored, and no action is retargeted or enabled here, so every project node
	 * gets the same menu in whatever state its actions are in.
	 */
	public JPopupMenu getPopupMenu(Object obj) {
		if (fPopupMenu == null) {
			fPopupMenu = createPopupMenu();
		}
		return fPopupMenu;
	}

	private JPopupMenu createPopupMenu() {
		LogoJPopupMenu menu = new LogoJPopupMenu();
		ActionFactory factory = fEditor.getActionFactory();
		menu.add(factory.getAction("DE.allevel.ad.net.action.NewProjectAction"));
		menu.add(factory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
		menu.addSeparator();
		LogoAction pasteAction = factory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
		menu.add(pasteAction);
		menu.add(factory.getAction("DE.allevel.ad.net.action.CloseProjectAction"));
		menu.add(factory.getAction("DE.allevel.ad.net.action.RenameProjectAction"));
		menu.addSeparator();
		menu.add(factory.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
		menu.addSeparator();
		menu.add(factory.getAction("DE.allevel.ad.net.action.EditProjectPropertiesAction"));
		return menu;
	}
}
