/*
 * Builds a panel holding a two-tab pane, Diagrams at index 0 and Project at index 1. Every
 * BorderPanelPane added to it goes into the tab named by the prefix of its id, while other
 * components, such as tool bars, go into this panel's own border layout. The tab pane is put into
 * this panel, with its change listener, only when the first BorderPanelPane arrives. Switching
 * tabs gives the application surface the new tab's editor and deactivates the other tab's editor.
 * Dropping .lsc files on the Project tab header offers to save modified open copies, then runs the
 * device import on them.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.dialog.SelectImportDocumentToSaveControlPanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.dialog.SelectImportDocumentsToSavePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.ProjectDropTargetHandler;
import DE.allevel.ad.net.action.ImportCreateDeviceAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StandardToolBarPanel extends ToolBarPanel {

	/** serial No.*/
	private static final long serialVersionUID = 7791819019960609657L;
	
	/** tabbed pane */
	protected JTabbedPane tabbedPane;
	
	private JPanel diagramTabCom = null;
	
	private JPanel projectTabCom = null;

	/**
	 * Grey with red, green and blue each 0xAF (175), shown behind the tab pane.
	 */
	private final Color toolBarPanelBG = new Color(0xAF, 0xAF, 0xAF);
	
	private final Color tabbedPanelBG = Color.WHITE;
	
	public StandardToolBarPanel(Object toolBarPosition) {
		super(toolBarPosition);
		setLayout(new BorderLayout(0, 0));
		setName("StandardToolBarPanel");
		setBackground(toolBarPanelBG);
		
		tabbedPane = new JTabbedPane();
		// Scrolling tab layout keeps the tabs on one row instead of wrapping them.
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setUI(new FramworkTabbedPaneUI());
		tabbedPane.setBackground(tabbedPanelBG);
		
		// create tab1 and tab2 and add them to tabbedPane
		diagramTabCom = new JPanel(new BorderLayout());
		// These component names matter in showTab: JTabbedPane.add(Component, int) titles a
		// re-added tab with the component's name before setTitleAt replaces it with the localized
		// title.
		diagramTabCom.setName("Diagrams");
		// Tabs are found later by this localized title, so getTabTitle must use the same keys and
		// defaults as here.
		tabbedPane.addTab(Language.getString("tab.diagrams.title", "Diagrams"), diagramTabCom);
		
		projectTabCom = new JPanel(new BorderLayout());
		projectTabCom.setName("Project");
		tabbedPane.addTab(Language.getString("tab.project.title", "Project"), projectTabCom);
		
		ProjectTabDropTargetHandler dropTargetHandler = new ProjectTabDropTargetHandler();
		// drag & drop to project tab
		tabbedPane.setDropTarget(new DropTarget(tabbedPane, dropTargetHandler));
	}
	
	/**
	 * add the given component to this tool bar panel.
	 */
	public Component add(Component comp) {
		// Components that are neither BorderPanelPanes nor tool bars go to the center of this
		// panel's border layout; a JToolBar goes to the position held in fToolBarPosition.
		Object position = "Center";
		// for BorderPanelPane
		if (comp instanceof BorderPanelPane) {
			addBorderPanelPaneToTab((BorderPanelPane)comp);
		}
		else {
			if (comp instanceof JToolBar) {
				position = fToolBarPosition;
			}
			super.add(comp, position);
		}
		
		return comp;
	}
	
	/**
	 * add method has been override. By the method, the given BorderPanelPane will be added to corresponding tab, not the as referred panel.
	 */
	public void add(Component comp, Object constraints) {
		// Same routing as add(Component), so a BorderPanelPane never lands in this panel directly,
		// whatever constraints the caller passes.
		if (comp instanceof BorderPanelPane) {
			addBorderPanelPaneToTab((BorderPanelPane)comp);
		}
		else {
			super.add(comp, constraints);
		}
	}
	
	protected void addImpl(Component comp, Object constraints, int index) {
		// Container's other add overloads end in addImpl, so routing here too catches
		// BorderPanelPanes added through them.
		if (comp instanceof BorderPanelPane) {
			addBorderPanelPaneToTab((BorderPanelPane)comp);
		}
		else {
			super.addImpl(comp, constraints, index);
		}
	}
	
	/**
	 * add the given BorderPanelPane to the tab named by the prefix of its id
	 * 
	 * @param comp
	 */
	private void addBorderPanelPaneToTab(BorderPanelPane comp) {
		// For an id such as "Project.toolTreePanel" this yields "Project"; a prefix matching
		// neither tab leaves the pane unplaced but still installs the tab pane below.
		String tabName = getTabName(comp.getId());

		if ("Diagrams".equals(tabName)) {
			// Assumes both tabs are present in constructor order, Diagrams at index 0 and Project
			// at index 1; the cast holds because both tab components are JPanels.
			JPanel diagramTabCom = (JPanel)tabbedPane.getComponentAt(0);
			// Each tab panel has a BorderLayout, so a later pane for the same tab takes over the
			// center slot from an earlier one.
			diagramTabCom.add(comp, BorderLayout.CENTER);
		}
		else if ("Project".equals(tabName)) {
			JPanel projectTabCom = (JPanel)tabbedPane.getComponentAt(1);
			projectTabCom.add(comp, BorderLayout.CENTER);
		}
		// The tab pane has no parent until the first BorderPanelPane arrives, so it is added and
		// given its listener on that call; tabbedPane is not a BorderPanelPane, so the overridden
		// addImpl passes it straight to the superclass.
		if (tabbedPane.getParent() == null) {
			super.add(tabbedPane, BorderLayout.CENTER);
			tabbedPane.addChangeListener(new TabChangeListener());
		}
	}
	
	/**
	 * @param borderPanelPaneId
	 * @return the part of the id before the first "."
	 */
	private String getTabName(String borderPanelPaneId) {
		String tabName = "";
		if (borderPanelPaneId != null) {
			// Takes the text before the first dot, so "Diagrams.toolTreePanel" gives "Diagrams"; a
			// null id gives the empty string, which matches no tab.
			tabName = borderPanelPaneId.substring(0, borderPanelPaneId.indexOf("."));
		}
		return tabName;
	}
	
	/**
	 * get the current active tab
	 * 
	 * @return
	 */
	public Component getActiveTab() {
		return tabbedPane.getSelectedComponent();
	}
	
	public void activeTab (String tabName) {
		// Tabs are looked up by their localized title rather than by the internal name.
		int index = tabbedPane.indexOfTab(getTabTitle(tabName));
		tabbedPane.setSelectedComponent(tabbedPane.getComponentAt(index));
	}
	
	/**
	 * hide tab as its name
	 * 
	 * @param tabName
	 */
	public void hideTab (String tabName) {
		String tabTitle = getTabTitle(tabName);
		int index = tabbedPane.indexOfTab(tabTitle);
		// The removed tab's component stays referenced by diagramTabCom or projectTabCom, so
		// showTab can put it back later.
		tabbedPane.removeTabAt(index);
	}
	
	/**
	 * show tab as its name
	 * 
	 * @param tabName
	 */
	public void showTab (String tabName) {
		if ("Diagrams".equals(tabName)) {
			// Reinserts at the fixed index the tab had at construction, keeping Diagrams first and
			// Project second as addBorderPanelPaneToTab expects.
			tabbedPane.add(diagramTabCom, 0);
			tabbedPane.setTitleAt(0, Language.getString("tab.diagrams.title", "Diagrams"));
		}
		else if ("Project".equals(tabName)) {
			tabbedPane.add(projectTabCom, 1);
			tabbedPane.setTitleAt(1, Language.getString("tab.project.title", "Project"));
		}
	}
	
	/**
	 * Reacts to tab switches by handing the application surface the editor for the selected tab
	 * and moving focus state from the tab that was left to the one entered.
	 */
	private class TabChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Editor editor = null;
			// The cast requires the active MDI manager to be a tabbed-pane manager.
			AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager)Application.getInstance().getActiveMDIManager();
			View view = mdiManager.getActiveTopLevelView();
			if (view != null){
				editor = view.getEditor();
			}
			
			// With no open view, the Project tab (index 1) falls back to the network drawing
			// editor; the Diagrams tab then passes null to setEditor.
			if (editor == null) {
				if (tabbedPane.getSelectedIndex() == 1) {
					editor = NetworkProject.getInstance().getNetworkDrawingEditor();
				}
			}
			// The tab-changing flag is true only while setEditor runs, marking that editor change
			// as part of a tab switch.
			Application.getInstance().getApplicationSurface().setTabChanging(true);
			Application.getInstance().getApplicationSurface().setEditor(editor);
			Application.getInstance().getApplicationSurface().setTabChanging(false);
			String tabName = Application.getInstance().getActiveTabName();
			// deactivate the editor of the tab that was left
			String previousTabName = "Diagrams".equals(tabName) ? "Project" : "Diagrams";
			View previousActiveView = Application.getInstance().getMDIManager(previousTabName).getActiveTopLevelView();
			if (previousActiveView != null) {
				previousActiveView.getEditor().deactivate();
			}
			if ("Diagrams".equals(tabName)) {
				// Makes the active diagram's drawing view the editor's active view and refreshes
				// its selection; the casts require a LogoComfort editor and a LogoDrawingView
				// view.
				if (Application.getInstance().getActiveMDIManager().getActiveTopLevelView() != null ){
					//just for set DrawingView is selected
					View v = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor().getView();
					LogoComfort comfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
					comfort.setActiveView((LogoDrawingView) v);
					((LogoDrawingView) v).selectionChanged();
				}
				// Marks the Diagrams tool tree pane, found by its id, as selected.
				Application.getInstance().getWindowManager().getBorderPanel("Diagrams.toolTreePanel").getBorderPanelPane().setSelected(true);
			}
			else if ("Project".equals(tabName)) {
				// For Project, the network drawing view becomes the active panel, the project tree
				// re-fires its selection, its pane is marked selected and it becomes the window
				// manager's active tree.
				Util.activePanelController(NetworkProject.getInstance().getNetworkDrawingEditor().getView());
				NetworkProject.getInstance().getNetworkProjectTreeTool().selectionChanged();
				Application.getInstance().getWindowManager().getBorderPanel("Project.toolTreePanel").getBorderPanelPane().setSelected(true);
				Application.getInstance().getWindowManager().setActiveTree(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
			}
		}
		
	}
	
	/**
	 * Drop target handler for importing diagram files dropped on the project tab
	 */
	private class ProjectTabDropTargetHandler extends ProjectDropTargetHandler {

		/**
		 * A non-empty file list or a single path string is read, and every file's extension, as
		 * returned by Util.getFileExtension, must equal ".lsc" ignoring case; any other flavor, an
		 * empty list or an exception while reading rejects the drag.
		 */
		private boolean isDataSupported(DropTargetDragEvent dtde) {
			try {
				Transferable transfer = dtde.getTransferable();
				// for drag & drop on file system
				File[] diagrams = null;
				if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					// Get an array of files dragged from outside the tree.
					List fileList = (List)transfer.getTransferData(
							DataFlavor.javaFileListFlavor);
					if (fileList.isEmpty()) {
						return false;
					}
					diagrams = (File[])fileList.toArray(new File[0]);
				} 
				else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					// A string payload is taken as one file path, so dragged text that is not such
					// a path fails the extension check.
					String filePath = (String)transfer.getTransferData(DataFlavor.stringFlavor);
					File diagram = new File(filePath);
					diagrams = new File[] {diagram};
				}
				else {
					return false;
				}
				for (File each : diagrams) {
					if (!".lsc".equalsIgnoreCase(Util.getFileExtension(each.getName()))) {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * A drag is accepted only while the pointer is over the Project tab header, the data
		 * passes isDataSupported and the network project reports spare capacity; every other case
		 * is rejected.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			Point point = dtde.getLocation();
			// getBoundsAt gives the tab header's rectangle, not the tab's content area, so
			// hovering over the tab body is rejected.
			Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));
			if (projectTabRectangle.contains(point)) {
				if (isDataSupported(dtde)) {	
					if (!NetworkProject.getInstance().checkCapacity()) { 
						dtde.rejectDrag();
					} 
					else {
						dtde.acceptDrag(dtde.getDropAction());
					}
				}
				else {
					dtde.rejectDrag();
				}
			}
			else {
				dtde.rejectDrag();
			}
			
		}

		/**
		 * 
		 * @param dtde
		 * @return file[] if null finished import
		 */
		private File[] getTransferFiles(DropTargetDropEvent dtde) {
			// Reads the same two flavors as isDataSupported but calls acceptDrop before
			// getTransferData, as DropTargetDropEvent expects; null means there is nothing to
			// import.
			Transferable transfer = dtde.getTransferable();
			File[] diagrams = null;
			try {
				// for drag & drop on file system
				if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					// Get an array of files dragged from outside the tree.
					List fileList = (List)transfer.getTransferData(
							DataFlavor.javaFileListFlavor);
					if (fileList.isEmpty()) {
						return null;
					}
					diagrams = (File[])fileList.toArray(new File[0]);
				}
				else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					String filePath = (String)transfer.getTransferData(DataFlavor.stringFlavor);
					File diagram = new File(filePath);
					diagrams = new File[] {diagram};
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return diagrams;
		}
		
		/**
		 * Collects modified views in the active MDI manager whose file has a dropped file's
		 * absolute path; two modified views of one dropped file give one entry, since
		 * isViewChecked compares against paths already collected.
		 */
		private List<View> getModifiedViews(File[] diagrams) {
			List<View> modifiedViews = new ArrayList<View>();
			Iterator i = Application.getInstance().getActiveMDIManager().getViews().iterator();
			View view = null;
			String viewFile = null;
			
			while (i.hasNext()) {
				view = (View)i.next();
				viewFile = view.getModel().getFile().getAbsolutePath();
				for (File diagram : diagrams) {
					if (viewFile.equals(diagram.getAbsolutePath())) {
						if (view.getModel().isModified() && !isViewChecked(modifiedViews, view)) {
							modifiedViews.add(view);
						}
					}
				}
			}
			return modifiedViews;
		}
		
		/**
		 * Compares by absolute file path rather than by view identity, so distinct views of one
		 * file count as the same.
		 */
		private boolean isViewChecked(List<View> checkedViews, View view) {
			String filePath = view.getModel().getFile().getAbsolutePath();
			for (View v : checkedViews) {
				if (v.getModel().getFile().getAbsolutePath().equals(filePath)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * @return 2 if the user cancelled, otherwise 1
		 */
		private int saveModifiedFilesBeforeImport(List<View> modifiedViews) {
			// A null or empty list skips the dialog and returns 1, so the import goes ahead at
			// once.
			if (modifiedViews != null && modifiedViews.size() > 0) {
				SelectDocumentsToSavePanel selectDocumentsPanel = new SelectImportDocumentsToSavePanel(modifiedViews);
				SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getWindow(), selectDocumentsPanel, 0);
				dialog.setControlPanel(new SelectImportDocumentToSaveControlPanel(0));
				dialog.setTitle(Language.getStringNoTilde("file.saveAndImport", "Documents to save"));
				dialog.show();
				// Result 2 stops the import; result 128 saves only the views selected in the
				// panel; any other result saves nothing yet returns 1, so the import proceeds with
				// the files as they are on disk.
				if (dialog.getControlPanel().getResult() == 2) {
					return 2;
				}
				
				Collection selectedViews = new ArrayList(5);
				if (dialog.getControlPanel().getResult() == 128) {
					selectedViews = selectDocumentsPanel.getSelectedViews();
				}
				for (Object selectedView : selectedViews) {
					Application.getInstance().saveDocument((View)selectedView);
				}
				return 1;
			}
			return 1;
		}
		
		/**
		 * if current mode is diagram, then switch to project
		 */
		private void switchToProjectMode() {
			// Goes through the "Standard" toolbar panel from the window manager, which must be a
			// StandardToolBarPanel; changing the selected tab there fires TabChangeListener.
			String tabName = Application.getInstance().getActiveTabName();
			if (!"Project".equals(tabName)) {
				((StandardToolBarPanel)Application.getInstance().getWindowManager().getToolbarPanel("Standard")).activeTab("Project");
			}
		}

		/**
		 * Allow the dropping of multiple diagram files
		 */
		public void drop(DropTargetDropEvent dtde) {
			if (dtde == null) {
				return;
			}
			// Only drops on the Project tab header are handled.
			if (isDropedInProjectTab(dtde)) {
				final File[] diagrams = getTransferFiles(dtde);
				// A null or empty array covers an unreadable transfer, an empty list and an
				// unsupported flavor alike.
				if (diagrams == null || diagrams.length == 0) {
					dtde.rejectDrop();
					return;
				}
				// The save dialog and the import are queued on the event thread, so drop() returns
				// without waiting for them.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// check modified diagrams before import
						List<View> modifiedViews = getModifiedViews(diagrams);
						// Any result other than 1 means the user cancelled the save dialog, so
						// nothing is imported.
						if (saveModifiedFilesBeforeImport(modifiedViews) != 1) {
							return;
						}

						// switch to project mode.
						switchToProjectMode();
						
						// The import action is fetched by class name from the network editor's
						// action factory and given the files before its owner's action manager
						// invokes it.
						ActionFactory projectActionFactory = NetworkProject.getInstance().getNetworkDrawingEditor().getActionFactory();
						ImportCreateDeviceAction importDeviceAction = (ImportCreateDeviceAction)projectActionFactory.getAction(ImportCreateDeviceAction.class.getName());
						importDeviceAction.setFiles(diagrams);
						importDeviceAction.getOwner().getActionManager().invokeAction(importDeviceAction);
					}
				});
				// The files have been read, so the drag source learns that the drop succeeded.
				dtde.dropComplete(true);
			}
		}
		private boolean isDropedInProjectTab(DropTargetDropEvent dtde) {
			boolean result = true;
			Point point = dtde.getLocation();
			// Uses the same header-bounds test as dragOver.
			Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));
			if (!projectTabRectangle.contains(point)) {
				result = false;
			}
			return result;
		}

	}
	
	/**
	 * Maps an internal tab name to its localized title with the same keys and defaults as the
	 * constructor; any other name gives null.
	 */
	private String getTabTitle(String tabName) {
		String tabTitle = null;
		if ("Project".equals(tabName)) {
			tabTitle = Language.getString("tab.project.title", "Project");
		} 
		else if ("Diagrams".equals(tabName)) {
			tabTitle = Language.getString("tab.diagrams.title", "Diagrams");
		}
		return tabTitle;
	}

}
