/*
 * Builds the dialog panel for a connection between a LogoDevice and another Ethernet device,
 * keeping one connection object per side: a settings head panel on top and a data transfer table
 * below whose title bar also carries a checkbox and an icon. Client/server changes reported by the
 * head panel reach ClientServerChangeHandle, which flips the client flag on both connections in
 * opposite directions and enables the table only while the LogoDevice side is the client or the
 * checkbox is ticked. In dynamic mode those changes are ignored and the table stays disabled.
 * Storing writes the table to whichever connection is the client and clears the other one's VM
 * transaction, while dynamic mode always uses the non-LogoDevice connection.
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
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Logo2NonLogoConnectionConfigurePanel.
 */
public class Logo2NonLogoConnectionConfigurePanel extends DataInputPanel
{

  /**
   * the serial version UID.
   */
  private static final long serialVersionUID = 8150319388917791530L;

  /**
   * Chooses, in non-dynamic mode, which hardware and address handler build the table.
   */
  private boolean fIsClient;

  /**
   * When true, only the non-LogoDevice hardware and handler are set, the table is read-only, and
   * client/server changes are ignored.
   */
  private boolean fIsDynamic;

  private EthernetConnection fLogoEthernetConnection;

  private EthernetConnection fNonLogoEthernetConnection;

  private JCheckBox fAddTransInfo;

  private DataTransferJTablePanel fTablePanel;

  private ConnectionSettingPanel headPanel;

  private DataTransferAddressHandler fLogoDataTransferAddressHandler;

  private DataTransferAddressHandler fNonLogoDataTransferAddressHandler;

  private LogoDevice fLogoDevice;

  private EthernetDevice fNonLogoDevice;

  /**
   * Both are read from the LogoDevice's network configuration; fLogoHardware stays null in dynamic
   * mode.
   */
  private Hardware fLogoHardware, fNonLogoHardware;

  /**
   * Holds the checkbox and icon in the title bar; its visibility is switched by the client/server
   * handler and by loadFieldContents.
   */
  private GradientBackgroundPanel checkBoxPanel;

  public Logo2NonLogoConnectionConfigurePanel(LogoDevice logoDevice, EthernetDevice nonLogoDevice,
          EthernetConnection logoEthernetConnection, EthernetConnection nonLogoEthernetConnection, boolean isClient,
          boolean isDynamic)
  {
    fIsClient = isClient;
    fIsDynamic = isDynamic;
    fLogoDevice = logoDevice;
    fNonLogoDevice = nonLogoDevice;
    fLogoEthernetConnection = logoEthernetConnection;
    fNonLogoEthernetConnection = nonLogoEthernetConnection;
    if (isDynamic)
    {
      // Only the non-LogoDevice fields are set here, so the LogoDevice hardware and handler stay
      // null and getDataTransferPanel must take its dynamic branch.
      fNonLogoHardware = logoDevice.getNetworkConfiguration().getHardware();
      fNonLogoDataTransferAddressHandler = new DataTransferAddressHandler(false);
    }
    else
    {
      fLogoHardware = logoDevice.getNetworkConfiguration().getHardware();
      fLogoDataTransferAddressHandler = new DataTransferAddressHandler(false);
      // Both hardware fields come from the LogoDevice's configuration, so the table row count is
      // the same whichever branch getDataTransferPanel takes.
      fNonLogoHardware = logoDevice.getNetworkConfiguration().getHardware();
      fNonLogoDataTransferAddressHandler = new DataTransferAddressHandler(false);
    }
    initialize();
  }

  /**
   * initialize the panel.
   */
  private void initialize()
  {
    this.setName(Language.getString("Logo2NonLogoConnectionConfigurePanel.connection", "Connection"));
    this.setLayout(new LogoGridBagLayout());
    LogoGridBagConstraints c = new LogoGridBagConstraints();
    c.fill = LogoGridBagConstraints.HORIZONTAL;

    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    add(this.getHeadPanel(), c);
    c.gridy++;
    c.gridheight = 3;
    add(this.getDataTransferPanel(), c);

    // Runs after getDataTransferPanel, since fTablePanel is only created there.
    if (fIsDynamic)
    {
      fTablePanel.getTable().setEnabled(false);
    }
  }

  private JPanel getHeadPanel()
  {
    headPanel = new ConnectionSettingPanel(this.fLogoDevice, this.fNonLogoDevice, this.fLogoEthernetConnection);
    // The listener is registered before the data transfer panel exists, which is why its handlers
    // null-check fAddTransInfo and fTablePanel.
    headPanel.addClientServerOptionListner(new ClientServerChangeHandle());
    return headPanel;
  }

