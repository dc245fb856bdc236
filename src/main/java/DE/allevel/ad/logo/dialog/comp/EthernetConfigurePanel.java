/*
 * Builds the Ethernet settings page of a configuration dialog and keeps it in step with the
 * network configuration of the drawing's wiring diagram. The top section edits the module's IP
 * address, subnet mask and gateway. The lower section is a tree whose root holds one child node
 * per Ethernet connection. loadFieldContents fills both sections from the network configuration,
 * checkFieldContents validates the addresses and every user-created connection, and
 * storeFieldContents writes the addresses back and marks the drawing modified. The tree's mouse,
 * key and popup handlers add, delete and open connections directly on the network configuration,
 * and they keep the tree model in step as they go.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IpUtil;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * the panel of ethernet configuration
 * dialog which contains ethernet connection
 * 
 * 
 */
public class EthernetConfigurePanel extends DataInputPanel {
    
    /** title panel contained address configure */
    private LogoSettingTitlePanel  fAddressPanel; 
    
    /** IP address text field */
    private IPAddressJTextField    fIPAddressJTextField ;
    
    /** subnet mask text field */
    private IPAddressJTextField    fSubnetMaskJTextField;
    
    /** default gateway text field */
    private IPAddressJTextField    fGatewayJTextField;
    
    /** title panel contained connection configure */
    private LogoSettingTitlePanel  fConnectionPanel;
    
    /** currently showing logo drawing object */
    private LogoDrawing            fLogoDrawing;
    
    /** contained hardware object */
    private Hardware               fHardware;
    
    
    /** connection configure tree */
    private ConnectionTree  fConTree;
    
    /** stored connection configuration information */
    private Vector<EthernetConnection> fDataVector;
    
    /** the panel display S7 connection detail information */
    private ConnectionConfigurePanel fConConfigPanel;
    
    /** the panel display modbus connection detail information */
    private ConnectionConfigurePanel fModConConfigPanel;
    
//Constructors*************************************************************
    /**
     * create Configure Panel and put all components in it.
     * @param drawing logo diagram
     */
    public EthernetConfigurePanel(LogoDrawing drawing){
        // The drawing is the single source of all data; every later load, store and check goes
        // back to its wiring diagram rather than caching the network configuration.
        fLogoDrawing = drawing;
        // The hardware is read once, here, and later supplies the connection limit
        // "maximumConnections" and the "supportModbus" capability for the popup menu and Insert
        // key.
        fHardware = fLogoDrawing.getWiringDiagram().getHardware();
        // Fields must be set before initialize, because the tree handlers built there read
        // fHardware and fLogoDrawing.
        this.initialize();
    }
    
//Initialize Layout Methods************************************************    
    /** 
     * Method initialize()<br>
     * Method to initialize and layout the panel properly.
     * @return void
     */
    private void initialize(){
        // define the whole panel
        this.setLayout(new BorderLayout(0, 0));
        // BorderLayout puts a 12-pixel strut in NORTH and the stacked address and connection
        // panels in CENTER.
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // define north
        this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        
        // define center content
        VerticalRasterPanel vertical = new VerticalRasterPanel();
        // Both getters build their panels lazily, so this first call creates the text fields and
        // the tree that loadFieldContents and checkFieldContents later use.
        vertical.add(this.getAddressPanel());
        vertical.add(this.getConnectionPanel());
        
        this.add(vertical, BorderLayout.CENTER);
    }
    
