package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.dialog.comp.EthernetConfigurePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * With this component the user can create a new Ethernet connection.
 * The first dialogue box allows you to configure the connection to
 * an output module (server).
 * For this type of connection, the IP address of the communication
 * partner is not known. You can only define the acceptable IP
 * address. In addition, it is of course possible to specify TSAP
 * addresses and enable an OP connection.
 *
 */
public class AddServerConnectionPanel extends AddConnectionPanel
{
    /**
     * Attributes
     */
    //serial version UID
    private static final long serialVersionUID = 1L;

    //current drawing
    private LogoDrawing fDrawing;

    //installed connection ID of this component
    private int fFreeConnectionId;

    //textfield for local server tsap
    private JTextField fServerLocalTsap;

    //checkbox for enabling communication with OP
    private JCheckBox fOPCheckBox;

    //checkbox for enabling 'accept all IP addresses'
    private JCheckBox fAcceptAllIPCheckBox;

    //textfield for remote client tsap
    private JTextField fServerRemoteTsap;

    //textfield for accepted ip
    private IPAddressJTextField fAcceptedIP;

    //entriy in the array contains a stored connection
    private Vector<EthernetConnection> fDataVector;

    //static OP tsap access value
    private static final String OP_TSAP = Global.OP_TSAP;

    //length of a tsap string
    private static final int TSAP_LENGTH = 5;

    /**
     * Constructor
     * @param drawing current drawing
     * @param freeConnectionId connection id for the new connection
     */
    public AddServerConnectionPanel(LogoDrawing drawing, int freeConnectionId)
    {
        // Get current drawing
        fDrawing = drawing;

        //store data vector
        fDataVector = fDrawing.getWiringDiagram().getNetworkInfo().getEthernetConnections();

        //store connection id for creating a new connection
        fFreeConnectionId = freeConnectionId;

        //create new ethernetConnection object
        fEthernetConnection = new EthernetConnection(fFreeConnectionId);

        //initialize member components
        initComponents();
    }

    /**
     * Initializes all member components of this dialogue.
     */
    private void initComponents()
    {
        setLayout(new LogoGridBagLayout());

        LogoGridBagConstraints con = new LogoGridBagConstraints();
        con.fill = 2;
        con.anchor = LogoGridBagConstraints.Anchor.WEST;
        con.gridx = 0;
        con.gridy = 0;
        // Local server settings go on row 0 and the remote client settings below them on row 1.
        add(getServerLocalPanel(), con);

        con.gridx = 0;
        con.gridy = 1;
        add(getServerRemotePanel(), con);
    }