  /**
   * Handles client/server option changes of the connection.
   * 
   */
  private class ClientServerChangeHandle extends BasicConnectionInfoPanel.ClientServerChangeListner
  {

    /**
     * LogoDevice side becomes client and the other side server; the checkbox is hidden and the
     * table made editable.
     */
    private void logoClientEnabled()
    {
      fLogoEthernetConnection.setClient(true);
      fNonLogoEthernetConnection.setClient(false);

      if (null != fAddTransInfo)
      {
        // Acts only on a change of state, so repeated events do not touch the checkbox again.
        if (fAddTransInfo.isEnabled())
        {
          fAddTransInfo.setEnabled(false);
          checkBoxPanel.setVisible(false);;
        }

      }

      if (null != fTablePanel)
      {
        fTablePanel.getTable().setEnabled(true);
      }
    }

    /**
     * LogoDevice side becomes server and the other side client; the checkbox is shown unselected
     * and the table locked.
     */
    private void logoClientDisabled()
    {
      fLogoEthernetConnection.setClient(false);
      fNonLogoEthernetConnection.setClient(true);

      if (null != fAddTransInfo)
      {
        if (!fAddTransInfo.isEnabled())
        {
          checkBoxPanel.setVisible(true);
          fAddTransInfo.setEnabled(true);
          // Left unselected, so the table stays disabled until the user ticks the box and the
          // checkbox listener enables it.
          fAddTransInfo.setSelected(false);
        }
      }

      if (null != fTablePanel)
      {
        fTablePanel.getTable().clearSelection();
        // Any edit in progress is stopped before disabling, so the editor does not stay open on a
        // locked table.
        if (fTablePanel.getTable().isEditing())
          fTablePanel.getTable().getCellEditor().stopCellEditing();
        fTablePanel.getTable().setEnabled(false);
      }
    }

    @Override
    public void stateChanged(BasicConnectionInfoPanel.ClientServerChangeEvent event)
    {
      BasicConnectionInfoPanel.ClientServerChangeSource eventSource = event.getSource();
      String sourceId = eventSource.getDeviceId();
      boolean isClient = eventSource.isClient();
      // Tells whether the event came from the LogoDevice's own option or from the other device's.
      boolean isLogoDeviceSource = fLogoDevice.getID().equals(sourceId);
      if (!fIsDynamic)
      {
        if (isLogoDeviceSource)
        {
          if (isClient)
            logoClientEnabled();
          else
            logoClientDisabled();
        }
        else if (!isLogoDeviceSource)
        {
          // The other device reporting client means the LogoDevice side is server: a
          // non-LogoDevice source with isClient true calls logoClientDisabled, which sets the
          // LogoDevice connection's client flag to false and the other's to true.
          if (isClient)
            logoClientDisabled();
          else
            logoClientEnabled();
        }
      }
    }
  }

  private JPanel getClientPanel()
  {
    JPanel clientPanel = new JPanel();
    clientPanel.setLayout(new BorderLayout(0, 0));
    clientPanel.add(this.getDataTransferPanel(), "Center");
    return clientPanel;
  }

