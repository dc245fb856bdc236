/*
 * Runs the network project editor. It builds the drawing view with a grid, a page border and
 * Ctrl+C/Ctrl+V device shortcuts, places it in the info border panel, and wires the tool tree, the
 * log window and the toolbars on activation. newDocument and loadDocument both create a fresh view
 * and drawing. loadDocument first closes or saves the current project, then hands the actual
 * reading to a background LoadProjectWorker and returns the still-empty view at once. Selection
 * changes switch the copy, delete, transfer and start/stop actions on or off by the types of the
 * selected devices.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.StandardViewContainerPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.action.SelectLogoAction;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LineGridPainterNet;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.pdraw.util.PageLinePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Editor for the network project view.
 */
public class LogoComfortNet extends LogoComfort {

    /**
     * Captured in createDrawingView and null until then, so the indicator methods below do nothing
     * before a view exists.
     */
    private StandardViewContainerPanel fNetworkViewContainerPanel;
    /**
     * One shared label instance is added to and removed from the title area by the two methods
     * below.
     */
    private JLabel fOnlineActivityIndicator = new JLabel(Global.getIcon("ICO_PE_OnlineActivityIndicator.gif"));

    public void addOnlineActivityIndicator() {
        if (fNetworkViewContainerPanel != null) {
            // Repainted right after the change so the icon appears or disappears without waiting
            // for another repaint.
            fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().add(fOnlineActivityIndicator);
            fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().repaint();
        }
    }

    public void removeOnlineActivityIndicator() {
        if (fNetworkViewContainerPanel != null) {
            fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().remove(fOnlineActivityIndicator);
            fNetworkViewContainerPanel.getTitlePanel().getTitleAreaPanel().repaint();
        }
    }

