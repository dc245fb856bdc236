/*
 * Shows a settings dialog with an offline and an online tab that share one split pane and one
 * navigation tree; switching tabs moves the split pane to the chosen tab and swaps in that tab's
 * tree model. Subclasses fill both models, and addSettingPanel records a path for each panel under
 * its label. Picking a tree node shows its panel on the right and loads it: an offline panel is
 * loaded once and remembered in fLoadedPanelSet, while an online panel is reloaded on every pick,
 * and only while the connection flag is set. checkChanged and checkFieldContents then check only
 * the loaded offline panels, in that order.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
import java.util.Iterator;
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

public abstract class AbstractLogoSettingPanel extends DataInputPanel
{

	private static final long serialVersionUID = 1L;

	/**
	 * 35 by 28 raster units, used as both the preferred and the minimum size of the dialog.
	 */
	private static final Dimension preferedDimension = new Dimension(
			RasterConstants.RASTER_SIZE * 35, RasterConstants.RASTER_SIZE * 28);

	public static final String TREENODE_OFFLINE_GENERAL = Language
			.getStringNoTilde("dialog.logoSetting.offline.general",
					"General");

	public static final String TREENODE_ONLINE_CONNECT = Language
			.getStringNoTilde("dialog.logoSetting.online.connToLogo",
					"Connect to LOGO!");

	protected JTabbedPane fTabPane;

	protected JPanel fOfflineSettingTabPanel;

	protected JPanel fOnlineSettingTabPanel;

	protected JSplitPane fSplitPane;

	protected JTree fNavigationTree;

	protected DefaultTreeModel fOnlineNavigationTreeModel;

	protected DefaultTreeModel fOfflineNavigationTreeModel;

	/**
	 * The selection to restore when the offline tab is shown again; the online field below does
	 * the same for the online tab.
	 */
	protected TreePath fOfflinePreNavigationTreePath;

	protected TreePath fOnlinePreNavigationTreePath;

	protected JPanel fDataInputPanelContainer;

	/**
	 * A set of Panels which have already been loaded.
	 */
	protected Set<DataInputPanel> fLoadedPanelSet = new HashSet<DataInputPanel>(20);

	/**
	 * Filled by checkChanged and read by checkFieldContents, so it is only current after a
	 * checkChanged call.
	 */
	protected Set<DataInputPanel> fChangedOfflinePanelSet = new HashSet<DataInputPanel>(20); 

	protected SplittedDlg fParentDialog;

	protected String fIp;
	
	protected String fMsk;

	protected String fConnectType;

	protected static final int ROW_HEIGHT = RasterConstants.TREE_ROW_HEIGHT;

	/**
	 * Set by the tab listener; it tells the selection listener whether the chosen panel is an
	 * online one.
	 */
	protected boolean fOnlineSelected;

	/**
	 * Set by setNavigationTreeStatus; without it, online panels are shown but never loaded.
	 */
	protected boolean fConnectionOk;

	protected DataInputPanel fActiveDataInputPanel;

	protected Map<String, Component> map_tabnames_components = new HashMap<String, Component>();

	protected Map<String, TreePath> map_pnlnames_treepaths = new HashMap<String, TreePath>();

	public static final double SPLIT_PANE_WEIGHT = 0.2;

	public static final Font TEXT_FONT = FontScaleUtil.getScaleFont();

	// tab name of offline settings
	public static final String TAB_OFFLINE_SETTING = "tab_offline";

	// tab name of online setting
	public static final String TAB_ONLINE_SETTING = "tab_online"; 

	/**
	 * The class name of the panel shown last, set in addPanel and returned by getName.
	 */
	protected String curSelectName;

    public IEthernetDevice getCurrentDeivce()
	{
		return null;
	}

	public String getName()
	{
		return this.curSelectName;
	}

	/**
	 * getPanelTree runs inside the JSplitPane constructor call and creates fNavigationTree, so the
	 * tree calls further down depend on that order. The split pane starts inside the offline tab,
	 * and the online tab stays empty until the tab listener moves it there.
	 */
	protected void initComponents()
	{
		setLayout(new BorderLayout(0, 0));
		setBackground(new Color(175, 175, 175));

		fDataInputPanelContainer = new JPanel(new BorderLayout(0, 0));

		JPanel rightContentPane = new JPanel(new BorderLayout(0, 0));
		rightContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// A 12 pixel gap above the panel that is shown.
		rightContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		rightContentPane.add(this.fDataInputPanelContainer, BorderLayout.CENTER);
		
		JScrollPane rightScrollPane = new JScrollPane(rightContentPane);
		rightScrollPane.setBorder(null);

		fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				getPanelTree(), rightScrollPane);

		fSplitPane.setDividerLocation(RasterConstants.RASTER_SIZE * 7);
		fSplitPane.setBorder(null);
		
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider();
		divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);		
		// One-pixel lines on the left and right of the divider only.
		divider.setBorder(BorderFactory.createMatteBorder(0,1,0,1,RasterConstants.RASTER_GROUP_BACKGROUND));

		this.fOfflineSettingTabPanel = new JPanel(new BorderLayout(0, 0));
		this.fOfflineSettingTabPanel.add(this.fSplitPane);
		this.fOfflineSettingTabPanel.setBorder(null);

		this.fOnlineSettingTabPanel = new JPanel(new BorderLayout(0, 0));
		fOnlineSettingTabPanel.setBorder(null);

		this.map_tabnames_components.put(TAB_OFFLINE_SETTING, this.fOfflineSettingTabPanel);
		this.map_tabnames_components.put(TAB_ONLINE_SETTING, this.fOnlineSettingTabPanel);

		fTabPane = new JTabbedPane();
		fTabPane
				.addTab(
						Language.getString("dialog.logoSetting.offline.tabName",
								"Offline settings"), fOfflineSettingTabPanel);
		fTabPane.addTab(Language.getString(
				"dialog.logoSetting.online.tabName", "Online settings"),
				fOnlineSettingTabPanel);
		fTabPane.addChangeListener(new TabPaneChangeListener());
		fTabPane.setBorder(null);
		fTabPane.setUI(new BlockDialogTabbedPanelUI());

		this.fNavigationTree.setFont(TEXT_FONT);
		this.fNavigationTree.setBorder(null);
		fTabPane.setFont(TEXT_FONT);

		add(fTabPane);

		this.fNavigationTree.setEnabled(true);
	}

	/**
	 * The key is panel.toString(), which is also the text the renderer shows, so two panels with
	 * the same label share one key and the later one wins. The path holds only root and child, so
	 * settings panels sit one level deep.
	 */
	protected void addSettingPanel(DataInputPanel panel, boolean isOffline)
	{
		DefaultMutableTreeNode tnode = new DefaultMutableTreeNode(panel);
		DefaultMutableTreeNode root;
		if (isOffline)
		{
			root = (DefaultMutableTreeNode) this.fOfflineNavigationTreeModel
					.getRoot();
		} else
		{
			root = (DefaultMutableTreeNode) this.fOnlineNavigationTreeModel
					.getRoot();
		}
		root.add(tnode);

		TreePath tpath = new TreePath(new Object[]
		{ root, tnode });
		this.map_pnlnames_treepaths.put(panel.toString(), tpath);
	}

	protected JTree getPanelTree()
	{
		// The offline model must exist before the tree is built on it; the online model is built
		// afterwards and is only attached when the tab changes.
		initOfflineNavigationTreeModel();

		this.fNavigationTree = new JTree(this.fOfflineNavigationTreeModel);
		this.fNavigationTree.setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);
		this.fNavigationTree.setRowHeight(ROW_HEIGHT);

		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, ROW_HEIGHT);
		this.fNavigationTree.setUI(treeUI);
		this.fNavigationTree.setCellRenderer(new NavigationTreeRenderer());
		((NavigationTreeRenderer) this.fNavigationTree.getCellRenderer()).setBackgroundNonSelectionColor(RasterConstants.RASTER_TABLE_BACKGROUND);
		this.fNavigationTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.fNavigationTree
				.addTreeSelectionListener(new NavigationTreeSelectionListener());

		initOnlineNavigationTreeModel();

		return this.fNavigationTree;
	}

	protected void doUIUpdates(SplittedDlg dialog)
	{
		dialog.setPreferredSize(preferedDimension);
		dialog.getInputPane().setBorder(null);

		setControlPaneVisible(true);
	}

	public void displayDialogPanel()
	{
		// The dialog is stored before doUIUpdates, because setControlPaneVisible reads
		// fParentDialog and would fail if it were still unset.
		SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), this, ControlPanel.OK_CANCEL_HELP);
		setParentDialog(dlg);
		
		doUIUpdates(dlg);
		dlg.setMinimumSize(preferedDimension);
		dlg.show();
	}

	protected void setControlPaneVisible(boolean visible)
	{
		this.fParentDialog.getControlPanel().setVisible(visible);
		
	}

	protected void setParentDialog(SplittedDlg dialog)
	{
		this.fParentDialog = dialog;
	}

	abstract protected void initOfflineNavigationTreeModel();

	abstract protected void initOnlineNavigationTreeModel();

	protected void onTreeCellRender(DefaultTreeCellRenderer cellRenderer,
			DefaultMutableTreeNode node)
	{
	}

	/**
	 * Only the direct children of the online root get closeEvent; offline panels are not told.
	 */
	public void closeEvent()
	{
		DefaultMutableTreeNode onlineRoot = (DefaultMutableTreeNode) this.fOnlineNavigationTreeModel
				.getRoot();
		DefaultMutableTreeNode leafNode = null;
		DataInputPanel panel = null;

		for (int i = 0, childNum = onlineRoot.getChildCount(); i < childNum; i++)
		{
			leafNode = (DefaultMutableTreeNode) onlineRoot.getChildAt(i);
			panel = (DataInputPanel) leafNode.getUserObject();
			panel.closeEvent();
		}
	}

	/**
	 * The panel shown before is closed first, so at most one panel is active. The new one gets the
	 * shared font and its labels before the split pane is laid out again.
	 */
	protected void addPanel(DataInputPanel panel)
	{
		if (this.fActiveDataInputPanel != null)
		{
			this.fActiveDataInputPanel.closeEvent();
		}

		panel.setBorder(null);

		Util.setFontRecursive(panel, TEXT_FONT);

		this.fDataInputPanelContainer.removeAll();
		this.fDataInputPanelContainer.add(panel);
		this.fActiveDataInputPanel = panel;
		this.fActiveDataInputPanel.setLabels();
		this.fSplitPane.validate();
		this.fSplitPane.repaint();
		this.curSelectName = this.fActiveDataInputPanel.getClass().getName();
	}

	/**
	 * If the online root has no children, getFirstLeaf returns the root itself, so the path then
	 * holds just the root.
	 */
	protected TreePath getDefOnlineNavigationTreePath()
	{
		DefaultMutableTreeNode onlineFirstLeafNode = ((DefaultMutableTreeNode) this.fOnlineNavigationTreeModel
				.getRoot()).getFirstLeaf();

		return new TreePath(onlineFirstLeafNode.getPath());
	}

	public void loadFieldContents() throws ProgramException
	{
		// The root is expanded before it is hidden; without that its children would not show once
		// the root row is gone.
		this.fNavigationTree.expandPath(new TreePath(this.fOfflineNavigationTreeModel.getRoot()));

		this.fNavigationTree.setRootVisible(false);
		this.fNavigationTree.setShowsRootHandles(false);
		
		// When nothing is selected on the offline tab, the node keyed by the general label is
		// selected, and that selection loads the panel.
		if (fTabPane.getSelectedComponent() == fOfflineSettingTabPanel
				&& fNavigationTree.getSelectionPath() == null)
		{
			setOfflineSetting(TREENODE_OFFLINE_GENERAL);
		}
	}

	/**
	 * Only offline panels ever go into fLoadedPanelSet, so online panels never count as changed
	 * here.
	 */
	public boolean checkChanged()
	{
		boolean isChanged = false;
		// Rebuilt on every call, on either tab, so offline edits count when the online tab is shown.
		fChangedOfflinePanelSet.clear();
		Iterator it = fLoadedPanelSet.iterator();
		DataInputPanel inputPanel;
		while(it.hasNext())
		{
			inputPanel = (DataInputPanel)it.next();
			if(inputPanel.checkChanged())
			{
				fChangedOfflinePanelSet.add(inputPanel);
				isChanged = true;
			}
		}
		return isChanged;
	}
	
	/**
	 * Stops at the first changed panel that fails its check, shows it and selects its node.
	 * HashSet order is not defined, so with several such panels, which one is shown is not fixed.
	 */
	public boolean checkFieldContents()
	{
		Iterator it = fLoadedPanelSet.iterator();
		DataInputPanel inputPanel;
		while(it.hasNext())
		{
			inputPanel = (DataInputPanel)it.next();
			if(fChangedOfflinePanelSet.contains(inputPanel))
			{
				if(!inputPanel.checkFieldContents())
				{
					// The offline tab is brought forward first, so the path below is one of its tree.
					fTabPane.setSelectedComponent(fOfflineSettingTabPanel);
					addPanel(inputPanel);
					// The panel is already in fLoadedPanelSet, so the selection event that follows
					// shows it again without reloading it.
					this.fNavigationTree.setSelectionPath(this.map_pnlnames_treepaths.get(inputPanel.toString()));
					return false;
				}
			}
		}
		return true;
	}

	// Enables or disables the tree according to the connection state
	public void setNavigationTreeStatus(boolean status)
	{
		// The online part of the selection listener and the tab listener read this flag as well.
		this.fNavigationTree.setEnabled(status);
		this.fConnectionOk = status;
	}

	public void setOnlineSetting(String nodename)
	{
		// Seeds the offline path with the general node, so that going back to the offline tab
		// selects something.
		if (this.fOfflinePreNavigationTreePath == null)
		{
			this.fOfflinePreNavigationTreePath = this.map_pnlnames_treepaths.get(TREENODE_OFFLINE_GENERAL);
		}
		selectTreeNode(TAB_ONLINE_SETTING, nodename);
		
		// Index 0 is the offline tab, as it was added first; nothing shown here enables it again.
		this.fTabPane.setEnabledAt(0, false);
	}

	public void setOfflineSetting(String nodename)
	{
		if (this.fOnlinePreNavigationTreePath == null)
		{
			this.fOnlinePreNavigationTreePath = this.map_pnlnames_treepaths.get(TREENODE_ONLINE_CONNECT);
		}
		selectTreeNode(TAB_OFFLINE_SETTING, nodename);
	}

	private void selectTreeNode(String tab, String nodename)
	{
		// The tab is switched first because the listener swaps the tree model; a path set before
		// the swap would belong to the other model.
		this.fTabPane.setSelectedComponent(this.map_tabnames_components.get(tab));
		this.fNavigationTree.setSelectionPath(this.map_pnlnames_treepaths.get(nodename));
	}

	/* Set the connection information. */
	public void setConnectionParams(String connectType, String ip, String msk)
	{
		fConnectType = connectType;
		this.fIp = ip;
		this.fMsk = msk;

		// Every online child after the first must hold an AbstractOnlineSettingPanel, as each one
		// is cast to it.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.fOnlineNavigationTreeModel.getRoot();

		int panelCount = root.getChildCount();
		for (int i = 1; i < panelCount; i++) // skip the first node
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			AbstractOnlineSettingPanel panel = (AbstractOnlineSettingPanel) node.getUserObject();
			panel.setConnectionParameters(connectType, ip, msk);
		}
	}
	
	/**
	 * Takes the simple class name and drops its last five characters: for a class FooPanel,
	 * "dialog.FooPanel" becomes "dialog.Foo".
	 */
	public String getBoundsID()
	{
		StringBuffer buffer = new StringBuffer ("dialog.");
		String name = getClass().getName ();
		name = name.substring (name.lastIndexOf (".") + 1, name.length());
		
		buffer.append (name);
		return buffer.substring (0, buffer.length() - 5);
	}
	
	// ==========================================================================
	private class TabPaneChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
			Object selectedComponent = fTabPane.getSelectedComponent();
			// Read before the model is swapped, because JTree.setModel clears the selection; temp
			// is the selection of the tab being left.
			TreePath temp = fNavigationTree.getSelectionPath();

			if (fOfflineSettingTabPanel == selectedComponent)
			{
				fOnlineSelected = false;

				// A component has only one parent, so adding the split pane here takes it out of
				// the other tab's panel.
				fOfflineSettingTabPanel.add(fSplitPane);

				fNavigationTree.setModel(fOfflineNavigationTreeModel);
				// Enabled again because the online side may have disabled the tree when there was
				// no connection.
				fNavigationTree.setEnabled(true);
				fNavigationTree
						.setSelectionPath(fOfflinePreNavigationTreePath);
				// Without a connection, the online tab returns to its first leaf and not to the
				// node the user left.
				fOnlinePreNavigationTreePath = fConnectionOk ? temp
						: getDefOnlineNavigationTreePath();
			} else if (fOnlineSettingTabPanel == selectedComponent)
			{
				fOnlineSelected = true;

				fOnlineSettingTabPanel.add(fSplitPane);

				fNavigationTree.setModel(fOnlineNavigationTreeModel);
				fNavigationTree
						.setSelectionPath(fOnlinePreNavigationTreePath);

				// A null selection never overwrites the path the offline tab remembers.
				fOfflinePreNavigationTreePath = temp == null ? fOfflinePreNavigationTreePath
						: temp;
			}

		}
	}

	// ==========================================================================
	private class NavigationTreeRenderer extends DefaultTreeCellRenderer
	{
		private Icon fEmptyIcon = ImageScaleUtil.getInstance()
				.getScaleIcon("Empty.gif",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);

		public NavigationTreeRenderer()
		{
			setBorderSelectionColor(null);
		}

		// Update this Renderer,Called by JTree.
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			if (node.getUserObject() instanceof DataInputPanel)
			{
				DataInputPanel dataInputPanel = (DataInputPanel) node
						.getUserObject();
				// Nodes whose user object is not a DataInputPanel, such as a plain root, keep the
				// default text and icon.
				setText(dataInputPanel.toString());
				
				Icon icon = dataInputPanel.getIcon();
				if (icon == null)
				{
					icon = fEmptyIcon; 
				}
				
				setIcon(icon);
				// The disabled icon is the same image, so a disabled tree still shows each panel's
				// own icon.
				setDisabledIcon(icon);

				if (node.getUserObject() instanceof AbstractInterfacePanel)
				{
					// AbstractInterfacePanel nodes are drawn as enabled even when the tree itself
					// is disabled.
					this.setEnabled(true);
				}

				// Called last, so a subclass can change the text, icon or state set above.
				onTreeCellRender(this, node);
			}

			return this;
		}
	}

	// ==========================================================================
	private class NavigationTreeSelectionListener implements TreeSelectionListener
	{

		private GridBagConstraints fGbc;

		public NavigationTreeSelectionListener()
		{
			this.fGbc = new GridBagConstraints();
			this.fGbc.weightx = 1.0;
			this.fGbc.weighty = 1.0;
			this.fGbc.fill = GridBagConstraints.HORIZONTAL;
			this.fGbc.anchor = GridBagConstraints.NORTHWEST;
		}

		public void valueChanged(TreeSelectionEvent event)
		{
			// A null new path comes from a cleared selection, for example during setModel, and is
			// ignored.
			if (event.getNewLeadSelectionPath() == null)
			{
				return;
			}

			DataInputPanel panel = getDataInputPanel((JTree) event.getSource());

			if(!panel.isEnabled())
			{
				((JTree) event.getSource()).setSelectionPath(event.getOldLeadSelectionPath());
				return;
			}
			
			// The panel is shown before it is loaded, so it stays visible even when loading is
			// skipped or fails.
			addPanel(panel);
			try
			{

				if (fOnlineSelected)
				{
					if (!fConnectionOk)
					{
						// With no connection the panel stays unloaded and the tree is locked until
						// setNavigationTreeStatus(true) is called.
						fNavigationTree.setEnabled(false);
						return;
					}
					panel.loadFieldContents();
				} else
				{
					if (!fLoadedPanelSet.contains(panel))
					{
						// A panel is added to the set only after a load that did not throw, so a
						// failed offline panel is loaded again the next time it is picked.
						panel.loadFieldContents();
						fLoadedPanelSet.add(panel);
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("Exception during loading of Data for Panel " //$NON-NLS-1$
						+ panel.getTitle() + ".\n" + e.getMessage()); //$NON-NLS-1$
				// No message appears for a ProgramException from HardwareHoursCounterPanel, nor
				// when the cause is an ExceptionAlreadyHandledException.
				if (!((e instanceof ProgramException && panel instanceof HardwareHoursCounterPanel) || e.getCause() 
						instanceof ExceptionAlreadyHandledException))
				{
					JOptionPane.showMessageDialog(AbstractLogoSettingPanel.this, Language.getString(
									"raster.titlepanel.errorLoading",
									"Error while loading the panel ")
									+ ".\n", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}

				if (fOnlineSelected)
				{
					((AbstractOnlineSettingPanel) panel).functionDisable();
				}

				return;
			}
		}

		private DataInputPanel getDataInputPanel(JTree source)
		{
			// Reads the tree's current selection and not the path in the event.
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) source
					.getSelectionPath().getLastPathComponent();
			return (DataInputPanel) tn.getUserObject();
		}

	}

}
