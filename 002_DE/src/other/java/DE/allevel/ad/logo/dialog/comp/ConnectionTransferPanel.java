/*
 * Provides the Swing panel where the user chooses how the PC reaches a LOGO! device (Ethernet,
 * Dynamic DNS or LOGO! Cable), enters the target, and tests that route. The channel combo box
 * drives everything else: its item listener switches a CardLayout to the matching configuration
 * card and shows or hides the COM-port combo, network-adapter combo, refresh button and copy-to-SD
 * checkbox. loadFieldContents restores the saved type and target from LogoProperties and
 * LogoXMLProperties, while storeFieldContents and closeEvent write them back. prepareAction fills
 * portType, portName and portMsk, which the public getters report. The nested AccessibleLogoTable
 * lists scanned devices and copies a picked row into the IP and mask fields.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.dialog.DnsSettingPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.SecurityWarningPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * class for UI of Connection Panel
 */
public class ConnectionTransferPanel extends AbstractOnlineSettingPanel{
	private static final long serialVersionUID = 1367438965794039629L;

	/**
	 * These indices follow the item order given to combChannelThrough (Ethernet, Dynamic DNS,
	 * LOGO! Cable); every switch and comparison on getSelectedIndex relies on that order, so
	 * reordering the combo items changes which branch runs.
	 */
	public final static int INDEX_CHANNEL_IP = 0;
	public final static int INDEX_CHANNEL_DDNS = 1;
	public final static int INDEX_CHANNEL_COM = 2;
	
	/**
	 * The localized labels serve both as combo items and as CardLayout card names; getConfigPanel
	 * registers the cards with the same Language keys and defaults, so showing the card named by
	 * the selected item text finds the right card.
	 */
	private final String 	CHANLE_CABLE 				= Language.getString("panel.throughoptions.cable", "LOGO! Cable");
	private final String 	CHANLE_ETHERNET 			= Language.getString("panel.throughoptions.eth", "Ethernet");
	private final String 	CHANLE_DDNS 				= Language.getString("panel.throughoptions.ddns", "Dynamic DNS");
	
	/**
	 * portType, portName and portMsk are the connection result reported by the getters. They are
	 * written by prepareAction and setAssumeTarget, and portName also by saveConnectType for
	 * Dynamic DNS.
	 */
	protected String 		portType;
	protected String 		portName;
	protected String 		portMsk;
	protected boolean 		confirmComm;
	protected ProgressIndicator progressListener;
	
	
	protected JPanel                     panelChannelSelection;
	protected JPanel                     panelChannelConfig;
	protected JPanel                     panelOperationConfirm;
	protected JPanel                     panelChannelConfig_cards;
	
    protected JPanel                     panelCorrectMark;
    private String                       strTitle;

    protected RasterTooltipJComboBox     combComSelection;
    protected RasterTooltipJComboBox 	 combUrlSelection;
    protected RasterTooltipJComboBox 	 combNicSelection;
    
    protected JComboBox 				 combChannelThrough;
    protected JCheckBox 				 cbxCopy2Sd;
    protected JCheckBox 				 cbxConfirmSelection;
    protected IPAddressJTextField		 textIpaddress;
    protected SubnetMaskJTextField		 textMaskaddress;
    protected AccessibleLogoTable 		 ethSettingPanel;
    protected JButton 					 buttonEthSelect;
    protected JButton 					 buttonEthRefresh;
    /**
     * Maps each channel index to its Test or Connect button. getConnectionDiagramPanel fills it
     * and getTestConnectionBtn reads it.
     */
    protected Map<Integer, JButton> 	 map_panelIndexConnectionButtons;
    
    /**
     * Indicator labels are created lazily by getConnectionIndicatorMark and
     * getConnectionIndicatorLine. Dynamic DNS has a line label but no mark label.
     */
    private JLabel						 labelConnectionOK_com;
    private JLabel						 labelConnectionOK_eth;
    private JLabel						 labelConnectionIndicatorLine_com;
    private JLabel						 labelConnectionIndicatorLine_eth;
    private JLabel						 labelConnectionIndicatorLine_ddns;
    protected View 						 view;
      
    protected boolean              		 displayCopy2SD;
    protected boolean              		 displayConfirmComm;
    /**
     * When true, the panel sits in the navigation tree: the button reads "Connect", there is no
     * top strut, and a successful test reports to panelLogoSetting.
     */
    protected boolean                    isInOnlineSetting;
    
    private LogoSettingPanel       panelLogoSetting;
    /**
     * Pushes the chosen adapter to Application. getNicSelection detaches it while it refills the
     * combo, so items added there do not count as user choices.
     */
    private ItemListener 					 nicSelectListener;

    /**
     * @param displayCopy2SD 是否要显示“Copy to SD card”
     * @param displayConfirmComm 是否要显示“Confirmed before comm”
     * @param isInOnlineSetting 是否在NavigationTree中显示该面板
     */
    public ConnectionTransferPanel(boolean displayCopy2SD, boolean displayConfirmComm, boolean isInOnlineSetting) {
    	super(null,null,null);
        setLayout(new BorderLayout());
        
        this.displayConfirmComm = displayConfirmComm;
        this.displayCopy2SD     = displayCopy2SD;
        this.isInOnlineSetting     = isInOnlineSetting;
        // The map must exist before initComponent, because building each diagram panel stores its
        // button in it.
        map_panelIndexConnectionButtons = new HashMap<Integer, JButton>();
        initComponent();
        // Both getters create the checkbox on first call and, on every call, reset its ticked
        // state from LogoProperties.
        getChkConfirmSelection().setVisible(displayConfirmComm);
        getChkCopy2SdSelection().setVisible(displayCopy2SD);
    }