    /**
     * Method getAddressPanel()<br>
     * Create the address panel settings.
     * @return the title panel implementation.
     */
    private LogoSettingTitlePanel getAddressPanel(){
        // Lazily built; the three text fields exist only after the first call, so nothing may read
        // them before initialize has run.
        if(fAddressPanel == null){
            Dimension textFieldDimension =
                new Dimension(RasterConstants.RASTER_SIZE * 5,  RasterConstants.JTEXT_FIELD_HEIGHT);        
            Dimension labelDimension =
                new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.LABEL_HEIGHT);
            
            // First argument is the language key, second the fallback title text.
            fAddressPanel = new LogoSettingTitlePanel("ethernet.ethernetConfigurePanel.addressPanel",
                                                     "Module Address",
                                                     true);
            // IP address
            HorizontalRasterPanel horizontalIP = new HorizontalRasterPanel();
            JLabel ipAddressJLabel = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel"));
            ipAddressJLabel.setPreferredSize(labelDimension);
            fIPAddressJTextField = new IPAddressJTextField();
            fIPAddressJTextField.setPreferredSize(textFieldDimension);
            horizontalIP.add(ipAddressJLabel);
            horizontalIP.add(fIPAddressJTextField);
            
            // Subnet mask
            HorizontalRasterPanel horizontalMask = new HorizontalRasterPanel();
            JLabel subnetMaskJLabel = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.subnetMask"));
            subnetMaskJLabel.setPreferredSize(labelDimension);
            // The mask field is a SubnetMaskJTextField held through the IPAddressJTextField type,
            // so the static isSubnetLegal check applies to its text.
            fSubnetMaskJTextField = new SubnetMaskJTextField();
            fSubnetMaskJTextField.setPreferredSize(textFieldDimension);
            // The mask field is explicitly allowed a first segment up to 255.
            fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
            
            horizontalMask.add(subnetMaskJLabel);
            horizontalMask.add(fSubnetMaskJTextField);
            
            // Gateway
            HorizontalRasterPanel horizontalGateway = new HorizontalRasterPanel();
            JLabel gatewayJLabel = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask"));
            gatewayJLabel.setPreferredSize(labelDimension);
            fGatewayJTextField = new IPAddressJTextField();
            fGatewayJTextField.setPreferredSize(textFieldDimension);
            
            horizontalGateway.add(gatewayJLabel);
            horizontalGateway.add(fGatewayJTextField);
            
            // add All panel
            VerticalRasterPanel contentPanel = new VerticalRasterPanel();
            contentPanel.add(horizontalIP);
            contentPanel.add(horizontalMask);
            contentPanel.add(horizontalGateway);
            
            fAddressPanel.getContentPane().add(contentPanel);
        }
        
