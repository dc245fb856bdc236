package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Configure the connection page panel
 * 
 */
public class ConnectionConfigurePanel extends DataInputPanel {
	//The ethernet connection whose contents will be displayed in this panel.
	protected EthernetConnection fEthernetConnection;

	protected AbstractDataTransferTablePanel fTablePanel;

	//The components on the client panel
	
//  LocalPropertiesPanel
	protected JTextField fClientLocalProperty;
//  RemotePropertiesPanel
	protected JTextField fClientRemoteProperty;
	//IP
	protected IPAddressJTextField fClientRemoteIP;
	
	//The components on the server panel
	//LocalPropertiesPanel
	protected JTextField fServerLocalProperty;
	protected JCheckBox fOPCheckBox;
	
	//RemotePropertiesPanel
	protected JTextField fServerRemoteProperty;
	//IP Panel 
	protected IPAddressJTextField fAcceptedIP;
	protected JCheckBox fAcceptAllIP;
	
	/* 
	 * These two windows contains the components displayed on 
	 * the client panel and the server panel respectively
	 */
	protected JPanel fClientPanel;
	protected JPanel fServerPanel;
	
	/* 
	 * so that you can get label string by property key and default value
	 * "ethernet.connectionConfigurePanel.localProperties" is key
	 * "Local Properties" is default value
	 */
	private String sLocalProperties = 
		Language.getString("ethernet.connectionConfigurePanel.localProperties", "Local Properties");
	
