/*
 * Builds a top-level JFrame and uses itself as the frame's content pane, so menu bar, title and
 * icon calls are forwarded to that frame. It tracks one editor per key: "Project" for
 * LogoComfortNet editors, and the active tab name for any other editor. setEditor swaps the menu
 * bar, status line, view-panel MDI content and desktop panel when the editor changes. initEditor
 * has to run once the window manager exists; it builds the tool tree and info window panels of
 * both the "Diagrams" and "Project" tabs, makes sure a network project editor exists, and then
 * installs the default content through setEditor(null). Lists of files dropped on the frame or on
 * the panel are loaded through the application one by one.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.BorderPanelPane.BorderPanel;
import DE.allevel.ad.logo.app.comp.BorderPanelPane.StandardViewContainerPanel;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;
import DE.allevel.ad.logo.app.comp.ViewSplitPaneUI;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.action.ShowToolPaletteAction;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.help.Map.ID;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * application surface specifies the surface of an application, top level window
 * and also the direct content panels.
 * 
 * It then plays role as an application main window and view coordinator.
 */
public class ApplicationSurface extends JPanel {

	/**
	 * Creates no frame, editor map or window manager, so every reference field stays null and
	 * isTabChanging stays false.
	 */
	protected ApplicationSurface() {
	}


	public ApplicationSurface(Application application, String title) {

		super();

		fWindow = new JFrame();
		// Maps a press of Alt alone (ALT_MASK, onKeyRelease false) anywhere in the focused frame
		// to the action key "repaint".
		fWindow.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(
						KeyEvent.VK_ALT, 
						InputEvent.ALT_MASK, 
						false),
				"repaint");


		// Clicking the frame's close box neither hides nor disposes it, so any close handling has
		// to come from a window listener.
		fWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		Object dynamicLayoutSupported = Toolkit.getDefaultToolkit().getDesktopProperty("awt.dynamicLayoutSupported");
		// Dynamic layout is switched on only when the toolkit reports the desktop property as
		// Boolean true; any other value leaves the toolkit setting as it is.
		if (dynamicLayoutSupported instanceof Boolean && ((Boolean) dynamicLayoutSupported).booleanValue() == true) {
			Toolkit.getDefaultToolkit().setDynamicLayout(true);
		}
		fWindow.setTitle(title);
		fWindow.setName(title);
		// The panel itself is what the frame displays, so this panel's BorderLayout children make
		// up the whole window content.
		fWindow.setContentPane(this);
		editors = new HashMap<String, Editor>();

        // One handler serves two drop targets, one on the frame and one on this panel. The frame
        // keeps its own target, but fDropTarget is overwritten and ends up holding the panel's
        // target, which getDropTarget returns.
        final DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();
        fDropTarget = new DropTarget(fWindow, dragAndDropHandler);
        //das Ganze nochmal fuer this
        fDropTarget = new DropTarget(this, dragAndDropHandler);


		fApplication = application;

		fWindowManager = new WindowManager();

		setBackground(Global.BACKGROUND_COLOR_APP);
		
		setLayout(new BorderLayout());
		
