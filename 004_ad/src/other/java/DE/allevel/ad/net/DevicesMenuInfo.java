/*
 * Supplies the context menu for devices, built once from the editor's action factory and then
 * cached.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class DevicesMenuInfo extends MenuInfo {

	public DevicesMenuInfo(Editor editor) {
		super(editor);
	}

	@Override
	public JPopupMenu getPopupMenu(Object object) {
		// The same cached menu is returned whatever object is passed.
		if (fPopupMenu == null)
			fPopupMenu = createDevicesMenu();

		return fPopupMenu;
	}

	private JPopupMenu createDevicesMenu() {
		ActionFactory actionFactory = fEditor.getActionFactory();
		fPopupMenu = new LogoJPopupMenu();

		// Entries run copy, paste, separator, delete, separator, import; each action is looked up
		// by its fully qualified class name.
		fPopupMenu.add(actionFactory
				.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
		LogoAction pasteAction = actionFactory
				.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
		fPopupMenu.add(pasteAction);
		fPopupMenu.addSeparator();
		
		fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));
		fPopupMenu.addSeparator();

		fPopupMenu.add(actionFactory
				.getAction("DE.allevel.ad.net.action.ImportDeviceAction"));
		return fPopupMenu;
	}
}
