package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.TabbedPaneMDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.dialog.SelectImportDocumentToSaveControlPanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.dialog.SelectImportDocumentsToSavePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.ProjectDropTargetHandler;
import DE.allevel.ad.net.action.ImportDeviceAction;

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

/**
 * ToolBarPanel with JTabbedPanel support and JToolBarPosition management.
 */
public class StandardToolBarPanel extends ToolBarPanel {

	/**
	 * Fixed serialization id; changing it breaks reading previously serialized instances.
	 */
	private final static long serialVersionUID = 7791819019960609657L;
	/**
	 * The JTabbedPane which provides the tabbed capabilities
	 */
	protected JTabbedPane tabbedPane;

	private JPanel diagramTabCom = null;

	private JPanel projectTabCom = null;

	private final Color toolBarPanelBG = new Color(175, 175, 175);

	private final Color tabbedPanelBG = Color.WHITE;

	/**
	 * The constructor. 
	 * It creates the tab component and register listener.
	 * 
	 * @param toolBarPosition - position of the tool bar.
	 */
	public StandardToolBarPanel(Object toolBarPosition) {
		// ToolBarPanel sets a BorderLayout with a 4px vertical gap and its own background; both
		// are replaced right after.
		super(toolBarPosition);
		this.setLayout(new BorderLayout(0, 0));
		this.setName("StandardToolBarPanel");
		this.setBackground(toolBarPanelBG);
		
		// The tabbed pane is not added to this panel here; addBorderPanelPaneToTab attaches it on
		// the first BorderPanelPane.
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setUI(new FramworkTabbedPaneUI());
		tabbedPane.setBackground(tabbedPanelBG);
		
		diagramTabCom = new JPanel(new BorderLayout());
		diagramTabCom.setName("Diagrams");
		// Diagrams must stay at index 0 and Project at index 1: addBorderPanelPaneToTab, showTab
		// and TabChangeListener address the tabs by these indices.
		tabbedPane.addTab(Language.getString("tab.diagrams.title", "Diagrams"), diagramTabCom);

		projectTabCom = new JPanel(new BorderLayout());
		projectTabCom.setName("Project");
		tabbedPane.addTab(Language.getString("tab.project.title", "Project"), projectTabCom);
		
		ProjectTabDropTargetHandler dropTargetHandler = new ProjectTabDropTargetHandler();
		// Drops anywhere on the tab strip reach the handler, which accepts them only over the
		// Project tab header.
		tabbedPane.setDropTarget(new DropTarget(tabbedPane, dropTargetHandler));
		
	}
	
	/**
	 * Adds the specified component to the panel.
	 *
	 * @param comp - the specified component to be added
	 * @return - the component argument
	 */
	public Component add(Component comp) {
		// BorderPanelPanes go into a tab instead of this panel, a JToolBar goes to the current
		// toolbar position, and everything else goes to the center.
		Object position = BorderLayout.CENTER;
		if (comp instanceof BorderPanelPane) {
			addBorderPanelPaneToTab((BorderPanelPane)comp);
		} else {
			if (comp instanceof JToolBar) {
				position = fToolBarPosition;
			}
			// This calls ToolBarPanel.add directly, which replaces any previous toolbar and sets
			// its orientation.
			super.add(comp, position);
		}
		return comp;
	}

  /**
   * Adds the specified component to this container with the 
   * specified constraints to the panel.
   *
   * @param comp - the component to be added
   * @param constraints - an object expressing layout constraints 
   * for this component
   */
  public void add(Component comp, Object constraints) {
    	if (comp instanceof BorderPanelPane) {
    		addBorderPanelPaneToTab((BorderPanelPane)comp);
    	} else {
    		super.add(comp, constraints);
    	}
  }
    
