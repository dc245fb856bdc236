/*
 * A Swing panel for the add-connection dialog that defines an Ethernet connection in the client
 * role. It shows the local TSAP read-only, edits the remote TSAP and IP, and embeds a
 * data-transfer table. The constructor builds every component once. After that, the dialog's
 * callbacks loadFieldContents, checkFieldContents and storeFieldContents work on the inherited
 * fEthernetConnection. loadFieldContents creates a new object for that field, and check and store
 * read from it. The local and remote fields handle the connection properties, and fTablePanel
 * handles the data-transfer rows.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.dialog.comp.DataTransferAddressHandler;
import DE.allevel.ad.logo.dialog.comp.DataTransferJTablePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.NonLogoDataTransferJTablePanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;

/**
 * It lets user add a client connection
 */
public class AddClientConnectionPanel extends AddConnectionPanel
{
    private static final long serialVersionUID = 1911037896891299540L;
    /**
     * Created in getDataTransferPanel; the load, check and store callbacks each finish by
     * delegating to it for the data-transfer rows.
     */
    private DataTransferJTablePanel fTablePanel;

    /**
     * These three fields exist only after initComponents has built the property panels, so the
     * callbacks depend on the constructor having run.
     */
    private JTextField fClientLocalTsap;
    private JTextField fClientRemoteTsap;
    private IPAddressJTextField fClientRemoteIP;

    /**
     * The four localized labels are combined into panel titles, such as the local title followed
     * by the client label in parentheses.
     */
    private String sLocalProperties = Language.getString("ethernet.connectionConfigurePanel.localProperties", "Local Properties");

    private String sRemoteProperties = Language.getString("ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");

    private String sClient = Language.getString("ethernet.connectionConfigurePanel.client", "Client");

    private String sServer = Language.getString("ethernet.connectionConfigurePanel.server", "Server");
    /**
     * Built with false in the constructor and handed unchanged to the data-transfer table panel.
     */
    private DataTransferAddressHandler addressHandler;

    /**
     * Passed to setColumns, so it only sets the visible width of both TSAP fields; it does not
     * limit how many characters can be typed.
     */
    private static final int TSAP_LENGTH = 5;
    private Hardware fHardware;
    private LogoDrawing drawing;
    /**
     * Used both as the ID of the connection created in loadFieldContents and as the key for
     * looking up the local TSAP in the network info.
     */
    private int connId;

    /**
     * Constructor. Build the GUI.
     *
     * @param drawing       the LogoDrawing
     * @param connectionId  The connection ID
     */
    public AddClientConnectionPanel(LogoDrawing drawing, int connectionId)
    {
        this.connId = connectionId;
        this.drawing = drawing;
        fHardware = drawing.getWiringDiagram().getHardware();
        // Must be created before initComponents, because getDataTransferPanel passes it to the
        // table panel.
        addressHandler = new DataTransferAddressHandler(false);
        initComponents();
    }

    /**
     * Build the GUI.
     *
     */
    private void initComponents()
    {
        setLayout(new LogoGridBagLayout());
        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.fill = LogoGridBagConstraints.HORIZONTAL;

        // The properties block goes in row 0 and the data-transfer block in row 1, both stretched
        // horizontally.
        add(getClientPropertiesPanel(), constraints);

        constraints.gridy = 1;
        add(getDataTransferPanel(), constraints);
    }

    /**
     * Build the panel for local and remote properties
     *
     */
    private JPanel getClientPropertiesPanel()
    {
        JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());
        LogoGridBagConstraints cons = new LogoGridBagConstraints();
        cons.fill = LogoGridBagConstraints.HORIZONTAL;

        propertiesPanel.add(getClientLocalPanel(), cons);
        cons.gridy = 1;
        propertiesPanel.add(getClientRemotePanel(), cons);

