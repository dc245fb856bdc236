/*
 * Builds the application's menu and toolbar structures as nested ActionGroups, filled from the
 * owner's action factory. The menu holds a File group followed by a Help group. File holds a flat
 * New/Open subgroup, then the file history, then a flat Exit subgroup. The toolbar is one flat
 * group with the New group, the file history and the help-tracking action. getNewActionGroup
 * builds a fresh group on every call, while the file history group is created and loaded once and
 * then shared by menu and toolbar.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.FileHistoryActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.NewNamedEditorAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.util.Enumeration;
import java.util.Hashtable;

public class ApplicationMenuManager extends MenuManager
{
  /**
   * These identifiers are passed to ActionGroup constructors. FILE_OPEN_GROUP names both the
   * New/Open menu subgroup and the whole toolbar group.
   */
  public static final String HELP_GROUP = "help.group";
  public static final String HELP_TRACKING_ACTION = "help.tracking";
  public final static String FILE_HISTORY_GROUP = "filehistory.group";
  public final static String FILE_GROUP = "file.group";
  public final static String FILE_EXIT_GROUP = "file.exit.group";
  public final static String FILE_OPEN_GROUP = "file.open.group";
  public final static String FILE_DRAWING_GROUP = "file.drawing.group";


  /**
   * Set lazily by getFileHistoryGroup; while it is null, the next request builds and loads a new
   * group.
   */
  protected FileHistoryActionGroup fFileHistoryGroup;

  public ApplicationMenuManager(ActionOwner actionOwner)
  {
    super(actionOwner);
  }
  
  /**
   * Returns its argument unchanged, adding no default actions.
   */
  public  ActionGroup buildDefaultActionGroup(ActionGroup baseActionGroup) {
    return baseActionGroup;
  }
  
  protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup actionGroup) {
    return actionGroup;
  }
  
  /**
   * Builds and returns a new top-level menu group whose children are the File group and then the
   * Help group.
   */
  public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
    ActionFactory actionFactory = getActionOwner().getActionFactory();

    ActionGroup menuGroup = new ActionGroup();
    
    ActionGroup fileGroup = new ActionGroup(FILE_GROUP);
    // File is a nested submenu, labelled through the textKey resource key.
    fileGroup.setFlatMenu(false);
    fileGroup.putValue("textKey", "file.base");
    {
      ActionGroup newOpenGroup = new ActionGroup(FILE_OPEN_GROUP);
      newOpenGroup.setFlatMenu(true);
      {
        // The New... group
        newOpenGroup.addAction(this.getNewActionGroup());
        // The Open group
        newOpenGroup.addAction(actionFactory.getAction("OpenAction"));
      }
      fileGroup.addAction(newOpenGroup);
      // The FileHistory group
      fileGroup.addAction(getFileHistoryGroup());
      
    }
    
    menuGroup.addAction(fileGroup);
    
    // the help group
    menuGroup.addAction(createHelpGroup());

    // The exit group
    {
      ActionGroup exitGroup = new ActionGroup(FILE_EXIT_GROUP);
      exitGroup.setFlatMenu(true);
      {
        exitGroup.addAction(actionFactory.getAction("ExitAction"));
      }
      // This is added to the File group after Help was placed in the menu, but it still ends up
      // last inside File, after the history entries.
      fileGroup.addAction(exitGroup);
    }

    return menuGroup;
  }

  public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
    // Reaches the factory through the action manager, unlike buildMenuActionGroup, which asks the
    // owner directly.
    ActionFactory actionFactory =
      getActionOwner().getActionManager().getActionFactory();

    ActionGroup toolBarGroup = new ActionGroup(FILE_OPEN_GROUP);
    toolBarGroup.setFlatToolbar(true);
    
    // The New... group
    toolBarGroup.addAction(this.getNewActionGroup());
    // The filehistory group
    toolBarGroup.addAction(getFileHistoryGroup());
    // the help tracking area
    LogoAction showHelpTrackingAction = 
      actionFactory.getAction("ShowHelpTrackingAction");
    // The history entry is the same cached group the menu uses, while the New group is a separate
    // instance because getNewActionGroup builds one per call.
    toolBarGroup.addAction(showHelpTrackingAction);
    
    return toolBarGroup;
  }

  /**
   * Creates a new action group containing actions dealing with creation of
   * new logo items.
   * @return An action group.
   */
  public ActionGroup getNewActionGroup() {
    ActionFactory actionFactory = getActionOwner().getActionFactory();
    ActionGroup newActionGroup = new ActionGroup();
    newActionGroup.setOwner(this.getActionOwner());
    newActionGroup.setFlatMenu(false);
    newActionGroup.setFlatToolbar(false);
    // NewAction is set as the group's default action.
    newActionGroup.setDefaultAction(actionFactory.getAction("NewAction"));
    newActionGroup.putValue("Name", "Neu");
    newActionGroup.putValue("textKey", "file.new");
    newActionGroup.putValue("SmallIcon", Global.getIcon("New.gif"));
    
    Application application = Application.getInstance();
    // One NewNamedEditorAction is added per registered EditorInfo, in enumeration order. For
    // example, two editor infos give two named New actions, and with none the loop adds nothing.
    Enumeration editorInfos = application.getEditorInfos().elements();
    while (editorInfos.hasMoreElements()) {
      NewNamedEditorAction nnea = new NewNamedEditorAction();
      nnea.setOwner(this.getActionOwner());
      // The cast assumes each element of getEditorInfos is an EditorInfo; any other element raises
      // ClassCastException here.
      nnea.setEditorInfo((EditorInfo) editorInfos.nextElement());
      newActionGroup.addAction(nnea);
    }
    
    return newActionGroup;
  }
  
  
  /**
   * Returns a new, empty table on every call, so no popup menus are preassigned.
   */
  public Hashtable createDefaultPopupMenuAllocation() {
    return new Hashtable();
  }
  
  
  // ----------------------------------------------------------------
  // help action group
  // ----------------------------------------------------------------

  protected ActionGroup createHelpGroup() {
    ActionFactory actionFactory = getActionOwner()
      .getActionManager().getActionFactory();
    ActionGroup helpGroup = new ActionGroup(HELP_GROUP);
    helpGroup.setFlatMenu(false);
    helpGroup.putValue("textKey", "help.base");
    {
      // the help context
      LogoAction action = 
        actionFactory.getAction("ShowHelpContextAction", "Menue.ShowHelpContextAction");
      action.putValue("textKey", "help.content");
      // Both help actions and the group itself are activated from LogoHelp.isAvailable(), so they
      // switch on or off together.
      action.setActivated(LogoHelp.isAvailable());
      helpGroup.addAction(action);
      // the help tracking
      action = 
        actionFactory.getAction("ShowHelpTrackingAction");
      action.setActivated(LogoHelp.isAvailable());
      helpGroup.addAction(action);
      helpGroup.setActivated(LogoHelp.isAvailable());
      
      // The update wizard is only offered if enabled in the language resources
      Boolean updateCenterAvailable = new Boolean(Language.getString("updateCenterAvailable", "false"));
      if (updateCenterAvailable.booleanValue()) {
        helpGroup.addAction(actionFactory.getAction("ShowUpdateWizardAction"));
      }
      // the about group
      ActionGroup aboutGroup = new ActionGroup();
      aboutGroup.setFlatMenu(true);
      aboutGroup.addAction(actionFactory.getAction("ShowHelpAboutAction"));
      helpGroup.addAction(aboutGroup);
      // only a debug group
      ActionGroup debugGroup = new ActionGroup();
      debugGroup.setFlatMenu(true);
      debugGroup.addAction(actionFactory.getAction("BeanshellAction"));
    }
    return helpGroup;
  }
  // ----------------------------------------------------------------
  // filehistory group
  // ----------------------------------------------------------------

  /**
   * Creates a new action group that contains the history.
   * Only one instance (singleton pattern) is built, that is needed
   * for this group.
   * @return the singleton instance of the FileHistoryActionGroup.
   *         The group is already filled with the history contents.
   */
  public FileHistoryActionGroup getFileHistoryGroup() {
    // The group is built and loaded only on the first call, and the same instance is returned
    // afterwards. As a result, menu and toolbar share it and loadHistory runs once.
    if (fFileHistoryGroup == null) {
      ActionFactory actionFactory = getActionOwner().getActionFactory();
      fFileHistoryGroup = new FileHistoryActionGroup(FILE_HISTORY_GROUP);
      fFileHistoryGroup.setOwner(this.getActionOwner());
      fFileHistoryGroup.setFlatMenu(true);
      fFileHistoryGroup.setFlatToolbar(false);
      // OpenAction is the default action of the history group.
      fFileHistoryGroup.setDefaultAction(actionFactory.getAction("OpenAction"));
      fFileHistoryGroup.loadHistory();
    }
    return fFileHistoryGroup;
  }
  
  /**
   * Replaces the cached group; passing null makes the next getFileHistoryGroup call build and load
   * a new one.
   */
  public void setFileHistoryGroup(FileHistoryActionGroup newFileHistoryGroup) {
    fFileHistoryGroup = newFileHistoryGroup;
  }
  
}
