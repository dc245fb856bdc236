/*
 * Maps each kind of project-tree node to the context-menu provider for that node kind. Menu bar
 * and toolbar groups are left empty.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.net.node.NetworkProjectNodeInfo;
import DE.allevel.ad.net.node.SingleDiagramNodeInfo;

import java.util.Hashtable;

/**
 * Network project menu manager.
 */
public class NetworkProjectMenuManager extends MenuManager {

	public NetworkProjectMenuManager(ActionOwner owner) {
		super(owner);
	}

	/**
	 * This manager contributes no default menu, toolbar, menu-bar or toolbar action group.
	 */
	protected ActionGroup buildDefaultActionGroup(ActionGroup filler) {
		return null;
	}

	protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup filler) {
		return null;
	}

	public ActionGroup buildMenuActionGroup(ActionGroup filler) {
		return null;
	}

	public ActionGroup buildToolBarActionGroup(ActionGroup filler) {
		return null;
	}

	/**
	 * Each call creates new MenuInfo objects and overwrites the four entries, so menus cached by
	 * earlier instances are dropped. fActionOwner must be an Editor, or the casts fail.
	 */
	protected Hashtable createDefaultPopupMenuAllocation() {
		if (popupMenuAllocation == null) {
			popupMenuAllocation = new Hashtable();
		}
		popupMenuAllocation.put(SingleDiagramNodeInfo.class,
				new SingleDiagramMenuInfo((Editor) fActionOwner));
		popupMenuAllocation.put(NetworkProjectNodeInfo.class,
				new NetworkProjectMenuInfo((Editor) fActionOwner));
		popupMenuAllocation.put(DeviceNodeInfo.class, new NetDeviceNodeMenuInfo(
				(Editor) fActionOwner));
		popupMenuAllocation.put(NetDiagramNodeInfo.class,
				new NetDiagramNodeMenuInfo((Editor) fActionOwner));
		return popupMenuAllocation;
	}

	/**
	 * The given group is returned unchanged.
	 */
	protected ActionGroup getDefaultMenuActionGroup(ActionGroup blank) {
		return blank;
	}
}
