/*
 * Builds the dialog panel for an Ethernet connection between a local and a remote device: a
 * connection settings head panel above a data transfer table with a gradient title bar. The
 * constructor stores both devices and the connection before calling initialize, because the
 * sub-panels are built from those fields. Loading and storing route the table through the local
 * connection when it is the client, and otherwise through the remote device's connection found by
 * the remote connection ID. Storing also marks the local device's diagram model as modified, and
 * checking passes only when both the table and the head panel accept their contents.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Logo2LogoConnectionConfigurePanel.
 */
public class Logo2LogoConnectionConfigurePanel extends DataInputPanel
{

  /**
   * the serial version UID.
   */
  private static final long serialVersionUID = 8150319388917791530L;

  private EthernetConnection fEthernetConnection;

  private DataTransferJTablePanel fTablePanel;

  private DataTransferAddressHandler fDataTransferAddressHandler;

  private Hardware fHardware;

  private LogoDevice localDevice, remoteDevice;

  private ConnectionSettingPanel headPanel;

  public Logo2LogoConnectionConfigurePanel(EthernetConnection connection, LogoDevice local, LogoDevice remote)
  {
    this.localDevice = local;
    this.remoteDevice = remote;
    // The hardware comes from the local device only; its "dataTransferNumber" property sets the
    // size of the table built in getDataTransferPanel.
    fHardware = local.getNetworkConfiguration().getHardware();
    // One address handler is created per panel and handed to the table panel.
    fDataTransferAddressHandler = new DataTransferAddressHandler(true);

    this.fEthernetConnection = connection;
    // Must run last, since getHeadPanel and getDataTransferPanel read the device, hardware,
    // handler and connection fields assigned above.
    initialize(local.getNetworkConfiguration().getIPAddress(), remote.getNetworkConfiguration().getIPAddress());
  }

  public EthernetConnection getEthernetConnection()
  {
    return fEthernetConnection;
  }

  /**
   * initialize the panel.
   */
  private void initialize(String localIP, String remoteIP)
  {
    this.setName(Language.getString("dialog.options.color.connection", "Connection"));
    this.setLayout(new LogoGridBagLayout());
    LogoGridBagConstraints c = new LogoGridBagConstraints();
    c.fill = LogoGridBagConstraints.HORIZONTAL;

    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    add(this.getHeadPanel(), c);
    c.gridy++;
    // The data transfer block spans three grid rows under the one-row head panel.
    c.gridheight = 3;
    add(this.getDataTransferPanel(), c);
  }

  private JPanel getHeadPanel()
  {
    // Each call builds a new panel and overwrites headPanel, which store, load and check all use,
    // so this is called once from initialize.
    headPanel = new ConnectionSettingPanel(this.localDevice, remoteDevice, this.fEthernetConnection);
    return headPanel;
  }

  private JPanel getDataTransferPanel()
  {
    JPanel dataTransferPanel = new JPanel();
    dataTransferPanel.setLayout(new BorderLayout());
    fTablePanel = new DataTransferJTablePanel(new DataTransferRasterJTable(), fHardware
            .getIntProperty("dataTransferNumber"), fDataTransferAddressHandler, localDevice, remoteDevice);
    // The table is filled from the given connection at construction, before any call to
    // loadFieldContents.
    fTablePanel.loadFieldContents(this.fEthernetConnection);
    dataTransferPanel.add(fTablePanel, BorderLayout.CENTER);
    dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
    return dataTransferPanel;
  }

  private JPanel getDatatransferTitlePanel()
  {
    JLabel dataInformation = new JLabel("    "
            + Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
    dataInformation.setFont(RasterConstants.LABEL_FONT);
    GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());
    dataInfoPanel.setOrientation(1);
    dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
    dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
    dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));
    dataInfoPanel.add(dataInformation);
    return dataInfoPanel;
  }

  @Override
  public void storeFieldContents()
  {
    // Head panel settings are stored first, so the client flag tested next reflects what the user
    // chose.
    headPanel.storeFieldContents();

    if (this.fEthernetConnection.isClient())
    {
      fTablePanel.storeFieldContents(this.fEthernetConnection);
    }
    else
    {
      // In the server case the local connection's VM transaction is cleared, and the table is
      // written to the remote device's connection whose ID matches this connection's remote
      // connection ID.
      this.fEthernetConnection.clearVMTransaction();
      EthernetConnection remoteConn = this.remoteDevice.getNetworkConfiguration().getConnectionById(
              fEthernetConnection.getRemoteConnectionID());
      fTablePanel.storeFieldContents(remoteConn);
    }
    this.localDevice.getDiagramLink().getModel().setModified(true);

  }

  @Override
  public void loadFieldContents() throws ProgramException
  {
    // Rows are cleared first so values from an earlier load do not remain when the source
    // connection has fewer entries.
    fTablePanel.clearupFieldContents();
    if (this.fEthernetConnection.isClient())
    {
      fTablePanel.loadFieldContents(this.fEthernetConnection);
    }
    else
    {
      // Same lookup as in storeFieldContents, so the table is read from the connection it was
      // stored to.
      EthernetConnection remoteConn = this.remoteDevice.getNetworkConfiguration().getConnectionById(
              fEthernetConnection.getRemoteConnectionID());
      fTablePanel.loadFieldContents(remoteConn);
    }
    fTablePanel.checkTheFirstRowOfTable();

    headPanel.loadFieldContents();
  }

  @Override
  public boolean checkFieldContents()
  {
    // The && short-circuits: when the table check fails, the head panel is not checked at all.
    boolean check = (fTablePanel.checkFieldContents() && headPanel.checkFieldContents());
    return check;
  }

  @Override
  public String getHelpIdString()
  {
    StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.logo2logo");
    return buffer.toString();
  }

  @Override
  public boolean isResizable()
  {
    return false;
  }
}
