/*
 * Builds the target-selection area of a connection dialog as a CardLayout with three cards, one
 * per channel, added under the parent's CHANLE_CABLE, CHANLE_ETHERNET and CHANLE_DDNS keys, so
 * only one card shows at a time. Each card starts with a connection diagram whose button calls
 * parent.checkConnection with that card's channel index: 2 for cable, 0 for Ethernet, 1 for DDNS.
 * The Ethernet card also holds an IP field, an address-book dialog that fills the IP and mask
 * fields, and a device table refreshed by a toolbar button. The labels, fields and table are all
 * created while the constructor runs, so the package-private getters return null before that.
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
	 * Receives the connection test requests, status updates and device-table callbacks made from
	 * this panel's listeners.
	 */
	private AbstractInterfacePanel parent = null;
	
	/**
	 * Set only for channels 2 and 0 by initConnectionStatusLabel; the DDNS card has no status
	 * icon, so no field exists for it.
	 */
	private JLabel comConnectionStatus;
	private JLabel ethConnectionStatus;
	
	/**
	 * One line image per channel, created by initConnectionLine while the matching card is built.
	 */
	private JLabel comConnectionLine;
	private JLabel ethConnectionLine;
	private JLabel dnsConnectionLine;
	
	private IPAddressJTextField tfIpAddress;
	private SubnetMaskJTextField tfMaskAddress;
	private RasterTooltipJComboBox cbUrl;
	private AccessibleDeviceTablePanel deviceTablePanel;
	/**
	 * Decides the diagram button's caption: "Connect" when true, "Test" otherwise; the button's
	 * action does not depend on it.
	 */
	private boolean isInOnlineSetting;
	
	
	
	TargetPanel(AbstractInterfacePanel parent, boolean isInOnlineSetting, SocketParams socketParams)
	{
		this.parent = parent;
		this.isInOnlineSetting = isInOnlineSetting;
		// The fields above are still null when this returns to the caller only if initComponent
		// throws; afterwards every field except the status label of channel 1 is set.
		initComponent(socketParams);
	}
	
	private void initComponent(SocketParams socketParams)
	{
		//Layout, each panel of connection type takes a CardLayout
		//Add three panels to CardLayout, but only one will be shown.
		 this.setLayout(new CardLayout());
		 // The card names must match the keys the parent passes to CardLayout.show, or the card
		 // cannot be selected.
		 this.add(initComTargetPanel(),AbstractInterfacePanel.CHANLE_CABLE);
		 this.add(initEthernetTargetPanel(socketParams),AbstractInterfacePanel.CHANLE_ETHERNET);
		 this.add(initDNSTargetPanel(),AbstractInterfacePanel.CHANLE_DDNS);
		 
	}
	
	
	
	private JPanel initComTargetPanel()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		
		panel.addVerticalRasterGaps(3);
		
		//Add connection status icons (2 = cable)
		JPanel transferDiagramPanel = initConnectionIconsPanel (2);
		panel.add(transferDiagramPanel);
		
		return panel;
	}
	
	/**
	 * Prefers the IP carried by the socket params and falls back to the stored "LOGOIpAddress"
	 * property, which itself defaults to "", so the result may be an empty string.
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
		VerticalRasterPanel panel = new VerticalRasterPanel();
		
		panel.addVerticalRasterGap();
		
		//Add connection status icons (0 = ethernet)
		JPanel transferDiagramPanel = initConnectionIconsPanel (0);
		panel.add(transferDiagramPanel);
		
		//Add a form to enter IP address
		//=====================================================
		String opToTargetText = Language.getString("panel.eth.transfer.target", "Connect to target IP address:");
		String opSelectTargetText = Language.getString("panel.eth.transfer.selecttarget", "Accessible LOGO!:");
		HorizontalRasterPanel connectToPanel = new HorizontalRasterPanel();
		JLabel targetIpLabel = new JLabel( opToTargetText);
		targetIpLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7 , RasterConstants.LABEL_HEIGHT));
		connectToPanel.add(targetIpLabel);	
		
		this.tfIpAddress = new IPAddressJTextField();
		tfIpAddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5 , RasterConstants.JTEXT_FIELD_HEIGHT));
		// The listener reads deviceTablePanel when focus arrives, not when it is registered; the
		// field is assigned further down, before any focus event can occur.
		tfIpAddress.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent arg0)
			{
				
			}
			public void focusGained(FocusEvent arg0)
			{
			
				// Clears the table selection so a typed address and a selected row are not both
				// active at once.
				deviceTablePanel.clearTableSelection();
				
			}
		});
		
		this.tfMaskAddress = new SubnetMaskJTextField();
		tfMaskAddress.setMaxFirstSegmentValue(255);
		
		connectToPanel.add(tfIpAddress);
		tfIpAddress.setIP(getDefaultIPAddress(socketParams));
		tfMaskAddress.setIP(socketParams.getMask() != null ? socketParams.getMask() : "255.255.255.0");
		connectToPanel.addHorizontalRasterGap();		
		
		//Add a button Open Address Book ...
		// =====================================================
		JButton btnAddressBook = new JButton(Language.getString("panel.eth.transfer.addressbook", "Address book"));
	    btnAddressBook.setPreferredSize(
	    		new Dimension(RasterConstants.RASTER_SIZE * 6,RasterConstants.BUTTON_HEIGHT));
	    // Each click builds a fresh TCPSettingPanel in a modal-style SplittedDlg; its hidden SD
	    // card checkbox and table size are set before the dialog is created.
	    btnAddressBook.addActionListener(new ActionListener()
	    {
			public void actionPerformed(ActionEvent e)
			{
				final TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				panel.setTablePanelSize( new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 10));
				SplittedDlg dlg = SplittedDlg.create(null,panel, 3);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();			
				// Only a result of 1 applies the choice; any other result leaves the IP and mask
				// fields unchanged.
				if (dlg.getControlPanel().getResult() == 1)
				{
					// Resets the parent's connection status before the address changes, so a
					// status from the old address is not shown for the new one.
					parent.updateConnectionStatus(false);
					TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
					getTfIpAddress().setIP(ipConfig.ip);
					getTfMaskAddress().setIP(ipConfig.mask);
				}							
			}
	    });
	    connectToPanel.add(btnAddressBook);
	    
		panel.add(connectToPanel);
		
		//Add a label for table panel & one refresh button
		// =====================================================
		LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();
		
		JLabel accessabelLogoLabel = new JLabel( opSelectTargetText );
		accessabelLogoLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7 - 2, RasterConstants.LABEL_HEIGHT));
		acc_topPanel.add(accessabelLogoLabel);		
		
		acc_topPanel.addHorizontalRasterGaps(17);
		
		JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        //Add refresh button
        JButton btnRefresh = initEthRefreshButton();
        toolbar.add(btnRefresh);
		
		acc_topPanel.add(toolbar);
		
		panel.add(acc_topPanel);
		
		//Add a table panel
		// =====================================================
		deviceTablePanel = new AccessibleDeviceTablePanel(parent);
		panel.add(deviceTablePanel);
		
		
		
		return panel;
	}
	
	
	
	/**
	 * The DDNS card has no status icon, just the diagram and an editable combo box for the URL.
	 */
	private JPanel initDNSTargetPanel()
	{
		VerticalRasterPanel panel = new VerticalRasterPanel();
		
		//Add 4 space
		panel.addVerticalRasterGaps(4);
		
		//Add connection status icons (1 = DDNS)
		JPanel transferDiagramPanel = initConnectionIconsPanel (1);
		panel.add(transferDiagramPanel);
		
		//URL
		LeftHorizontalRasterPanel panelUrl = new LeftHorizontalRasterPanel();
		panelUrl.add(new JLabel(Language.getString("panel.ddns.url", "url:")));
		cbUrl = new RasterTooltipJComboBox();
		// Editable so a URL not in the list can be typed in directly.
		cbUrl.setEditable(true);
		cbUrl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10,RasterConstants.JTEXT_COMOBOX_HEIGHT));
		panelUrl.add(cbUrl);
		
		panel.addVerticalRasterGaps(4);
		panel.add(panelUrl);
		
		return panel;
	}
	
	
	/**
	 * Builds the row: PC icon, a column with the optional status icon, the line image and the
	 * button, then a gap and the device icon. For channel 1, initConnectionStatusLabel returns
	 * null and the status row is skipped.
	 */
	private JPanel initConnectionIconsPanel(final int channelIndex)
	{
		// The same caption is used on all three cards because isInOnlineSetting is fixed at
		// construction.
		final String btnText = isInOnlineSetting ? Language.getString("button.connect", "Connect") : Language.getString("panel.testconnection", "Test");
		
		//Panel for connection diagram, includes a pc icon, test button, graphic for connection status and logo icon
		LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();
		
		//PC icon
		JLabel devicePcIcon = new JLabel(ImageScaleUtil.getInstance().
				getScaleIcon("DevicePCIcon.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100));
		//Logo icon
		JLabel deviceLogoIcon = new JLabel(ImageScaleUtil.getInstance().
				getScaleIcon("DeviceLogo8Icon.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100));
		
		
		//Add PC icon
		panelConnectionDiagram.add(devicePcIcon);
		
		//Panel for connection info: Connection graphics, label for connection status and connection test and its button below
		VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();
		
		//Connection indicator icon
		JLabel labelConnectionIndicatorMark = initConnectionStatusLabel(channelIndex);
		// Null only for channel 1, because initConnectionStatusLabel has no case for it.
		if(null != labelConnectionIndicatorMark)
		{
			HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
			indicatorMarkPanel.addHorizontalRasterGaps(8);
			indicatorMarkPanel.add(labelConnectionIndicatorMark );
			panelConnectionTest.add(indicatorMarkPanel);
		}
		
		//Connection Line
		JLabel labelConnectionIndicatorLine = initConnectionLine(channelIndex);
		LeftHorizontalRasterPanel  indicatorLinePanel = new LeftHorizontalRasterPanel();
		indicatorLinePanel.add(labelConnectionIndicatorLine);		
		panelConnectionTest.add(indicatorLinePanel);
		
		//Button
		HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
		buttonPanel.addHorizontalRasterGaps(6);
		final JButton buttonTestConnection = new JButton(btnText);
		buttonTestConnection.setPreferredSize( new Dimension(RasterConstants.RASTER_SIZE * 5 , RasterConstants.BUTTON_HEIGHT));	
		
		buttonPanel.add(buttonTestConnection);
		panelConnectionTest.add(buttonPanel);
		panelConnectionTest.addVerticalRasterGaps(1);
		
		// channelIndex is final and captured, so each card's button reports its own channel, for
		// example 0 from the Ethernet card.
		buttonTestConnection.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				parent.checkConnection(channelIndex);
			}
			
		});

		panelConnectionDiagram.add(panelConnectionTest);
		
		//Add LOGO icon
		panelConnectionDiagram.addHorizontalRasterGap();
		panelConnectionDiagram.add(deviceLogoIcon);
			
		return panelConnectionDiagram;
	}

	
	/**
	 * Returns the status label for channel 2 or 0, and null for 1 or any other index.
	 */
	JLabel getConnectionStatusLable(int connectTypeIndex)
	{
		JLabel result = null;
		switch(connectTypeIndex)
		{
		case 2:
			result = this.comConnectionStatus;
			break;
		case 0:
			result = this.ethConnectionStatus;
			break;
		}
		return result;
	}
	
	/**
	 * Creates the label and stores it in the field for that channel as a side effect, so
	 * getConnectionStatusLable finds it later. Calling it twice for one index replaces the stored
	 * label.
	 */
	private JLabel initConnectionStatusLabel(int connectTypeIndex)
	{
		JLabel result = null;
		switch(connectTypeIndex)
		{
		case 2:
			comConnectionStatus = new JLabel(ImageScaleUtil.getInstance().
					getScaleIcon("NormalStatus_TakePosition.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
			result = this.comConnectionStatus;
			break;
		case 0:
			ethConnectionStatus = new JLabel(ImageScaleUtil.getInstance().
					getScaleIcon("NormalStatus_TakePosition.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
			result = this.ethConnectionStatus;
			break;
		}
		return result;
	}
	
	
	/**
	 * Returns the line label for channels 0 to 2 and null for any other index.
	 */
	JLabel getConnectionLine(int connectTypeIndex)
	{
		JLabel result = null;
		switch(connectTypeIndex)
		{
		case 2:
			result = this.comConnectionLine;
			break;
		case 0:
			result = this.ethConnectionLine;
			break;
		case 1:
			result = this.dnsConnectionLine;
			break;
		}
		return result;
	}
	
	/**
	 * Channels 2 and 0 get the same gray line image; channel 1 gets a separate image. The label is
	 * stored in the matching field and also returned.
	 */
	private JLabel initConnectionLine(int connectTypeIndex)
	{
		JLabel result = null;
		switch(connectTypeIndex)
		{
		case 2:
			comConnectionLine = new JLabel(ImageScaleUtil.getInstance().
					getScaleIcon("GrayLine.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
			result = this.comConnectionLine;
			break;
		case 0:
			ethConnectionLine = new JLabel(ImageScaleUtil.getInstance().
					getScaleIcon("GrayLine.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
			result = this.ethConnectionLine;
			break;
		case 1:
			dnsConnectionLine = new JLabel(ImageScaleUtil.getInstance().
					getScaleIcon("Internet_GrayLine.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
			result = this.dnsConnectionLine;
			break;
		}
		return result;
	}
	
	
	/**
	 * Returns a RolloverButton with an icon and no text, which is placed in the non-floatable
	 * toolbar next to the device list label.
	 */
	private JButton initEthRefreshButton()
	{
		final JButton buttonEthRefresh = new RolloverButton(ImageScaleUtil.getInstance().
				getScaleIcon("EthRefresh.png",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
		buttonEthRefresh.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Any exception from device detection is printed and not rethrown, so the dialog
				// stays open and the table keeps its previous state.
				try
				{
					deviceTablePanel.detectAllDevices();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
		});

		return buttonEthRefresh;
		
	}
	
	
	/**
	 * Null until initEthernetTargetPanel has run in the constructor.
	 */
	AccessibleDeviceTablePanel getDeviceTablePanel()
	{
		return this.deviceTablePanel;
	}


	IPAddressJTextField getTfIpAddress()
	{
		return tfIpAddress;
	}


	/**
	 * The mask field is filled at construction and by the address-book dialog, but it is not added
	 * to any layout here.
	 */
	SubnetMaskJTextField getTfMaskAddress()
	{
		return tfMaskAddress;
	}

	/**
	 * The URL combo box from the DDNS card; it starts empty and is not filled from the socket
	 * params.
	 */
	RasterTooltipJComboBox getCbUrl()
	{
		return cbUrl;
	}
}
