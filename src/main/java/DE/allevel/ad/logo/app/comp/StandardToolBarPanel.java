/*
 * Builds the master toolbar panel. Its center is a tabbed pane with two fixed tabs, "Diagrams" at
 * index 0 and "Project" at index 1, and each tab holds a BorderLayout panel. Every add path sends
 * BorderPanelPane children into one of these tabs by the prefix of their id, while toolbars and
 * other components go straight into this panel. The tabbed pane is attached, and its change
 * listener registered, only when the first pane arrives. After that, switching tabs moves the
 * application's editor and tool tree to the chosen tab. A drop handler accepts .lsc files dropped
 * on the "Project" tab header, offers to save matching modified diagrams, then imports the files
 * as devices.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.dialog.SelectDocumentToSaveControlPanel;
import DE.allevel.ad.logo.app.dialog.SelectImportDocumentToSaveControlPanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.dialog.SelectImportDocumentsToSavePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.ProjectDropTargetHandler;
import DE.allevel.ad.net.action.ImportCreateDeviceAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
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
 * Master toolbar Panel, which is a ToolBarPanel by having a tabbedPane as 
 * child-container.
 * 
 */
public class StandardToolBarPanel extends ToolBarPanel
{  
  /** SeriaVersionUID
   * @serialField serialVersionUID
   */
  private static final long serialVersionUID = 7791819019960609657L;

  /**
   * Shown in the center of this panel once the first BorderPanelPane is added; tab order matters
   * because other methods fetch the tab panels by index 0 and 1.
   */
  protected JTabbedPane tabbedPane;
  
  /*
   * Panel container in "Diagrams" tab.
   */
  private JPanel diagramTabCom = null;
  
  /*
   * Panel container in "Project" tab.
   */
  private JPanel projectTabCom = null;
  
  private final Color toolBarPanelBG = new Color(175, 175, 175);
  
  private final Color tabbedPanelBG = Color.WHITE;

  public StandardToolBarPanel(Object toolBarPosition)
  {
    super(toolBarPosition);
    setLayout(new BorderLayout(0, 0));
    setName("StandardToolBarPanel");
    
    setBackground(this.toolBarPanelBG);
    
    this.tabbedPane = new JTabbedPane();
    this.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    this.tabbedPane.setUI(new FramworkTabbedPaneUI());
    this.tabbedPane.setBackground(this.tabbedPanelBG);
    this.tabbedPane.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
    
    /*
     * Assign the component to display in "Diagrams" tab.
     */
    this.diagramTabCom = new JPanel(new BorderLayout());
    this.diagramTabCom.setName("Diagrams");
    this.tabbedPane.addTab(Language.getString("tab.diagrams.title", "Diagrams"), this.diagramTabCom);

    /*
     * Assign the component to display in "Project" tab.
     */
    this.projectTabCom = new JPanel(new BorderLayout());
    this.projectTabCom.setName("Project");
    this.tabbedPane.addTab(Language.getString("tab.project.title", "Project"), this.projectTabCom);
    
    /*
     * Add a drop target on the "Project" tab.
     */
    ProjectTabDropTargetHandler dropTargetHandler = new ProjectTabDropTargetHandler();
    // The drop target covers the whole tabbed pane, but the handler accepts drags and drops only
    // over the "Project" tab header.
    this.tabbedPane.setDropTarget(new DropTarget(this.tabbedPane, dropTargetHandler));
  }
  
  /**
   * Plain components go to the center, except a JToolBar, which takes the toolbar position given
   * to the constructor; BorderPanelPane instances bypass this panel's layout and are placed in a
   * tab instead.
   */
  public Component add(Component comp) 
  {
    Object position = "Center";

    if (comp instanceof BorderPanelPane)
    {
      this.addBorderPanelPaneToTab((BorderPanelPane) comp);
    }
    else
    {
      if (comp instanceof JToolBar)
      {
        position = this.fToolBarPosition;
      }
      super.add(comp, position);
    }
    return comp;
  }

