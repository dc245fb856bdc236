/*
 * Configures one Modbus Ethernet connection as either client or server, building on the base
 * configure panel that supplies the shared connection, connection list, table panel and widgets.
 * loadFieldContents copies the connection's values into the widgets and shows only the client or
 * the server section. checkSpecificProperties validates the port text, and storeSpecificProperties
 * then writes the port and sync settings back into the connection. getControlPanel must run before
 * loadFieldContents or storeSpecificProperties, because it creates the sync panel that both of
 * them use.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

/**********************************************************
 * Modbus Server/Client connection configuration panel.
 * 
 **********************************************************/

public class ModbusConnectionConfigurePanel
    extends ConnectionConfigurePanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Column width of the port text fields; the largest port number, 65535, has five digits.
     */
    public final static int PORT_LENGTH = 5;

    /**
     * Kept as a field because it is created in getControlPanel but read and written later when
     * loading and storing.
     */
    private SyncIntervalSettingPanel syncSettingPanel;

    public ModbusConnectionConfigurePanel(EthernetConnection connection,
        Vector<EthernetConnection> connVector, WiringDiagram wd, String moduleIPAddress)
    {
        super(connection, connVector, wd, moduleIPAddress);
    }

    protected JPanel getClientPropertiesPanel()
    {
        JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());
        LogoGridBagConstraints cons = new LogoGridBagConstraints();
        cons.fill = LogoGridBagConstraints.HORIZONTAL;
        propertiesPanel.add(getClientRemotePanel(), cons);
        return propertiesPanel;
    }

    protected JPanel getControlPanel()
    {
        VerticalRasterPanel panel = new VerticalRasterPanel();
        syncSettingPanel = new SyncIntervalSettingPanel(fEthernetConnection);
        panel.add(syncSettingPanel);
        return panel;
    }

    protected AbstractDataTransferTablePanel initDataTransferTablePanel(Hardware hardware,
        boolean isAddressHandlerDevtype, WiringDiagram wiringDiagram)
    {
        // The table's row count comes from the hardware's integer property "dataTransferNumber";
        // null is passed as the last argument.
        AbstractDataTransferTablePanel dataTransferTabelPanel = new ModbusDataTransferTablePanel(
            new ModbusDataTransferTable(), hardware.getIntProperty("dataTransferNumber"),
            new ModbusDataTransferAddressHandler(hardware, isAddressHandlerDevtype),
            wiringDiagram, null);

        return dataTransferTabelPanel;
    }

    /**
     * Returns true when another connection in the list has a legal local port, is for a slave and
     * has ip as its remote IP; an empty list gives false.
     */
    protected boolean isClientServerConflict(String ip)
    {
        Iterator connIterator = fDataVector.iterator();
        while (connIterator.hasNext()) {
            EthernetConnection conn = (EthernetConnection)connIterator.next();
            if (EthernetConnectionUtil.isPortNrLegal(conn.getLocalPortNr()))
            // This entry is an initialized server entry
            {
                // The connection being edited is skipped so it never conflicts with itself; ip
                // must be non-null, while a null remote IP simply fails the equals test.
                if (conn != fEthernetConnection && conn.isForSlave()
                    && ip.equals(conn.getRemoteIP())) { return true; }
            }
        }
        return false;
    }

    public void loadFieldContents()
    {
        // Cleared first so values from a previously loaded connection do not remain in the table.
        fTablePanel.clearupFieldContents();

        lblRemoteServerProperty.setText(Language
            .getString("ethernet.modbusConnectionConfigurePanel.port")); //$NON-NLS-1$
        lblLocalServerProperty.setText(Language
            .getString("ethernet.modbusConnectionConfigurePanel.port")); //$NON-NLS-1$
        if (fEthernetConnection.isClient()) // This is the Client panel
        {
            fClientButton.setSelected(true);
            fClientRemoteProperty.setColumns(PORT_LENGTH);
            fClientRemoteProperty.setText("" + fEthernetConnection.getRemotePortNr());
            fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());

            syncSettingPanel.setInterval(fEthernetConnection.getSyncInterval());
            fTablePanel.loadFieldContents(fEthernetConnection);

            // A client has no accepted-IP filter, so the filter widgets are reset.
            fAcceptAllIP.setSelected(false);
            fAcceptedIP.setEnabled(true);
            fAcceptedIP.setIP("");

            fClientPanel.setVisible(true);
            fServerPanel.setVisible(false);

            syncSettingPanel.setVisible(true);
        }
        else // This is the Server panel
        {
            fServerButton.setSelected(true);
            fServerLocalProperty.setEditable(true);
            fServerLocalProperty.setColumns(PORT_LENGTH);
            fServerLocalProperty.setText("" + fEthernetConnection.getLocalPortNr());

            // A null or blank accepted IP means any peer is accepted; for example "  " trims to
            // length 0 and ticks the accept-all box.
            if (fEthernetConnection.getAcceptedIP() == null
                || fEthernetConnection.getAcceptedIP().trim().length() == 0)
            {
                fAcceptAllIP.setSelected(true);
                fAcceptedIP.setIP("");
            }
            else
            {
                fAcceptAllIP.setSelected(false);
                fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
            }

            fOPCheckBox.setVisible(false);
            sServerRemotePanel.setVisible(false);
            fClientPanel.setVisible(false);
            fServerPanel.setVisible(true);

            syncSettingPanel.setVisible(false);
        }
        fTablePanel.checkTheFirstRowOfTable();

        // The layout is refreshed and packed because switching which section is visible changes
        // the panel's required size.
        repaint();
        validate();
        Util.pack(this);
    }

    /**
     * Uses parseInt without catching, so the port text should already have passed
     * checkSpecificProperties. The sync settings are stored in both modes, even when the sync
     * panel is hidden for a server.
     */
    protected void storeSpecificProperties()
    {
        if (fClientButton.isSelected())
        {
            fEthernetConnection.setRemotePortNr(Integer
                .parseInt(fClientRemoteProperty.getText().trim()));
        }
        else
        {
            fEthernetConnection.setLocalPortNr(Integer.parseInt(fServerLocalProperty.getText()
                .trim()));
        }
        // Taken from the sync panel that getControlPanel created, so that method must have run
        // first.
        fEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
        fEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
    }

    /**
     * Validates in two stages that show the same message: "80a" fails in parseInt and is caught,
     * while "70000" parses and is then judged by isPortNrLegal.
     */
    protected boolean checkSpecificProperties()
    {
        int port;
        try
        {
            if (fClientButton.isSelected())
            {
                port = Integer.parseInt(fClientRemoteProperty.getText().trim());
            }
            else
            {
                port = Integer.parseInt(fServerLocalProperty.getText().trim());
            }
        }
        catch (Exception e)
        {
            new LogoError(
                null,
                "ethernet.modbusConnectionConfigurePanel.illegalPort", "You must enter a correct port number.", //$NON-NLS-1$//$NON-NLS-2$
                2, 0).display();
            return false;
        }
        // Only the number itself is checked here; whether the range is acceptable is left to
        // isPortNrLegal.
        if (!EthernetConnectionUtil.isPortNrLegal(port))
        {
            new LogoError(
                null,
                "ethernet.modbusConnectionConfigurePanel.illegalPort", "You must enter a correct port number.", //$NON-NLS-1$//$NON-NLS-2$
                2, 0).display();
            return false;
        }
        return true;
    }

    /**
     * Builds the help key from the selected mode; with the client button selected it returns
     * "dialog.modbusConnectionConfigure.ModbusClientConnection".
     */
    public String getHelpIdString()
    {
        StringBuffer buffer = new StringBuffer("dialog.modbusConnectionConfigure."); //$NON-NLS-1$
        if (fClientButton.isSelected())
        {
            buffer.append("ModbusClientConnection"); //$NON-NLS-1$
        }
        else
        {
            buffer.append("ModbusServerConnection"); //$NON-NLS-1$
        }
        return buffer.toString();
    }
}
