/*
 * Builds the application's main window and keeps each tab's editor in sync with the menu bar,
 * status line, tool palettes, info windows and view panels that the window manager owns. The
 * constructor creates the frame, makes this panel its content pane and registers a drop handler
 * that opens dropped files. initMainUI must run first: it builds the standard toolbar panel and
 * the per-tab panels that later lookups read by id. setEditor then swaps editors, keeping the
 * network editor under "Project" and every other editor under the active tab's name in the shared
 * editors map.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.app.comp.StandardViewContainerPanel;
import DE.allevel.ad.logo.app.comp.ViewSplitPaneUI;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.ShowToolPaletteAction;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;

/**
 * Top level component corresponding to the application in a WindowManager concept.
 * <p>
 * Holds the main window, the editors per tab, the status line and the drop target for files.
 */
public class ApplicationSurface extends JPanel {

    // Window manager interface
    protected WindowManager fWindowManager;

    /**
     * Installed editors by key: a NetworkDrawingEditor always sits under "Project", any other
     * editor under the application's active tab name, so each key holds at most one editor.
     */
    protected Map<String, Editor> editors;

    
    /**
     * The window.
     */
    protected LSCMainFrame fWindow;

    /**
     * The basic status line. Appears on bottom of the window
     */
    protected StatusLine fStatusLine;

    /**
     * Both the frame and this panel get a drop target, but this field keeps only the one created
     * last, the panel's, which getDropTarget returns.
     */
    private DropTarget fDropTarget;

    protected Application fApplication;

    /**
     * Empty surface constructor, does nothing.
     */
    protected ApplicationSurface() {
    }

    /**
     * Constructs the application surface
     */
    public ApplicationSurface(Application application, WindowManager windowManager) {
        editors = new HashMap<String, Editor>();
        fApplication = application;
        fWindowManager = windowManager;
        fWindow = new LSCMainFrame(ApplicationUtil.getName());
        fWindow.setContentPane(this);

        setBackground(Global.BACKGROUND_COLOR_APP);

        setLayout(new BorderLayout());

        // One handler instance serves both drop targets, so drops on the frame and on the panel
        // behave the same.
        DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();
        fDropTarget = new DropTarget(fWindow, dragAndDropHandler);
        fDropTarget = new DropTarget(this, dragAndDropHandler);
    }

    /**
     * Accepts files dropped on the window and loads them as documents.
     */
    protected class DragAndDropHandler implements DropTargetListener {

        /**
         * Only drags that carry a Java file list are accepted, as copy or move; any other drag is
         * refused at once.
         */
        @Override
        public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
            if (dropTargetDragEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                dropTargetDragEvent.rejectDrag();
            }

        }