    /**
     * Initializes all components of the upper, local panel.
     * @return server local settings panel
     */
    private JPanel getServerLocalPanel()
    {
        // Setting title
        String localProperties = Language.getString(
                "ethernet.connectionConfigurePanel.localProperties", "Local Properties");
        String server = Language.getString(
                "ethernet.connectionConfigurePanel.server", "Server");
        LogoSettingTitlePanel serverLocalPanel = new TopRasterTitlePanel(
                localProperties + " (" + server + ")");
        serverLocalPanel.getContentPane().setLayout(new LogoGridBagLayout());

        //Setting local tsap textfield
        fServerLocalTsap = new JTextField();
        // Columns only size the field for five characters; they do not limit what can be entered.
        fServerLocalTsap.setColumns(TSAP_LENGTH);
        // Read-only: the local TSAP is derived from the connection id, the free TSAPs or the OP
        // setting, never typed in.
        fServerLocalTsap.setEditable(false);

        //initialize checkboxes
        fOPCheckBox = new JCheckBox(Language.getString(
                "ethernet.connectionConfigurePanel.op", "Connect with an Operator Panel (OP)"));
        fOPCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // The local TSAP field is not editable, so this listener and loadFieldContents are
                // the only places that write it.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    fServerLocalTsap.setText(OP_TSAP);
                }
                else
                {
                    // keep the connection's own local tsap if it is not the OP tsap
                    if(fEthernetConnection.getLocalTsap() != null
                            && !fEthernetConnection.getLocalTsap().equals(OP_TSAP))
                    {
                        // On deselect, a local TSAP already held by the connection is put back,
                        // unless it is null or equals the OP TSAP. Restoring the OP value there
                        // would leave the OP TSAP in the field after the box was cleared.
                        fServerLocalTsap.setText(fEthernetConnection.getLocalTsap());
                    }
                    else
                    {
                        // A null or OP-valued stored TSAP falls through to a freshly computed
                        // server TSAP.
                        fServerLocalTsap.setText(getServerTsapNumber());
                    }
                }
            }
        });

        //initialize checkboxes
        fAcceptAllIPCheckBox = new JCheckBox(Language.getString(
                "ethernet.connectionConfigurePanel.acceptAllRequests", "Accept all connection requests"));
        fAcceptAllIPCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // Accept-all clears the single IP and disables its field. checkFieldContents then
                // sees an empty IP and skips both IP checks.
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    fAcceptedIP.resetIP();
                    fAcceptedIP.setEnabled(false);

                } else fAcceptedIP.setEnabled(true);
            }
        });

        //create accepted ip textfield
        fAcceptedIP = new IPAddressJTextField();

        //create constraints
        LogoGridBagConstraints con = new LogoGridBagConstraints();
        con.fill = 2;
        con.anchor = LogoGridBagConstraints.Anchor.WEST;

        //create labels and set constraints for components
        //and add them all to content pane
        con.gridx = 0;
        con.gridy = 0;
        serverLocalPanel.getContentPane().add(
                new JLabel(Language.getString(
                "ethernet.connectionConfigurePanel.tsap", "TSAP:")), con);

        con.gridx = 1;
        con.gridy = 0;
        serverLocalPanel.getContentPane().add(fServerLocalTsap, con);

        con.gridx = 1;
        con.gridy = 1;
        // The constraints object is shared across all adds, so gridwidth carries over. Each add
        // sets it explicitly: the OP box spans 3 columns, accept-all spans 2, and the IP label
        // goes back to 1.
        con.gridwidth = 3;
        serverLocalPanel.getContentPane().add(fOPCheckBox, con);

        con.gridx = 1;
        // Row 2 is left unused; accept-all sits on row 3.
        con.gridy = 3;
        con.gridwidth = 2;
        serverLocalPanel.getContentPane().add(fAcceptAllIPCheckBox, con);

        con.gridx = 1;
        con.gridy = 4;
        con.gridwidth = 1;
        // EAST stays set on the shared constraints, so the accepted-IP field added at column 2 is
        // anchored east as well.
        con.anchor = LogoGridBagConstraints.Anchor.EAST;
        serverLocalPanel.getContentPane().add(
                new JLabel(Language.getString(
                "ethernet.connectionConfigurePanel.acceptOneIP",
                "Accept connection requests from the following client only:")), con);

        con.gridx = 2;
        serverLocalPanel.getContentPane().add(fAcceptedIP, con);
        return serverLocalPanel;
    }

    /**
     * This method calculates the TSAP number of
     * the server's local TSAP address.
     * @return available TSAP number
     */
    private String getServerTsapNumber()
    {
        // get from network manager if a connection id is given
        if(fFreeConnectionId >= 0)
        {
            // A non-negative id makes the network manager the source of the TSAP. A negative id
            // means none was given, and the first free local TSAP among the drawing's stored
            // connections is used.
            return NetworkConnectionManager.getInstance().getTsap(fFreeConnectionId);
        }

        //return TSAP number
        return EthernetConfigurePanel.getFreeLocalTsap(fDataVector);
    }

    /**
     * Returns true, if the Logo already has a connected
     * OP, false otherwise.
     * @return true for OP is used
     */
    private boolean isOPUsed()
    {
        //project mode ?
        if(Application.getInstance().isProjectModel())
        {
            //get ethernet device of current drawing
            EthernetDevice dev = NetworkProject.getInstance().getEthernetDevice(fDrawing);

            //if type ok
            if(dev instanceof Logo7Device)
            {
                //return if OP connected
                return ((Logo7Device)dev).isOPConnected();
            }
            else
            {
                // In project mode only a Logo7Device can report an OP. Any other device type,
                // including a null result, counts as no OP, so the OP checkbox stays enabled.
                return false;
            }
        }
        else
        {
            //get if current drawing has an op connected
            return hasOPConnection();
        }
    }

    /**
     * Returns if the current drawing has an OP connection
     * @return true, if an OP connection exists
     */
    private boolean hasOPConnection()
    {
        //get ethernet connections
        Vector<EthernetConnection> conns = fDrawing.getWiringDiagram().
            getNetworkInfo().getEthernetConnections();

        //iterate
        for(EthernetConnection conn : conns)
        {
            //if it is a server connection
            if (!conn.isClient() && (conn.getLocalTsap().endsWith(Global.OP_TSAP)))
            {
                return true;
            }
        }

        //return no conn found
        return false;
    }

    /**
     * Initializes and returns all components of the bottom, remote panel.
     * @return server originated remote settings panel
     */
    private JPanel getServerRemotePanel()
    {
        //Setting panel title
        String remoteProperties = Language.getString(
                "ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
        String clientStr = Language.getString(
                "ethernet.connectionConfigurePanel.client", "Client");
        LogoSettingTitlePanel serverRemotePanel = new LogoSettingTitlePanel(remoteProperties + " (" + clientStr + ")");
        serverRemotePanel.getContentPane().setLayout(new LogoGridBagLayout());

        //initialize textfield for server
        fServerRemoteTsap = new JTextField();
        // Columns only size the field for five characters; they do not limit what can be entered.
        fServerRemoteTsap.setColumns(TSAP_LENGTH);
        // Sets a 46 by 20 pixel floor for the remote TSAP field.
        fServerRemoteTsap.setMinimumSize(new Dimension(46, 20));

        //set constraints
        LogoGridBagConstraints con = new LogoGridBagConstraints();
        con.anchor = LogoGridBagConstraints.Anchor.WEST;
        con.gridx = 0;
        serverRemotePanel.getContentPane().add(
                new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")), con);

        con.gridx = 1;
        serverRemotePanel.getContentPane().add(fServerRemoteTsap, con);

        return serverRemotePanel;
    }

    /**
     * Returns the title of this contentPane.
     * @return title of this component
     */
    @Override
    public String getTitle()
    {
        // Dialog title.
        return Language.getStringNoTilde("dialog.addServConn.title", "Add server connection");
    }

    /**
     * This method loads the field contents into all controls on this panel.
     */
    @Override
    public void loadFieldContents() throws ProgramException
    {
        //load local tsap
        fServerLocalTsap.setText(getServerTsapNumber());

        //load remote tsap
        fServerRemoteTsap.setText(""); //unknown for server module

        //load OP checbox
        fOPCheckBox.setSelected(false);

        //enable OP checkbox if not already in use
        fOPCheckBox.setEnabled(!isOPUsed());

        //load accept all ip
        fAcceptAllIPCheckBox.setSelected(false);

        //enable accepted ip
        fAcceptedIP.setEnabled(true);

        //load accepted ip
        fAcceptedIP.resetIP();
    }

    /**
     * This method check the field contents to guarantee the
     * correct input data for generate a valid connection configuration.
     * The return value indicates, that the content of the
     * fields are OK (true), otherwise false.
     * @return true field contents ok, false otherwise
     */
    @Override
    public boolean checkFieldContents()
    {
        //if not accept all
        if(!fAcceptAllIPCheckBox.isSelected())
        {
            //when accept all not selected then one need a legal IP
            if ((Util.isEmptyString(fAcceptedIP.getIP())) ||
                    (!IPAddressJTextField.isIPAddressLegal(fAcceptedIP.getIP())))
            {
                // Message info: The input IP address is not legal.
                new LogoError(null, "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
                        "You must enter a correct IP.", 2, 0).display();
                // The checks run in order and stop at the first failure, so at most one error box
                // is shown per attempt. An empty or malformed IP is rejected only when accept-all
                // is off.
                return false;
            }
        }

        //if not accept all but only one ip
        if(!Util.isEmptyString(fAcceptedIP.getIP()))
        {
            //get ip address of the module
            String moduleIP =  fDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();

            //if the module ip address is the same as the accepted ip address
            if(moduleIP.equals(fAcceptedIP.getIP()))
            {
                //remote part
                String targetRemote =
                    Language.getString("dialog.options.color.connection", "Connection")+
                    String.valueOf(fEthernetConnection.getID());

                //message logo error
                new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
                        "The module IP address can't be the same as the accept IP address.",
                        new Object[]{targetRemote}, 2,
                        0).display();
                // Fails when the accepted IP equals the module's own address. The message names
                // the connection by label plus id with no separator, e.g. "Connection" and id 3
                // give "Connection3".
                return false;
            }
        }

        //check for a slave/server conflict of the ip
        if (isSlaveNormalConflict(fAcceptedIP.getIP()))
        {
            new LogoError(null, "ethernet.ethernetConfigurePanel.clientServerConflict",
                    "You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
                    2, 0).display();
            return false;
        }

        //check the remote tsap
        if (!EthernetConnectionUtil.isTSAPLegal(fServerRemoteTsap.getText(), true))
        {
            //message info: The specified TSAP address is not legal.
            new LogoError(null, "ethernet.connectionConfigurePanel.illegalTsap",
                    "You must enter a correct TSAP.", 2, 0).display();
            // The remote field is left empty by loadFieldContents, so this check decides whether a
            // blank remote TSAP can pass.
            return false;
        }

        //ok
        return true;
    }

    /**
     * Checks for a slave/server conflict of the given IP address.
     * Always returns false.
     * @param ip IP address to test
     * @return true for conflict, false otherwise
     */
    private boolean isSlaveNormalConflict(String ip)
    {
        return false;
    }

    /**
     * This method stores all entered field contents into the connection.
     */
    @Override
    public void storeFieldContents()
    {
        //set remote ip - a server does not knows the remote ip
        fEthernetConnection.setRemoteIP(null);

        //if accept all ip is selected then store ""
        String acceptedIP = (fAcceptAllIPCheckBox.isSelected()) ? "" : fAcceptedIP.getIP();

        //store accepted ip
        fEthernetConnection.setAcceptedIP(acceptedIP);

        //store local tsap
        fEthernetConnection.setLocalTsap(fServerLocalTsap.getText());

        //store remote tsap
        fEthernetConnection.setRemoteTsap(fServerRemoteTsap.getText().toUpperCase());

        //store accepted ip
        fEthernetConnection.setAcceptedIP(fAcceptedIP.getIP());

        //store the remote connection id
        fEthernetConnection.setRemoteConnectionID(fEthernetConnection.getID());
    }

    /**
     * This method checks if the panel is resizable.
     * @return true if the panel is resizable or false.
     */
    @Override
    public boolean isResizable()
    {
        // Fixed-size panel.
        return false;
    }
}
