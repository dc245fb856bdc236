package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.FileHistoryActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.util.Hashtable;

// ====================================================s==========================
/**
 * Manages the menus of application
 */
public class ApplicationMenuManager extends MenuManager {

	/**
	 * Identified for the Help menu/menu entries
	 */
	public static final String HELP_GROUP = "help.group";
	public static final String HELP_TRACKING_ACTION = "help.tracking";

	/**
	 * Identifier for the filehistory group
	 */
	public static final String FILE_HISTORY_GROUP = "filehistory.group";

	/**
	 * MenuId for the "File" menu
	 */
	public static final String FILE_GROUP = "file.group";
	/**
	 * MenuId for the "File Exit" menu item
	 */
	public static final String FILE_EXIT_GROUP = "file.exit.group";
	/**
	 * MenuId for the "File New/Open" menu item
	 */
	public static final String FILE_OPEN_GROUP = "file.open.group";
	/**
	 * Menuid for the "File Save/Print" menu
	 */
	public static final String FILE_DRAWING_GROUP = "file.drawing.group";
	/**
	 * MenuID for the "View-Menu"
	 */
	public static final String VIEW_GROUP = "view.group";
	
	/**
	 * Menuid for the "New" menu item
	 */
	public static final String NEW_ACTION_GROUP = "new.group"; 

	/**
	 * identification for the menu which allows to toggle the toolbar 
	 * of the application.
	 */
	public static final String VIEW_TOOLBARS_GROUP = "view.toolbars.group";
	
	/**
	 * instance of the FileHistoryActionGroup which manages the History of all
	 * currently opened projects.
	 */
	protected FileHistoryActionGroup fFileHistoryGroup;

	// ====================================================S======================
	// c'tor
	// ====================================================s======================

	/**
	 * Creates the MenuManager for the specified application.The actionOwner is
	 * used to get the ActionsManager.
	 * 
	 * @param action
	 *            the ActionsOwnerInterface
	 */
	public ApplicationMenuManager(ActionOwner action) {
		super(action);
	}

	// ====================================================S======================
	// left-over
	// ====================================================s======================

	/*
	 * emty implementation
	 */
	public ActionGroup buildDefaultActionGroup(ActionGroup parent) {
		// Adds nothing; the parent is returned unchanged.
		return parent;
	}

