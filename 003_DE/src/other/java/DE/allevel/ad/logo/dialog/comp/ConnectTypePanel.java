/*
 * Builds one row in which a "Transfer through" combo chooses Ethernet, DDNS or cable. Next to it,
 * a card-layout panel shows a network-adapter combo, an empty placeholder or a COM-port combo to
 * match that choice. Choosing a type switches the card on this row and on the parent's target
 * panel, using the item string as the card name. It also refreshes the adapter or port list, or
 * asks the parent to load DNS settings, and tells the parent the connection is down when the type
 * really changed. Picking an adapter passes it straight to the Application singleton.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel displaying the connection types (Ethernet, DDNS, cable)
 * and switching the interface selection when the selected type changes.
 *
 */
public class ConnectTypePanel extends HorizontalRasterPanel
{
	private RasterTooltipJComboBox cbComPort;
	private RasterTooltipJComboBox cbNetCard;
	private JComboBox cbConnectType;
	
	/**
	 * Kept in a field so updateEtherNetInfos can detach and reattach this same listener around a
	 * list refresh.
	 */
	private ItemListener nicSelectListener;
	
	private AbstractInterfacePanel parent = null;
	/**
	 * Index of the type applied last; it starts at 0 because a new JComboBox selects its first
	 * item, which is Ethernet.
	 */
	private int lastSelectedType = 0;
	
	ConnectTypePanel(AbstractInterfacePanel parent)
	{
		this.parent = parent;
		initComponent();
	}
	
	private void initComponent()
	{
		// The item panel is built first because the type combo's listener captures it to switch
		// its cards.
		final JPanel portPanel = initInterfaceItemPanel();
		
		addHorizontalRasterGap();
		final String channelThroughLabel = Language.getString("panel.transfer.through", "Transfer through:");
		add(new JLabel(channelThroughLabel));
		cbConnectType = initConnectTypeComb(portPanel);
		add(cbConnectType);
		addHorizontalRasterGap();

		add(portPanel);
	}
	
