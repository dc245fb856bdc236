/*
 * Builds a row with a label, a connection type combo and a card panel that shows the selector for
 * the chosen type: a network adapter combo for Ethernet, an empty panel for DDNS and a COM port
 * combo for cable. Choosing a type switches both this card panel and the parent's target panel.
 * Both are switched by the selected item's string, so card names must equal the combo entries. The
 * choice also refreshes the list for that type and resets the parent's connection status when the
 * type changes. The selected adapter is stored application-wide through a listener that is
 * detached whenever the adapter list is rebuilt.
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
 * Connect type panel, including connect type selecting combobox
 *
 */
public class ConnectTypePanel extends HorizontalRasterPanel {

	private RasterTooltipJComboBox cbComPort;

	private RasterTooltipJComboBox cbNetCard;

	private JComboBox cbConnectType;
	
	/**
	 * Kept in a field so updateEtherNetInfos can detach and reattach exactly this listener.
	 */
	private ItemListener nicSelectListener;

	/**
	 * Owner panel that supplies the target card panel, DNS loading and connection status updates.
	 */
	private AbstractInterfacePanel parent = null;

	/**
	 * Index of the last selected type; it starts at 0, which matches the first entry, Ethernet, so
	 * the initial state counts as Ethernet.
	 */
	private int lastSelectedType = 0;

	/**
	 * Constructor
	 * @param parent InterfacePanel, which include this panel
	 */
	ConnectTypePanel(AbstractInterfacePanel parent) {
		this.parent = parent;		
		initComponent();
	}
    
    private void initComponent() {
    	// The item card panel is built first because the type combo's listener switches its cards,
    	// though it is added to the row after the combo.
    	final JPanel portPanel = initInterfaceItemPanel();
		addHorizontalRasterGap();
		final String channelThroughLabel = Language.getString(
				"panel.transfer.through", "Transfer through:");
		add(new JLabel(channelThroughLabel));
		
		//Construct Connection Type ComboBox
		cbConnectType = initConnectTypeComb(portPanel);
		
		add(cbConnectType);
		addHorizontalRasterGap();
		add(portPanel);
    }

