/*
 * Builds the settings dialog for a text display device from the same two-tree base as the module
 * dialog, but without any drawing or hardware. Offline panels read and write a LogoTDEDevice.
 * Online panels receive the connect type, IP address and mask, and the interface panel receives
 * socket parameters. A device-bound or an address-only constructor sets the fields before the
 * components are built. Saving writes back only loaded, changed offline panels.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.TDESettingInterfacePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class LogoTDESettingPanel extends AbstractLogoSettingPanel {
	
	private static final long serialVersionUID = 1L;

	/**
     * The tree node name for ip address assignment.
     */
    public static final String TREENODE_ONLINE_IPASSIGN = Language.getStringNoTilde(
            "dialog.logoSetting.online.assignIpAddr", "Assign IP address");

    public static final String TDE_ONLINESETTING_HELP_ID = "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
    
    public static final String TDE_OFFLINESETTING_HELP_ID = "DE.allevel.ad.logo.dialog.TDEOfflineSetting";
    
    private LogoTDEDevice fLogoDevice;
    
    /**
     * The device is assigned before the components are built, because the tree-building methods
     * pass it to every offline panel.
     */
    public LogoTDESettingPanel(LogoTDEDevice tdeDevice) {
        this.fLogoDevice = tdeDevice;
        super.initComponents();
    }
    
    /**
     * Address-only constructor. fLogoDevice stays null, so the offline panels are constructed with
     * a null device.
     */
    public LogoTDESettingPanel(String connectType, String targetIP, String targetMask) {
        fIp = targetIP;
        fMsk = targetMask;
        fConnectType = connectType;
        initComponents();
    }
    
	@Override
	public IEthernetDevice getCurrentDeivce() {
		return fLogoDevice;
	}

	@Override
	protected void initOfflineNavigationTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("tab_offline"); //$NON-NLS-1$
        fOfflineNavigationTreeModel = new DefaultTreeModel(root);
        boolean offlineFlag = true;
        addSettingPanel(new OfflineTDEGeneralPanel(fLogoDevice), offlineFlag);
        addSettingPanel(new OfflineTDEHostIPPanel(fLogoDevice), offlineFlag);
        addSettingPanel(new OfflineTDEMessageTextSettingPanel(fLogoDevice), offlineFlag);
        addSettingPanel(new OfflinePowerOnScreenPanel(fLogoDevice), offlineFlag);
    }

	@Override
	protected void initOnlineNavigationTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("tab_online"); //$NON-NLS-1$
        fOnlineNavigationTreeModel = new DefaultTreeModel(root);
        // Add some dialogs to cache
        boolean offlineFlag = false;
        
        // connection and transfer setting panel
        AbstractInterfacePanel connectionTransferPanel = new TDESettingInterfacePanel(getSocketParams(), this);
        // The interface panel loads its fields immediately. On failure the exception is printed
        // and the panel is still added.
        try {
			connectionTransferPanel.loadFieldContents();
		} catch (ProgramException e) {
			e.printStackTrace();
		}
        addSettingPanel(connectionTransferPanel, offlineFlag);
        
        // online_GeneralPanel
        addSettingPanel(new TDEOnlineGeneralPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        
        // TDEIPConfigurePanel
        addSettingPanel(new TDEIPConfigurePanel(fConnectType, getTargetIP(), getTargetMsk(), getDefualtGateway()), offlineFlag);
        
        // TDEHostIPPanel
        addSettingPanel(new TDEHostIPPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        
        // TDEMessageTextSettingPanel
        addSettingPanel(new TDEMessageTextSettingPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        
        // TDEPowerOnScreenPanel
        addSettingPanel(new TDEPowerOnScreenPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        
        // TDEAccessControlSettingPanel
        addSettingPanel(new TDEAccessControlSettingPanel(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
        
        // TDECertificateSettingDialog
        addSettingPanel(new TDECertificateSettingDialog(fConnectType, getTargetIP(), getTargetMsk()), offlineFlag);
		
        // Taken after all online panels are added, so the default path resolves against the full
        // tree.
        fOnlinePreNavigationTreePath = getDefOnlineNavigationTreePath();
    }
	
	/**
	 * Unlike the base-module dialog, nothing is marked modified here. Only loaded, changed offline
	 * panels are stored, from either tab.
	 */
	@Override
	public void storeFieldContents() {
		Iterator<DataInputPanel> iter = fLoadedPanelSet.iterator();
		while (iter.hasNext()) {
			DataInputPanel panel = iter.next();
			// A panel must be both loaded and changed to be stored.
			if (fChangedOfflinePanelSet.contains(panel)) {
				panel.storeFieldContents();
			}
		}
	}    
    
    /**
     * Device first, then fIp. There is no drawing fallback, and the gateway is always null.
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
		}
		return new SocketParams(ip, mask, gateWay);
	}
    
    private String getTargetIP() {
    	return fLogoDevice == null ? fIp : fLogoDevice.getIpAddress();
    }
    
    private String getTargetMsk() {
    	return fLogoDevice == null ? fMsk : fLogoDevice.getMskAddress();
    }
    
    private String getDefualtGateway() {
    	// Falls back to an empty string, not null, when no device is bound.
    	return fLogoDevice == null ? "" : fLogoDevice.getGateway();
    }

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoTDESetting.title", "LOGO! TDE Setting");
	}

	@Override
	public String getHelpIdString() {
		// Delegates help to whichever panel is active, so fActiveDataInputPanel must be set before
		// help is requested.
		DataInputPanel panel = fActiveDataInputPanel;
        return panel.getHelpIdString();
	}

}