	private JComboBox initConnectTypeComb(final JPanel portPanel) 
	{
		cbConnectType = initConnectTypeCobobox();
		
		cbConnectType.addItemListener(new ItemListener() 
		{			
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The parent's target panel must hold cards named exactly like the combo
					// items, or CardLayout.show leaves the current card showing.
					CardLayout cardLayout = (CardLayout)ConnectTypePanel.this.parent.getTargetPanel().getLayout();
				    cardLayout.show(ConnectTypePanel.this.parent.getTargetPanel(), cbConnectType.getSelectedItem().toString());
				   
				    // The index checks depend on the item order Ethernet, DDNS, cable.
				    if(cbConnectType.getSelectedIndex() == 0) //Ethernet		
				    {			
					   updateEtherNetInfos();
				    }
				    else if(cbConnectType.getSelectedIndex() == 2) //COM Port
				    {				
						updateComPorts();
					}
					else if(cbConnectType.getSelectedIndex() == 1) //DDNS
					{
						parent.loadDNSSetting();
					}
				    
				    CardLayout clayout = (CardLayout) portPanel.getLayout();
				    clayout.show(portPanel, cbConnectType.getSelectedItem().toString());
				    
				    // Only a real change of type resets the parent's connection status; for
				    // example, moving from 0 to 1 resets it, while a repeated event for 1 does
				    // not.
				    if (cbConnectType.getSelectedIndex() != lastSelectedType) {
				    	parent.updateConnectionStatus(false);
				    }
				    
				    lastSelectedType = cbConnectType.getSelectedIndex();
				}
			}
		});
		
		return cbConnectType;
	}
	
	private JComboBox initConnectTypeCobobox()
	{
		JComboBox conType = null;
		// In the project model the cable item is left out, so only indexes 0 and 1 exist and the
		// COM-port branch above cannot run.
		if (Application.getInstance().isProjectModel()){
			conType = new JComboBox(new String[] {AbstractInterfacePanel.CHANLE_ETHERNET,  AbstractInterfacePanel.CHANLE_DDNS});
		}
		else{
			conType = new JComboBox(new String[] {AbstractInterfacePanel.CHANLE_ETHERNET,  AbstractInterfacePanel.CHANLE_DDNS, AbstractInterfacePanel.CHANLE_CABLE});
		}
		
		conType.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5,RasterConstants.JTEXT_COMOBOX_HEIGHT));				
		return conType;
	}
	
	private JPanel initInterfaceItemPanel()
	{
		final JPanel interfaceItemPanel = new JPanel(new CardLayout());		
		
		//Ethernet list
		cbNetCard = initEtherNetComb();
		interfaceItemPanel.add(cbNetCard, AbstractInterfacePanel.CHANLE_ETHERNET);
			
		JPanel tmpPanel = initDnsPanel();
		interfaceItemPanel.add(tmpPanel,AbstractInterfacePanel.CHANLE_DDNS);
		
		//COM Port list
		cbComPort = initComPortsComb();
		interfaceItemPanel.add(cbComPort, AbstractInterfacePanel.CHANLE_CABLE);
		
		return interfaceItemPanel;
	}
	
	private RasterTooltipJComboBox initEtherNetComb()
	{
		nicSelectListener = new ItemListener()
		{			
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
				{					
					Application.getInstance().setNetworkAdapterInfo((NetworkAdapterInfoBase) e.getItem());
				}
			}
		};
		
		cbNetCard = new RasterTooltipJComboBox();
		cbNetCard.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14,RasterConstants.JTEXT_COMOBOX_HEIGHT));		
		List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		
		for(int i=0; i< list_nics.size(); i++)
		{
			cbNetCard.addItem(list_nics.get(i));
		}
		
		// The listener is attached after the combo is filled, so the automatic selection of the
		// first adapter is not sent to Application at start-up.
		cbNetCard.addItemListener(nicSelectListener);
		
		return cbNetCard;
	}
	
	private void updateEtherNetInfos() 
	{
		// Detached while rebuilding, because adding to an empty combo selects the first item and
		// would otherwise report it to Application as the user's choice.
		cbNetCard.removeItemListener(nicSelectListener);
		cbNetCard.removeAllItems();
		
		List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		
		for(int i = 0; i < list_nics.size(); i++)
		{
			cbNetCard.addItem(list_nics.get(i));
		}
		// Clears the selection so no adapter is reported until the user picks one; an empty
		// adapter list leaves the combo empty.
		cbNetCard.setSelectedIndex(-1);
		
		cbNetCard.addItemListener(nicSelectListener);
	}

	private JPanel initDnsPanel()
	{
		JPanel tmpPanel = new JPanel();	//it's a empty panel
		tmpPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		
		return tmpPanel;
	}
	
	private RasterTooltipJComboBox initComPortsComb()
	{
		cbComPort = new RasterTooltipJComboBox();		
		cbComPort.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10,RasterConstants.JTEXT_COMOBOX_HEIGHT));
		
		Vector availableComPorts = PortManager.getAvailableComPorts();
		// The items come from the Vector PortManager returns, and an empty Vector gives an empty
		// combo.
		cbComPort.setModel(new DefaultComboBoxModel(availableComPorts));
		
		return cbComPort;
	}
	
	private void updateComPorts() 
	{
		cbComPort.removeAllItems();		
		Vector availableComPorts = PortManager.getAvailableComPorts();
		// A fresh model replaces the old one each time the cable type is chosen, so the list
		// matches what PortManager reports at that moment.
		cbComPort.setModel(new DefaultComboBoxModel(availableComPorts));
	}
	
	/**
	 * Package-private accessors expose the three combos within this package.
	 */
	RasterTooltipJComboBox getCbComPort() {
		return cbComPort;
	}

	RasterTooltipJComboBox getCbNetCard() {
		return cbNetCard;
	}

	JComboBox getCbConnectType() {
		return cbConnectType;
	}
}