  public void add(Component comp, Object constraints)
  {
    if (comp instanceof BorderPanelPane)
    {
      this.addBorderPanelPaneToTab((BorderPanelPane) comp);
    }
    else
    {
      super.add(comp, constraints);
    }
  }

  /**
   * Routing here too catches adds that reach addImpl through any other add overload, so no
   * BorderPanelPane ends up directly in this panel.
   */
  protected void addImpl(Component comp, Object constraints, int index)
  {
    if(comp instanceof BorderPanelPane)
    {
      this.addBorderPanelPaneToTab((BorderPanelPane) comp);
    }
    else
    {
      super.addImpl(comp, constraints, index);
    }
  }
  
  /**
   * Index 0 and 1 are assumed to hold the Diagrams and Project panels, so both tabs must be
   * present in that order when a pane arrives. A pane whose id names neither tab is placed nowhere
   * but still triggers attaching the tabbed pane.
   */
  private void addBorderPanelPaneToTab(BorderPanelPane comp)
  {
    String tabName = getTabName(comp.getId());
    if("Diagrams".equals(tabName))
    {
      JPanel diagramTabCom = (JPanel)this.tabbedPane.getComponentAt(0);
      diagramTabCom.add(comp, "Center");
    }
    else if("Project".equals(tabName))
    {
      JPanel projectTabCom = (JPanel)this.tabbedPane.getComponentAt(1);
      projectTabCom.add(comp, "Center");
    }
    
    // The parent check makes this run once: the first pane attaches the tabbed pane and registers
    // a single TabChangeListener, and later panes find a parent and skip it. Registering after the
    // tabs exist keeps tab setup from firing the listener.
    if(this.tabbedPane.getParent() == null)
    {
      super.add(this.tabbedPane, "Center");
      
      this.tabbedPane.addChangeListener(new TabChangeListener());
    }
  }
  
  /**
   * Returns the text before the first dot, so "Project.toolTreePanel" gives "Project"; a null id
   * gives an empty name, which matches no tab. A non-null id must contain a dot, since indexOf's
   * result is used as the substring end index.
   */
  private String getTabName(String borderPanelPaneId)
  {
    String tabName = "";
    if(borderPanelPaneId != null)
    {
      tabName = borderPanelPaneId.substring(0, borderPanelPaneId.indexOf("."));
    }
    return tabName;
  }
  
  public Component getActiveTab()
  {
    return this.tabbedPane.getSelectedComponent();
  }
  
  /**
   * Looks the tab up by its localized title, so the name must be "Diagrams" or "Project" and that
   * tab must currently be shown.
   */
  public void activeTab(String tabName)
  {
    int index = tabbedPane.indexOfTab(getTabTitle(tabName));
    tabbedPane.setSelectedComponent(tabbedPane.getComponentAt(index));
  }
  
  /**
   * The tab is removed from the pane, but its panel is still held in a field, so showTab can put
   * it back.
   */
  public void hideTab(String tabName)
  {
    String tabTitle = getTabTitle(tabName);
    int index = tabbedPane.indexOfTab(tabTitle);
    tabbedPane.removeTabAt(index);
  }

  /**
   * Reinserts the stored panel at its fixed index and restores its localized title; any other name
   * is ignored.
   */
  public void showTab(String tabName)
  {
    if("Diagrams".equals(tabName))
    {
      tabbedPane.add(diagramTabCom, 0);
      tabbedPane.setTitleAt(0, Language.getString("tab.diagrams.title", "Diagrams"));
    }
    else if("Project".equals(tabName))
    {
      tabbedPane.add(projectTabCom, 1);
      tabbedPane.setTitleAt(1, Language.getString("tab.project.title", "Project"));
    }
  }
  
  /**
   * Listener for switching the tab in the toolbar.
   * Hands the editor of the selected tab to the application surface,
   * deactivates the editor of the previous tab and selects the tool tree
   * panel of the selected tab.
   */
  private class TabChangeListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      Editor editor = null;
      
