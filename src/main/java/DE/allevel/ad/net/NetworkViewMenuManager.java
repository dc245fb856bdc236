/*
 * Builds the menus of the network view by starting from the common editor menus and switching most
 * groups off, leaving transfer to PC active. It also creates a flat edit group whose delete, cut,
 * copy and paste actions start inactive. It maps figure classes to popup menu infos. In the New
 * group it adds an action for the first network project editor info.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.CommonEditorMenuManager;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.NewNamedEditorAction;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines the menu manager for the network view.
 */

public class NetworkViewMenuManager extends CommonEditorMenuManager {

    public NetworkViewMenuManager(ActionOwner owner) {
        super(owner);
    }

    protected ActionGroup buildDefaultActionGroup(ActionGroup defaultGroup) {
      // The default group is passed through without added actions.
      return defaultGroup;
    }

    protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup defaultGroup) {
      // do not add the default Tool Bar Action Group !!!
      return defaultGroup;
    }

    public ActionGroup buildMenuActionGroup(ActionGroup group) {
      ActionGroup toolsNetworkGroup, newGroupFile;
      int fileGroupIndex = 0;

      // we want all default actions and add some new
      group = super.buildMenuActionGroup(group);
        // The window split group is inserted five positions after the file group, with all its
        // actions disabled before insertion.
        fileGroupIndex = group.getIndexOfAction(group.findAction("file.group"));
        toolsNetworkGroup = getWindowSplitGroup(); // here we have our new group ...
        disableActions(toolsNetworkGroup);
        group.addActionAt(toolsNetworkGroup, fileGroupIndex + 5);
      // print subgroup is unused
      newGroupFile = (ActionGroup) group.findAction("menu.file.print.group");
      disableActions(newGroupFile);
      // Format menu is unused
      newGroupFile = (ActionGroup) group.findAction("menu.format.group");
      disableActions(newGroupFile);
      // View subgroup:
      newGroupFile = (ActionGroup) group.findAction("view.group");
      // in this view nothing is needed on a marker
      newGroupFile.findAction("Marker").setActivated(false);

      // Transfer subgroup:   We need only one: to pc
      newGroupFile = (ActionGroup) group.findAction("menu.tools.transfer.base.group");
      disableActions(newGroupFile);
      LogoAction toPlc = newGroupFile.findAction("toPC");
      // Re-enabling must follow disableActions on the same group, otherwise toPC would be switched
      // off with the rest.
      toPlc.setActivated(true);
      // Transfer subgroup:   Set Project
      newGroupFile = (ActionGroup) group.findAction("menu.tools.transfer.set.group");
      disableActions(newGroupFile);
      // Transfer subgroup:   Read Project
      newGroupFile = (ActionGroup) group.findAction("menu.tools.transfer.read.group");
      disableActions(newGroupFile);
      // Hardware subgroup: Device configuration
      newGroupFile = (ActionGroup) group.findAction("menu.tools.hardware.group");
      disableActions(newGroupFile);
      // Compare function is unused
      newGroupFile = (ActionGroup) group.findAction("menu.tools.compare.group");
      disableActions(newGroupFile);
      // file property --- project data & global
      newGroupFile = (ActionGroup) group.findAction("menu.file.property.group");
      // Only the global message action of the property group is deactivated.
      newGroupFile.findAction("messageGlobal").setActivated(false);

      // project simulation
      newGroupFile = (ActionGroup) group.findAction("menu.tools.simulation.group");
      disableActions(newGroupFile);
      // !!! here are all our new menu entries
      toolsNetworkGroup = (ActionGroup)group.findAction("menu.tools.network.group");
      // The network group found by name is disabled along with the other tool groups.
      disableActions(toolsNetworkGroup);
      return group;

    }

    public ActionGroup buildToolBarActionGroup(ActionGroup group) {
      // The toolbar stays exactly as the superclass builds it.
      group = super.buildToolBarActionGroup(group);
      // do not add the default Tool Bar Group !!!

      return group;
    }



    protected ActionGroup getEditDccpGroup() {

	// Each action is fetched from the owner's action factory, deactivated and added, giving the
	// order delete, cut, copy, paste.
	ActionFactory actionFactory = (getActionOwner().getActionManager()).getActionFactory();
	ActionGroup group = new ActionGroup("edit.dccp.group");
	group.setFlatMenu(true);

	LogoAction actionDelete = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
	actionDelete.setActivated(false);
	group.addAction(actionDelete);

	LogoAction actionCut = actionFactory.getAction("CutAction");
	actionCut.setActivated(false);
	group.addAction(actionCut);

	LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction");
	action.setActivated(false);
	group.addAction(action);

	action = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
	action.setActivated(false);
	group.addAction(action);
        
	return group;
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.CommonMenuManager#createDefaultPopupMenuAllocation()
     */
    protected Hashtable createDefaultPopupMenuAllocation() {
      // An existing table is reused and these four keys are overwritten; fActionOwner must be both
      // an Editor and a NetworkDrawingEditor or the casts fail.
      if (popupMenuAllocation == null) {
        popupMenuAllocation = new Hashtable();
      }
      popupMenuAllocation.put(DeviceFigure.class, new DeviceMenuInfo((Editor)fActionOwner));
      popupMenuAllocation.put(DeviceIfcFigure.class, new DeviceIfcMenuInfo((Editor)fActionOwner));
      popupMenuAllocation.put(Vector.class, new DevicesMenuInfo((Editor)fActionOwner));
      popupMenuAllocation.put(NetworkDrawingView.class,
                              new NetworkDrawingViewMenuInfo((Editor)fActionOwner, ((NetworkDrawingEditor)fActionOwner).view()));
      return popupMenuAllocation;
    }

    protected ActionGroup getDefaultMenuActionGroup(ActionGroup defaultGroup) {
      return defaultGroup;
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.CommonEditorMenuManager#updateNewActionGroup(DE.allevel.ad.logo.app.action.ActionGroup)
     */
    protected void updateNewActionGroup(ActionGroup newActionGroup) {
      Application app = Application.getInstance();

      // Stops at the first NetworkProjectEditorInfo, so at most one action is added; with none the
      // group is left unchanged.
      Enumeration enu = app.getEditorInfos().elements();
      while (enu.hasMoreElements()) {
        EditorInfo ei = (EditorInfo) enu.nextElement();
        if (ei instanceof NetworkProjectEditorInfo) {
          NewNamedEditorAction nnea = new NewNamedEditorAction();
          // The owner comes from the application's menu manager, not from this manager.
          nnea.setOwner(app.getMenuManager().getActionOwner());
          nnea.setEditorInfo(ei);
          newActionGroup.addAction(nnea);
          break;
        }
      }
    }
}