    @Override
	protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup parent) {
		// Adds nothing to the toolbar; the parent is returned unchanged.
		return parent;
	}

	// ====================================================S======================
	// public methods
	// ====================================================s======================

	/**
	 * Contains the call for all actions in the MenuBar of the Application
	 */
	public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
		ActionFactory aF = getActionOwner().getActionFactory(); 
		// A fresh group tree is built on every call.
		ActionGroup rootGroup = new ActionGroup();
		// "File" group (contains the "New/Open", history and "Exit" groups)
		ActionGroup fileGroup = new ActionGroup(FILE_GROUP);

		// File gets its own menu. The New/Open, history and exit groups below are flat, so their
		// entries appear directly in it.
		fileGroup.setFlatMenu(false);

		// "textKey" names the label to look up, not the visible text.
		fileGroup.putValue("textKey", "file.base");

		/********************************************************************************************/

		//  group  for "New" and "Open"
		ActionGroup newOpenGroup = new ActionGroup(FILE_OPEN_GROUP);
		newOpenGroup.setFlatMenu(true);

		// add the "New" group
		newOpenGroup.addAction(getNewActionGroup());
		// add OpenAction
		newOpenGroup.addAction(aF.getAction("OpenAction"));

		//add the "New/Open" group to file.group
        fileGroup.addAction(newOpenGroup);
        
        //add filehistory.group to file.group
		fileGroup.addAction(getFileHistoryGroup());

		//add the file group to menu action group
		rootGroup.addAction(fileGroup);

		//adds view menu group to root group
		rootGroup.addAction(createDefaultViewGroup());
		
		//adds actions to help menu group
		rootGroup.addAction(createHelpGroup());
		
		//to set exit action in filemenu
		ActionGroup exitGroup = new ActionGroup(FILE_EXIT_GROUP);

		// Exit is added to the file group after the history, so it ends the File menu even though
		// it is built after View and Help.
		exitGroup.setFlatMenu(true);
		exitGroup.addAction(aF.getAction("ExitAction"));
		fileGroup.addAction(exitGroup);


		return rootGroup;
	}

	/**
	 * Contains the actions which appears in the ToolBar
	 * 
	 * @param p
	 *            not used here
	 * @return the returned group
	 */
	public ActionGroup buildToolBarActionGroup(ActionGroup p) {
		ActionFactory aF = getActionOwner().getActionManager()
				.getActionFactory();

		// The toolbar root reuses the FILE_OPEN_GROUP id.
		ActionGroup rootGroup = new ActionGroup(FILE_OPEN_GROUP);

		rootGroup.setFlatToolbar(true);
		rootGroup.addAction(getNewActionGroup());
		rootGroup.addAction(aF.getAction("OpenAction"));
		LogoAction help = aF.getAction("ShowHelpTrackingAction");
		rootGroup.addAction(help);
		

		return rootGroup;
	}

	/**
	 * Constructs a new <code>ActionGroup</code>, consisting of "New".
	 * 
	 * @return the new <code>ActionGroup</code> for "New"
	 */
	public ActionGroup getNewActionGroup() {
		ActionFactory aF = getActionOwner().getActionFactory();

		// Not cached: menu and toolbar each get their own New group.
		ActionGroup newOpenGroup = new ActionGroup();
		newOpenGroup.setOwner(getActionOwner());
		newOpenGroup.setFlatMenu(false);
		newOpenGroup.setFlatToolbar(false);

		// NewAction is the group's default action.
		newOpenGroup.setDefaultAction(aF.getAction("NewAction"));
		newOpenGroup.putValue("Name", NEW_ACTION_GROUP);
		newOpenGroup.putValue("textKey", "file.new"); 
		newOpenGroup.putValue("SmallIcon", ImageScaleUtil.getInstance()
				.getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));

		return newOpenGroup;
	}

	/**
	 * created a new Hashtable for the Popupmenus
	 * 
	 * @return the created menu
	 */

    @Override
	public Hashtable createDefaultPopupMenuAllocation() {
		// A fresh empty table, so no popup menus are mapped by default.
		return new Hashtable();
	}

	// ====================================================S======================
	// protected methods
	// ====================================================s======================

	/**
	 * Constructs a new <code>ActionGroup</code>, consisting of "Help".
	 * 
	 * @return the new <code>ActionGroup</code> for "Help"
	 */
	protected ActionGroup createHelpGroup() {
		ActionFactory aF = getActionOwner().getActionManager().getActionFactory();

		ActionGroup rootGroup = new ActionGroup(HELP_GROUP);
		rootGroup.setFlatMenu(false);
		rootGroup.putValue("textKey", "help.base");
		 
		LogoAction action = aF.getAction("ShowHelpContextAction", "Menue.ShowHelpContextAction");
		action.putValue("textKey", "help.content");
		// Help availability is checked when the group is built; it does not track later changes.
		action.setActivated(LogoHelp.isAvailable()); 
		rootGroup.addAction(action);
		
		action = aF.getAction("ShowHelpTrackingAction");
		action.setActivated(LogoHelp.isAvailable());	
		rootGroup.addAction(action);
		
		rootGroup.setActivated(LogoHelp.isAvailable());
		
		// Any value other than "true" (ignoring case), including the default "false", leaves the
		// update wizard out.
		Boolean updateCenterAvailable = new Boolean(Language.getString("updateCenterAvailable", "false"));
		if (updateCenterAvailable) {
		    LogoAction updateWizardAction = aF.getAction("ShowUpdateWizardAction");
		    // The update wizard entry is added disabled.
		    updateWizardAction.setEnabled(false);
		    rootGroup.addAction(updateWizardAction);
		}
		
		ActionGroup aboutGroup = new ActionGroup();
		aboutGroup.setFlatMenu(true);
		action = aF.getAction("ShowHelpAboutAction");
		aboutGroup.addAction(action);
		rootGroup.addAction(aboutGroup);
		
		ActionGroup debugActions = new ActionGroup();
		debugActions.setFlatMenu(true);
		debugActions.addAction(aF.getAction("BeanshellAction"));
		
		return rootGroup;
	}

	/**
	 * Contains the history
	 * 
	 * @return the group with the history
	 */
	public FileHistoryActionGroup getFileHistoryGroup() {
		// Built and loaded once on first access; later calls return the same group.
		if (fFileHistoryGroup == null) {
			ActionFactory aF = getActionOwner().getActionFactory();

			fFileHistoryGroup = new FileHistoryActionGroup(FILE_HISTORY_GROUP);

			fFileHistoryGroup.setOwner(getActionOwner());
			fFileHistoryGroup.setFlatMenu(true);
			fFileHistoryGroup.setFlatToolbar(false); // always in submenu

			fFileHistoryGroup.setDefaultAction(aF.getAction("OpenAction"));
			fFileHistoryGroup.loadHistory();
		}

		return fFileHistoryGroup;
	}

	/**
	 * set the history
	 */
	public void setFileHistoryGroup(FileHistoryActionGroup newFileHistoryGroup) {
		// Replaces the group without loading its history; passing null makes the next get build
		// and load a new one.
		fFileHistoryGroup = newFileHistoryGroup;
	}

	// ====================================================S======================
	// view menu
	// ====================================================s======================

	/**
	 * Creates the View Menu
	 * 
	 * @return the group with the entries for the ViewMenu
	 */
	protected ActionGroup createDefaultViewGroup() {
		ActionFactory aF = getActionOwner().getActionManager().getActionFactory();

		ActionGroup rootGroup = new ActionGroup(VIEW_GROUP);
		rootGroup.setFlatMenu(false);
		rootGroup.putValue("textKey", "view.base");

		// View actions are looked up by their full class names.
		rootGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowDiagramsTabAction"));
		rootGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowProjectTabAction"));

		ActionGroup toolbarGroup = new ActionGroup(VIEW_TOOLBARS_GROUP);
		// Flat, so the toolbar toggles sit inside the View menu instead of a submenu.
		toolbarGroup.setFlatMenu(true);
		toolbarGroup.putValue("textKey", "view.toolbars");

		toolbarGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowStandardPaletteAction"));
		toolbarGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowToolPaletteAction"));
		rootGroup.addAction(toolbarGroup);
		rootGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction"));

		rootGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowStatuslineAction"));
		rootGroup.addAction(aF.getAction("DE.allevel.ad.pdraw.action.ShowTooltipsAction"));
		
		return rootGroup;
	}


	/**
	 * Empty Implementation
	 * @see DE.allevel.ad.logo.app.MenuManager#getDefaultMenuActionGroup(ActionGroup)
	 */
	protected ActionGroup getDefaultMenuActionGroup(ActionGroup parent) {
		// Adds nothing; the parent is returned unchanged.
		return parent;
	}
}
// EOC
// ============================================================================