      // The editor comes from the active top-level view of the active MDI manager; when there is
      // none and the Project tab (index 1) is selected, the network drawing editor is used
      // instead, otherwise the surface is given null.
      AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager)Application.getInstance().getActiveMDIManager();
      View view = mdiManager.getActiveTopLevelView();
      if (view != null)
      {
        editor = view.getEditor();
      }
      if (editor == null)
      {
          if(StandardToolBarPanel.this.tabbedPane.getSelectedIndex() == 1)
          {
            editor = NetworkProject.getInstance().getNetworkDrawingEditor();
          }
      }
      
      // setEditor runs with the surface's tab-changing flag raised, and the flag is cleared right
      // after, so only this hand-over sees it.
      Application.getInstance().getApplicationSurface().setTabChanging(true);
      Application.getInstance().getApplicationSurface().setEditor(editor);
      Application.getInstance().getApplicationSurface().setTabChanging(false);
      
      /*
       * deactivate the previous active tab.
       */
      String tabName = Application.getInstance().getActiveTabName();
      
      // With two tabs, the previous tab is taken to be the other one: an active name of "Diagrams"
      // gives "Project", and any other name gives "Diagrams".
      String previousTabName = "Diagrams".equals(tabName)
                             ?"Project":"Diagrams"; 

      View previousActiveView = Application.getInstance().getMDIManager(previousTabName).getActiveTopLevelView();
      if(previousActiveView != null)
      {
        // Only the other tab's editor is deactivated; the selected tab's view is then made active
        // again below.
        previousActiveView.getEditor().deactivate();
      }
      
      if("Diagrams".equals(tabName))
      {
        //try to active Diagram
        if(Application.getInstance().getActiveMDIManager().getActiveTopLevelView() != null)
        {
          // Both casts assume a diagram editor that is a LogoComfort with a LogoDrawingView; that
          // view is set as the active view and then told its selection changed.
          View v = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor().getView();
          LogoComfort comfort = (LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
          comfort.setActiveView((LogoDrawingView)v);
          ((LogoDrawingView)v).selectionChanged();
        }
        
        /*
         * Tool Tree Panel
         */
        Application.getInstance().getWindowManager().getBorderPanel("Diagrams.toolTreePanel").getBorderPanelPane().setSelected(true);
      }
      else if("Project".equals(tabName))
      {
        /*
         * try to active net drawing editor
         */
        Util.activePanelController(NetworkProject.getInstance().getNetworkDrawingEditor().getView());
        // In the Project tab the network view is activated and the project tree tool's selection
        // handling is rerun before its tree becomes the active tree.
        NetworkProject.getInstance().getNetworkProjectTreeTool().selectionChanged();
        
        /*
         * Tool Tree Panel
         */
        Application.getInstance().getWindowManager().getBorderPanel("Project.toolTreePanel").getBorderPanelPane().setSelected(true);
        Application.getInstance().getWindowManager().setActiveTree(NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree());
      }
    }
  }
  
  /**
   * isDataSupported and getTransferFiles read the same two flavors in the same order, a file list
   * first and then a single path string, so the checks during the drag match what is imported on
   * drop.
   */
  private class ProjectTabDropTargetHandler extends ProjectDropTargetHandler
  {
    private boolean isDataSupported(DropTargetDragEvent dtde)
    {
      try
      {
        Transferable transfer = dtde.getTransferable();
        File[] diagrams = null;
        // A file list takes precedence over a string; with a string, the whole text is taken as
        // one path.
        if(transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
          List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
          if (fileList.isEmpty())
          {
            return false;
          }
          diagrams = (File[]) fileList.toArray(new File[0]);
        }
        else if(transfer.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
          String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
          File diagram = new File(filePath);
          diagrams = new File[]{diagram};
        }
        else
        {
          return false;
        }
        // Every dropped file must have the .lsc extension, compared case-insensitively with the
        // dot included, so one foreign file rejects the whole drag; for example "a.LSC" and
        // "b.lsc" pass, while adding "c.txt" fails.
        for(File each : diagrams)
        {
          if(!".lsc".equalsIgnoreCase(Util.getFileExtension(each.getName())))
          {
            return false;
          }
        }
        return true;
      }
      catch (Exception e)
      {
        // Any failure while reading the transfer data rejects the drag instead of propagating out
        // of the drag handler.
        e.printStackTrace();
        return false;
      }
    }
    
    public void dragOver(DropTargetDragEvent dtde)
    {
      // dragging outside the "Project" tab or with unsupported data is rejected.
      Point point = dtde.getLocation();
      // getBoundsAt gives the header rectangle of the "Project" tab, so the pointer must be over
      // that tab's title, not over its content area.
      Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));

      if (projectTabRectangle.contains(point) && isDataSupported(dtde))
      {
        // Even valid .lsc data is rejected when the network project's capacity check fails.
        if (!NetworkProject.getInstance().checkCapacity())
        {
          dtde.rejectDrag();
        }
        else
        {
          dtde.acceptDrag(dtde.getDropAction());
        }
      }
      else
      {
        dtde.rejectDrag();
      }
    }
    
    /**
     * The drop is accepted before the file list or path is read. Returns null when the list is
     * empty, when neither flavor is offered, or when reading fails.
     */
    private File[] getTransferFiles(DropTargetDropEvent dtde)
    {
      Transferable transfer = dtde.getTransferable();
      File[] diagrams = null;
      try
      {
        if(transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
          // acceptDrop is called before getTransferData, as AWT drop handling expects, and only
          // once a supported flavor has been found.
          dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
          if(fileList.isEmpty())
          {
            return null;
          }
          diagrams = (File[])fileList.toArray(new File[0]);
        }
        else if(transfer.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
          dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
          String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
          File diagram = new File(filePath);
          diagrams = new File[]{diagram};
        }
        // Stays null when neither flavor is offered; the caller then rejects the drop without it
        // having been accepted.
        return diagrams;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    /**
     * Compares the absolute path of each view's model file in the active MDI manager with the
     * dropped files and collects the modified ones; a path already collected is skipped, so two
     * open views of one file, or a file dropped twice, yield one entry.
     */
    private List<View> getModifiedViews(File[] diagrams)
    {
      ArrayList<View> modifiedViews = new ArrayList<View>();
      Iterator i = Application.getInstance().getActiveMDIManager().getViews().iterator();
      View view = null;
      while(i.hasNext())
      {
        view = ((View)i.next());
        String viewFile = view.getModel().getFile().getAbsolutePath();
        for(File diagram : diagrams)
        {
          if(viewFile.equals(diagram.getAbsolutePath()) && view.getModel().isModified() && !isViewChecked(modifiedViews, view))
          {
            modifiedViews.add(view);
          }
        }
      }
      return modifiedViews;
    }
    
    /**
     * Two views count as the same when their model files have equal absolute paths.
     */
    private boolean isViewChecked(List<View> checkedViews, View view)
    {
      for(View v : checkedViews)
      {
        if(v.getModel().getFile().getAbsolutePath().equals(view.getModel().getFile().getAbsolutePath()))
        {
          return true;
        }
      }
      return false;
    }
    
    
    /**
     * When dragging the files which is not saved from diagram tab to the project tab, 
     * it is necessary to save the files.
     * 
     * @param modifiedViews the modified views of the dropped files
     * @return 2 if the dialog was cancelled, otherwise 1
     */
    private int saveModifiedFilesBeforeImport(List<View> modifiedViews)
    {
      if(modifiedViews != null && modifiedViews.size() > 0)
      {
        SelectDocumentsToSavePanel selectDocumentsPanel = new SelectImportDocumentsToSavePanel(modifiedViews);
        
        SplittedDlg dialog = SplittedDlg.create(Application.getInstance().getWindow(), selectDocumentsPanel, ControlPanel.NOTHING);               
        dialog.setControlPanel(new SelectImportDocumentToSaveControlPanel(ControlPanel.NOTHING));
        dialog.setTitle(Language.getStringNoTilde("file.saveAndImport", "Documents to save"));             
        dialog.show();
        // Result 2 stops the import in drop.
        if (dialog.getControlPanel().getResult() == ControlPanel.CANCEL)
        {
          return 2;
        }
        
        // Only SAVE_AND_OK saves the views chosen in the panel; any other non-cancel result saves
        // nothing yet still returns 1, so the import goes ahead.
        Collection selectedViews = new ArrayList(5);
        if (dialog.getControlPanel().getResult() == SelectDocumentToSaveControlPanel.SAVE_AND_OK)
        {
          selectedViews = selectDocumentsPanel.getSelectedViews();
        }      

        for (Object selectedView : selectedViews)
        {
          Application.getInstance().saveDocument((View)selectedView);
        }
        return 1;
      }
      return 1;
    }
    
    /**
     * Selects the "Project" tab if it is not already the active tab.
     */
    private void switchToProjectMode()
    {
      // Goes through the toolbar registered as "Standard" in the window manager, which is cast to
      // this class.
      String tabName = Application.getInstance().getActiveTabName();
      if(!"Project".equals(tabName))
      {
        ((StandardToolBarPanel)Application.getInstance().getWindowManager().getToolbarPanel("Standard"))
                .activeTab("Project");
      }
    }
    
    /**
     * Dragging and dropping the file to "Project" tab will import the file
     * as the new network station device.
     */
    public void drop(DropTargetDropEvent dtde)
    {
      /*
       * Offer to save modified diagrams, then import the dropped files.
       */
      if(dtde == null || !isDropedInProjectTab(dtde))
      {
        // Drops outside the Project tab header return without accepting or rejecting the drop.
        return;
      }
      final File[] diagrams = getTransferFiles(dtde);
      
      if (diagrams == null || diagrams.length == 0)
      {
        dtde.rejectDrop();
        return;
      }
      
      // The work is queued on the event thread, so drop returns before the save dialog appears. The
      // import runs only when saving was not cancelled (result 1).
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Collecting modified views, saving and importing all happen inside this runnable, after
          // dropComplete has already been sent.
          List<View> modifiedViews = getModifiedViews(diagrams);
          int result = saveModifiedFilesBeforeImport(modifiedViews);
          if(result == 1)
          {
            switchToProjectMode();
            ActionFactory projectActionFactory = NetworkProject.getInstance().getNetworkDrawingEditor().getActionFactory();
            // The import action is looked up by its class name in the network editor's action
            // factory, handed the dropped files and run through its owner's action manager.
            ImportCreateDeviceAction importDeviceAction = (ImportCreateDeviceAction)projectActionFactory.getAction("DE.allevel.ad.net.action.ImportCreateDeviceAction");
            importDeviceAction.setFiles(diagrams);
            importDeviceAction.getOwner().getActionManager().invokeAction(importDeviceAction);
          }
        }
      });
      // The files have been read, so the drag source learns that the drop succeeded.
      dtde.dropComplete(true);
    }
    
    /**
     * When x,y is inside the bounds of "Project" tab and return true,
     * Otherwise return false.
     * 
     * @return whether the drop location lies inside the "Project" tab
     */
    private boolean isDropedInProjectTab(DropTargetDropEvent dtde)
    {
      boolean result = true;
      Point point = dtde.getLocation();
      // Same header-bounds test as dragOver, so drag feedback and drop agree on where a drop is
      // allowed.
      Rectangle projectTabRectangle = tabbedPane.getBoundsAt(tabbedPane.indexOfTab(getTabTitle("Project")));
      if(!projectTabRectangle.contains(point))
      {
        result = false;
      }
      return result;
    }
  }
  
  /**
   * Maps the internal tab name to its localized title, which is what indexOfTab searches for; any
   * other name gives null.
   */
  private String getTabTitle(String tabName)
  {
    String tabTitle = null;
    if("Project".equals(tabName))
    {
      tabTitle = Language.getString("tab.project.title", "Project");
    }
    else if("Diagrams".equals(tabName))
    {
      tabTitle = Language.getString("tab.diagrams.title", "Diagrams");
    }
    return tabTitle;
  }
}