    protected void initComponent() {
        this.setLayout(new BorderLayout(0, 0));
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        // The extra 12-pixel strut is added only when the panel is shown outside the
        // online-setting tree.
        if(!isInOnlineSetting) this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        
        VerticalRasterPanel content = new VerticalRasterPanel();
        
        // The channel panel creates combChannelThrough, and the config panel creates
        // panelChannelConfig_cards, which the channel listener uses. Both are built here, before
        // any load can change the selection and fire that listener.
        content.add(getChannelSelectionPanel());
        content.add(getConfigPanel());
        
        LeftHorizontalRasterPanel chkCopy2SdPanel = new LeftHorizontalRasterPanel();
        chkCopy2SdPanel.addHorizontalRasterGaps(2);
        chkCopy2SdPanel.add(getChkCopy2SdSelection());
        content.add(chkCopy2SdPanel);
        
        LeftHorizontalRasterPanel securityWarning = new LeftHorizontalRasterPanel();
        securityWarning.addHorizontalRasterGaps(1);
        securityWarning.add(getSecurityWarningLabel());
        content.add(securityWarning);
        
        add(content, BorderLayout.CENTER);

    }
    
    public void setLogoSettingPanel(LogoSettingPanel panel){
    	panelLogoSetting = panel;
    }
    
    public boolean isInOnlineSetting(){
    	return isInOnlineSetting;
    }
    
    public String getTitle()
    {
        // A null or empty custom title falls back to the localized "Port" label.
        if (strTitle == null || strTitle.equals(""))
        {
            return Language.getString("dialog.options.connectionTab.label", "Port");
        }
        else
        {
            return strTitle;
        }
    }

    protected void setTitle(String title)
    {
        strTitle = title;
    }
    
    public String toString()
    {
        return Language.getStringNoTilde("dialog.logoSetting.online.connToLogo", "Connect to LOGO!");
    }
    
    protected void doAction()
    {
    }
    
    /**
     * Adds a Dynamic DNS check on top of the superclass result; for Ethernet and Cable only the
     * superclass result counts.
     */
    public boolean checkFieldContents()
    {
    	boolean ret = super.checkFieldContents();
		int channel_selection =  combChannelThrough.getSelectedIndex();
		
		if(channel_selection == INDEX_CHANNEL_DDNS){
			// An empty selection or blank text fails, so an empty URL is never accepted.
			if(combUrlSelection.getSelectedItem() == null ) return false;
			String urlStr = combUrlSelection.getSelectedItem().toString().trim();
			if(urlStr.equals("")) return false;
			
			// For example, "myhost : 8080" splits into "myhost " and " 8080", giving port 8080,
			// which is in range, so the superclass result is returned. "a:b:c" has three parts and
			// fails, and "myhost" alone has no port part and falls through to the superclass
			// result.
			String[] urls = urlStr.split(":");
			if(urls.length > 2) return false;
			if(urls.length == 2){
				try {
					int p = Integer.parseInt(urls[1].trim());
					// The port must lie in 1..65535; a non-numeric port throws and is rejected in
					// the catch.
					if(!(p > 0 && p <= 65535)) return false;
					return ret;
				} catch (Exception e) {
					return false;
				}
				
			}
		}
		return ret;
    }
    
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        
        // Clearing the selection first makes the next setSelectedItem fire a SELECTED event even
        // when the saved type is already selected. The listener then rebuilds the card and the COM
        // and NIC combos that the load methods below rely on.
        combChannelThrough.setSelectedItem(null);
        // Saved codes are "Socket", "SerialPortType" or "DynDNSType", with "Socket" as the
        // default. Any other value selects the Ethernet label but runs none of the load branches.
        String connectTypeCode = LogoProperties.instance().getProperty("PortTypeSelection", "Socket");
        combChannelThrough.setSelectedItem(getConnectType(connectTypeCode));
        
