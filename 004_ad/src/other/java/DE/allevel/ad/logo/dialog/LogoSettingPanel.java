/*
 * Builds the settings editor for one drawing or device: a tabbed pane whose offline and online
 * tabs share a single split pane, with a navigation tree on the left and the selected settings
 * page on the right. Each tree node wraps a DataInputPanel, and selecting a node shows that page
 * through addPanel. Offline pages are loaded once, on first selection, and tracked in
 * fLoadedPanelSet. Online pages reload on every selection, but only while fConnectionOk is true.
 * Switching tabs moves the split pane and swaps the tree model, and each tab remembers its last
 * selected path. The dialog calls checkChanged, checkFieldContents and storeFieldContents in that
 * order.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ConnectionTransferPanel;
import DE.allevel.ad.logo.dialog.comp.IPConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.MessageGlobalSettingPanel;
import DE.allevel.ad.logo.dialog.comp.SetClockPanel;
import DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel;
import DE.allevel.ad.logo.dialog.comp.SlaveModeConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.display.IOSettingsPanel;
import DE.allevel.ad.logo.dialog.comp.display.ProtectionPanel;
import DE.allevel.ad.logo.dialog.comp.display.StartScreenPanel;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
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

public class LogoSettingPanel extends DataInputPanel {

	private static final long 	serialVersionUID 		= 1L;

	private static final Dimension	preferedDimension		= new Dimension(745, 640);
	
	/**
	 * Null unless built from a device; while it is null, the IP, mask and drawing come from the
	 * fields and the active editor instead.
	 */
	private LogoDevice				fLogoDevice;
	private LogoDrawing 			fLogoDrawing;
	
	private JTabbedPane 			fTabPane;
	private JPanel 					fOfflineSettingTabPanel;
	private JPanel 					fOnlineSettingTabPanel;
	/**
	 * Only one split pane exists; the tab listener re-adds it to whichever tab panel is showing,
	 * since a Swing component can have just one parent.
	 */
	private JSplitPane 				fSplitPane;
	
	protected JTree 				fNavigationTree;				
	
	private DefaultTreeModel 		fOnlineNavigationTreeModel;
	protected DefaultTreeModel 		fOfflineNavigationTreeModel;
	/**
	 * Remembered selections for the tab that is not showing, restored by the tab listener when
	 * that tab comes back.
	 */
	private TreePath 				fOfflinePreNavigationTreePath;
	private TreePath 				fOnlinePreNavigationTreePath;
	
	private JPanel 					fDataInputPanelContainer;
	/**
	 * Offline pages whose fields have been loaded; only these are checked for changes and stored,
	 * so pages never opened are skipped.
	 */
	private Set<DataInputPanel>				fLoadedPanelSet;
	/**
	 * Subset of fLoadedPanelSet rebuilt by checkChanged and read by checkFieldContents and
	 * storeFieldContents.
	 */
	private Set<DataInputPanel> 			fChangedOfflinePanelSet;

	private SplittedDlg				fParentDialog;
	
	private String					fIp;
	private String					fMsk;
	private String					fConnectType;
	
	private static final int  			ROW_HEIGHT		= 19;
	
	private boolean 		fOnlineSelected;
	/**
	 * Set through setNavigationTreeStatus; while false, online pages are shown but not loaded and
	 * the tree is disabled on selection.
	 */
	private boolean 		fConnectionOk; 
	/**
	 * The page currently in the right-hand container; addPanel calls its closeEvent before
	 * replacing it.
	 */
	protected DataInputPanel 	fActiveDataInputPanel;
	
	private Map<String, Component> map_tabnames_components;	
	/**
	 * Keyed by panel.toString(), so a lookup with a TREENODE_* name finds a path only when a
	 * panel's text equals that name, and it returns null otherwise.
	 */
	private Map<String, TreePath> map_pnlnames_treepaths;
	
	public static final double SPLIT_PANE_WEIGHT = 0.2;
	
	public static final Font TEXT_FONT = new Font("Arial unicode", Font.PLAIN, 12);
	
	public static final String TAB_OFFLINE_SETTING		= "tab_offline";
	public static final String TAB_ONLINE_SETTING		= "tab_online";

	// OFFLINE NAVI PANELS
	public static final String TREENODE_OFFLINE_GENERAL 	= Language.getStringNoTilde("dialog.logoSetting.offline.general", "General");
	public static final String TREENODE_OFFLINE_HARDWARE 	= Language.getStringNoTilde("dialog.logoSetting.offline.hardwareType", "Hardware type");
	public static final String TREENODE_OFFLINE_IOSETTINGS 	= Language.getStringNoTilde("dialog.logoSetting.offline.ioSetting", "I/O settings");
	public static final String TREENODE_OFFLINE_IONAMES 	= Language.getStringNoTilde("dialog.logoSetting.offline.ioNames", "I/O names");
	public static final String TREENODE_OFFLINE_PROTECTION 	= Language.getStringNoTilde("dialog.logoSetting.offline.protection", "Protection");
	public static final String TREENODE_OFFLINE_POWERON		= Language.getStringNoTilde("dialog.logoSetting.offline.power", "Power on");
	public static final String TREENODE_OFFLINE_MSG			= Language.getStringNoTilde("dialog.logoSetting.offline.msgTxt", "Message text");
	public static final String TREENODE_OFFLINE_ADDINFO		= Language.getStringNoTilde("dialog.logoSetting.offline.addInfo", "Additional info");
	public static final String TREENODE_OFFLINE_STAT		= Language.getStringNoTilde("dialog.logoSetting.offline.statistics", "Statistics");

	// ONLINE NAVI PANELS
	public static final String TREENODE_ONLINE_CONNECT		= Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
	public static final String TREENODE_ONLINE_FWVER		= Language.getStringNoTilde("extra.showVersion", "FW Version");
	public static final String TREENODE_ONLINE_IPASSIGN 	= Language.getStringNoTilde("dialog.logoSetting.online.assignIpAddr", "Assign IP address"); 
    public static final String TREENODE_ONLINE_SETCLOCK		= Language.getStringNoTilde("dialog.logoSetting.online.setClock", "Set clock");
	public static final String TREENODE_ONLINE_OPMODE		= Language.getStringNoTilde("dialog.logoSetting.online.operMode", "Operating mode");
	public static final String TREENODE_ONLINE_CLEAR		= Language.getStringNoTilde("dialog.logoSetting.online.clrProAndPwd", "Clear program and password");
	public static final String TREENODE_ONLINE_TDPOWERON	= Language.getStringNoTilde("dialog.logoSetting.online.tdPowerOnScreen", "TD power-on screen");
	public static final String TREENODE_ONLINE_HOURSCOUNT 	= Language.getStringNoTilde("dialog.logoSetting.online.hoursCnt", "Hours counter");
	public static final String TREENODE_ONLINE_DATALOG  	= Language.getStringNoTilde("dialog.logoSetting.online.uploadDataLog", "Upload data log");
	public static final String TREENODE_ONLINE_DIAG	    	= Language.getStringNoTilde("dialog.logoSetting.online.diagnostics", "Diagnostics");
	public static final String TREENODE_ONLINE_SUMMER   	= Language.getStringNoTilde("dialog.logoSetting.online.swTime", "Summer/Winter time");
	public static final String TREENODE_ONLINE_PROFILE		= Language.getStringNoTilde("panel.userprofile.title", "User profile setting");
    public static final String TREENODE_ONLINE_DYNFILTER	= Language.getStringNoTilde("dialog.logoSetting.online.dynServFilter", "Dynamic server filter");
    public static final String TREENODE_ONLINE_SYNCEM       = Language.getStringNoTilde("dialog.logoSetting.online.syncemclock", "Clock Sync with EM Switch");
	
	/**
	 * Class name of the page last shown by addPanel, returned by getName().
	 */
	private String curSelectName;
		
	/**
	 * Opens on a given drawing with no device, so IP and mask stay null until setConnectionParams
	 * supplies them.
	 */
	public LogoSettingPanel(LogoDrawing logoDrawing) {
		fConnectType  		     = "Socket";
		fLoadedPanelSet			 = new HashSet<DataInputPanel>(20);
		fChangedOfflinePanelSet  = new HashSet<DataInputPanel>();
		map_tabnames_components  = new HashMap<String, Component>();
		map_pnlnames_treepaths	 = new HashMap<String, TreePath>();
		
		fLogoDrawing			 = logoDrawing;
		initComponents();
	}
	
	/**
	 * Takes its drawing from the active editor, which must be a LogoComfort or the cast fails.
	 */
	public LogoSettingPanel(String connectType, String targetIP, String targetMask) {
		fIp = targetIP;
		fMsk = targetMask;
		fConnectType  		     = connectType;
		fLoadedPanelSet			 = new HashSet<DataInputPanel>(20);
		fChangedOfflinePanelSet  = new HashSet<DataInputPanel>();
		map_tabnames_components  = new HashMap<String, Component>();
		map_pnlnames_treepaths	 = new HashMap<String, TreePath>();
	
		Editor editor = Application.getInstance().getActiveApplicationSurface().getEditor();
		LogoComfort logoComfort = (LogoComfort) editor;
		fLogoDrawing = (LogoDrawing)logoComfort.drawing();
		initComponents();
	}
	
	/**
	 * The device supplies the drawing here, and later its IP, mask and hardware through the
	 * getters below.
	 */
	public LogoSettingPanel(LogoDevice logoDevice) {
		fLogoDevice 		 	 = logoDevice;
		fConnectType  		     = "Socket";
		fLogoDrawing			 = logoDevice.getDiagramLink().drawing();
		fLoadedPanelSet			 = new HashSet<DataInputPanel>(20);
		fChangedOfflinePanelSet  = new HashSet<DataInputPanel>(20);
		map_tabnames_components  = new HashMap<String, Component>();
		map_pnlnames_treepaths	 = new HashMap<String, TreePath>();
		initComponents();
	}

	public String getName(){
		return curSelectName;
	}
	
	/**
	 * The fields and collections must already be set, because getPanelTree builds both tree models
	 * and every page from them.
	 */
	private void initComponents() {
		setLayout(new BorderLayout(0, 0));
		setBackground(new Color(175, 175, 175));	
		
		fDataInputPanelContainer = new JPanel(new BorderLayout(0, 0));
		JPanel rightContentPane = new JPanel(new BorderLayout(0, 0));
		rightContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		rightContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		rightContentPane.add(fDataInputPanelContainer, BorderLayout.CENTER);
		JScrollPane rightScrollPane = new JScrollPane(rightContentPane);	
		rightScrollPane.setBorder(null);
		
		// getPanelTree runs here, so fNavigationTree exists before its fonts are set further down.
		fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
								    getPanelTree(),
								    rightScrollPane);		
		fSplitPane.setDividerLocation(120);
		fSplitPane.setBorder(null);
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider();
		divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		divider.setBorder(BorderFactory.createMatteBorder(0,1,0,1,RasterConstants.RASTER_GROUP_BACKGROUND));
	
		fOfflineSettingTabPanel = new JPanel(new BorderLayout(0, 0));
		fOfflineSettingTabPanel.add(fSplitPane);
		fOfflineSettingTabPanel.setBorder(null);
		fOnlineSettingTabPanel  = new JPanel(new BorderLayout(0, 0));
		fOnlineSettingTabPanel.setBorder(null);
		
		// store components
		map_tabnames_components.put(TAB_OFFLINE_SETTING, fOfflineSettingTabPanel);
		map_tabnames_components.put(TAB_ONLINE_SETTING,  fOnlineSettingTabPanel);
		
		fTabPane = new JTabbedPane();
		fTabPane.addTab(Language.getString("dialog.logoSetting.offline.tabName","Offline settings"), fOfflineSettingTabPanel);	
		fTabPane.addTab(Language.getString("dialog.logoSetting.online.tabName","Online settings"), fOnlineSettingTabPanel);	
		// Tab index 1 is the online tab, the second one added.
		if(this.getHardware() instanceof UDFHardware){
		     fTabPane.setEnabledAt(1, false);//in this case the tab online settings is not enabled.
		}else {fTabPane.setEnabledAt(1, true);}
		
		// The listener is added after both tabs exist, so building the tabs does not run the swap
		// logic.
		fTabPane.addChangeListener(new TabPaneChangeListener());
		fTabPane.setBorder(null);
		fTabPane.setUI(new BlockDialogTabbedPanelUI());
		// Fonts for tabs and navigation tree
		fTabPane.setFont(new Font("Arial unicode", Font.BOLD, 12));	
		fNavigationTree.setFont(TEXT_FONT);
		fNavigationTree.setBorder(null);
		fTabPane.setFont(TEXT_FONT);
		
		add(fTabPane);

	}

	/**
	 * Both models are built first and the tree starts on the offline model, matching the offline
	 * tab that is selected first.
	 */
	private JTree getPanelTree() {
		initOfflineNavigationTreeModel();
		initOnlineNavigationTreeModel();
		fNavigationTree = new JTree(fOfflineNavigationTreeModel);
		fNavigationTree.setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);
		fNavigationTree.setRowHeight(ROW_HEIGHT);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, ROW_HEIGHT);
		fNavigationTree.setUI(treeUI);
		fNavigationTree.setCellRenderer(new NavigationTreeRenderer());
		((NavigationTreeRenderer) fNavigationTree.getCellRenderer()).setBackgroundNonSelectionColor(RasterConstants.RASTER_TABLE_BACKGROUND);
		fNavigationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		fNavigationTree.addTreeSelectionListener(new NavigationTreeSelectionListener());
		return fNavigationTree;
	}
	
	/**
	 * Needs the parent dialog already set, because setControlPaneVisible reads fParentDialog.
	 */
	private void doUIUpdates(SplittedDlg dialog){
		dialog.setPreferredSize(preferedDimension);
		dialog.getInputPane().setBorder(null);
		setControlPaneVisible(true);		
	}

	/**
	 * Children are added in call order, and that order is the row order in the offline tree.
	 */
	private void initOfflineNavigationTreeModel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(TAB_OFFLINE_SETTING);
		fOfflineNavigationTreeModel = new DefaultTreeModel(root);
		
		boolean x_offline_group = true;
				
		DrawingProperties drawingProperties = getDrawingProperties();
		Hardware hardware = getHardware();
		
		addSettingPanel(new LogoOfflineGeneralPanel(fLogoDrawing)	, x_offline_group); //1
		// Gets the device field directly, which is null when the panel was built without a device.
		addSettingPanel(new HardwareSettingPanel(fLogoDevice)		, x_offline_group); //2
		addSettingPanel(new IOSettingsPanel(drawingProperties, hardware)	, x_offline_group); //3
		addSettingPanel(new InputNamesPanel(fLogoDrawing.getInputNamesManager())			, x_offline_group); //4
		addSettingPanel(new ProtectionPanel(drawingProperties, hardware)	, x_offline_group); //5
		addSettingPanel(new StartScreenPanel(drawingProperties, hardware)	, x_offline_group); //6
		addSettingPanel(new MessageGlobalSettingPanel(fLogoDrawing)	, x_offline_group); //7
		addSettingPanel(new AdditionalInfoPanel(drawingProperties)  , x_offline_group); //8
		addSettingPanel(new StatisticPanel(drawingProperties)		, x_offline_group); //9
		addSettingPanel(new LogoCommentsPanel(drawingProperties)		, x_offline_group); //10
	}
	
	/**
	 * The connection panel is added first, so it is the first leaf and becomes the default online
	 * selection.
	 */
	private void initOnlineNavigationTreeModel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(TAB_ONLINE_SETTING);
		fOnlineNavigationTreeModel = new DefaultTreeModel(root);
		
		boolean x_offline_group = false;
		
		ConnectionTransferPanel connectionTransferPanel = new ConnectionTransferPanel(false,false,true);
		// Gives the connection panel a back reference to this panel, for example to reach
		// setNavigationTreeStatus.
		connectionTransferPanel.setLogoSettingPanel(this);
		connectionTransferPanel.setConnectionParameters(fConnectType, getTargetIP(), getTargetMsk());
		connectionTransferPanel.setAssumeTarget(getTargetIP(), getTargetMsk());
		
		// A load failure here is only printed, so the dialog still opens with a connection page
		// that may be empty.
		try {
			connectionTransferPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}
		addSettingPanel(connectionTransferPanel,x_offline_group); //0
		addSettingPanel(new LogoOnlineGeneralPanel(fConnectType, getTargetIP(), getTargetMsk())     	, x_offline_group); // 1
		addSettingPanel(new IPConfigurePanel(fConnectType, getTargetIP(), getTargetMsk())    			,x_offline_group);  // 2
		addSettingPanel(new SetClockPanel(fConnectType, getTargetIP(), getTargetMsk()),x_offline_group);
		addSettingPanel(new SlaveModeConfigurePanel(fConnectType, getTargetIP(), getTargetMsk())	,x_offline_group);

		addSettingPanel(new ClearProgPwdPanel(fConnectType, getTargetIP(), getTargetMsk())	,x_offline_group);

		addSettingPanel(new SetPowerOnScreenPanel(fConnectType, getTargetIP(), getTargetMsk()), x_offline_group);
		addSettingPanel(new HardwareHoursCounterPanel(fConnectType, getTargetIP(), getTargetMsk()), x_offline_group);
		addSettingPanel(new UploadDatalogPanel(fConnectType, getTargetIP(), getTargetMsk()), x_offline_group);
		addSettingPanel(new DiagnosticPanel(fConnectType, getTargetIP(), getTargetMsk()), x_offline_group);
		
		addSettingPanel(new SummerWinterPanel(fConnectType, getTargetIP(), getTargetMsk()), x_offline_group);

		addSettingPanel(new LogoUserProfilePanel(fConnectType, getTargetIP(), getTargetMsk()),x_offline_group);

		addSettingPanel(new DynSrvIpFilterConfigPanel(fConnectType, getTargetIP(), getTargetMsk()),x_offline_group);

		addSettingPanel(new ClockSyncEMPanel(fConnectType, getTargetIP(), getTargetMsk()),x_offline_group);
		
		// Seeds the online tab's remembered path, so the first switch to that tab selects the
		// connection page.
		fOnlinePreNavigationTreePath = getDefOnlineNavigationTreePath();
	}

	/**
	 * The device's address takes precedence over any address passed to the constructor or to
	 * setConnectionParams.
	 */
	private String getTargetIP(){
		return fLogoDevice == null ? fIp : fLogoDevice.getIpAddress();
	}
	
	private String getTargetMsk(){
		return fLogoDevice == null ? fMsk : fLogoDevice.getMskAddress();
	}
	
	private DrawingProperties getDrawingProperties(){
		return fLogoDevice == null ? getLogoDrawing().getWiringDiagram().getDrawingProperties() :
									 fLogoDevice.getWiringDiagram().getDrawingProperties();
	}
	
	/**
	 * Without a device the drawing is looked up from the active editor on each call, not read from
	 * fLogoDrawing.
	 */
	private LogoDrawing getLogoDrawing() {  
		return fLogoDevice == null ? (LogoDrawing) ((LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor()).drawing() :
									 fLogoDevice.getDiagramLink().drawing();
	}
	
	private Hardware getHardware(){
		return getLogoDrawing().getWiringDiagram().getHardware();
	}
	
	/**
	 * The parent dialog is set before doUIUpdates, which dereferences it through
	 * setControlPaneVisible.
	 */
	public void displayDialogPanel() {
		SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), this, 11);
		setParentDialog(dlg);
		doUIUpdates(dlg);
		dlg.show();
	}
	
	/**
	 * Each path has exactly two elements, root and item, since every page sits directly under its
	 * tab's root. A second panel with the same toString text overwrites the earlier entry in the
	 * map.
	 */
	private void addSettingPanel(DataInputPanel panel, boolean x_offline_group) {
		DefaultMutableTreeNode item = new DefaultMutableTreeNode(panel);        
		DefaultMutableTreeNode group 
			= x_offline_group 	? (DefaultMutableTreeNode)fOfflineNavigationTreeModel.getRoot() 
								: (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		group.add(item);
		
		TreePath path = new TreePath(new Object[] {group, item});
		// Panel text is used as the key so selectTreeNode can look pages up by their visible
		// names.
		map_pnlnames_treepaths.put(panel.toString(), path);
	}

	/**
	 * Hides the root so the top-level rows are the pages themselves.
	 */
	public void loadFieldContents() throws ProgramException {
		//Activate first panel
		//Select first node
		fNavigationTree.expandPath(new TreePath(fOfflineNavigationTreeModel.getRoot()));
		fNavigationTree.setRootVisible(false);
		fNavigationTree.setShowsRootHandles(false);

		// Selects General only on the first display. For example, when the offline tab is showing
		// and nothing is selected, selectTreeNode finds no tab change, selects General, and the
		// selection listener shows it, loads it and adds it to fLoadedPanelSet.
		if (fTabPane.getSelectedComponent() == fOfflineSettingTabPanel &&
			fNavigationTree.getSelectionPath() == null) {
			selectTreeNode(TAB_OFFLINE_SETTING, TREENODE_OFFLINE_GENERAL);
		}
	}

	public boolean checkChanged() {
		// Rebuilds fChangedOfflinePanelSet, which checkFieldContents and storeFieldContents read,
		// so it must run before them. Offline edits count on either tab.
		boolean isChanged = false;
		fChangedOfflinePanelSet.clear();
		// Only pages that were ever loaded are asked, so a page the user never opened never counts
		// as changed.
		for(DataInputPanel panel : fLoadedPanelSet) {
			if (panel.checkChanged()) {
				fChangedOfflinePanelSet.add(panel);
				isChanged = true;
			}
		}
		return isChanged;
	}
	
	public boolean checkFieldContents() {
		boolean isOK = true;

		// The set is a HashSet, so when several pages fail, which one is reported first is not
		// fixed.
		for(DataInputPanel panel : fLoadedPanelSet) {
			if (fChangedOfflinePanelSet.contains(panel)) {
				isOK = panel.checkFieldContents();
				if (!isOK) {
					// The offline tab is brought forward first, so the page shows under its own tree.
					fTabPane.setSelectedComponent(fOfflineSettingTabPanel);
					// If the tab actually changes, the tab listener first shows the remembered
					// offline page; this call then replaces it with the failing page, while the
					// tree selection stays on the remembered node.
					addPanel(panel);
					return isOK;
				}
			}
		}
		
		return isOK;
	}
	
	/**
	 * Must follow checkChanged, or it stores whatever page set the previous check left behind.
	 */
	public void storeFieldContents() {
		for(DataInputPanel panel : fLoadedPanelSet) {
			if (fChangedOfflinePanelSet.contains(panel)) {
				panel.storeFieldContents();
			}
		}
		// The drawing is marked modified even when no page changed. In the project model that only
		// happens when there is a device; otherwise it happens whenever a drawing can be found.
		if(Application.getInstance().isProjectModel() ) {
			if (fLogoDevice == null) return;
			getLogoDrawing().setModified(true);
		}
		else
        {
        	if (null != getLogoDrawing())
        	{
        		getLogoDrawing().setModified(true);
        	}
        }
	}
	
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.title", "LOGO! Setting");
	}
	
	public void setControlPaneVisible(boolean visible){
		fParentDialog.getControlPanel().setVisible(visible);
	}
	
	public void setParentDialog(SplittedDlg dialog){
		fParentDialog = dialog;
	}
	
	/**
	 * Only the online pages are notified, each cast from its node's user object.
	 */
	public void closeEvent() {
		DefaultMutableTreeNode onlineRoot = (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		DefaultMutableTreeNode leafNode = null;
		DataInputPanel panel = null;
		int childNum = onlineRoot.getChildCount();
		
		for(int i= 0;i< childNum;i++){
			leafNode = (DefaultMutableTreeNode)onlineRoot.getChildAt(i);
			panel = (DataInputPanel)leafNode.getUserObject();
			panel.closeEvent();
		}
	}
	
	/**
	 * Opens a socket transfer to the device's configured address and closes it again in the
	 * finally block, so the check holds no port open. A null result or an already-handled
	 * exception both count as unavailable. It requires a device.
	 */
	private boolean isConnectionAvailable() {
		DataTransfer dt = null;
		
		try {
			dt = DataTransferManager.getDataTransfer(
				 fLogoDevice.getNetworkConfiguration().getIPAddress(),
				 fLogoDevice.getNetworkConfiguration().getSubnetMask(),
				 "Socket");
			if (null == dt) return false;			
			return true;
		} catch (ExceptionAlreadyHandledException e) {
			return false;
		} finally {
			if (dt != null) dt.closePort();
		}		
	}
		
	/**
	 * The previous page gets closeEvent before it leaves the container, so it can release whatever
	 * it holds.
	 */
	private void addPanel(DataInputPanel panel) {
		if(fActiveDataInputPanel != null){
			fActiveDataInputPanel.closeEvent();
		}
		
		panel.setBorder(null);
		// Applies the shared font to every nested component of the page, not only its top level.
		Util.setFontRecursive(panel, LogoSettingPanel.TEXT_FONT);
		// The container holds one page at a time, so the old page is removed before the new one is
		// added.
		fDataInputPanelContainer.removeAll();
		fDataInputPanelContainer.add(panel);
		fActiveDataInputPanel = panel;
		fActiveDataInputPanel.setLabels();
		
		// Validating after the swap lays out the new page, and repainting clears what the old page
		// left on screen.
		fSplitPane.validate();
		fSplitPane.repaint();
		
		curSelectName = fActiveDataInputPanel.getClass().getName();
	}
	
	/**
	 * Fires only when the selected tab actually changes, not when the same tab is selected again.
	 */
	private class TabPaneChangeListener implements ChangeListener {
		
		public void stateChanged(ChangeEvent e) {
			Object selectedComponent = fTabPane.getSelectedComponent();
			// Read before the model swap, so it holds the selection of the tab being left.
			TreePath temp			 = fNavigationTree.getSelectionPath();
			
			if (fOfflineSettingTabPanel == selectedComponent) {
				fOnlineSelected = false;
				fOfflineSettingTabPanel.add(fSplitPane);
				
				fNavigationTree.setModel(fOfflineNavigationTreeModel);
				fNavigationTree.setEnabled(true);
				
				// Restores the offline page, which raises valueChanged; an offline page already in
				// fLoadedPanelSet is shown without being reloaded.
				fNavigationTree.setSelectionPath(fOfflinePreNavigationTreePath);
				// Save pre-node.
				fOnlinePreNavigationTreePath =  fConnectionOk ? temp : getDefOnlineNavigationTreePath();
			} else if (fOnlineSettingTabPanel == selectedComponent) {
			
				fOnlineSelected = true;
				// Adding the split pane here also takes it out of the offline tab panel.
				fOnlineSettingTabPanel.add(fSplitPane);
				
				fNavigationTree.setModel(fOnlineNavigationTreeModel);
				// Selecting a path triggers valueChanged(), which displays the panel.
				fNavigationTree.setSelectionPath(fOnlinePreNavigationTreePath);
				//Store the last preNode.
				fOfflinePreNavigationTreePath = temp == null ? fOfflinePreNavigationTreePath : temp;				
			}			
		}
	}
		
	/**
	 * Draws each page node with the page's own text and icon, and also changes whether page
	 * components are enabled, based on the hardware.
	 */
	private class NavigationTreeRenderer extends DefaultTreeCellRenderer {
		private Icon fEmptyIcon;

		public NavigationTreeRenderer() {
			fEmptyIcon = Global.getIcon("Empty.gif");
			setBorderSelectionColor(null);
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The base call sets default text and, from the tree, the enabled state; the lines
			// below override both for page nodes.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,	hasFocus);
			DefaultMutableTreeNode node =(DefaultMutableTreeNode) value;

			if(node.getUserObject() instanceof DataInputPanel ){
				DataInputPanel dataInputPanel = (DataInputPanel)node.getUserObject();
				setText(dataInputPanel.toString());
				Icon icon = dataInputPanel.getIcon();
				if(icon == null) icon = fEmptyIcon;
				setIcon(icon);
				// The same icon is used when disabled, so greyed rows still show it.
				setDisabledIcon(icon);
				// The connection row is drawn enabled even while the tree is disabled during a
				// missing connection.
				if(node.getUserObject() instanceof ConnectionTransferPanel) {
					setEnabled(true);
				}
				
				// message text settings are disabled for hardware IDs below 67
				if(node.getUserObject() instanceof MessageGlobalSettingPanel) {
					if(getHardware().getID() < 67){
						// This disables the page's components as a side effect of painting, and it
						// repeats on each repaint.
						Util.setEnabledRecursive((MessageGlobalSettingPanel)node.getUserObject(), false);
					} 
				}
				
				// For UDF hardware, six offline pages have their components disabled and their
				// rows drawn greyed.
				if(getHardware() instanceof UDFHardware){
					if(dataInputPanel instanceof LogoOfflineGeneralPanel ||
							dataInputPanel instanceof InputNamesPanel ||
							dataInputPanel instanceof IOSettingsPanel ||
							dataInputPanel instanceof ProtectionPanel ||
							dataInputPanel instanceof StartScreenPanel ||
							dataInputPanel instanceof MessageGlobalSettingPanel){
						
							Util.setEnabledRecursive(dataInputPanel, false);
							setEnabled(false);
					}
					
				}				
			}
			return this;
		} // getTreeCellRendererComponent
	}
	
	private class NavigationTreeSelectionListener implements TreeSelectionListener {
		private GridBagConstraints fGbc;
		
		public NavigationTreeSelectionListener() {
			fGbc = new GridBagConstraints();
			fGbc.weightx = 1.0;
			fGbc.weighty = 1.0;
			fGbc.fill 	 = GridBagConstraints.HORIZONTAL;
			fGbc.anchor  = GridBagConstraints.NORTHWEST;
		}
		
		public void valueChanged(TreeSelectionEvent event) {
			// A cleared selection, such as setting a null path, shows nothing.
			if (event.getNewLeadSelectionPath() == null) return;
			
			final DataInputPanel panel = getDataInputPanel((JTree)event.getSource());
			// The page is shown before any loading, so it appears even when loading is skipped or
			// fails.
			LogoSettingPanel.this.addPanel(panel);
			
			try {
				if (fOnlineSelected) {
					// Without a connection the online page stays unloaded and the tree is locked,
					// until setNavigationTreeStatus(true) re-enables it.
					if (!fConnectionOk) {
						fNavigationTree.setEnabled(false);
						return;
					}
					// Online pages reload on each selection and are never added to
					// fLoadedPanelSet, so checkChanged and storeFieldContents never reach them.
					panel.loadFieldContents();
				}
				else if (!fLoadedPanelSet.contains(panel)) {
					panel.loadFieldContents();
					fLoadedPanelSet.add(panel);
				}		
			} catch( Exception e) {
				e.printStackTrace();
				System.out.println("Exception during loading of Data for Panel " + panel.getTitle() + ".\n" + e.getMessage());
				//if the exception for hours counter panel is about program data, do not display message box
				if( !(e instanceof ProgramException) ||
					!(panel instanceof HardwareHoursCounterPanel) ) {
				
				    // The dialog is also skipped when the cause has already been handled
				    // elsewhere.
				    if(!(e.getCause() instanceof ExceptionAlreadyHandledException)){
					    JOptionPane.showMessageDialog(LogoSettingPanel.this,
							Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n",
							"Error",
							JOptionPane.ERROR_MESSAGE);
				    }

				}
				
				if (fOnlineSelected) {
					// Every online page is cast to AbstractOnlineSettingPanel, so a page of
					// another type would make this cast fail.
					AbstractOnlineSettingPanel temp =(AbstractOnlineSettingPanel) panel;
					temp.functionDisable();
				}
			}
		}
		
		private DataInputPanel getDataInputPanel(JTree source){
			// Reads the source tree's current selection, which valueChanged has already checked is
			// not null.
			DefaultMutableTreeNode node 
					= (DefaultMutableTreeNode) source.getSelectionPath().getLastPathComponent();
			return (DataInputPanel)node.getUserObject();
		}
	}
	
	/**
	 * Besides enabling the tree, this sets the flag that lets online pages load and lets the
	 * online path be remembered when leaving that tab.
	 */
	public void setNavigationTreeStatus(boolean status){
		fNavigationTree.setEnabled(status);
		fConnectionOk = status;
	}
	
	/**
	 * Seeds the other tab's remembered path if it is still empty, so switching to it later
	 * restores a page instead of clearing the selection.
	 */
	public void selectTreeNode(String tab, String nodename) {
		if (tab.equals(TAB_OFFLINE_SETTING) && fOnlinePreNavigationTreePath == null) {
			fOnlinePreNavigationTreePath = map_pnlnames_treepaths.get(TREENODE_ONLINE_CONNECT);
		} else if (tab.equals(TAB_ONLINE_SETTING) && fOfflinePreNavigationTreePath == null) {
			fOfflinePreNavigationTreePath = map_pnlnames_treepaths.get(TREENODE_OFFLINE_GENERAL);
		}
		// Switching tabs runs the tab listener, which selects that tab's remembered path first;
		// the next line then selects the requested node.
		fTabPane.setSelectedComponent(map_tabnames_components.get(tab));
		fNavigationTree.setSelectionPath(map_pnlnames_treepaths.get(nodename));
	}
	
	private TreePath getDefOnlineNavigationTreePath() {
		// Every online child is a leaf, so the first leaf is the first page added, the connection
		// panel. getPath returns the root followed by that leaf.
		DefaultMutableTreeNode onlineFirstLeafNode = 
				(DefaultMutableTreeNode) ((DefaultMutableTreeNode)(fOnlineNavigationTreeModel.getRoot())).getFirstLeaf();
		return new TreePath(onlineFirstLeafNode.getPath());
	}
	
	/**
	 * Passes the new parameters to every online page without reloading any of them; the next
	 * selection of a page loads with the new values.
	 */
	public void setConnectionParams(String connectType ,String ip, String msk){
		fConnectType = connectType;
		fIp=ip;fMsk=msk;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)fOnlineNavigationTreeModel.getRoot();
		int panelCount = root.getChildCount();
		
		for(int i=0; i < panelCount;i++){
			// Requires every online page, the connection panel included, to be an
			// AbstractOnlineSettingPanel.
			AbstractOnlineSettingPanel panel = (AbstractOnlineSettingPanel)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject();
			panel.setConnectionParameters(connectType, ip, msk);
		}
	}

}