	/**
	 * Catches BorderPanelPanes that come through other Container.add overloads, so they also end
	 * up in a tab.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
    	if (comp instanceof BorderPanelPane) {
    		addBorderPanelPaneToTab((BorderPanelPane)comp);
    	} else {
    		super.addImpl(comp, constraints, index);
    	}
	}
	
	/**
	 * Adds the specified component to the specified tab.
	 * 
	 * @param comp - the specified component, the borderPanelPane - panel to add
	 */
	private void addBorderPanelPaneToTab(BorderPanelPane comp) {
		// The id prefix picks the tab, e.g. "Diagrams.toolTreePanel" gives "Diagrams". Any other
		// prefix places the pane in no tab, but the tabbed pane is still attached below.
		String tabName = getTabName(comp.getId());
		if ("Diagrams".equals(tabName)) {
			// Assumes both tabs are present, in their original order.
			JPanel diagramTabCom = (JPanel)tabbedPane.getComponentAt(0);
			diagramTabCom.add(comp, BorderLayout.CENTER);
		} else if ("Project".equals(tabName)) {
			JPanel projectTabCom = (JPanel)tabbedPane.getComponentAt(1);
			projectTabCom.add(comp, BorderLayout.CENTER);
		}
		
		// Runs only once, for the first BorderPanelPane. Registering the listener here, after the
		// constructor has added both tabs, keeps those addTab calls from firing it.
		if (tabbedPane.getParent() == null) {
			super.add(tabbedPane, BorderLayout.CENTER);	
			tabbedPane.addChangeListener(new TabChangeListener());
		}
	}
	
	/**
	 * Get the BorderPanelPane's id.
	 * @param borderPanelPaneId - the BorderPanelPane's id.
	 * @return	the name of the tab to which BorderPanelPane belongs to.
	 */
	private String getTabName(String borderPanelPaneId) {
		String tabName = "";
		if (borderPanelPaneId != null) {
			// A non-null id must contain a '.'; indexOf returns -1 otherwise and substring throws.
			// A null id gives "", which matches no tab.
			tabName = borderPanelPaneId.substring(0, borderPanelPaneId.indexOf("."));
		}
		return tabName;
	}
	
	/**
	 * Get the currently active tab.
	 * @return	the active tab.
	 */
	public Component getActiveTab() {
		return tabbedPane.getSelectedComponent();
	}

	/**
	 * Set the specified tab to be active.
	 * @param tabName -tab name
	 */
	public void activeTab(String tabName) {
		// Tabs are found by their localized title. tabName must be "Diagrams" or "Project" and
		// that tab must be shown, else the index is -1 and getComponentAt throws.
		int index = tabbedPane.indexOfTab(getTabTitle(tabName));
		tabbedPane.setSelectedComponent(tabbedPane.getComponentAt(index));
	}

	/**
	 * Hide the specified tab.
	 * @param tabName - tab name
	 */
	public void hideTab(String tabName) {
		String tabTitle = getTabTitle(tabName);
		int index = tabbedPane.indexOfTab(tabTitle);
		// The panel stays referenced by its field, so showTab can insert it again later.
		tabbedPane.removeTabAt(index);
	}

	/**
	 * Show the specified tab. The tab order "Diagrams" - "Project" will be kept.
	 * @param tabName - tab name
	 */
	public void showTab(String tabName) {
		// Fixed insert positions keep Diagrams before Project.
		if ("Diagrams".equals(tabName)) {
			tabbedPane.add(diagramTabCom, 0);
			tabbedPane.setTitleAt(0, Language.getString("tab.diagrams.title", "Diagrams"));
		} else if ("Project".equals(tabName)) {
			tabbedPane.add(projectTabCom, 1);
			tabbedPane.setTitleAt(1, Language.getString("tab.project.title", "Project"));
		}
	}
	
	/**
	 * Listen tab changes.
	 */
	private class TabChangeListener implements ChangeListener {
		/**
		 * Uses the active view's editor. When there is none and Project (index 1) is selected, it
		 * falls back to the network project editor, so the surface still gets an editor.
		 */
		public void stateChanged(ChangeEvent e) {
			Editor editor = null;
			TabbedPaneMDIManager mdiManager = (TabbedPaneMDIManager)Application.getInstance().getMdiManager();
			View view = mdiManager.getActiveView();
			if (view != null) {
				editor = view.getEditor();
			}
			
			if (editor == null && tabbedPane.getSelectedIndex() == 1) {
				editor = NetworkProject.getInstance().getNetEditor(); 
			}
			
			// The flag brackets setEditor so the surface can tell an editor change caused by a tab
			// switch.
			Application.getInstance().getActiveApplicationSurface().setTabChanging(true); 
			Application.getInstance().getActiveApplicationSurface().setEditor(editor);
			Application.getInstance().getActiveApplicationSurface().setTabChanging(false);

			String tabName = Application.getInstance().getActiveApplicationSurface().getActiveTabName();
			// Only two tabs exist, so the previous tab is taken to be the other one; any name
			// other than "Diagrams" counts as Project being active.
			String previousTabName = "Diagrams".equals(tabName) ? "Project" : "Diagrams";
			View previousActiveView = Application.getInstance().getMDIManager(previousTabName).getActiveTopLevelView();
			if (previousActiveView != null) {
				previousActiveView.getEditor().deactivate();
			}
			// Selects the West tool tree of the newly active tab.
			if ("Diagrams".equals(tabName)) {
				Application.getInstance().getActiveApplicationSurface().getWindowManager().getBorderPanel("Diagrams.toolTreePanel", "West").getBorderPanelPane().setSelected(true);					
			} else if ("Project".equals(tabName)) {
				Application.getInstance().getActiveApplicationSurface().getWindowManager().getBorderPanel("Project.toolTreePanel", "West").getBorderPanelPane().setSelected(true);					
			} 
		}
	}

