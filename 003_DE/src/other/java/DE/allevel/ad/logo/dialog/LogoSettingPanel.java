/*
 * Builds the base-module settings dialog as two navigation trees. The offline tree holds panels
 * that edit a drawing's properties. The online tree holds panels that address a device through a
 * connect type, IP address and subnet mask. Each constructor fills in the device, drawing, address
 * and connect type before calling initComponents, because the tree-building overrides and helpers
 * below read those fields. The hardware of the drawing decides whether the second tab is enabled
 * and which offline panels are greyed out when cells render. storeFieldContents writes back only
 * the offline panels that were loaded and changed, and marks the drawing modified.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.CloudTransferSettingPanel;
import DE.allevel.ad.logo.dialog.comp.IPConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.LogoSettingInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.MessageGlobalSettingPanel;
import DE.allevel.ad.logo.dialog.comp.NtpTimeConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.SetClockPanel;
import DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel;
import DE.allevel.ad.logo.dialog.comp.SlaveModeConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.display.IOSettingsPanel;
import DE.allevel.ad.logo.dialog.comp.display.ProtectionPanel;
import DE.allevel.ad.logo.dialog.comp.display.StartScreenPanel;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class LogoSettingPanel extends AbstractLogoSettingPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by the device constructor. While it is null, the address comes from fIp/fMsk and
	 * the drawing properties come from fLogoDrawing.
	 */
	private LogoDevice fLogoDevice;

    /**
     * Can stay null when the address-only constructor finds no active view. In that case the
     * offline tree is left empty and getHardware returns null.
     */
    private LogoDrawing fLogoDrawing;

    // Treenode names for offline settings
    
    
    /**
     * The tree node name for hardware type.
     */
    public static final String TREENODE_OFFLINE_HARDWARE = Language.getStringNoTilde(
            "dialog.logoSetting.offline.hardwareType", "Hardware type");

    /**
     * The tree node name for I/O setting.
     */
    public static final String TREENODE_OFFLINE_IOSETTINGS = Language.getStringNoTilde(
            "dialog.logoSetting.offline.ioSetting", "I/O settings");

    /**
     * The tree node name for I/O names.
     */
    public static final String TREENODE_OFFLINE_IONAMES = Language.getStringNoTilde(
            "dialog.logoSetting.offline.ioNames", "I/O names");

    /**
     * The tree node name for protection.
     */
    public static final String TREENODE_OFFLINE_PROTECTION = Language.getStringNoTilde(
            "dialog.logoSetting.offline.protection", "Protection");

    /**
     * The tree node name for power on behaviour.
     */
    public static final String TREENODE_OFFLINE_POWERON = Language.getStringNoTilde(
            "dialog.logoSetting.offline.power", "Power on");

    /**
     * The tree node name for message text.
     */
    public static final String TREENODE_OFFLINE_MSG = Language.getStringNoTilde(
            "dialog.logoSetting.offline.msgTxt", "Message text");

    /**
     * The tree node name for additional infos.
     */
    public static final String TREENODE_OFFLINE_ADDINFO = Language.getStringNoTilde(
            "dialog.logoSetting.offline.addInfo", "Additional info");

    /**
     * The tree node name for statistics.
     */
    public static final String TREENODE_OFFLINE_STAT = Language.getStringNoTilde(
            "dialog.logoSetting.offline.statistics", "Statistics");

    // Treenode names for online settings
    
    /**
     * The tree node name for firmware version.
     */
    public static final String TREENODE_ONLINE_FWVER = Language.getStringNoTilde(
            "extra.showVersion", "FW Version");

    /**
     * The tree node name for ip address assignment.
     */
    public static final String TREENODE_ONLINE_IPASSIGN = Language.getStringNoTilde(
            "dialog.logoSetting.online.assignIpAddr", "Assign IP address");

    /**
     * The tree node name for clock settings.
     */
    public static final String TREENODE_ONLINE_SETCLOCK = Language.getStringNoTilde(
            "dialog.logoSetting.online.setClock", "Set clock");

    /**
     * The tree node name for operation mode settings.
     */
    public static final String TREENODE_ONLINE_OPMODE = Language.getStringNoTilde(
            "dialog.logoSetting.online.operMode", "Operating mode");

    /**
     * The tree node name for clear program and password.
     */
    public static final String TREENODE_ONLINE_CLEAR = Language.getStringNoTilde(
            "dialog.logoSetting.online.clrProAndPwd", "Clear program and password");

    /**
     * The tree node name for the TD power-on screen.
     */
    public static final String TREENODE_ONLINE_TDPOWERON = Language.getStringNoTilde(
            "dialog.logoSetting.online.tdPowerOnScreen", "TD power-on screen");

    /**
     * The tree node name for hours counter.
     */
    public static final String TREENODE_ONLINE_HOURSCOUNT = Language.getStringNoTilde(
            "dialog.logoSetting.online.hoursCnt", "Hours counter");

    /**
     * The tree node name for data log upload.
     */
    public static final String TREENODE_ONLINE_DATALOG = Language.getStringNoTilde(
            "dialog.logoSetting.online.uploadDataLog", "Upload data log");

    /**
     * The tree node name for diagnostics.
     */
    public static final String TREENODE_ONLINE_DIAG = Language.getStringNoTilde(
            "dialog.logoSetting.online.diagnostics", "Diagnostics");

    /**
     * The tree node name for summer/winter time.
     */
    public static final String TREENODE_ONLINE_SUMMER = Language.getStringNoTilde(
            "dialog.logoSetting.online.swTime", "Summer/Winter time");

    /**
     * The tree node name for profile setting
     */
    public static final String TREENODE_ONLINE_PROFILE = Language.getStringNoTilde(
            "panel.userprofile.title", "User profile setting");

    /**
     * Dynamic Server Filter Config
     */
    public static final String TREENODE_ONLINE_DYNFILTER = Language.getStringNoTilde(
            "dialog.logoSetting.online.dynServFilter", "Dynamic server filter");

    /**
     * The tree node names for clock sync with the EM switch, NTP, cloud transfer and connection,
     * security and certificates, built the same way as the documented names above.
     */
    public static final String TREENODE_ONLINE_SYNCEM = Language.getStringNoTilde("dialog.logoSetting.online.syncemclock",
            "Clock Sync with EM Switch");
    
    public static final String TREENODE_ONLINE_NTP = Language.getStringNoTilde("dialog.logoSetting.online.ntpSetting",
            "NTP Settings");
    
    public static final String TREENODE_ONLINE_CLOUD_TRANSFER = Language.getStringNoTilde("dialog.logoSetting.online.cloudDataTransferSettings",
            "Cloud Data Transfer Settings");
    
    public static final String TREENODE_ONLINE_CLOUD_CONNECTION = Language.getStringNoTilde("dialog.logoSetting.online.cloudConnectionSettings",
            "Cloud Connection Settings");
    
    public static final String TREENODE_ONLINE_SECURITY = Language.getStringNoTilde("dialog.logoSetting.online.securitySettings",
            "Security Settings");
    
    public static final String TREENODE_ONLINE_CERTIFICATE = Language.getStringNoTilde("dialog.logoSetting.online.certificateSettings",
            "Certificate Settings");
    
    /**
     * Offline-oriented constructor with no bound device. Online panels take their address from
     * fIp/fMsk. When fIp is null, getSocketParams falls back to the drawing's network info.
     */
    public LogoSettingPanel(LogoDrawing drawing) {
        super();
        fConnectType = "Socket";
        fLogoDrawing = drawing;
        initComponents();
    }
    
    /**
     * Address-driven constructor. The drawing is taken from whatever editor is active, so the
     * offline tree depends on an open view.
     */
    public LogoSettingPanel(String connectType, String targetIP, String targetMask) {
        fIp = targetIP;
        fMsk = targetMask;
        fConnectType = connectType;
        Editor editor = null;
        // Without an active top-level view the editor stays null, and fLogoDrawing is then never
        // set.
        if (Application.getInstance().getActiveMDIManager().getActiveTopLevelView() != null) {
            editor = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
        }
        // A null editor passes the cast and simply skips the drawing lookup. A non-null editor is
        // expected to be a LogoComfort.
        LogoComfort logoComfort = (LogoComfort) editor;
        if (logoComfort != null) {
            fLogoDrawing = (LogoDrawing) logoComfort.drawing();
        }
        initComponents();
    }

    /**
     * logoDevice must be non-null, since its drawing is read at once. The device's address then
     * takes precedence in every address helper below.
     */
    public LogoSettingPanel(LogoDevice logoDevice) {
        super();
        fLogoDevice = logoDevice;
        fConnectType = "Socket";
        fLogoDrawing = logoDevice.getDrawing();
        initComponents();
    }

	@Override
	public IEthernetDevice getCurrentDeivce() {
		return fLogoDevice;
	}
    
    @Override
    protected void initComponents() {
        super.initComponents();
        // getHardware returns null without a drawing, and instanceof is false for null, so the
        // second tab stays enabled in that case.
        if (getHardware() instanceof UDFHardware) {
            fTabPane.setEnabledAt(1, false);
        } else {
            fTabPane.setEnabledAt(1, true);
        }
    }

    /**
     * An overriden method which initialize the offline tree model for the navigation tree.
     * Derived dialogs may make changes in the derived method to achieve different results.
     */
    @Override
    protected void initOfflineNavigationTreeModel() {
        // The model is created before the null-drawing check, so a dialog without a drawing still
        // has an offline tree, only with a bare root.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("tab_offline"); //$NON-NLS-1$
        fOfflineNavigationTreeModel = new DefaultTreeModel(root);
        //Add some dialogs to cache
        if (fLogoDrawing == null) {
            return;
        }
        boolean offlineFlag = true;
        addSettingPanel(new LogoOfflineGeneralPanel(fLogoDrawing), offlineFlag);
        DrawingProperties drawingProperties = getDrawingProperties();
        Hardware hardware = getHardware();
        // Receives fLogoDevice even when it is null, as it is for the drawing-only and
        // address-only constructors.
        addSettingPanel(new HardwareSettingPanel(fLogoDevice), offlineFlag);
        addSettingPanel(new IOSettingsPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new InputNamesPanel(fLogoDrawing.getInputNamesManager()), offlineFlag);
        addSettingPanel(new ProtectionPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new StartScreenPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new MessageGlobalSettingPanel(fLogoDrawing), offlineFlag);
        addSettingPanel(new AdditionalInfoPanel(drawingProperties), offlineFlag);
        addSettingPanel(new StatisticPanel(drawingProperties), offlineFlag);
        addSettingPanel(new LogoCommentsPanel(drawingProperties), offlineFlag);

        // The Modbus panel is added only when the drawing's hardware reports the "supportModbus"
        // capability.
        if (hardware.supports("supportModbus")) {
            addSettingPanel(new LogoModbusConfigurationPanel(), offlineFlag);
        }
    }
    
    @Override
    protected void initOnlineNavigationTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("tab_online"); //$NON-NLS-1$
        fOnlineNavigationTreeModel = new DefaultTreeModel(root);
        //Add some dialogs to cache
        boolean offlineFlag = false;        
        // The interface panel loads its fields right here, while the tree is built. A
        // ProgramException is only printed, and the panel is still added with whatever it managed
        // to load.
        AbstractInterfacePanel connectionTransferPanel = new LogoSettingInterfacePanel(false, getSocketParams(), this);
        try {
			connectionTransferPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}
        addSettingPanel(connectionTransferPanel, offlineFlag);
        addSettingPanel(new LogoOnlineGeneralPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        // This is the only online panel that gets the drawing and the default gateway besides the
        // address.
        addSettingPanel(new IPConfigurePanel(fLogoDrawing, fConnectType, getTargetIP(), getTargetMsk(), getDefualtGateway()), offlineFlag);
        addSettingPanel(new SetClockPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SlaveModeConfigurePanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new ClearProgPwdPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SetPowerOnScreenPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new HardwareHoursCounterPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new UploadDatalogPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new DiagnosticPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SummerWinterPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new AccessControlSettingsWrapperDialog(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new DynSrvIpFilterConfigPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        // The EM clock-sync panel is left out of the tree for IDEC products.
        if(!Global.isIDECProduct()) {
		    final ClockSyncEMPanel clockSyncPanel = new ClockSyncEMPanel(fConnectType, getTargetIP(), getTargetMsk());
		    addSettingPanel(clockSyncPanel, offlineFlag);
        }

        final NtpTimeConfigurePanel panel3 = new NtpTimeConfigurePanel(fConnectType, getTargetIP(), getTargetMsk());
		addSettingPanel(panel3, offlineFlag);
		
		final CloudTransferSettingPanel panel4 = new CloudTransferSettingPanel(fConnectType, getTargetIP(), getTargetMsk());
		addSettingPanel(panel4, offlineFlag);
		
		final CloudConnectionSettingPanel panel5 = new CloudConnectionSettingPanel(fConnectType, getTargetIP(), getTargetMsk());
		addSettingPanel(panel5, offlineFlag);
		
		final CertificateSettingDialog panel6 = new CertificateSettingDialog(fConnectType, getTargetIP(), getTargetMsk());
		addSettingPanel(panel6, offlineFlag);

        // Records the default online path once all online panels are added, so the path is looked
        // up against the complete tree.
        fOnlinePreNavigationTreePath = getDefOnlineNavigationTreePath();
    }
    
    @Override
    protected void onTreeCellRender(DefaultTreeCellRenderer cellRenderer, DefaultMutableTreeNode node) {
    	// Every rendered node's user object is cast to DataInputPanel, so the tree nodes must
    	// carry panels.
    	DataInputPanel dataInputPanel = (DataInputPanel) node.getUserObject();
        if (node.getUserObject() instanceof MessageGlobalSettingPanel) {
            // Message text settings are disabled for hardware with an ID below 67.
            if (getHardware().getID() < 67) {
                Util.setEnabledRecursive((MessageGlobalSettingPanel)node.getUserObject(), false);
            }
        }
        // For UDF hardware the six drawing-based offline panels listed are disabled recursively,
        // and their tree cells are greyed. For example, the Protection node becomes unusable,
        // while the statistics and comments panels stay active.
        if (getHardware() instanceof UDFHardware) {
            if (dataInputPanel instanceof LogoOfflineGeneralPanel ||
                    dataInputPanel instanceof InputNamesPanel ||
                    dataInputPanel instanceof IOSettingsPanel ||
                    dataInputPanel instanceof ProtectionPanel ||
                    dataInputPanel instanceof StartScreenPanel ||
                    dataInputPanel instanceof MessageGlobalSettingPanel) {
                Util.setEnabledRecursive(dataInputPanel, false);
                cellRenderer.setEnabled(false);
            }
        }
    }
    
    /**
     * Picks the address source in priority order: bound device, then explicit fIp, then the
     * drawing's network info. The gateway is filled only in the drawing case, so with a device or
     * an explicit IP it stays null.
     */
    private SocketParams getSocketParams() {
		String ip = null;
		String mask = null;
		String gateWay = null;
		if (fLogoDevice != null) {
			ip = fLogoDevice.getIpAddress();
			mask = fLogoDevice.getMskAddress();
		} else if (fIp != null) {
			ip = fIp;
			mask = fMsk;
		} else if (fLogoDrawing != null) {
			ip = fLogoDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
			mask = fLogoDrawing.getWiringDiagram().getNetworkInfo().getSubnetMask();
			gateWay = fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay();
		}
		return new SocketParams(ip, mask, gateWay);
	}
    
    private String getTargetIP() {
    	// Unlike getSocketParams, this has no drawing fallback. Without a device it returns fIp as
    	// is, even when that is null.
    	return fLogoDevice == null ? fIp : fLogoDevice.getIpAddress();
    }
    
    private String getTargetMsk() {
    	return fLogoDevice == null ? fMsk : fLogoDevice.getMskAddress();
    }
    
    /**
     * The device gateway wins. Otherwise the drawing's gateway is used, and null is returned when
     * neither exists.
     */
    private String getDefualtGateway() {
    	return fLogoDevice == null ? (fLogoDrawing == null ? null : fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay())
    			: fLogoDevice.getGateway();
    }
    
    /**
     * With a bound device, the properties come from the device's own wiring diagram rather than
     * from fLogoDrawing.
     */
    private DrawingProperties getDrawingProperties() {
    	return fLogoDevice == null ? (getLogoDrawing() == null ? null : getLogoDrawing().getWiringDiagram().getDrawingProperties())
    			: fLogoDevice.getWiringDiagram().getDrawingProperties();
    }
    
    private LogoDrawing getLogoDrawing() {
    	return fLogoDrawing;
    }
    
    /**
     * Always read from the drawing, even when a device is bound. It returns null when there is no
     * drawing.
     */
    private Hardware getHardware() {
    	return getLogoDrawing() == null ? null : getLogoDrawing().getWiringDiagram().getHardware();
    }

	@Override
	public void storeFieldContents() {
		// Offline panels are written back from either tab, but only panels that were both loaded
		// and changed are stored.
		Iterator<DataInputPanel> iter = fLoadedPanelSet.iterator();
		while (iter.hasNext()) {
			DataInputPanel panel = iter.next();
			// Panels never loaded are skipped, even if marked changed, and loaded panels that were
			// not changed are not written.
			if (fChangedOfflinePanelSet.contains(panel)) {
				panel.storeFieldContents();
			}
		}
		
		// In the project model the drawing is marked modified only when a device is bound.
		// Otherwise it is marked whenever a drawing exists.
		if (Application.getInstance().isProjectModel()) {
            if (fLogoDevice != null) {
                getLogoDrawing().setModified(true);
            }
        } else if (null != getLogoDrawing()) {
            getLogoDrawing().setModified(true);
        }
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.title", "LOGO! Setting");
	}
	
}
