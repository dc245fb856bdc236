/*
 * Builds the two navigation trees of a settings dialog. The offline tree holds panels that edit
 * the drawing's properties, hardware, I/O, protection and messages, plus Modbus and email settings
 * when the hardware supports them. The online tree holds panels that act on a target given by
 * connection type, IP address and mask. Each constructor fixes where the drawing and the target
 * come from before initComponents runs, because the overrides read those fields. The private
 * getters try the device first, then the explicit address values, then the drawing.
 * storeFieldContents writes changed offline panels back and marks the drawing modified, and the
 * cell renderer disables panels the current hardware cannot use.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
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

import java.util.Optional;
import java.util.ServiceLoader;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel with parameters to be edited by the user.
 */
public class LogoSettingPanel extends AbstractLogoSettingPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Null unless this panel was built from a device; the getters below treat a non-null value as
     * an online target and take its address, mask, gateway and wiring diagram ahead of every other
     * source.
     */
    private LogoDevice fLogoDevice;

    /**
     * Stays null when the address-based constructor finds no active view; the offline tree is then
     * left empty and getHardware returns null.
     */
    private LogoDrawing fLogoDrawing;

    /**
     * Labels for the tree entries, each looked up by key with an English fallback; as static
     * finals they are resolved once when the class is initialised, so a later language switch does
     * not change them.
     */
    public static final String TREENODE_OFFLINE_HARDWARE = Language.getStringNoTilde("dialog.logoSetting.offline.hardwareType", "Hardware type");

    public static final String TREENODE_OFFLINE_IOSETTINGS = Language.getStringNoTilde("dialog.logoSetting.offline.ioSetting", "I/O settings");

    public static final String TREENODE_OFFLINE_IONAMES = Language.getStringNoTilde("dialog.logoSetting.offline.ioNames", "I/O names");

    public static final String TREENODE_OFFLINE_PROTECTION = Language.getStringNoTilde("dialog.logoSetting.offline.protection", "Protection");

    public static final String TREENODE_OFFLINE_POWERON = Language.getStringNoTilde("dialog.logoSetting.offline.power", "Power on");

    public static final String TREENODE_OFFLINE_MSG = Language.getStringNoTilde("dialog.logoSetting.offline.msgTxt", "Message text");

    public static final String TREENODE_OFFLINE_ADDINFO = Language.getStringNoTilde("dialog.logoSetting.offline.addInfo", "Additional info");

    public static final String TREENODE_OFFLINE_STAT = Language.getStringNoTilde("dialog.logoSetting.offline.statistics", "Statistics");

    public static final String TREENODE_ONLINE_FWVER = Language.getStringNoTilde("extra.showVersion", "FW Version");

    public static final String TREENODE_ONLINE_IPASSIGN = Language.getStringNoTilde("dialog.logoSetting.online.assignIpAddr", "Assign IP address");
    
    public static final String TREENODE_ONLINE_SETCLOCK = Language.getStringNoTilde("dialog.logoSetting.online.setClock", "Set clock");

    public static final String TREENODE_ONLINE_OPMODE = Language.getStringNoTilde("dialog.logoSetting.online.operMode", "Operating mode");
    
    public static final String TREENODE_ONLINE_CLEAR = Language.getStringNoTilde("dialog.logoSetting.online.clrProAndPwd", "Clear program and password");
    
    public static final String TREENODE_ONLINE_TDPOWERON = Language.getStringNoTilde("dialog.logoSetting.online.tdPowerOnScreen", "TD power-on screen");

    public static final String TREENODE_ONLINE_HOURSCOUNT = Language.getStringNoTilde("dialog.logoSetting.online.hoursCnt", "Hours counter");

    public static final String TREENODE_ONLINE_DATALOG = Language.getStringNoTilde("dialog.logoSetting.online.uploadDataLog", "Upload data log");
    
    public static final String TREENODE_ONLINE_DIAG = Language.getStringNoTilde("dialog.logoSetting.online.diagnostics", "Diagnostics");
    
    public static final String TREENODE_ONLINE_SUMMER = Language.getStringNoTilde("dialog.logoSetting.online.swTime", "Summer/Winter time");
    
    public static final String TREENODE_ONLINE_PROFILE = Language.getStringNoTilde("panel.userprofile.title", "User profile setting");
    
    public static final String TREENODE_ONLINE_DYNFILTER = Language.getStringNoTilde("dialog.logoSetting.online.dynServFilter", "Dynamic server filter");

    public static final String TREENODE_ONLINE_SYNCEM = Language.getStringNoTilde("dialog.logoSetting.online.syncemclock", "Clock Sync with EM Switch");

    public static final String TREENODE_ONLINE_NTP = Language.getStringNoTilde("dialog.logoSetting.online.ntpSetting", "NTP Settings");

    public static final String TREENODE_ONLINE_CLOUD_TRANSFER = Language.getStringNoTilde("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings");

    public static final String TREENODE_ONLINE_CLOUD_CONNECTION = Language.getStringNoTilde("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings");

    public static final String TREENODE_ONLINE_SECURITY = Language.getStringNoTilde("dialog.logoSetting.online.securitySettings", "Security Settings");

    public static final String TREENODE_ONLINE_CERTIFICATE = Language.getStringNoTilde("dialog.logoSetting.certificate.certificateSettings", "Certificate Settings");
    //feature support: email transfer settings
    public static final String TREENODE_EMAIL = Language.getStringNoTilde("dialog.logoSetting.email.emailSettings","Email Settings");
    
    /**
     * Creates a new Parameter object for the given drawing.
     * 
     * @param drawing the drawing
     */
    public LogoSettingPanel(LogoDrawing drawing) {
        // fIp and fMsk are not assigned here, so when they are null getSocketParams falls back to
        // the drawing's network info while getTargetIP and getTargetMsk yield null.
        fConnectType = "Socket";
        fLogoDrawing = drawing;
        initComponents();
    }

    /**
     * Creates a new Parameter object for the given connectType, targetIP and targetMask.
     * 
     * @param connectType
     * @param targetIP
     * @param targetMask
     */
    public LogoSettingPanel(String connectType, String targetIP, String targetMask) {
        fIp = targetIP;
        fMsk = targetMask;
        fConnectType = connectType;
        // The drawing comes from the active top-level view's editor; with no active view the
        // editor stays null, the cast of null succeeds, and fLogoDrawing is left null.
        Editor editor = null;
        if (Application.getInstance().getActiveMDIManager().getActiveTopLevelView() != null) {
          editor = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
        }
        LogoComfort logoComfort = (LogoComfort) editor;
        if(null != logoComfort) {
          fLogoDrawing = (LogoDrawing) logoComfort.drawing();
        }
        initComponents();
    }

    /**
     * Creates a new Parameter object for the given device.
     * 
     * @param logoDevice the device
     */
    public LogoSettingPanel(LogoDevice logoDevice) {
        // logoDevice must be non-null, since its drawing is read without a check.
        fLogoDevice = logoDevice;
        fConnectType = "Socket";
        fLogoDrawing = logoDevice.getDrawing();
        initComponents();
    }

    /**
     * get current device
     * @return current operate device
     */
    @Override
    public IEthernetDevice getCurrentDeivce() {
        return fLogoDevice;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // getHardware is null without a drawing, and null is never an instance of UDFHardware, so
        // in that case tab index 1 is enabled.
        if(getHardware() instanceof UDFHardware){// the online tab is not available for UDF hardware
            fTabPane.setEnabledAt(1, false);
        }else{
            fTabPane.setEnabledAt(1, true);
        }
    }

    @Override
    protected void initOfflineNavigationTreeModel() {
        // The root is created before the null check so the model exists, empty, even when there is
        // no drawing.
        DefaultMutableTreeNode root;
        root = new DefaultMutableTreeNode("tab_offline"); //$NON-NLS-1$
        fOfflineNavigationTreeModel = new DefaultTreeModel(root);
        if (fLogoDrawing == null) {
            return;
        }
        // Every panel in this tree is added with the flag true; the online tree uses false for all
        // of its panels.
        boolean offlineFlag = true;
        addSettingPanel(new LogoOfflineGeneralPanel(fLogoDrawing), offlineFlag);
        // Properties come from the device's wiring diagram when a device is set, while hardware is
        // always read from the drawing's wiring diagram.
        DrawingProperties drawingProperties = getDrawingProperties();
        Hardware hardware = getHardware();
        // Kept in a local because its hardware-type combo box is handed to the email panel at the
        // end.
        HardwareSettingPanel hardwareSettingPanel = new HardwareSettingPanel(fLogoDevice);
        addSettingPanel(hardwareSettingPanel, offlineFlag);
        addSettingPanel(new IOSettingsPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new InputNamesPanel(fLogoDrawing.getInputNamesManager()), offlineFlag);
        addSettingPanel(new ProtectionPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new StartScreenPanel(drawingProperties, hardware), offlineFlag);
        addSettingPanel(new MessageGlobalSettingPanel(fLogoDrawing), offlineFlag);

        addSettingPanel(new AdditionalInfoPanel(drawingProperties), offlineFlag);
        addSettingPanel(new StatisticPanel(drawingProperties), offlineFlag);
        addSettingPanel(new LogoCommentsPanel(drawingProperties), offlineFlag);
        // Modbus and email panels are added only when the hardware reports the matching feature
        // key.
        if (hardware.supports("supportModbus")) {
            addSettingPanel(new LogoModbusConfigurationPanel(), offlineFlag);
        }
        if(hardware.supports("supportEmailConfig")) { //feature support: email transfer settings
				addSettingPanel(new EmailEventSettingDialog(fLogoDrawing, hardwareSettingPanel.fHardwareTypeComboBox, hardware), offlineFlag);
				}
    }

    @Override
    protected void initOnlineNavigationTreeModel() {
        DefaultMutableTreeNode root;
        root = new DefaultMutableTreeNode("tab_online"); //$NON-NLS-1$
        // Unlike the offline tree there is no drawing check here; IPConfigurePanel receives
        // fLogoDrawing even when it is null.
        fOnlineNavigationTreeModel = new DefaultTreeModel(root);
        boolean offlineFlag = false;
        // The interface panel is filled right away from getSocketParams; a ProgramException is
        // only printed, and the panel is still added with whatever it loaded.
        AbstractInterfacePanel connectionTransferPanel = new LogoSettingInterfacePanel(false, getSocketParams(), this);
        try {
            connectionTransferPanel.loadFieldContents();
        } catch (ProgramException e) {
            e.printStackTrace();
        }
        addSettingPanel(connectionTransferPanel, offlineFlag);
        // The later panels receive getTargetIP and getTargetMsk, which without a device are the
        // explicit values and, unlike getSocketParams, do not fall back to the drawing's network
        // info.
        addSettingPanel(new LogoOnlineGeneralPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new IPConfigurePanel(fLogoDrawing, fConnectType, getTargetIP(), getTargetMsk(), getDefualtGateway()), offlineFlag);
        addSettingPanel(new SetClockPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SlaveModeConfigurePanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new ClearProgPwdPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SetPowerOnScreenPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new HardwareHoursCounterPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new UploadDatalogWrapperDialog(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new DiagnosticPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new SummerWinterPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new AccessControlSettingsWrapperDialog(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new DynSrvIpFilterConfigPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        if (!Global.isIDECProduct()) {
            addSettingPanel(new ClockSyncEMPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        }

        addSettingPanel(new NtpTimeConfigurePanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new CloudTransferSettingWrapperPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        // Only the first ICloud implementation ServiceLoader finds is used; with none, no cloud
        // panel is added, and an exception from setParameter or getCloudSettingPanel is printed
        // and skips just that panel.
        ServiceLoader<ICloud> serviceLoader = ServiceLoader.load(ICloud.class);
        Optional<ICloud> cloudOp = serviceLoader.findFirst();
        if (cloudOp.isPresent()) {
            try {
                ICloud icloud = cloudOp.get();
                icloud.setParameter(fConnectType, getTargetIP(), getTargetMsk());
                addSettingPanel(icloud.getCloudSettingPanel(), offlineFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addSettingPanel(new CertificateSettingWrapperPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        addSettingPanel(new EmailSettingDialog(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag); //feature support: email transfer settings
        // Set last, once the whole online tree has been added.
        fOnlinePreNavigationTreePath = getDefOnlineNavigationTreePath();
    }

    @Override
    protected void onTreeCellRender(DefaultTreeCellRenderer cellRenderer, DefaultMutableTreeNode node) {
        // Each node passed in is treated as holding a DataInputPanel; the checks below read the
        // hardware from the drawing and only ever disable, never re-enable.
        DataInputPanel dataInputPanel = (DataInputPanel) node.getUserObject();
        // Disable message settings for hardware IDs below 67
        if (node.getUserObject() instanceof MessageGlobalSettingPanel && getHardware().getID() < 67) {
            Util.setEnabledRecursive((MessageGlobalSettingPanel) node.getUserObject(), false);
        }
        // Disable panel for UDFHardware
        if (getHardware() instanceof UDFHardware
                && (dataInputPanel instanceof LogoOfflineGeneralPanel
                        || dataInputPanel instanceof InputNamesPanel
                        || dataInputPanel instanceof IOSettingsPanel
                        || dataInputPanel instanceof ProtectionPanel
                        || dataInputPanel instanceof StartScreenPanel
                        || dataInputPanel instanceof MessageGlobalSettingPanel
                        )) {
            Util.setEnabledRecursive(dataInputPanel, false);
            cellRenderer.setEnabled(false);
        }

        // Disable start screen panel if the hardware does not support it
        if (node.getUserObject() instanceof StartScreenPanel
                && !getHardware().supports("startScreen")) {
            Util.setEnabledRecursive((StartScreenPanel) node.getUserObject(), false);
        }
    }


    /**
     * Resolves address, mask and gateway in order: device, then explicit fIp/fMsk, then the
     * drawing's network info. Only the drawing branch supplies a gateway, so for a device or an
     * explicit address the gateway is null; with none of the three, all values are null.
     */
    private SocketParams getSocketParams() {
        // check, if device is an online device.
        String ip = null;
        String mask = null;
        String gateWay = null;
        if (fLogoDevice != null) { // means online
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

    /**
     * Device address if a device is set, else fIp, which may be null; there is no drawing
     * fallback.
     */
    private String getTargetIP() {
        return fLogoDevice == null ? fIp : fLogoDevice.getIpAddress();
    }

    /**
     * Same rule as getTargetIP, for the mask.
     */
    private String getTargetMsk() {
        return fLogoDevice == null ? fMsk : fLogoDevice.getMskAddress();
    }

    /**
     * Device gateway first, else the drawing's network gateway, else null; so with explicit
     * address values it still returns the drawing's gateway, where getSocketParams gives null.
     */
    private String getDefualtGateway() {
        return fLogoDevice == null ? (fLogoDrawing == null ? null : fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay()) : fLogoDevice.getGateway();
    }

    /**
     * The device's own wiring diagram wins over the drawing's; the result is null only when there
     * is neither a device nor a drawing.
     */
    private DrawingProperties getDrawingProperties() {
        return fLogoDevice == null ? (getLogoDrawing() == null ? null : getLogoDrawing().getWiringDiagram().getDrawingProperties()) : fLogoDevice.getWiringDiagram().getDrawingProperties();
    }

    private LogoDrawing getLogoDrawing() {
        return fLogoDrawing;
    }

    /**
     * Always read from the drawing, never from the device, so with the device constructor it is
     * the device's drawing that decides.
     */
    private Hardware getHardware() {
        return getLogoDrawing() == null ? null : getLogoDrawing().getWiringDiagram().getHardware();
    }

    /**
     * Offline panels are written back from either tab, but only those that were both loaded and
     * changed. Online panels are not stored here.
     */
    @Override
    public void storeFieldContents() {
        for (DataInputPanel panel : fLoadedPanelSet) {
            if (fChangedOfflinePanelSet.contains(panel)) {
                panel.storeFieldContents();
            }
        }

        // In the project model the drawing is marked modified only when this panel was opened for
        // a device; otherwise any existing drawing is marked. Either way the flag is set even if
        // no panel was stored.
        if (Application.getInstance().isProjectModel()) {
            if (fLogoDevice != null) {
                getLogoDrawing().setModified(true);
            }
        } else {
            if (null!=getLogoDrawing()) {
                getLogoDrawing().setModified(true);
            }
        }
    }

    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.logoSetting.title", "LOGO! Setting");
    }
}
