/*
 * Provides an editing panel for one Ethernet connection, which works either as a client or as a
 * server. Two radio buttons switch between a client section (local TSAP, remote server TSAP and
 * IP, data-transfer table) and a server section (local TSAP, operator-panel option, remote client
 * TSAP, accepted client IP); a keep-alive section is shown in both modes. The constructor builds
 * all widgets once. loadFieldContents copies the EthernetConnection model into them,
 * checkFieldContents validates the selected mode and reports the first problem through LogoError,
 * and storeFieldContents writes the widgets back without validating. The shared vector of all
 * connections is searched to pick free local TSAPs, to see whether the operator-panel TSAP is
 * taken and to detect client/server IP conflicts.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** This class is used to configure the Ethernet connection (TSAP, IP address...)
 */
public class ConnectionConfigurePanel
    extends DataInputPanel {
  /** <code>fEthernetConnection</code> means EthernetConnection instance to be configured
   */
  private EthernetConnection fEthernetConnection;
  /**The data transfer table in the panel*/
  private DataTransferJTablePanel fTablePanel;
  //some JTextFields
  private JTextField fClientLocalTsap, fClientRemoteTsap, fServerLocalTsap, fServerRemoteTsap;
  /**
   * fClientRemoteIP holds the server address entered in client mode; fAcceptedIP holds the single
   * client address a server connection accepts, and it is disabled while fAcceptAllIP is checked.
   */
  private IPAddressJTextField fClientRemoteIP, fAcceptedIP;

  //checkbox and radio
  private JCheckBox fOPCheckBox,
                       fAcceptAllIP;
  /**
   * Both sections are added to the layout; the radio listeners and loadFieldContents make one
   * visible and hide the other.
   */
  private JPanel fClientPanel, fServerPanel;

  /**
   * These two buttons share one ButtonGroup. storeFieldContents, checkFieldContents and
   * getHelpIdString branch on fClientButton.isSelected(), so the server branch is taken whenever
   * the client button is not selected.
   */
  private JRadioButton fClientButton, fServerButton;
  /**
   * These localized captions are combined into the titles of the four property sections, for
   * example "Local Properties (Client)" with the default texts.
   */
  private String sLocalProperties = Language.getString("ethernet.connectionConfigurePanel.localProperties",
                                                       "Local Properties"),
      sRemoteProperties = Language.getString("ethernet.connectionConfigurePanel.remoteProperties",
                                             "Remote Properties"),
      sClient = Language.getString("ethernet.connectionConfigurePanel.client", "Client"),
      sServer = Language.getString("ethernet.connectionConfigurePanel.server", "Server");
  /**
   * getKeepAlivePanel creates this during initialize, so it is non-null by the time load, store or
   * reset use it.
   */
  private KeepAlivePanel fKeepAlivePanel;
  ///<code>addressHandler</code> used to handle the address (String <--> byte[][])
  private DataTransferAddressHandler addressHandler;
  //the IP Address of the Module
  private String sModuleIPAddress;
  //some global data's
  private Vector<EthernetConnection> fDataVector;
  /**
   * This sets only the visible width of the TSAP text fields in columns; it does not limit how
   * many characters can be typed.
   */
  private static final int TSAP_LENGTH = 5;
  //special TSAP for operator panel connections
  private static final String OP_TSAP = Global.OP_TSAP;

  /**
   * fHardware supplies the "dataTransferNumber" property handed to the data-transfer table panel;
   * fWiringDiagram is passed to that panel as well.
   */
  private Hardware fHardware;
  private WiringDiagram fWiringDiagram;

  /**  Constructs a ConnectionConfigurePanel instance

   <code>connection</code> EthernetConnection instance to be configured
   <code>connVector</code> Vector contains EthernetConnection instances <br/>
   <code>wd</code> WiringDiagram instance
   */
  public ConnectionConfigurePanel(EthernetConnection connection,
  		Vector connVector,
  		WiringDiagram wd,
      String moduleIPAddress) {
    // wd must be non-null because getHardware is called on it at once.
    fWiringDiagram = wd;
    fHardware = wd.getHardware();
    // This handler is created once and handed to the data-transfer table panel built in
    // getDataTransferPanel.
    addressHandler = new DataTransferAddressHandler(false);

    fDataVector = connVector;
    fEthernetConnection = connection;

    // The hardware, address handler, vector and connection are assigned before initialize, because
    // the table panel needs fHardware, addressHandler and fWiringDiagram, and initialize reads
    // fEthernetConnection. Apart from the name and the keep-alive interval, no model values reach
    // the fields until loadFieldContents runs. sModuleIPAddress can be set afterwards because only
    // checkFieldContents reads it.
    initialize();
    //store the IP Address of the Module
    sModuleIPAddress = moduleIPAddress;
  }

  public EthernetConnection getEthernetConnection() {
    return fEthernetConnection;
  }

  /**
   * This swaps the edited connection and the shared vector without touching the widgets, so the
   * fields keep showing the previous connection until loadFieldContents is called. The new vector
   * is the one later searched for free TSAPs, OP usage and conflicts.
   */
  public void setEthernetConnection(EthernetConnection connection, Vector connVector, String moduleIPAddress) {
    fDataVector = connVector;
    fEthernetConnection = connection;
    setName(fEthernetConnection.toString());
    //store the IP Address of the Module
    sModuleIPAddress = moduleIPAddress;
  }

  private void initialize() {
    // The panel name comes from the connection's toString; setEthernetConnection refreshes it the
    // same way.
    setName(fEthernetConnection.toString());
    //panel layout
    setLayout(new LogoGridBagLayout());
    fClientPanel = getClientPanel();
    fServerPanel = getServerPanel();
    //set topInset for panels
    fClientPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    // The 12-pixel empty top border separates each section from the component above it.
    fServerPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    //use RASTER_COMPONENT_BACKGROUND
    fClientPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    fServerPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = LogoGridBagConstraints.HORIZONTAL;

    //create the connection type radio buttons
    constraints.gridheight = 1;
    JPanel temp = getConnectionTypePanel();
    // The gridy values stack the sections: the client section in rows 1 to 4, the server section
    // in rows 5 and 6, and the keep-alive panel in row 7.
    constraints.gridy = 1;
    constraints.gridheight = 4;
    add(fClientPanel, constraints);

    constraints.gridy = 5;
    constraints.gridheight = 2;
    add(fServerPanel, constraints);
    //add keepAlivePanel at the end
    constraints.gridy = 7;
    constraints.gridheight = 1;
    add( getKeepAlivePanel(), constraints );
  }

  /**
   * The server properties are wrapped in their own grid panel so that fServerPanel can be shown or
   * hidden as one unit.
   */
  private JPanel getServerPanel() {
    JPanel serverPanel = new JPanel(new LogoGridBagLayout());
    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    //server properties
    constraints.gridx = 0;
    constraints.gridy = 0;

    JPanel temp = getServerPropertiesPanel();
    serverPanel.add(temp, constraints);

    return serverPanel;
  }

  /**
   * The client section stacks the TSAP/IP properties above the data-transfer table, which spans
   * four grid rows, so the table appears only in client mode.
   */
  private JPanel getClientPanel() {
    JPanel clientPanel = new JPanel();
    clientPanel.setLayout(new LogoGridBagLayout());

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = LogoGridBagConstraints.HORIZONTAL;
    //client properties panel up
    clientPanel.add(getClientPropertiesPanel(), constraints);
    //data transfer panel
    constraints.gridy = 1;
    constraints.gridheight = 4;
    clientPanel.add(getDataTransferPanel(), constraints);

    return clientPanel;
  }

  /**
   * The panel is created on the first call and reused afterwards, so its initial interval is that
   * of the connection given at construction. Later connections get their interval through
   * loadFieldContents.
   */
  private KeepAlivePanel getKeepAlivePanel() {
    if ( fKeepAlivePanel == null ) {
      fKeepAlivePanel = new KeepAlivePanel(fEthernetConnection.getAliveInterval());
    }
    return fKeepAlivePanel;
  }

  //The panel contains the radio button to choose the connection type(Client or Server)
  private JPanel getConnectionTypePanel() {
    // The radio buttons share a ButtonGroup, so selecting one deselects the other and fires a
    // DESELECTED event there. Both listeners ignore that event; only SELECTED events change fields
    // and visibility.
    LogoSettingTitlePanel fConnectionTypePanel = new LogoSettingTitlePanel(
        "ethernet.connectionConfigurePanel.connectionType",
        "Connection Type",
        true);
    fConnectionTypePanel.getContentPane().setLayout(new LogoGridBagLayout());

    ButtonGroup connectionGroup = new ButtonGroup();

    fClientButton = new JRadioButton(Language.getString(
        "ethernet.connectionConfigurePanel.clientConnettion",
        "Client Connection: request data transfer between the local PLC and a remote PLC"));
    fServerButton = new JRadioButton(Language.getString(
        "ethernet.connectionConfigurePanel.serverConnettion",
        "Server Connection: respond to connection requests from remote clients"));
    fClientButton.addItemListener(new ItemListener() {
    	public void itemStateChanged(ItemEvent e) {
    		// Swing fires no event when setSelected(true) is called on a button that is already
    		// selected, so this branch runs only on a real change to client.
    		if (e.getStateChange() == ItemEvent.SELECTED) {
    			//creat new local TSAP
    			if(fEthernetConnection.getLocalTsap() != null && !fEthernetConnection.getLocalTsap().equals(OP_TSAP)){
    			  // A connection switched to client keeps its stored local TSAP, unless that TSAP
    			  // is null or equals OP_TSAP, which the client side never uses. In those cases a
    			  // free TSAP is fetched from the shared vector.
    			  fClientLocalTsap.setText(fEthernetConnection.getLocalTsap());
    			}else{
    			  fClientLocalTsap.setText(EthernetConfigurePanel.getFreeLocalTsap(fDataVector));
    			}
    			//show Client Panel and hide Server Panel
    			fClientPanel.setVisible(true);
    			fServerPanel.setVisible(false);
    			// The panel is repacked because the visible section, and with it the needed size,
    			// has changed.
    			Util.pack(ConnectionConfigurePanel.this);
    		}
    	}});
    fServerButton.addItemListener(new ItemListener() {
    	public void itemStateChanged(ItemEvent e) {
    		if (e.getStateChange() == ItemEvent.SELECTED) {
    			// A null stored TSAP gets a free TSAP from the shared vector. Otherwise the stored
    			// TSAP is shown, and the OP box mirrors whether it equals OP_TSAP.
    			if(fEthernetConnection.getLocalTsap() == null){
    			  //for new add a ethernet connectoon
    			  //creat new  local TSAP
    				fServerLocalTsap.setText(EthernetConfigurePanel.getFreeLocalTsap(fDataVector));
    			}else{
    			  //for the old ethernet connection
    				fServerLocalTsap.setText(fEthernetConnection.getLocalTsap());
    				if(fEthernetConnection.getLocalTsap().equals(OP_TSAP)){
    					// Selecting the box fires the OP listener, which writes OP_TSAP into the
    					// field again.
    					fOPCheckBox.setSelected(true);
    				}else{
    					// Deselecting fires the OP listener's else branch, which restores the
    					// stored TSAP because it is neither null nor OP_TSAP here. The box is then
    					// enabled only while no connection in the vector uses OP_TSAP.
    					fOPCheckBox.setSelected(false);
    					fOPCheckBox.setEnabled(!isOPUsed());
    				}
      		}
    			//show Server Panel and hide Client Panel
    			fClientPanel.setVisible(false);
    			fServerPanel.setVisible(true);
    			// The dialog is repacked for the same reason as in the client listener.
    			Util.pack(ConnectionConfigurePanel.this);
    		}
    	}});
    connectionGroup.add(fClientButton);
    connectionGroup.add(fServerButton);

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    fConnectionTypePanel.getContentPane().add(fClientButton, constraints);
    constraints.gridy = 1;
    fConnectionTypePanel.getContentPane().add(fServerButton, constraints);

    return fConnectionTypePanel;
  }

  //local client and remote server properties
  private JPanel getClientPropertiesPanel() {
    JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());

    LogoGridBagConstraints cons = new LogoGridBagConstraints();
    cons.fill = LogoGridBagConstraints.HORIZONTAL;
    propertiesPanel.add(getClientLocalPanel(), cons);

    cons.gridy = 1;
    propertiesPanel.add(getClientRemotePanel(), cons);

    return propertiesPanel;
  }
  //local server and remote client properties
  private JPanel getServerPropertiesPanel() {
    JPanel propertiesPanel = new JPanel(new LogoGridBagLayout());

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = LogoGridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 0;
    propertiesPanel.add(getServerLocalPanel(), constraints);
    constraints.gridx = 0;
    constraints.gridy = 1;
    propertiesPanel.add( getServerRemotePanel(), constraints );

    return propertiesPanel;
  }