    @Override
    protected LogoDrawingViewNet createDrawingView() {
        Dimension d = getDrawingViewSize();
        LogoDrawingViewNet view = new LogoDrawingViewNet(this, d.width, d.height);
        CSH.setHelpIDString(view, "window.DrawingView");
        GridInfo gridInfo = new GridInfo(view);
        // The spacing of 8 set here is used by both the grid info and the grid painter added
        // below.
        gridInfo.setDistance(8);
        view.setGridInfo(gridInfo);
        view.setAutoscrolls(false);
        // Backgrounds are added in order: the page border first, then the grid built from the same
        // GridInfo.
        view.addBackground(new PageLinePainter()); // PageBorder
        view.addBackground(new LineGridPainterNet(view.getGridInfo())); // Grid

        // remove the border of the view
        view.setBorder(null);

        // The view's container panel comes from the "Project.Infowindow" border panel at the south
        // edge, which is the same key, side and size that activate uses for the log window.
        final WindowManager activeWindowManager =
            Application.getInstance()
                               .getActiveApplicationSurface()
                               .getWindowManager();
        BorderPanel fBorderPanel =
            activeWindowManager.getBorderPanel("Project.Infowindow",
                                               "South",
                                               new Dimension(200, 100));

        fNetworkViewContainerPanel =
                fBorderPanel.getBorderPanelPane().getNetworkStandardView();

        // The container gets the network toolbar with add-device, online/offline and zoom buttons.
        fNetworkViewContainerPanel.setActionToolBar(initNetworkToolBar());

        // Ctrl+C is routed through the net menu manager's action owner, so copying runs as the
        // registered CopyDeviceAction rather than being handled by the view.
        final ActionListener copyDevicesAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
            }
        };

        final ActionListener pasteDevicesAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteDeviceAction"));
            }
        };

        // WHEN_FOCUSED means both shortcuts fire only while the drawing view has keyboard focus.
        view.registerKeyboardAction(copyDevicesAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        view.registerKeyboardAction(pasteDevicesAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        return view;
    }
        
    protected Drawing createDrawing() {
        LogoDrawingNet ld = new LogoDrawingNet();

        return ld; // LogoDrawingNet
    }

    public void initDrawing() {
        // Expects fView to be set already; newDocument and loadDocument call createDrawingView
        // just before this method.
        fDrawing = createDrawing();
        fView.setDrawing(fDrawing);
        fDrawing.addObserver(fView);

        LogoDrawing logoDrawing = drawing();

        logoDrawing.setDefaultPage();
        
        initActions();
        // Cleared last so the setup steps above do not leave the new drawing marked as changed.
        logoDrawing.setModified(false);
    }

    private void initActions() {
        SaveDrawingAction saveDrawingAction =
            (SaveDrawingAction)getActionFactory().getAction("SaveDrawingAction");

        // The save action is registered as a file listener on the view's model.
        getView().getModel().addModelFileListener(saveDrawingAction);
    }

    /**
     * Reinitialize the editor with information
     * of its new container (either main MDI window or detached in its own window).
     */
    public void activate(ApplicationSurface applicationWindow) {
        fActivated = true;
        fApplicationWindow = applicationWindow;

        WindowManager windowManager = applicationWindow.getWindowManager();
        boolean doMinimize = false;

        // A stored width of zero marks a minimized panel. It is reopened at the default 230 and
        // then minimized. For example, a property of 0 gives width 230 with doMinimize true, while
        // 300 gives width 300 and no minimizing.
        int width =
            LogoProperties.instance().getIntProperty("Project.toolTreePanel.width",
                                                     230);

        if (width == 0)
        {
            width = 230;
            doMinimize = true;
        }
        fToolTreePanel = windowManager.getBorderPanel("Project.toolTreePanel",
                                                      "West",
                                                      new Dimension(width,
                                                                    200));
        if (doMinimize)
            fToolTreePanel.setMinimized(true);

        fToolTreePanel.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);
        StandardTreePalettePanel instructionsPalette =
            fToolTreePanel.getInstructionsPalette();
        
        String tabName = Application.getInstance()
                                     .getActiveApplicationSurface()
                                     .getActiveTabName();
        // Only on the "Project" tab with no open MDI views does the instructions palette get an
        // empty tree styled like the palette trees, with row height 19.
        if ("Project".equals(tabName)) {
            int deviceDiragram = Application.getInstance().getMdiManager().getViews().size();
            if (deviceDiragram == 0) {
                final int rowHeight = 19;
                String[] ttt = new String[0];
                final JTree tree = new JTree(ttt);
                tree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
                tree.setRowHeight(rowHeight);
                final PaletteTreeLineUI treeUI =
                    new PaletteTreeLineUI(Color.WHITE, rowHeight);
                tree.setUI(treeUI);
                instructionsPalette.getTreePanel().setViewportView(tree);
            }
        }
        StandardTreePalettePanel projectPalette = fToolTreePanel.getProjectPalette();
        // The project palette shows the shared network project tree from NetworkProject.
        projectPalette.getTreePanel().setViewportView(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());

        fToolTreePanel.setClosable(false);
        fToolTreePanel.setMaximizable(false);
        fToolTreePanel.setTitle(Language.getString("toolbar.title.tools", "Tree"));
        fToolTreePanel.getBorderPanelPane().setFloatingBorderPanelAlwaysOnTop(true);

        // The log window is fetched and wired only for surfaces that are not
        // InternApplicationSurface. For the other surfaces, the lines below use the fLogWindow
        // already held, so it must have been set by an earlier activation.
        if (!(applicationWindow instanceof InternApplicationSurface)) {
            fLogWindow =
                    windowManager.getBorderPanel("Project.Infowindow",
                                                 "South",
                                                 new Dimension(200, 100));

            fLogWindow.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);
            // Log content is set up only when the border panel was newly created, not on later
            // activations.
            if (fLogWindow.isNewlyCreated()) {
                Log.getInstance().initBorderPanel(fLogWindow);
            }
            ShowMessageWindowAction infoWindowAction =
                    (ShowMessageWindowAction)getActionFactory().getAction("ShowMessageWindowAction");
            fLogWindow.addBorderPanelListener(infoWindowAction);
            // The menu toggle starts out matching whether the info window is open right now.
            infoWindowAction.setSelected(fLogWindow.isOpened());

            windowManager.getToolbarPanel("Standard", "North").add(fStandardToolBar);
            Log.getInstance().setEditor(this);
        }

        View view = (View)fView;

        // The log window's net view panel is emptied before this view is added, so only the
        // current view's component is shown.
        fLogWindow.getBorderPanelPane().getNetViewPanel().removeAll();
        fLogWindow.getBorderPanelPane().getNetViewPanel().add(view.getViewComponent());
        fLogWindow.getBorderPanelPane().getNetViewPanel().updateUI();

        windowManager.getToolbarPanel("Standard", "North").add(fStandardToolBar);
        // An existing tool is told about the activation only if one is set.
        if (fTool != null)
            fTool.editorActivated(this);
        // Counts down the global tree palette latch once the tree panels are in place.
        Global.TREE_PALETTE_LATCH.countDown();
    }

    public void setTool(Tool t) {
        // Reassigns only when the tool differs; nothing else happens on a change.
        if (fTool != t) {
            fTool = t;
        }
    }

    /**
     * This method is used when a new model is created
     */

    public View newDocument() {
        // The fresh view comes first because initDrawing attaches the new drawing to fView.
        fView = createDrawingView();
        initDrawing();

        return getView();
    }

    public EditorInfo getEditorInfo() {
        // A new info object is created on each call.
        return new NetworkProjectEditorInfo();
    }

    /**
     * No longer supported; always throws a ProgramException.
     */
    public void saveDocument(File file, ProgressIndicator progressIndicator) throws IOException,
                                                                                    FileNotFoundException,
                                                                                    ProgramException {
       throw new ProgramException("method saveDocument of class: LogoComfortNet is deprecated now");
    }

    /**
     * This method is used for opening an existing model from the file system.
     * This method behaves differently only for LogoComfortNet, the implementation is based on ProgressIndicator and SwingWorker
     *
     * @return the drawing view.
     */
    public View loadDocument(File file, ProgressListener progressListener) {
        // The steps run in this order: close or save the old project, reset the online state,
        // build a new view and drawing, record the file path, then start the worker. Because the
        // worker runs in the background, the returned view is still being filled when this method
        // returns.
        try {
             closeOldProject();
             NetworkProject.getInstance().resetGoOnline();
             fView = createDrawingView();
             initDrawing();
             drawing().setStorePath(file.getAbsolutePath());
             // progressListener must be a ProgressIndicator, or the cast throws a
             // ClassCastException, which the catch below does not handle.
             LoadProjectWorker loadWorker = new LoadProjectWorker((ProgressIndicator)progressListener, file, this);
             loadWorker.execute();
         } catch(IllegalArgumentException e){
             e.printStackTrace();
         }
         return (View) fView;
     }

    private void closeOldProject() {
        // There are three outcomes. If the project is modified and the user picks Yes, it is saved
        // and waited for. If the user picks No, it is discarded through closeAndCreateProject. If
        // it is not modified, it is closed without asking. Any other answer, such as closing the
        // dialog, neither saves nor closes, and the load continues.
        if (NetworkProject.getInstance().isProjectModified()) {
            int rw =
                JOptionPane.showConfirmDialog(null,
                                              Language.getString("msg.closeUnsavedProject",
                                                                 "Do you want to save the changes to the current project?"),
                                              Application.getName(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE);


            if (rw == JOptionPane.YES_OPTION) {
                final SaveProjectWorker saveProjectWorker =
                        NetworkProject.getInstance().saveProject(true, false);
                try {
                    // Blocks until the save worker finishes. A cancelled save dialog,
                    // interruption or a save failure stops the load.
                    if (saveProjectWorker == null || !Boolean.parseBoolean(saveProjectWorker.get())) {
                        throw new IllegalArgumentException("Current project was not saved");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag, which catching InterruptedException clears, so
                    // that callers can still see it.
                    Thread.currentThread().interrupt();
                    throw new IllegalArgumentException("Current project was not saved", e);
                } catch (CancellationException e) {
                    // A save that fails to write cancels its own worker.
                    throw new IllegalArgumentException("Current project was not saved", e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException("Current project was not saved", e);
                }
            }
            else if (rw == JOptionPane.NO_OPTION) {
                // Changes are dropped: the current project is closed and a new one is created from
                // the current editor's wiring diagram.
                WiringDiagramNet wdNet =
                    NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();

                NetworkProject.getInstance().closeAndCreateProject(wdNet);
            }
        } else {
            WiringDiagramNet wdNet = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();

            NetworkProject.getInstance().closeAndCreateProject(wdNet);
        }
    }

    public MenuManager getMenuManager() {
        // Created on first use and reused by later calls.
        if (fMenuManager == null)
            fMenuManager = new NetworkViewMenuManager(this);
        return fMenuManager;
    }
    
    private RolloverButtonToolBar initNetworkToolBar() {
        RolloverButtonToolBar palette = new RolloverButtonToolBar();

        palette.setFloatable(false);
        palette.setShowName(true);
        palette.setBackground(Global.BACKGROUND_COLOR_TOOLS);

        // The buttons appear in the order the actions are added below, with a separator between
        // the device actions and the zoom actions.
        ActionFactory actionFactory = getActionManager().getActionFactory();

        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.GoOnlineAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.net.action.GoOfflineAction"));
        palette.addSeparator();

        palette.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomInAction"));
        palette.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomOutAction"));

        // Mouse presses on the toolbar are passed with their event to Util.activePanelController.
        palette.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Util.activePanelController(e);
            }
        });

        CSH.setHelpIDString(palette, "toolbar.networkdrawing");

        return palette;
    }

 
    public void init(Application application) {
        // open runs first, creating the status line and hooking SelectLogoAction to its hardware
        // clicks.
        open();
        fApplication = application;

        ApplicationMenuManager applicationMenuManager =
            (ApplicationMenuManager)Application.getInstance().getMenuManager();
        ActionGroup actionGroup = applicationMenuManager.buildMenuActionGroup(null);
        getMenuManager().getMenuBar(actionGroup);

        // This toolbar, built from the application's toolbar action group, is the one activate
        // adds to the north toolbar panel.
        fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());

        // Separators go at component indices 5, 10, 13, 16, 19 and 22. An index is reached only if
        // the toolbar has more components than that index, and the count is read again on each
        // pass of the loop.
        for (int i =0; i < fStandardToolBar.getComponentCount();  i++) {
            if (i == 5 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22) {
                ((HideableToolBar)fStandardToolBar).addSeparator(20, 4, i);
            }
        }
    }

    public String toString() {
        // Localized title, with "Network view" as the fallback.
        return Language.getString("dialog.netview.title",
                "Network view");
    }

    /**
     * Returns true, if the selection contains a device figure
     * whose device is not an unknown device.
     */
    private boolean knownDeviceSelected(DrawingView view) {
        Vector selections = view.selection();
        boolean ret = false;
 
        // Every selected element is checked with no early exit. Elements that are not
        // DeviceFigures are skipped, and an empty selection gives false.
        for (Object o : selections) {
            if (o instanceof DeviceFigure) {
                if (!(((DeviceFigure)o).getEthernetDevice() instanceof UnknownDevice)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void selectionChanged(DrawingView view) {
        // Enable/disable actions depending on the current selection

        ActionFactory actionFactory = getActionManager().getActionFactory();


        int selectedFigureCount = view.selectionCount();

        // The container panel is found by walking up from the view. Actions change only while that
        // panel is selected; otherwise they keep their previous state.
        StandardViewContainerPanel netView =
            (StandardViewContainerPanel)SwingUtilities.getAncestorOfClass(StandardViewContainerPanel.class,
                                                                                          (StandardDrawingView)view);
        boolean bIsSelected = netView.isSelected();

        if (bIsSelected) {
            // CopyDeviceAction
            boolean deviceSelected = knownDeviceSelected(view);

            // Copy needs at least one selected device that is not an UnknownDevice.
            actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(deviceSelected);

            // DeleteFiguresNetAction
            boolean greaterZero = (selectedFigureCount > 0);
            LogoAction deleteDeviceAction =
                actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");

            deleteDeviceAction.setActivated(greaterZero);
        
            // TransferToPcAction
            List<IEthernetDevice> list_selectedEthDevices =
                ((LogoDrawingViewNet)getView()).getSelectedEthernetDevices();
            
            // Transfer to PC is on when no device is selected, or when exactly one LogoDevice that
            // is not a SlaveDevice is selected. For example, no devices gives on, one SlaveDevice
            // gives off, and two LogoDevices gives off. Transfer to LOGO needs exactly one
            // LogoDevice that is not an UnknownDevice. Start and Stop each need exactly one
            // LogoDevice or SlaveDevice.
            actionFactory.getAction("TransferToPcAction")
                         .setActivated((list_selectedEthDevices.size() == 0) ||
                                        ((list_selectedEthDevices.size() == 1) &&
                                        (list_selectedEthDevices.get(0) instanceof LogoDevice) &&
                                        !(list_selectedEthDevices.get(0) instanceof SlaveDevice)));

            // TransferToLogoAction
            actionFactory.getAction("TransferToLogoAction")
                         .setActivated((list_selectedEthDevices.size() == 1) &&
                                        (list_selectedEthDevices.get(0) instanceof LogoDevice) &&
                                        !(list_selectedEthDevices.get(0) instanceof UnknownDevice));

            // StartDeviceAction
            actionFactory.getAction("StartDeviceAction")
                         .setActivated((list_selectedEthDevices.size() == 1) &&
                                        ((list_selectedEthDevices.get(0) instanceof LogoDevice) ||
                                        (list_selectedEthDevices.get(0) instanceof SlaveDevice)));

            // StopDeviceAction
            actionFactory.getAction("StopDeviceAction")
                         .setActivated((list_selectedEthDevices.size() == 1) &&
                                        ((list_selectedEthDevices.get(0) instanceof LogoDevice) ||
                                        (list_selectedEthDevices.get(0) instanceof SlaveDevice)));
        }
    }

    public LogoDrawingViewNet view() {
        // Prefers the active view when one is set and falls back to the editor's own view; both
        // are cast to LogoDrawingViewNet.
        if (fActiveView != null) {
            return (LogoDrawingViewNet)fActiveView;
        }
        return (LogoDrawingViewNet)fView;
    }

    public LogoDrawingNet drawing() {
        // Narrows the superclass drawing to LogoDrawingNet, the type createDrawing produces.
        return (LogoDrawingNet)super.drawing();
    }

    protected void open() {
        // A new status line is created on every call.
        fStatusLine = new LogoComfortStatusLine();

        SelectLogoAction selectLogoAction =
            (SelectLogoAction)getActionFactory().getAction("SelectLogoAction");

        ((LogoComfortStatusLine)fStatusLine).addHardwareClickedListener(selectLogoAction);
    }

}