        @Override
        public void dragExit(DropTargetEvent dte) {

        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {

        }

        /**
         * The drop is accepted before the data is read, and dropComplete(true) is signalled before
         * any file is loaded, so a slow or failing load does not hold up the drag source. An empty
         * list completes the drop without raising the window or loading anything.
         */
        @Override
        public void drop(DropTargetDropEvent dropTargetDropEvent) {
            try {
                Transferable tr = dropTargetDropEvent.getTransferable();
                if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

                    dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    // Java's file-list flavor delivers a List of File objects, which is why the
                    // raw list's elements are cast to File below.
                    List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                    if (!fileList.isEmpty()) {
                        getWindow().toFront();
                    }
                    dropTargetDropEvent.dropComplete(true);
                    Iterator fileIterator = fileList.iterator();
                    while (fileIterator.hasNext()) {
                        File file = (File) fileIterator.next();
                        fApplication.loadDocument(file, false);
                    }

                } else {
                    dropTargetDropEvent.rejectDrop();
                }
            } catch (IOException io) {
                io.printStackTrace();
                dropTargetDropEvent.rejectDrop();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
                dropTargetDropEvent.rejectDrop();
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {

        }
    }

    /**
     * Returns the window.
     */
    public LSCMainFrame getWindow() {
        return fWindow;
    }

    /**
     * While true, setEditor rebuilds the surface even when it is handed the editor already stored
     * for the current key.
     */
    private boolean isTabChanging = false;

    /**
     * Sets/Equips the surface with the given editor and reflects the change in appearance
     */

    public void setEditor(Editor editor) {

        Editor activeEditor = null;

        // The key is found twice: here only to test whether this exact editor is already
        // installed; a null editor skips the lookup, so it never takes the early return.
        if (editor != null) {

            if (editor instanceof NetworkDrawingEditor) {
                activeEditor = editors.get("Project");
            } else {
                activeEditor = editors.get(fApplication.getActiveTabName());
            }
        }

        // Editor already installed: only the network editor is activated again
        if (editor != null && !isTabChanging && editor == activeEditor) {

            // Reinstalling the same editor outside a tab change does no rebuild; only a
            // NetworkDrawingEditor is activated again, and the method returns.
            if (editor instanceof NetworkDrawingEditor) {
                editor.activate(this);
            }
            return;
        }

        // Deactivate the current editor.

        if (editor instanceof NetworkDrawingEditor) {
            // This second lookup also covers a null editor, which is not a NetworkDrawingEditor
            // and so resolves through the active tab name.
            activeEditor = editors.get("Project");
        } else {
            activeEditor = editors.get(fApplication.getActiveTabName());
        }

        if (activeEditor != null) {
            activeEditor.deactivate();
        }

        // Open menus are closed before the menu bar is replaced below.
        if (getJMenuBar() instanceof LogoJMenuBar) {
            ((LogoJMenuBar) getJMenuBar()).closeAllMenus();
        }

        // The panel stays hidden while its children are torn down and rebuilt, and is shown again
        // at the end.
        setVisible(false);
        // Install the new editor
        if (editor != null) {

            // Replacing the entry keeps one editor per key. Example: with active tab "Diagrams", a
            // plain editor replaces whatever was under "Diagrams", while a network editor always
            // goes to "Project" whatever tab is active.
            if (editor instanceof NetworkDrawingEditor) {
                editors.remove("Project");
                editors.put("Project", editor);
            } else {
                editors.remove(fApplication.getActiveTabName());
                editors.put(fApplication.getActiveTabName(), editor);
            }

        } else {
            // A null editor clears the active tab's entry, so the next call sees no editor to
            // deactivate there.
            editors.remove(fApplication.getActiveTabName());
        }

        // This also removes the status line and the standard toolbar panel, which is why both are
        // added back further down.
        removeAll();
        if (editor != null) {
            fStatusLine = editor.getStatusLine();
            setJMenuBar(editor.getMenuManager().getMenuBar(Application.getInstance().getMenuActionGroup()));

            JComponent viewPanel = null;

            if (editor instanceof NetworkDrawingEditor) {
                viewPanel = fWindowManager.getViewPanel("Project");
            } else {
                viewPanel = fWindowManager.getViewPanel(fWindowManager.getActiveTab().getName());
            }

            // The view panel shows only one MDI component, so its old content is cleared before
            // the new editor's view is added.
            viewPanel.removeAll();

            if (editor instanceof NetworkDrawingEditor) {

                viewPanel.add(fApplication.getMDIManager("Project").getMDIComponent(editor.getView()));
                fWindowManager.closeAllWindows("Project");
            }

            else {
                viewPanel.add(fApplication.getActiveMDIManager().getMDIComponent(editor.getView()));
                // For other editors, closeAllWindows is called without a tab name, unlike the
                // "Project" branch.
                fWindowManager.closeAllWindows();

            }

            editor.activate(this);

            setVisible(true);

        } else {
            // With no editor, the surface falls back to the default editor's menus and toolbar, a
            // fresh status line and a reloaded tool tree for the active tab.
            Editor defaultEditor = fApplication.getDefaultEditor();
            updateMenuForDefaultEditor(defaultEditor);
            fStatusLine = new LogoComfortStatusLine();

            updateToolTreePanel(fApplication.getActiveTabName());

        }

        // A non-null fStatusLine is added on every pass, since removeAll dropped the earlier one.
        if (fStatusLine != null) {
            addStatusLine(fStatusLine);
        }

        // The info-window and tool-palette menu checkmarks are re-read for the tab that belongs to
        // the editor.
        if (editor instanceof NetworkDrawingEditor) {
            updateInfoWindowMenuItem("Project");
            updateToolMenuItem("Project");
        } else {
            updateInfoWindowMenuItem(fApplication.getActiveTabName());
            updateToolMenuItem(fApplication.getActiveTabName());
        }

        // In this BorderLayout, add without a constraint places the toolbar panel in the center
        // region.
        add(fWindowManager.getToolbarPanel("Standard"));
        setVisible(true);
        validate();
        repaint();

    }

    /**
     * Activates the startup editor on this surface
     */
    public void activateStartDiagramEditor(Editor editor) {
        editor.activate(this);
    }

    /**
     * Syncs the "show message window" action's selected state with whether the given tab's info
     * window is open; any tab other than "Diagrams" or "Project" leaves it unchanged.
     */
    private void updateInfoWindowMenuItem(String tabName) {
        ShowMessageWindowAction action = (ShowMessageWindowAction) Application.getInstance().getActionFactory()
                .getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");

        if ("Diagrams".equals(tabName)) {
            action.setSelected(
                    getLogWindow("Diagrams.Infowindow").isOpened());
        } else if ("Project".equals(tabName)) {
            action.setSelected(
                    getLogWindow("Project.Infowindow").isOpened());
        }
    }

    /**
     * Same as the info-window check, but for the tab's tool tree palette and the show-tool-palette
     * action.
     */
    private void updateToolMenuItem(String tabName) {
        ShowToolPaletteAction toolTreeAction = (ShowToolPaletteAction) Application.getInstance().getActionFactory()
                .getAction("DE.allevel.ad.pdraw.action.ShowToolPaletteAction");
        if ("Diagrams".equals(tabName)) {

            BorderPanel toolTreePanel = fWindowManager
                    .getBorderPanel("Diagrams.toolTreePanel");
            toolTreeAction.setSelected(toolTreePanel.isOpened());

        } else if ("Project".equals(tabName)) {
            BorderPanel toolTreePanel = fWindowManager
                    .getBorderPanel("Project.toolTreePanel");

            toolTreeAction.setSelected(toolTreePanel.isOpened());
        }
    }

    /**
     * Initializes main UI elements, including menu bar, tool bar, InfoWindow, ToolPalette and init editor.
     */

    public void initMainUI() {
        // init standard tool bar panel
        fWindowManager.initToolbarPanel("Standard", BorderLayout.NORTH);
        // Both tabs' palettes, info windows and default MDI components must exist before
        // initEditor, which reads the "Project.Infowindow" panel.
        initTabContent("Diagrams");
        initTabContent("Project");
        fStatusLine = new LogoComfortStatusLine();
        addStatusLine(fStatusLine);

        add(fWindowManager.getToolbarPanel("Standard"));

        // initEditor runs after the standard toolbar panel is built, because the default editor's
        // toolbar is added into that panel.
        initEditor();

        activeDefaultMode();

    }

    /**
     * The "drawing.defaultTabDisplay" property defaults to true, which keeps the starting tab;
     * only an explicit false switches the toolbar panel to the "Project" tab.
     */
    private void activeDefaultMode() {
        if (!LogoProperties.instance().getBooleanProperty("drawing.defaultTabDisplay", true)) {
            ((StandardToolBarPanel) fWindowManager.getToolbarPanel("Standard"))
                    .activeTab("Project");
        }
    }

    // init projectEditor
    private void initEditor() {

        // A network project document is created only when the project has no network drawing
        // editor yet, so this step does not add a second one.
        if (NetworkProject.getInstance().getNetworkDrawingEditor() == null) {
            NetworkProjectEditorInfo information = new NetworkProjectEditorInfo();

            Application.getInstance().newDocument(information, false);
        }

        updateMenuForDefaultEditor(fApplication.getDefaultEditor());

        updateProjectTitleButtonStatus();
        setVisible(true);
        validate();
        repaint();

    }

    /**
     * Installs menus and toolbar into the window and the standard toolbar panel; without a default
     * editor, the application's own menu manager supplies them.
     */
    private void updateMenuForDefaultEditor(Editor defaultEditor) {
        if (defaultEditor != null) {
            defaultEditor.getMenuManager()
                    .getDefaultActionGroup(fApplication.getMenuManager().getMenuActionGroup(null));
            JMenuBar defaultMenuBar = defaultEditor.getMenuManager()
                    .getDefaultMenuBar(fApplication.getMenuManager().buildMenuActionGroup(null));
            setJMenuBar(defaultMenuBar);
            JComponent standardToolBarPanel = fWindowManager
                    .getToolbarPanel("Standard");
            HideableToolBar defaultToolBar = (HideableToolBar) defaultEditor.getMenuManager()
                    .getDefaultToolBar(fApplication.getToolbarActionGroup());
            // only to set separator height of default tool bar
            setSeparatorOfDefaultToolBar(defaultToolBar);
            // Each call adds another toolbar to the standard panel and removes none of the earlier
            // ones.
            standardToolBarPanel.add(defaultToolBar);
        } else {
            // Setup the default menu bar.
            fApplication.getMenuManager().getMenuActionGroup(null);
            setJMenuBar(fApplication.getMenuManager().getMenuBar(null));
            JComponent standardToolBarPanel = fWindowManager
                    .getToolbarPanel("Standard");
            standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));
        }
    }

    /**
     * Requires the "Project.Infowindow" panel and its network view container to exist, and that
     * container's parent to be a JSplitPane using ViewSplitPaneUI; otherwise a cast or null access
     * fails.
     */
    private void updateProjectTitleButtonStatus() {
        BorderPanel borderPanel = fWindowManager.getBorderPanel("Project.Infowindow");
        StandardViewContainerPanel networkViewPanel = borderPanel.getBorderPanelPane()
                .getStandardViewContainer("active_panel_controller_id_net_view");
        ViewSplitPaneUI splitPanelUI = (ViewSplitPaneUI) ((JSplitPane) networkViewPanel.getParent()).getUI();

        splitPanelUI.updateDividerStatus();

    }

    private void setSeparatorOfDefaultToolBar(HideableToolBar defaultToolBar) {
        // Component count is re-read on each pass because every inserted separator adds a
        // component. Example: if component 5 is a RolloverButton, a separator is inserted at 5 and
        // the button moves to 6, so later fixed positions refer to the shifted order.
        for (int i = 0; i < defaultToolBar.getComponentCount(); i++) {
            if (i == 5 && defaultToolBar.getComponent(5) instanceof RolloverButton
                    || i == 10 && defaultToolBar.getComponent(10) instanceof RolloverButton
                    || i == 13 && defaultToolBar.getComponent(13) instanceof RolloverButton
                    || i == 16 && defaultToolBar.getComponent(16) instanceof RolloverButton
                    || i == 19 && defaultToolBar.getComponent(19) instanceof RolloverButton
                    || i == 22 && defaultToolBar.getComponent(22) instanceof RolloverButton) {
                // Separator size comes from the zoom scale, so it follows the current display
                // scaling.
                defaultToolBar.addSeparator(ZoomScaleUtil.getScaleIntValue(
                        ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_HEIGHT),
                        ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_WIDTH), i);
            }
        }
    }

    /**
     * Adds the status line to the surface
     */
    private void addStatusLine(StatusLine statusLine) {
        // The status line always goes to the south region; only LogoComfortStatusLine instances
        // also get modem status and a log listener.
        add(statusLine, BorderLayout.SOUTH);

        if (statusLine instanceof LogoComfortStatusLine) {
            setStatusLineListener((LogoComfortStatusLine) statusLine);
        }
    }

    private void setStatusLineListener(LogoComfortStatusLine statusLine) {

        // The line receives the modem status as it is now and becomes the Log singleton's status
        // line, so a newer status line replaces the older one in the log.
        statusLine.setModemStatus(Modem.getModemStatus());
        Log.getInstance().setStatusLine(statusLine);

        statusLine.setMessageListener(new LogoComfortStatusLine.LogMessageListener() {
            @Override
            public void messageArrive(boolean isOldMessage) {
                // Each message opens or closes the info window of the tab that is active when it
                // arrives, not the tab that was active when the listener was set.
                String logWindowId = "";
                String tabName = fApplication.getActiveTabName();
                if ("Diagrams".equals(tabName)) {
                    logWindowId = "Diagrams.Infowindow";
                } else if ("Project".equals(tabName)) {
                    logWindowId = "Project.Infowindow";
                }
                BorderPanel logWindow = getLogWindow(logWindowId);
                logWindow.setOpened(isOldMessage);
            }
        });

    }

    /**
     * Works on the active tab's info window panel, which must hold the diagram view container.
     */
    public void removeDiagramsToolBar() {
        BorderPanel borderPanel = fWindowManager.getActiveInfoWindowBorderPanel();
        StandardViewContainerPanel diagramViewPanel = borderPanel.getBorderPanelPane()
                .getStandardViewContainer("active_panel_controller_id_diagram_view");
        diagramViewPanel.removeActionToolBar();

    }

    private JMenuBar getJMenuBar() {
        return fWindow.getJMenuBar();
    }

    private void setJMenuBar(JMenuBar menuBar) {
        fWindow.setJMenuBar(menuBar);
    }

    @Override
    public DropTarget getDropTarget() {
        return fDropTarget;
    }

    public StatusLine getStatusLine() {
        return fStatusLine;
    }

    /**
     * Palettes are placed on the west side; info windows, created in initLogWindow, go to the
     * south.
     */
    private BorderPanel initToolTreePanel(String toolTreePanelId) {
        BorderPanel toolTreePanel = fWindowManager.initBorderPanel(toolTreePanelId, BorderLayout.WEST);
        setTreeContent(toolTreePanel, toolTreePanelId);

        return toolTreePanel;
    }

    private void setTreeContent(BorderPanel toolTreePanel, String toolTreePanelId) {
        // Only the "Diagrams" palette gets the diagram tree, and only the "Project" palette gets
        // the project tree, but every palette's instructions tree is rebuilt below.
        if ("Diagrams.toolTreePanel".equals(toolTreePanelId)) {
            StandardTreePalettePanel diagramsPalette = toolTreePanel.getToolTreePalette();
            diagramsPalette.getTreePanel().setViewportView(
                    NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
        }
        StandardTreePalettePanel instructionsPalette = toolTreePanel.getInstructionsPalette();
        
		// A new empty JTree is created on each call, so each time the tool tree is refreshed the
		// instructions palette is left with no items.
		int rowHeight = RasterConstants.TREE_ROW_HEIGHT;
		String[] treeItems = {};
		JTree tree = new JTree(treeItems);
		
		tree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
		tree.setRowHeight(rowHeight);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, rowHeight);
		tree.setUI(treeUI);

		instructionsPalette.getTreePanel().setViewportView(tree);

        if ("Project.toolTreePanel".equals(toolTreePanelId)) {
            StandardTreePalettePanel projectPalette = toolTreePanel.getToolTreePalette();
            projectPalette.getTreePanel().setViewportView(
                    NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
        }
    }

    private BorderPanel getLogWindow(String infoWindowId) {

        return fWindowManager.getBorderPanel(infoWindowId);
    }

    /**
     * Each info window is connected to the Log singleton and starts closed.
     */
    private BorderPanel initLogWindow(String infoWindowId) {

        BorderPanel logWindow = fWindowManager.initBorderPanel(infoWindowId, BorderLayout.SOUTH);

        Log.getInstance().initBorderPanel(logWindow);

        logWindow.setOpened(false);

        return logWindow;
    }

    /**
     * The tab name is mapped to the ids its panels are stored under, for example "Project" to
     * "Project.toolTreePanel" and "Project.Infowindow".
     */
    private void initTabContent(String tabName) {
        String toolTreePanelId = "";
        String infoWindowId = "";

        if ("Diagrams".equals(tabName)) {
            toolTreePanelId = "Diagrams.toolTreePanel";
            infoWindowId = "Diagrams.Infowindow";
        } else if ("Project".equals(tabName)) {
            toolTreePanelId = "Project.toolTreePanel";
            infoWindowId = "Project.Infowindow";
        }

        initToolTreePanel(toolTreePanelId);
        initLogWindow(infoWindowId);
        initDefaultMDIComponent(tabName);
    }

    private void initDefaultMDIComponent(String tabName) {
        JComponent viewPanel = fWindowManager.getViewPanel(tabName);
        // Until an editor is installed, the view panel holds the MDI component for a null view.
        viewPanel.add(fApplication.getMDIManager(tabName).getMDIComponent(null));
    }

    /**
     * Called when setEditor gets null, to reload the palette trees of the active tab.
     */
    private void updateToolTreePanel(String tabName) {
        String toolTreePanelId = "";
        if ("Diagrams".equals(tabName)) {
            toolTreePanelId = "Diagrams.toolTreePanel";
        } else if ("Project".equals(tabName)) {
            toolTreePanelId = "Project.toolTreePanel";
        }
        BorderPanel toolTreePanel = fWindowManager.getBorderPanel(toolTreePanelId);

        setTreeContent(toolTreePanel, toolTreePanelId);
    }

    /**
     * Set around tab switches so that setEditor does a full rebuild even for an editor already in
     * place.
     */
    public void setTabChanging(boolean isTabChanging) {
        this.isTabChanging = isTabChanging;

    }

    /**
     * The window is closed before the window manager stores its window states.
     */
    public void close() {
        getWindow().close();
        fWindowManager.saveWindowStates();
    }

}