//local client TSAP
  private LogoSettingTitlePanel getClientLocalPanel() {
    //local TSAP
    LogoSettingTitlePanel local = new LogoSettingTitlePanel(sLocalProperties + " (" + sClient + ")");
    // The local client TSAP is read-only: its text is set by code from the stored connection or
    // from getFreeLocalTsap, never typed.
    local.getContentPane().setLayout(new LogoGridBagLayout());
    fClientLocalTsap = new JTextField();
    fClientLocalTsap.setColumns(TSAP_LENGTH);
    fClientLocalTsap.setEditable(false);

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    constraints.gridx = 0;
    constraints.gridy = 0;
    local.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
        constraints);
    constraints.gridx = 1;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    local.getContentPane().add(fClientLocalTsap, constraints);

    return local;
  }
//remote server TSAP and Ip Address
  private LogoSettingTitlePanel getClientRemotePanel() {
    //remote TSAP
    LogoSettingTitlePanel remote = new LogoSettingTitlePanel(sRemoteProperties + " (" + sServer + ")");
    remote.getContentPane().setLayout(new LogoGridBagLayout());
    fClientRemoteTsap = new JTextField();
    fClientRemoteTsap.setColumns(TSAP_LENGTH);

    fClientRemoteIP = new IPAddressJTextField();

    // The IP field gets a fixed preferred size of 120 by 20 pixels; the accepted-IP field in the
    // server section uses the same size.
    Dimension addressDimension = new Dimension(120, 20);
    fClientRemoteIP.setPreferredSize(addressDimension);

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();

    //Server TSAP
    constraints.fill = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    constraints.gridx = 0;
    constraints.gridy = 0;
    remote.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
        constraints);

    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    remote.getContentPane().add(fClientRemoteTsap, constraints);
    //Server IP Address
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    remote.getContentPane().add(new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress",
        "IP Address") + ":"),
                                constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    remote.getContentPane().add(fClientRemoteIP, constraints);

    return remote;
  }

