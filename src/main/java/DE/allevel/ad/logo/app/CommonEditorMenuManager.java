package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.action.DisconnectModemToolAction;
import DE.allevel.ad.pdraw.action.PrintDrawingAction;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The <code>CommonEditorMenuManager</code> is needed for generating menu and buttons for an editor
 * application.
 */
public abstract class CommonEditorMenuManager extends MenuManager {
    /**
     * Names passed to the ActionGroup constructors below. Each group built here is identified by
     * one of these keys, and they are public static so other classes can refer to the same keys.
     */
    public static final String MENU_FILE_SAVE_GROUP = "menu.file.save.group";
    public static final String MENU_FILE_PRINT_GROUP = "menu.file.print.group";
    public static final String MENU_FILE_PROPERTY_GRPOUP = "menu.file.property.group";
    public static final String MENU_EDIT_GROUP = "menu.edit.group";
    public static final String MENU_EDIT_UNDO_GROUP = "menu.edit.undo.group";
    public static final String EDIT_DCCP_GROUP = "edit.dccp.group";
    public static final String MENU_EDIT_ALIGN_GROUP = "menu.edit.align.group";
    public static final String MENU_FORMAT_GROUP = "menu.format.group";
    public static final String MENU_FORMAT_TEXT_GROUP = "menu.format.text.group";
    public static final String MENU_FORMAT_GRID_GROUP = "menu.format.grid.group";
    public static final String MENU_VIEW_GROUP = "menu.view.group";
    public static final String MENU_VIEW_ZOOM_GROUP = "menu.view.zoom.group";
    public static final String MENU_TOOLS_GROUP = "menu.tools.group";
    public static final String MENU_TOOLS_TRANSFER_GROUP = "menu.tools.transfer.group";
    public static final String MENU_TOOLS_TRANSFER_BASE_GROUP = "menu.tools.transfer.base.group";
    public static final String MENU_TOOLS_TRANSFER_SET_GROUP = "menu.tools.transfer.set.group";
    public static final String MENU_TOOLS_TRANSFER_READ_GROUP = "menu.tools.transfer.read.group";
    public static final String MENU_TOOLS_HARDWARE_GROUP = "menu.tools.hardware.group";
    public static final String MENU_TOOLS_COMPARE_GROUP = "menu.tools.compare.group";
    public static final String MENU_TOOLS_SIMULATION_GROUP = "menu.tools.simulation.group";
    public static final String MENU_TOOLS_MODEM_GROUP = "menu.tools.modem.group";
    public static final String MENU_TOOLS_NETWORK_GROUP = "menu.tools.network.group";
    public static final String MENU_TOOLS_OPTIONS_GROUP = "menu.tools.options.group";
    public static final String MENU_WINDOW_GROUP = "menu.window.group";
    public static final String MENU_WINDOW_SPLIT_GROUP = "menu.window.split.group";
    /**
     * Key of the toolbar save group; unlike MENU_FILE_SAVE_GROUP it is built non-flat and has no
     * close-all or save-as entry.
     */
    public static final String TOOL_BAR_SAVE_GROUP = "tool.bar.save.group";

    /**
     * Standard constructor that simply delegates the specified owner to super.
     *
     * @param _owner of the actions
     */
    public CommonEditorMenuManager(ActionOwner _owner) {
        // The owner is kept by the superclass and reached again through getActionOwner(), which
        // every group builder uses to get the ActionFactory.
        super(_owner);
    }

    /**
     * Returns the given group unchanged; this class adds nothing to the default action group.
     */
    @Override
    protected ActionGroup buildDefaultActionGroup(ActionGroup _defaultActionGroup) {
        return _defaultActionGroup;
    }