    /**
     * Builds the connect type combobox, which switches the shown cards on selection
     * @param portPanel card panel holding the interface item components
     * @return the connect type combobox
     */
    private JComboBox initConnectTypeComb(
            final JPanel portPanel) {
        cbConnectType = initConnectTypeCobobox();
		cbConnectType.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(final ItemEvent e) {
						// JComboBox also fires DESELECTED for the old item, so only SELECTED
						// events act, once per change.
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// change the interface card
							final CardLayout cardLayout = (CardLayout) ConnectTypePanel.this.parent
									.getTargetPanel().getLayout();
							cardLayout.show(ConnectTypePanel.this.parent
									.getTargetPanel(),
									cbConnectType.getSelectedItem().toString());

							// Indices follow the entry order: 0 is Ethernet, 1 is DDNS and 2 is
							// cable. Project mode has no cable entry, so index 2 cannot occur
							// there.
							if (cbConnectType.getSelectedIndex() == 0) {
								updateEtherNetInfos();
							} else if (cbConnectType.getSelectedIndex() == 2) {
								updateComPorts();
							}else if(cbConnectType.getSelectedIndex() == 1){
								parent.loadDNSSetting();
							}

							// Change the connection status
							((CardLayout) portPanel.getLayout()).show(portPanel,
									cbConnectType.getSelectedItem().toString());
							// Reselecting the same type keeps the status; moving from 0 to 1 calls
							// updateConnectionStatus(false).
							if (lastSelectedType != cbConnectType.getSelectedIndex()) {
								ConnectTypePanel.this.parent
										.updateConnectionStatus(false);
							}
							// Stored after the comparison so the next event compares against this
							// choice.
							lastSelectedType = cbConnectType.getSelectedIndex();

						}
					}
				});
		return cbConnectType;
    }

    /**
     * Creates the connect type combobox; the cable option is only offered outside project mode
     * @return the connect type combobox
     */
    private JComboBox initConnectTypeCobobox() {
        JComboBox conType = null;
        // Project mode offers only Ethernet and DDNS; otherwise cable is added as the third entry.
        if (Application.getInstance().isProjectModel()) {
            conType = new JComboBox<String>(new String[] { AbstractInterfacePanel.CHANLE_ETHERNET, AbstractInterfacePanel.CHANLE_DDNS });
        }else{
            conType = new JComboBox<String>(new String[] { AbstractInterfacePanel.CHANLE_ETHERNET, AbstractInterfacePanel.CHANLE_DDNS, AbstractInterfacePanel.CHANLE_CABLE });
        }
		
		conType.setPreferredSize(new Dimension(120, 20));
        return conType;
    }

    /**
     * Construct the combobox window container
     * @return the card panel holding the interface item components
     */
    private JPanel initInterfaceItemPanel(){
        // Cards are keyed by the same constants the type combo displays, so the type listener can
        // show them by item string.
        final JPanel interfaceItemPanel = new JPanel(new CardLayout());
		cbNetCard = initEtherNetComb();
		interfaceItemPanel.add(cbNetCard, AbstractInterfacePanel.CHANLE_ETHERNET);
		
		final JPanel tmpPanel = initDnsPanel();
		interfaceItemPanel.add(tmpPanel, AbstractInterfacePanel.CHANLE_DDNS);
		
		cbComPort = initComPortsComb();
		interfaceItemPanel.add(cbComPort, AbstractInterfacePanel.CHANLE_CABLE);
        return interfaceItemPanel;
    }
    private RasterTooltipJComboBox initEtherNetComb() {

		
        // On selection the chosen adapter is saved in Application for later use.
        nicSelectListener = new ItemListener(){

            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // save the selected item
                    Application.getInstance().setNetworkAdapterInfo(
						(NetworkAdapterInfoBase) e.getItem());

					
				}
            }
            
        };
		cbNetCard = new RasterTooltipJComboBox();
		cbNetCard.setPreferredSize(new Dimension(336, 20));
        
		final List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		for (int i = 0; i < list_nics.size(); i++) {
			cbNetCard.addItem(list_nics.get(i));
		}
		// The listener is attached after filling, so the first item selected automatically by
		// addItem is not stored.
		cbNetCard.addItemListener(nicSelectListener);
		return cbNetCard;
	}
	
	private void updateEtherNetInfos(){
        
        // The listener is detached while the list is rebuilt, so removing and re-adding adapters
        // doesn't replace the stored adapter selection; the previous adapter is reselected by name.
        final Object previous = cbNetCard.getSelectedItem();
        cbNetCard.removeItemListener(nicSelectListener);
        cbNetCard.removeAllItems();
        
        final List<NetworkAdapterInfoBase> list_nics = NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
		for (int i = 0; i < list_nics.size(); i++) {
			cbNetCard.addItem(list_nics.get(i));
			// Adapters are matched by name, not identity, because the list holds freshly fetched
			// objects. If the previous adapter is gone, the first added item stays selected, and
			// nothing is stored because the listener is detached.
			if (previous != null && list_nics.get(i).getName().equals(((NetworkAdapterInfoBase) previous).getName())) {
				cbNetCard.setSelectedIndex(i);
			}
		}
		cbNetCard.addItemListener(nicSelectListener);
	}
	
	private JPanel initDnsPanel() {
	    final JPanel tmpPanel = new JPanel();
		tmpPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        return tmpPanel;
    }

    private RasterTooltipJComboBox initComPortsComb() {
		cbComPort = new RasterTooltipJComboBox();
		cbComPort.setPreferredSize(new Dimension(240, 20));
		// The raw Vector of available ports becomes the combo model directly.
		final Vector availableComPorts = PortManager
				.getAvailableComPorts();
		cbComPort.setModel(new DefaultComboBoxModel<>(availableComPorts));
		return cbComPort;
	}
	
	private void updateComPorts() {
		// Each refresh installs a new model, so the previous port selection is not kept.
		cbComPort.removeAllItems();
		final Vector availableComPorts = PortManager.getAvailableComPorts();
		cbComPort.setModel(new DefaultComboBoxModel<>(availableComPorts));
	}

	/**
	 * @return the cbComPort
	 */
	RasterTooltipJComboBox getCbComPort() {
		return cbComPort;
	}

	/**
	 * @return the cbNetCard
	 */
	RasterTooltipJComboBox getCbNetCard() {
		return cbNetCard;
	}

	/**
	 * @return the cbConnectType
	 */
	JComboBox getCbConnectType() {
		return cbConnectType;
	}

    
}