	/**
	 * The drop handler for Project tab.
	 */
	private class ProjectTabDropTargetHandler extends ProjectDropTargetHandler {
		
		/**
		 * Only .lsc files are supported.
		 * 
		 * @param dtde The DropTargetDragEvent.
		 * 
		 * @return True if all the data is supported by the Diagram Editor, otherwise false.
		 */
		private boolean isDataSupported(DropTargetDragEvent dtde) {
			// Accepts a file list or a single path string. Every file must end in ".lsc", compared
			// case-insensitively. An empty list, another flavor, or any exception while reading
			// the data means unsupported.
			try {
				Transferable transfer = dtde.getTransferable();
				File[] diagrams = null;
				if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
					if (fileList.isEmpty()) return false;
					
					diagrams = (File[])(fileList.toArray(new File[0]));					
				} else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		    		String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
		    		File diagram = new File(filePath);
		    		diagrams = new File[] {diagram};
		    	} else { 
		    		return false;
		    	}
				
				for (File each : diagrams) {
            		if (!".lsc".equalsIgnoreCase(Util.getFileExtension(each.getName()))) return false;
            	}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		/**
         * Accept the drag if supported and reject otherwise.
         * 
         * @param dtde the DropTargetDragEvent.
         * 
         * @see ProjectDropTargetHandler#dragOver(java.awt.dnd.DropTargetDragEvent)
         */
        public void dragOver(DropTargetDragEvent dtde) {
        	// getBoundsAt gives the Project tab header only. The drag is accepted when it is over
        	// that header, all files are .lsc and the project has capacity.
        	Point point = dtde.getLocation();
        	Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));
            
