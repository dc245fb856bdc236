/*
 * Configures the menus of the network editor on top of the common editor menu manager. The
 * superclass builds the main menu, and this class then trims it by deactivating whole groups and
 * single actions, so those entries stay in place but cannot be used. It also supplies an edit
 * group whose four actions are all deactivated, a table that maps figure classes to popup menu
 * infos, and a single entry for creating a network project editor.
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

public class NetworkViewMenuManager extends
                                    CommonEditorMenuManager {

  public NetworkViewMenuManager(ActionOwner aActionOwner)
  {
    super(aActionOwner);
  }

  /**
   * Returns the given group unchanged, so no default actions are added; the toolbar and default
   * menu overrides below pass their group through the same way.
   */
  @Override
  protected ActionGroup buildDefaultActionGroup(ActionGroup baseActionGroup) {
    return baseActionGroup;
  }

  @Override
  protected ActionGroup buildDefaultToolBarActionGroup(
      ActionGroup actionGroup) {
    return actionGroup;
  }

  /**
   * the main menu for the network editor: a disabled window&split group is added and several groups and actions are deactivated
   */
  @Override
  public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
    // Starts from the full menu of the superclass, and each lookup below needs the named group or
    // action to exist in it.
    actionGroup = super.buildMenuActionGroup(actionGroup);

    // add window & split group to file menu
    int fileGroupIndex = actionGroup.getIndexOfAction(actionGroup.findAction("file.group"));
    ActionGroup windowSplitGroup = getWindowSplitGroup();
    disableActions(windowSplitGroup);
    // Placed five positions after the file group and deactivated first, so it is shown but cannot
    // be used.
    actionGroup.addActionAt(windowSplitGroup,fileGroupIndex+5);

    ActionGroup printGroup =
      (ActionGroup)actionGroup.findAction("menu.file.print.group");
    disableActions(printGroup);

    // disable the "format" group of the standard menu
    ActionGroup formatGroup =
      (ActionGroup)actionGroup.findAction("menu.format.group");
    disableActions(formatGroup);


    // disable the "Marker" action of the view group
    ActionGroup viewGroup =
      (ActionGroup)actionGroup.findAction("view.group");
    // Only the Marker entry is turned off, and the rest of the view group stays active.
    viewGroup.findAction("Marker").setActivated(false);

    // disable the Base Module menu items
    ActionGroup g= (ActionGroup)actionGroup.findAction("menu.tools.transfer.base.group");
    // Only these three actions of the group are deactivated, and any others in it keep their
    // state.
    g.findAction("startDeviceState").setActivated(false);
    g.findAction("stopDeviceState").setActivated(false);
    g.findAction("toLogo").setActivated(false);

    // disable the compare group
    g= (ActionGroup)actionGroup.findAction("menu.tools.compare.group");
    disableActions(g);


   // disable the global message action of the property group
   g= (ActionGroup)actionGroup.findAction("menu.file.property.group");
   g.findAction("messageGlobal").setActivated(false);

    // disable simulation group
    g = (ActionGroup)actionGroup.findAction("menu.tools.simulation.group");
    disableActions(g);

    // disable network group
    g = (ActionGroup)actionGroup.findAction("menu.tools.network.group");
    disableActions(g);


    return actionGroup;
  }


  /**
   * Adds nothing to the toolbar that the superclass builds.
   */
  @Override
  public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
    return super.buildToolBarActionGroup(actionGroup);
  }


  /**
   * Builds a new flat group on each call. All four actions come from the owner's action factory
   * and are deactivated before they are added, so delete, cut, copy and paste cannot be used from
   * this menu.
   */
  @Override
  protected ActionGroup getEditDccpGroup() {
    ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
    ActionGroup dccpGroup = new ActionGroup("edit.dccp.group");
    dccpGroup.setFlatMenu(true);
    LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
    action.setActivated(false);
    dccpGroup.addAction(action);
    action = actionFactory.getAction("CutAction");
    action.setActivated(false);
    dccpGroup.addAction(action);
    action = actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction");
    action.setActivated(false);
    dccpGroup.addAction(action);
    action = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
    action.setActivated(false);
    dccpGroup.addAction(action);
    return dccpGroup;
  }

  /**
   * Fills the table that picks a popup menu by the class of the clicked object: a device, an
   * interface, a Vector key for DevicesMenuInfo, and the drawing view itself. The owner must be
   * both an Editor and a LogoComfortNet for these casts, and each call puts fresh info objects
   * under the same keys.
   */
  @Override
  protected Hashtable createDefaultPopupMenuAllocation() {

    if (popupMenuAllocation == null) {
      popupMenuAllocation = new Hashtable();
    }

    popupMenuAllocation.put(DeviceFigure.class,new DeviceMenuInfo((Editor)fActionOwner));
    popupMenuAllocation.put(DeviceIfcFigure.class,new DeviceIfcMenuInfo((Editor)fActionOwner));
    popupMenuAllocation.put(Vector.class,new DevicesMenuInfo((Editor)fActionOwner));
    popupMenuAllocation.put(LogoDrawingViewNet.class,new LogoDrawingViewNetMenuInfo((Editor)fActionOwner,((LogoComfortNet)fActionOwner).view()));
    return popupMenuAllocation;
  }

  @Override
  protected ActionGroup getDefaultMenuActionGroup(
      ActionGroup actionGroup) {
    return actionGroup;
  }

  /**
   * Adds a NewNamedEditorAction only for the first NetworkProjectEditorInfo found. The break stops
   * after one match, and nothing is added when there is none. The action's owner is the
   * application menu manager's owner, not this manager's.
   */
  @Override
  protected void updateNewActionGroup(ActionGroup newActionGroup) {
    Application application = Application.getInstance();
    Enumeration e = application.getEditorInfos().elements();
    EditorInfo  editorInfo;
    while (e.hasMoreElements()) {
      editorInfo = (EditorInfo)e.nextElement();
      if (editorInfo instanceof NetworkProjectEditorInfo) {

        NewNamedEditorAction nnea = new NewNamedEditorAction();
        nnea.setOwner(application.getMenuManager().getActionOwner());
        nnea.setEditorInfo(editorInfo);
        newActionGroup.addAction(nnea);

        break;
      }
    }
  }
}