        return propertiesPanel;
    }

    /**
     * Build the local properties panel for Client
     *
     */
    private JPanel getClientLocalPanel()
    {
        LogoSettingTitlePanel local = new TopRasterTitlePanel(sLocalProperties
                + " (" + sClient + ")");
        local.getContentPane().setLayout(new LogoGridBagLayout());

        fClientLocalTsap = new JTextField();
        fClientLocalTsap.setColumns(TSAP_LENGTH);
        // Read-only because loadFieldContents fills it from the project's network info, and
        // storeFieldContents writes it back unchanged.
        fClientLocalTsap.setEditable(false);

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.fill = LogoGridBagConstraints.NONE;
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
        constraints.gridx = 0;
        constraints.gridy = 0;

        local.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")), constraints);
        constraints.gridx = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        local.getContentPane().add(fClientLocalTsap, constraints);

        return local;
    }

    /**
     * Build the remote properties panel for Client
     *
     */
    private JPanel getClientRemotePanel()
    {
        // The remote side of a client connection is labelled with the server role.
        LogoSettingTitlePanel remote = new LogoSettingTitlePanel(sRemoteProperties + " (" + sServer + ")");
        remote.getContentPane().setLayout(new LogoGridBagLayout());

        fClientRemoteTsap = new JTextField();
        fClientRemoteTsap.setColumns(TSAP_LENGTH);

        fClientRemoteIP = new IPAddressJTextField();

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.fill = LogoGridBagConstraints.NONE;
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        remote.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")), constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        remote.getContentPane().add(fClientRemoteTsap, constraints);

        // The IP label and field form a second row under the TSAP row, with labels right-aligned
        // in column 0 and inputs left-aligned in column 1.
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
        remote.getContentPane().add(new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address") + ":"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        remote.getContentPane().add(fClientRemoteIP, constraints);

        return remote;
    }

    /**
     * Build the panel to specify the data transfer.
     *
     */
    private JPanel getDataTransferPanel()
    {
        JPanel dataTransferPanel = new JPanel();

        dataTransferPanel.setLayout(new BorderLayout());
        // The table's capacity comes from the hardware's "dataTransferNumber" property, read once
        // when the panel is built.
        fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(),
                fHardware.getIntProperty("dataTransferNumber"), addressHandler,
                this.drawing.getWiringDiagram(), null);

        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
        dataTransferPanel.add(fTablePanel, BorderLayout.CENTER);

        return dataTransferPanel;
    }

    /**
     * Build the title for the data transfer panel.
     *
     */
    private JPanel getDatatransferTitlePanel()
    {
        JLabel dataInformation;
        dataInformation = new JLabel("    " + Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
        GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());

        dataInfoPanel.setOrientation(1);
        dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));
        dataInfoPanel.add(dataInformation);
        // Fixes the title strip at 612 by 24 pixels.
        dataInfoPanel.setPreferredSize(new Dimension(612, 24));

        return dataInfoPanel;
    }

    /**
     * The callback to storing field contents in the addConnectionDialog
     */
    @Override
    public void storeFieldContents()
    {
        // Marks the connection as a client and sets no accepted IP, so the peer is identified only
        // by the remote TSAP and IP written below.
        fEthernetConnection.setClient(true);
        fEthernetConnection.setAcceptedIP(null);
        fEthernetConnection.setLocalTsap(fClientLocalTsap.getText());
        // The remote TSAP is upper-cased before it is stored, so typed text "ab" is saved as "AB";
        // the local TSAP is stored exactly as displayed.
        fEthernetConnection.setRemoteTsap(fClientRemoteTsap.getText().toUpperCase());
        fEthernetConnection.setRemoteIP(fClientRemoteIP.getIP());

        // Runs after the connection properties are set, so the table writes its rows into the same
        // connection object.
        fTablePanel.storeFieldContents(fEthernetConnection);
    }

    /**
     * The callback to initializing field contents in the addConnectionDialog
     */
    @Override
    public void loadFieldContents()
    {
        // Each load replaces the connection with a new one for connId, so earlier edits are
        // discarded and the remote TSAP and IP shown come from the new object's defaults.
        fEthernetConnection = new EthernetConnection(connId, 0);

        // Set the local tsap stored in Project
        fClientLocalTsap.setText(drawing.getWiringDiagram().getNetworkInfo().getTsap(connId));

        // Set the remote values for client connection
        fClientRemoteTsap.setText(fEthernetConnection.getRemoteTsap());
        fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());

        // Set the data transfer
        fTablePanel.clearupFieldContents();
        // The table is cleared before loading so rows from an earlier load do not remain;
        // afterwards the first row is checked and the panel is re-packed to fit.
        fTablePanel.loadFieldContents(fEthernetConnection);
        fTablePanel.checkTheFirstRowOfTable();
        Util.pack(this);
    }

    /**
     * Check if the given IP conflicts with non-Logo slave or not
     *
     * @param ip given IP
     */
    private boolean isSlaveNormalConflict(String ip)
    {
        // Walks every Ethernet connection in the network info using a raw iterator, so each
        // element is cast to EthernetConnection.
        Iterator connIterator = drawing.getWiringDiagram().
                getNetworkInfo().getEthernetConnections().iterator();

        while (connIterator.hasNext())
        {
            EthernetConnection conn = (EthernetConnection)
                    connIterator.next();

            if ((!Util.isEmptyString(ip)) && (ip.equals(conn.getRemoteIP())))
            {
                if (conn.isForSlave())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The callback to checking field contents in the addConnectionDialog
     */
    @Override
    public boolean checkFieldContents()
    {
        // Checks run in a fixed order, and the first failure shows a warning and returns false.
        // The order is: the IP is non-empty and legal, differs from the module's own IP, is not
        // already used by a slave connection, and the remote TSAP is legal; only then does the
        // table decide. An empty or illegal IP skips the whole block and reaches the wrong-IP
        // message at the end.
        if ((!Util.isEmptyString(fClientRemoteIP.getIP())) &&
                (IPAddressJTextField.isIPAddressLegal(fClientRemoteIP.getIP())))
        {
            String targetRemote;

            // Compares the entered IP with the IP address held in the project's network info.
            if (drawing.getWiringDiagram().getNetworkInfo().
                    getIPAddress().equals(fClientRemoteIP.getIP()))
            {
                // Builds the message argument with no separator, so connection ID 3 gives
                // "Connection3" when the lookup returns "Connection".
                targetRemote = Language.getString("dialog.options.color.connection", "Connection")
                        + String.valueOf(fEthernetConnection.getID());

                new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp", "The module IP address can't" +
                        " be the same as the server IP address.", new Object[]
                        {
                                targetRemote
                        }, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

                return false;
            }
            else if (isSlaveNormalConflict(fClientRemoteIP.getIP()))
            {
                new LogoError(null, "ethernet.ethernetConfigurePanel.clientServerConflict",
                        "You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                return false;
            }

            // The TSAP check runs only after both IP checks have passed, so an IP problem is
            // reported first even if the TSAP is also wrong.
            if (!EthernetConnectionUtil.isTSAPLegal(fClientRemoteTsap.getText(), false))
            {
                new LogoError(null,
                        "ethernet.connectionConfigurePanel.illegalTsap",
                        "You must enter a correct TSAP.",
                        JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

                return false;
            }

            // When every property check passes, the table's own validation result becomes the
            // panel's result.
            return fTablePanel.checkFieldContents();
        }

        new LogoError(null,
                "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
                "You must enter a correct IP.",
                JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

        return false;
    }

    /**
     * The dialog title text is looked up through getStringNoTilde.
     */
    @Override
    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.addClientConn.title", "Add Client Connection");
    }

    /**
     * Reports a fixed size to the dialog; loadFieldContents re-packs the panel to its preferred
     * size instead.
     */
    @Override
    public boolean isResizable()
    {
        return false;
    }
}
