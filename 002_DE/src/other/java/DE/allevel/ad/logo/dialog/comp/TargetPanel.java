/*
 * Builds the target-selection area of a connection dialog as a card layout with one card per
 * channel: serial cable, Ethernet and DDNS, keyed by the AbstractInterfacePanel channel names so
 * the owner can switch between them. Each card starts with a PC-to-device diagram from
 * initConnectionIconsPanel, whose status and line labels are stored in fields that
 * getConnectionStatusLable and getConnectionLine later hand back by channel index. The Ethernet
 * card adds the target IP field, an address-book button and the accessible-device table; the DDNS
 * card adds an editable URL combo box. Button actions do not connect by themselves but call back
 * into the parent panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.net.SocketParams;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class TargetPanel extends JPanel
{
	/**
	 * Receives every action from this panel: connection checks, status updates and the device
	 * table's own callbacks.
	 */
	private AbstractInterfacePanel parent = null;
	
	/**
	 * Filled while the diagrams are built; the DDNS channel never gets a status label, so there is
	 * no field for it.
	 */
	private JLabel comConnectionStatus;
	private JLabel ethConnectionStatus;
	private JLabel comConnectionLine;
	private JLabel ethConnectionLine;
	private JLabel dnsConnectionLine;
	
	private IPAddressJTextField tfIpAddress;
	private SubnetMaskJTextField tfMaskAddress;
	private RasterTooltipJComboBox cbUrl;
	private AccessibleDeviceTablePanel deviceTablePanel;
	/**
	 * Chooses the diagram button caption: "Connect" when true, "Test" otherwise.
	 */
	private boolean isInOnlineSetting;
	
	/**
	 * socketParams must be non-null, because its IP and mask are read while the Ethernet card is
	 * built.
	 */
	TargetPanel(AbstractInterfacePanel parent, boolean isInOnlineSetting, SocketParams socketParams)
	{
		super();
		this.parent = parent;
		this.isInOnlineSetting = isInOnlineSetting;
		initComponent(socketParams);
	}
	
	private void initComponent(SocketParams socketParams)
	{
		 
		// The card names added below are what the parent uses to show a channel, so they must
		// match its constants.
		setLayout(new CardLayout());
		
		// Cards are added cable, Ethernet, DDNS, but the channel indices passed to the diagrams
		// are 2, 0 and 1 respectively.
		add(initComTargetPanel(), AbstractInterfacePanel.CHANLE_CABLE);
		add(initEthernetTargetPanel(socketParams), AbstractInterfacePanel.CHANLE_ETHERNET);
		add(initDNSTargetPanel(), AbstractInterfacePanel.CHANLE_DDNS);
	}
	
	private JPanel initComTargetPanel()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		
		panel.addVerticalRasterGaps(3);
		JPanel transferDiagramPanel = initConnectionIconsPanel(2);
		panel.add(transferDiagramPanel);
		return panel;
	}
	
	/**
	 * Prefers the IP carried by socketParams; only when Util.isEmptyString reports it empty is the
	 * stored "LOGOIpAddress" property used, falling back to an empty string.
	 */
	private String getDefaultIPAddress(SocketParams socketParams)
	{
		String defaultIP = socketParams.getIP();
	
		if(Util.isEmptyString(defaultIP))
		{
			defaultIP = LogoProperties.instance().getProperty("LOGOIpAddress", "");
		}
		
		return defaultIP;
	}
	
	private JPanel initEthernetTargetPanel(SocketParams socketParams)
	{
		final VerticalRasterPanel panel = new VerticalRasterPanel();

		panel.addVerticalRasterGap();
		JPanel transferDiagramPanel = initConnectionIconsPanel(0);
		panel.add(transferDiagramPanel);

		String opToTargetText = Language.getString("panel.eth.transfer.target", "Connect to target IP address:");
		String opSelectTargetText = Language.getString("panel.eth.transfer.selecttarget","Accessible LOGO!:");
		
		HorizontalRasterPanel connectToPanel = new HorizontalRasterPanel();
		JLabel targetIpLabel = new JLabel(opToTargetText);
		targetIpLabel.setPreferredSize(new Dimension(168, 16));
		connectToPanel.add(targetIpLabel);
		
		tfIpAddress = new IPAddressJTextField();
		tfIpAddress.setPreferredSize(new Dimension(120, 20));
		// Typing into the IP field deselects any row in the device table, so only the typed
		// address stays selected as the target; deviceTablePanel is assigned further down, before
		// any focus event can reach this listener.
		tfIpAddress.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0)
			{
				deviceTablePanel.clearTableSelection();
			}

			public void focusLost(FocusEvent arg0)
			{
				;
			}

		});
		tfMaskAddress = new SubnetMaskJTextField();
		tfMaskAddress.setMaxFirstSegmentValue(255);
		connectToPanel.add(tfIpAddress);
		tfIpAddress.setIP(getDefaultIPAddress(socketParams));
		// A missing mask in socketParams falls back to 255.255.255.0.
		tfMaskAddress.setIP(socketParams.getMask() != null ? socketParams.getMask() : "255.255.255.0");
		connectToPanel.addHorizontalRasterGap();
		
		JButton btnAddressBook = new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
		btnAddressBook.setPreferredSize(new Dimension(144, 22));
		btnAddressBook.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// open address book
				TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				
				panel.setTablePanelSize(new Dimension(576, 250));
				// The address book reuses TCPSettingPanel with its SD-card checkbox hidden and a
				// fixed table size.
				SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();
					
				// The fields change only when the dialog's control panel reports result 1; any
				// other result leaves the current IP and mask untouched.
				if (dlg.getControlPanel().getResult() == 1)
				{
					// The parent's status is updated with false before the newly chosen IP and
					// mask are written into the fields.
					parent.updateConnectionStatus(false);
					TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
					getTfIpAddress().setIP(ipConfig.ip);
					getTfMaskAddress().setIP(ipConfig.mask);
				}
			}
		});
		connectToPanel.add(btnAddressBook);
		
		panel.add(connectToPanel);
		
		LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();
		JLabel accessabelLogoLabel = new JLabel(opSelectTargetText);
		accessabelLogoLabel.setPreferredSize(new Dimension(166, 16));
		acc_topPanel.add(accessabelLogoLabel);

		// Seventeen raster gaps push the refresh toolbar toward the right of the label row.
		acc_topPanel.addHorizontalRasterGaps(17);

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		toolbar.add(initEthRefreshButton());
		acc_topPanel.add(toolbar);
		panel.add(acc_topPanel);
		
		// Created after the refresh button and focus listener that use it; both only run on user
		// events, so the field is set by then.
		deviceTablePanel = new AccessibleDeviceTablePanel(parent);
		panel.add(deviceTablePanel);
		
		return panel;
	}
	
	private JPanel initDNSTargetPanel()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		panel.addVerticalRasterGaps(4);

		JPanel transferDiagramPanel = initConnectionIconsPanel(1);
		panel.add(transferDiagramPanel);
		
		LeftHorizontalRasterPanel panelUrl = new LeftHorizontalRasterPanel();
			
		panelUrl.add(new JLabel(Language.getString("panel.ddns.url","url:")));
		cbUrl = new RasterTooltipJComboBox();
		// Editable so a URL not in the list can be typed directly.
		cbUrl.setEditable(true);
		cbUrl.setPreferredSize(new Dimension(240, 20));
		panelUrl.add(cbUrl);
		
		panel.addVerticalRasterGaps(4);
		panel.add(panelUrl);
				
		return panel;
	}

	 /**
	  * Lays out PC icon, a middle column (status mark, connection line, action button) and device
	  * icon. channelIndex is captured by the button listener, so each card's button calls
	  * checkConnection with its own channel, e.g. the Ethernet card passes 0.
	  */
	 private JPanel initConnectionIconsPanel(final int channelIndex)
	    {
			String btnText = isInOnlineSetting ? Language.getString("button.connect", "Connect") : Language.getString("panel.testconnection", "Test");
			
	    	LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();
	        final JLabel devicePcIcon = new JLabel(Global.getIcon("DevicePCIcon.png"));
	        final JLabel deviceLogoIcon = new JLabel(Global.getIcon("DeviceLogo8Icon.png"));
	        panelConnectionDiagram.add(devicePcIcon);
	        
	        VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();
	        
	        // Null for channel 1, so the DDNS diagram has no status mark row and its line sits at
	        // the top of the column.
	        JLabel labelConnectionIndicatorMark = initConnectionStatusLabel(channelIndex);
	        if (null != labelConnectionIndicatorMark)
	        {
		        HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
	            indicatorMarkPanel.addHorizontalRasterGaps(8);
		        indicatorMarkPanel.add(labelConnectionIndicatorMark);
	            panelConnectionTest.add(indicatorMarkPanel);
	        }
	        JLabel labelConnectionIndicatorLine = initConnectionLine(channelIndex);

	        LeftHorizontalRasterPanel indicatorLinePanel = new LeftHorizontalRasterPanel();
	        indicatorLinePanel.add(labelConnectionIndicatorLine);
	        panelConnectionTest.add(indicatorLinePanel);
	        
	        HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
	        buttonPanel.addHorizontalRasterGaps(6);
	        JButton buttonTestConnection = new JButton(btnText);
	        buttonTestConnection.setPreferredSize(new Dimension(120, 22));
	        buttonPanel.add(buttonTestConnection);
	        panelConnectionTest.add(buttonPanel);
	        panelConnectionTest.addVerticalRasterGaps(1);
	        
	        buttonTestConnection.addActionListener(new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent e)
					{
						parent.checkConnection(channelIndex);
					}
	    		});
	        
	        panelConnectionDiagram.add(panelConnectionTest);
	        
	        panelConnectionDiagram.addHorizontalRasterGap();
	        panelConnectionDiagram.add(deviceLogoIcon);
	        
	        return panelConnectionDiagram;
	    }
	 
	 // channel indices: 0 = Ethernet, 1 = Internet (DDNS), 2 = cable
	 JLabel getConnectionStatusLable(int connectTypeIndex)
	 {
		 JLabel result = null;
		 switch (connectTypeIndex)
		 {
		 case 0:
				result = ethConnectionStatus;
				break;

		 	case 2:
				result = comConnectionStatus;
				break;
		 }
		 
		 return result;
	 }
	 
	 /**
	  * Creates the status label only for channels 0 and 2 and records it in the matching field so
	  * getConnectionStatusLable can find it later.
	  */
	 private JLabel initConnectionStatusLabel(int connectTypeIndex)
	    {
			JLabel result = null;

			switch (connectTypeIndex)
			{
				case 0:
					ethConnectionStatus = new JLabel(Global.getIcon("NormalStatus_TakePosition.png"));
					result = ethConnectionStatus;
					break;

				case 2:
					comConnectionStatus = new JLabel(Global.getIcon("NormalStatus_TakePosition.png"));
					result = comConnectionStatus;
					break;
	    }
			
			return result;
	    }
	   
	 /**
	  * Returns the line label created for the channel, or null for an index outside 0 to 2.
	  */
	 JLabel getConnectionLine(int connectTypeIndex)
	 {
		 JLabel result = null;

			switch (connectTypeIndex)
			{
				case 0:
					result = ethConnectionLine;
					break;
					
				case 1:
					result = dnsConnectionLine;
					break;

				case 2:
					result = comConnectionLine;
					break;
			}
			
			return result;
	 }
	
	 /**
	  * DDNS uses its own internet line icon; Ethernet and cable share the gray line image but get
	  * separate label instances.
	  */
	 private JLabel initConnectionLine(int connectTypeIndex)
	    {
			JLabel result = null;

			switch (connectTypeIndex)
			{
				case 0:
					ethConnectionLine = new JLabel(Global.getIcon("GrayLine.png"));
					result = ethConnectionLine;
					break;
				
				case 1:
					dnsConnectionLine = new JLabel(Global.getIcon("Internet_GrayLine.png"));
					result = dnsConnectionLine;
					break;

				case 2:
					comConnectionLine = new JLabel(Global.getIcon("GrayLine.png"));
					result = comConnectionLine;
					break;
			}
			
			return result;
	    }
	 
	 private JButton initEthRefreshButton()
	    {
	    	JButton buttonEthRefresh = new RolloverButton(Global.getIcon("EthRefresh.png"));
	    	buttonEthRefresh.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) 
				{
					// Device detection errors are printed and swallowed, so a failed refresh
					// leaves the table as it was and the dialog stays open.
					try
					{
						deviceTablePanel.detectAllDevices();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}});
	    	return buttonEthRefresh;
	    } 

	 /**
	  * These package-level accessors expose the widgets to the parent, which reads the entered
	  * target from them.
	  */
	 AccessibleDeviceTablePanel getDeviceTablePanel()
	 {
		 return deviceTablePanel;
	 }

	 IPAddressJTextField getTfIpAddress()
	 {
		 return tfIpAddress;
	 }
	 
	 SubnetMaskJTextField getTfMaskAddress()
	 {
		 return tfMaskAddress;
	 }
	 
	 RasterTooltipJComboBox getCbUrl()
	 {
		 return cbUrl;
	 }
	 
}
