/*
 * Assembles the diagram editor's main menu, toolbar and right-click popup menus by fetching
 * actions by string key from the owner's action factory and arranging them into nested ActionGroup
 * trees. The overridden buildDefault... hooks extend a group they are handed, while
 * buildMenuActionGroup and createNewActionGroup find the "file.group" entry, fill it through
 * createFileGroup, and insert the edit, format, view and extras menus right after it. Toolbar
 * items are inserted before the "help.tracking" entry, so they keep the order in which they are
 * added. createDefaultPopupMenuAllocation maps the class of the object under the mouse to a
 * menu-info object built for the owning editor. The fActionOwner and fActionGroup fields used here
 * are inherited from MenuManager.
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
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.action.DisconnectModemToolAction;
import DE.allevel.ad.pdraw.action.PrintDrawingAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.SimulationButton;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.MiniBlockMenuInfo;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.util.Hashtable;
import java.util.Vector;

/**
 * PDraw-specific MenuManager class. It contains the PDraw-specific menu
 * structure and the corresponding action group allocation.
 *
 * @see MenuManager
 */
public class DiagramEditorMenuManager extends MenuManager {

    /** name of the file property action group */
    public static final String FILE_PROPERTY_GROUP = "filePropertyGroup";

    /**
     * Constructor, creates the PDraw-specific MenuManager.
     *
     * @param owner The editor instance.
     */
    public DiagramEditorMenuManager(Editor owner) {
        super(owner);
    }

    /**
     * Builds the default action group for the MenuToolbar.
     * 
     * @param defaultActionGroup  The default action group to extend
     * 
     * @return The default action group for the MenuToolbar.
     */
    @Override
    protected ActionGroup buildDefaultActionGroup(ActionGroup defaultActionGroup) {
        ActionGroup result ;
        ActionGroup extras ;
        ActionGroup set ;
        ActionGroup modem ;
        ActionGroup transfer ;
        ActionGroup read ;
        LogoAction helpGroup ;
        ActionFactory factory ;

        // The factory is reached through the owner's action manager here.
        // buildDefaultToolBarActionGroup asks the owner for its factory directly instead.
        factory = getActionOwner().getActionManager().getActionFactory();

        // find help action group
        helpGroup = defaultActionGroup.findAction("help.group");

        // create extras action group
        extras = new ActionGroup();
        // Throughout this class, every group marked non-flat gets a "textKey" label, and no flat
        // group gets one.
        extras.setFlatMenu(false);
        extras.putValue("textKey", "extra.base");

        transfer = new ActionGroup("transfer");
        transfer.setFlatMenu(false);
        transfer.putValue("textKey", "extra.transfer");
        // This default transfer submenu offers only TransferToPcAction. The full version in
        // createExtrasGroup also lists TransferToLogoAction first.
        transfer.addAction(factory.getAction("TransferToPcAction"));

        set = new ActionGroup("set");
        set.setFlatMenu(true);
        // The set and read groups are attached to transfer before they are filled. Their position
        // inside transfer is therefore fixed by the order of these addAction calls: after
        // TransferToPcAction, set first, then read.
        transfer.addAction(set);
        set.addAction(factory.getAction("IPConfigureAction"));
        set.addAction(factory.getAction("SlaveModeConfigureAction"));
        set.addAction(factory.getAction("SetClockAction"));
        set.addAction(factory.getAction("ChangeDeviceStateAction"));
        set.addAction(factory.getAction("SummerWintertimeAction"));
        set.addAction(factory.getAction("ClearProgAction"));
        set.addAction(factory.getAction("SetPowerOnScreenAction"));

        read = new ActionGroup("read");
        read.setFlatMenu(true);
        transfer.addAction(read);
        read.addAction(factory.getAction("HardwareHoursCounterAction"));
        read.addAction(factory.getAction("ShowFWVersionAction"));
        read.addAction(factory.getAction("IOStatusAction"));
        read.addAction(factory.getAction("UploadDatalogAction"));
        read.addAction(factory.getAction("DiagnosticAction"));

        extras.addAction(transfer);

        modem = new ActionGroup("modem");
        modem.setFlatMenu(true);
        // Both modem actions come from the action classes' getInstance() methods rather than from
        // the factory. createExtrasGroup obtains them the same way.
        modem.addAction(ConnectModemToolAction.getInstance()) ;
        modem.addAction(DisconnectModemToolAction.getInstance()) ;
        extras.addAction(modem);

        // This is called only after the modem group holds both actions. createExtrasGroup repeats
        // the same call right after building its own modem group.
        ModemManager.activateDeactivateModemActions() ;

        extras.addAction(factory.getAction("EditOptionsAction"));

        // insert the extras group in front of the help group
        defaultActionGroup.addActionBefore(extras, helpGroup);

        // The group passed in is extended in place and returned as the same object. No new
        // top-level group is created.
        result = defaultActionGroup;

        return result;
    }