	private String sRemoteProperties = 
		Language.getString("ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
	
	private String sClient = 
		Language.getString("ethernet.connectionConfigurePanel.client", "Client");
	
	private String sServer = 
		Language.getString("ethernet.connectionConfigurePanel.server", "Server");
	
	private DataTransferAddressHandler addressHandler;
	
	/**
	 * IP address of the module
	 */
	protected String sModuleIPAddress;
	
	/**
	 * ethernet connection vector
	 */
	protected Vector<EthernetConnection> fDataVector;

	/**
	 * NetworkConfiguration
	 */
	protected NetworkConfiguration networkConfiguration;
	/**
	 * tsap length
	 */
	private static final int TSAP_LENGTH = 5;
	/**
	 * OP_TSAP
	 */
	private static final String OP_TSAP = Global.OP_TSAP;
	
	/**
	 * hardware information
	 */
	private Hardware fHardware;
	
	/**
	 * wiringDiagram
	 */
	private WiringDiagram fWiringDiagram;
	
	/**
	 * Constructor
	 */
	public ConnectionConfigurePanel(EthernetConnection connection,
			Vector<EthernetConnection> connVector, WiringDiagram wd,
			String moduleIPAddress) {

		// initialize the networkConfiguration property 
		fWiringDiagram = wd;
		// wd must be non-null. Its network info, hardware and the diagram itself must be set
		// before initialize(), because building the client panel's data transfer table reads
		// fHardware and fWiringDiagram.
		networkConfiguration = wd.getNetworkInfo();
		fHardware = wd.getHardware();
		addressHandler = new DataTransferAddressHandler(false);
		fDataVector = connVector;
		fEthernetConnection = connection;
		// initialize() calls setName(fEthernetConnection.toString()), so connection must be
		// non-null and assigned first. sModuleIPAddress is read only by checkFieldContents, so
		// setting it after initialize() is enough.
		initialize();
		sModuleIPAddress = moduleIPAddress;
	}
	
	/**
	 * Access method
	 * @return fEthernetConnection
	 */
	public EthernetConnection getEthernetConnection() {
		return fEthernetConnection;
	}
	
	public void setEthernetConnection(EthernetConnection connection,
			Vector<EthernetConnection> connVector, String moduleIPAddress) {
		
		fDataVector = connVector;
		fEthernetConnection = connection;
		// Only the references and the panel name change here. The widgets keep showing the
		// previous connection until loadFieldContents runs. The wiring diagram, hardware and
		// network configuration stay as given to the constructor.
		setName(fEthernetConnection.toString());
		sModuleIPAddress = moduleIPAddress;
	}
	
	/**
	 * Initializes the contents of the panel.
	 */
	protected void initialize() {
		setName(fEthernetConnection.toString());
		setLayout(new BorderLayout());

		// Must run before contentPanel is added below. Building the client card also creates
		// fTablePanel, which the load, store and check methods use.
		initContentPanel();
		// The returned panel is not added here. The call is made for its side effects: it creates
		// fClientButton and fServerButton and attaches their listeners. loadFieldContents,
		// storeFieldContents, checkFieldContents and getHelpIdString all dereference these
		// buttons.
		getConnectionTypePanel();
		add(contentPanel, BorderLayout.CENTER);
		add(getControlPanel(), BorderLayout.SOUTH);		
	}
	
	// contentPanel is the master panel ,which will contains two other panel,
	//they are clientPanel, serverPanel.
	//so need be initialize firstly.
	private void initContentPanel(){
	    //init contentPanel	 and set its layout
		contentPanel = new JPanel();
	    contentLayout = new CardLayout();
		contentPanel.setLayout(contentLayout);

		// clientPanel is content client,
		// serverPanel is content server
		fClientPanel = getClientPanel();
		fServerPanel = getServerPanel();

		// set border and background color for clientPanel and serverPanel
		fClientPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0,0));
		fServerPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0,0));
		
		fClientPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		fServerPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

		//add clientPanel and serverPanel as cards
		contentPanel.add(FCLIENTPANEL_NAME ,fClientPanel);
		// The client card is added first, so CardLayout shows it until loadFieldContents picks a
		// card by these names.
		contentPanel.add(FSERVERPANEL_NAME ,fServerPanel);
	}
	
	/**
	 * Card keys passed to contentLayout.show in loadFieldContents. They must match the names used
	 * when the cards were added.
	 */
	static final protected String FCLIENTPANEL_NAME = "FCLIENTPANEL_NAME";
	static final protected String FSERVERPANEL_NAME = "FSERVERPANEL_NAME";
	protected JPanel contentPanel;//its default is fclientpanel
	protected CardLayout contentLayout;//contentPanel's layout 
	 
	/**
	 * Sets up the control panel.
	 * @return An empty vertical raster panel placed at the bottom.
	 */
	protected JPanel getControlPanel() {
		return new VerticalRasterPanel();
	}

    /**
     * get the serverPanel content
     * @see #getClientPanel()
     */
	protected JPanel getServerPanel() {
		return getServerPropertiesPanel();
	}
	
  /**
   * get the clientPanel content
   * @see #getServerPanel()
   */
	protected JPanel getClientPanel() {
		JPanel clientPanel = new JPanel();
		clientPanel.setLayout(new BorderLayout());
		clientPanel.add(getClientPropertiesPanel(), BorderLayout.NORTH);
		// The table goes in CENTER so it takes the extra space when the dialog is resized, while
		// the TSAP and IP rows keep their preferred height.
		clientPanel.add(getDataTransferPanel(), BorderLayout.CENTER);
		
		return clientPanel;
	}
	
	/**
	 * Sets up the connection panel.
	 * @return The connection panel which is used to display a client 
	 * radiobutton and a server radiobutton, and these two radiobuttons
	 * are added into the buttonGroup.
	 */
	protected JPanel getConnectionTypePanel() {
		LogoSettingTitlePanel fConnectionTypePanel = 
			new LogoSettingTitlePanel(
			"ethernet.connectionConfigurePanel.connectionType",
			"Connection Type", 
			true);
		
		Dimension dimension = new Dimension(
				RasterConstants.RASTER_SIZE * 25, 
				RasterConstants.JRADIO_BUTTON_HIEGHT);
		
		//client radiobutton and server radiobutton
		//are contained in the buttonGroup 		
		ButtonGroup connectionGroup = new ButtonGroup();
		
		fClientButton = 
			new JRadioButton(
				Language.getString(
						"ethernet.connectionConfigurePanel.clientConnettion", 
						"Client Connection: request data transfer between the local PLC and a remote PLC"));
		fClientButton.setPreferredSize(dimension);
		fServerButton =	
			new JRadioButton(			
				Language.getString(
						"ethernet.connectionConfigurePanel.serverConnettion", 
							   "Server Connection: respond to connection requests from remote clients"));
		fServerButton.setPreferredSize(dimension);
		
		//if set clientPanel, then: set local TSAP use a freeString
		//and show a clientPanel, hide a serverPanel
		fClientButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					
					// Only S7 connections get a local TSAP proposed. For other connections the
					// client TSAP field keeps whatever it held. The OP TSAP belongs to the server
					// side, so a client reuses the connection's own TSAP only when it is non-null
					// and not OP_TSAP. Otherwise it asks the network configuration for a free one.
					if (fEthernetConnection.isS7Connection()) {
						if ((fEthernetConnection.getLocalTsap() != null) 
								&&
							(!fEthernetConnection.getLocalTsap().equals(OP_TSAP))){
							
							fClientLocalProperty
									.setText(fEthernetConnection.getLocalTsap());
							
						}
						else {
							fClientLocalProperty
									.setText(networkConfiguration
											.getFreeLocalTsap(fEthernetConnection));									

						}

					}

					// The radio listeners switch cards by visibility, while loadFieldContents uses
					// contentLayout.show. Either way exactly one of the two cards is visible
					// afterwards.
					fClientPanel.setVisible(true);
					fServerPanel.setVisible(false);
					Util.pack(ConnectionConfigurePanel.this);
				}
			}			
		});
		
		//if set serverPanel, then: set local TSAP use a freeString
		//and show a serverPanel, hide a clientPanel	
		fServerButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange() == ItemEvent.SELECTED){					
					if (fEthernetConnection.isS7Connection()) {
										        
						// A null local TSAP gets a free one. Any existing TSAP, including OP_TSAP,
						// is shown as is and drives the OP check box.
						if (fEthernetConnection.getLocalTsap() == null) {
							fServerLocalProperty
									.setText(networkConfiguration
											.getFreeLocalTsap(fEthernetConnection));
						} else {
							this.setLocalTsapForServer(fEthernetConnection);
							
						}
					}
					fClientPanel.setVisible(false);
					fServerPanel.setVisible(true);
					Util.pack(ConnectionConfigurePanel.this);
				}		
			}
			
			
			// The parameter shadows the field but is always passed the same object.
			private void setLocalTsapForServer(final EthernetConnection fEthernetConnection) {
			    fServerLocalProperty
					.setText(fEthernetConnection.getLocalTsap());
				//when the fEthernetConnection's LocalTsap is the Default Tsap
				if (fEthernetConnection.getLocalTsap().equals(OP_TSAP)) {
					// Selecting the box fires its listener, which writes OP_TSAP into the field
					// again, so the text stays consistent.
					fOPCheckBox.setSelected(true);
				} else {
					fOPCheckBox.setSelected(false);
					//the OPCheckBox is only enabled when no connection uses the OP Tsap yet
					fOPCheckBox.setEnabled(!isOPUsed());
				}
			}
		});
		
		connectionGroup.add(fClientButton);		
		connectionGroup.add(fServerButton);
		
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		contentPanel.add(fClientButton);
		contentPanel.add(fServerButton);
		fConnectionTypePanel.getContentPane().add(contentPanel);		
		
		return fConnectionTypePanel;
	}
	
	
	
	/**
	 * This JPanel have 2 components: local properties panel, remote properties panel.
	 * @see #getServerPropertiesPanel()
	 */
	protected JPanel getClientPropertiesPanel() {
		JPanel propertiesPanel = new JPanel(new BorderLayout());
		
		propertiesPanel.add(getClientLocalPanel(), BorderLayout.NORTH);
		propertiesPanel.add(getClientRemotePanel(), BorderLayout.CENTER);
		
		return propertiesPanel;
	}
	
	/**
	 * This JPanel have 2 components: local properties panel, remote properties panel.
	 * @see #getClientPropertiesPanel()
	 */
	protected JPanel getServerPropertiesPanel() {
		JPanel propertiesPanel = new JPanel(new BorderLayout());
		propertiesPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		sServerLocalPanel = getServerLocalPanel();
		propertiesPanel.add(sServerLocalPanel, BorderLayout.CENTER);
		
		sServerRemotePanel = getServerRemotePanel();
		propertiesPanel.add(sServerRemotePanel, BorderLayout.SOUTH);
		return propertiesPanel;
	}
	
	
	
	/***********************************************************************
	 *                         clientPanel
	 ***********************************************************************/
	/**  
	 * get the Client LocalPanel
	 * @see #getServerLocalPanel()
	 */
	private LogoSettingTitlePanel getClientLocalPanel() {
		//local properties panel
		LogoSettingTitlePanel local = new LogoSettingTitlePanel(sLocalProperties
				 + " (" + sClient + ")");
		//cLocal TSAP
		//create a horizontalRasterPanel to contain TSAP label and TSAP textfield
		JLabel TSAPLabel = new JLabel(
				Language.getString(
				"ethernet.connectionConfigurePanel.tsap",
				"TSAP:"));
		TSAPLabel.setPreferredSize((
				new Dimension(
					RasterConstants.RASTER_SIZE * 3, 
					RasterConstants.LABEL_HEIGHT)));
		fClientLocalProperty = new JTextField();
		fClientLocalProperty.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 3,
						RasterConstants.JTEXT_FIELD_HEIGHT));
		// Not editable. The local TSAP only ever comes from the connection, from getFreeLocalTsap,
		// or from OP_TSAP via the OP check box.
		fClientLocalProperty.setEditable(false);
		
		HorizontalRasterPanel TSAPPanel = new HorizontalRasterPanel();
		TSAPPanel.add(TSAPLabel);
		TSAPPanel.add(fClientLocalProperty);
		
		local.getContentPane().add(TSAPPanel); 
		
		return local;		
	}	
	protected JLabel lblRemoteServerProperty;
	/**
	 * get the Client RemotePanel
	 * @see #getServerRemotePanel()
	 */
	protected LogoSettingTitlePanel getClientRemotePanel() {
		//remote properties panel
		LogoSettingTitlePanel remote = new LogoSettingTitlePanel(sRemoteProperties
				+ " (" + sServer + ")");
		
		//cRemote TSAP
		//create a horizontalRasterPanel to contain TSAP label and TSAP textfield
		lblRemoteServerProperty = new JLabel(
				Language.getString(
				"ethernet.connectionConfigurePanel.tsap",
				"TSAP:"));
		lblRemoteServerProperty.setPreferredSize((
				new Dimension(
					RasterConstants.RASTER_SIZE * 3, 
					RasterConstants.LABEL_HEIGHT)));
		fClientRemoteProperty = new JTextField();
		fClientRemoteProperty.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 5,
						RasterConstants.JTEXT_FIELD_HEIGHT));		
		HorizontalRasterPanel TSAPPanel = new HorizontalRasterPanel();
		TSAPPanel.add(lblRemoteServerProperty);
		TSAPPanel.add(fClientRemoteProperty);
		
		//IP
		JLabel ipAddressLabel = new JLabel(
				Language.getString(
						"ethernet.tcpSettingPanel.columnIPAddress",
						"IP Address"));
		ipAddressLabel.setPreferredSize((
				new Dimension(
						RasterConstants.RASTER_SIZE * 3,
						RasterConstants.LABEL_HEIGHT)));
		fClientRemoteIP = new IPAddressJTextField();
		fClientRemoteIP.setPreferredSize((
				new Dimension(
						RasterConstants.RASTER_SIZE * 5,
						RasterConstants.JTEXT_FIELD_HEIGHT)));
		HorizontalRasterPanel ipAddressPanel = new HorizontalRasterPanel();
		ipAddressPanel.add(ipAddressLabel);
		ipAddressPanel.add(fClientRemoteIP);
		
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		contentPanel.add(TSAPPanel);
		contentPanel.add(ipAddressPanel);
		
		remote.getContentPane().add(contentPanel);		
		return remote;		
	}
	
	/***********************************************************************
	 *                         serverPanel
	 ***********************************************************************/
	protected JPanel sServerLocalPanel;
	/**
	 * get the Server LocalPanel
	 * include:
	 * 1 the local TSAP
	 * 2 the option to use the OP TSAP (OP_TSAP) 
	 * 3 accept the clients IP
	 * @see #getClientLocalPanel()
	 */
	protected LogoSettingTitlePanel getServerLocalPanel() {
		//local properties panel
		LogoSettingTitlePanel server = new LogoSettingTitlePanel(sLocalProperties + 
				" (" + sServer + ")");		
		//cLocal TSAP
		//create a Horizontal RasterPanel to contain Local label and textfield
		HorizontalRasterPanel TSAPPanel = new HorizontalRasterPanel();
		this.lblLocalServerProperty = new JLabel(
				Language.getString(
				"ethernet.connectionConfigurePanel.tsap",
				"TSAP:"));
		fServerLocalProperty = new JTextField();
		fServerLocalProperty.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 3,
						RasterConstants.JTEXT_FIELD_HEIGHT));
		
		// Not editable for the same reason as the client local TSAP field.
		fServerLocalProperty.setEditable(false);
		
		TSAPPanel.add(this.lblLocalServerProperty);
		TSAPPanel.add(fServerLocalProperty);
		
		//OP
		//create OPPanel
		fOPCheckBox = new JCheckBox(
				Language.getString(
						"ethernet.connectionConfigurePanel.op", 
						"Connect with an Operator Panel (OP)"));
		fOPCheckBox.setPreferredSize((
				new Dimension(
						RasterConstants.RASTER_SIZE * 12,
						RasterConstants.JCHECK_BOX_HEIGHT)));
				
		// Unchecking restores the TSAP the connection held when it was last stored, unless that
		// was OP_TSAP or null. In that case a free TSAP is requested. Edits made in this dialog
		// reach the connection only through storeSpecificProperties.
		fOPCheckBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange() == ItemEvent.SELECTED){
					//set the local TSAP to global constant OP_TSAP	
					fServerLocalProperty.setText(OP_TSAP);
				}
				else{
					//check wheather fEthernetConnection.localTsap is OP_TSAP
					if ((fEthernetConnection.getLocalTsap() != null) 
							&&
						(!fEthernetConnection.getLocalTsap().equals(OP_TSAP))){
						
						fServerLocalProperty
								.setText(fEthernetConnection.getLocalTsap());
						
					}
					else {
						//set local TSAP use a freeString
						fServerLocalProperty.setText(networkConfiguration
								.getFreeLocalTsap(fEthernetConnection));
					}					
				}
			}
		});
		
		HorizontalRasterPanel OPPanel = new HorizontalRasterPanel();
		OPPanel.addHorizontalRasterGaps(2);
		OPPanel.add(fOPCheckBox);
		//Accept All the Ip's
		fAcceptAllIP = 
			new JCheckBox(
				Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests",
							   "Accept all connection requests"));
		fAcceptAllIP.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 12,
						RasterConstants.JCHECK_BOX_HEIGHT));
		fAcceptAllIP.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// Accept-all clears and disables the single-client IP. storeFieldContents then
				// records an empty accepted IP instead of reading this field.
				if(e.getStateChange() == ItemEvent.SELECTED){
					fAcceptedIP.resetIP();
					fAcceptedIP.setEnabled(false);
				}
				else{
					fAcceptedIP.setEnabled(true);
				}				
			}
		});
		HorizontalRasterPanel acceptAllIPPanel = 
			new HorizontalRasterPanel();
		acceptAllIPPanel.addHorizontalRasterGaps(2);
		acceptAllIPPanel.add(fAcceptAllIP);
		
		//IP
		JLabel IPLabel = new JLabel(
				Language.getString(
						"ethernet.connectionConfigurePanel.acceptOneIP",
						"Accept connection requests from the following client only:"));
		
		fAcceptedIP = new IPAddressJTextField();
		Dimension IPLabelDimension = new Dimension(RasterConstants.RASTER_SIZE * 5, 
											RasterConstants.JTEXT_FIELD_HEIGHT);
		fAcceptedIP.setPreferredSize(IPLabelDimension);		
		HorizontalRasterPanel IPPanel = new HorizontalRasterPanel();
		IPPanel.addHorizontalRasterGaps(2);
		IPPanel.add(IPLabel);		
		IPPanel.add(fAcceptedIP);	
		
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();
		contentPanel.add(TSAPPanel);
		contentPanel.add(OPPanel);
		contentPanel.add(acceptAllIPPanel);
		contentPanel.add(IPPanel);
		
		server.getContentPane().add(contentPanel);		
		
		return server;		
	}
	
	protected JPanel sServerRemotePanel;
	/**
	 * get the Server RemotePanel
	 * @see #getClientRemotePanel()
	 */
	
	private LogoSettingTitlePanel getServerRemotePanel() {
		
		LogoSettingTitlePanel remote = new LogoSettingTitlePanel(sRemoteProperties
				+ " (" + sClient + ")");
		
		fServerRemoteProperty = new JTextField();
		fServerRemoteProperty.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 3,
						RasterConstants.JTEXT_FIELD_HEIGHT));
		
		HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();				
		horizontalRasterPanel.add(new JLabel(Language.getString("ethernet.connectionConfigurePanel.tsap", "TSAP:")));
		horizontalRasterPanel.add(fServerRemoteProperty);		
		
		remote.getContentPane().add(horizontalRasterPanel);
		
		return remote;		
	}
	/**
	 * get the Client dataTransferPanel
	 * @see #getClientRemotePanel()
	 */
	protected LogoSettingTitlePanel getDataTransferPanel() {
		// data Transfer Panel
			
		LogoSettingTitlePanel dataTransferPanel = new LogoSettingTitlePanel(
				"ethernet.connectionConfigurePanel.dataTransfer_simple", 
				"Data Transfer", true);

		
		//dataTransferTable panel
		fTablePanel = 
			initDataTransferTablePanel(fHardware, false, fWiringDiagram);
				
		// Width is fixed to 30 raster units and height is cut to three quarters of the table's
		// natural height; for example, 400 becomes 300. The scroll pane shows the remaining rows.
		fTablePanel.setPreferredSize(
				new Dimension(
						RasterConstants.RASTER_SIZE * 30, 
						fTablePanel.getPreferredSize().height * 3 / 4));
		
		JScrollPane jScrollPane = new JScrollPane(
				fTablePanel);		
		dataTransferPanel.getContentPane().add(jScrollPane);			
		return dataTransferPanel;	
	}
	
	/**
	 * @return the hardware of the wiring diagram this connection belongs to
	 */
	protected Hardware getHardware() {
		return fHardware;
	}
	
	/**
	 * Creates and returns the table panel for specified hardware type.
	 * @param hardware Hardware information
	 * @param isAddressHandlerDevtype Flag to handle device address
	 * @param wiringDiagram WiringDiagram
	 * @return DataTransferTabelPanel Instance of NonLogoDataTransferJTablePanel
	 */
	protected AbstractDataTransferTablePanel initDataTransferTablePanel(
	        Hardware hardware, boolean isAddressHandlerDevtype, WiringDiagram wiringDiagram) {
        // The row count comes from the hardware's "dataTransferNumber" property. This handler is
        // separate from the addressHandler field.
        return new NonLogoDataTransferJTablePanel(
    					new DataTransferRasterJTable(), 
    					hardware.getIntProperty("dataTransferNumber"),
    					new DataTransferAddressHandler(isAddressHandlerDevtype), 
    					wiringDiagram,
    					null);
    }
    
	/**
	 * Store the data into the EthernetConnection.
	 * @see #loadFieldContents()
	 */	
	public void storeFieldContents() {
		// The client flag is written before storeSpecificProperties, which picks the TSAP fields
		// by the same button state.
		fEthernetConnection.setClient(fClientButton.isSelected());
		if (fClientButton.isSelected()) {
			//used only by server
			fEthernetConnection.setAcceptedIP(null);
			//used only by client
			fEthernetConnection.setRemoteIP(fClientRemoteIP.getIP());
			
			fTablePanel.storeFieldContents(fEthernetConnection);
		} else {
			fEthernetConnection.setRemoteIP(null);			
			if (fAcceptAllIP.isSelected()) {				
				// An empty string, not null, marks "accept all". loadFieldContents checks the box
				// again for a blank accepted IP when a remote TSAP exists.
				fEthernetConnection.setAcceptedIP("");
			} else {		
				fEthernetConnection.setAcceptedIP(fAcceptedIP.getIP());
			}
		}
		storeSpecificProperties(); // Call specific logic here
	}

	
	/**
	 * Load the content from EthernetConnection.
	 * @see #storeFieldContents()
	 */
	public void loadFieldContents() {
			
		// clear all
		fTablePanel.clearupFieldContents();
	
		//Load value from EthernetConnection		
		if (fEthernetConnection.isClient()) {
			//default set clientPanel
			fClientButton.setSelected(true);
			//set value for clientPanel
			fClientLocalProperty.setText(fEthernetConnection.getLocalTsap());
			fClientRemoteProperty.setText(fEthernetConnection.getRemoteTsap());
			fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());
			fTablePanel.loadFieldContents(fEthernetConnection);
						
			//set serverPanel remoteProperties
			fServerRemoteProperty.setText("");
			// The explicit setEnabled covers the case where the box was already unchecked, because
			// then no ItemEvent fires.
			fAcceptAllIP.setSelected(false);			
			fAcceptedIP.setEnabled(true);
			//when the connection is client, the textfield of accepted ip address is empty
			fAcceptedIP.setIP("");
			
			//show contentPanel  ---> set the W & H of dialog to value of clientPanel
			contentPanel.setPreferredSize(
					new Dimension(
							RasterConstants.RASTER_SIZE * 32, 
					        RasterConstants.RASTER_SIZE * 23));
			contentLayout.show(contentPanel,FCLIENTPANEL_NAME);
		} else {
			//default set serverPanel
			fServerButton.setSelected(true);
			//set value for serverPanel
			fServerLocalProperty.setText(fEthernetConnection.getLocalTsap());
			//when the fEthernetConnection's LocalTsap is the Default Tsap
			fOPCheckBox.setSelected(
					OP_TSAP.equals(fEthernetConnection.getLocalTsap()));
			//otherwise the OPCheckBox is only enabled when no connection uses the OP Tsap yet
			if(OP_TSAP.equals(fEthernetConnection.getLocalTsap())){
				fOPCheckBox.setEnabled(true);
			}
			else{
				fOPCheckBox.setEnabled(!isOPUsed());
			}
			
			fServerRemoteProperty.setText(fEthernetConnection.getRemoteTsap());
			//accept all requests only when no accepted IP is set and a remote Tsap exists
			if ((fEthernetConnection.getAcceptedIP() != null &&
			        fEthernetConnection.getAcceptedIP().trim().length() != 0) ||
			        Util.isEmptyString(fEthernetConnection.getRemoteTsap())) {
				fAcceptAllIP.setSelected(false);
				fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
			} else {
				fAcceptAllIP.setSelected(true);
				fAcceptedIP.setIP("");
			}
			fClientRemoteProperty.setText("");
			fClientRemoteIP.setIP("");
			//show contentPanel ---> set the W & H of dialog to value of serverPanel
			contentPanel.setPreferredSize(
					new Dimension(
							RasterConstants.RASTER_SIZE * 15, 
					        RasterConstants.RASTER_SIZE * 9));
			contentLayout.show(contentPanel,FSERVERPANEL_NAME);
		}
		fTablePanel.checkTheFirstRowOfTable();
		
		Util.pack(this);
	}
	


	/**
	 * Checks whether all fields in the panel contains the correct contents.
	 * @return Whether the check is successful or not 
	 */
	public boolean checkFieldContents() {
		// TSAP checks run first. Each failing check shows one error and returns at once, so only
		// the first problem is reported.
		boolean ret = checkSpecificProperties(); // Call specific logic here
		if (!ret) {
			return false;
		}
		if (fClientButton.isSelected()) {
			// Client order: IP syntax, then conflict with slave connections, then equality with
			// the module's own IP, then the table contents.
			if (!IPAddressJTextField.isIPAddressLegal(fClientRemoteIP.getIP())) {
				//the IP is illegal
				new LogoError(null, 
							  "ethernet.ethernetConfigurePanel.wrongAddress",
							  "Please enter a valid IP.", 
							  JOptionPane.WARNING_MESSAGE, 
							  LogoError.OK).display();
				return false;
			} else if (isClientServerConflict(fClientRemoteIP.getIP())) {
				//only can be specified as one side (server or client)
				new LogoError(null, 
							  "ethernet.ethernetConfigurePanel.clientServerConflict",
							  "You can not specify an IP address as both slave and server, \nPlease choose another IP address.", 
							  JOptionPane.WARNING_MESSAGE, 
							  LogoError.OK).display();
				return false;
		    } else if (sModuleIPAddress != null && !"".equals(sModuleIPAddress) && sModuleIPAddress.equals(fClientRemoteIP.getIP())) {
				
				// The connection label and ID are concatenated without a space; for example, ID 3
				// gives "Connection3".
				String targetRemote = 
					Language.getString("dialog.options.color.connection", "Connection") 
						+ String.valueOf(fEthernetConnection.getID());				
				Object[] info = {targetRemote};
				
				// Show warning when the remote address is the same as the module's address
				new LogoError(
						null, 
						"ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
						"The module IP address can't be the same as the sever IP address.", 
						info, 
						JOptionPane.WARNING_MESSAGE, 
						LogoError.OK).display();
				return false;
		      } else {
				return fTablePanel.checkFieldContents();
		      }
		} else {
			
		//server
		    if (!fAcceptAllIP.isSelected() && 
			!IPAddressJTextField.isIPAddressLegal(fAcceptedIP.getIP())) {
				//the client IP is illegal
				new LogoError(null, 
							  "ethernet.ipAndConnectionPanel.wrongAddressInConnection",
							  "You must enter a correct IP.", 
							  JOptionPane.WARNING_MESSAGE, 
							  LogoError.OK).display();
				return false;
			} else if (sModuleIPAddress != null && 
					   !"".equals(sModuleIPAddress) && 
					   sModuleIPAddress.equals(fAcceptedIP.getIP())) {
				
				String targetRemote = 
					Language.getString("dialog.options.color.connection", "Connection") 
						+ String.valueOf(fEthernetConnection.getID());				
				Object[] info = {targetRemote};
				
				// Show warning when the accepted address is the same as the module's address
				new LogoError(
						null, 
						"ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
						"The module IP address can't be the same as the accept IP address.", 
						info, 
						JOptionPane.WARNING_MESSAGE, 
						LogoError.OK).display();
			      return false;
			  
			} else {
				return true;
			}
		}
	}
	
	/*
	 * check the client and server properties 
	 */
	protected boolean checkSpecificProperties() {
		//when it is a Client
		if (fClientButton.isSelected()) {
			//when the client  remoteTsap is illegal
			if (!EthernetConnectionUtil.isTSAPLegal(fClientRemoteProperty.getText(), false)) {
				new LogoError(null, 
						  	  "ethernet.connectionConfigurePanel.illegalTsap", 
						  	  "You must enter a correct TSAP.", 
						  	  JOptionPane.WARNING_MESSAGE, 
						  	  LogoError.OK).display();
				return false;
			}
		} else {
			// when serverRemoteTsap is illegal
			if (!EthernetConnectionUtil.isTSAPLegal(fServerRemoteProperty.getText(), true)) {
				new LogoError(null, 
						  	  "ethernet.connectionConfigurePanel.illegalTsap",
							  "You must enter a correct TSAP.",
						  	  JOptionPane.WARNING_MESSAGE,
							  LogoError.OK).display();
				return false;
			}
		}
		return true;
	}
		
	protected void storeSpecificProperties() {
		if (fClientButton.isSelected()) { // Use client Properties
			fEthernetConnection.setLocalTsap(fClientLocalProperty.getText());
			// Only the remote TSAP is upper-cased. The local TSAP comes from a non-editable field
			// and is stored as shown.
			fEthernetConnection.setRemoteTsap(
					fClientRemoteProperty.getText().toUpperCase());
		} else {
			fEthernetConnection.setLocalTsap(fServerLocalProperty.getText());
			fEthernetConnection.setRemoteTsap(
					fServerRemoteProperty.getText().toUpperCase());
		}		
	}

	/**
	 *  Check whether another slave connection already uses the given IP as its remote IP
	 */
	protected boolean isClientServerConflict(String ip) {
		// Entries with no local TSAP, this connection itself (by identity) and non-slave
		// connections are ignored. An empty vector never conflicts. ip must be non-null because
		// equals is called on it.
		Iterator connIterator = fDataVector.iterator();
		while (connIterator.hasNext()) {
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			if ((conn.getLocalTsap() != null) 
					&& 
				(conn != fEthernetConnection) 
			    && 
			   (conn.isForSlave())) {
				if (ip.equals(conn.getRemoteIP())) {
					return true;
				}
			}
		}		
		return false;	
	}
	
	/**
	 * return true if OP_TSAP is already used
	 */
	private boolean isOPUsed(){
		// This scans every entry, including the edited connection, and returns on the first match.
		// An empty vector gives false.
		for(EthernetConnection connection : fDataVector){
			if ((connection.getLocalTsap() != null)&&
					(connection.getLocalTsap().equals(OP_TSAP))){
					return true;
			}
		}		
		return false;		
	}	
	/**
	 * Returns the help id for the client or server connection.
	 */
	public String getHelpIdString() {
		// The result is "dialog.connectionConfigure.ClientConnection" or
		// "dialog.connectionConfigure.ServerConnection", depending on the selected radio button.
		StringBuffer buffer = new StringBuffer(
				"dialog.connectionConfigure.");
			
		if (fClientButton.isSelected()) {
			buffer.append("ClientConnection");			
		} else {
			buffer.append("ServerConnection");
		}		
		return buffer.toString();
	}
	
	//the panel can be resized
	public boolean isResizable() {
		return true;
	}
	protected JLabel lblLocalServerProperty;
	protected JRadioButton fClientButton;
	protected JRadioButton fServerButton;

}
