/*
 * A dialog panel for adding a client-side Ethernet connection. It shows a read-only local TSAP,
 * editable remote TSAP and IP fields, and a data-transfer table below them. The constructor takes
 * the drawing and a connection id, reads the hardware from the drawing's wiring diagram, creates
 * the address handler and then builds the components. loadFieldContents assigns a fresh
 * EthernetConnection for that id and fills the fields. checkFieldContents validates the input, and
 * storeFieldContents writes it back into that connection object. The table panel takes part in
 * each of these three steps.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;

public class AddClientConnectionPanel extends AddConnectionPanel
{
    private static final long serialVersionUID = 1911037896891299540L;

    /**
     * Built in getDataTransferPanel; loads, checks and stores the data-transfer rows of the same
     * connection object as the text fields.
     */
    private DataTransferJTablePanel fTablePanel;

    private JTextField fClientLocalTsap;

    /**
     * Its text is upper-cased when stored, and checkFieldContents validates it as a TSAP.
     */
    private JTextField fClientRemoteTsap;

    private IPAddressJTextField fClientRemoteIP;

    private String sLocalProperties = Language.getString("ethernet.connectionConfigurePanel.localProperties",
                                        "Local Properties");

    private String sRemoteProperties = Language.getString("ethernet.connectionConfigurePanel.remoteProperties",
                                        "Remote Properties");

    private String sClient = Language.getString("ethernet.connectionConfigurePanel.client", "Client");

    private String sServer = Language.getString("ethernet.connectionConfigurePanel.server", "Server");

    private DataTransferAddressHandler addressHandler;

    /**
     * Used only as the column count of both TSAP fields, so it sets their width, not a limit on
     * how many characters can be typed.
     */
    private static final int TSAP_LENGTH = 5;

    private Hardware fHardware;

    private LogoDrawing drawing;

    /**
     * Used as the id of the EthernetConnection created on load, and as the key for reading the
     * local TSAP from the network info.
     */
    private int connId;

    public AddClientConnectionPanel(LogoDrawing drawing, int connectionId)
    {
        this.connId = connectionId;
        this.drawing = drawing;
        fHardware = drawing.getWiringDiagram().getHardware();
        addressHandler = new DataTransferAddressHandler(false);
        // Runs last because building the panels reads fHardware, drawing and addressHandler, which
        // must already be set.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new LogoGridBagLayout());

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();

        constraints.fill = LogoGridBagConstraints.HORIZONTAL;
        add(getClientPropertiesPanel(), constraints);

        // The second row holds the data-transfer section, below the client properties added with
        // the first constraints.
        constraints.gridy = 1;
        add(getDataTransferPanel(), constraints);
    }

    private JPanel getDataTransferPanel()
    {
        JPanel dataTransferPanel = new JPanel();
        dataTransferPanel.setLayout(new BorderLayout());
        // The table's row count comes from the hardware's integer property "dataTransferNumber",
        // and it shares the address handler and wiring diagram.
        fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(), fHardware
                                            .getIntProperty("dataTransferNumber"), addressHandler, drawing
                                            .getWiringDiagram(), null);

        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
        dataTransferPanel.add(fTablePanel, BorderLayout.CENTER);

        return dataTransferPanel;
    }

    private JPanel getDatatransferTitlePanel()
    {
        // The four leading spaces indent the title text inside the gradient bar.
        JLabel dataInformation = new JLabel("    "
                + Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
        dataInformation.setFont(RasterConstants.LABEL_FONT);

		GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());
		dataInfoPanel.setOrientation(1);
		dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
		dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
		dataInfoPanel
				.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));

        dataInfoPanel.add(dataInformation);
        // The fixed 612 by 24 size gives the title bar its height above the table.
        dataInfoPanel.setPreferredSize(new Dimension(612, 24));

        return dataInfoPanel;
    }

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

    private JPanel getClientLocalPanel()
    {
        // The title reads like "Local Properties (Client)", joining the localized strings built
        // into the fields.
        LogoSettingTitlePanel local = new TopRasterTitlePanel(sLocalProperties + " (" + sClient + ")");

        local.getContentPane().setLayout(new LogoGridBagLayout());

        fClientLocalTsap = new JTextField();
        fClientLocalTsap.setColumns(TSAP_LENGTH);
        // Read-only because its value is always taken from the network info for connId in
        // loadFieldContents.
        fClientLocalTsap.setEditable(false);

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();

        constraints.fill = LogoGridBagConstraints.NONE;
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;

        constraints.gridx = 0;
        constraints.gridy = 0;
        local.getContentPane().add(
                                   new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
                                   constraints);

        constraints.gridx = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        local.getContentPane().add(fClientLocalTsap, constraints);

        return local;
    }

    private JPanel getClientRemotePanel()
    {
        // The remote side is labelled with the server string, since this client connects to a
        // remote server.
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
        remote.getContentPane().add(
                                    new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
                                    constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        remote.getContentPane().add(fClientRemoteTsap, constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;

        remote.getContentPane().add(
                                    new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress",
                                                                  "IP Address")
                                            + ":"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        remote.getContentPane().add(fClientRemoteIP, constraints);

        return remote;
    }

    /**
     * Store field contents into an ethernet connection object.
     */
    @Override
    public void storeFieldContents()
    {
        // Marks the connection as client side and clears any accepted IP before the entered values
        // are copied in.
        fEthernetConnection.setClient(true);
        fEthernetConnection.setAcceptedIP(null);
        fEthernetConnection.setLocalTsap(fClientLocalTsap.getText());
        // Upper-casing stores a typed remote TSAP of "10.a1" as "10.A1".
        fEthernetConnection.setRemoteTsap(fClientRemoteTsap.getText().toUpperCase());
        fEthernetConnection.setRemoteIP(fClientRemoteIP.getIP());
        // The table writes its rows into the same connection, so it runs after the address fields.
        fTablePanel.storeFieldContents(fEthernetConnection);
    }

    /**
     * Load contents from the ethernet connection object into the fields.
     */
    @Override
    public void loadFieldContents()
    {
        // A new connection object is created on each load (second argument 0), so the remote TSAP
        // and IP shown come from that fresh object and not from earlier input.
        fEthernetConnection = new EthernetConnection(connId, 0);

        fClientLocalTsap.setText(drawing.getWiringDiagram().getNetworkInfo().getTsap(connId));
        fClientRemoteTsap.setText(fEthernetConnection.getRemoteTsap());
        fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());

        // The table is cleared before loading so rows from an earlier load do not remain, and its
        // first row is checked afterwards.
        fTablePanel.clearupFieldContents();
        fTablePanel.loadFieldContents(fEthernetConnection);
        fTablePanel.checkTheFirstRowOfTable();

        // Packs the enclosing window to the newly loaded contents.
        Util.pack(this);
    }

    /**
     * Walks all Ethernet connections of the network info and returns true when the given non-empty
     * IP equals the remote IP of a connection marked for a slave. An empty or null IP never
     * conflicts.
     */
    private boolean isSlaveNormalConflict(String ip) {
        Iterator connIterator = drawing.getWiringDiagram().getNetworkInfo().getEthernetConnections().iterator();
        while (connIterator.hasNext()) {
            EthernetConnection conn = (EthernetConnection) connIterator.next();
            if (!Util.isEmptyString(ip) && ip.equals(conn.getRemoteIP()) && conn.isForSlave()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check field contents.
     * 
     * @return true if field contents are correct
     */
    @Override
    public boolean checkFieldContents()
    {
        // Checks run in a fixed order: missing or illegal IP, IP equal to the module's own
        // address, slave conflict, then TSAP. The first failure shows its error and returns false.
        if (Util.isEmptyString(fClientRemoteIP.getIP()) || !IPAddressJTextField.isIPAddressLegal(fClientRemoteIP.getIP()))
        {
            new LogoError(null, "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
                          "You must enter a correct IP.", 2, 0).display();
            return false;
        }
        else
        {
            if (drawing.getWiringDiagram().getNetworkInfo().getIPAddress().equals(fClientRemoteIP.getIP()))
            {
                // The message argument joins the label and the id with no space, so connection id
                // 3 gives "Connection3".
                String targetRemote = Language.getString("dialog.options.color.connection", "Connection")
                                        + String.valueOf(fEthernetConnection.getID());
                new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
                              "The module IP address can't be the same as the server IP address.",
                              new Object[] { targetRemote }, 2, 0).display();
                return false;
            }
            else if (isSlaveNormalConflict(fClientRemoteIP.getIP())) {
                new LogoError(null, "ethernet.ethernetConfigurePanel.clientServerConflict",
                "You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
                2, 0).display();
                return false;
            }
            else if (EthernetConnectionUtil.isTSAPLegal(fClientRemoteTsap.getText(), false) == false)
            {
                new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap",
                              "You must enter a correct TSAP.", 2, 0).display();
                return false;
            }

            // Only when every field check above passes does the table's own check decide the
            // result.
            return fTablePanel.checkFieldContents();
        }
    }

    @Override
    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.addClientConn.title", "Add Client Connection");
    }

	@Override
	public boolean isResizable()
	{
		return false;
	}
}