        return fAddressPanel;
    }
    
    /**
     * Method getConnectionPanel()<br>
     * Create the connection panel settings.
     * @return the title panel implementation.
     */
    private LogoSettingTitlePanel getConnectionPanel(){
        if(fConnectionPanel == null){
            // The tree's scroll area is fixed at 13 by 10 raster units as its preferred size.
            Dimension conDimension = new Dimension(RasterConstants.RASTER_SIZE * 13,
                                                   RasterConstants.RASTER_SIZE * 10);
            
            // initialize panel
            fConnectionPanel = new LogoSettingTitlePanel("ethernet.ethernetConfigurePanel.connectionTitle",
                                                        "Peer-to-Peer Connections",
                                                        true);
            
            // contain all connections.
            DefaultMutableTreeNode  root = new DefaultMutableTreeNode(Language.getString("extra.ethernet.connections", "Ethernet Connections"));
            
            // initialize connection tree.
            fConTree = new ConnectionTree(root);
            // The custom renderer supplies the connection and Ethernet icons and greys out
            // connections the user may not edit.
            fConTree.setCellRenderer(new ConnectionCellRenderer());  // set cell renderer.
            fConTree.setRowHeight(RasterConstants.TREE_ROW_HEIGHT);
            
            // scroll pane
            JScrollPane scrolPane = new JScrollPane(fConTree);
            scrolPane.setWheelScrollingEnabled(true);
            scrolPane.setPreferredSize(conDimension);
            
            HorizontalRasterPanel content = new HorizontalRasterPanel();
            content.add(scrolPane);
            
            fConnectionPanel.getContentPane().add(content);
        }
        return fConnectionPanel;
    }
    
    /**
     * check content validation of the ethernet configure panel.
     * @see DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents(){
        
        NetworkConfiguration networkConfiguration =fLogoDrawing
        											.getWiringDiagram()
        												.getNetworkInfo();
        // With all three fields empty and no connections at all, the page counts as valid without
        // any further checks, even the connection checks.
        if(fIPAddressJTextField.getIP().equals("")&&fGatewayJTextField.getIP().equals("")
        		&& fSubnetMaskJTextField.getIP().equals("")
        		 &&networkConfiguration.getEthernetConnections().size()==0){
        	return true;
        	
        }else if(IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP())
        		&& IPAddressJTextField.isIPAddressLegal(fSubnetMaskJTextField.getIP())
        		&& (Util.isEmptyString(fGatewayJTextField.getIP())|| fGatewayJTextField.getIP().equals("   .   .   .   ")
        			|| IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP()))){
        	// Reached only when the IP and mask are already syntactically legal; this adds the
        	// stricter mask rule and shows a warning on failure.
        	if(!SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())){
        		new LogoError(null, "panel.ip.msg.invalidSubnetMask",
						"The subnet mask is not valid. Check the value to make sure it was entered correctly.",
						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        		return false;
        	}
        	
        	// Both values are trimmed before the IP and mask pair is checked together.
        	if(!IpUtil.checkIpAndMaskCombination(fIPAddressJTextField.getIP().trim(),
				   fSubnetMaskJTextField.getIP().trim())){
        		new LogoError(null, "panel.ip.msg.invalidIpMaskComb", 
        							"The combination of IP address and subnet mask is invalid.",
			   						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        		return false;
        	}
        	
        	// A non-null device means the configuration is tied to a connected device, so the new
        	// addresses are also checked against the device's current ones.
        	if(fLogoDrawing.getWiringDiagram().getNetworkInfo().getDevice() != null){
        		/*
        		 * online: check IP and gateway against the connected device
        		 */
        		String ip = fIPAddressJTextField.getIP();
        		// The stored IP address serves as the reference for both the IP and the gateway
        		// checks below.
        		String oldIp = fLogoDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
        		String gateWay = fGatewayJTextField.getIP();
        		
        		// Because && binds tighter than ||, this fails when the IP was changed and the
        		// device utility rejects it against the old IP, or when the IP equals the gateway;
        		// an unchanged IP passes the first part.
        		if(!oldIp.equals(ip) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIp) || ip.equals(gateWay)){
        			new LogoError(null, "selectDevice.device.invalidIp", 
        							"The IP address is invalid.",
			   						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
					return false;
        		}
                String oldGateway = fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay();        			
                // The gateway is checked only when it differs from the stored one, and it is
                // checked against the old IP, not the new one.
                if(!oldGateway.equals(gateWay)){
	        		if(!DeviceIpAddrUtil.isGatewayAddreeValid(gateWay, oldIp)){
	        			new LogoError(null, "selectDevice.device.invalidGateway", 
        							"The Gateway address is invalid.",
			   						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
	        			return false;
	        		}
        		}
        	}
        	
        }else{
        	// Reached when the IP or mask is not a legal address, or the gateway is neither empty,
        	// the fixed spaced-dot text nor a legal address.
        	new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", 
        						"Please enter a valid IP.",
        						JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        	return false;
        }
        
        // check connection panel
        for(EthernetConnection connection : networkConfiguration.getEthernetConnections()){
            // Automatically generated connections are skipped, so only user-created ones can block
            // the page.
            if(connection.isNotCreateByUser()) continue;
            
            if(connection.isS7Connection()){
                // checkS7Connection returns true when the connection is incomplete; the connection
                // ID becomes the message parameter.
                if(checkS7Connection(connection)){
                    Object[] info = new Object[1];
                    info[0] = connection.getID();
                    
                    new LogoError(null, "ethernet.ethernetConfigurePanel.noInformation", 
 						"Please complete the information in connection.",
                        info, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                    
                    return false;
                }                
            }
            if(connection.isModBusConnection()){
                // Same pattern for Modbus: true from checkModbusConnection means a client has no
                // server IP yet.
                if(checkModbusConnection(connection)){
                    Object[] info = new Object[1];
                    info[0] = connection.getID();
                    
                    new LogoError(null, "ethernet.ethernetConfigurePanel.noInformation", 
						"Please complete the information in connection.",
                        info, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                    return false;
                }
            }
            // A connection's remote IP must not equal the module IP typed in the field, not the
            // stored one.
            if(connection.getRemoteIP()!=null 
	    			&& connection.getRemoteIP().equals(fIPAddressJTextField.getIP())){
				// The label joins the localized word and the ID with no space, e.g. "Connection"
				// and ID 3 give "Connection3".
				String targetRemote = Language.getString("dialog.options.color.connection", "Connection")
						+ String.valueOf(connection.getID());
				
				Object[] info = new Object[1];
				info[0] = targetRemote;
				new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp", 
        				"The module IP address can't be the same as the sever IP address.",
						info, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
            // Same rule for the accepted IP, with its own message key.
            if(connection.getAcceptedIP()!=null && connection.getAcceptedIP().equals(fIPAddressJTextField.getIP())){
				String targetRemote = Language.getString("dialog.options.color.connection", "Connection")
						+ String.valueOf(connection.getID());
				
				Object[] info = new Object[1];
				info[0] = targetRemote;
				new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp", 
        				"The module IP address can't be the same as the accept IP address.",
						info, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}

        }
        
        // Runs only after every address and connection check has passed.
        return super.checkFieldContents();
    }

    /**
     * check user put target TSAP address or not.
     * @param conn
     * @return
     */
    private boolean checkS7Connection(EthernetConnection conn){
        // True means incomplete: an S7 connection lacks a remote TSAP.
        return conn.getRemoteTsap() == null;
    }
    
    /**
     * check a client connection has a server ip address or not 
     * @param conn
     * @return
     */
    private boolean checkModbusConnection(EthernetConnection conn){
    	
    	// Only a client without a remote IP returns true; for example a server returns false from
    	// the next line, and a client with an IP returns false here.
    	if(conn.isClient() && conn.getRemoteIP() != null) return false;
    	
    	if(!conn.isClient()) return false;
        
        return true;
    }
    
    
    /**
     * implementation to load ethernet connection
     * detail configure from logo diagram.
     * @see DataInputPanel#loadFieldContents() 
     */
    public void loadFieldContents(){
        
        NetworkConfiguration networkInfo = 
            fLogoDrawing.getWiringDiagram().getNetworkInfo();
        
        // The field values are taken as stored; no check runs while loading.
        this.fIPAddressJTextField.setIP(networkInfo.getIPAddress());
        this.fSubnetMaskJTextField.setIP(networkInfo.getSubnetMask());
        this.fGatewayJTextField.setIP(networkInfo.getGateWay());
        
        // The vector is the one getEthernetConnections returns, and each tree node wraps one of
        // its elements as the node's user object.
        this.fDataVector = networkInfo.getEthernetConnections();
        
        DefaultMutableTreeNode  root = 
            (DefaultMutableTreeNode)fConTree.getModel().getRoot();
        
        // clear old tree configure.
        root.removeAllChildren();
        
        DefaultMutableTreeNode node;
        // Nodes follow the vector's order, so child index i matches element i right after a load.
        for(EthernetConnection cof : fDataVector){
            node = new DefaultMutableTreeNode(cof);
            root.add(node);
        }
        
        ((DefaultTreeModel)fConTree.getModel()).nodeStructureChanged(root);
        // After nodeStructureChanged, updateUI makes the tree drop cached row sizes and re-render
        // with the new children.
        fConTree.updateUI();
        
        // Debug output only: logs the connection count, then the transfers of each automatically
        // generated connection.
        if(Global.debug){
            Log.print("Connection number: " + networkInfo.getEthernetConnections().size());
            for(EthernetConnection conne : networkInfo.getEthernetConnections()){
                if(conne.isNotCreateByUser()){
                    Log.println("");
                    Log.print("Remote address: " + conne.getRemoteIP());
                    for(EthernetConnection.Transfer transfer : conne.getVMTransactions()){
                        Log.println("");
                        // Operate code 0 prints remote to local, any other code local to remote.
                        if(transfer.fOperateCode == 0){
                            // An address is split into a high part and a low byte; for example
                            // 0x0305 prints the prefix from getNamePrefix(3) followed by 5.
                            Log.print("From: " + Global.getNamePrefix(transfer.fRemoteAddress >> 8) 
                                + (transfer.fRemoteAddress & 0xff));
                            Log.print(" To: " + Global.getNamePrefix(transfer.fLocalAddress >> 8) 
                                    + (transfer.fLocalAddress & 0xff));
                        }else{
                            Log.print("From: " + Global.getNamePrefix(transfer.fLocalAddress >> 8)
                                   + (transfer.fLocalAddress & 0xff));
                            Log.print(" To: " + Global.getNamePrefix(transfer.fRemoteAddress >> 8)
                                   + (transfer.fRemoteAddress & 0xff));
                        }

                    }
                    Log.println("");
                }

            }
            Log.println("");
        }

    }
    
    /**
     * store ethernet connection configure to logo diagram.
     * @see DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents(){
        NetworkConfiguration networkInfo = 
            fLogoDrawing.getWiringDiagram().getNetworkInfo();
        
        // The raw field texts are stored, including empty ones, which is what checkFieldContents
        // allows when everything is blank.
        networkInfo.setIPAddress(fIPAddressJTextField.getIP());
        networkInfo.setSubnetMask(fSubnetMaskJTextField.getIP());
        networkInfo.setGateWay(fGatewayJTextField.getIP());
        
        // Connections were already added or deleted on the network configuration by the tree
        // handlers; this call persists the temporary connections there.
        networkInfo.persistentTempConnection();
        
        // Marks the drawing modified even if no value changed.
        fLogoDrawing.setModified(true);
    }
    
    
    /**
     *  get the configure panel according the connection need.
     * @return
     */
    private ConnectionConfigurePanel getConConfigPanel(EthernetConnection connection){
        
        NetworkConfiguration networkInfo = 
            fLogoDrawing.getWiringDiagram().getNetworkInfo();
        // The vector is refreshed on every call so the detail panel sees connections added or
        // deleted since the last load.
        fDataVector = networkInfo.getEthernetConnections();
        
        if(connection.isS7Connection()){
            // One S7 panel is created and reused; each later call re-targets it through
            // setEthernetConnection with the current connection, list and module IP.
            if(fConConfigPanel == null){
                fConConfigPanel = new ConnectionConfigurePanel(connection,
                        fDataVector,
                        fLogoDrawing.getWiringDiagram(), 
                        fIPAddressJTextField.getIP());
            }
            
            fConConfigPanel.setEthernetConnection(connection, fDataVector, 
                    fIPAddressJTextField.getIP());
            
            return fConConfigPanel;
            
        }else if(connection.isModBusConnection()){
            // The Modbus panel follows the same create-once, re-target pattern with a
            // ModbusConnectionConfigurePanel.
            if(fModConConfigPanel == null){
                fModConConfigPanel = 
                    new ModbusConnectionConfigurePanel(connection,
                        fDataVector,
                        fLogoDrawing.getWiringDiagram(), 
                        fIPAddressJTextField.getIP());
            }

            fModConConfigPanel.setEthernetConnection(connection, fDataVector, 
                    fIPAddressJTextField.getIP());
            return fModConConfigPanel;
        }
        
        // Connections that are neither S7 nor Modbus get null, which the caller passes straight to
        // SplittedDlg.create.
        return null;
    }
    
    
    
//Inner class*************************************************************
    
    
    /**
     * ConnectionTree extends JTree.
     * the component contains each connection of ethernet.
     */
    class ConnectionTree extends JTree{
        
        /** current selected node by mouse */
        private DefaultMutableTreeNode  fSelectedNode;
        
        /** popup menu */
        private LogoJPopupMenu         fPopupMenu;
        
        /**
         * The tree keeps fSelectedNode as the shared "current node" that the key handler, mouse
         * handler, popup menu and deleteConnection all read.
         */
        public ConnectionTree(TreeNode root){
            
            super(root);
            
            // Root handles let the user collapse and expand the root's list of connections.
            this.setShowsRootHandles(true);
            
            this.addMouseListener(new ConnectionTreeMouseAdapter());
            
            this.addKeyListener(new ConnectionTreeKeyAdapter());
        }        
        
        /**
         * Delete removes the selected connection, and Insert opens the add menu when the
         * hardware's connection limit is not reached.
         */
        class ConnectionTreeKeyAdapter extends KeyAdapter{
            
            public void keyReleased(KeyEvent e){
                if(e.getKeyCode() == KeyEvent.VK_DELETE){
                    // The current selection wins; if it is not a tree node, the node left by an
                    // earlier mouse press or popup is used.
                    if(ConnectionTree.this.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode){
                        DefaultMutableTreeNode selectedNode = 
                         (DefaultMutableTreeNode)ConnectionTree.this.getLastSelectedPathComponent();
                        ConnectionTree.this.fSelectedNode = selectedNode;
                    }
                    
                    if(ConnectionTree.this.fSelectedNode != null
                            && ConnectionTree.this.fSelectedNode.getUserObject() instanceof EthernetConnection){
                    	EthernetConnection conn = (EthernetConnection)ConnectionTree.this.fSelectedNode.getUserObject();
                    	//if connection was automatically generated and can not change it
                        if(!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient())){
                        	
                            // deleteConnection removes fSelectedNode from the tree, so it must be
                            // set first, as done just above.
                            deleteConnection(((EthernetConnection)fSelectedNode.getUserObject()).getID());
                        }
                    }
                    
                }else if(e.getKeyCode() == KeyEvent.VK_INSERT){
                	DefaultMutableTreeNode root =  (DefaultMutableTreeNode)
	                       ((DefaultTreeModel)fConTree.getModel()).getRoot();
	
	                // Children of the root are the connections, so this compares the connection
	                // count with the hardware limit before offering new ones.
	                if(root.getChildCount() < 
	                        fHardware.getIntProperty("maximumConnections")){
	                    // The menu opens at one sixth of the tree width and half a row down, since
	                    // a key press has no mouse position.
	                    getPopMenu().show(fConTree, 
	                        fConTree.getX() + fConTree.getWidth()/6, 
	                        fConTree.getY() + fConTree.getRowHeight()/2);
	                }
                
                }
            }
        }
        
        /**
         * Clicking selects the row under the pointer, a double-click opens the connection's detail
         * dialog, and the right button opens the popup menu.
         */
        class ConnectionTreeMouseAdapter extends MouseAdapter{
            
            public void mouseClicked(MouseEvent e){
                super.mouseClicked(e);
                
                TreePath path = 
                    ConnectionTree.this.getPathForLocation(e.getX(), e.getY());
                // Clicks outside any row are ignored and leave the selection unchanged.
                if(path == null) return;

                // Selecting the clicked path first makes getLastSelectedPathComponent return the
                // clicked node.
                ConnectionTree.this.setSelectionPath(path);
                
                if(ConnectionTree.this.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode){
                    DefaultMutableTreeNode selectedNode 
                            = (DefaultMutableTreeNode)ConnectionTree.this.getLastSelectedPathComponent();
                    ConnectionTree.this.fSelectedNode = selectedNode;
                }
                
                // Only a double-click on a connection node opens the detail dialog; the root is
                // excluded by the instanceof test.
                if(e.getClickCount() == 2  && 
                   ConnectionTree.this.fSelectedNode != null &&
                   ConnectionTree.this.fSelectedNode.getUserObject() 
                   		instanceof EthernetConnection){
                	
                	EthernetConnection conn = (EthernetConnection)ConnectionTree.this.fSelectedNode.getUserObject();
                	//if connection was automatically generated and can not change it
                    if(!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient())){
	                    // The dialog shows the panel chosen by getConConfigPanel with OK, Cancel
	                    // and Help buttons.
	                    SplittedDlg dialog = 
	                          SplittedDlg.create(null, 
	                              EthernetConfigurePanel.this.getConConfigPanel((EthernetConnection)
	                                      ConnectionTree.this.fSelectedNode.getUserObject()),
	                              ControlPanel.OK_CANCEL_HELP);
	                      dialog.show();
                    }
                }
                
                // Refreshes the tree so label changes made in the dialog appear.
                EthernetConfigurePanel.this.fConTree.updateUI();
            }
            
            /**
             * Selection is also set on press, so a right-click selects the row before the popup is
             * built from that selection.
             */
            public void mousePressed(MouseEvent e){
                super.mousePressed(e);
                
                TreePath path = 
                    ConnectionTree.this.getPathForLocation(e.getX(), e.getY());
                if(path == null) return;
                
                ConnectionTree.this.setSelectionPath(path);
                
                if(ConnectionTree.this.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode){
                    DefaultMutableTreeNode selectedNode = 
                     (DefaultMutableTreeNode)ConnectionTree.this.getLastSelectedPathComponent();
                    ConnectionTree.this.fSelectedNode = selectedNode;
                }
                
                // BUTTON3 is the right button; the menu opens at the pointer.
                if(e.getButton() == MouseEvent.BUTTON3){
                    getPopMenu().show(
                            EthernetConfigurePanel.this.fConTree, 
                            e.getX(), e.getY());
                } 
            }
        }
        
        
        /**
         * get the popup menu
         * @return popup menu
         */
        private JPopupMenu getPopMenu(){
            // The menu object is reused, but its items are rebuilt on every call from the current
            // selection.
            if(fPopupMenu == null){
                fPopupMenu = new LogoJPopupMenu();
            }
            
            fPopupMenu.removeAll();
            
            // With no selection this is null, which leads to the add branch below.
            fSelectedNode = ((DefaultMutableTreeNode)getLastSelectedPathComponent());
                              

            if(fSelectedNode != null && 
                    fSelectedNode.getUserObject() instanceof EthernetConnection){
                // The delete item works on the node that is current when the item is chosen.
                LogoJMenuItem  deleteItem = new LogoJMenuItem(
                		Language.getString("ethernet.ethernetConfigurePanel.removeConnection"));  //$NON-NLS-1$
                deleteItem.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            deleteConnection(
                                ((EthernetConnection)fSelectedNode.getUserObject()).getID());
                        }
                    }
                );
                // if connection was automatically generated and can not delete it 
                if(!((EthernetConnection)fSelectedNode.getUserObject()).isNotCreateByUser()){
                	// Unlike the Delete key, the popup offers removal only for user-created
                	// connections.
                	fPopupMenu.add(deleteItem);
                }

            }else{
                // false makes these JMenu submenus that hold the S7 and Modbus leaf items.
                JMenuItem  addClientConMenu = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addClientConnection"), false);
                JMenuItem  addServerConMenu = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addServerConnection"), false);
                
                JMenuItem clientCon_S7  = 
                    getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.S7"), true);
                
                /*
                 * add listener to S7 client item.
                 */
                clientCon_S7.addActionListener(
                 new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                         // The S7 items pass type code 0 and the Modbus items type code 1; the
                         // boolean picks client or server.
                         addConnection(0, true);
                     }
                 }
                );
                
                JMenuItem clientCon_Mod = 
                    getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
                
                /*
                 * add listener to modbus client item.
                 */
                clientCon_Mod.addActionListener(
                 new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                         addConnection(1, true);
                     }
                 }
                );
                
                JMenuItem serverCon_S7  = 
                    getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.S7"), true);
                
                /*
                 * add listener to S7 server item.
                 */
                serverCon_S7.addActionListener(
                 new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                         addConnection(0, false);
                     }
                 }
                );
                
                JMenuItem serverCon_Mod  = 
                    getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
                
                /*
                 * add listener to modbus server item.
                 */
                serverCon_Mod.addActionListener(
                 new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                         addConnection(1, false);
                     }
                 }
                );
                
                addClientConMenu.add(clientCon_S7);
                addClientConMenu.add(clientCon_Mod);

                addServerConMenu.add(serverCon_S7);
                addServerConMenu.add(serverCon_Mod);
                
                // the root's children are the connections, whether expanded or not
                if(((DefaultMutableTreeNode)EthernetConfigurePanel.this.fConTree.getModel().getRoot()).getChildCount() <
                        fHardware.getIntProperty("maximumConnections")){
                    fPopupMenu.add(addClientConMenu);
                    fPopupMenu.add(addServerConMenu);
                }
                
                // The Modbus items are built in every case but are disabled when the hardware
                // lacks "supportModbus".
                if(fHardware.supports("supportModbus")){
                    clientCon_Mod.setEnabled(true);
                    serverCon_Mod.setEnabled(true);
                }else{
                    clientCon_Mod.setEnabled(false);
                    serverCon_Mod.setEnabled(false);
                }
            }
            
            return fPopupMenu;
        }
        
        /**
         * Leaf entries are plain items that fire actions; non-leaf entries are submenus.
         */
        private JMenuItem getPopMenuItem(String text, boolean isLeaf){
        	if(isLeaf){        		
        		return new JMenuItem(text);
        	}
        	
        	return new JMenu(text);
        }
        
        
        /**
         * add a new connection into tree and connection list
         * also add a node into tree.
         *
         */
        private void addConnection(int connType, boolean isClient){
            /*
             * new connection add into connection list.
             */
            NetworkConfiguration networkInfo = 
                fLogoDrawing.getWiringDiagram().getNetworkInfo();
            
            // The network configuration creates and lists the connection, and the tree only gets a
            // node that wraps it.
            EthernetConnection conn = 
                networkInfo.createEthernetConnection(connType, isClient,
                		true, // here means this connection was added by user
                		-1);
            
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(conn);
            
            
            DefaultMutableTreeNode root = 
                (DefaultMutableTreeNode)
                    ((DefaultTreeModel)fConTree.getModel()).getRoot();

            /*
             * make tree update new node, and it must be placed at
             * end of parent node.
             */
            ((DefaultTreeModel)fConTree.getModel()).insertNodeInto(node, root, root.getChildCount());
            
            /*
             * make tree expand 
             */
            fConTree.expandPath(fConTree.getPathForRow(0));
            fConTree.clearSelection();
            
            // Row 0 is the root, so child index i sits at row i+1; a third connection at index 2
            // is row 3.
            fConTree.addSelectionRow(root.getIndex(node) + 1);
            
            fConTree.updateUI();

        }
        
        /**
         * delete a node from tree, and delete connection from detail configure.
         * @param conID
         */
        private void deleteConnection(int conID){
            NetworkConfiguration networkInfo = 
                fLogoDrawing.getWiringDiagram().getNetworkInfo();
            
            /*
             * delete connection from detail configuration according id.
             */
            networkInfo.deleteConnection("", conID);
            
            DefaultMutableTreeNode root = 
                (DefaultMutableTreeNode)
                    ((DefaultTreeModel)fConTree.getModel()).getRoot();
            
            // The index must be read before removal; afterwards the node is no longer a child of
            // root.
            int row = root.getIndex(fSelectedNode);
            
            ((DefaultTreeModel)fConTree.getModel()).
                removeNodeFromParent(fSelectedNode);
            
            // Uses the old child index as a row; deleting index 2 (row 3) selects row 2, which
            // holds index 1, and deleting index 0 selects the root.
            fConTree.addSelectionRow(row);
            fConTree.updateUI();
        }
        
    }
    
    /**
     * Connection tree cell render
     * contains normal and selected color.
     */
    protected class ConnectionCellRenderer extends DefaultTreeCellRenderer    {
         /* Heights of each connection cell */
         private int           fRowHeight;        
         /**
          * Captured at construction so each selected cell can be reset to the look-and-feel
          * default selection color.
          */
         private Color         fDefaultSelectionColor; 
        
         /**
          * 18 is the fallback row height used when the tree reports a non-positive row height.
          */
         public ConnectionCellRenderer(){
             super();
             
             fRowHeight = 18;
             fDefaultSelectionColor = getBackgroundSelectionColor();
         }
         
         /**
          * get cell render component
          */
         public Component getTreeCellRendererComponent(JTree tree, 
                                                       Object value, 
                                                       boolean selected, 
                                                       boolean expanded, 
                                                       boolean leaf, 
                                                       int row, 
                                                       boolean hasFocus) {
             // The superclass sets the default text, colors and icons first; the code below then
             // overrides them for this node.
             super.getTreeCellRendererComponent(
                   tree, value, selected, expanded, leaf, row, hasFocus);
             
             // Every value is cast to DefaultMutableTreeNode, which holds for this tree because
             // all nodes are built that way.
             if(((DefaultMutableTreeNode)value).getUserObject() instanceof EthernetConnection){
                 EthernetConnection conn = 
                     (EthernetConnection)((DefaultMutableTreeNode)value).
                                                                getUserObject();
                 
                 // A new JLabel supplies the standard label font for connection rows.
                 setFont(new JLabel().getFont());
                 setText(conn.toString());
                 
                 int rowHeight = tree.getRowHeight();
                 if (rowHeight <= 0) rowHeight = fRowHeight;
                 
                 // The icon is scaled for tree display through the shared ImageScaleUtil instance.
                 ImageIcon icon = ImageScaleUtil.getInstance().
                                        getScaleIcon("Connection.gif",              //$NON-NLS-1$
                                                     ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                 
                 setIcon(icon);
                 
                 // Restores the selection color kept in fDefaultSelectionColor.
                 if(selected)setBackgroundSelectionColor(fDefaultSelectionColor);
                 
                 //if connection was automatically generated and can not change it
                 if(conn.isNotCreateByUser() && (!conn.IsSingleDirection() || conn.isClient())){
                     // Uses the same rule as the Delete key and double-click, so rows the user
                     // cannot open are drawn disabled.
                     setEnabled(false);
                 }
                 
             }else{
                 // The root, which holds a string, gets the Ethernet icon.
                 setIcon(ImageScaleUtil.getInstance().
                         getScaleIcon("Ethernet.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE));              //$NON-NLS-1$
             }
             
             return this;
         }
     }

	/* public methods */
	public boolean isResizable(){
		// Tells the host dialog that this page may be resized.
		return true;
	}

	@Override
	public void closeEvent() {
		NetworkConfiguration networkInfo = 
	                fLogoDrawing.getWiringDiagram().getNetworkInfo();
		// Closing the page calls clearTempConnection on the network configuration.
		networkInfo.clearTempConnection();
	}

    
}
