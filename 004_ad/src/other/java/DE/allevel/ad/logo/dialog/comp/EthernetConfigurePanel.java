/*
 * Edits the module's Ethernet settings: its own IP address, subnet mask and gateway, plus a list
 * of peer-to-peer connections shown as children of one root node in a tree. loadFieldContents must
 * run before checkFieldContents, storeFieldContents or any tree action, because it fills the
 * fields and creates the working copy of the connections that the other methods read. Each tree
 * child wraps the same EthernetConnection object that sits in that working copy, so edits made
 * through the tree or the connection dialog change the copy directly. checkFieldContents validates
 * the addresses and the user-created connections, and storeFieldContents writes the fields and the
 * copy back to the wiring diagram's network configuration.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class EthernetConfigurePanel extends DataInputPanel {

	private LogoSettingTitlePanel fAddressPanel = null;
	private LogoSettingTitlePanel fConnectionPanel = null;
	private IPAddressJTextField fIPAddressJTextField;
	private IPAddressJTextField fSubnetMaskJTextField;
	private IPAddressJTextField fGatewayJTextField;
	private ConnectionConfigurePanel fConConfigPanel;
	
	private LogoDrawing fLogoDrawing;
	private Hardware fHardware;
	private ConnectionTree fConTree;
	/**
	 * Working copy of the connections, null until loadFieldContents runs; the tree nodes' user
	 * objects are these same objects, and storeFieldContents hands this vector to the model.
	 */
	private Vector<EthernetConnection> fDataVector;

	/**
	 * First local TSAP value tried by getFreeLocalTsap; with no connections it gives "20.00".
	 */
	private final static int TSAP_INITIA_VALUE = 0x20;  

	public EthernetConfigurePanel(LogoDrawing logoDrawing){

		fLogoDrawing = logoDrawing;
		// The hardware is read once here, and its "maximumConnections" property caps both ID
		// search and adding from the tree.
		fHardware = fLogoDrawing.getWiringDiagram().getHardware();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		this.setLayout(new LogoGridBagLayout());
		this.setName(Language.getString("ethernet.ethernetConfigurePanel.title"));
		
		LogoGridBagConstraints constraints = new LogoGridBagConstraints();
		constraints.fill = LogoGridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		JPanel panel = getAddressPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		// The address panel goes in row 0 and the connection panel in row 1 below it; since
		// getConnectionPanel itself calls the lazy getAddressPanel, the add order does not affect
		// sizing.
		this.add(panel, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 2;
		this.add(getConnectionPanel(), constraints);
	}

	/**
	 * This method initializes address panel
	 * 
	 * @return LogoSettingTitlePanel
	 */
	private LogoSettingTitlePanel getAddressPanel() {

		// Built lazily; repeated calls return the same panel, which getConnectionPanel relies on
		// when it reads the preferred size.
		if (fAddressPanel == null) {

		    Dimension addressDimension=new Dimension(120,20);
		    
			fAddressPanel = new LogoSettingTitlePanel("ethernet.ethernetConfigurePanel.addressPanel",
												   "Module Address",
												   true);
			fAddressPanel.getContentPane().setLayout(new LogoGridBagLayout());
			// 1 row
			LogoGridBagConstraints constraints = new LogoGridBagConstraints();
			constraints.fill = LogoGridBagConstraints.HORIZONTAL;
			constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
			constraints.gridx = 0;
			constraints.gridy = 0;
			fAddressPanel.getContentPane().add(new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel")), constraints);
			constraints.gridx = 1;
			constraints.gridy = 0;
			fIPAddressJTextField = new IPAddressJTextField();
			fAddressPanel.getContentPane().add(fIPAddressJTextField, constraints);
            // set default size
            fIPAddressJTextField.setPreferredSize(addressDimension);

			// 2 row
			constraints.gridx = 0;
			constraints.gridy = 1;
			fAddressPanel.getContentPane().add(new JLabel(Language.getString("ethernet.ethernetConfigurePanel.subnetMask")), constraints);
			constraints.gridx = 1;
			constraints.gridy = 1;
			// The subnet field is a SubnetMaskJTextField held in an IPAddressJTextField variable,
			// so checkFieldContents can call the static SubnetMaskJTextField.isSubnetLegal on its
			// text.
			fSubnetMaskJTextField = new SubnetMaskJTextField();
            // set default size
			fSubnetMaskJTextField.setPreferredSize(addressDimension);
            
			// set max first segment
			fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
			fAddressPanel.getContentPane().add(fSubnetMaskJTextField, constraints);
			
			// 3 row
			constraints.gridx = 0;
			constraints.gridy = 2;
			fAddressPanel.getContentPane().add(new JLabel(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask")), constraints);
			constraints.gridx = 1;
			constraints.gridy = 2;
			fGatewayJTextField = new IPAddressJTextField();
            // set default size
			fGatewayJTextField.setPreferredSize(addressDimension);
            fAddressPanel.getContentPane().add(fGatewayJTextField, constraints);
		}
		return fAddressPanel;
	}

	/**
	 * This method initializes connection panel
	 * 
	 * @return LogoSettingTitlePanel
	 */
	private LogoSettingTitlePanel getConnectionPanel() {

		if (fConnectionPanel == null) {

			fConnectionPanel = new LogoSettingTitlePanel("ethernet.ethernetConfigurePanel.connectionTitle",
													  "Peer-to-Peer Connections",
													  true);
			
			// The root node only carries the localized label, with "Ethernet Connections" as the
			// fallback; the connections become its children in loadFieldContents and
			// addConnection.
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(Language.getString("extra.ethernet.connections",
																						"Ethernet Connections"));
			
			fConTree = new ConnectionTree(rootNode);
			fConTree.setCellRenderer(new ConnectionCellRenderer());
			
			JScrollPane scrollPane = new JScrollPane();
			Dimension dimension = scrollPane.getPreferredSize();
			// set height and width
			dimension.width = getAddressPanel().getPreferredSize().width;
			// The scroll pane matches the address panel's width and is twice its height, e.g. a
			// 200x90 address panel gives a 200x180 tree area.
			dimension.height = getAddressPanel().getPreferredSize().height * 2;
			scrollPane.setPreferredSize(dimension);	
			
			scrollPane.setWheelScrollingEnabled(true);
			scrollPane.setViewportView(fConTree);
			fConnectionPanel.add(scrollPane);
		}
	
		return fConnectionPanel;
	}
	

	/**
	 * Check if all parameter are ok.
	 */
	@Override
	public boolean checkFieldContents() {
		
		// nothing configured at all is accepted
		if (fIPAddressJTextField.getIP().equals("") &&
		    fGatewayJTextField.getIP().equals("") &&
		    fSubnetMaskJTextField.getIP().equals("") &&
		    fDataVector.size() == 0){
			// Everything empty and no connections counts as valid; fDataVector must already be
			// loaded here or the size call fails.
			return true;
		}
		else if (!IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP()) ||
			     !IPAddressJTextField.isIPAddressLegal(fSubnetMaskJTextField.getIP()) ||
				 !(Util.isEmptyString(fGatewayJTextField.getIP()) || 
				   fGatewayJTextField.getIP().equals("   .   .   .   ") || 
				   IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP()))) {
			// Reached when the IP or subnet text fails isIPAddressLegal, or when the gateway is
			// neither empty, nor the blank pattern "   .   .   .   ", nor legal, so only the
			// gateway may be left unset.
			new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP.", 
							2, 0).display();
			return false;
		}
		// check for valid subnet mask
		else if( !SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())) {
			// The mask test runs only after the generic address check has passed for the mask
			// text.
			new LogoError( null, 
							"panel.ip.msg.invalidSubnetMask",
							"The subnet mask is not valid. Check the value to make sure it was entered correctly.", 
							2, 0 ).display();
			return false;
		}
		else{
		    // check if new ip address is the same with previous one
			if(fLogoDrawing.getWiringDiagram().getNetworkInfo().getDevice() != null)
			{
				// The device-based checks only run when the network configuration has a device.
				String newIP = fIPAddressJTextField.getIP();
				String oldIP = fLogoDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
				String newGateWay = fGatewayJTextField.getIP();

				if(!oldIP.equals(newIP))
				{
					// The new IP is validated against the old one only when it has changed, so an
					// unchanged address is never rejected here.
					if(!DeviceIpAddrUtil.isIpAddressValid(newIP, oldIP))
					{
						new LogoError(null, "selectDevice.device.invalidIp",
									  "The IP address is invalid.", 2, 0).display();
						return false;
					}
				}
				
				// This test has no change condition, so a gateway equal to the module IP is always
				// rejected.
				if(newIP.equals(newGateWay))
				{
					new LogoError(null, "selectDevice.device.invalidIp",
				  				  "The IP address is invalid.", 2, 0).display();
					return false;
				}
				
				// check if new gateway address is the same with previous one
				String oldGateWay = fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay();
				if(!oldGateWay.equals(newGateWay))
				{
					// A changed gateway is validated against the old IP address, not against the
					// old gateway.
					if(!DeviceIpAddrUtil.isGatewayAddreeValid(newGateWay, oldIP))
					{
						new LogoError(null, "selectDevice.device.invalidGateway",
									  "The Gateway address is invalid.", 2, 0).display();
						return false;
					}
				}
			}
			
			// check the IP configuration and TSAP of connection
			for(EthernetConnection connection: fDataVector)
			{
				// Only connections created by the user are checked; the others are skipped
				// entirely.
				if(!connection.isNotCreateByUser())
				{
					if(connection.getRemoteTsap() == null)
					{
						// The connection's ID is passed as the message argument so the error names
						// the incomplete connection.
						Object []info = {connection.getID()};
						new LogoError(null, 
							"ethernet.ethernetConfigurePanel.noInformation",
							"Please complete the information in connection.",
							info,
							2,
							0).display();
						return false;
					}
					
					if((connection.getRemoteIP() != null)
						&& (connection.getRemoteIP().equals(fIPAddressJTextField.getIP())))
					{
						// The label is the localized word followed directly by the ID with no
						// separator, e.g. "Connection" and ID 3 give "Connection3".
						String connID = Language.getString("dialog.options.color.connection", "Connection")
											+ String.valueOf(connection.getID());
						Object []info = {connID};
						new LogoError(null, 
							"ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
							"The module IP address can't be the same as the sever IP address.",
							info,
							2,
							0).display();
						return false;
					}
					
					// Same conflict test as above, but for the accepted IP of the connection.
					if((connection.getAcceptedIP() != null)
						&& (connection.getAcceptedIP().equals(fIPAddressJTextField.getIP())))
					{
						String connID = Language.getString("dialog.options.color.connection", "Connection")
											+ String.valueOf(connection.getID());
						Object []info = {connID};
						new LogoError(null, 
							"ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
							"The module IP address can't be the same as the accept IP address.",
							info,
							2,
							0).display();
						return false;
					}
				}
			}
			// Every local check passed, so the result is whatever the base panel's check returns.
			return super.checkFieldContents();
		}
	}

	/**
	 * Load contents from LogoModul.
	 */
	@Override
	public void loadFieldContents() {

		// load address info
		NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		// The three text fields are filled straight from the wiring diagram's network
		// configuration.
		fIPAddressJTextField.setIP(networkInfo.getIPAddress());
		fSubnetMaskJTextField.setIP(networkInfo.getSubnetMask());
		fGatewayJTextField.setIP(networkInfo.getGateWay());
		
		// load connection info as a copy of the data
		fDataVector = (Vector<EthernetConnection>)Util.deepCopy(networkInfo.getEthernetConnections());	
		// fDataVector is a deep copy of the model's list, so tree edits leave the model untouched
		// until storeFieldContents; the tree is then rebuilt so that each child wraps one object
		// of that copy.
		DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode)fConTree.getModel().getRoot();
		// Clearing first keeps repeated loads from duplicating nodes.
		rootNode.removeAllChildren();
		for (EthernetConnection connection : fDataVector) {

			rootNode.add(new DefaultMutableTreeNode(connection));
		}

		((DefaultTreeModel)fConTree.getModel()).nodeStructureChanged(rootNode);
		fConTree.updateUI();
		
		// Debug output reads the model's list, not the working copy, and lists the transfers only
		// for connections not created by the user.
		if(Global.debug)
		{
			Log.print("Connection number: " + networkInfo.getEthernetConnections().size());
			for(EthernetConnection conne: networkInfo.getEthernetConnections())
			{
				if(conne.isNotCreateByUser())
				{	
					Log.println("");				
					Log.print("Remote address: " + conne.getRemoteIP());
					for(EthernetConnection.Transfer trans: conne.getVMTransactions())
					{	
						Log.println("");
						// Operate code 0 prints remote to local, any other code local to remote;
						// each address splits into a high byte for the name prefix and a low byte
						// printed as a number, e.g. 0x0205 gives the prefix for 2 followed by 5.
						if(trans.fOperateCode == 0)
						{
							Log.print("From: " + Global.getNamePrefix(trans.fRemoteAddress >> 8) + (trans.fRemoteAddress & 0xFF));
							Log.print(" To: " + Global.getNamePrefix(trans.fLocalAddress >> 8) + (trans.fLocalAddress & 0xFF));
						}
						else
						{
							Log.print("From: " + Global.getNamePrefix(trans.fLocalAddress >> 8) + (trans.fLocalAddress & 0xFF));
							Log.print(" To: " + Global.getNamePrefix(trans.fRemoteAddress >> 8) + (trans.fRemoteAddress & 0xFF));
						}
					}
					Log.println("");
				}
			}
			Log.println("");
		}
	}

	/**
	 * Store data to LogoModul.
	 */
	@Override
	public void storeFieldContents() {

		// store address info
		NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		// Writes whatever text the fields hold; validity depends on checkFieldContents having been
		// run first.
		networkInfo.setIPAddress(fIPAddressJTextField.getIP());
		networkInfo.setSubnetMask(fSubnetMaskJTextField.getIP());
		networkInfo.setGateWay(fGatewayJTextField.getIP());
		
		networkInfo.setEthernetConnections(fDataVector);
		
		// The drawing is marked modified on every store, even when nothing changed.
		fLogoDrawing.setModified(true);
	}
	
	/**
	 * Get the connection configure panel
	 * 
	 * @param con Selected connection
	 * @return the panel configured for the given connection
	 */
	private ConnectionConfigurePanel getConConfigPanel(EthernetConnection con)
	{
		// One dialog panel is reused: the first call builds it, and later calls re-target it at
		// the chosen connection with the current vector and the module IP as currently typed, not
		// as stored.
		if (fConConfigPanel == null) {
			
			fConConfigPanel = new ConnectionConfigurePanel (con, fDataVector, fLogoDrawing.getWiringDiagram(), fIPAddressJTextField.getIP());
	    }
	    else{
	    	
	    	fConConfigPanel.setEthernetConnection(con, fDataVector, fIPAddressJTextField.getIP());
	    }
	    
		return fConConfigPanel;
	}
	
	
	/**
	 * Connection tree
	 * 
	 */
	class ConnectionTree extends JTree{
		
		/**
		 * Node that the key, mouse and popup handlers set and that deleteConnection removes from
		 * the tree; it keeps its old value when a handler finds no selection.
		 */
		private DefaultMutableTreeNode fSelectedNode;
		private LogoJPopupMenu fPopupMenu;

		public ConnectionTree(TreeNode rootConnection) {
			super(rootConnection);
			this.setShowsRootHandles(true);
			
			this.addMouseListener(new ConnectionTreeMouseAdapter());
			this.addKeyListener(new ConnectionTreeKeyAdapter());
		}

		class ConnectionTreeKeyAdapter extends KeyAdapter{
			
			@Override
			public void keyReleased(KeyEvent e) {

				// Delete is allowed for user-created connections and for single-direction ones
				// that are not clients, the same rule the double-click edit uses; the popup's
				// remove item is stricter and appears only for user-created ones.
				if(e.getKeyCode() == KeyEvent.VK_DELETE){
			    
			    	if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode ){
						
						DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
						fSelectedNode = selectedNode;
					}

			    	if(fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection)
			    	{
			    		EthernetConnection conn = (EthernetConnection)fSelectedNode.getUserObject();
						
			    		if(!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient()))
			    		{
			    			deleteConnection(((EthernetConnection)fSelectedNode.getUserObject()).getID());
			    		}
			    	}
			    	
				}
				else if(e.getKeyCode() == KeyEvent.VK_INSERT){		

					// Insert opens the popup only while the root has fewer children than the
					// hardware maximum, placed a sixth of the way across the tree and half a row
					// down; the popup's items depend on the current selection.
					DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();
					
					int connectionMax = fHardware.getIntProperty( "maximumConnections" );
					
					if(rootNode.getChildCount() < connectionMax)
					{
						getPopMenu().show( fConTree,
								fConTree.getX() + (fConTree.getWidth() / 6),
								fConTree.getY() + (fConTree.getRowHeight() / 2));
						
					}
				}
			}
		}
		
		class ConnectionTreeMouseAdapter extends MouseAdapter{
			
			@Override
			public void mouseClicked(MouseEvent e) {

				super.mouseClicked(e);

				// Clicks that hit no row are ignored and do not change the selection or
				// fSelectedNode.
				TreePath path = getPathForLocation( e.getX(), e.getY() );

				if( path == null )
				{
					return;
				}

				setSelectionPath( path );
				

				if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode ){
					
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
					fSelectedNode = selectedNode;
				}

				// A double-click on an editable connection opens the shared configuration panel in
				// a non-resizable dialog.
				if (e.getClickCount() == 2 && fSelectedNode != null) {

					if(fSelectedNode.getUserObject() instanceof EthernetConnection)
					{
						EthernetConnection conn = (EthernetConnection)fSelectedNode.getUserObject();
						
						if(!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient()))
						{
							SplittedDlg dialog = SplittedDlg.create(null, getConConfigPanel((EthernetConnection)fSelectedNode.getUserObject()), 11);
						    dialog.setResizable(false);
						    dialog.setConsiderPreferedSize(true);
						    dialog.setVisible(true);
						}
					}
				}
				
				// Repaints the tree so labels reflect any edits made in the dialog.
				fConTree.updateUI();
			}
			
			@Override
			public void mousePressed(MouseEvent e) {

				super.mousePressed(e);

				// Selecting on press makes a right-click first select the row under the pointer,
				// so getPopMenu builds its items for that row.
				TreePath path = getPathForLocation( e.getX(), e.getY() );

				if( path == null )
				{
					return;
				}

				setSelectionPath( path );

				if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode ){
					
					DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
					fSelectedNode = selectedNode;
				}
				
				// right click
				if (e.getButton() == MouseEvent.BUTTON3) {

					getPopMenu().show(fConTree, e.getX(), e.getY());
				}
			}
		}
		
		private JPopupMenu getPopMenu(){
			
			// One popup instance is reused but emptied and rebuilt on every call, so its items
			// always follow the current selection.
			if(fPopupMenu == null){
				
				fPopupMenu = new LogoJPopupMenu();
			}
			
			fPopupMenu.removeAll();
			
			// fSelectedNode becomes null when nothing is selected, which leads to the add branch
			// below.
			fSelectedNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();

			if(fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection)
			{
				LogoJMenuItem deleteItem = new LogoJMenuItem(Language.getString("ethernet.ethernetConfigurePanel.removeConnection"));
				deleteItem.addActionListener(new ActionListener(){

					public void actionPerformed( ActionEvent e )
					{
						// Reads fSelectedNode when the item is clicked, not when the menu was
						// built.
						deleteConnection(((EthernetConnection)fSelectedNode.getUserObject()).getID());
					}
				});
				
				// The remove item is offered only for user-created connections; for others the
				// menu stays empty.
				if(!((EthernetConnection)fSelectedNode.getUserObject()).isNotCreateByUser())
				{
					fPopupMenu.add(deleteItem);
				}
			}
			else
			{		
				LogoJMenuItem addClientConItem = new LogoJMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addClientConnection"));
				
				addClientConItem.addActionListener(new ActionListener(){
					
					public void actionPerformed( ActionEvent e )
					{
						addConnection(true);
					}
				});
				
				LogoJMenuItem addServerConItem = new LogoJMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addServerConnection"));
				
				addServerConItem.addActionListener(new ActionListener(){
					
					public void actionPerformed( ActionEvent e )
					{
						addConnection(false);
					}
				});
				
				// Add items appear only when the root or nothing is selected and the count is
				// below the limit, e.g. with a maximum of 8 and 8 children the menu is empty.
				int connectionMax = fHardware.getIntProperty( "maximumConnections" );
				// The root's children are the connections, whether expanded or not.
				if(((DefaultMutableTreeNode)fConTree.getModel().getRoot()).getChildCount() < connectionMax)
				{
					fPopupMenu.add(addClientConItem);
					fPopupMenu.add(addServerConItem);
				}
			}
			
			return fPopupMenu;
		}
		
		private void addConnection(boolean isClient)
		{
			// Takes the lowest unused ID starting at 1; a result of -1 would mean none is free up
			// to the maximum.
			int fFreeConnectionId = getFreeConnectionID(fDataVector, fHardware.getIntProperty( "maximumConnections" ));
			EthernetConnection conn = new EthernetConnection(fFreeConnectionId);
			conn.setClient(isClient);
			conn.setLocalTsap(getFreeLocalTsap(fDataVector));
			// The new connection goes to the working vector and, as a node, to the end of the
			// root's children, keeping both in the same order.
			fDataVector.add(conn);
			
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(conn);
			
			DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();
			((DefaultTreeModel)fConTree.getModel()).insertNodeInto(node, rootNode, rootNode.getChildCount());
			
			// expand the root node
			fConTree.expandPath(fConTree.getPathForRow(0));
			
			// select the new node
			fConTree.clearSelection();
			// The root occupies row 0 once expanded, so a child's row is its index plus one, e.g.
			// the third child (index 2) is row 3.
			fConTree.addSelectionRow(rootNode.getIndex(node)+1);
			
			fConTree.updateUI();
		}
		
		/**
		 * Delete an existing connection
		 * @param id ID of connection to delete
		 */
		private void deleteConnection(int id)
		{
			// Removes the first connection with this ID from the vector, then removes
			// fSelectedNode from the tree, so callers must make sure fSelectedNode is that
			// connection's node.
			Iterator<EthernetConnection> connections = fDataVector.iterator();
			while(connections.hasNext())
			{
				EthernetConnection conection = connections.next();
				if(conection.getID() == id)
				{
					connections.remove();

					// delete node
					DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();
		    		// The child index equals the row just above the removed node, so the selection
		    		// moves to the previous connection, or to the root when the first child is
		    		// deleted.
		    		int row = rootNode.getIndex(fSelectedNode);
		    		
					((DefaultTreeModel)fConTree.getModel()).removeNodeFromParent(fSelectedNode);
					
					fConTree.addSelectionRow(row);
					fConTree.updateUI();
					return;
				}
			}
		}
	}

	protected class ConnectionCellRenderer extends DefaultTreeCellRenderer {
		
		/**
		 * Row height used for icon scaling when the tree reports a non-positive row height.
		 */
		private int fRowHeight=18; 
		private Color fDefaultSelectionColor;
		
		public ConnectionCellRenderer() {
			
			super();
			// The selection color is captured once at construction and reapplied to selected
			// connection rows.
			fDefaultSelectionColor = getBackgroundSelectionColor();
		}

		@Override
		public Component getTreeCellRendererComponent(
							JTree tree,
							Object value,
							boolean selected,
							boolean expanded,
							boolean leaf,
							int row,
							boolean hasFocus) {
						

			super.getTreeCellRendererComponent(
						tree, value, selected, expanded, leaf, row, hasFocus);
			
			if(((DefaultMutableTreeNode) value).getUserObject() instanceof EthernetConnection)
			{
				EthernetConnection conn = (EthernetConnection)(((DefaultMutableTreeNode) value).getUserObject());

				// set default font
				setFont (new JLabel().getFont());
				
				// The row label is the connection's toString.
				setText(conn.toString());
				int nodeStyleHeight = tree.getRowHeight();
				if (nodeStyleHeight <= 0)
				{
					nodeStyleHeight=fRowHeight;
				}
				ImageIcon icon = Global.getIcon( "Connection.gif");
				
				// scale the icon to the row height
				if(icon.getIconHeight()!=nodeStyleHeight)
				{
					int h=icon.getIconHeight();
					float factor=(float)nodeStyleHeight/h;
					// factor is row height over icon height, e.g. a 16-pixel icon in an 18-pixel
					// row gives 1.125 and an 18x18 image; enlarging uses SCALE_FAST, shrinking
					// SCALE_SMOOTH, and scaling repeats on every render.
					Image scaledImage=icon.getImage().getScaledInstance((int)(icon.getIconWidth()*factor), (int)(icon.getIconHeight()*factor), (factor>1)?Image.SCALE_FAST:Image.SCALE_SMOOTH);
					icon=new ImageIcon(scaledImage);
				}
				
				setIcon(icon);		
				
				if(selected)
				{
					// set default color
					setBackgroundSelectionColor(fDefaultSelectionColor);
				}
				
				// not editable
				if(conn.isNotCreateByUser() && (!conn.IsSingleDirection() || conn.isClient()))
				{
					// Disabled look marks connections that are not user-created, except
					// single-direction non-client ones, the same ones the handlers refuse to edit.
					this.setEnabled(false);
				}
			}
			else
			{
				// Any non-connection node, here the root, gets the Ethernet icon.
				setIcon(Global.getIcon("Ethernet.png"));
			}
			
			return this;
		}
	}
	
	public static int getFreeConnectionID(Vector<EthernetConnection> connections, int maximumConnNumber)
	{		
		// Each pass bumps i past the first match and rescans, e.g. IDs {1,2,4} with a maximum of 8
		// give 3, and IDs {1,2} with a maximum of 2 give -1.
		int i = 1;
		boolean avilable = true;
		do{
			avilable = true;
			
			for(EthernetConnection conn: connections)
			{
				if(conn.getID() == i)
				{
					i++;
					avilable = false;
					break;
				}
			}
			
			if(i > maximumConnNumber)
			{
				return -1;
			}
		}while(!avilable);
		return i;
	}
	
	public static String getFreeLocalTsap(Vector<EthernetConnection> connections)
	{		
		String ret = "";
		int i = 0;
		boolean avilable = true;
		do{
			avilable = true;
			// Candidates are lowercase hex of 0x20 plus i followed by ".00", compared without
			// case, e.g. existing "20.00" and "21.00" give "22.00"; there is no upper bound on i.
			ret = Integer.toHexString(TSAP_INITIA_VALUE + i) + ".00";
			for(EthernetConnection connection: connections)
			{
				if(ret.equalsIgnoreCase(connection.getLocalTsap()))
				{
					i++;
					avilable = false;
					break;
				}
			}
		}while(!avilable);
		
		return ret;
	}

	@Override
	public boolean isResizable() {

		// Reports the panel as not resizable.
		return false;
	}
}