		// Binds the help key to the help set's home ID on the root pane; a missing home ID is
		// reported through LogoError instead.
		try {
			ID homeID =  LogoHelp.getHelpSet().getHomeID();		
			if (homeID == null)
				new LogoError(this, "Internal error in Helpfile. No homeID defined").display();
			else LogoHelp.getHelpBroker().enableHelpKey(fWindow.getRootPane(), homeID.id, null);
		} catch (ProgramException arg) {
			// A ProgramException from the help lookup is shown but does not stop construction.
			arg.display(null, null);
		}
		
	}

	public Window getWindow() {
		return fWindow;
	}

	public WindowManager getWindowManager() {
		return fWindowManager;
	}

	/**
	 * set an editor for its views that support an editor
	 * 
	 * 
	 * @param aEditor
	 *            Editor
	 */
	public void setEditor(Editor aEditor) {
		// Looks up the editor installed under this editor's key, "Project" for LogoComfortNet and
		// the active tab name otherwise, so that a repeated call can be detected.
		Editor tmpEditor = null;
		if (aEditor != null) {
			if (aEditor instanceof LogoComfortNet) {
				tmpEditor = editors.get("Project");
			} else {
				tmpEditor = editors.get(getActiveTabName());
			}
		}
		// Returns early when the same editor is already installed and no tab change is in
		// progress; a LogoComfortNet editor is still reactivated. Example: calling setEditor(net)
		// twice only calls activate the second time.
		if (aEditor != null && !isTabChanging && aEditor == tmpEditor) {
			if (aEditor instanceof LogoComfortNet) {
				aEditor.activate(this);
			}
			return;
		}
		// Looks the key up again, this time also for a null argument, which always resolves to the
		// active tab name.
		if (aEditor instanceof LogoComfortNet) {
			tmpEditor = editors.get("Project");
		} else {
			tmpEditor = editors.get(getActiveTabName());
		}

		// The outgoing editor is deactivated before its entry is replaced.
		if (tmpEditor != null) {
			tmpEditor.deactivate();
		}

		// Any open menu of the old menu bar is closed before setJMenuBar swaps the bar.
		if (getJMenuBar() instanceof LogoJMenuBar) {
			((LogoJMenuBar) getJMenuBar()).closeAllMenus();
		}		
		// The panel stays hidden while its children are removed and rebuilt, and is shown again at
		// the end.
		setVisible(false);
		// A non-null editor replaces the entry under its key; null removes the active tab's entry.
		// When no tab is active, the key is null, which HashMap accepts.
		if (aEditor != null) {
			if (aEditor instanceof LogoComfortNet) {
				editors.remove("Project");
				editors.put("Project", aEditor);
			} else {
				editors.remove(getActiveTabName());
				editors.put(getActiveTabName(), aEditor);
			}			
		} else {
			editors.remove(getActiveTabName());
		}	
		// This clears the status line and the desktop panel as well; both are added back further
		// down.
		removeAll();
		if (aEditor != null) {
			// The new editor provides both the status line and the menu bar, which is built with
			// the application's menu action group.
			fStatusLine = aEditor.getStatusLine();
			this.setJMenuBar(aEditor.getMenuManager().getMenuBar(Application.getInstance().getMenuActionGroup()));

			JComponent viewPanel = null;
			if (aEditor instanceof LogoComfortNet) {
				viewPanel = fWindowManager.getViewPanel("Project");
			} else {
				viewPanel = fWindowManager.getViewPanel(getActiveTabName());
			}	
			// The view panel ends up holding exactly one MDI component, the one for the new
			// editor's view. Without an active tab there may be no view panel to fill.
			if (viewPanel != null) {
				viewPanel.removeAll();
			}
			if (aEditor instanceof LogoComfortNet) {				
				viewPanel.add(fApplication.getMDIManager("Project").getMDIComponent(aEditor.getView()));
				// Only the "Project" windows are closed for a LogoComfortNet editor, while every
				// window is closed for other editors.
				fWindowManager.closeAllWindows("Project");
			} else {			
				if (viewPanel != null) {
					viewPanel.add(fApplication.getMdiManager().getMDIComponent(aEditor.getView()));
				}
				fWindowManager.closeAllWindows();
			}			
			// The editor is activated only after its view sits inside the view panel.
			aEditor.activate(this);
			setVisible(true);
		} else {
			// With no editor, the default editor's menus and toolbar are installed, a fresh status
			// line is created, and the active tab's palette and info window panels are rebuilt.
			Editor defaultEditor = fApplication.getDefaultEditor();
			updateForDefaultEditor(defaultEditor);
			fStatusLine = new LogoComfortStatusLine();
			initTabContent(getActiveTabName());
		}
		if (fStatusLine != null) {
			addStatusLine(fStatusLine);
		}
		// Keeps the checked state of the info window and tool palette menu items in line with the
		// panels of the same key.
		if (aEditor instanceof LogoComfortNet) {
			updateInfoWindowMenuItem("Project");   
			updateToolMenuItem("Project");
		} else {
			updateInfoWindowMenuItem(getActiveTabName());  
			updateToolMenuItem(getActiveTabName());
		}

		// Added without a constraint, the desktop panel takes BorderLayout.CENTER, with the status
		// line at SOUTH.
		this.add(fWindowManager.getDesktopPanel());
		this.setVisible(true);
		this.validate();
		this.repaint();
	}
	
	/**
	 * Activate Start Editor without remove it in ApplicationSurface.
	 * 
	 * 
	 * @param aEditor
	 *            Editor
	 */
	public void activateStartDiagramEditor(Editor aEditor) 
	{	
		// Only activates the editor; the editor map, menus and panels are left as they are.
		aEditor.activate(this);
	}
	
	private void updateLogWindow(String tabName)
	{
		// Closes the info window of the named tab; any other tab name changes nothing.
		if ("Diagrams".equals(tabName)) {			
				getLogWindow("Diagrams.Infowindow").setOpened(false);
		} else if ("Project".equals(tabName)) {		
				getLogWindow("Project.Infowindow").setOpened(false);
		}		
		
	}
	
	private void updateInfoWindowMenuItem(String tabName)
	{
		// The action is looked up by class name, and its selected state mirrors the open state of
		// the tab's info window. For other tab names the action is left untouched.
		ShowMessageWindowAction action = (ShowMessageWindowAction) Application.getInstance().getActionFactory().getAction(
				"DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
		if ("Diagrams".equals(tabName)) {			
				action.setSelected(getLogWindow("Diagrams.Infowindow").isOpened());	
		} else if ("Project".equals(tabName)) {
				action.setSelected(getLogWindow("Project.Infowindow").isOpened());
		}
	}
	
	private void updateToolMenuItem(String tabName)
	{		
		ShowToolPaletteAction toolTreeAction = (ShowToolPaletteAction) Application.getInstance().getActionFactory().
			getAction("DE.allevel.ad.pdraw.action.ShowToolPaletteAction");		
		// Reads the panels of the application's active surface, which need not be this one.
		WindowManager windowManager = Application.getInstance().getActiveApplicationSurface().getWindowManager();		
		if ("Diagrams".equals(tabName)) {
				BorderPanel toolTreePanel = windowManager.getToolTreeBorderPanel("Diagrams.toolTreePanel");
				toolTreeAction.setSelected(toolTreePanel.isOpened());	
		} else if ("Project".equals(tabName)) {
				BorderPanel toolTreePanel = windowManager.getToolTreeBorderPanel("Project.toolTreePanel");
				toolTreeAction.setSelected(toolTreePanel.isOpened());	
		}
	}

	/**
	 * init editor. This method is called after all components inside
	 * application surface created e.g. toolTree, projectTree etc
	 */
	public void initEditor() {
		// Order matters: menus and toolbar first, then the view panel, then both tabs' panels, the
		// status line and the desktop panel, and finally setEditor(null).
		Editor defaultEditor = fApplication.getDefaultEditor();
		updateForDefaultEditor(defaultEditor);
		updateTabViewPanel(defaultEditor);

		// Both tabs get their panels, whichever tab is active.
		initTabContent("Diagrams");
		initTabContent("Project");

		fStatusLine = new LogoComfortStatusLine();
		addStatusLine(fStatusLine);

		// Both info windows start closed.
		getLogWindow("Diagrams.Infowindow").setOpened(false);
		getLogWindow("Project.Infowindow").setOpened(false);

		this.add(fWindowManager.getDesktopPanel());

		/**
		 * After tabbedPanel is installed, we have to let application to create
		 * default network project editor.
		 */
		if (NetworkProject.getInstance().getNetEditor() == null) {
			// A network project editor is created only if none exists yet.
			Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
		}

		// Installs the default editor content for the active tab.
		this.setEditor(null);

		this.setVisible(true);
		// Runs after the surface is made visible and reads the split pane that holds the network
		// view.
		updateTitleButtonStatus();
		this.validate();
		this.repaint();
	}

	private void updateForDefaultEditor(Editor defaultEditor) {
		// With an editor, its menu bar and its default toolbar (with separators added) replace the
		// current ones. Without one, the application's own menu bar and toolbar are used. In both
		// cases every window is closed first.
		if (defaultEditor != null) {
			defaultEditor.setApplication(fApplication);
			defaultEditor.setApplicationSurface(this);
			defaultEditor.getMenuManager().getDefaultActionGroup(
					fApplication.getMenuManager().getMenuActionGroup(null));		
			JMenuBar defaultMenuBar = defaultEditor.getMenuManager().
					getDefaultMenuBar(fApplication.getMenuManager().buildMenuActionGroup(null));			
			this.setJMenuBar(defaultMenuBar);

			// Removes all windows from windowManger
			this.fWindowManager.closeAllWindows();

			// The standard toolbar is a JPanel in the north BorderPanelPlane			
			JComponent standardToolBarPanel = this.getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);

			// Updates the toolbar for current editor						
			HideableToolBar defaultToolBar = (HideableToolBar) defaultEditor.getMenuManager().getDefaultToolBar(
					fApplication.getToolbarActionGroup());
			// Separators are inserted into the toolbar before it is added to the north "Standard"
			// panel.
			setSeparatorOfDefaultToolBar(defaultToolBar);			
			standardToolBarPanel.add(defaultToolBar);
		} else {
			fApplication.getMenuManager().getMenuActionGroup(null);
			this.setJMenuBar(fApplication.getMenuManager().getMenuBar(null));

			// Removes all windows from windowManger
			this.fWindowManager.closeAllWindows();

			// The standard toolbar is a JPanel in the north BorderPanelPlane
			JComponent standardToolBarPanel = this.getWindowManager().getToolbarPanel("Standard", BorderLayout.NORTH);

			standardToolBarPanel.add(fApplication.getMenuManager().getToolBar(null));
		}
	}

	private void updateTitleButtonStatus() {
		// Requires the network view's parent to be a JSplitPane with a ViewSplitPaneUI, otherwise
		// the casts throw ClassCastException.
		BorderPanel borderPanel = Application.getInstance().getActiveApplicationSurface().getWindowManager().getBorderPanel("Project.Infowindow",
				BorderLayout.SOUTH, new Dimension(200, 100));
		StandardViewContainerPanel networkViewPanel = borderPanel.getBorderPanelPane().getNetworkStandardView();
		ViewSplitPaneUI splitPanelUI = (ViewSplitPaneUI) ((JSplitPane) networkViewPanel.getParent()).getUI();
		splitPanelUI.updateDividerStatus();
	}

	private void setSeparatorOfDefaultToolBar(HideableToolBar defaultToolBar) {
		// The loop bound is read on each pass, and a separator is added at index 5, 10, 13, 16, 19
		// or 22 only when a RolloverButton sits there. Example: a 12-component toolbar is checked
		// only at 5 and 10.
		for (int i = 0; i < defaultToolBar.getComponentCount(); i++) {			
			if ((i == 5 && (defaultToolBar.getComponent(5) instanceof RolloverButton))
					|| (i == 10 && (defaultToolBar.getComponent(10) instanceof RolloverButton))
					|| (i == 13 && (defaultToolBar.getComponent(13) instanceof RolloverButton))
					|| (i == 16 && (defaultToolBar.getComponent(16) instanceof RolloverButton))
					|| (i == 19 && (defaultToolBar.getComponent(19) instanceof RolloverButton))
					|| (i == 22 && (defaultToolBar.getComponent(22) instanceof RolloverButton)))
				defaultToolBar.addSeparator(20, 4, i);
		}
		
	}

	/**
	 * Fills the view panel with an MDI component for a null view. For anything other than a
	 * LogoComfortNet editor, an active tab must exist, since its name is read without a null
	 * check.
	 */
	private void updateTabViewPanel(Editor defaultEditor) {
		JComponent viewPanel = null;
		if (defaultEditor != null && defaultEditor instanceof LogoComfortNet) {
			viewPanel = fWindowManager.getViewPanel("Project");
		} else {
			viewPanel = fWindowManager.getViewPanel(fWindowManager.getActiveTab().getName());
		}		
		
		if (viewPanel != null) {
			viewPanel.removeAll();
			if (defaultEditor != null && defaultEditor instanceof LogoComfortNet) {				
				viewPanel.add(fApplication.getMDIManager("Project").getMDIComponent(null));
			} else {			
				viewPanel.add(fApplication.getMdiManager().getMDIComponent(null));
			}		
		}
	}
	
	/**
	 * The status line goes to SOUTH. Only a LogoComfortStatusLine gets the modem status, is
	 * registered with Log and gets the message listener.
	 */
	private void addStatusLine(StatusLine statusLine) {
		this.add(statusLine, BorderLayout.SOUTH);
		if (statusLine instanceof LogoComfortStatusLine)
			setStatusLineListener((LogoComfortStatusLine) statusLine);
	}

	private void setStatusLineListener(LogoComfortStatusLine statusLine) {
		statusLine.setModemStatus(Modem.getModemStatus());		
		Log.getInstance().setStatusLine(statusLine);
		statusLine.setMessageListener(new LogoComfortStatusLine.LogMessageListener() {
			public void messageArrive(boolean isActive) {
				// Opens or closes the active tab's info window to match isActive when a log
				// message arrives.
				String logWindowId = "";
				String tabName = getActiveTabName();
				if ("Diagrams".equals(tabName)) {			
						logWindowId = "Diagrams.Infowindow";   
				} else if ("Project".equals(tabName)) {	
						logWindowId = "Project.Infowindow";   
				}				
				BorderPanel logWindow = getLogWindow(logWindowId);
				logWindow.setOpened(isActive);
			}
		});

	}
	
	public void removeDiagramsToolBar() {		
		// Removes the action toolbar from the diagrams view of the info window panel that is
		// currently active.
		BorderPanel borderPanel = fWindowManager.getActiveInfoWindowBorderPanel();
		borderPanel.getBorderPanelPane().getDiagramsStandardView().removeActionToolBar();
	}

	public JMenuBar getJMenuBar() {
		return fWindow.getJMenuBar();
	}
	public void setJMenuBar(JMenuBar menuBar) {
		fWindow.setJMenuBar(menuBar);
	}

	public void setTitle(String title) {
		fWindow.setTitle(title);
	}

	public String getTitle() {
		return fWindow.getTitle();
	}

	public void setIconImage(Image iconImg) {
		fWindow.setIconImage(iconImg);
	}

	public Editor getEditor() {
		// Reads only the active tab's entry, so a LogoComfortNet editor stored under "Project" is
		// returned only while the "Project" tab is active.
		return (Editor) editors.get(getActiveTabName());
	}

	/**
	 * Returns the drop target registered on this surface.
	 */
	@Override
	public DropTarget getDropTarget() {
		return fDropTarget;
	}

	public StatusLine getStatusLine() {
        return fStatusLine;
	}

	/**
	 * inner class which serves as a target for drag & drop operation the
	 * objects are files, the action is opening the file in an editor
	 */

	protected class DragAndDropHandler implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
			// Only file lists are accepted; every other flavor is rejected during the drag.
			if (dropTargetDragEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			else
				dropTargetDragEvent.rejectDrag();
		}

		public void dragExit(DropTargetEvent dropTargetEvent) {
		}

		public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
		}

		public void drop(DropTargetDropEvent dropTargetDropEvent) {
			try {
				Transferable tr = dropTargetDropEvent.getTransferable();
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					// The drop is accepted and reported complete before any file is loaded, so
					// load time and load results don't affect the drag outcome.
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					if (!fileList.isEmpty()) {
						// An empty list leaves the window where it is.
						getWindow().toFront();
					}
					dropTargetDropEvent.dropComplete(true);
					Iterator fileIterator = fileList.iterator();
					while (fileIterator.hasNext()) {
						File file = (File) fileIterator.next();
						// Each file is loaded in list order.
						fApplication.loadDocument(file, false);
					}
				} else {
					dropTargetDropEvent.rejectDrop();
				}

			} catch (IOException io) {
				// Read and flavor failures print a stack trace and then reject the drop.
				io.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			} catch (UnsupportedFlavorException ufe) {
				ufe.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			}

		}

		public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
		}

	}

	private BorderPanel getToolTreePanel(String toolTreePanelId) {
		// The width comes from properties with a default of 230, and 0 falls back to 230. Example:
		// an ID other than the two tab IDs gives width 0, and then 230.
		int width = this.getPaletteTreeWidth(toolTreePanelId);
		if (width == 0)
			width = 230;
		final BorderPanel toolTreePanel = this.getWindowManager().getBorderPanel(toolTreePanelId,
				BorderLayout.WEST, new Dimension(width, 200));
		toolTreePanel.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);			
		if ("Diagrams.toolTreePanel".equals(toolTreePanelId)) {
			StandardTreePalettePanel diagramsPalette = toolTreePanel.getDiagramsPalette();		
			diagramsPalette.getTreePanel().setViewportView(
					NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree());
		}		
		// Every palette's instructions view is replaced by an empty JTree (an empty array gives
		// zero rows) with row height 19 and a PaletteTreeLineUI.
		StandardTreePalettePanel instructionsPalette = toolTreePanel.getInstructionsPalette();
		// hide tree instruction
		int rowHeight = 19;
		String[] ttt = {};
		JTree tree = new JTree(ttt);
		tree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
		tree.setRowHeight(rowHeight);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, rowHeight);

		tree.setUI(treeUI);
		instructionsPalette.getTreePanel().setViewportView(tree);
		// end hide tree instruction
		if ("Project.toolTreePanel".equals(toolTreePanelId)) {
			StandardTreePalettePanel projectPalette = toolTreePanel.getProjectPalette();
			projectPalette.getTreePanel().setViewportView(
					NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
		}
		// The palette can be neither closed nor maximized, and when floating it stays on top
		// without resizing itself.
		toolTreePanel.setClosable(false);
		toolTreePanel.setMaximizable(false);
		toolTreePanel.setTitle(Language.getString("toolbar.title.tools", "Tree"));
		toolTreePanel.getBorderPanelPane().setFloatingBorderPanelAlwaysOnTop(true);
		return toolTreePanel;
	}

	private int getPaletteTreeWidth(String toolTreePanelId) {
		// Only the two known palette IDs read a width property; any other ID returns 0.
		int width = 0;
		if ("Diagrams.toolTreePanel".equals(toolTreePanelId)) {
			width = LogoProperties.instance().getIntProperty("Diagrams.toolTreePanel.width", 230);
		} else if ("Project.toolTreePanel".equals(toolTreePanelId)) {
			width = LogoProperties.instance().getIntProperty("Project.toolTreePanel.width", 230);
		}
		return width;
	}

	private BorderPanel getLogWindow(String infoWindowId) {
		// Docks at SOUTH with a 200 by 100 size. The flags are applied on every call, but Log
		// initializes the panel only the first time it is created.
		BorderPanel logWindow = this.getWindowManager().getBorderPanel(infoWindowId,
				BorderLayout.SOUTH, new Dimension(200, 100));
		logWindow.getBorderPanelPane().setFloatingBorderPanelAutoResized(false);		
		logWindow.setMaximizable(false);
		logWindow.setMinimizable(false);
		if (logWindow.isNewlyCreated())
			Log.getInstance().initBorderPanel(logWindow);
		return logWindow;
	}

	private void initTabContent(String tabName) {		
		// Maps a tab name to its palette and info window IDs.
		String toolTreePanelId = "";
		String infoWindowId = "";
		if ("Diagrams".equals(tabName)) {
			toolTreePanelId = "Diagrams.toolTreePanel";
			infoWindowId = "Diagrams.Infowindow";   
		} else if ("Project".equals(tabName)) {
			toolTreePanelId = "Project.toolTreePanel";
			infoWindowId = "Project.Infowindow";   
		}

		getToolTreePanel(toolTreePanelId);
		getLogWindow(infoWindowId);
	}
	
	public String getActiveTabName() {
		String activeTabName = null;
		// Returns null when no tab is active.
		if (fWindowManager.getActiveTab() != null) {
			activeTabName = fWindowManager.getActiveTab().getName();
		}
		return activeTabName;
	}
	
	/**
	 * While this is true, setEditor rebuilds the surface even when the same editor is passed
	 * again.
	 */
	public void setTabChanging(boolean isChanging) {
		isTabChanging = isChanging;
	}

	/***
	 * Instance of the DropTarget.
	 */
	private java.awt.dnd.DropTarget fDropTarget;

	/**
	 * The frame that shows this panel; menu bar, title and icon calls go to it.
	 */
	protected JFrame fWindow;

	protected Application fApplication;

	protected StatusLine fStatusLine;

	protected WindowManager fWindowManager;
	
	/**
	 * Editors keyed by "Project" or by tab name, as set in setEditor.
	 */
	protected Map<String, Editor> editors;
	
	private boolean isTabChanging = false;
}
