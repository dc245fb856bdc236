/*
 * Builds a settings panel in which a navigation tree on the left picks which DataInputPanel is
 * shown on the right, with an offline tab and an online tab that share one split pane and one
 * tree. Subclasses fill the two tree models through the abstract init hooks and addSettingPanel,
 * which also records each panel's tree path under its toString text. Switching tabs moves the
 * split pane, swaps the tree model and restores the path last selected on that tab. Tree selection
 * loads the chosen panel: offline panels load once and are tracked for change and validity checks,
 * while online panels reload on every selection but only while a connection is flagged.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class AbstractLogoSettingPanel extends DataInputPanel{
	private static final long serialVersionUID = 1L;
	private static final Dimension preferedDimension = new Dimension(780,640);
	
	/**
	 * These display strings double as keys into map_pnlnames_treepaths, so they only find a node
	 * if a panel's toString returns exactly the same text.
	 */
	public final static String TREENODE_OFFLINE_GENERAL = Language.getStringNoTilde("dialog.logoSetting.offline.general","General"); 
	public final static String TREENODE_ONLINE_CONNECT = Language.getStringNoTilde("dialog.logoSetting.online.connToLogo","Connect to LOGO!"); 
	
	protected JTabbedPane	fTabPane;
	protected JPanel fOfflineSettingTabPanel;
	protected JPanel fOnlineSettingTabPanel;
	protected JSplitPane fSplitPane;
	protected JTree fNavigationTree;
	protected DefaultTreeModel fOnlineNavigationTreeModel;
	protected DefaultTreeModel fOfflineNavigationTreeModel;
	/**
	 * Last selection of each tab, restored by TabPaneChangeListener when the user returns to that
	 * tab.
	 */
	protected TreePath fOfflinePreNavigationTreePath;
	protected TreePath fOnlinePreNavigationTreePath;
	//这里应该是分界线右部的容器
	protected JPanel fDataInputPanelContainer;
	
	/**
	 * Offline panels whose contents were already loaded; checkChanged and checkFieldContents only
	 * look at these.
	 */
	protected Set<DataInputPanel> fLoadedPanelSet = new HashSet<DataInputPanel>(20);
	
	/** Set of setting panels changed since they were loaded */
	protected Set<DataInputPanel> fChangedOfflinePanelSet = new HashSet<DataInputPanel>(20);
	/** Dialog where the JSplitPane is displayed */
	protected SplittedDlg fParentDialog;
	
	/* Connection settings that are used for online functions */
	protected String fIp;
	protected String fMsk;
	protected String fConnectType;
	protected static final int ROW_HEIGHT	= 19;
	
	/** True if online setting tab is active */
	protected boolean fOnlineSelected;
	/** True if device is connected */
	protected boolean fConnectionOk;
	protected DataInputPanel fActiveDataInputPanel;
	/**
	 * Tab key (TAB_OFFLINE_SETTING or TAB_ONLINE_SETTING) to tab component, used by selectTreeNode
	 * to switch tabs by name.
	 */
	protected Map<String, Component> map_tabnames_components = new HashMap<String, Component>();
	/**
	 * Panel toString text to the two-level path root/node, filled by addSettingPanel; a second
	 * panel with the same text replaces the earlier entry.
	 */
	protected Map<String, TreePath> map_pnlnames_treepaths = new HashMap<String, TreePath>();

	public final static double SPLIT_PANE_WEIGHT = 0.2;
	public final static Font TEXT_FONT = new Font("Arial unicode", Font.PLAIN, 12);
	public final static String TAB_OFFLINE_SETTING = "tab_offline";
	public final static String TAB_ONLINE_SETTING = "tab_online";
	
	protected String curSelectName;
	
	/**
	 * The base implementation always returns null.
	 */
	public IEthernetDevice getCurrentDeivce(){
		return null;
	}

	/**
	 * Holds the fully qualified class name of the panel last shown by addPanel, or null before any
	 * panel has been shown.
	 */
	@Override
	public String getName() {
		return curSelectName;
	}
  
  /**
   * Call order matters: getPanelTree in the split pane constructor creates fNavigationTree and
   * both tree models, and the lines after it dereference the tree.
   */
  protected void initComponents(){
	  	setLayout(new BorderLayout(0,0));
		setBackground(new Color(175,175,175)); //background
		fDataInputPanelContainer =  new JPanel( new BorderLayout(0,0)); 
		JPanel rightContentPane = new JPanel(new BorderLayout(0,0));
		//这个就是右侧的面板
		rightContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		rightContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		rightContentPane.add(fDataInputPanelContainer, BorderLayout.CENTER);
		JScrollPane rightScrollPane = new JScrollPane(rightContentPane);
		rightScrollPane.setBorder(null);
		// The split pane starts inside the offline tab; TabPaneChangeListener later moves this
		// single instance between the two tabs.
		fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, getPanelTree(), rightScrollPane);
		fSplitPane.setDividerLocation(120);
		fSplitPane.setBorder(null);
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider();
		divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, RasterConstants.RASTER_GROUP_BACKGROUND));
		
		fOfflineSettingTabPanel = new JPanel(new BorderLayout(0,0));
		fOfflineSettingTabPanel.add(fSplitPane);
		fOfflineSettingTabPanel.setBorder(null);
		fOnlineSettingTabPanel = new JPanel(new BorderLayout(0,0));
		fOnlineSettingTabPanel.setBorder(null);
		map_tabnames_components.put(TAB_OFFLINE_SETTING, fOfflineSettingTabPanel);
		map_tabnames_components.put(TAB_ONLINE_SETTING, fOnlineSettingTabPanel);
			
		fTabPane = new JTabbedPane();
		fTabPane.addTab(Language.getString("dialog.logoSetting.offline.tabName","Offline settings"), fOfflineSettingTabPanel);
		fTabPane.addTab(Language.getString("dialog.logoSetting.online.tabName","Online settings"), fOnlineSettingTabPanel);
		// Registered after both tabs exist, so the offline tab becoming selected while tabs are
		// added does not run the tab switch logic.
		fTabPane.addChangeListener(new TabPaneChangeListener());
		fTabPane.setBorder(null);
		fTabPane.setUI(new BlockDialogTabbedPanelUI());
		fTabPane.setFont(new Font("Arial unicode", Font.BOLD, 12));
		
		fNavigationTree.setFont(TEXT_FONT);
		fNavigationTree.setBorder(null);
		// TEXT_FONT replaces the bold tab font set a few lines above.
		fTabPane.setFont(TEXT_FONT);
		
		add(fTabPane);
		fNavigationTree.setEnabled(true);
  }

	/**
	 * The node is appended straight to the root, so each setting panel is a direct child of the
	 * offline or online root, and its path is always two levels deep.
	 */
	protected void addSettingPanel(DataInputPanel panel, boolean isOffline){
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel);
		DefaultMutableTreeNode root;
		if(isOffline)
			root = (DefaultMutableTreeNode)fOfflineNavigationTreeModel.getRoot();
		else
			root = (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		root.add(node);
		TreePath path = new TreePath(new Object[]{root, node});
		
		map_pnlnames_treepaths.put(panel.toString(),path);
	}

	/**
	 * The offline model must be built before the JTree, which starts out showing it; the online
	 * model is built afterwards and only attached when the online tab is chosen.
	 */
	protected JTree getPanelTree(){
		initOfflineNavigationTreeModel();
		fNavigationTree = new JTree(this.fOfflineNavigationTreeModel);
		fNavigationTree.setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);
		fNavigationTree.setRowHeight(ROW_HEIGHT);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, ROW_HEIGHT);
		fNavigationTree.setUI(treeUI);
		fNavigationTree.setCellRenderer(new NavigationTreeRenderer());
		((NavigationTreeRenderer)fNavigationTree.getCellRenderer()).setBackgroundNonSelectionColor(RasterConstants.RASTER_TABLE_BACKGROUND);
		fNavigationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		fNavigationTree.addTreeSelectionListener(new NavigationTreeSelectionListener());
		initOnlineNavigationTreeModel();
		return fNavigationTree;
	}
	
	/**
	 * Requires fParentDialog to be set already, since setControlPaneVisible reads it;
	 * displayDialogPanel calls setParentDialog first.
	 */
	protected void doUIUpdates(SplittedDlg dialog) {
		dialog.setPreferredSize(preferedDimension);
		dialog.getInputPane().setBorder(null);
		// Set visible or not the ok and cancel buttons
		setControlPaneVisible(true);
	}
  /**
   * Method displays the dialog at the right location and sets other dialog
   * parameters such as buttons
   */
  public void displayDialogPanel(){
	  SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(),this, 11);
	  setParentDialog(dlg);
	  doUIUpdates(dlg); // Give subclasses chance to update UI
	  dlg.show();
  }
  /**
   * Set if OK and Cancel buttons are visible or not
   * 
   * @param visible
   */
  protected void setControlPaneVisible(boolean visible) {
	  fParentDialog.getControlPanel().setVisible(visible);
  }
  
  /**
   * Set parent, i.e. the dialog where this panel is used
   * 
   * @param dialog
   */
  protected void setParentDialog(SplittedDlg dialog) {
	  fParentDialog = dialog;
  }
  protected abstract void initOfflineNavigationTreeModel();
  protected abstract void initOnlineNavigationTreeModel();

  /**
   * No-op hook called by the renderer for every panel node after text, icon and enabled state are
   * set, so overrides can adjust the row last.
   */
  protected void onTreeCellRender(DefaultTreeCellRenderer cellRenderer, DefaultMutableTreeNode node){
	  
  }
  private class NavigationTreeRenderer extends DefaultTreeCellRenderer {
			private Icon fEmptyIcon = Global.getIcon("Empty.gif");
			
			public NavigationTreeRenderer(){
				setBorderSelectionColor(null);
			}
			/**
			 * Text comes from the panel's toString, the same text used as path key. A panel
			 * without an icon gets the empty icon. The same icon is used for the disabled state,
			 * so a disabled tree still shows it.
			 */
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
					super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
					DefaultMutableTreeNode  node = (DefaultMutableTreeNode)value;
					if (node.getUserObject() instanceof DataInputPanel) {
						DataInputPanel dataInputPanel = (DataInputPanel)node.getUserObject();
						setText(dataInputPanel.toString());
						Icon icon = dataInputPanel.getIcon();
						if (icon == null) icon = fEmptyIcon;
						setIcon(icon);
						setDisabledIcon(icon);
						
						// Interface panels are always shown enabled
						if(node.getUserObject() instanceof AbstractInterfacePanel){
							this.setEnabled(true);
						}
						onTreeCellRender(this, node);
					}
					return this;
			}
	}
  /**
   * Calls closeEvent on the previously active panel before the container is cleared and the new
   * panel put in. Then setLabels runs on the new panel, and the split pane is revalidated so the
   * new content is laid out.
   */
  protected void addPanel(DataInputPanel panel) {
	if (fActiveDataInputPanel != null) fActiveDataInputPanel.closeEvent();
	panel.setBorder(null);
	// Use the same font for all components of the panel
	Util.setFontRecursive(panel, TEXT_FONT);
	fDataInputPanelContainer.removeAll();
	fDataInputPanelContainer.add(panel);
	fActiveDataInputPanel = panel;
	fActiveDataInputPanel.setLabels();
	fSplitPane.validate();
	fSplitPane.repaint();
	curSelectName = fActiveDataInputPanel.getClass().getName();
  }
	  
  /**
   * Uses the first leaf below the online root; if the root has no children, getFirstLeaf yields
   * the root itself.
   */
  protected TreePath getDefOnlineNavigationTreePath(){
	  DefaultMutableTreeNode onlineFirstLeafNode = (DefaultMutableTreeNode)((DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot()).getFirstLeaf();
	  return new TreePath(onlineFirstLeafNode.getPath());
  }
	
	/**
	 * Hides the root so the panel nodes appear as a flat list. With the offline tab showing and
	 * nothing selected, the General node is picked, which triggers the selection listener to load
	 * that panel.
	 */
	public void loadFieldContents() throws ProgramException {
		fNavigationTree.expandPath(new TreePath(fOfflineNavigationTreeModel.getRoot()));
		fNavigationTree.setRootVisible(false);
		fNavigationTree.setShowsRootHandles(false);
		// Select the general offline panel if nothing is selected yet
		if (fTabPane.getSelectedComponent() == fOfflineSettingTabPanel && fNavigationTree.getSelectionPath() == null) {
			setOfflineSetting(TREENODE_OFFLINE_GENERAL);
		}
	}
	/**
	 * Only works while the offline tab is active; online it returns false. The changed set is
	 * rebuilt from scratch on every call, so checkFieldContents sees the result of the latest
	 * call.
	 */
	public boolean checkChanged() {
		boolean isChanged = false;
		
		if (!fOnlineSelected) {
			this.fChangedOfflinePanelSet.clear();
			// Go through all loaded panels
			for (DataInputPanel panel : fLoadedPanelSet) {
				if (panel.checkChanged()) {
					// Remember that it has changed
					fChangedOfflinePanelSet.add(panel);
					isChanged = true;		
				}
			}
		}
		return isChanged;
	}
	/**
	 * Validates only panels that the last checkChanged found changed. The first one that fails is
	 * shown and selected in the tree, and false is returned. HashSet order is unspecified, so with
	 * several failing panels which one is shown is not fixed.
	 */
	public boolean checkFieldContents() {
		if (!fOnlineSelected) {

			// Go through all changed panels
			for (DataInputPanel panel : fLoadedPanelSet) {
			
				if (fChangedOfflinePanelSet.contains(panel)
						&& !panel.checkFieldContents()) {
					
					addPanel(panel);
					fNavigationTree.setSelectionPath(map_pnlnames_treepaths.get(panel.toString()));
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Only the children of the online root get closeEvent; every online node's user object is cast
	 * to DataInputPanel.
	 */
	public void closeEvent(){
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		DefaultMutableTreeNode child = null;
		DataInputPanel panel = null;
		int childNum = root.getChildCount();
		for(int i=0;i<childNum;++i){
			child = (DefaultMutableTreeNode)root.getChildAt(i);
			panel = (DataInputPanel)child.getUserObject();
			panel.closeEvent();
		}
	}
	
  /**
   * Set state of navigation tree (enabled or not)
   * 
   * @param status
   */
  public void setNavigationTreeStatus(boolean status){
	  this.fNavigationTree.setEnabled(status);
	  fConnectionOk = status;
  }
  /**
   * Set current online settings tab
   * 
   * @param nodename
   */
  public void setOnlineSetting(String nodename){
	  // Seeds the offline path with the General node if none was remembered yet, so the offline
	  // tab has a selection to restore.
	  if (fOfflinePreNavigationTreePath == null)
		  fOfflinePreNavigationTreePath = map_pnlnames_treepaths.get(TREENODE_OFFLINE_GENERAL);
	  selectTreeNode(TAB_ONLINE_SETTING, nodename);
	  // Index 0 is the offline tab, added first in initComponents; disabling it keeps the user on
	  // the online tab.
	  fTabPane.setEnabledAt(0, false);
  }
  /**
   * Set current offline settings tab
   * 
   * @param nodename
   */
  public void setOfflineSetting(String nodename){
	  // Seeds the online path with the Connect node, used when the online tab is first opened.
	  if (fOnlinePreNavigationTreePath == null) {
		  fOnlinePreNavigationTreePath = map_pnlnames_treepaths.get(TREENODE_ONLINE_CONNECT);
	  }
	  selectTreeNode(TAB_OFFLINE_SETTING, nodename);
  }
  /**
   * Opens tab and selects given panel
   * 
   * @param tab
   * @param nodename
   */
  private void selectTreeNode(String tab, String nodename){
	  // Show tab panel
	  this.fTabPane.setSelectedComponent(this.map_tabnames_components.get(tab));
	  // Select node
	  this.fNavigationTree.setSelectionPath(this.map_pnlnames_treepaths.get(nodename));
  }
	  
	public void setConnectionParams(String connectType, String ip, String msk){
		this.fConnectType = connectType;
		this.fIp = ip;
		this.fMsk = msk;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		DefaultMutableTreeNode node = null;
		int panelCount = root.getChildCount();
		AbstractOnlineSettingPanel panel = null;
		// Starts at index 1, so the first online node gets no connection parameters; every later
		// online node's user object is cast to AbstractOnlineSettingPanel.
		for(int i=1; i<panelCount; i++){
			node = (DefaultMutableTreeNode)root.getChildAt(i);
			panel = (AbstractOnlineSettingPanel)node.getUserObject();
			panel.setConnectionParameters(connectType, ip, msk);
		}

	}
	  
	private class NavigationTreeSelectionListener implements TreeSelectionListener{
		private GridBagConstraints fGbc = new GridBagConstraints();
		
		public NavigationTreeSelectionListener(){
			fGbc.weightx	= 1.0;
			fGbc.weighty	= 1.0;
			fGbc.fill		= GridBagConstraints.HORIZONTAL;
			fGbc.anchor		= GridBagConstraints.NORTHWEST;
		}
		public void valueChanged(TreeSelectionEvent event){
			// A null new path occurs when the selection is cleared, for example by setModel during
			// a tab switch, and is ignored.
			if(event.getNewLeadSelectionPath() == null) return;
			DataInputPanel panel = this.getDataInputPanel((JTree)event.getSource());
			
			
			// Selecting a disabled panel reverts to the old path, which re-enters this listener
			// with that path.
			if(!panel.isEnabled()){
				((JTree)event.getSource()).setSelectionPath(event.getOldLeadSelectionPath());
				return;
			}
			addPanel(panel);

			try {
				if (fOnlineSelected) {
					// Online without a connection, the panel is still shown but not loaded, and
					// the tree is locked.
					if (!fConnectionOk) {
						fNavigationTree.setEnabled(false);
						return;
					}
					panel.loadFieldContents();
				} else {
					// Load contents if it has not already been loaded
					if (fLoadedPanelSet.contains(panel) == false) {
						panel.loadFieldContents();
						fLoadedPanelSet.add(panel);		
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception during loading of Data for Panel "+panel.getTitle()+".\n"+e.getMessage());
				
				// No popup if the exception has already been handled before
				if (!(e instanceof ProgramException && (panel instanceof HardwareHoursCounterPanel)) &&
						!(e.getCause() instanceof ExceptionAlreadyHandledException)) {
					JOptionPane.showMessageDialog(AbstractLogoSettingPanel.this, Language.getString("raster.titlepanel.errorLoading","Error while loading the panel ")+".\n", "Error", JOptionPane.ERROR_MESSAGE);
				}
				
				// A failed online load disables the panel's functions; this assumes every online
				// panel is an AbstractOnlineSettingPanel.
				if (fOnlineSelected) {
					((AbstractOnlineSettingPanel)panel).functionDisable();
				}
			}
		}

		/**
		 * @param source
		 * @return data input panel corresponding to the selection path
		 */
		private DataInputPanel getDataInputPanel(JTree source) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)source.getSelectionPath().getLastPathComponent();	
			return (DataInputPanel)node.getUserObject();
		}
		
	}
	private class TabPaneChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {			
			// Get selected tab
			Object selectedComponent = fTabPane.getSelectedComponent();	
			// Get old selection path
			TreePath temp = fNavigationTree.getSelectionPath();
			
			if (fOfflineSettingTabPanel == selectedComponent) {	
				// User has selected Offline settings tab
				
				fOnlineSelected = false;
				// readding split pane to "offline tab panel"
				fOfflineSettingTabPanel.add(fSplitPane);
				fNavigationTree.setModel(fOfflineNavigationTreeModel);
				fNavigationTree.setEnabled(true);
				fNavigationTree
						.setSelectionPath(fOfflinePreNavigationTreePath);
								
				// Set the online path as the selection
				if (fConnectionOk) {
					fOnlinePreNavigationTreePath = temp;
				} 
				else {
					// fall back to the default online navigation tree path
					fOnlinePreNavigationTreePath = getDefOnlineNavigationTreePath();
				}
				
			} else if (fOnlineSettingTabPanel == selectedComponent) {
				// User has selected online settings tab
				
				fOnlineSelected = true;
				// readding split pane to "online tab panel"
				fOnlineSettingTabPanel.add(fSplitPane);
				fNavigationTree.setModel(fOnlineNavigationTreeModel);
				fNavigationTree.setSelectionPath(fOnlinePreNavigationTreePath);
				
				// Set the old path as the selection
				fOfflinePreNavigationTreePath = temp != null ? temp : fOfflinePreNavigationTreePath;
			}
		}
	}
	/**
	 * Takes the simple class name and drops its last five characters. For example, a class named
	 * DE.allevel.ad.logo.dialog.LogoSettingPanel gives buffer dialog.LogoSettingPanel, returned as
	 * dialog.LogoSetting.
	 */
	public  String getBoundsID() {
		StringBuffer buffer = new StringBuffer("dialog.");
		String name = getClass().getName();
		name = name.substring(name.lastIndexOf(".") + 1, name.length());
		buffer.append(name);
		return buffer.substring(0,buffer.length()-5);//trims "Panel" 
	}
}
