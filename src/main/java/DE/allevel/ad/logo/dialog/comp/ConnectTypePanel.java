/*
 * Horizontal row in which the user picks a transfer channel (Ethernet, DDNS and, outside project
 * model, cable) together with the control for that channel. Two CardLayouts keyed by the channel
 * names are kept in step: the parent's target panel and the local port panel. Selecting a channel
 * switches both, refreshes the adapter list or COM ports or asks the parent to load DNS settings,
 * and reports the connection as lost to the parent when the channel type changed. Choosing a
 * network adapter publishes it to the Application instance.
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

public class ConnectTypePanel extends HorizontalRasterPanel {

  private RasterTooltipJComboBox cbComPort;
  private RasterTooltipJComboBox cbNetCard;
  private JComboBox cbConnectType;
  private ItemListener nicSelectListener;
  private AbstractInterfacePanel parent = null;
  /**
   * Index of the last handled channel; starts at 0, matching Ethernet as the first item.
   */
  private int lastSelectedType = 0;

  /**
   * The parent's target panel must use a CardLayout with cards named by the channel strings, as
   * the selection listener casts and switches it.
   */
  ConnectTypePanel(AbstractInterfacePanel parent) {
    this.parent = parent;
    initComponent();
  }

  private void initComponent() {
    // The port panel is built first because the connect-type listener captures it, though it is
    // added last, after the label and combo.
    JPanel portPanel = initInterfaceItemPanel();
    addHorizontalRasterGap();
    String channelThroughLabel =
            Language.getString("panel.transfer.through", "Transfer through:");
    add(new JLabel(channelThroughLabel));
    
    cbConnectType = initConnectTypeComb(portPanel);
    add(cbConnectType);

    addHorizontalRasterGap();

    add(portPanel);
  }

  private JComboBox initConnectTypeComb(JPanel portPanel) {
    cbConnectType = initConnectTypeCobobox();
    cbConnectType.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Deselect events are ignored so each change is handled once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          CardLayout cardLayout =
                  (CardLayout) parent.getTargetPanel().getLayout();
          cardLayout.show(parent.getTargetPanel(), cbConnectType.getSelectedItem().toString());
          // Indices follow the item order in initConnectTypeCobobox: 0 Ethernet, 1 DDNS, 2 cable.
          if (cbConnectType.getSelectedIndex() == 0) {
            updateEtherNetInfos();
          } else if (cbConnectType.getSelectedIndex() == 2) {
            updateComPorts();
          }else if (cbConnectType.getSelectedIndex() == 1) {
            parent.loadDNSSetting();
          }
          ((CardLayout) portPanel.getLayout()).show(portPanel, cbConnectType.getSelectedItem()
                  .toString());
          // Switching e.g. from Ethernet (0) to cable (2) tells the parent it is disconnected; the
          // index is then recorded for the next comparison.
          if (lastSelectedType != cbConnectType.getSelectedIndex()) {
            parent.updateConnectionStatus(false);
          }
          lastSelectedType = cbConnectType.getSelectedIndex();
        }
      }
    });
    return cbConnectType;
  }

  private JComboBox initConnectTypeCobobox() {
    JComboBox conType = null;
    // Project model offers no cable channel.
    if (Application.getInstance().isProjectModel()) {
      conType =
              new JComboBox<String>(new String[] { AbstractInterfacePanel.CHANLE_ETHERNET,
                      AbstractInterfacePanel.CHANLE_DDNS });
    } else {
      conType =
              new JComboBox<String>(new String[] { AbstractInterfacePanel.CHANLE_ETHERNET,
                      AbstractInterfacePanel.CHANLE_DDNS, AbstractInterfacePanel.CHANLE_CABLE});
    }
    conType.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5,
            RasterConstants.JTEXT_COMOBOX_HEIGHT));
    return conType;
  }
  
  /**
   * Init the interface panel, it's using CardLayout
   */
  private JPanel initInterfaceItemPanel() {

    // Card names equal the channel strings, so showing the selected item's text picks the matching
    // card.
    JPanel interfaceItemPanel = new JPanel(new CardLayout());

    cbNetCard = initEtherNetComb();
    interfaceItemPanel.add(cbNetCard, AbstractInterfacePanel.CHANLE_ETHERNET);
    
    JPanel tmpPanel = initDnsPanel();
    interfaceItemPanel.add(tmpPanel, AbstractInterfacePanel.CHANLE_DDNS);
    
    cbComPort = initComPortsComb();
    interfaceItemPanel.add(cbComPort, AbstractInterfacePanel.CHANLE_CABLE);

    return interfaceItemPanel;
  }
  
  private RasterTooltipJComboBox initEtherNetComb() {

    // Stored in a field so updateEtherNetInfos can detach and reattach it.
    nicSelectListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          Application.getInstance().setNetworkAdapterInfo((NetworkAdapterInfoBase) e.getItem());
        }
      }
    };
    cbNetCard = new RasterTooltipJComboBox();
    cbNetCard.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 14,
            RasterConstants.JTEXT_COMOBOX_HEIGHT));
    List<NetworkAdapterInfoBase> list_nics =
            NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
    for (int i = 0; i < list_nics.size(); i++) {
      cbNetCard.addItem(list_nics.get(i));
    }
    // Attached after filling, so the first adapter, selected automatically when added, is not
    // published at startup.
    cbNetCard.addItemListener(nicSelectListener);

    return cbNetCard;
  }
  
  private void updateEtherNetInfos() {
    // The listener is detached while the list is rebuilt, so clearing and refilling do not publish
    // adapter changes; the previous adapter is selected again by name.
    Object previous = cbNetCard.getSelectedItem();
    cbNetCard.removeItemListener(nicSelectListener);
    cbNetCard.removeAllItems();

    List<NetworkAdapterInfoBase> list_nics =
            NetworkAdapterUtil.getInstance().getAllAdaptersInfo();
    for (int i = 0; i < list_nics.size(); i++) {
      cbNetCard.addItem(list_nics.get(i));
      // Matched by name because the refreshed list holds new adapter objects; if none matches, the
      // first added adapter stays selected.
      if (previous != null && list_nics.get(i).getName().equals(((NetworkAdapterInfoBase) previous).getName())) {
        cbNetCard.setSelectedIndex(i);
      }
    }
    cbNetCard.addItemListener(nicSelectListener);
  }
  
  private JPanel initDnsPanel() {
    // Empty placeholder card; DDNS settings are loaded through the parent instead.
    JPanel tmpPanel = new JPanel();
    tmpPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    return tmpPanel;
  }

  private RasterTooltipJComboBox initComPortsComb() {
    cbComPort = new RasterTooltipJComboBox();
    cbComPort.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10,
            RasterConstants.JTEXT_COMOBOX_HEIGHT));
    Vector availableComPorts = PortManager.getAvailableComPorts();
    // A new model replaces the items and selection in one step.
    cbComPort.setModel(new DefaultComboBoxModel<>(availableComPorts));
    return cbComPort;
  }
  
  private void updateComPorts() {
    cbComPort.removeAllItems();
    Vector availableComPorts = PortManager.getAvailableComPorts();
    cbComPort.setModel(new DefaultComboBoxModel<>(availableComPorts));
  }
  
  /**
   * Package-level accessors for the owning interface panel.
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