    /**
     * Builds the default toolbar with the editor actions disabled.
     */
    @Override
    protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup _defaultToolBarActionGroup) {

        // The cast assumes "new.group" holds an ActionGroup; a null lookup result is passed to
        // updateNewActionGroup as is.
        ActionGroup newActionGroup = (ActionGroup) _defaultToolBarActionGroup.findAction("new.group");
        updateNewActionGroup(newActionGroup);

        // Anchor for every insertion below, so the toolbar ends up with save, edit, undo, device
        // and transfer actions, in that order, ahead of help tracking.
        LogoAction helpTrackingAction = _defaultToolBarActionGroup.findAction("help.tracking");

        // addActionsBefor flattens this group, so only its leaf actions reach the toolbar;
        // disabling happens first so the inserted entries arrive already off.
        ActionGroup saveGroup = getToolBarSaveGroup();
        disableActions(saveGroup);
        addActionsBefor(_defaultToolBarActionGroup, helpTrackingAction, saveGroup);

        ActionGroup editGroup = getEditDccpGroup();
        disableActions(editGroup);
        addActionsBefor(_defaultToolBarActionGroup, helpTrackingAction, editGroup);

        ActionGroup undoGroup = getEditUndoGroup();
        disableActions(undoGroup);
        addActionsBefor(_defaultToolBarActionGroup, helpTrackingAction, undoGroup);

        // Device and transfer actions come as plain lists, so the List overloads of disableActions
        // and addActionsBefor handle them.
        List<LogoAction> deviceActions = getDeviceActions();
        disableActions(deviceActions);
        addActionsBefor(_defaultToolBarActionGroup, helpTrackingAction, deviceActions);

        List<LogoAction> transferActions = getTransferActions();
        disableActions(transferActions);
        addActionsBefor(_defaultToolBarActionGroup, helpTrackingAction, transferActions);

        // The same group object that was passed in, now changed in place.
        return _defaultToolBarActionGroup;
    }

    /**
     * Builds the menu bar structure for the editor application.
     */
    @Override
    public ActionGroup buildMenuActionGroup(ActionGroup _menuActionGroup) {

        // new
        ActionGroup newActionGroup = (ActionGroup) _menuActionGroup.findAction("new.group");
        // Unlike the default variant, none of the groups added here are disabled.
        updateNewActionGroup(newActionGroup);

        // file
        ActionGroup fileGroup = (ActionGroup) _menuActionGroup.findAction("file.group");

        // Insert positions for edit, format and tools are all offsets from the file group's index.
        // As an example, with file at index 1 and entry X at 2: edit goes to 2 and pushes X to 3,
        // format goes to 3 and pushes X to 4, and tools at 1 + 4 = 5 lands right after X.
        int fileGroupIndex = _menuActionGroup.getIndexOfAction(_menuActionGroup.findAction("file.group"));
        createFileMenuGroup(fileGroup, false);

        // edit
        ActionGroup editGroup = createEditMenuGroup();
        // Edit must be inserted before format, because format's offset of 2 counts on edit already
        // sitting at offset 1.
        _menuActionGroup.addActionAt(editGroup, fileGroupIndex + 1);

        // format
        ActionGroup formatGroup = createFormatMenuGroup();
        _menuActionGroup.addActionAt(formatGroup, fileGroupIndex + 2);
        
        // view
        ActionGroup viewGroup = (ActionGroup) _menuActionGroup.findAction("view.group");
        // The view group is filled in place and stays where it already is, so it takes no index.
        createViewMenuGroup(viewGroup, false);
        
        // tools
        ActionGroup toolsGroup = createToolsMenuGroup(false);
        // Offset 4 skips file, edit, format and the entry that originally followed the file group.
        _menuActionGroup.addActionAt(toolsGroup, fileGroupIndex + 4);
        
        return _menuActionGroup;
    }
    
    /**
     * Builds the toolbar for the editor application.
     */
    @Override
    public ActionGroup buildToolBarActionGroup(ActionGroup _toolbarActionGroup) {

        // new
        ActionGroup newActionGroup = (ActionGroup) _toolbarActionGroup.findAction("new.group");
        // Same sequence as buildDefaultToolBarActionGroup, but nothing is disabled, and the undo
        // step goes through the overridable addEditUndoGroup.
        updateNewActionGroup(newActionGroup);

        // All toolbar additions go before this entry, in the order they are added.
        LogoAction helpTrackingAction = _toolbarActionGroup.findAction("help.tracking");
        
        ActionGroup saveGroup = getToolBarSaveGroup();
        addActionsBefor(_toolbarActionGroup, helpTrackingAction, saveGroup);
        
        ActionGroup editGroup = getEditDccpGroup();
        addActionsBefor(_toolbarActionGroup, helpTrackingAction, editGroup);
        
        // Routed through a protected method so a subclass can change or drop the undo/redo buttons
        // on the working toolbar; the default toolbar calls getEditUndoGroup directly instead.
        addEditUndoGroup(_toolbarActionGroup, helpTrackingAction);

        addActionsBefor(_toolbarActionGroup, helpTrackingAction, getDeviceActions());
        
        addActionsBefor(_toolbarActionGroup, helpTrackingAction, getTransferActions());
        
        return _toolbarActionGroup;
    }
    
    /**
     * Adds the undo and redo actions before the given action.
     * @param _toolbarActionGroup
     * @param _helpTrackingAction
     */
    protected void addEditUndoGroup(ActionGroup _toolbarActionGroup,
            LogoAction _helpTrackingAction) {
        // The group is flattened into the toolbar, so the result is UndoAction then RedoAction
        // placed before the anchor.
        ActionGroup undoGroup = getEditUndoGroup();
        addActionsBefor(_toolbarActionGroup, _helpTrackingAction, undoGroup);
    }

    /**
     * Returns null, so this class supplies no popup menu allocation table.
     */
    @Override
    protected Hashtable createDefaultPopupMenuAllocation() {
        return null;
    }

    /**
     * Updates the new action group with own new actions.
     * 
     * @param _newActionGroup the actiongroup for new actions
     */
    protected abstract void updateNewActionGroup(ActionGroup _newActionGroup);

    /**
     * Builds the default menu structure with the editor actions disabled.
     */
    @Override
    protected ActionGroup getDefaultMenuActionGroup(ActionGroup _defaultMenuActionGroup) {

        // new
        ActionGroup newActionGroup = (ActionGroup) _defaultMenuActionGroup.findAction("new.group");
        // Mirrors buildMenuActionGroup with disabling added, and also adds the window split group,
        // which the working menu does not get.
        updateNewActionGroup(newActionGroup);

        // file
        ActionGroup fileGroup = (ActionGroup) _defaultMenuActionGroup.findAction("file.group");
        // Offsets here follow the same arithmetic as buildMenuActionGroup: edit at +1, format at
        // +2, tools at +4.
        int fileGroupIndex = _defaultMenuActionGroup.getIndexOfAction(_defaultMenuActionGroup.findAction("file.group"));
        createFileMenuGroup(fileGroup, true);
        
        // edit
        ActionGroup editGroup = createEditMenuGroup();
        // disableActions turns off leaf actions only, recursing into nested groups; the group
        // objects themselves stay active.
        disableActions(editGroup);
        _defaultMenuActionGroup.addActionAt(editGroup, fileGroupIndex + 1);

        // format
        ActionGroup formatGroup = createFormatMenuGroup();
        disableActions(formatGroup);
        _defaultMenuActionGroup.addActionAt(formatGroup, fileGroupIndex + 2);
       
        // view
        ActionGroup viewGroup = (ActionGroup) _defaultMenuActionGroup.findAction("view.group");
        createViewMenuGroup(viewGroup, true);
        
        // tools
        ActionGroup toolsGroup = createToolsMenuGroup(true);
        // createToolsMenuGroup(true) handles its own disabling, with exceptions for the "toPC"
        // action, the modem group and the options group.
        _defaultMenuActionGroup.addActionAt(toolsGroup, fileGroupIndex + 4);
        
        // Placed at offset 5, directly after the tools group; this needs tools to be inserted
        // first.
        ActionGroup windowSplitGroup = getWindowSplitGroup();
        disableActions(windowSplitGroup);
        _defaultMenuActionGroup.addActionAt(windowSplitGroup, fileGroupIndex + 5);
        
        return _defaultMenuActionGroup;
    }
    
    /**
     * Toolbar variant of the save group: close, save and print, with print requested under the
     * "PrintDrawingAction.toolbar" key so it is set up apart from the menu's print action.
     */
    private ActionGroup getToolBarSaveGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolBarSaveGroup = new ActionGroup(TOOL_BAR_SAVE_GROUP);
        // Non-flat, but the toolbar builders flatten it anyway, because addActionsBefor recurses
        // into nested groups.
        toolBarSaveGroup.setFlatMenu(false);
        // Toolbar close action
        toolBarSaveGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.ToolbarCloseAction"));
        // save function
        toolBarSaveGroup.addAction(actionFactory.getAction("SaveDrawingAction"));
        // print function
        PrintDrawingAction printDrawingAction = (PrintDrawingAction) actionFactory.getAction(
                PrintDrawingAction.class.getSimpleName(), "PrintDrawingAction.toolbar");
        // The toolbar print button is set to show the print options dialog.
        printDrawingAction.setShowPrintOptionsDialog(true);
        toolBarSaveGroup.addAction(printDrawingAction);
        return toolBarSaveGroup;
    }
    
    /**
     * Inserts the save, print and property groups right after "file.open.group". Pre-incrementing
     * the index keeps them in order: with file.open.group at 0 they land at 1, 2 and 3. When
     * _isDefault is true, each is disabled before it is inserted.
     */
    private ActionGroup createFileMenuGroup(ActionGroup _fileGroup, boolean _isDefault) {
        // Starting point for the pre-incremented insert positions below.
        int fileOpenGroupIndex = _fileGroup.getIndexOfAction(_fileGroup.findAction("file.open.group"));
        // save
        ActionGroup saveGroup = getFileSaveGroup();
        if(_isDefault) {
            disableActions(saveGroup);
        }
        // The increment happens before the insert, so save goes directly after the open group, not
        // in its place.
        _fileGroup.addActionAt(saveGroup, ++fileOpenGroupIndex);
        // print
        ActionGroup printGroup = getFilePrintGroup();
        if(_isDefault) {
            disableActions(printGroup);
        }
        _fileGroup.addActionAt(printGroup, ++fileOpenGroupIndex);
        // property
        ActionGroup propertyGroup = getFilePropertyGroup();
        if(_isDefault) {
            disableActions(propertyGroup);
        }
        _fileGroup.addActionAt(propertyGroup, ++fileOpenGroupIndex);

        return _fileGroup;
    }
    
    /**
     * Flat group: its four actions show inline within the file menu instead of as a submenu.
     */
    private ActionGroup getFileSaveGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup fileSaveGroup = new ActionGroup(MENU_FILE_SAVE_GROUP);
        // Every flat group here is created with setFlatMenu(true) before its actions are added.
        fileSaveGroup.setFlatMenu(true);
        // Toolbar close action
        fileSaveGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.ToolbarCloseAction"));
        // Close all action
        fileSaveGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));
        // save function
        fileSaveGroup.addAction(actionFactory.getAction("SaveDrawingAction"));
        fileSaveGroup.addAction(actionFactory.getAction("SaveDrawingAsAction"));
        
        return fileSaveGroup;
    }

    /**
     * Page setup, an optional print preview, and print, in that order.
     */
    private ActionGroup getFilePrintGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup filePrintGroup = new ActionGroup(MENU_FILE_PRINT_GROUP);
        filePrintGroup.setFlatMenu(true);
        // page setup, print preview and print
        filePrintGroup.addAction(actionFactory.getAction("SetupPageAction"));
        // An exact string match on the os.name system property: only "Mac OS X" omits print
        // preview, and every other value adds it.
        if (!System.getProperty("os.name").equals("Mac OS X")) {
        	filePrintGroup.addAction(actionFactory.getAction("PrintPreviewAction"));
        }	
        // Requested with a second argument of "PrintDrawingAction.menu", distinct from the
        // toolbar's key; the result is cast to PrintDrawingAction so the options-dialog flag can
        // be set.
        PrintDrawingAction printDrawingAction = (PrintDrawingAction) actionFactory.getAction(
                PrintDrawingAction.class.getSimpleName(), "PrintDrawingAction.menu");
        printDrawingAction.setShowPrintOptionsDialog(true);
        filePrintGroup.addAction(printDrawingAction);
        return filePrintGroup;
    }
    
    /**
     * Both property actions sit in one flat group after the print group.
     */
    private ActionGroup getFilePropertyGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup propertyGroup = new ActionGroup(MENU_FILE_PROPERTY_GRPOUP);
        propertyGroup.setFlatMenu(true);
        propertyGroup.addAction(actionFactory.getAction("MessageGlobalSettingAction"));
        propertyGroup.addAction(actionFactory.getAction("EditDrawingPropertiesAction"));
        return propertyGroup;
    }

    /**
     * Builds the whole Edit menu from scratch on each call: undo/redo, delete/cut/copy/paste, the
     * align submenu, selection, front/back, property dialogs, then AutoCutLinesAction on its own.
     * It is protected, so subclasses can extend it, and both menu variants call it.
     */
    protected ActionGroup createEditMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup editGroup = new ActionGroup(MENU_EDIT_GROUP);
        editGroup.setFlatMenu(false);
        // In this class every non-flat menu group sets a textKey value; the flat groups set none.
        editGroup.putValue("textKey", "edit.base");
        
        // undo function
        ActionGroup undoRedoGroup = getEditUndoGroup();
        editGroup.addAction(undoRedoGroup);
        
        // edit function
        ActionGroup editFiguresGroup = getEditDccpGroup();
        editGroup.addAction(editFiguresGroup);
        
        // align function
        ActionGroup alignGroup = getEditAlignGroup();
        editGroup.addAction(alignGroup);
        
        // select function
        ActionGroup figureSelectionGroup = new ActionGroup();
        figureSelectionGroup.setFlatMenu(true);
        LogoAction markAllAction = actionFactory.getAction("MarkAllFiguresAction");
        figureSelectionGroup.addAction(markAllAction);
        
        LogoAction gotoBlockAction = actionFactory.getAction("GotoBlockAction");
        figureSelectionGroup.addAction(gotoBlockAction);
        editGroup.addAction(figureSelectionGroup);
        
        // front and back function
        ActionGroup frontBackGroup = new ActionGroup();
        frontBackGroup.setFlatMenu(true);
        LogoAction markToFrontAction = actionFactory.getAction("MarkedToFrontAction");
        frontBackGroup.addAction(markToFrontAction);
        LogoAction markToBackAction = actionFactory.getAction("MarkedToBackAction");
        frontBackGroup.addAction(markToBackAction);
        editGroup.addAction(frontBackGroup);
        
        // properties
        ActionGroup editDialogsGroup = new ActionGroup();
        editDialogsGroup.setFlatMenu(true);
        LogoAction editInputNamesAction = actionFactory.getAction("EditInputnamesAction");
        editDialogsGroup.addAction(editInputNamesAction);
        LogoAction editBlockPropsAction = actionFactory.getAction("EditBlockPropertiesAction");
        editDialogsGroup.addAction(editBlockPropsAction);
        LogoAction paramsAllBlocksAction = actionFactory.getAction("ParameteringAllBlocksAction");
        editDialogsGroup.addAction(paramsAllBlocksAction);
        editGroup.addAction(editDialogsGroup);
        
        // auto cut line
        LogoAction autoCutLinesAction = actionFactory.getAction("AutoCutLinesAction");
        // Added directly to the edit group, not inside a subgroup, so it comes last.
        editGroup.addAction(autoCutLinesAction);
        
        return editGroup;
    }
   
    /**
     * Shared by the edit menu and both toolbar variants; since each call builds a new group,
     * disabling one copy's group never touches another copy's group object.
     */
    protected ActionGroup getEditUndoGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup editUndoGroup = new ActionGroup(MENU_EDIT_UNDO_GROUP);
        editUndoGroup.setFlatMenu(true);
        editUndoGroup.addAction(actionFactory.getAction("UndoAction"));
        editUndoGroup.addAction(actionFactory.getAction("RedoAction"));
        return editUndoGroup;
    }
    
    /**
     * Delete, cut, copy and paste, used both inside the edit menu and flattened into the toolbars.
     */
    protected ActionGroup getEditDccpGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup dccpGroup = new ActionGroup(EDIT_DCCP_GROUP);
        dccpGroup.setFlatMenu(true);
        dccpGroup.addAction(actionFactory.getAction("DeleteFiguresAction"));
        dccpGroup.addAction(actionFactory.getAction("CutAction"));
        dccpGroup.addAction(actionFactory.getAction("CopyAction"));
        dccpGroup.addAction(actionFactory.getAction("PasteAction"));
        return dccpGroup;
    }
    
    /**
     * A non-flat group with its own textKey, nested inside the edit menu.
     */
    private ActionGroup getEditAlignGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup editAlignGroup = new ActionGroup(MENU_EDIT_ALIGN_GROUP);
        editAlignGroup.setFlatMenu(false);
        editAlignGroup.putValue("textKey", "format.align");
        editAlignGroup.addAction(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        editAlignGroup.addAction(actionFactory.getAction("AlignVerticalAction"));
        editAlignGroup.addAction(actionFactory.getAction("AlignHorizontalAction"));
        editAlignGroup.addAction(actionFactory.getAction("SpaceHorizontalAction"));
        editAlignGroup.addAction(actionFactory.getAction("SpaceVerticalAction"));
        return editAlignGroup;
    }
    
    /**
     * Changes the existing view group in place: it appends the zoom group and puts MarkerAction
     * before the "message window" entry. With _isDefault true, the zoom actions and the marker are
     * switched off.
     */
    private ActionGroup createViewMenuGroup(ActionGroup _viewGroup, boolean _isDefault){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        
        // zoom
        ActionGroup zoomGroup = getViewZoomGroup();
        if(_isDefault) {
            disableActions(zoomGroup);
        }
        // Appended after whatever the view group already holds.
        _viewGroup.addAction(zoomGroup);
        
        // Anchor for MarkerAction; it is looked up in the passed view group, not built here.
        LogoAction infoWindowAction = _viewGroup.findAction("message window");
        LogoAction markAction = actionFactory.getAction("MarkerAction");
        if(_isDefault) {
            // Set directly because MarkerAction is a single action, not a group that
            // disableActions would walk.
            markAction.setActivated(false);
        }
        _viewGroup.addActionBefore(markAction, infoWindowAction);
        
        return _viewGroup;
    }
    
    /**
     * Result order is ZoomAction, ZoomInAction, ZoomOutAction: ZoomAction takes index 0, and
     * addActions then inserts the two zoom actions at 1 and 2.
     */
    private ActionGroup getViewZoomGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup viewZoomGroup = new ActionGroup(MENU_VIEW_ZOOM_GROUP);
        viewZoomGroup.setFlatMenu(true);
        viewZoomGroup.addAction(actionFactory.getAction("ZoomAction"));
        // Index 1 puts the zoom-in/zoom-out pair right after ZoomAction.
        addActions(viewZoomGroup, 1, getZoomActions());
        return viewZoomGroup;
    }
    
    /**
     * Returned as a List so addActions can splice it into the zoom group at a chosen index.
     */
    private List<LogoAction> getZoomActions(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        List<LogoAction> zoomActions =  new ArrayList<LogoAction>();
        zoomActions.add(actionFactory.getAction("ZoomInAction"));
        zoomActions.add(actionFactory.getAction("ZoomOutAction"));
        return zoomActions;
    }

    /**
     * A non-flat Format menu that holds the text and grid subgroups in that order.
     */
    private ActionGroup createFormatMenuGroup(){
        ActionGroup formatGroup = new ActionGroup(MENU_FORMAT_GROUP);
        formatGroup.setFlatMenu(false);
        formatGroup.putValue("textKey", "format.base");
        
        // text format
        ActionGroup textGroup = getFormatTextGroup();
        formatGroup.addAction(textGroup);

        // grid settings
        ActionGroup gridGroup = getFormatGridGroup();
        formatGroup.addAction(gridGroup);
        
        return formatGroup;
    }
    
    /**
     * Font attributes and text wrapping, shown inline in the format menu.
     */
    private ActionGroup getFormatTextGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup formatTextGroup = new ActionGroup(MENU_FORMAT_TEXT_GROUP);
        formatTextGroup.setFlatMenu(true);
        formatTextGroup.addAction(actionFactory.getAction("ChangeFiguresFontAttributesAction"));
        formatTextGroup.addAction(actionFactory.getAction("WrapTextAction"));
        return formatTextGroup;
    }
    
    /**
     * Grid properties and snap-to-grid, shown inline after the text group.
     */
    private ActionGroup getFormatGridGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup formatGridGroup = new ActionGroup(MENU_FORMAT_GRID_GROUP);
        formatGridGroup.setFlatMenu(true);
        formatGridGroup.addAction(actionFactory.getAction("EditGridPropertiesAction"));
        formatGridGroup.addAction(actionFactory.getAction("SnapToGridAction"));
        return formatGridGroup;
    }
    
    /**
     * Builds the Tools menu from seven groups in fixed order: transfer, hardware, compare,
     * simulation, modem, network, options. When _isDefault is true, every group except modem and
     * options is disabled, and in the transfer group the "toPC" action stays on.
     */
    private ActionGroup createToolsMenuGroup(boolean _isDefault){
        ActionGroup toolsGroup = new ActionGroup(MENU_TOOLS_GROUP);
        toolsGroup.setFlatMenu(false);
        toolsGroup.putValue("textKey", "extra.base");
        
        // transfer
        ActionGroup transferGroup = getToolsTransferMenuGroup();
        if(_isDefault) {
            // The exception action is looked up inside the transfer tree itself; disableActions
            // compares it with equals, so only that action keeps its state.
            disableActions(transferGroup, transferGroup.findAction("toPC"));
        }
        toolsGroup.addAction(transferGroup);
        
        // hardware
        ActionGroup hardwareGroup = getToolsHardWareMenuGroup();
        if(_isDefault) {
            disableActions(hardwareGroup);
        }
        toolsGroup.addAction(hardwareGroup);
        
        // compare
        ActionGroup compareGroup = getToolsCompareMenuGroup();
        if(_isDefault) {
            disableActions(compareGroup);
        }
        toolsGroup.addAction(compareGroup);
        
        // simulation
        ActionGroup simulationGroup = getToolsSimulationMenuGroup();
        if(_isDefault) {
            disableActions(simulationGroup);
        }
        toolsGroup.addAction(simulationGroup);
        
        // modem
        ActionGroup modemGroup = getToolsModemGroup();
        // Never disabled here, even in default mode; its activation is left to ModemManager.
        toolsGroup.addAction(modemGroup);
        // Called after the modem actions are added. They come from ConnectModemToolAction and
        // DisconnectModemToolAction getInstance calls, so ModemManager can set their state from
        // outside.
        ModemManager.activateDeactivateModemActions();
        
        // network
        ActionGroup networkGroup = GetToolsNetworkGroup();
        if(_isDefault) {
            disableActions(networkGroup);
        }
        toolsGroup.addAction(networkGroup);
        
        // options
        ActionGroup optionsGroup = getToolsOptionsGroup();
        // Never disabled, so the options entry stays usable in the default menu.
        toolsGroup.addAction(optionsGroup);
        
        return toolsGroup;
    }
    
    /**
     * Nests the base, set and read subgroups, then appends the device configuration action after
     * them.
     */
    private ActionGroup getToolsTransferMenuGroup(){
        ActionGroup toolsTransferGroup = new ActionGroup(MENU_TOOLS_TRANSFER_GROUP);
        toolsTransferGroup.setFlatMenu(false);
        toolsTransferGroup.putValue("textKey", "extra.transfer");
        
        // base functions
        ActionGroup transferBaseGroup = getToolsTransferBaseMenuGroup();
        toolsTransferGroup.addAction(transferBaseGroup);
        
        // set function
        ActionGroup transferSetGroup = getToolsTransferSetMenuGroup();
        toolsTransferGroup.addAction(transferSetGroup);
        
        // read function
        ActionGroup transferReadGroup = getToolsTransferReadMenuGroup();
        toolsTransferGroup.addAction(transferReadGroup);
        
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        // Fetched by its fully qualified class name, unlike most actions here, which use simple
        // names.
        toolsTransferGroup.addAction(actionFactory.getAction("DE.allevel.ad.pdraw.action.ConfigureTDEDeviceAction"));
        
        return toolsTransferGroup;
    }
    
    /**
     * Flat pair of device determination and selection actions.
     */
    private ActionGroup getToolsHardWareMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsHardWareGroup = new ActionGroup(MENU_TOOLS_HARDWARE_GROUP);
        toolsHardWareGroup.setFlatMenu(true);
        toolsHardWareGroup.addAction(actionFactory.getAction("DeterminLogoAction"));
        toolsHardWareGroup.addAction(actionFactory.getAction("SelectLogoAction"));
        return toolsHardWareGroup;
    }
    
    private ActionGroup getToolsCompareMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup compareGroup = new ActionGroup(MENU_TOOLS_COMPARE_GROUP);
        compareGroup.setFlatMenu(true);
        compareGroup.addAction(actionFactory.getAction("DE.allevel.ad.pdraw.action.CompareWiringDiagramAction"));
        return compareGroup;
    }
    
    private ActionGroup getToolsSimulationMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsSimulationGroup = new ActionGroup(MENU_TOOLS_SIMULATION_GROUP);
        toolsSimulationGroup.setFlatMenu(true);
        toolsSimulationGroup.addAction(actionFactory.getAction("SimulationToolAction"));
        toolsSimulationGroup.addAction(actionFactory.getAction("EditSimulationParameterAction"));
        return toolsSimulationGroup;
    }
    
    /**
     * Uses getInstance on both modem actions instead of the factory, so the menu holds the same
     * objects that ModemManager.activateDeactivateModemActions works on.
     */
    private ActionGroup getToolsModemGroup(){
        ActionGroup toolsModemGroup = new ActionGroup(MENU_TOOLS_MODEM_GROUP);
        toolsModemGroup.setFlatMenu(true);
        // Connect comes before disconnect in the menu.
        toolsModemGroup.addAction(ConnectModemToolAction.getInstance());
        toolsModemGroup.addAction(DisconnectModemToolAction.getInstance());
        return toolsModemGroup;
    }
    
    /**
     * Network and VM configuration, disabled with the rest of the tools menu in default mode.
     */
    private ActionGroup GetToolsNetworkGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsNetworkGroup = new ActionGroup(MENU_TOOLS_NETWORK_GROUP);
        toolsNetworkGroup.setFlatMenu(true);
        toolsNetworkGroup.addAction(actionFactory.getAction("NetworkConfigureAction"));
        toolsNetworkGroup.addAction(actionFactory.getAction("VMConfigureAction"));
        return toolsNetworkGroup;
    }
    
    private ActionGroup getToolsOptionsGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsOptionsGroup = new ActionGroup(MENU_TOOLS_OPTIONS_GROUP);
        toolsOptionsGroup.setFlatMenu(true);
        toolsOptionsGroup.addAction(actionFactory.getAction("EditOptionsAction"));
        return toolsOptionsGroup;
    }
    
    /**
     * Resulting order: TransferToLogoAction, TransferToPcAction, StartDeviceAction,
     * StopDeviceAction, then the appended reset, optional sync, firmware version, clear-program
     * and datalog actions.
     */
    private ActionGroup getToolsTransferBaseMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsTransferBaseGroup = new ActionGroup(MENU_TOOLS_TRANSFER_BASE_GROUP);
        toolsTransferBaseGroup.setFlatMenu(true);
        
        // transfer, start and stop
        addActions(toolsTransferBaseGroup, 0, getTransferActions());
        // Index 2 follows the two transfer actions, so start and stop come next.
        addActions(toolsTransferBaseGroup, 2, getDeviceActions());
        
        // factory reset
        toolsTransferBaseGroup.addAction(actionFactory.getAction("FactoryResetDeviceAction"));
        
        // sync on
        if(!Global.isIDECProduct()) {
            // SyncOnAction is added only when Global.isIDECProduct() returns false.
            toolsTransferBaseGroup.addAction(actionFactory.getAction("SyncOnAction"));
        }
        
        // show fwversion
        toolsTransferBaseGroup.addAction(actionFactory.getAction("ShowFWVersionAction"));
        
        // clear prog
        toolsTransferBaseGroup.addAction(actionFactory.getAction("ClearProgAction"));
        
        // upload datalog
        toolsTransferBaseGroup.addAction(actionFactory.getAction("UploadDatalogAction"));
        
        return toolsTransferBaseGroup;
    }
    
    /**
     * Also used by both toolbar builders, which insert these two actions before the help-tracking
     * anchor.
     */
    private List<LogoAction> getTransferActions(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        List<LogoAction> transferActiongs =  new ArrayList<LogoAction>();
        
        transferActiongs.add(actionFactory.getAction("TransferToLogoAction"));
        transferActiongs.add(actionFactory.getAction("TransferToPcAction"));
        
        return transferActiongs ;
    }
    
    /**
     * Start and stop device actions, shared by the toolbars and the transfer base group.
     */
    private List<LogoAction> getDeviceActions(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        List<LogoAction> deviceActions =  new ArrayList<LogoAction>();
        deviceActions.add(actionFactory.getAction("StartDeviceAction"));
        deviceActions.add(actionFactory.getAction("StopDeviceAction"));
        return deviceActions;
    }
    
    /**
     * Device settings written to the controller: network, slave mode, clock, time zone, NTP,
     * screen, passwords, cloud and certificate settings, in that order.
     */
    private ActionGroup getToolsTransferSetMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsTransferSetGroup = new ActionGroup(MENU_TOOLS_TRANSFER_SET_GROUP);
        toolsTransferSetGroup.setFlatMenu(true);
        toolsTransferSetGroup.addAction(actionFactory.getAction("IPConfigureAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("SlaveModeConfigureAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("SetClockAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("SummerWintertimeAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("NTPSettingAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("SetPowerOnScreenAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("SetPasswordsAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("CloudTransferSettingsAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("CloudConnectionSettingAction"));
        toolsTransferSetGroup.addAction(actionFactory.getAction("CertificateSettingAction"));
        return toolsTransferSetGroup;
    }
    
    /**
     * Device readouts and diagnostics, with the IP filter action fetched by fully qualified name.
     */
    private ActionGroup getToolsTransferReadMenuGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup toolsTransferReadGroup = new ActionGroup(MENU_TOOLS_TRANSFER_READ_GROUP);
        toolsTransferReadGroup.setFlatMenu(true);
        toolsTransferReadGroup.addAction(actionFactory.getAction("HardwareHoursCounterAction"));
        toolsTransferReadGroup.addAction(actionFactory.getAction("IOStatusAction"));
        toolsTransferReadGroup.addAction(actionFactory.getAction("DiagnosticAction"));
        toolsTransferReadGroup.addAction(actionFactory.getAction("DE.allevel.ad.net.action.ConfigureIpFilterOfDynSrvAction"));
        
        return toolsTransferReadGroup;
    }
    
    /**
     * Protected so subclasses can reuse it; in this class only the default menu adds it, disabled,
     * at file index + 5.
     */
    protected ActionGroup getWindowSplitGroup(){
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();
        ActionGroup windowSplitGroup = new ActionGroup(MENU_WINDOW_SPLIT_GROUP);
        windowSplitGroup.setFlatMenu(false);
        windowSplitGroup.putValue("textKey", "window.base");
        windowSplitGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction"));
        windowSplitGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
        windowSplitGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
        
        return windowSplitGroup;
    }
    
    /**
     * Walks the group tree depth-first and deactivates every leaf action; nested ActionGroups are
     * recursed into but never deactivated themselves. A null or empty action list returns at once.
     */
    protected void disableActions(ActionGroup _actionGroup){
        List<LogoAction> actions = _actionGroup.getActions();
        // Guards against a group with no actions, so empty subgroups are skipped.
        if(actions == null || actions.isEmpty()){
            return;
        }
        
        for (LogoAction action : actions) {
            // Recursion covers any depth of nesting, such as tools, then transfer, then base.
            if(action instanceof ActionGroup){
                disableActions((ActionGroup)action);
            } else {
                action.setActivated(false);
            }
        }
    }
    
    /**
     * Same walk as the one-argument overload, except that a leaf equal to _exceptionAction is left
     * as it is; the exception is passed down into every nested group.
     */
    protected void disableActions(ActionGroup _actionGroup, LogoAction _exceptionAction){
        List<LogoAction> actions = _actionGroup.getActions();
        if(actions == null || actions.isEmpty()){
            return;
        }
        
        for (LogoAction action : actions) {
            if(action instanceof ActionGroup){
                disableActions((ActionGroup)action, _exceptionAction);
            } else {
                // Compared with equals, so the result depends on LogoAction's equality; the
                // exception leaf is skipped, not re-enabled.
                if (!action.equals(_exceptionAction)) {
                    action.setActivated(false);
                }
            }
        }
    }
    
    /**
     * List form used for the device and transfer action lists; any ActionGroup found inside is
     * handed to the recursive group overload.
     */
    private void disableActions(List<LogoAction> _actions){
        if(_actions == null || _actions.isEmpty()){
            return;
        }

        for (LogoAction action : _actions) {
            if(action instanceof ActionGroup){
                disableActions((ActionGroup)action);
            } else {
                action.setActivated(false);
            }
        }
    }
    
    /**
     * Inserts the actions one after another starting at _insertIndex, so they keep their list
     * order: with index 1 and [A, B], A goes to 1 and B to 2. A null group or list does nothing.
     */
    private void addActions( ActionGroup _actionGroup, int _insertIndex, List<LogoAction> _actions){
        if(_actions == null || _actionGroup ==null){
            return;
        }

        // Kept separate from the parameter and bumped after each insert, so the next action lands
        // behind the one just added.
        int addIndex = _insertIndex;
        for (LogoAction action : _actions) {
            _actionGroup.addActionAt(action, addIndex);
            addIndex ++;
        }
    }
    
    /**
     * Inserts each listed action before the same anchor, in list order; a null list or group does
     * nothing.
     */
    private void addActionsBefor( ActionGroup _actionGroup, LogoAction _beforAction, List<LogoAction> _actions){
        if(_actions == null || _actionGroup ==null){
            return;
        }

        // Each action is inserted against the same _beforAction, not against the previously
        // inserted one.
        for (LogoAction action : _actions) {
            _actionGroup.addActionBefore(action, _beforAction);
        }
    }
    
    /**
     * Flattens _newActionGroup into _actionGroup: leaf actions are inserted before the anchor, and
     * nested groups are recursed into instead of being inserted as groups. This is why toolbar
     * groups appear as individual buttons.
     */
    protected void addActionsBefor(ActionGroup _actionGroup, LogoAction _beforAction, ActionGroup _newActionGroup){
        if(_actionGroup == null || _newActionGroup == null){
            return;
        }
        
        // An empty or null action list ends the call without touching the target.
        List<LogoAction> newActions = _newActionGroup.getActions();
        if(newActions == null || newActions.isEmpty()){
        	return;
        }
                
        for (LogoAction action : newActions) {
            // Nested groups contribute only their leaves, in depth-first order, all before the
            // same anchor.
            if(action instanceof ActionGroup){
                addActionsBefor(_actionGroup, _beforAction, (ActionGroup)action);
            } else {
                _actionGroup.addActionBefore(action, _beforAction);
            }
        }
    }
}