        	if (projectTabRectangle.contains(point) && isDataSupported(dtde)) {
        		if (!NetworkProject.getInstance().checkCapacity()) {
        			dtde.rejectDrag();
        		} else {
	                dtde.acceptDrag(dtde.getDropAction());
        		}
            } else {
               dtde.rejectDrag();
            }
        }
        
        /**
         * Get the transfered file list.
         * 
         * @param dtde the DropTargetDropEvent.
         */
        private File[] getTransferFiles(DropTargetDropEvent dtde) {
        	Transferable transfer = dtde.getTransferable();
        	File[] diagrams = null;
			try {
			   // acceptDrop is called before getTransferData in both branches.
			   if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				   dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				   List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
				   // An empty list, an unsupported flavor or a failed transfer all yield null,
				   // which drop rejects.
				   if (fileList.isEmpty()) return null;
				   
				   diagrams = (File[])(fileList.toArray(new File[0]));				   
			   } else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		    		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		    		String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
		    		File diagram = new File(filePath);
		    		diagrams = new File[] {diagram};
		    	}
			   return diagrams;				   
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return null;
        }
        
        /**
         * Get a list of modified views to save before import.
         * 
         * @param diagrams the diagram files to import.
         */
        private List<View> getModifiedViews(File[] diagrams) {
        	// Only modified views of the current MDI manager whose file path matches a dropped
        	// file are collected. Each path appears at most once.
        	ArrayList<View> modifiedViews = new ArrayList<View>();
        	Iterator i = Application.getInstance().getMdiManager().getViews().iterator();
        	View view = null;
        	while (i.hasNext()) {
        		view = (View) i.next();
        		String viewFile = view.getModel().getFile().getAbsolutePath();
        		for (File diagram : diagrams) {
        			if (viewFile.equals(diagram.getAbsolutePath()) && view.getModel().isModified() && !isViewChecked(modifiedViews, view)) {
        				modifiedViews.add(view);
		        	}
        		}
        	}
        	return modifiedViews;
        }
        
        /**
         * check if the view has been checked.
         * 
         * @param checkedViews the checked views
         * @param view the view to check.
         */
        private boolean isViewChecked(List<View> checkedViews, View view) {
        	Iterator i = checkedViews.iterator();
        	View v = null;
        	while (i.hasNext()) {
        		v = (View) i.next();
        		// Views are matched by absolute file path, not by identity.
        		if (v.getModel().getFile().getAbsolutePath().equals(view.getModel().getFile().getAbsolutePath())) return true;
        	}
        	
        	return false;
        } 
        
        /**
         * Save the modifed files before import.
         * 
         * @param modifiedViews the modified views to save.
         */
        private int saveModifiedFilesBeforeImport(List<View> modifiedViews) {
        	// Returns 2 when the user cancels, which stops the import. Otherwise it returns 1. A
        	// null or empty list returns 1 without showing a dialog.
        	if (modifiedViews != null && modifiedViews.size() > 0) {
	        	SelectDocumentsToSavePanel selectDocumentsPanel = new SelectImportDocumentsToSavePanel(modifiedViews);
	            SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getWindow(), selectDocumentsPanel, 0);
	            dialog.setControlPanel(new SelectImportDocumentToSaveControlPanel(0));
	            dialog.setTitle(Language.getStringNoTilde("file.saveAndImport", "Documents to save"));
	            dialog.show();
	            // The result is read right after show(), so the dialog must be closed by then.
	            if (dialog.getControlPanel().getResult() == 2) return 2;
	            
	            // Starts empty, so any result other than 128 saves nothing and still lets the
	            // import proceed.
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
         * help function to switch to Project mode.
         */
        private void switchToProjectMode() {
        	ApplicationSurface applicationSurface = Application.getInstance().getActiveApplicationSurface();
        	String tabName = applicationSurface.getActiveTabName();        
			// activeTab fires TabChangeListener, which switches the editor.
			if (!"Project".equals(tabName)) {							
				((StandardToolBarPanel)applicationSurface.getWindowManager().getToolbarPanel("Standard", "North")).activeTab("Project");
			} 
        }
        
        /**
         * Handle the file and import.
         * 
         * @param dtde the DropTargetDropEvent.
         * 
         * @see ProjectDropTargetHandler#drop(java.awt.dnd.DropTargetDropEvent)
         * 
         * @see ImportDeviceAction#setFiles(File[])
         */
        public void drop(DropTargetDropEvent dtde) {
        	// A drop outside the Project tab header returns without accepting or rejecting. drop
        	// checks only the location, and the .lsc and capacity checks are done in dragOver.
        	if (dtde == null || !isDropedInProjectTab(dtde)) return;
            
        	final File[] diagrams = getTransferFiles(dtde);
    	
        	if (diagrams == null || diagrams.length == 0) {
        		dtde.rejectDrop();
        		return;
        	}

			// The save dialog and the import are queued on the event dispatch thread, so drop returns
			// at once.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
		        	List<View> modifiedViews = getModifiedViews(diagrams);
		        	int result = saveModifiedFilesBeforeImport(modifiedViews);
		        	if (result == 1) {
			        	switchToProjectMode();
			        	
			        	ActionFactory projectActionFactory = NetworkProject.getInstance().getNetEditor().getActionFactory();
			        	// The action is looked up by its class name as the key.
			        	ImportDeviceAction importDeviceAction = (ImportDeviceAction)projectActionFactory.getAction("DE.allevel.ad.net.action.ImportDeviceAction");
			        	importDeviceAction.setFiles(diagrams);
			        	importDeviceAction.getOwner().getActionManager().invokeAction(importDeviceAction);	        	
		        	}
		        	
				}
		    });
			// The files have been read, so the drag source learns that the drop succeeded.
			dtde.dropComplete(true);
        }        
        
        /**
         * Check if the file is dropped in the Project tab.
         * 
         * @param dtde the DropTargetDropEvent.
         * 
         */        
        private boolean isDropedInProjectTab(DropTargetDropEvent dtde) {
        	boolean result = true;
			Point point = dtde.getLocation();
        	Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));
 			if (!projectTabRectangle.contains(point)) {
				result = false;
			}
			
			return result;
        }
	}

	/**
	 * Get tab title of the specified tab.
	 * @param tabName - tab name
	 * @return tab title
	 */
	private String getTabTitle(String tabName) {
		// Returns null for any name other than "Project" or "Diagrams".
		String tabTitle = null;
		if ("Project".equals(tabName)) {
			tabTitle = Language.getString("tab.project.title", "Project");
		} else if ("Diagrams".equals(tabName)) {
			tabTitle = Language.getString("tab.diagrams.title", "Diagrams");
		}
		return tabTitle;
	}
}// class