//local server
  private LogoSettingTitlePanel getServerLocalPanel() {
    //local TSAP
    LogoSettingTitlePanel server = new LogoSettingTitlePanel(sLocalProperties + " (" + sServer + ")");
    server.getContentPane().setLayout(new LogoGridBagLayout());

    fServerLocalTsap = new JTextField();
    fServerLocalTsap.setColumns(TSAP_LENGTH);
    // The server's local TSAP is read-only as well. It changes only through the OP checkbox, the
    // server radio listener and loadFieldContents.
    fServerLocalTsap.setEditable(false);

    fOPCheckBox = new JCheckBox(Language.getString(
        "ethernet.connectionConfigurePanel.op",
        "Connect with an Operator Panel (OP)"));
    // Checking the box writes OP_TSAP into the server's local TSAP. Unchecking restores the stored
    // TSAP, or fetches a free one when the stored TSAP is null or is OP_TSAP itself, so a former
    // OP connection does not keep OP_TSAP once the box is cleared.
    fOPCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          //set OP TSAP
          fServerLocalTsap.setText(OP_TSAP);
        } else {
	        if(fEthernetConnection.getLocalTsap() == null  || fEthernetConnection.getLocalTsap().equals(OP_TSAP)){
	          //creat new  local TSAP
	        	fServerLocalTsap.setText(EthernetConfigurePanel.getFreeLocalTsap(fDataVector));
	        }else{
	          //for the old ethernet connection
	        	fServerLocalTsap.setText(fEthernetConnection.getLocalTsap());
	        }
        }
      }
    });

    fAcceptAllIP = new JCheckBox(Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests",
        "Accept all connection requests"));
    // The listener refers to fAcceptedIP, which is created a few lines below. This works because
    // the listener runs only on later state changes, after that field exists.
    fAcceptAllIP.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Accept-all clears and disables the single-IP field; unchecking re-enables the field
          // but does not bring back the earlier address.
          fAcceptedIP.resetIP();
          fAcceptedIP.setEnabled(false);
        } else {
          fAcceptedIP.setEnabled(true);
        }
      }
    });
    //accepted client IP Address
    fAcceptedIP = new IPAddressJTextField();
    Dimension addressDimension = new Dimension(120, 20);
    fAcceptedIP.setPreferredSize(addressDimension);
    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = 0;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    constraints.gridwidth = 1;
    server.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
        constraints);
    constraints.gridx = 1; constraints.gridy = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    // The TSAP field spans two columns and the checkboxes span three, all starting in column 1, to
    // the right of the "TSAP:" label in column 0. The accepted-IP label and field share row 3 in
    // columns 1 and 2.
    constraints.gridwidth = 2;
    server.getContentPane().add(fServerLocalTsap, constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.gridwidth = 3;
    server.getContentPane().add(fOPCheckBox, constraints);
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.gridwidth = 3;
    server.getContentPane().add(fAcceptAllIP, constraints);
    //for the Accept IP
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.gridwidth = 1;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    server.getContentPane().add(new JLabel(Language.getString(
        "ethernet.connectionConfigurePanel.acceptOneIP",
        "Accept connection requests from the following client only:")),
                                constraints);
    constraints.gridx = 2;
    constraints.gridy = 3;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    server.getContentPane().add(fAcceptedIP, constraints);
    return server;
  }