        if("SerialPortType".equals(connectTypeCode)){
        	// combComSelection is created by the channel listener when Cable is selected, so this
        	// must run after the setSelectedItem above.
        	loadSerialInfo();
        }else if("Socket".equals(connectTypeCode)){
        	loadEthernetInfo();
        }else if("DynDNSType".equals(connectTypeCode)){
        	loadDNSSetting();
        }
    
    }

	/**
	 * Maps a stored type code to its combo label; any code other than SerialPortType or DynDNSType
	 * maps to Ethernet.
	 */
	private String getConnectType(String connectTypeCode) {
		String connectType = CHANLE_ETHERNET;
		if ("SerialPortType".equals(connectTypeCode)) {
			connectType = CHANLE_CABLE;
		}
		else if ("DynDNSType".equals(connectTypeCode)) {
			connectType = CHANLE_DDNS;
		}
		return connectType;
	}
    
    private void loadSerialInfo(){
		Vector availableComPorts = PortManager.getAvailableComPorts();
		String port = LogoProperties.instance().getProperty("port", "COM1");
		// The saved port is kept if it is available or if no ports exist. Otherwise the first
		// available port replaces it; for example, a saved "COM1" with ports [COM3, COM4] selects
		// COM3.
		if (!availableComPorts.isEmpty() && !availableComPorts.contains(port)) {
			port = (String) availableComPorts.get(0);
		}

		combComSelection.setSelectedItem(port);
		
		portName = port;
    }
    
    @SuppressWarnings("unchecked")
	private void loadEthernetInfo(){
    	// Clears the rows first so the saved rows loaded next are not appended to rows left from
    	// an earlier visit.
    	ethSettingPanel.clearDatas();// 每次进来都清空原有数据
    	
    	loadAccessibleLogoTable();//重新加载Accessible Logo设备到table中
    	
    	//取得logo.properties中记录的网卡
		String netAdapterName = LogoProperties.instance().getProperty("port");
    	// Starts from the adapter Application currently uses; the loop replaces it only when an
    	// adapter's name equals the saved one.
    	NetworkAdapterInfoBase savedNetAdapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
    	
    	List<NetworkAdapterInfoBase> netAdapters = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
    	for(NetworkAdapterInfoBase na : netAdapters){
    		if(na.getName().equals(netAdapterName)){
    			savedNetAdapter  = na;
    			break;
    		}
    	}
    	// setSelectNic refreshes the adapter list and selects by name. The item listener is
    	// attached by then, so the selection also reaches Application.
    	setSelectNic(savedNetAdapter);
    }
    
    public void storeFieldContents()
    {
        super.storeFieldContents();
        
        // prepareAction persists the checkboxes and connection type and sets the result fields;
        // doAction is empty here.
        prepareAction();
        doAction();
    }

	public void closeEvent() {
		super.closeEvent();
		
		// Persists the chosen type and port, every DNS entry and the table rows, then empties the
		// table; loadEthernetInfo refills it from storage on the next load.
		saveConnectType();
		storeDNSSetting();
		saveAccessibleLogoTable();		
		
		ethSettingPanel.clearDatas();
	}

	/**
     * 将选择连接方式保存
     */
	private void saveConnectType() {
		// Compares the selected label against the localized constants, so the code written depends
		// only on the label text and not on the index.
		String channel = (String) combChannelThrough.getSelectedItem();
		String connectType = "Socket";
		String port = null;
		if (CHANLE_CABLE.equals(channel)) {
			connectType = "SerialPortType";
			if(combComSelection.getSelectedItem() != null){
				// For Cable and Ethernet, "port" is only overwritten when a COM port or adapter is
				// selected; otherwise the previously stored value stays.
				port = combComSelection.getSelectedItem().toString();
			}
		}
		else if (CHANLE_ETHERNET.equals(channel)) {
			connectType = "Socket";
			if(combNicSelection.getSelectedItem() != null){
				port = ((NetworkAdapterInfoBase) combNicSelection.getSelectedItem()).getName();
			}
		}
		else if (CHANLE_DDNS.equals(channel)) {
			connectType = "DynDNSType";
			// Reads the editor's text, so a URL typed but not yet committed to the combo is used
			// and then added to its list.
			ComboBoxEditor url = combUrlSelection.getEditor();
			portName = (String) url.getItem();
			addUrlToList();
		}
		LogoProperties.instance().setProperty("PortTypeSelection", connectType);
		if (port != null) {
			LogoProperties.instance().setProperty("port", port);
		}
	}
    
    /**
	  * 准备工作，主要是更新端口信息（如果有必要）
	  */
	protected void prepareAction() {
		// Index -1 (no selection) falls to the default case, so portType keeps whatever value it
		// had before and is written back unchanged.
		int channel_selection =  combChannelThrough.getSelectedIndex();
		//保存Confirm before communication's value.
		confirmComm = cbxConfirmSelection.isSelected();
		LogoProperties.instance().setBooleanProperty("ConfirmBeforeComm", confirmComm);
		//保存Copy to SD's value.
		LogoProperties.instance().setBooleanProperty("CopyToSDCard", isCopyToSdCard());
		
		// Reset here so that only the Ethernet branch leaves a mask; the Dynamic DNS and Cable
		// results carry a null mask.
		portMsk = null;
		
			switch (channel_selection) {
			case INDEX_CHANNEL_IP://Ethernet
				portType = "Socket";
				// The Ethernet target comes from the IP and mask text fields, which table
				// selection and the address book also fill.
				portName = textIpaddress.getIP();
				portMsk 	 = textMaskaddress.getIP();
				break;
			case INDEX_CHANNEL_DDNS:
				portType = "DynDNSType";
				if(combUrlSelection.getSelectedItem() != null ){
					portName = combUrlSelection.getSelectedItem().toString();
				}
				// The URL is added to the list before storeDNSSetting so it is saved with the
				// other entries.
				addUrlToList();
				storeDNSSetting();
				break;
			case INDEX_CHANNEL_COM:
				portType = "SerialPortType";
				if(combComSelection.getSelectedItem() != null){
					portName = combComSelection.getSelectedItem().toString();
					// Only the Cable branch writes the "port" property here; the Ethernet adapter
					// name is saved by saveConnectType.
					LogoProperties.instance().setProperty("port", portName);
				}
				break;
			default:
				break;
			}
			LogoProperties.instance().setProperty("PortTypeSelection" , portType);
    }

	public JCheckBox getChkConfirmSelection(){
		if(cbxConfirmSelection == null){
	        cbxConfirmSelection =  new JCheckBox(Language.getString("dialog.options.interface.confirmBeforeCommunication"   , "Confirm before communication?"));
		}
		cbxConfirmSelection.setSelected(LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true));
		return cbxConfirmSelection;
	}
	
	public JCheckBox getChkCopy2SdSelection(){
		if(cbxCopy2Sd == null){
			cbxCopy2Sd = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard"        , "Copy to SD card"));
		}
		cbxCopy2Sd.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
		return cbxCopy2Sd;
	}
	
	
	public Component getSecurityWarningLabel() {
		// Returns a new warning panel on each call.
		SecurityWarningPanel securityWarningLabel = new SecurityWarningPanel();
		return securityWarningLabel;
	}


	//选择网卡的combobox
	@SuppressWarnings("unchecked")
	private JComboBox getNicSelection() {
		// The adapter combo is created only while Ethernet is selected. Before that, this method
		// returns null, so callers on other channels check the field first.
		String channel = (String)combChannelThrough.getSelectedItem();
		if(combNicSelection == null && CHANLE_ETHERNET.equals(channel)){
				nicSelectListener = new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					 if(e.getStateChange() == ItemEvent.SELECTED){
						 Application.getInstance().setNetworkAdapterInfo((NetworkAdapterInfoBase)e.getItem());
					 }
				}
			};	
			
			combNicSelection = new RasterTooltipJComboBox();
			combNicSelection.setPreferredSize(new Dimension(336, 20));
		}
		
		
		if(combNicSelection != null){
			// The refill keeps the previous choice by matching adapter names, because the objects
			// in the fresh list are not the ones shown before.
			Object selectedNic = combNicSelection.getSelectedItem();
			// The listener is removed during the refill so that adding items and restoring the
			// selection do not push adapters into Application.
			combNicSelection.removeItemListener(nicSelectListener);
			combNicSelection.removeAllItems();
			List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
			for(int i=0;i<list_nics.size();i++){
				combNicSelection.addItem(list_nics.get(i));
				if(selectedNic != null && list_nics.get(i).getName().equals(((NetworkAdapterInfoBase)selectedNic).getName())){
					combNicSelection.setSelectedIndex(i);
				}
			}
			combNicSelection.addItemListener(nicSelectListener);
		}

		return  combNicSelection;
	}
	
	private void setSelectNic(NetworkAdapterInfoBase nai){
		// getNicSelection is called first so the list is refreshed before matching. If several
		// adapters share the name, the last match stays selected.
		int itemCount = getNicSelection().getItemCount();
		for(int i=0;i<itemCount;i++){
			if(((NetworkAdapterInfoBase)combNicSelection.getItemAt(i)).getName().equals(nai.getName()))
				combNicSelection.setSelectedIndex(i);
		}
	}
	
	
	//刷新
	public  JButton getEthIPRefreshButton(){
		// The button is created once. Clicking it clears the table and rescans; failures are only
		// printed.
		if(buttonEthRefresh == null){
			buttonEthRefresh = new RolloverButton(Global.getIcon("EthRefresh.png"));
			buttonEthRefresh.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					try {
						ethSettingPanel.detectAllDevices();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return buttonEthRefresh;
	}
    
    /**
     * 创建Transfer through选择区域：Ethernet、Dynamic DNS、LOGO! Cable
     */
    private JPanel getChannelSelectionPanel(){
    	if(null == panelChannelSelection){
    		panelChannelSelection =  new LogoSettingTitlePanel("dialog.options.connectionTab.label", "Interface", true);
    		
    		HorizontalRasterPanel channelSelectionContent = new HorizontalRasterPanel();
    		
    		channelSelectionContent.addHorizontalRasterGap();
    		String channelThroughLabel = Language.getString("panel.transfer.through", "Transfer through:");
    		channelSelectionContent.add(new JLabel(channelThroughLabel));
    		//默认列表：Ethernet、Dynamic DNS、LOGO! Cable
            combChannelThrough     = new JComboBox(new String[] { CHANLE_ETHERNET, CHANLE_DDNS, CHANLE_CABLE});
            
            combChannelThrough.setPreferredSize(new Dimension(120, 20));
            combChannelThrough.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					 // Only SELECTED is handled, so the DESELECTED event for the previous item
					 // does not rerun the layout changes.
					 if(e.getStateChange() == ItemEvent.SELECTED)
					 {
						//进行界面上的处理
					
						CardLayout cardLayout = (CardLayout)panelChannelConfig_cards.getLayout();
						// The card name equals the item text, as registered in getConfigPanel.
						cardLayout.show(panelChannelConfig_cards, combChannelThrough.getSelectedItem().toString());

					 	if(combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_COM){
							// combo for com selection
							if(null == combComSelection){
						        // Created on the first switch to Cable and added to the same row
						        // after the channel combo. Each later switch reloads the currently
						        // available ports into it.
						        combComSelection = new RasterTooltipJComboBox();
						        combComSelection.setPreferredSize(new Dimension(240, 20));
						        channelSelectionContent.add(combComSelection);
							}
							Vector availableComPorts = PortManager.getAvailableComPorts();
					        combComSelection.setModel(new DefaultComboBoxModel(availableComPorts));
					        combComSelection.setVisible(true);
					        

					        if (combNicSelection != null) {
					        	// The null check is needed because on a non-Ethernet channel
					        	// getNicSelection would return null when the combo does not exist
					        	// yet.
					        	getNicSelection().setVisible(false);
							}
					        
					        getEthIPRefreshButton().setVisible(false);
					        // Cable hides the copy-to-SD option; isCopyToSDCardSelected also
					        // reports false for Cable.
					        getChkCopy2SdSelection().setVisible(false);
					        
					 	}else if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_IP) {
					 		if (combNicSelection == null) {
								// The first switch to Ethernet creates the adapter combo and adds
								// it to the row; later switches only refresh its items through
								// getNicSelection.
								channelSelectionContent.add(getNicSelection());				
							}
					 		getNicSelection().setVisible(true);
					        
					        if (combComSelection != null) {
					        	combComSelection.setVisible(false);
							}
							
							getEthIPRefreshButton().setVisible(true);
					        getChkCopy2SdSelection().setVisible(displayCopy2SD);
					 	} else if (combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS) {
					 		// 隐藏com pulldown
					 		if (combComSelection != null) {
								combComSelection.setVisible(false);								
							}
					 		
					 		if (combNicSelection != null){
					 			getNicSelection().setVisible(false);
					 		}
					 		
					 		getEthIPRefreshButton().setVisible(false);
					        getChkCopy2SdSelection().setVisible(displayCopy2SD);
						}
					 	
					 	// Any channel change resets the indicators to the not-connected icons and,
					 	// in online setting, marks the tree as disconnected.
					 	updateConnectionResult(false);
					 }
				}
            	
            });
            
 
            channelSelectionContent.add(combChannelThrough);
            channelSelectionContent.addHorizontalRasterGap();
    		
    		panelChannelSelection.add(channelSelectionContent);

    	}
    	return panelChannelSelection;
   }
    
    /**
     * 创建channel的配置区域
     */
    private JPanel getConfigPanel() {
		if (null == panelChannelConfig) {
			panelChannelConfig = new LogoSettingTitlePanelWithoutSouthGap("panel.transfer.target", "Target", true);

			HorizontalRasterPanel configContentPanel = new HorizontalRasterPanel();
			configContentPanel.addHorizontalRasterGap();

			// Each card is named with the same localized text the channel combo shows, which lets
			// the listener switch cards by item text.
			panelChannelConfig_cards = new JPanel(new CardLayout());
			
			//每一个Panel中默认包含：connection Status Indicator：   Test Button
			
			//Local LOGO!/ by Cable
            panelChannelConfig_cards.add(getConfigSubPanel_Com()   , Language.getString("panel.throughoptions.cable", "LOGO! Cable"));
            //Ethernet
            panelChannelConfig_cards.add(getConfigSubPanel_Eth()   , Language.getString("panel.throughoptions.eth"  , "Ethernet"));
            //Dynamic DNS
            panelChannelConfig_cards.add(getConfigSubPanel_Ddns()  , Language.getString("panel.throughoptions.ddns" ,"Dynamic DNS"));


			configContentPanel.add(panelChannelConfig_cards);

			panelChannelConfig.add(configContentPanel);
		}
		return panelChannelConfig;
	}
    
	private JPanel getConfigSubPanel_Com(){
		VerticalRasterPanel panel = new VerticalRasterPanel();
	    // The Cable card holds only the diagram; the three leading gaps set its vertical offset.
	    panel.addVerticalRasterGaps(3);
	    
	    JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_COM);
	    
	    panel.add(transferDiagramPanel);
		return panel;
	}
	
	private JPanel getConfigSubPanel_Eth(){
		VerticalRasterPanel panel = new VerticalRasterPanel();
	    panel.addVerticalRasterGap();
	    
	    JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_IP);
	    
	    panel.add(transferDiagramPanel);
	    
    	
    	String opToTargetText = Language.getString("panel.eth.transfer.target", "Connect to target IP address:");
    	String opSelectTargetText = Language.getString("panel.eth.transfer.selecttarget", "Accessible LOGO!:");
    	
    	HorizontalRasterPanel connectToPanel = new HorizontalRasterPanel();
    	JLabel targetIpLabel = new JLabel(opToTargetText);
    	targetIpLabel.setPreferredSize(new Dimension(168, 16));
		connectToPanel.add(targetIpLabel);
		
		
		textIpaddress = new IPAddressJTextField();
		textIpaddress.setPreferredSize(new Dimension(120, 20));
	    // Clearing the table selection when the IP field gains focus means a later click on the
	    // same row is again a selection change, so it copies that row's address back in.
	    textIpaddress.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				ethSettingPanel.fTable.clearSelection();
			}
			public void focusLost(FocusEvent arg0) {
			}
	    });
		
		textMaskaddress = new SubnetMaskJTextField();
		textMaskaddress.setMaxFirstSegmentValue(255);
		
		connectToPanel.add(textIpaddress);
		//显示保存的值
		textIpaddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", ""));
		textMaskaddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));
		
		connectToPanel.addHorizontalRasterGap();
		
		buttonEthSelect = new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
		buttonEthSelect.setPreferredSize(new Dimension(144, 22));
        buttonEthSelect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				panel.setTablePanelSize(new Dimension(576,250));
				
	    		SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
	    		dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title","Select IP address"));

	    		dlg.show();

	    		// A result of 1 is taken as acceptance: the chosen IP and mask are copied into the
	    		// fields and the indicator is reset, since the target changed.
	    		if (dlg.getControlPanel().getResult() == 1) {
	    			updateConnectionResult(false);
	    			
	    			TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
	    			textIpaddress.setIP(ipConfig.ip);
	    			textMaskaddress.setIP(ipConfig.mask);
	    		}
			}
        });
        connectToPanel.add(buttonEthSelect);
        panel.add(connectToPanel);
		
        LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();
        JLabel accessabelLogoLabel = new JLabel(opSelectTargetText);
        accessabelLogoLabel.setPreferredSize(new Dimension(166, 16));
        acc_topPanel.add(accessabelLogoLabel);
        acc_topPanel.addHorizontalRasterGaps(16);
        
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        toolbar.add(getEthIPRefreshButton());
        
        acc_topPanel.add(toolbar);
		
		panel.add(acc_topPanel);
		// Created after textIpaddress and textMaskaddress, which the table's selection listener
		// writes into.
		ethSettingPanel = new AccessibleLogoTable(this);
		
		panel.add(ethSettingPanel);
		
		return panel;
	}
	
	private JPanel getConfigSubPanel_Ddns(){
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(4);
	    	    
	    JPanel transferDiagramPanel = getConnectionDiagramPanel(INDEX_CHANNEL_DDNS);
	    	    
	    panel.add(transferDiagramPanel);
		
		LeftHorizontalRasterPanel panelUrl =  new LeftHorizontalRasterPanel();
		panelUrl.add(new JLabel(Language.getString("panel.ddns.url", "url:")));
			    
	    combUrlSelection = new RasterTooltipJComboBox();
		combUrlSelection.setEditable(true);
		combUrlSelection.setPreferredSize(new Dimension(240, 20));
			    
		panelUrl.add(combUrlSelection);
			    
			 //读取保存的值
		 loadDNSSetting();
		panel.addVerticalRasterGaps(4);
		panel.add(panelUrl);
			    
		return panel;
	}

    private JPanel getConnectionDiagramPanel(final int channelIndex){
       	// The button reads "Connect" in the online-setting tree and "Test" elsewhere; both run
       	// checkConnection for this card's channel.
       	String btnText = isInOnlineSetting?Language.getString("button.connect","Connect"):Language.getString("panel.testconnection", "Test");
       	final JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(channelIndex);
       	final JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(channelIndex);
       	
    	LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();
    	// PC
    	JLabel devicePcIcon = new JLabel(Global.getIcon("DevicePCIcon.png"));
    	// LOGO
    	JLabel deviceLogoIcon = new JLabel(Global.getIcon("DeviceLogo8Icon.png"));
    	
		panelConnectionDiagram.add(devicePcIcon);
		
		// connection setting	
		VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();
			
		// Dynamic DNS has no mark label, so its diagram has no mark row.
		if(null != labelConnectionIndicatorMark){
			HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
			indicatorMarkPanel.addHorizontalRasterGaps(8);
			indicatorMarkPanel.add(labelConnectionIndicatorMark);
			panelConnectionTest.add(indicatorMarkPanel);
		}
				
		LeftHorizontalRasterPanel indicatorLinePanel = new LeftHorizontalRasterPanel();
		indicatorLinePanel.add(labelConnectionIndicatorLine);
		panelConnectionTest.add(indicatorLinePanel);
					
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		buttonPanel.addHorizontalRasterGaps(6);
		final JButton buttonTestConnection = new JButton(btnText);
		buttonTestConnection.setPreferredSize(new Dimension(120, 22));
		buttonPanel.add(buttonTestConnection);
		panelConnectionTest.add(buttonPanel);
		
		panelConnectionTest.addVerticalRasterGaps(1);
		
		buttonTestConnection.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				checkConnection(channelIndex);
			}
		});
		// One button is stored per channel, so building a card twice for the same channel would
		// replace the stored button.
		map_panelIndexConnectionButtons.put(channelIndex, buttonTestConnection);
		
		
		panelConnectionDiagram.add(panelConnectionTest);
		panelConnectionDiagram.addHorizontalRasterGap();
		
		panelConnectionDiagram.add(deviceLogoIcon);
		
		return panelConnectionDiagram;
    }
    
    
    public JButton getTestConnectionBtn(int channelIndex){
    	return map_panelIndexConnectionButtons.get(channelIndex);
    }
    
    private void checkConnection(int channelIndex) {
    	// Opens a connection for the given channel only to probe it; the finally block closes any
    	// connection that opened, whether or not the probe succeeded.
    	DataTransfer dt = null;
    	try {    		
    		switch (channelIndex) {
			case INDEX_CHANNEL_IP://Ethernet
				String selectIp = textIpaddress.getIP();
				String selectMsk   = textMaskaddress.getIP();
				if(selectIp == null || selectIp.equals("")  ){
					// With an empty IP, or no selected URL or COM port, the method returns without
					// touching the indicators.
					return;
				}
			
				dt = DataTransferManager.getDataTransfer(selectIp, selectMsk, "Socket");
				
				break;
			case INDEX_CHANNEL_DDNS://Dynamic DNS
				
				if(combUrlSelection.getSelectedItem() == null ) return;
				String dnsAddress = combUrlSelection.getSelectedItem().toString();
				dt = DataTransferManager.getDataTransfer(dnsAddress, null, "DynDNSType");
						
				break;
			case INDEX_CHANNEL_COM://LOGO! Cable
				if(combComSelection.getSelectedItem() == null) return;
				String portSelection = combComSelection.getSelectedItem().toString();
				dt = SerialPortDataTransfer.openConnection(portSelection, true, false);
				break;
			}
    		// A null DataTransfer counts as failure. The indicator updated is the selected
    		// channel's; only that channel's card, and so its button, is visible.
    		updateConnectionResult(dt!=null);  
    		
		} catch (ExceptionAlreadyHandledException e) {
			// An exception already reported elsewhere is shown only as a failed connection here.
			updateConnectionResult(false);
		} finally{
			if(dt != null) dt.closePort();
		}
		
	}

	public void updateConnectionResult(boolean succ) {
    	// Uses the channel combo's current index rather than a parameter, so callers such as the
    	// table listener and address book reset the indicator of the visible card.
    	JLabel labelConnectionIndicatorMark = getConnectionIndicatorMark(combChannelThrough.getSelectedIndex());
    	JLabel labelConnectionIndicatorLine = getConnectionIndicatorLine(combChannelThrough.getSelectedIndex());
		if(succ){//连接成功
			if(null != labelConnectionIndicatorMark ) labelConnectionIndicatorMark.setIcon(Global.getIcon("Device_Reachable.png"));
			// Dynamic DNS uses the Internet line icons; Ethernet and Cable use the plain ones.
			labelConnectionIndicatorLine.setIcon(combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS?Global.getIcon("Internet_GreenLine.png"):Global.getIcon("GreenLine.png"));
			if(isInOnlineSetting && null != panelLogoSetting){
				panelLogoSetting.setNavigationTreeStatus(true);
				//编辑连接导航树的连接状态
				prepareAction();
				panelLogoSetting.setConnectionParams(getConnectionTypeString(), getConnectionAddress(), getConnectionMaskAddr());
			}
		}else{//连接失败
			if(null != labelConnectionIndicatorMark ) labelConnectionIndicatorMark.setIcon(Global.getIcon("NormalStatus_TakePosition.png"));
			labelConnectionIndicatorLine.setIcon(combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_DDNS?Global.getIcon("Internet_GrayLine.png"):Global.getIcon("GrayLine.png"));
			if(isInOnlineSetting && null != panelLogoSetting){
				panelLogoSetting.setNavigationTreeStatus(false);
			}
		}
	}
    
    
    private JLabel getConnectionIndicatorMark(int channelIndex){
    	JLabel result = null;
    	// Ethernet and Cable each get their own lazily created mark label starting with the
    	// placeholder icon; Dynamic DNS returns null.
    	switch(channelIndex){
    	case INDEX_CHANNEL_IP:
    		if(labelConnectionOK_eth == null){
    			labelConnectionOK_eth = new  JLabel(Global.getIcon("NormalStatus_TakePosition.png"));//初始化时为NormalStatus_TakePosition.png, 连接成功后换成Device_Reachable.png
    		}
    		result = labelConnectionOK_eth;
	    	break;
    	case INDEX_CHANNEL_COM:
    		if(labelConnectionOK_com == null){
    			labelConnectionOK_com = new  JLabel(Global.getIcon("NormalStatus_TakePosition.png")); //初始化时为NormalStatus_TakePosition.png,  连接成功后换成Device_Reachable.png
    		}
    		result = labelConnectionOK_com;
	    	
	    	break;
    	case INDEX_CHANNEL_DDNS:
    	break;
    	}
    	return result;
    	
    }
    
    private JLabel getConnectionIndicatorLine(final int channelIndex){
    	JLabel result = null;
    	// Each channel gets its own lazily created gray line label; any other index returns null.
    	switch(channelIndex){
    	case INDEX_CHANNEL_IP:
    		if(labelConnectionIndicatorLine_eth == null){
    			labelConnectionIndicatorLine_eth = new JLabel(Global.getIcon("GrayLine.png"));//初始化时为GrayLine.png, 连接成功后换成GreenLine.png
    		}
    		result = labelConnectionIndicatorLine_eth;
	    	break;
    	case INDEX_CHANNEL_COM:
    		if(labelConnectionIndicatorLine_com == null){
    			labelConnectionIndicatorLine_com = new JLabel(Global.getIcon("GrayLine.png"));//初始化时为GrayLine.png, 连接成功后换成GreenLine.png
    		}
    		result = labelConnectionIndicatorLine_com;
	    	
	    	break;
    	case INDEX_CHANNEL_DDNS:
    		if(labelConnectionIndicatorLine_ddns == null){
    			labelConnectionIndicatorLine_ddns = new JLabel(Global.getIcon("Internet_GrayLine.png"));//初始化时为Internet_GrayLine.png, 连接成功后换成Internet_GreenLine.png
    		}
    		result = labelConnectionIndicatorLine_ddns;
    	break;
    	}
    	return result;
    }


    /**
     * 保存选择的DNS地址
     */
	private void storeDNSSetting() {
		// The index is -1 when the editor text matches no list item, and that value is stored as
		// given.
		int selectedIndex = combUrlSelection.getSelectedIndex();
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = new Vector<DnsSettingPanel.DNSConfig>();
		for (int i = 0; i < combUrlSelection.getItemCount(); i++) {
			Object object = combUrlSelection.getItemAt(i);
			// Splits each "host : port" entry; for example, "myhost : 8080" gives url "myhost" and
			// port 8080, while "myhost" or an unparsable port gives -1. loadDNSSetting shows a
			// port of -1 as no port.
			String[] strObject = object.toString().split(":");
			String url = strObject[0].trim();
			int port = -1;
			if (strObject.length == 2) {
				try {
					port = Integer.parseInt(strObject[1].trim());
				}
				catch (Exception e) {
				}
			}
			DnsSettingPanel.DNSConfig dnsConfig = new DnsSettingPanel.DNSConfig(url, url, "" + port);
			vectorDNSSetting.add(dnsConfig);
		}

		// With an empty list nothing is stored, so any previously saved DNS list stays.
		if (vectorDNSSetting.size() > 0) {
			LogoXMLProperties.getInstance().storeDNSAddress(vectorDNSSetting, selectedIndex);
		}
	}
	
    protected boolean isCopyToSDCardSelected() {
    	//LOGO! Cable 不能选择Copy to SD Card选项
    	if(combChannelThrough.getSelectedIndex() == INDEX_CHANNEL_COM) return false;
		return cbxCopy2Sd.isSelected();
	}

	/**
     * 读取DNS保存的地址，并显示
     */
	private void loadDNSSetting() {
		// 1.读取DNS设置，如果有值，则显示在combUrlSelection中
		Vector<DnsSettingPanel.DNSConfig> vectorDNSSetting = LogoXMLProperties.getInstance().getDNSAddress();

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (DnsSettingPanel.DNSConfig dnsConfig : vectorDNSSetting) {
			int port = -1;
			try {
				port = Integer.parseInt(dnsConfig.port);
			}
			catch (Exception e) {
			}

			// A positive port is appended as " : port"; for example, address "myhost" with port
			// "8080" shows "myhost : 8080", and "-1" or unparsable text shows just "myhost". This
			// is the format storeDNSSetting splits again.
			String portStr = port > 0 ? " : " + port : "";
			model.addElement(dnsConfig.dnsAddress + portStr);
		}

		combUrlSelection.setModel(model);

		// 2.回写选择的列
		combUrlSelection.setSelectedIndex(LogoXMLProperties.getInstance().getSelectedDNSIndex());
	}
	
	public void setView(View view) {
		this.view = view;
	}
	
	public boolean isCopyToSdCard() {
		return isCopyToSDCardSelected();
	}

	protected void addUrlToList() {
		boolean containsItem = false;
		for (int i = 0; i < combUrlSelection.getItemCount(); i++) {
			// The comparison ignores case, so "MyHost" is treated as already present when "myhost"
			// is listed and is not added.
			if (combUrlSelection.getItemAt(i).toString().equalsIgnoreCase(portName)) {
				containsItem = true;
				break;
			}
		}

		if (!containsItem) {
			combUrlSelection.addItem(portName);
		}
	}
	
    /**
     * 保存表格的数据
     */
	private void saveAccessibleLogoTable(){
    	// Saves only the first five columns; the status column is left out.
    	Object[][] datas = ethSettingPanel.getDatas();
    	LogoXMLProperties.getInstance().storeAccessibleLogos(datas);
    }

    
    /**
     * 读取保存的数据到表格中
     */
	private void loadAccessibleLogoTable(){
    	
    	Object[][] datas = LogoXMLProperties.getInstance().getAccessibleLogos();
    	// Saved rows have five values, so DefaultTableModel leaves their status cell empty.
    	for(int i=0;i<datas.length;i++){
    		ethSettingPanel.addData(datas[i]);
    	}
    }


	/**
	 * These getters return the values from the last prepareAction or setAssumeTarget; they do not
	 * read the widgets.
	 */
	public String getConnectionTypeString() {
		return portType;
	}
	
	public int getConnectionTypeIndex() {

		return combChannelThrough.getSelectedIndex();
	}

	public String getConnectionAddress() {
		return portName;
	}
	
	public String getConnectionMaskAddr() {
		return portMsk;
	}
	
	/**
	 * Overrides only the address and mask; portType is unchanged, and the next prepareAction
	 * overwrites both values.
	 */
	public void setAssumeTarget(String ip, String msk){
		portName = ip;
		portMsk = msk;
	}
	
	@Override
	public Dimension getPreferredSize() {
		// A fixed preferred size of 672×480 is returned whatever the contents.
		return new Dimension(672, 480);
	}
	
	/**
     * 显示在表格中的Accessible Logo信息
     *      private String deviceName;//Device Name
	 *     	private String ip;//IP Address
	 *     	private String mask;//Mask Address
	 *     	private String gateway;//Gateway
	 *     	private String mac;//Mac Address
	 */
	public static class AccessibleLogoTable extends LeftHorizontalRasterPanel{

		private static final long serialVersionUID = 3412886964115580393L;
		
		/**
		 * Column positions used by the width setup, the row listener and getDatas. Indices 0 to 4
		 * are the saved data, and 5 is the display-only status.
		 */
		public final static int INDEX_NAME   = 0;
		public final static int INDEX_IP     = 1;
		public final static int INDEX_MASK   = 2;
		public final static int INDEX_GATE   = 3;
		public final static int INDEX_MAC    = 4;
		public final static int INDEX_STATUS = 5;
		
		private RasterJTable fTable;
		private ConnectionTransferPanel parentPanel;
		
		public AccessibleLogoTable(ConnectionTransferPanel parentPanel) {
			this.parentPanel = parentPanel;
			initComponents();
		}
		
		private void initComponents(){
			String[] fColumnName = { Language.getString("ethernet.tcpSettingPanel.columnName"   , "Name"), 
					    Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
					    Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
					    Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
					    Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
					    Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")};
			
			DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {
			    // Every cell is read-only; rows change only through addData, the scan and
			    // clearDatas.
			    public boolean isCellEditable(int row, int col) {
			    	//所有单元格都不可编辑
			        return false;
			    }
			};
			
			fTable = new RasterJTable(model);
			
			Dimension preferedSize = new Dimension(576, 180);
			fTable.setPreferredScrollableViewportSize(preferedSize);
			fTable.setFillsViewportHeight(true);
			fTable.setCellSelectionEnabled(false);
			fTable.setRowSelectionAllowed(true);
			fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fTable.setEnabled(true);
			
			TableColumnModel columnModel = fTable.getColumnModel();
			columnModel.getColumn(INDEX_NAME).setPreferredWidth(30);
			columnModel.getColumn(INDEX_IP).setPreferredWidth(75);
			columnModel.getColumn(INDEX_MASK).setPreferredWidth(80);
			columnModel.getColumn(INDEX_GATE).setPreferredWidth(85);
			columnModel.getColumn(INDEX_MAC).setPreferredWidth(115);
			columnModel.getColumn(INDEX_STATUS).setPreferredWidth(25);
			
			fTable.getTableHeader().setReorderingAllowed(false);//锁定表头，不允许拖动列

			fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Events fired mid-drag are skipped; only the final selection copies the row.
					if (e.getValueIsAdjusting())
					{
						return;
					}

					int selectedRow = fTable.getSelectedRow();
					// A cleared selection gives -1 and leaves the fields as they are.
					if(selectedRow >= 0){
						//选择内容更新
						parentPanel.updateConnectionResult(false);
						parentPanel.textIpaddress.setIP((String)fTable.getValueAt(selectedRow, INDEX_IP));
						parentPanel.textMaskaddress.setIP((String)fTable.getValueAt(selectedRow, INDEX_MASK));
					}
				}
			});
			
			JScrollPane container = new JScrollPane(fTable);
			container.setPreferredSize(new Dimension(576, 180));
			add(container);	
		}
	
	
		 /**
	     * 清空表格后重新搜索设备
	     */
	    public void detectAllDevices(){
	    	// The table is emptied first, so a rescan shows only freshly found devices and drops
	    	// saved rows.
	    	clearDatas();//清理表格中原有的数据
	    	detectDevicesV8();
	    	detectDevicesV7();
	    }
	    
	    /** 搜索interface中的v8设备 */
	    public void detectDevicesV8(){
	    	final LogoProgressBar bar = new LogoProgressBar(this, true);
	    	Callable<Object> callable = new Callable<Object>(){
				public Object call() throws Exception {

					 // The scan runs inside the callable handed to the progress bar, and the bar
					 // is disposed once the scan returns.
					 List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
					
					bar.dispose();
					return list_devicesV8;
				}
	    	};
	    	
	    	bar.display(callable);
	    	List<DeviceInfo> list_devicesV8 = null;
	    	try {
				list_devicesV8 = (List<DeviceInfo>)bar.getResult();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
	    	
	    	// An interrupted or failed scan leaves the list null and adds no rows.
	    	if (list_devicesV8 == null) {
	    		return;
	    	}
	    	
	    	for (DeviceInfo di : list_devicesV8) {
	    		Object[] rowData = new Object[] { 
	    				di.getDeviceName(),//Device Name
	    				di.getIp(),        //IP Address
	    				di.getMask(),      //Mask Address
	    				di.getGateway(),   //Gateway
	    				di.getMac(),       //Mac Address
	    				Language.getString("dialog.error.yes","Yes") //status
	    		};
	    		((DefaultTableModel)fTable.getModel()).addRow(rowData);
			}
	    }   
	      
	    /** 7系设备的搜索，当前不执行任何操作 */
	    public void detectDevicesV7(){
	    }
	    
	     /**
	     * 获取表格中的数据（不包括Status列）
	     */
	    public Object[][] getDatas(){
	    	int dataCount = fTable.getRowCount();
	    	// The copy is fixed at five columns, so the status column is never read and a table
	    	// with no rows gives an empty array.
	    	Object[][] datas = new Object[dataCount][5];
	    	for(int i=0;i<dataCount;i++){
	    		for(int j=0;j<5;j++){
	    			datas[i][j] = fTable.getValueAt(i, j);
	    		}
	    	}
	    	return datas;
	    }

	    
	     /**
	     * 往表格中添加数据
	     * @param rowdata
	     */
	    public void addData(Object[] rowdata){
	    	((DefaultTableModel)fTable.getModel()).addRow(rowdata);
	    }
	    

	    /** 清除表格中原有的数据 */
	    public void clearDatas(){
	    	// The selection is cleared before rows are removed; the row listener then sees -1 and
	    	// does not write into the parent's fields.
	    	fTable.clearSelection();
	    	
	    	// Rows are removed from index 0 until none remain, so the loop ends for any row count.
	    	while(fTable.getRowCount() > 0){
	    		((DefaultTableModel)fTable.getModel()).removeRow(0);
	    	}
	    }
		
	}

	@Override
	public boolean functionDisable() {
		// Both function hooks return false here.
		return false;
	}

	@Override
	public boolean functionEnable() {
		return false;
	}

}