  private JPanel getDataTransferPanel()
  {
    JPanel dataTransferPanel = new JPanel();
    dataTransferPanel.setLayout(new BorderLayout());
    if (fIsDynamic)
    {
      fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(), fNonLogoHardware
              .getIntProperty("dataTransferNumber"), fNonLogoDataTransferAddressHandler, fLogoDevice, null);
    }
    else
    {
      // In non-dynamic mode fIsClient picks the LogoDevice or non-LogoDevice hardware and handler;
      // both handlers are built with the same false flag.
      if (fIsClient)
      {
        fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(), fLogoHardware
                .getIntProperty("dataTransferNumber"), fLogoDataTransferAddressHandler, fLogoDevice, null);
      }
      else
      {
        fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(), fNonLogoHardware
                .getIntProperty("dataTransferNumber"), fNonLogoDataTransferAddressHandler, fLogoDevice, null);
      }
    }
    // For a SimaticPanelDevice, columns 4 and 6 are relabelled and column 4 widened to 200, so the
    // table must have at least seven columns.
    if (fNonLogoDevice instanceof SimaticPanelDevice)
    {
      fTablePanel.getTable().getColumnModel().getColumn(4).setHeaderValue("HMI tag");
      fTablePanel.getTable().getColumnModel().getColumn(6).setHeaderValue("Data type");
      fTablePanel.setColumnWidth(4, 200);
    }
    // The checkbox is created here, before getDatatransferTitlePanel places it in checkBoxPanel;
    // building the title panel earlier would add a null component.
    fAddTransInfo = new JCheckBox(Language.getString("Logo2NonLogoConnectionConfigurePanel.addTransInfo",
            "Add data transfer information"));
    // Keeps the table's enabled state tied to the checkbox: ticking enables it, unticking clears
    // the selection, ends any edit and disables it.
    fAddTransInfo.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        if (fAddTransInfo.isSelected())
        {
          fTablePanel.getTable().setEnabled(true);
        }
        else
        {
          fTablePanel.getTable().clearSelection();
          if (fTablePanel.getTable().isEditing())
            fTablePanel.getTable().getCellEditor().stopCellEditing();
          fTablePanel.getTable().setEnabled(false);
        }
      }
    });
    GradientBackgroundCheckBoxUI ui = new GradientBackgroundCheckBoxUI();
    ui.setOrientation(1);
    ui.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
    ui.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
    fAddTransInfo.setUI(ui);
    fAddTransInfo.setBorder(new MatteBorder(0, 0, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
    // Called only now, after fAddTransInfo exists.
    dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
    dataTransferPanel.add(fTablePanel, BorderLayout.CENTER);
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
    dataInfoPanel.add(dataInformation, BorderLayout.WEST);
    ImageIcon img = Global.getIcon("About.png");
    JLabel checkBoxImage = new JLabel(img);
    checkBoxPanel = new GradientBackgroundPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
    checkBoxPanel.setOrientation(1);
    checkBoxPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
    checkBoxPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
    checkBoxPanel.setBorder(new MatteBorder(0, 0, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));

    checkBoxPanel.add(fAddTransInfo);
    checkBoxPanel.add(checkBoxImage);
    dataInfoPanel.add(checkBoxPanel, BorderLayout.EAST);
    return dataInfoPanel;
  }

  @Override
  public void storeFieldContents()
  {
    // In non-dynamic mode the table is written to whichever connection is the client and the
    // other's VM transaction is cleared; if neither is the client, the table is not stored.
    if (!fIsDynamic)
    {
      if (this.fLogoEthernetConnection.isClient())
      {
        fTablePanel.storeFieldContents(fLogoEthernetConnection);
        fNonLogoEthernetConnection.clearVMTransaction();
      }
      else if (this.fNonLogoEthernetConnection.isClient())
      {
        fTablePanel.storeFieldContents(fNonLogoEthernetConnection);
        fLogoEthernetConnection.clearVMTransaction();
      }
    }
    else
    {
      // Dynamic mode always writes to the non-LogoDevice connection.
      fTablePanel.storeFieldContents(fNonLogoEthernetConnection);
    }
    headPanel.storeFieldContents();
    // Marks the LogoDevice's drawing view model as modified after every store.
    this.fLogoDevice.getDrawingView().getModel().setModified(true);

  }

  @Override
  public void loadFieldContents() throws ProgramException
  {
    fTablePanel.clearupFieldContents();
    headPanel.loadFieldContents();
    // Dynamic mode and SimaticPanelDevice targets both go to the else branch, which loads from the
    // non-LogoDevice connection with the table disabled.
    if (!fIsDynamic && !(fNonLogoDevice instanceof SimaticPanelDevice))
    {
      // LogoDevice side is client: the checkbox is unselected, disabled and hidden, and the table
      // is editable.
      if (this.fLogoEthernetConnection.isClient())
      {
        fAddTransInfo.setSelected(false);
        fAddTransInfo.setEnabled(false);
        checkBoxPanel.setVisible(false);
        fTablePanel.loadFieldContents(fLogoEthernetConnection);
        fTablePanel.setEnabled(true);
        fTablePanel.getTable().setEnabled(true);
      }

      // A separate if, not else: if both connections were clients, this load runs second and
      // leaves the table disabled; the checkbox's visibility is not changed here.
      if (this.fNonLogoEthernetConnection.isClient())
      {
        fAddTransInfo.setSelected(false);
        fTablePanel.loadFieldContents(fNonLogoEthernetConnection);
        fTablePanel.setEnabled(false);
        fTablePanel.getTable().setEnabled(false);
      }
    }
    else
    {
      fAddTransInfo.setSelected(false);
      fTablePanel.loadFieldContents(fNonLogoEthernetConnection);
      fTablePanel.setEnabled(false);
      fTablePanel.getTable().setEnabled(false);
    }
    // Runs after every branch, whichever connection the table was loaded from.
    fTablePanel.checkTheFirstRowOfTable();
  }

  @Override
  public boolean checkFieldContents()
  {
    // Short-circuits: the head panel is checked only when the table check passes.
    return (fTablePanel.checkFieldContents() && headPanel.checkFieldContents());
  }

  @Override
  public String getHelpIdString()
  {
    StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.logo2nonlogo");
    return buffer.toString();
  }

  @Override
  public boolean isResizable()
  {
    return false;
  }
}