//remote client
  private LogoSettingTitlePanel getServerRemotePanel() {
    //remote TSAP
    LogoSettingTitlePanel remote = new LogoSettingTitlePanel(sRemoteProperties + " (" + sClient + ")");
    // The remote client side holds only a TSAP; for server connections storeFieldContents sets the
    // remote IP to null.
    remote.getContentPane().setLayout(new LogoGridBagLayout());
    fServerRemoteTsap = new JTextField();
    fServerRemoteTsap.setColumns(TSAP_LENGTH);

    LogoGridBagConstraints constraints = new LogoGridBagConstraints();
    constraints.fill = LogoGridBagConstraints.HORIZONTAL;

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
    remote.getContentPane().add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")),
        constraints);

    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.anchor = LogoGridBagConstraints.Anchor.WEST;
    remote.getContentPane().add(fServerRemoteTsap, constraints);

    return remote;
  }

  private LogoSettingTitlePanel getDataTransferPanel() {

    LogoSettingTitlePanel dataTransferPanel = new LogoSettingTitlePanel(
        "ethernet.connectionConfigurePanel.dataTransfer_simple",
        "Data Transfer",
        true);
    dataTransferPanel.getContentPane().setLayout(new BorderLayout());

    // The hardware's "dataTransferNumber" property is passed to the table panel together with the
    // address handler and the wiring diagram.
    fTablePanel = new NonLogoDataTransferJTablePanel(new DataTransferRasterJTable(),
                                          fHardware.getIntProperty("dataTransferNumber"),
                                          addressHandler, fWiringDiagram, null);
   // The width is fixed at 672 pixels and the height is cut to three quarters of the table panel's
   // own preferred height. For example, 400 becomes 300; integer division truncates, so 401 also
   // gives 300.
   fTablePanel.setPreferredSize(new Dimension(672, fTablePanel.getPreferredSize().height * 3 / 4));
   dataTransferPanel.getContentPane().add(fTablePanel, BorderLayout.CENTER);

    return dataTransferPanel;
  }

  /** Store the content in UI input components to model class.
   */
  @Override
  public void storeFieldContents() {
    // Values are written without validating, so checkFieldContents should succeed first. Only the
    // selected mode's fields are stored, and the other mode's address is cleared: a client gets a
    // null accepted IP, a server a null remote IP.
    fEthernetConnection.setClient(fClientButton.isSelected());
    //store client properties
    if (fClientButton.isSelected()) {
      //local and remote TSAP and remote IP
      fEthernetConnection.setAcceptedIP(null);
      fEthernetConnection.setLocalTsap(fClientLocalTsap.getText());
      // The remote TSAP is upper-cased before storing, while the local TSAP is stored as shown.
      fEthernetConnection.setRemoteTsap(fClientRemoteTsap.getText().toUpperCase());
      fEthernetConnection.setRemoteIP(fClientRemoteIP.getIP());
      // Data-transfer rows are stored only for client connections; in server mode this method
      // leaves the model's table content untouched.
      fTablePanel.storeFieldContents(fEthernetConnection);
    }
    else {
      //store server properties
      fEthernetConnection.setRemoteIP(null);
      fEthernetConnection.setLocalTsap(fServerLocalTsap.getText());
      fEthernetConnection.setRemoteTsap(fServerRemoteTsap.getText().toUpperCase());
      //accepted client IP
      if (fAcceptAllIP.isSelected()) {
        // An empty string, not null, records "accept all". loadFieldContents treats null and blank
        // alike as accept-all, as long as the remote TSAP is not empty.
        fEthernetConnection.setAcceptedIP("");
      }
      else {
        fEthernetConnection.setAcceptedIP(fAcceptedIP.getIP());
      }
    }
    // The keep-alive interval is stored in both modes.
    fEthernetConnection.setAliveInterval( fKeepAlivePanel.getKeepAliveInterval() );
  }

  /** Load the content in model class to UI input components.
   */
  @Override
  public void loadFieldContents() {
    // The table is cleared first so that rows from a previously loaded connection do not survive,
    // also when the new one is a server connection.
    fTablePanel.clearupFieldContents();
    if (fEthernetConnection.isClient()) { //this connection is a client connection
      // If the client button was not yet selected, this fires its listener, which proposes a local
      // TSAP. The setText below then overwrites that proposal with the stored value, and it also
      // covers the case where no event fired.
      fClientButton.setSelected(true);
      //local TSAP
      fClientLocalTsap.setText(fEthernetConnection.getLocalTsap());
      //remote TSAP
      fClientRemoteTsap.setText(fEthernetConnection.getRemoteTsap());
      //Server IP Address
      fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());
      fTablePanel.loadFieldContents(fEthernetConnection);

      //clear server panel
      fServerRemoteTsap.setText("");
      fAcceptAllIP.setSelected(false);
      fAcceptedIP.setEnabled(true);
      fAcceptedIP.setIP("");
      //show client panel
      fClientPanel.setVisible(true);
      fServerPanel.setVisible(false);

    }
    else { //this connection is a server connection
      // If this changes the selection, the server listener sets the TSAP and the OP box. The
      // explicit local-TSAP assignment below gives the stored value whether or not the listener
      // ran.
      fServerButton.setSelected(true);

    	//disabled
    	fServerLocalTsap.setText(fEthernetConnection.getLocalTsap());
    	// OP_TSAP.equals handles a null stored TSAP without an exception. The connection that
    	// holds OP_TSAP gets the box enabled and checked; any other gets it enabled only while no
    	// connection in the vector uses OP_TSAP.
    	if(OP_TSAP.equals(fEthernetConnection.getLocalTsap())){
    		fOPCheckBox.setEnabled(true);
    		fOPCheckBox.setSelected(true);
      }else{
      	fOPCheckBox.setEnabled(!isOPUsed());
      }
      //remote TSAP
      fServerRemoteTsap.setText(fEthernetConnection.getRemoteTsap());
      //accepted client IP Address
      if ( (fEthernetConnection.getAcceptedIP() == null || fEthernetConnection.getAcceptedIP().trim().length() == 0) &&
          !Util.isEmptyString(fEthernetConnection.getRemoteTsap())) {
        // Accept-all is chosen when the accepted IP is null or blank and Util.isEmptyString does
        // not report the remote TSAP as empty. For example, accepted IP "" with a filled-in remote
        // TSAP checks the box. Accepted IP "" with an empty remote TSAP leaves it unchecked and
        // shows an empty address. Checking the box fires its listener, which resets and disables
        // the address field.
        fAcceptAllIP.setSelected(true);
        fAcceptedIP.setIP("");
      }
      else {
        fAcceptAllIP.setSelected(false);
        fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
      }
      //clear client panel
      fClientRemoteTsap.setText("");
      fClientRemoteIP.setIP("");
      //show server panel
      fClientPanel.setVisible(false);
      fServerPanel.setVisible(true);
    }
    // This runs in both modes, after the table has been cleared and, for clients, refilled.
    fTablePanel.checkTheFirstRowOfTable();
    //set the keepAlivePanel's property
    fKeepAlivePanel.setKeepAliveInterval( fEthernetConnection.getAliveInterval() );
    // The panel is repacked because the shown section may have changed.
    Util.pack(this);
  }

  // resets all components to their default values
  private void iniComponentValue(){
    // The panel is reset to a fresh client connection. Selecting the client button may fire its
    // listener, after which a free local TSAP from the vector is set explicitly. The remote values
    // and the accepted IP are emptied, and the OP box is cleared and enabled only if OP_TSAP is
    // unused. The server's local TSAP field is not reset here.
    fClientButton.setSelected(true);
		fClientLocalTsap.setText(EthernetConfigurePanel.getFreeLocalTsap(fDataVector));
		fClientRemoteTsap.setText("");
		fClientRemoteIP.resetIP();
		fServerRemoteTsap.setText("");
		fOPCheckBox.setSelected(false);
		fOPCheckBox.setEnabled(!isOPUsed());
		fAcceptAllIP.setSelected(false);
		fAcceptedIP.setEnabled(true);
		fAcceptedIP.resetIP();
		fKeepAlivePanel.iniComponentValue();
		fTablePanel.checkTheFirstRowOfTable();
  }

  /**
   * This lets the owner enable or disable the OP box directly; loadFieldContents,
   * iniComponentValue and the server listener can later overwrite the setting.
   */
  public void setOPEnabled( boolean b ) {
    fOPCheckBox.setEnabled( b );
  }

  /**
   * This returns the live checkbox, so callers can read or change its state and add listeners.
   */
  public JCheckBox getOPCheckBox() {
    return fOPCheckBox;
  }

  /**
   * Check whether the input field contents are legal.
   *
   * @return <code>true</code> if legal , <code>false</code> if illegal.
   */
  @Override
  public boolean checkFieldContents() {
    //check client properties first if this connection set to client type
    if (fClientButton.isSelected()) {
      //check remote TSAP
      if (!EthernetConnectionUtil.isTSAPLegal(fClientRemoteTsap.getText(),false)) {
      	// Each failed check shows its own LogoError and returns at once, so the user sees only the
      	// first problem, in the order remote TSAP, remote IP, client/server conflict, module IP,
      	// table.
      	new LogoError(null,
            "ethernet.connectionConfigurePanel.illegalTsap",
                      "You must enter a correct TSAP.",
                      2,
                      0).display();

        return false;
      }
      //check remote IP
      if (!IPAddressJTextField.isIPAddressLegal(fClientRemoteIP.getIP())) {
          new LogoError(null,
              "ethernet.ethernetConfigurePanel.wrongAddress",
              "Please enter a valid IP.",
              2,
              0).display();
        return false;
      }
      //check client/server conflict
      if ( isClientServerConflict( fClientRemoteIP.getIP() ) ) {
    	  // The conflict search is given a remote IP that has already passed isIPAddressLegal.
    	  new LogoError(null,
            "ethernet.ethernetConfigurePanel.clientServerConflict",
                      "You can not specify an IP address as both slave and server, \nPlease choose another IP address.",
                      2,
                      0).display();
        return false;
      }

      //FURTHER CHECK---------------------------
      if ( null!=sModuleIPAddress && !""
            .equals(sModuleIPAddress) &&
            sModuleIPAddress.equals(fClientRemoteIP.getIP())) {
        // The label passed with the error joins the localized word for "Connection" and the
        // connection ID with no space, for example "Connection3" for ID 3 with the default text.
        String targetRemote = Language.getString("dialog.options.color.connection",
            "Connection") + String.valueOf( fEthernetConnection.getID() );
        Object[] info = new Object[] {targetRemote};
          new LogoError(null,
              "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
              "The module IP address can't be the same as the sever IP address.",
              info,
              2,
              0).display();
        return false;
      }

      //------------------------------------------
      //check data transfer panel
      return fTablePanel.checkFieldContents();
    }
    //check server properties
    else {
      //check remote TSAP
      if (!EthernetConnectionUtil.isTSAPLegal(fServerRemoteTsap.getText(),true)) {
    	  // In server mode isTSAPLegal is called with true as the second argument, where the
    	  // client branch passes false.
    	  new LogoError(null,
            "ethernet.connectionConfigurePanel.illegalTsap",
                      "You must enter a correct TSAP.",
                      2,
                      0).display();
        return false;
      }
      //check accepted IP
      if (!fAcceptAllIP.isSelected() && !IPAddressJTextField.isIPAddressLegal(
          fAcceptedIP.getIP())) {
    	  // The accepted IP is validated only when accept-all is off, because the field is emptied
    	  // and disabled otherwise.
    	  new LogoError(null,
            "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
                      "You must enter a correct IP.",
                      2,
                      0).display();
        return false;
      }

      //FURTHER CHECK ---------------------------
      if( sModuleIPAddress != null ) {
        // An accepted client IP equal to the module's own IP is rejected; a null or empty module
        // IP skips this test.
        if( !"".equals(sModuleIPAddress) && sModuleIPAddress.equals(fAcceptedIP.getIP()) ) {
          String targetRemote = Language.getString("dialog.options.color.connection",
              "Connection") + String.valueOf( fEthernetConnection.getID() );
          Object[] info = new Object[] {targetRemote};
          new LogoError(null,
              "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
              "The module IP address can't be the same as the accept IP address.",
              info,
              2,
              0).display();
          return false;
        }
      }

      //------------------------------------------

    }
    // Server mode has no data-transfer table to check, so it passes once its fields are accepted.
    return true;
  }

  /** Checks whether there is a Client/Server conflict for the connection with IP
      @param <code>ip</code> IP address
      @return <code>true</code> if there is a conflict
   */
  private boolean isClientServerConflict(String ip) {
    // Every connection in the shared vector is scanned. Connections with no local TSAP are
    // skipped, and so is the edited connection itself, compared by identity rather than equals. A
    // conflict is reported when another connection marked isForSlave already uses ip as its remote
    // IP. ip must be non-null, since equals is invoked on it.
    for (Iterator connIterator = fDataVector.iterator();
         connIterator.hasNext(); ) {
      EthernetConnection conn = (EthernetConnection) connIterator.next();
      //compare
      if (conn.getLocalTsap() == null) {
        continue;
      }
      if (conn == fEthernetConnection) {
        continue;
      }
      if ( conn.isForSlave() && ip.equals( conn.getRemoteIP() ) ) {
        return true;
      }
    }
    return false;
  }
  /**
  	Checks whether a connection already uses the OP TSAP
   */
  private boolean isOPUsed() {
    // This returns true as soon as any connection in the shared vector has OP_TSAP as its local
    // TSAP, including the edited one if the vector holds it; null TSAPs are skipped.
    for(Iterator itr = fDataVector.iterator();
          itr.hasNext(); ){
      EthernetConnection temp = (EthernetConnection)itr.next();
      if(temp.getLocalTsap() != null ) {
        if(temp.getLocalTsap().equals(OP_TSAP)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getHelpIdString() {
    // This yields "dialog.connectionConfigure.ClientConnection" or
    // "dialog.connectionConfigure.ServerConnection", following the radio buttons; when neither is
    // selected, the server id is returned.
    StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.");
    if (fClientButton.isSelected()) {
      buffer.append("ClientConnection");
    } else {
      buffer.append("ServerConnection");
    }

    return buffer.toString();
  }

  /**
   * The panel always reports itself as not resizable; its size is set through Util.pack whenever
   * the visible section changes.
   */
  @Override
  public boolean isResizable() {
    return false;
  }

}
