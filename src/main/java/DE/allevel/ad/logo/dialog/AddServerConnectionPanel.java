/*
 * Builds the panel in the "add connection" dialog where the user defines a server-side ethernet
 * connection. The constructor reads the network configuration from the drawing, creates a fresh
 * connection object and lays out two titled sections: local settings (TSAP, OP option, accepted
 * client IP) and the client's remote TSAP. The dialog then calls loadFieldContents to fill in
 * defaults, checkFieldContents to validate input, and storeFieldContents to copy the values into
 * the inherited fEthernetConnection. The local TSAP comes either from a connection id supplied by
 * the caller or from the configuration's next free TSAP.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel for configuring a server connection, which is contained in the
 * "add connection" dialog.
 */
public class AddServerConnectionPanel extends AddConnectionPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Source of the wiring diagram's network info. In project mode it is also the key for finding
     * this drawing's ethernet device.
     */
    private LogoDrawing fDrawing;
    /**
     * will be used if connection will be remain or changed
     */
    private int fFreeConnectionId;
    /**
     * Text field for server local TSAP
     */
    private JTextField fServerLocalTsap;
    /**
     * Check box for OP
     */
    private JCheckBox fOPCheckBox;
    /**
     * Check box for "Accept all remote IP."
     */
    private JCheckBox fAcceptAllIPCheckBox;
    /**
     * Text field for server remote TSAP
     */
    private JTextField fServerRemoteTsap;
    /**
     * Text field for remote IP address
     */
    private IPAddressJTextField fAcceptedIP;
    /**
     * Cached once in the constructor. hasOPConnection and checkFieldContents read the network info
     * from fDrawing again instead of using this field.
     */
    private NetworkConfiguration networkConfiguration;
    private static final String OP_TSAP = Global.OP_TSAP;
    /**
     * Used only as the column count of the TSAP text fields. It sets their display width but does
     * not limit how many characters can be typed.
     */
    private static final int TSAP_LENGTH = 5;

    /**
     * Constructor
     *
     * @param drawing the drawing containing the network configuration
     */
    public AddServerConnectionPanel(LogoDrawing drawing, int freeConnectionId) {
        fDrawing = drawing;
        networkConfiguration = fDrawing.getWiringDiagram().getNetworkInfo();
        fFreeConnectionId = freeConnectionId;
        // The connection is created before any components exist. The OP check box listener and
        // getServerTsapNumber both read fEthernetConnection, an inherited field, so it must be set
        // before initComponents runs.
        fEthernetConnection = networkConfiguration.createEthernetConnection(0, false, false, -1);
        initComponents();
    }

    /**
     * Initialize components
     */
    private void initComponents() {
        // build main panel
        setLayout(new LogoGridBagLayout());

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;

        // --------- server local panel ---------------
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The two sections are stacked in one column: the local section in row 0, the remote
        // section in row 1.
        add(getServerLocalPanel(), constraints);

        //--------- client remote panel ---------------
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(getServerRemotePanel(), constraints);
    }

    /**
     * Get server local property panel
     *
     * @return JPanel server local panel
     */
    private JPanel getServerLocalPanel() {
        String localProperties = Language.getString("ethernet.connectionConfigurePanel.localProperties",
                "Local Properties");
        String server = Language.getString("ethernet.connectionConfigurePanel.server", "Server");

        LogoSettingTitlePanel serverLocalPanel = new TopRasterTitlePanel(localProperties + " (" + server + ")");

        serverLocalPanel.getContentPane().setLayout(new LogoGridBagLayout());

        // Read-only. Its text is set only by loadFieldContents or by the OP check box listener.
        fServerLocalTsap = new JTextField();
        //readonly, user no need to modify
        fServerLocalTsap.setColumns(TSAP_LENGTH);
        fServerLocalTsap.setEditable(false);
        fOPCheckBox = new JCheckBox(Language.getString("ethernet.connectionConfigurePanel.op",
                "Connect with an Operator Panel (OP)"));
        // When OP is checked, the local TSAP becomes OP_TSAP. When it is unchecked, the
        // connection's stored local TSAP is restored, unless that TSAP is null or itself OP_TSAP.
        // In that case a new TSAP is computed, so unchecking never leaves the OP TSAP in place.
        fOPCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fServerLocalTsap.setText(OP_TSAP);
                } else if (fEthernetConnection.getLocalTsap() != null && !fEthernetConnection
                        .getLocalTsap().equals(OP_TSAP)) {
                    fServerLocalTsap.setText(fEthernetConnection.getLocalTsap());
                } else {
                    fServerLocalTsap.setText(getServerTsapNumber());
                }
            }
        });

        fAcceptAllIPCheckBox =
                new JCheckBox(Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests",
                        "Accept all connection requests"));
        // When checked, this clears and disables the accepted-IP field. When unchecked, it only
        // re-enables the field, which stays blank until the user types.
        fAcceptAllIPCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // fAcceptedIP is assigned further down in this method. The listener can still
                    // use it, because it only fires on a state change after construction has
                    // finished.
                    fAcceptedIP.resetIP();
                    fAcceptedIP.setEnabled(false);
                } else {
                    fAcceptedIP.setEnabled(true);
                }
            }
        });

        fAcceptedIP = new IPAddressJTextField();

        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;

        constraints.gridx = 0;
        constraints.gridy = 0;
        serverLocalPanel.getContentPane()
                .add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap",
                        "TSAP:")), constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        serverLocalPanel.getContentPane().add(fServerLocalTsap, constraints);

        // The OP check box is shown only when the Global product check returns false. Otherwise it
        // is still created and set by loadFieldContents but never added to the panel.
        if (!Global.isIDECProduct()) {
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 3;
            serverLocalPanel.getContentPane().add(fOPCheckBox, constraints);
        }

        constraints.gridx = 1;
        // Row 2 is left empty. The constraints object is reused between adds, so gridwidth 3 from
        // the OP row would carry over; it is reset to 2 here.
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        serverLocalPanel.getContentPane().add(fAcceptAllIPCheckBox, constraints);
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        // The EAST anchor also applies to fAcceptedIP below, because the same constraints object
        // is used for that add.
        constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
        serverLocalPanel.getContentPane()
                .add(new JLabel(Language.getString("ethernet.connectionConfigurePanel" +
                        ".acceptOneIP", "Accept connection requests from the following client only:")),
                        constraints);
        constraints.gridx = 2;
        serverLocalPanel.getContentPane().add(fAcceptedIP, constraints);

        return serverLocalPanel;
    }

    /**
     * get one free connection tsap
     *
     * @return String
     */
    private String getServerTsapNumber() {
        //if id has changed, should generate new id
        if (fFreeConnectionId >= 0) {
            // A non-negative id asks the configuration for the TSAP that belongs to that id. A
            // negative id falls back to a free local TSAP chosen for this connection.
            return networkConfiguration.getTsap(fFreeConnectionId);
        } else {
            return networkConfiguration.getFreeLocalTsap(fEthernetConnection);
        }
    }

    /**
     * Checks if the OP is already used in the ethernet configuration
     *
     * @return Returns true if the OP is already used in the ethernet
     * configuration, otherwise false
     */

    private boolean isOPUsed() {
        // if the operatorpanel is already used in the ethernet configuration
        // than return true
        if (Application.getInstance().isProjectModel()) {
            // In project mode the OP status comes from the Logo7Device linked to this drawing. Any
            // other device type counts as having no OP.
            EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fDrawing);
            if (device instanceof Logo7Device) {
                return ((Logo7Device) device).isOPConnected();
            } else {
                return false;
            }
        } else {
            return hasOPConnection();
        }
    }

    private boolean hasOPConnection() {
        // In single-drawing mode the existing connections are scanned. Any server (non-client)
        // connection whose local TSAP ends with the OP TSAP counts as an OP connection.
        Vector<EthernetConnection> conns = fDrawing.getWiringDiagram().getNetworkInfo().getEthernetConnections();
        for (EthernetConnection conn : conns) {
            if (!conn.isClient() && conn.getLocalTsap().endsWith(Global.OP_TSAP)) return true;
        }
        return false;
    }

    /**
     * Get server remote property panel
     *
     * @return JPanel server remote panel
     */
    private JPanel getServerRemotePanel() {
        String remoteProperties = Language.getString("ethernet.connectionConfigurePanel.remoteProperties",
                "Remote Properties");
        String clientStr = Language.getString("ethernet.connectionConfigurePanel.client", "Client");
        LogoSettingTitlePanel serverRemotePanel =
                new LogoSettingTitlePanel(remoteProperties + " (" + clientStr + ")");

        serverRemotePanel.getContentPane().setLayout(new LogoGridBagLayout());

        fServerRemoteTsap = new JTextField();
        fServerRemoteTsap.setColumns(TSAP_LENGTH);
        // Without a minimum size, GridBagLayout can shrink the field to nearly nothing when there
        // is not room for its preferred size.
        fServerRemoteTsap.setMinimumSize(new Dimension(46, 20));
        LogoGridBagConstraints constraints = new LogoGridBagConstraints();
        constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
        constraints.gridx = 0;
        serverRemotePanel.getContentPane().add(new JLabel(Language
                .getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")), constraints);
        constraints.gridx = 1;
        serverRemotePanel.getContentPane().add(fServerRemoteTsap, constraints);

        return serverRemotePanel;
    }

    /**
     * Get the title of this dialog
     */
    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.addServConn.title", "Add server connection");
    }

    /**
     * Loads the field contents from the IP configuration
     */

    @Override
    public void loadFieldContents() throws ProgramException {
        // Every field is reset to the defaults for a new connection: a computed local TSAP, an
        // empty remote TSAP, OP unchecked, and a single accepted IP that is empty.
        fServerLocalTsap.setText(getServerTsapNumber());
        //always empty
        fServerRemoteTsap.setText("");

        // connect to op box
        fOPCheckBox.setSelected(false);
        // The OP option is disabled whenever isOPUsed reports an existing OP connection.
        fOPCheckBox.setEnabled(!isOPUsed());

        fAcceptAllIPCheckBox.setSelected(false);
        // These are set explicitly because setSelected(false) fires the accept-all listener only
        // if the box was checked before.
        fAcceptedIP.setEnabled(true);
        fAcceptedIP.resetIP();
    }


    /**
     * Check the field contents
     *
     * @return true if all field values are correct, otherwise false
     */

    @Override
    public boolean checkFieldContents() {
        // check accepted IP
        if (!fAcceptAllIPCheckBox.isSelected()) {
            // Checks run in this order: accepted-IP format, conflict with the module IP, slave
            // conflict, then remote TSAP. The first failure shows a warning and returns false, so
            // later checks are skipped.
            if (Util.isEmptyString(fAcceptedIP.getIP()) || !IPAddressJTextField
                    .isIPAddressLegal(fAcceptedIP.getIP())) {
                new LogoError(null, "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
                        "You must enter a correct IP.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                return false;
            }
        }

        // This comparison runs whenever the field holds text, even if accept-all is checked.
        if (!Util.isEmptyString(fAcceptedIP.getIP())) {

            if (fDrawing.getWiringDiagram().getNetworkInfo().getIPAddress().equals(fAcceptedIP.getIP())) {
                // The message argument joins the label and the ID with no space. With the default
                // English text and ID 3, it reads "Connection3".
                String targetRemote = Language.getString("dialog.options.color.connection", "Connection") +
                        fEthernetConnection.getID();

                new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
                        "The module IP address can't be the same as the accept IP address.", new Object[]{
                        targetRemote
                }, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();

                return false;
            }

        }

        if (isSlaveNormalConflict(fAcceptedIP.getIP())) {
            new LogoError(null, "ethernet.ethernetConfigurePanel.clientServerConflict", "You can not " +
                    "specify an IP address as both slave and server, \nPlease choose another IP address.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }

        // check remote TSAP
        if (!EthernetConnectionUtil.isTSAPLegal(fServerRemoteTsap.getText(), true)) {
            new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap",
                    "You must enter a correct TSAP.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }


        return true;
    }

    private boolean isSlaveNormalConflict(String ip) {
        return false;
    }


    /**
     * Save field contents back to IP configuration
     */
    @Override
    public void storeFieldContents() {

        // Server connection: there is no remote IP address
        fEthernetConnection.setRemoteIP(null);

        // Check DialogPanel only has IP address for accept, or no address
        String acceptedIP = fAcceptAllIPCheckBox.isSelected() ? "" : fAcceptedIP.getIP();
        // An empty string stands for "accept all". Otherwise the IP typed in the field is used.
        fEthernetConnection.setAcceptedIP(acceptedIP);

        fEthernetConnection.setLocalTsap(fServerLocalTsap.getText());
        // The remote TSAP is stored upper-cased, so "ab.cd" is saved as "AB.CD". The local TSAP is
        // stored exactly as displayed.
        fEthernetConnection.setRemoteTsap(fServerRemoteTsap.getText().toUpperCase());
        fEthernetConnection.setAcceptedIP(fAcceptedIP.getIP());
        // The remote connection ID is set to this connection's own ID.
        fEthernetConnection.setRemoteConnectionID(fEthernetConnection.getID());
    }

    @Override
    public boolean isResizable() {
        // The dialog that hosts this panel keeps a fixed size.
        return false;
    }

}
