/*
 * Builds the diagram editor's menu bar, tool bar and popup-menu table by filling ActionGroup trees
 * with actions fetched from the editor's ActionFactory by string key. For the menu bar,
 * buildMenuActionGroup and createNewActionGroup both extend the existing "file.group" in place
 * through createFileGroup. They then insert freshly built edit, format, view and extras groups
 * directly after it. The tool bar methods insert every button before the "help.tracking" entry, so
 * help keeps its place at the end. Non-flat groups carry a "textKey" label, while flat groups only
 * bundle their actions together inside the parent. createDefaultPopupMenuAllocation pairs classes
 * of clicked objects with MenuInfo objects that build the matching context menus.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.figures.TextFigure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.action.SimpleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.action.DisconnectModemToolAction;
import DE.allevel.ad.pdraw.action.PrintDrawingAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationButton;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides concrete information about the Menu for the DiagramEditor application
 */

public class DiagramEditorMenuManager extends MenuManager {

    /**
     * Identifier given to the property ActionGroup that createFileGroup adds to the file menu,
     * exposed as a public constant so the group can be referred to by name.
     */
    public static final String FILE_PROPERTY_GROUP = "filePropertyGroup";

    /**
     * The editor becomes the action owner in MenuManager; every build method reaches the action
     * factory through getActionOwner(), and createDefaultPopupMenuAllocation casts fActionOwner
     * back to Editor.
     */
    public DiagramEditorMenuManager(Editor editor) {
        super(editor);
    }

    /**
     * Adds the extras menu to the default action group
     */
    protected ActionGroup buildDefaultActionGroup(ActionGroup group) {
        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // Anchor entry: the extras group is placed in front of "help.group", so help stays after
        // extras in the default menu.
        LogoAction helpGroup = group.findAction("help.group");

        // create extras group
        ActionGroup extras = new ActionGroup();
        // Non-flat group with its own "textKey" label, so extras forms a named submenu rather than
        // an inline section.
        extras.setFlatMenu(false);
        extras.putValue("textKey", "extra.base");

        // data transfer
        ActionGroup transfer = new ActionGroup("transfer");
        // Device-transfer submenu; this default variant has no TransferToLogoAction, unlike the
        // list built in createExtrasGroup.
        transfer.setFlatMenu(false);
        transfer.putValue("textKey", "extra.transfer");
        transfer.addAction(actionFactory.getAction("TransferToPcAction"));
        transfer.addAction(actionFactory.getAction("ChangeDeviceStateAction"));
        transfer.addAction(actionFactory.getAction("SetClockAction"));
        transfer.addAction(actionFactory.getAction("SummerWintertimeAction"));
        transfer.addAction(actionFactory.getAction("HardwareHoursCounterAction"));
        transfer.addAction(actionFactory.getAction("ClearProgAction"));
        transfer.addAction(actionFactory.getAction("SetPowerOnScreenAction"));
        extras.addAction(transfer);

        // modem connect/disconnect
        ActionGroup modem = new ActionGroup("modem");
        // Flat and unlabeled, so the two modem entries sit together inside extras rather than
        // forming their own titled submenu.
        modem.setFlatMenu(true);
        // The modem actions come from their own getInstance() singletons instead of the factory,
        // so this method and createExtrasGroup add the same two action objects.
        modem.addAction(ConnectModemToolAction.getInstance());
        modem.addAction(DisconnectModemToolAction.getInstance());
        extras.addAction(modem);

        // Invoked right after the modem singletons are placed into the group, each time an extras
        // menu is built.
        ModemManager.activateDeactivateModemActions();

        // edit options
        extras.addAction(actionFactory.getAction("EditOptionsAction"));

        // The passed group is changed in place; extras lands just before the help group found
        // above.
        group.addActionBefore(extras, helpGroup);

        // Returns the same object it received, now containing extras.
        return group;
    }