    /**
     * Builds the default action group for the ToolBarToolBar.
     * 
     * @param toolBarActionGroup  The default toolbar action group to extend
     * 
     * @return actionGroup The ToolBarToolBar action group.
     */
    @Override
    protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup toolBarActionGroup) {
        LogoAction helpAction = null;
        ActionFactory factory = null;

        // Only the transfer-to-PC button is added to the default toolbar, in front of the
        // help-tracking entry.
        factory = getActionOwner().getActionFactory();
        helpAction = toolBarActionGroup.findAction("help.tracking");
        LogoAction transferAction = factory.getAction("TransferToPcAction");
        // The toolbar group is modified in place, and the same instance is returned.
        toolBarActionGroup.addActionBefore(transferAction, helpAction);
                
        return toolBarActionGroup;
    }

    /**
     * Builds the the Menu ActionGroup, consisting of the required new ActionGroups
     * for the Menu Toolbar in PDraw.
     * @param actionGroup  The main menu action group
     *
     * @return actionGroup The Menu Toolbar action group
     */
    public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
        ActionGroup fileGroup;
        int actionCount;

        // create file action group
        fileGroup = (ActionGroup)actionGroup.findAction("file.group");
        // Insertion indices are counted from file.group's position. For example, if it sits at
        // index 0, edit is inserted at 1, format at 2, view at 3 and extras at 4. That gives File,
        // Edit, Format, View, Extras, with any entries that were already after the file group now
        // following Extras.
        actionCount = actionGroup.getIndexOfAction(actionGroup.findAction("file.group"));
        // createFileGroup fills the file group in place, so its return value is not needed here.
        createFileGroup(fileGroup);

        // create action groups and add them to the main action group
        actionGroup.addActionAt(createEditGroup(), actionCount+1);
        actionGroup.addActionAt(createFormatGroup(), actionCount+2);
        actionGroup.addActionAt(createViewGroup(), actionCount+3);
        actionGroup.addActionAt(createExtrasGroup(), actionCount+4);
        // remember the menu action group
        fActionGroup = actionGroup;

        return actionGroup;
    }

    /**
     * Builds the the ToolBarToolBar ActionGroup, consisting of the required new ActionGroups
     * for the ToolBar ToolBar in PDraw.
     * @param actionGroup  The main toolbar action group
     * 
     * @return actionGroup The ToolBarToolBar action group
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
        LogoAction helpAction;
        LogoAction closeAction;
        LogoAction saveAction;
        LogoAction undoAction;
        LogoAction redoAction;
        ActionGroup transferGroup;
        ActionGroup newGroup;
        ActionGroup zoomGroup;
        ActionGroup zoomAreaGroup;
        ActionGroup alignGroup;
        ActionFactory factory;

        factory = getActionOwner().getActionFactory();
        // Every addition below is placed in front of this help entry, so the buttons end up in
        // insertion order: close, save, print, edit group, undo, redo, align group, transfer
        // group, zoom group, drawing dimension, then help.
        helpAction = actionGroup.findAction("help.tracking");

        // neue Schaltflaeche
        closeAction = factory.getAction("DE.allevel.ad.logo.app.action.CloseAction");
        actionGroup.addActionBefore(closeAction, helpAction);

        //neue Schaltflaeche
        saveAction = factory.getAction("SaveDrawingAction");
        actionGroup.addActionBefore(saveAction, helpAction);

        //neue Schaltflaeche
        PrintDrawingAction printAction = (PrintDrawingAction)factory.getAction("PrintDrawingAction","PrintDrawingAction.toolbar");
        // The toolbar print button skips the options dialog. The menu entry built in
        // createFileGroup uses the "PrintDrawingAction.menu" key and sets this flag to true.
        printAction.setShowPrintOptionsDialog(false);
        actionGroup.addActionBefore(printAction, helpAction);

        // create edit toolbar action group
        newGroup = new ActionGroup("edit");
        newGroup.setFlatToolbar(true);
        // On the toolbar, delete comes last after cut, copy and paste. The edit menu in
        // createEditGroup lists delete first.
        newGroup.addAction(factory.getAction("CutAction"));
        newGroup.addAction(factory.getAction("CopyAction"));
        newGroup.addAction(factory.getAction("PasteAction"));
        newGroup.addAction(factory.getAction("DeleteFiguresAction"));
        actionGroup.addActionBefore(newGroup, helpAction);

        // neue Schaltflaechen
        undoAction = factory.getAction("UndoAction");
        actionGroup.addActionBefore(undoAction, helpAction);
        redoAction = factory.getAction("RedoAction");
        actionGroup.addActionBefore(redoAction, helpAction);

        // align toolbar action group
        alignGroup = new ActionGroup("align");
        alignGroup.setFlatToolbar(true);
        // Automatic block alignment leads the align toolbar group. In the format menu's align
        // submenu it comes last.
        alignGroup.addAction(factory.getAction("AlignBlocksAutomaticallyAction"));
        alignGroup.addAction(factory.getAction("AlignVerticalAction"));
        alignGroup.addAction(factory.getAction("AlignHorizontalAction"));
        alignGroup.addAction(factory.getAction("SpaceHorizontalAction"));
        alignGroup.addAction(factory.getAction("SpaceVerticalAction"));

        actionGroup.addActionBefore(alignGroup, helpAction);

        // transfer toolbar action group
        transferGroup = new ActionGroup("transfer");
        transferGroup.setFlatToolbar(true);
        // The transfer toolbar puts the device-state switch before the two transfer directions, to
        // Logo and then to PC.
        transferGroup.addAction(factory.getAction("ChangeDeviceStateAction"));
        transferGroup.addAction(factory.getAction("TransferToLogoAction"));
        transferGroup.addAction(factory.getAction("TransferToPcAction"));
        
        actionGroup.addActionBefore(transferGroup, helpAction);

        // zoom toolbar action group
        zoomGroup = new ActionGroup("zoom");
        zoomGroup.setFlatToolbar(true);
        zoomGroup.addAction(factory.getAction("MarkerAction"));
        zoomGroup.addAction(factory.getAction("ZoomInAction"));

        // zoom area group; built but not added to the toolbar
        zoomAreaGroup = new ActionGroup("ZoomIn");
        SimpleAction zoomAreaAction = new SimpleAction();
        zoomAreaAction.putValue("textKey", "Bereich zoomen");
        zoomAreaAction.putValue("defaultText", "Bereich zoomen");
        zoomAreaAction.putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("ZoomArea.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
        zoomAreaGroup.setDefaultAction(zoomAreaAction);
        SimpleAction windowWidthAction = new SimpleAction();
        windowWidthAction.putValue("textKey","Fensterbreite");
        zoomAreaGroup.addAction(windowWidthAction);
        SimpleAction wholeDrawingAction = new SimpleAction();
        wholeDrawingAction.putValue("textKey","Ganze Zeichnung");
        zoomAreaGroup.addAction(wholeDrawingAction);

        ActionGroup predefinedZooms = new ActionGroup("PredifinedZooms");
        predefinedZooms.setFlatMenu(true);
        String[] predifinedZoomValues = new String[] {"25%","50%","75%","100%","150%","200%","300%","400%"};
        for (int i=0;i<predifinedZoomValues.length;i++) {
            LogoToggleAction zoomAction = new LogoToggleAction(){
                public boolean doIt() {return false;}
            };
            // "100%" is selected by default
            if (i==3)
                zoomAction.setSelected(true);
            zoomAction.putValue("textKey",predifinedZoomValues[i]);
            zoomAction.putValue("defaultText",predifinedZoomValues[i]);
            predefinedZooms.addAction(zoomAction);
        }
        zoomAreaGroup.addAction(predefinedZooms);
        // ZoomOutAction joins the zoom toolbar group after MarkerAction and ZoomInAction. The
        // group is complete only at this point, just before it is inserted.
        zoomGroup.addAction(factory.getAction("ZoomOutAction"));

        actionGroup.addActionBefore(zoomGroup, helpAction);

        // new toolbar action
        actionGroup.addActionBefore(factory.getAction("ShowDrawingDimensionAction"), helpAction);

        return actionGroup;
    }
    
    /**
     * Creates the mouse dependent popup menu allocation table.
     *
     */
    protected Hashtable createDefaultPopupMenuAllocation() {
        Object menuInfo;

        // Keys are Class objects and values are menu-info objects. Hashtable.put replaces the
        // value for a repeated key, so each class can hold one entry; all keys used below are
        // distinct.
        Hashtable mouseDependentPopupMenuAllocation = new Hashtable();

        // Each menu-info constructor receives fActionOwner cast to Editor. Every one of these
        // casts fails with a ClassCastException if the owner is not an Editor.
        menuInfo = new ObjectMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(Object.class, menuInfo);

        menuInfo = new DrawingViewMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(LogoDrawingView.class, menuInfo);

        // BlockFigure and UDFBlockFigure share the BlockMenuInfo class and differ only in the
        // boolean passed here: false for BlockFigure, true for UDFBlockFigure on the next entry.
        menuInfo = new BlockMenuInfo((Editor)fActionOwner, false);
        mouseDependentPopupMenuAllocation.put(BlockFigure.class, menuInfo);

        menuInfo = new BlockMenuInfo((Editor)fActionOwner, true);
        mouseDependentPopupMenuAllocation.put(UDFBlockFigure.class, menuInfo);

        menuInfo = new ConnectionMenuInfo((Editor)fActionOwner);
        // The key is the library's LineConnection class, not a class of this package.
        mouseDependentPopupMenuAllocation.put(LineConnection.class, menuInfo);

        menuInfo = new InputIfcFigureMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(InputIfcFigure.class, menuInfo);

        menuInfo = new OutputIfcFigureMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(OutputIfcFigure.class, menuInfo);

        menuInfo = new CutConnectFigureMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(CutConnectFigure.class, menuInfo);

        // if Vector, then actual choosed figure is a list of figures (multiselection)
        menuInfo = new MultiSelectionMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(Vector.class, menuInfo);

        menuInfo = new CommentMenuInfo((Editor)fActionOwner);
        // Plain text figures get their own comment menu, keyed by the library's TextFigure class.
        mouseDependentPopupMenuAllocation.put(TextFigure.class, menuInfo);

        menuInfo = new SimulationButtonMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(SimulationButton.class, menuInfo);
        
        // Determine MenuInfo for the MDIManager
        menuInfo = new MDIManagerMenuInfo((Editor)fActionOwner);
        mouseDependentPopupMenuAllocation.put(MDIManager.class, menuInfo);

        //UDF support
        menuInfo = new MiniBlockMenuInfo((Editor)fActionOwner);
        // The key is the nested MiniBlockFigure class of EditUDFFigure, paired with a menu-info
        // class from the UDF package.
        mouseDependentPopupMenuAllocation.put(EditUDFFigure.MiniBlockFigure.class, menuInfo);

        return mouseDependentPopupMenuAllocation;
    }

    /** create edit action group */
    protected ActionGroup createEditGroup() {
        ActionFactory factory;
        ActionGroup edit;
        ActionGroup undoRedo;
        ActionGroup editFigures;
        ActionGroup figureSelection;
        ActionGroup frontBack;
        ActionGroup editDialogs;

        factory = getActionOwner().getActionManager().getActionFactory();

        // The edit menu is a labelled, non-flat group made of five flat subgroups in this order:
        // undo/redo, figure editing, selection, stacking order, dialogs. AutoCutLinesAction is
        // added directly at the end.
        edit = new ActionGroup();
        edit.setFlatMenu(false);
        edit.putValue("textKey", "edit.base");

        undoRedo = new ActionGroup();
        undoRedo.setFlatMenu(true);
        undoRedo.addAction(factory.getAction("UndoAction"));
        undoRedo.addAction(factory.getAction("RedoAction"));
        edit.addAction(undoRedo);

        editFigures = new ActionGroup();
        editFigures.setFlatMenu(true);
        // Delete is listed first here, ahead of cut, copy and paste. The edit toolbar group lists
        // it last.
        editFigures.addAction(factory.getAction("DeleteFiguresAction"));
        editFigures.addAction(factory.getAction("CutAction"));
        editFigures.addAction(factory.getAction("CopyAction"));
        editFigures.addAction(factory.getAction("PasteAction"));
        edit.addAction(editFigures);

        figureSelection = new ActionGroup();
        figureSelection.setFlatMenu(true);
        figureSelection.addAction(factory.getAction("MarkAllFiguresAction"));
        figureSelection.addAction(factory.getAction("GotoBlockAction"));
        edit.addAction(figureSelection);

        frontBack = new ActionGroup();
        frontBack.setFlatMenu(true);
        frontBack.addAction(factory.getAction("MarkedToFrontAction"));
        frontBack.addAction(factory.getAction("MarkedToBackAction"));
        edit.addAction(frontBack);

        editDialogs = new ActionGroup();
        editDialogs.setFlatMenu(true);
        // The three dialog-opening actions are grouped together after the stacking actions.
        editDialogs.addAction(factory.getAction("EditInputnamesAction"));
        editDialogs.addAction(factory.getAction("EditBlockPropertiesAction"));
        editDialogs.addAction(factory.getAction("ParameteringAllBlocksAction"));
        edit.addAction(editDialogs);

        edit.addAction(factory.getAction("AutoCutLinesAction"));
        
        return edit;
    }

    /** create extras action group */
    protected ActionGroup createExtrasGroup() {
        ActionFactory factory;
        ActionGroup extras;
        ActionGroup set;
        ActionGroup modem;
        ActionGroup network;
        ActionGroup transfer;
        ActionGroup read;
        ActionGroup hardware;
        ActionGroup simulation;

        factory = getActionOwner().getActionManager().getActionFactory();

        // Compared with the extras group from buildDefaultActionGroup, this full version adds
        // TransferToLogoAction and the hardware, simulation and network groups. It keeps the same
        // set, read and modem subgroups and ends with EditOptionsAction.
        extras = new ActionGroup();
        extras.setFlatMenu(false);
        extras.putValue("textKey", "extra.base");

        transfer = new ActionGroup("transfer");
        transfer.setFlatMenu(false);
        transfer.putValue("textKey", "extra.transfer");
        // Here transfer to Logo comes first, then transfer to PC, then the set and read subgroups
        // attached below.
        transfer.addAction(factory.getAction("TransferToLogoAction"));
        transfer.addAction(factory.getAction("TransferToPcAction"));

        set = new ActionGroup("set");
        set.setFlatMenu(true);
        transfer.addAction(set);
        set.addAction(factory.getAction("IPConfigureAction"));
        set.addAction(factory.getAction("SlaveModeConfigureAction"));
        set.addAction(factory.getAction("SetClockAction"));
        set.addAction(factory.getAction("ChangeDeviceStateAction"));
        set.addAction(factory.getAction("SummerWintertimeAction"));
        set.addAction(factory.getAction("ClearProgAction"));
        set.addAction(factory.getAction("SetPowerOnScreenAction"));

        read = new ActionGroup("read");
        read.setFlatMenu(true);
        transfer.addAction(read);
        read.addAction(factory.getAction("HardwareHoursCounterAction"));
        read.addAction(factory.getAction("ShowFWVersionAction"));
        read.addAction(factory.getAction("IOStatusAction"));
        read.addAction(factory.getAction("UploadDatalogAction"));
        read.addAction(factory.getAction("DiagnosticAction"));

        extras.addAction(transfer);

        hardware = new ActionGroup();
        hardware.setFlatMenu(true);
        // The hardware group is flat and unnamed, holding the two Logo detection and selection
        // actions.
        hardware.addAction(factory.getAction("DeterminLogoAction"));
        hardware.addAction(factory.getAction("SelectLogoAction"));
        extras.addAction(hardware);

        simulation = new ActionGroup("simulation");
        simulation.setFlatMenu(true);
        simulation.addAction(factory.getAction("SimulationToolAction"));
        simulation.addAction(factory.getAction("EditSimulationParameterAction"));
        extras.addAction(simulation);

        modem = new ActionGroup("modem");
        modem.setFlatMenu(true);
        modem.addAction(ConnectModemToolAction.getInstance()) ;
        modem.addAction(DisconnectModemToolAction.getInstance()) ;
        extras.addAction(modem);

        // This mirrors the call in buildDefaultActionGroup and likewise runs after both modem
        // actions are in the group.
        ModemManager.activateDeactivateModemActions() ;
    
        network = new ActionGroup("network");
        network.setFlatMenu(true);
        // The network group follows modem and precedes EditOptionsAction, which stays the last
        // direct entry of extras.
        network.addAction(factory.getAction("NetworkConfigureAction"));
        network.addAction(factory.getAction("VMConfigureAction"));
        extras.addAction(network);

        extras.addAction(factory.getAction("EditOptionsAction"));

        return extras;
    }

    /** create file action group */
    protected ActionGroup createFileGroup(ActionGroup fileGroup) {
        ActionFactory factory;
        ActionGroup drawing;
        ActionGroup print;
        ActionGroup saving;
        int actionCount;

        factory = getActionOwner().getActionManager().getActionFactory();

        // New groups are inserted one index after another, starting right behind
        // "file.open.group". For example, if that entry is at index 2, saving goes to 3, print to
        // 4 and the property group to 5.
        actionCount = fileGroup.getIndexOfAction(fileGroup.findAction("file.open.group"));

        saving = new ActionGroup();
        saving.setFlatMenu(true);
        saving.addAction(factory.getAction("DE.allevel.ad.logo.app.action.CloseAction"));
        saving.addAction(factory.getAction("DE.allevel.ad.logo.app.action.CloseAllAction"));
        saving.addAction(factory.getAction("SaveDrawingAction"));
        saving.addAction(factory.getAction("SaveDrawingAsAction"));
        // The counter is incremented before each insertion so that each group lands after the
        // previous one rather than in front of it.
        actionCount += 1;
        fileGroup.addActionAt(saving, actionCount);

        // create group: SetupPage, PrintPreview, Print
        print = new ActionGroup();
        print.setFlatMenu(true);
        print.addAction(factory.getAction("SetupPageAction"));
        //if MacOS: no PrintPreview
        if (!System.getProperty("os.name").equals ("Mac OS X"))
        {
            print.addAction(factory.getAction("PrintPreviewAction"));
        }
        // The menu print action is fetched with a menu-specific second key and always shows the
        // options dialog. The toolbar variant turns the dialog off.
        PrintDrawingAction printAction = (PrintDrawingAction)factory.getAction("PrintDrawingAction","PrintDrawingAction.menu");
        printAction.setShowPrintOptionsDialog(true);
        print.addAction(printAction);
        actionCount += 1;
        fileGroup.addActionAt(print, actionCount);

        // create group: Einstellungen fuer ZD, Info
        drawing = new ActionGroup(FILE_PROPERTY_GROUP);
        drawing.setFlatMenu(true);
        drawing.addAction(factory.getAction("MessageGlobalSettingAction"));
        drawing.addAction(factory.getAction("EditDrawingPropertiesAction"));
        drawing.addAction(factory.getAction("DE.allevel.ad.pdraw.action.CompareWiringDiagramAction"));
        actionCount += 1;
        fileGroup.addActionAt(drawing, actionCount);

        // The same fileGroup object that was passed in is returned after being extended in place.
        return fileGroup;
    }

    /** create format action group */
    protected ActionGroup createFormatGroup() {
        ActionFactory factory;
        ActionGroup format;
        ActionGroup align;
        ActionGroup grid;

        factory = getActionOwner().getActionManager().getActionFactory();

        // The format menu lists the font and wrap-text actions directly, then a labelled align
        // submenu, then an unlabelled flat grid group.
        format = new ActionGroup();
        format.setFlatMenu(false);
        format.putValue("textKey", "format.base");

        format.addAction(factory.getAction("ChangeFiguresFontAttributesAction"));
        format.addAction(factory.getAction("WrapTextAction"));

        align = new ActionGroup();
        align.setFlatMenu(false);
        align.putValue("textKey", "format.align");
        align.addAction(factory.getAction("AlignVerticalAction"));
        align.addAction(factory.getAction("AlignHorizontalAction"));
        align.addAction(factory.getAction("SpaceHorizontalAction"));
        align.addAction(factory.getAction("SpaceVerticalAction"));
        // Automatic alignment is the last align entry here, the reverse of its first place in the
        // toolbar align group.
        align.addAction(factory.getAction("AlignBlocksAutomaticallyAction"));
        format.addAction(align);
        
        grid = new ActionGroup();
        grid.setFlatMenu(true);
        grid.addAction(factory.getAction("EditGridPropertiesAction"));
        // The grid group pairs the grid-properties dialog with snap-to-grid.
        grid.addAction(factory.getAction("SnapToGridAction"));
        format.addAction(grid);

        return format;
    }

    /**
     * Builds the menu action groups into the given action group,
     * without remembering it.
     *
     * @return the extended action group
     */
    public ActionGroup createNewActionGroup(ActionGroup actionGroup) {
        long langZeit;
        long kurzZeit;
        ActionGroup fileGroup;
        int actionCount;
        langZeit = System.currentTimeMillis();

        // create file action group
        fileGroup = (ActionGroup)actionGroup.findAction("file.group");
        // This uses the same index arithmetic as buildMenuActionGroup: edit, format, view and
        // extras land at one to four positions past file.group. The cast likewise requires that
        // entry to be an ActionGroup.
        actionCount = actionGroup.getIndexOfAction(actionGroup.findAction("file.group"));
        // The file group is extended in place, just as in buildMenuActionGroup.
        createFileGroup(fileGroup);

        // create action groups and add them to the main action group
        actionGroup.addActionAt(createEditGroup(), actionCount+1);
        actionGroup.addActionAt(createFormatGroup(), actionCount+2);
        actionGroup.addActionAt(createViewGroup(), actionCount+3);
        actionGroup.addActionAt(createExtrasGroup(), actionCount+4);
        kurzZeit = System.currentTimeMillis();
        return actionGroup;
    }

    /** create view action group */
    protected ActionGroup createViewGroup() {
        ActionFactory factory;
        ActionGroup view;
        ActionGroup zoom;
        ActionGroup visibility;
        ActionGroup toolbar;

        factory = getActionOwner().getActionManager().getActionFactory();

        view = new ActionGroup();
        view.setFlatMenu(false);
        view.putValue("textKey", "view.base");

        // The flat zoom group offers the general zoom action followed by zoom in and zoom out.
        zoom = new ActionGroup();
        zoom.setFlatMenu(true);
        zoom.addAction(factory.getAction("ZoomAction"));
        zoom.addAction(factory.getAction("ZoomInAction"));
        zoom.addAction(factory.getAction("ZoomOutAction"));
        view.addAction(zoom);

        visibility = new ActionGroup();
        visibility.setFlatMenu(true);

        // The toolbar submenu is non-flat and labelled "view.toolbars". It nests inside the flat
        // visibility group, ahead of the marker, message window, status line and tooltip toggles.
        toolbar = new ActionGroup();
        toolbar.setFlatMenu(false);
        toolbar.putValue("textKey", "view.toolbars");
        toolbar.addAction(factory.getAction("ShowStandardPaletteAction"));
        toolbar.addAction(factory.getAction("ShowToolPaletteAction"));
        visibility.addAction(toolbar);

        // MarkerAction is fetched by the same key as the first entry of the zoom toolbar group
        // built in buildToolBarActionGroup.
        visibility.addAction(factory.getAction("MarkerAction"));
        visibility.addAction(factory.getAction("ShowMessageWindowAction"));
        visibility.addAction(factory.getAction("ShowStatuslineAction"));
        visibility.addAction(factory.getAction("ShowTooltipsAction"));
        view.addAction(visibility);

        return view;
    }
}
