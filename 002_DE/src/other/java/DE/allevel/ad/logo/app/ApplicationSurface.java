/*
 * Builds and runs the content panel of the main window. The constructor creates the main frame,
 * makes this panel its content pane, and registers file drag-and-drop on both. initMainUI must run
 * once after construction. It builds the Diagrams and Project tab content (tool tree, info window
 * and MDI view panel), plus the status line, standard toolbar and default menus. setEditor then
 * runs on each tab or document switch: it uses the per-tab cache in editors to deactivate the
 * previous editor and rebuilds the menu bar, view panel, status line and toolbar, finding panels
 * through the window manager by string ids.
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
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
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

public class ApplicationSurface extends JPanel {
  protected Application fApplication;
  protected LSCMainFrame fWindow;
  protected StatusLine fStatusLine;
  protected WindowManager fWindowManager;
  /**
   * Holds the editor last shown per tab. A NetworkDrawingEditor is keyed by "Project" and any
   * other editor by the active tab name; setEditor reads this map to find what to deactivate and
   * rewrites it on each switch.
   */
  protected Map<String, Editor> editors;
  private DropTarget fDropTarget;

  /**
   * Leaves every field null and creates no window; the methods below rely on fields that only the
   * two-argument constructor sets.
   */
  protected ApplicationSurface() {
  }

  /**
   * Accepts a drag only when it carries a Java file list. On drop it raises the main window and
   * asks the application to load each file.
   */
  protected class DragAndDropHandler implements DropTargetListener {
    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
      if(dropTargetDragEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY
            | DnDConstants.ACTION_MOVE);
      else
        dropTargetDragEvent.rejectDrag();
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
      try {
        Transferable tr = dropTargetDropEvent.getTransferable();
        if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          dropTargetDropEvent.acceptDrop(
              DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
          List fileList = (List) tr
              .getTransferData(DataFlavor.javaFileListFlavor);
          // The window is brought to front only when at least one file was dropped.
          if (!fileList.isEmpty()) {
            getWindow().toFront();
          }
          // The drop is confirmed before any file loads, and the files then go to loadDocument one
          // by one in list order.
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

  public ApplicationSurface(Application application,
      WindowManager windowManager) {
    editors = new HashMap<String, Editor>();
    this.fApplication = application;
    this.fWindowManager = windowManager;
    fWindow = new LSCMainFrame(ApplicationUtil.getName());

    fWindow.setContentPane(this);

    setBackground(Global.BACKGROUND_COLOR_APP);
    setLayout(new BorderLayout());

    /*
     * Drag and drop support
     */
    DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();

    // Both drop targets share one handler, so files dropped on the frame or on this panel are
    // handled alike. The field keeps only the second, on this panel, which getDropTarget returns.
    fDropTarget = new DropTarget(fWindow, dragAndDropHandler);
    fDropTarget = new DropTarget(this, dragAndDropHandler);

  }

  public LSCMainFrame getWindow() {
    return fWindow;
  }

  /**
   * When true, setEditor rebuilds the surface even if it is given the editor already cached for
   * the tab; it is set through setTabChanging.
   */
  private boolean isTabChanging = false;

  /**
   * This method is called when user selects different document tab.
   * 
   * @param editor Corresponded editor to this document.
   */
  public void setEditor(Editor editor) {
    // This lookup finds the editor cached for the target tab, so a repeated call with the same
    // editor can skip the rebuild.
    Editor activeEditor = null;

    if(editor != null) {
      if(editor instanceof NetworkDrawingEditor) {
        activeEditor = editors.get("Project");
      } else {
        activeEditor = editors.get(fApplication.getActiveTabName());
      }
    }

    // Early exit for the same editor outside a tab change: nothing is rebuilt, and only a
    // NetworkDrawingEditor is activated again.
    if(editor != null && !isTabChanging && editor == activeEditor) {
      if(editor instanceof NetworkDrawingEditor) {
        editor.activate(this);
      }
      return;
    }

    // The lookup is repeated for a null editor, because the block above leaves activeEditor null
    // then. A null editor is no NetworkDrawingEditor, so the active tab's cached editor is found
    // and deactivated.
    if(editor instanceof NetworkDrawingEditor) {
      activeEditor = editors.get("Project");
    } else {
      activeEditor = editors.get(fApplication.getActiveTabName());
    }
    if(activeEditor != null) {
      activeEditor.deactivate();
    }

    // Close all menus.
    if(getJMenuBar() instanceof LogoJMenuBar) {
      ((LogoJMenuBar) getJMenuBar()).closeAllMenus();
    }

    // The panel stays hidden while its children are removed and re-added, and is shown again at
    // the end.
    this.setVisible(false);

    /*
     * If tab changing, need to update the editor cache.
     */
    if(editor != null) {
      if(editor instanceof NetworkDrawingEditor) {
        editors.remove("Project");
        editors.put("Project", editor);
      } else {
        editors.remove(fApplication.getActiveTabName());
        editors.put(fApplication.getActiveTabName(), editor);
      }
    } else {
      // A null editor drops the active tab's cache entry.
      editors.remove(fApplication.getActiveTabName());
    }

    // removeAll also drops the status line and the standard toolbar panel, which is why both are
    // added back below.
    removeAll();

    if(editor != null) {
      fStatusLine = editor.getStatusLine();

      /*
       * If editor not null, then should update the menu bar and tool bar.
       */
      setJMenuBar(editor.getMenuManager().getMenuBar(
          Application.getInstance().getMenuActionGroup()));

      // Each tab owns a view panel. It is emptied and given the MDI component for the editor's
      // view, and then that tab's open windows are closed.
      JComponent viewPanel = null;
      if(editor instanceof NetworkDrawingEditor) {
        viewPanel = fWindowManager.getViewPanel("Project");
      } else {
        viewPanel = fWindowManager.getViewPanel(fWindowManager.getActiveTab()
            .getName());
      }

      viewPanel.removeAll();
      if(editor instanceof NetworkDrawingEditor) {
        viewPanel.add(fApplication.getMDIManager("Project").getMDIComponent(
            editor.getView()));
        fWindowManager.closeAllWindows("Project");
      } else {
        viewPanel.add(fApplication.getActiveMDIManager().getMDIComponent(
            editor.getView()));
        fWindowManager.closeAllWindows();
      }
      // Activation comes after the view is installed, and this surface is passed to the editor.
      editor.activate(this);
      this.setVisible(true);
    } else {
      /*
       * Get the default editor and update the menu bar and tool bar according
       * to it.
       */
      Editor defaultEditor = fApplication.getDefaultEditor();
      // With no editor, the default editor's menus and toolbar are installed, along with a fresh
      // status line and the tab's tree content.
      this.updateMenuForDefaultEditor(defaultEditor);

      // Set status line to default.
      fStatusLine = new LogoComfortStatusLine();

      //Update toolTreePanel
      updateToolTreePanel(fApplication.getActiveTabName());
    }

    // Skipped when the editor returned no status line.
    if(fStatusLine != null) {
      addStatusLine(fStatusLine);
    }

    // The two menu items follow the Project tab for a NetworkDrawingEditor and the active tab for
    // any other editor.
    if(editor instanceof NetworkDrawingEditor) {
      //Update the info window menu item and tool menu item.
      updateInfoWindowMenuItem("Project");
      updateToolMenuItem("Project");
    } else {
      //Update the info window menu item and tool menu item.
      updateInfoWindowMenuItem(fApplication.getActiveTabName());
      updateToolMenuItem(fApplication.getActiveTabName());
    }

    add(fWindowManager.getToolbarPanel("Standard"));

    this.setVisible(true);

    this.validate();
    this.repaint();
  }

  /**
   * Activates the editor against this surface without touching the cache, menus or panels that
   * setEditor rebuilds.
   */
  public void activateStartDiagramEditor(Editor editor) {
    editor.activate(this);
  }

  /**
   * Sets the selected state of the message-window action from whether the tab's info window is
   * open. Tab names other than Diagrams and Project leave the action unchanged.
   */
  private void updateInfoWindowMenuItem(String tabName) {
    ShowMessageWindowAction action = (ShowMessageWindowAction) Application.getInstance()
        .getActionFactory().getAction(
            "DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
    if("Diagrams".equals(tabName)) {
      action.setSelected(getLogWindow("Diagrams.Infowindow").isOpened());
    } else if("Project".equals(tabName)) {
      action.setSelected(getLogWindow("Project.Infowindow").isOpened());
    }
  }

  /**
   * Mirrors the open state of the tab's tool-tree panel into the tool-palette action, only for
   * Diagrams and Project.
   */
  private void updateToolMenuItem(String tabName) {
    ShowToolPaletteAction toolTreeAction = (ShowToolPaletteAction) Application.getInstance()
        .getActionFactory().getAction(
            "DE.allevel.ad.pdraw.action.ShowToolPaletteAction");
    if("Diagrams".equals(tabName)) {
      BorderPanel toolTreePanel = fWindowManager
          .getBorderPanel("Diagrams.toolTreePanel");
      toolTreeAction.setSelected(toolTreePanel.isOpened());
    } else if("Project".equals(tabName)) {
      BorderPanel toolTreePanel = fWindowManager
          .getBorderPanel("Project.toolTreePanel");
      toolTreeAction.setSelected(toolTreePanel.isOpened());
    }
  }

  /**
   * Order matters. The tab content must exist before initEditor, because
   * updateProjectTitleButtonStatus looks up the Project info window. The standard toolbar panel
   * must also be initialized before updateMenuForDefaultEditor adds a toolbar to it.
   */
  public void initMainUI() {
    /*
     * Initialize the standard tool-bar panel, and add it to the top of this
     * surface.
     */
    fWindowManager.initToolbarPanel("Standard", BorderLayout.NORTH);

    /*
     * Initialize tool-tree panel, log window panel and mdi view panel for the
     * tab(Diagrams, Project).
     */
    initTabContent("Diagrams");
    initTabContent("Project");

    /*
     * Add the status line to the south of this surface.
     */
    fStatusLine = new LogoComfortStatusLine();
    addStatusLine(fStatusLine);

    /*
     * Add the standard tool-bar panel to this surface.
     */
    this.add(fWindowManager.getToolbarPanel("Standard"));

    initEditor();

    activeDefaultMode();
  }

  private void activeDefaultMode() {
    // The property defaults to true; only an explicit false switches the standard toolbar panel to
    // the Project tab.
    boolean isProjectEditor = LogoProperties.instance().getBooleanProperty(
        "drawing.defaultTabDisplay", true);
    if(!isProjectEditor) {
      ((StandardToolBarPanel) fWindowManager.getToolbarPanel("Standard"))
          .activeTab("Project");
    }
  }

  private void initEditor() {

    // Creates the project document first if no network drawing editor exists yet, so the default
    // editor and the Project panels have something to show.
    if(NetworkProject.getInstance().getNetworkDrawingEditor() == null) {
      Application.getInstance().newDocument(new NetworkProjectEditorInfo(),
          false);
    }

    Editor defaultEditor = fApplication.getDefaultEditor();
    this.updateMenuForDefaultEditor(defaultEditor);

    updateProjectTitleButtonStatus();

    this.setVisible(true);
    this.validate();
    this.repaint();

  }

  /**
   * With a default editor, that editor's menu manager builds the menu bar and the default toolbar;
   * the toolbar gets separators and is added to the standard toolbar panel. Without one, the
   * application's own menu bar and toolbar are used.
   */
  private void updateMenuForDefaultEditor(Editor defaultEditor) {
    if(defaultEditor != null) {
      defaultEditor.getMenuManager()
          .getDefaultActionGroup(
              fApplication.getMenuManager().getMenuActionGroup(null));
      JMenuBar defaultMenuBar = defaultEditor.getMenuManager()
          .getDefaultMenuBar(
              fApplication.getMenuManager().buildMenuActionGroup(null));
      this.setJMenuBar(defaultMenuBar);

      JComponent standardToolBarPanel = fWindowManager
          .getToolbarPanel("Standard");
      // The cast requires the default toolbar to be a HideableToolBar, or a ClassCastException is
      // thrown.
      HideableToolBar defaultToolBar = (HideableToolBar) defaultEditor
          .getMenuManager().getDefaultToolBar(
              fApplication.getToolbarActionGroup());
      setSeparatorOfDefaultToolBar(defaultToolBar);
      standardToolBarPanel.add(defaultToolBar);
    } else {
      fApplication.getMenuManager()
          .getMenuActionGroup(null);
      this.setJMenuBar(fApplication.getMenuManager().getMenuBar(null));
      JComponent standardToolBarPanel = fWindowManager
          .getToolbarPanel("Standard");
      standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));
    }
  }

  /**
   * Requires the network view container to sit directly in a JSplitPane that uses ViewSplitPaneUI;
   * otherwise the casts throw ClassCastException.
   */
  private void updateProjectTitleButtonStatus() {
    BorderPanel borderPanel = fWindowManager
        .getBorderPanel("Project.Infowindow");
    StandardViewContainerPanel networkViewPanel = borderPanel
        .getBorderPanelPane().getStandardViewContainer(
            "active_panel_controller_id_net_view");

    ViewSplitPaneUI splitPanelUI = (ViewSplitPaneUI) ((JSplitPane) networkViewPanel
        .getParent()).getUI();
    splitPanelUI.updateDividerStatus();
  }

  /**
   * Add the separator to the default tool bar.
   * 
   * @param defaultToolBar
   */
  private void setSeparatorOfDefaultToolBar(HideableToolBar defaultToolBar) {
    // Checks the positions 5, 10, 13, 16, 19 and 22 and adds a separator only where a
    // RolloverButton sits. The count is read again on each pass, so the bound follows any
    // components the separator call adds.
    for(int i = 0; i < defaultToolBar.getComponentCount(); i++) {
      if(i == 5 && defaultToolBar.getComponent(5) instanceof RolloverButton
          || i == 10 && defaultToolBar.getComponent(10) instanceof RolloverButton
          || i == 13 && defaultToolBar.getComponent(13) instanceof RolloverButton
          || i == 16 && defaultToolBar.getComponent(16) instanceof RolloverButton
          || i == 19 && defaultToolBar.getComponent(19) instanceof RolloverButton
          || i == 22 && defaultToolBar.getComponent(22) instanceof RolloverButton) {
        defaultToolBar.addSeparator(20, 4, i);
      }
    }
  }

  /**
   * Add the status line on the south of this surface.
   * @param status
   */
  private void addStatusLine(StatusLine status) {
    // Placed south in the BorderLayout; only a LogoComfortStatusLine also gets the modem status
    // and the log hookup.
    add(status, BorderLayout.SOUTH);
    if(status instanceof LogoComfortStatusLine) {
      setStatusLineListener((LogoComfortStatusLine) status);
    }
  }

  /**
   * Connects the status line to the shared Log. Through the listener, an arriving message opens
   * the active tab's info window, and a false hasMessage closes it.
   */
  private void setStatusLineListener(LogoComfortStatusLine status) {
    status.setModemStatus(Modem.getModemStatus());
    Log.getInstance().setStatusLine(status);
    status
        .setMessageListener(new LogoComfortStatusLine.LogMessageListener() {
          @Override
          public void messageArrive(boolean hasMessage) {
            String logWindowId = "";
            String tabName = fApplication.getActiveTabName();
            if("Diagrams".equals(tabName)) {
              logWindowId = "Diagrams.Infowindow";
            } else if("Project".equals(tabName)) {
              logWindowId = "Project.Infowindow";
            }
            BorderPanel logWindow = getLogWindow(logWindowId);
            logWindow.setOpened(hasMessage);
          }
        });
  }

  /**
   * Removes the action toolbar from the diagram view inside the active info window panel.
   */
  public void removeDiagramsToolBar() {
    BorderPanel borderPanel = fWindowManager.getActiveInfoWindowBorderPanel();
    borderPanel.getBorderPanelPane().getStandardViewContainer(
        "active_panel_controller_id_diagram_view")
        .removeActionToolBar();
  }

  private JMenuBar getJMenuBar() {
    return fWindow.getJMenuBar();
  }

  private void setJMenuBar(JMenuBar menuBar) {
    fWindow.setJMenuBar(menuBar);
  }

  /*
   * @see javax.swing.JComponent#getDropTarget()
   */
  @Override
  public DropTarget getDropTarget() {
    return fDropTarget;
  }

  public StatusLine getStatusLine() {
    return fStatusLine;
  }

  /**
   * Creates the tab's tool-tree panel on the west side and fills its trees.
   */
  private BorderPanel initToolTreePanel(String toolTreePanelId) {
    /*
     * Initialize the tool-tree panel and add it to the west of application
     * surface.
     */
    BorderPanel toolTreePanel = fWindowManager.initBorderPanel(toolTreePanelId,
        BorderLayout.WEST);
    setTreeContent(toolTreePanel, toolTreePanelId);
    return toolTreePanel;
  }

  /**
   * Diagrams gets the diagram tree and Project gets the network project tree. Both get an empty
   * instructions tree, and any other id gets only that empty tree.
   */
  private void setTreeContent(BorderPanel toolTreePanel, String toolTreePanelId) {
    /*
     * Initialize the tree panel of tool-tree panel(Project tree and tooltree
     * tab)
     */
    if("Diagrams.toolTreePanel".equals(toolTreePanelId)) {
      StandardTreePalettePanel diagramsPalette = toolTreePanel
          .getToolTreePalette();
      diagramsPalette.getTreePanel().setViewportView(
          NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
    }

    /*
     * Show an empty tree on the instructions palette
     */
    StandardTreePalettePanel instructionsPalette = toolTreePanel
        .getInstructionsPalette();

    // An empty String array gives a JTree with no rows. It is styled like the palette trees:
    // 19-pixel rows and a PaletteTreeLineUI given white and the same row height.
    final int rowHeight = 19;
    String[] ttt = new String[0];
    JTree tree = new JTree(ttt);
    tree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
    tree.setRowHeight(rowHeight);
    PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, rowHeight);
    tree.setUI(treeUI);
    instructionsPalette.getTreePanel().setViewportView(tree);

    if("Project.toolTreePanel".equals(toolTreePanelId)) {
      StandardTreePalettePanel projectPalette = toolTreePanel
          .getToolTreePalette();
      projectPalette.getTreePanel().setViewportView(
          NetworkProject.getInstance().getNetworkProjectTreeTool()
              .getNetworkProjectTree());
    }
  }

  private BorderPanel getLogWindow(String infoWindowId) {
    BorderPanel logWindow = fWindowManager.getBorderPanel(infoWindowId);
    return logWindow;
  }

  /**
   * Creates the tab's info window on the south side, hands it to the shared Log, and starts it
   * closed until a message opens it.
   */
  private BorderPanel initLogWindow(String infoWindowId) {
    /*
     * Initialize the log-window panel(log window and diagram view) to the south
     * of application surface.
     */
    BorderPanel logWindow = fWindowManager.initBorderPanel(infoWindowId,
        BorderLayout.SOUTH);
    /*
     * Initialize log window
     */
    Log.getInstance().initBorderPanel(logWindow);

    logWindow.setOpened(false);
    return logWindow;
  }

  /**
   * Maps a tab name to its panel ids. A name other than Diagrams or Project leaves both ids empty.
   */
  private void initTabContent(String tabName) {
    String toolTreePanelId = "";
    String infoWindowId = "";
    if("Diagrams".equals(tabName)) {
      toolTreePanelId = "Diagrams.toolTreePanel";
      infoWindowId = "Diagrams.Infowindow";
    } else if("Project".equals(tabName)) {
      toolTreePanelId = "Project.toolTreePanel";
      infoWindowId = "Project.Infowindow";
    }

    initToolTreePanel(toolTreePanelId);
    initLogWindow(infoWindowId);

    /*
     * Initialize default mdi view panel which is to the center of
     * application surface.
     */
    initDefaultMDIComponent(tabName);
  }

  /**
   * Installs the MDI component for no view (null) as the tab's first center content.
   */
  private void initDefaultMDIComponent(String tabName) {
    JComponent viewPanel = fWindowManager.getViewPanel(tabName);
    viewPanel.add(fApplication.getMDIManager(tabName).getMDIComponent(null));
  }

  /**
   * Used when no editor is shown, to put the tab's default tree content back.
   */
  private void updateToolTreePanel(String tabName) {
    String toolTreePanelId = "";
    if("Diagrams".equals(tabName)) {
      toolTreePanelId = "Diagrams.toolTreePanel";
    } else if("Project".equals(tabName)) {
      toolTreePanelId = "Project.toolTreePanel";
    }

    BorderPanel toolTreePanel = fWindowManager.getBorderPanel(toolTreePanelId);
    setTreeContent(toolTreePanel, toolTreePanelId);
  }

  /**
   * @param isTabChanging
   *          The isTabChanging to set.
   */
  public void setTabChanging(boolean isTabChanging) {
    this.isTabChanging = isTabChanging;
  }

  /**
   * The window closes first, and only then are the window states saved.
   */
  public void close() {
    getWindow().close();
    fWindowManager.saveWindowStates();
  }

}