    /**
     * Adds the default buttons to the tool bar action group
     */
    protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup group) {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionFactory();

        // The tool bar anchor is "help.tracking", not "help.group"; the new button is inserted
        // before it.
        LogoAction helpGroup = group.findAction("help.tracking");

        // add the transfer to PC button to the tool bar
        group.addActionBefore(actionFactory.getAction("TransferToPcAction"), helpGroup);

        // Same group returned after the in-place insert.
        return group;
    }

    /**
     * Builds the menubar for a LogoComfort application
     */
    public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {

        long start = 0;

        ActionFactory actionFactory = getActionOwner().getActionFactory();

        // "file.group" must already exist in the passed group and must be an ActionGroup, because
        // it is cast and then filled in place by createFileGroup.
        LogoAction fileGroup = actionGroup.findAction("file.group");

        // set the index where to put the action groups
        int index = actionGroup.getIndexOfAction(actionGroup.findAction("file.group"));

        // create all groups
        createFileGroup((ActionGroup) fileGroup);
        // Worked example: if "file.group" is at index 0, edit goes to 1, format to 2, view to 3
        // and extras to 4. Each insert takes the slot right after the previous one, so the call
        // order fixes the menu order.
        actionGroup.addActionAt(createEditGroup(), index + 1);
        actionGroup.addActionAt(createFormatGroup(), index + 2);
        actionGroup.addActionAt(createViewGroup(), index + 3);
        actionGroup.addActionAt(createExtrasGroup(), index + 4);

        // Keeps the finished menu tree in the inherited field fActionGroup; createNewActionGroup
        // does the same building but does not store its result.
        fActionGroup = actionGroup;

        return actionGroup;
    }

    /**
     * Builds the toolbar for a LogoComfort application
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {

        ActionFactory actionFactory = getActionOwner().getActionFactory();

        // Every button below is inserted before this entry, so the buttons appear in the order of
        // the calls that follow, ahead of help.
        LogoAction helpGroup = actionGroup.findAction("help.tracking");

        // add buttons to the toolbar
        actionGroup.addActionBefore(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAction"), helpGroup);
        // Close is looked up by its fully qualified class name and Save by its short key; both
        // keys must match what the factory registered.
        actionGroup.addActionBefore(actionFactory.getAction("SaveDrawingAction"), helpGroup);

        // add the print action
        PrintDrawingAction printDrawing =
            (PrintDrawingAction) actionFactory.getAction("PrintDrawingAction", "PrintDrawingAction.toolbar");
        // Fetched under the key "PrintDrawingAction.toolbar", separate from the menu's
        // "PrintDrawingAction.menu". The tool bar action is set to print without showing the
        // options dialog, while createFileGroup sets the menu action to show it.
        printDrawing.setShowPrintOptionsDialog(false);

        actionGroup.addActionBefore(printDrawing, helpGroup);

        // Edit Group
        ActionGroup edit = new ActionGroup("edit");
        // Flat tool bar group keeps cut, copy, paste and delete side by side as one block of
        // buttons.
        edit.setFlatToolbar(true);
        edit.addAction(actionFactory.getAction("CutAction"));
        edit.addAction(actionFactory.getAction("CopyAction"));
        edit.addAction(actionFactory.getAction("PasteAction"));
        edit.addAction(actionFactory.getAction("DeleteFiguresAction"));

        actionGroup.addActionBefore(edit, helpGroup);
        // Undo and Redo are added one by one, directly after the edit block rather than inside it.
        actionGroup.addActionBefore(actionFactory.getAction("UndoAction"), helpGroup);
        actionGroup.addActionBefore(actionFactory.getAction("RedoAction"), helpGroup);

        // align Group
        ActionGroup align = new ActionGroup("align");
        // Alignment buttons in the order automatic, vertical, horizontal; the format menu lists
        // them in a different order.
        align.setFlatToolbar(true);
        align.addAction(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        align.addAction(actionFactory.getAction("AlignVerticalAction"));
        align.addAction(actionFactory.getAction("AlignHorizontalAction"));

        actionGroup.addActionBefore(align, helpGroup);

        // Transfer Group
        ActionGroup transfer = new ActionGroup("transfer");
        // Transfer buttons: device state, PC to device, device to PC.
        transfer.setFlatToolbar(true);
        transfer.addAction(actionFactory.getAction("ChangeDeviceStateAction"));
        transfer.addAction(actionFactory.getAction("TransferToLogoAction"));
        transfer.addAction(actionFactory.getAction("TransferToPcAction"));

        actionGroup.addActionBefore(transfer, helpGroup);

        // Zoom Group
        ActionGroup zoom = new ActionGroup("zoom");
        zoom.setFlatToolbar(true);
        // Marker and zoom-in go into the zoom block first; zoom-out is appended after the preset
        // groups are prepared, so it follows zoom-in.
        zoom.addAction(actionFactory.getAction("MarkerAction"));
        zoom.addAction(actionFactory.getAction("ZoomInAction"));

        ActionGroup zIn = new ActionGroup("ZoomIn");
        SimpleAction act = new SimpleAction();
        act.putValue("textKey", "Bereich zoomen");
        act.putValue("defaultText", "Bereich zoomen");
        act.putValue("SmallIcon", Global.getIcon("ZoomArea.gif"));
        zIn.setDefaultAction(act);
        act = new SimpleAction();
        act.putValue("textKey", "Fensterbreite");
        zIn.addAction(act);
        act = new SimpleAction();
        act.putValue("textKey", "Ganze Zeichnung");
        zIn.addAction(act);

        ActionGroup prefZooms = new ActionGroup("PredifinedZooms");
        prefZooms.setFlatMenu(true);
        // Preset zoom labels; each becomes both the textKey and the defaultText of one toggle
        // action.
        String zoomValues[] = { "25%", "50%", "75%", "100%", "150%", "200%", "300%", "400%" };
        LogoToggleAction zoomAction;
        for (int i = 0; i < zoomValues.length; i++) {
            // Anonymous toggle whose doIt only returns false, so the entry carries a label and a
            // selected state but performs nothing itself.
            zoomAction = new LogoToggleAction() {
                public boolean doIt() {
                    return false;
                }
            };

            // Index 3 is "100%", so only that preset starts out selected.
            if (i == 3)
                zoomAction.setSelected(true);

            zoomAction.putValue("textKey", zoomValues[i]);
            zoomAction.putValue("defaultText", zoomValues[i]);
            prefZooms.addAction(zoomAction);
        }
        // The preset group becomes part of the zoom-area group zIn.
        zIn.addAction(prefZooms);

        zoom.addAction(actionFactory.getAction("ZoomOutAction"));

        actionGroup.addActionBefore(zoom, helpGroup);

        // Miscalleneous
        actionGroup.addActionBefore(actionFactory.getAction("ShowDrawingDimensionAction"), helpGroup);

        return actionGroup;
    }

    /**
     * Creates a default hashtable which maps classes to menu info objects
     */
    protected Hashtable createDefaultPopupMenuAllocation() {

        // Each entry gets a new MenuInfo built for the owning editor. fActionOwner must be an
        // Editor, or every cast here throws ClassCastException.
        Hashtable menuInfos = new Hashtable();
        menuInfos.put(Object.class, new ObjectMenuInfo((Editor) fActionOwner));
        menuInfos.put(LogoDrawingView.class, new DrawingViewMenuInfo((Editor) fActionOwner));
        menuInfos.put(BlockFigure.class, new BlockMenuInfo((Editor) fActionOwner));
        menuInfos.put(LineConnection.class, new ConnectionMenuInfo((Editor) fActionOwner));
        menuInfos.put(InputIfcFigure.class, new InputIfcFigureMenuInfo((Editor) fActionOwner));
        menuInfos.put(OutputIfcFigure.class, new OutputIfcFigureMenuInfo((Editor) fActionOwner));
        menuInfos.put(CutConnectFigure.class, new CutConnectFigureMenuInfo((Editor) fActionOwner));
        // A Vector key is paired with the multi-selection menu info, separate from the per-figure
        // class keys.
        menuInfos.put(Vector.class, new MultiSelectionMenuInfo((Editor) fActionOwner));
        menuInfos.put(TextFigure.class, new CommentMenuInfo((Editor) fActionOwner));
        menuInfos.put(SimulationButton.class, new SimulationButtonMenuInfo((Editor) fActionOwner));
        // The MDIManager key covers the document-window manager, not drawing content.
        menuInfos.put(MDIManager.class, new MDIManagerMenuInfo((Editor) fActionOwner));

        return menuInfos;
    }

    /**
     * Creates an action group containing elements of the edit menu and returns it.
     *
     * @return edit action group
     */
    protected ActionGroup createEditGroup() {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // create edit group
        ActionGroup edit = new ActionGroup();
        // Labeled, non-flat group, so edit appears as its own named menu.
        edit.setFlatMenu(false);
        edit.putValue("textKey", "edit.base");

        // Flat sections are unlabeled and only bundle related actions; undo and redo come first.
        ActionGroup undoRedo = new ActionGroup();
        undoRedo.setFlatMenu(true);
        undoRedo.addAction(actionFactory.getAction("UndoAction"));
        undoRedo.addAction(actionFactory.getAction("RedoAction"));
        edit.addAction(undoRedo);

        ActionGroup editFigures = new ActionGroup();
        editFigures.setFlatMenu(true);
        // Delete precedes cut, copy and paste here, while the tool bar edit block puts delete
        // last.
        editFigures.addAction(actionFactory.getAction("DeleteFiguresAction"));
        editFigures.addAction(actionFactory.getAction("CutAction"));
        editFigures.addAction(actionFactory.getAction("CopyAction"));
        editFigures.addAction(actionFactory.getAction("PasteAction"));
        edit.addAction(editFigures);

        ActionGroup selectFigures = new ActionGroup();
        selectFigures.setFlatMenu(true);
        selectFigures.addAction(actionFactory.getAction("MarkAllFiguresAction"));
        selectFigures.addAction(actionFactory.getAction("GotoBlockAction"));
        edit.addAction(selectFigures);

        ActionGroup markedToFB = new ActionGroup();
        markedToFB.setFlatMenu(true);
        markedToFB.addAction(actionFactory.getAction("MarkedToFrontAction"));
        markedToFB.addAction(actionFactory.getAction("MarkedToBackAction"));
        edit.addAction(markedToFB);

        ActionGroup paramGroup = new ActionGroup();
        paramGroup.setFlatMenu(true);
        paramGroup.addAction(actionFactory.getAction("EditInputnamesAction"));
        paramGroup.addAction(actionFactory.getAction("EditBlockPropertiesAction"));
        paramGroup.addAction(actionFactory.getAction("ParameteringAllBlocksAction"));
        edit.addAction(paramGroup);

        // Added directly to edit, so it is the last entry and belongs to no section.
        edit.addAction(actionFactory.getAction("AutoCutLinesAction"));

        return edit;
    }

    /**
     * Creates an action group containing elements of the extras menu and returns it.
     *
     * @return extras action group
     */
    protected ActionGroup createExtrasGroup() {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // A new extras tree is created on every call; nothing is cached between calls.
        ActionGroup extras = new ActionGroup();
        extras.setFlatMenu(false);
        extras.putValue("textKey", "extra.base");

        // data transfer
        ActionGroup transfer = new ActionGroup("transfer");
        transfer.setFlatMenu(false);
        transfer.putValue("textKey", "extra.transfer");
        // Full transfer list, starting with the two transfer directions and placing SetClock
        // before ChangeDeviceState.
        transfer.addAction(actionFactory.getAction("TransferToLogoAction"));
        transfer.addAction(actionFactory.getAction("TransferToPcAction"));
        transfer.addAction(actionFactory.getAction("SetClockAction"));
        transfer.addAction(actionFactory.getAction("ChangeDeviceStateAction"));
        transfer.addAction(actionFactory.getAction("SummerWintertimeAction"));
        transfer.addAction(actionFactory.getAction("HardwareHoursCounterAction"));
        transfer.addAction(actionFactory.getAction("ClearProgAction"));
        transfer.addAction(actionFactory.getAction("SetPowerOnScreenAction"));
        extras.addAction(transfer);

        // special stuff
        ActionGroup special = new ActionGroup();
        // Unlabeled flat section holding the two device-related selection actions.
        special.setFlatMenu(true);
        special.addAction(actionFactory.getAction("DeterminLogoAction"));
        special.addAction(actionFactory.getAction("SelectLogoAction"));
        extras.addAction(special);

        // Simulation
        ActionGroup simulation = new ActionGroup("simulation");
        // Simulation start and its parameter editing are grouped inline within extras.
        simulation.setFlatMenu(true);
        simulation.addAction(actionFactory.getAction("SimulationToolAction"));
        simulation.addAction(actionFactory.getAction("EditSimulationParameterAction"));
        extras.addAction(simulation);

        // modem connect/disconnect
        ActionGroup modem = new ActionGroup("modem");
        modem.setFlatMenu(true);
        // Same singleton instances that buildDefaultActionGroup adds.
        modem.addAction(ConnectModemToolAction.getInstance());
        modem.addAction(DisconnectModemToolAction.getInstance());
        extras.addAction(modem);

        // Runs again here, after the singletons are added, every time this extras menu is built.
        ModemManager.activateDeactivateModemActions();

        // edit options
        extras.addAction(actionFactory.getAction("EditOptionsAction"));

        return extras;
    }

    /**
      * Creates an action group containing elements of the file menu and returns it.
      *
      * @return file action group
      */
    protected ActionGroup createFileGroup(ActionGroup fileActions) {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // The file menu passed in must contain "file.open.group"; its position anchors all three
        // inserts below.
        LogoAction fileOpenGroup = fileActions.findAction("file.open.group");
        int index = fileActions.getIndexOfAction(fileOpenGroup);

        // close and save
        ActionGroup fileSaveGroup = new ActionGroup();
        fileSaveGroup.setFlatMenu(true);

        fileSaveGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAction"));
        fileSaveGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));
        fileSaveGroup.addAction(actionFactory.getAction("SaveDrawingAction"));
        fileSaveGroup.addAction(actionFactory.getAction("SaveDrawingAsAction"));

        // Pre-increment before each insert, e.g. open group at 2 gives save group at 3, print
        // group at 4 and property group at 5, each directly after the previous one.
        index++;
        fileActions.addActionAt(fileSaveGroup, index);

        // print
        ActionGroup printGroup = new ActionGroup();
        printGroup.setFlatMenu(true);
        printGroup.addAction(actionFactory.getAction("SetupPageAction"));
        // Exact, case-sensitive comparison; any other "os.name" value adds the preview entry.
        if (!System.getProperty("os.name").equals("Mac OS X")) {
            // no print preview entry on Mac OS X
            printGroup.addAction(actionFactory.getAction("PrintPreviewAction"));
        }
        // Menu variant fetched under the key "PrintDrawingAction.menu", which the factory keeps
        // apart from the tool bar variant.
        PrintDrawingAction printAction =
            (PrintDrawingAction) actionFactory.getAction("PrintDrawingAction", "PrintDrawingAction.menu");

        // force print options dialog display
        printAction.setShowPrintOptionsDialog(true);

        printGroup.addAction(printAction);
        index++;
        fileActions.addActionAt(printGroup, index);

        // properties
        ActionGroup propertyGroup = new ActionGroup(FILE_PROPERTY_GROUP);
        // The property section is named with FILE_PROPERTY_GROUP, while the save and print
        // sections stay unnamed.
        propertyGroup.setFlatMenu(true);
        propertyGroup.addAction(actionFactory.getAction("MessageGlobalSettingAction"));
        propertyGroup.addAction(actionFactory.getAction("EditDrawingPropertiesAction"));
        // Looked up by fully qualified class name, like Close and CloseAll above.
        propertyGroup.addAction(actionFactory.getAction("DE.allevel.ad.pdraw.action.CompareWiringDiagramAction"));
        index++;
        fileActions.addActionAt(propertyGroup, index);

        // Returns the same group that was passed in; the caller has already kept a reference to
        // it.
        return fileActions;
    }

    /**
     * Creates an action group containing elements of the format menu and returns it.
     *
     * @return format action group
     */
    protected ActionGroup createFormatGroup() {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // create format group
        ActionGroup format = new ActionGroup();
        format.setFlatMenu(false);
        format.putValue("textKey", "format.base");

        // The font-attribute entry comes first, before the alignment submenu.
        format.addAction(actionFactory.getAction("ChangeFiguresFontAttributesAction"));

        // alignment submenu
        ActionGroup align = new ActionGroup();
        // Non-flat and labeled "format.align", so alignment opens as a submenu inside format.
        align.setFlatMenu(false);
        align.putValue("textKey", "format.align");
        align.addAction(actionFactory.getAction("AlignVerticalAction"));
        align.addAction(actionFactory.getAction("AlignHorizontalAction"));
        align.addAction(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        format.addAction(align);

        ActionGroup grid = new ActionGroup();
        // Grid settings and snap-to-grid form an unlabeled section at the end of format.
        grid.setFlatMenu(true);
        grid.addAction(actionFactory.getAction("EditGridPropertiesAction"));
        grid.addAction(actionFactory.getAction("SnapToGridAction"));
        format.addAction(grid);

        return format;
    }

    /**
     * Adds the file, edit, format, view and extras menus to the given action group and returns it.
     *
     * @return menu action group
     */
    public ActionGroup createNewActionGroup(ActionGroup actions) {

        System.currentTimeMillis();

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionFactory();

        // Same steps and index layout as buildMenuActionGroup, but the result is only returned and
        // is not stored in fActionGroup.
        LogoAction fileGroup = actions.findAction("file.group");

        // set the index where to put the action groups
        int index = actions.getIndexOfAction(actions.findAction("file.group"));

        // create all groups
        createFileGroup((ActionGroup) fileGroup);
        // Insert order edit, format, view, extras at index+1 to index+4 places them right after
        // file in that order.
        actions.addActionAt(createEditGroup(), index + 1);
        actions.addActionAt(createFormatGroup(), index + 2);
        actions.addActionAt(createViewGroup(), index + 3);
        actions.addActionAt(createExtrasGroup(), index + 4);

        System.currentTimeMillis();
        // The passed group is returned, now extended with the five menus.
        return actions;
    }

    /**
     * Creates an action group containing elements of the view menu and returns it.
     *
     * @return view action group
     */
    protected ActionGroup createViewGroup() {

        // get the global action factory
        ActionFactory actionFactory = getActionOwner().getActionManager().getActionFactory();

        // create view group
        ActionGroup view = new ActionGroup();
        // Labeled "view.base", so view is a named menu.
        view.setFlatMenu(false);
        view.putValue("textKey", "view.base");

        ActionGroup zoom = new ActionGroup();
        // Zoom, zoom-in and zoom-out form the first unlabeled section of view.
        zoom.setFlatMenu(true);
        zoom.addAction(actionFactory.getAction("ZoomAction"));
        zoom.addAction(actionFactory.getAction("ZoomInAction"));
        zoom.addAction(actionFactory.getAction("ZoomOutAction"));
        view.addAction(zoom);

        ActionGroup toolbars = new ActionGroup();
        // Flat section that mixes a nested labeled submenu with plain toggle-style entries.
        toolbars.setFlatMenu(true);

        ActionGroup palette = new ActionGroup();
        palette.setFlatMenu(false);
        // Non-flat and labeled "view.toolbars", so the palette actions open as a submenu inside
        // the flat section.
        palette.putValue("textKey", "view.toolbars");

        palette.addAction(actionFactory.getAction("ShowStandardPaletteAction"));
        palette.addAction(actionFactory.getAction("ShowToolPaletteAction"));
        toolbars.addAction(palette);
        // Marker and the window, status line and tooltip actions follow the palette submenu within
        // the same section.
        toolbars.addAction(actionFactory.getAction("MarkerAction"));

        toolbars.addAction(actionFactory.getAction("ShowMessageWindowAction"));
        toolbars.addAction(actionFactory.getAction("ShowStatuslineAction"));
        toolbars.addAction(actionFactory.getAction("ShowTooltipsAction"));

        view.addAction(toolbars);

        // The view tree is built anew on each call.
        return view;
    }
}
