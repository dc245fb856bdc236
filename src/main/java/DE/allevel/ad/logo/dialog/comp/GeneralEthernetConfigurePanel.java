/*
 * Shows the drawing's Ethernet connections as a tree, lets the user add, delete and edit S7 and
 * Modbus connections, and on security hardware puts them behind two access checkboxes that show
 * warnings. The constructor builds the widgets, loads the stored access flags into the checkboxes
 * and then sets whether the tree is enabled. loadFieldContents fills the tree from the wiring
 * diagram's network configuration, checkFieldContents validates the user-created connections,
 * storeFieldContents writes connections and access flags back, and closeEvent clears the temporary
 * connections. The checkbox listeners, the tree's mouse and key handlers, the popup menu and the
 * cell renderer all read the same two checkboxes, so the checkboxes decide what the user may
 * reach.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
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
 *
 * GeneralEthernetConfigurePanel displays the layout of the general ethernet connection panel
 *
 */
public class GeneralEthernetConfigurePanel extends DataInputPanel {


	private static final long serialVersionUID = -5434795447695421395L;
	
	/**
	 * Source of the wiring diagram, from which hardware, network configuration and drawing
	 * properties are fetched on each use.
	 */
	private LogoDrawing fLogoDrawing; 
	/**
	 * Read once in the constructor and used for the security-hardware test, the connection limit
	 * and the Modbus support check.
	 */
	private Hardware fHardware;
	
	private ConnectionTree fConTree;
	/**
	 * Reassigned from the network configuration in loadFieldContents and again each time a
	 * configuration panel is requested.
	 */
	private Vector<EthernetConnection> fDataVector;                

	/**
	 * Created on the first S7 edit and reused for every later S7 connection; setEthernetConnection
	 * points it at the chosen one.
	 */
	private ConnectionConfigurePanel fConConfigPanel;
	/**
	 * Same reuse as the S7 panel, but holds a ModbusConnectionConfigurePanel.
	 */
	private ConnectionConfigurePanel fModConConfigPanel;
	
	/**
	 * On security hardware these two checkboxes gate S7 and Modbus editing; on other hardware they
	 * are hidden and stay unselected.
	 */
	private JCheckBox allowS7;
	private JCheckBox allowModbus;
	/**
	 * Each warning is visible only while its checkbox is selected, as updateWarningMsg decides.
	 */
	private WarningPanel s7WarningPanel = null;
	private WarningPanel modbusWarningPanel = null;
	
	/**
	 * The order matters: initialize creates the checkboxes and tree that initS7AndModbusAccess and
	 * updateConnectionTree both dereference.
	 */
	public GeneralEthernetConfigurePanel(LogoDrawing drawing) {

		fLogoDrawing = drawing;
		fHardware = fLogoDrawing.getWiringDiagram().getHardware();
		initialize();
		initS7AndModbusAccess();
		updateConnectionTree();

	}

	private void initialize() {
		// Both checkboxes share a width of ten raster units so they line up in the vertical panel.
		Dimension checkBoxDimension = new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JCHECK_BOX_HEIGHT);
		allowS7 = new JCheckBox(Language.getString("extra.ethernet.connections.allows7", "Allow S7 access"));
		allowS7.setPreferredSize(checkBoxDimension);
		allowS7.addItemListener(new AllowS7ItemListener());
		
		allowModbus = new JCheckBox(Language.getString("extra.ethernet.connections.allowModbus", "Allow Modbus access"));
		allowModbus.setPreferredSize(checkBoxDimension);
		allowModbus.addItemListener(new AllowModbusItemListener());
		
		//s7 warning
		s7WarningPanel = new WarningPanel(
				Language.getString("panel.accessControlSettings.s7SecurityWarning",
						"Enabling the S7 access will open the unsecure port 102."),
				new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2 ));
		// Hidden at start; updateWarningMsg reveals it when S7 access is selected.
		s7WarningPanel.setVisible(false);
		
		//modbus warning
		modbusWarningPanel = new WarningPanel(
				Language.getString("panel.accessControlSettings.modbusSecurityWarning",
						"Enable modbus access will open the port 502~510 which are not secured."),
				new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2 ));
		modbusWarningPanel .setVisible(false);
		
		Dimension conDimension = new Dimension(RasterConstants.RASTER_SIZE * 13, RasterConstants.RASTER_SIZE * 10);
		// The root holds only the localized title; connection nodes are attached in
		// loadFieldContents and addConnection.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(Language.getString("extra.ethernet.connections", "Ethernet Connections"));
		fConTree = new ConnectionTree(rootNode);
		fConTree.setCellRenderer(new ConnectionCellRenderer());
		fConTree.setRowHeight(RasterConstants.TREE_ROW_HEIGHT);
		
		JScrollPane scrollPane = new JScrollPane(fConTree);
		scrollPane.setWheelScrollingEnabled(true);
		scrollPane.setPreferredSize(conDimension);
		
		// create vertical panel1
		VerticalRasterPanel leftPanel = new VerticalRasterPanel();
		leftPanel.add(allowS7);
		leftPanel.add(allowModbus);
		leftPanel.addVerticalRasterGap();
		leftPanel.addVerticalRasterGap();
		
		// the connection tree is not shown in project mode
		Application application = Application.getInstance();
		// In project mode the tree is still built and updated but never added to the layout, so
		// the user cannot reach it.
		if (!application.isProjectModel()) {
			leftPanel.add(scrollPane);
		}
		
		// create vertical panel2
		VerticalRasterPanel warningPanel2 = new VerticalRasterPanel();
		warningPanel2.add(s7WarningPanel);
		warningPanel2.add(modbusWarningPanel);
		
		// create horizontal panel
		HorizontalRasterPanel content = new HorizontalRasterPanel();
		content.add(leftPanel);
		content.add(warningPanel2);
		
		setLayout(new BorderLayout(0, 0));
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// A 12-pixel strut keeps the checkboxes off the top edge.
		add(Box.createVerticalStrut(12),BorderLayout.NORTH);
		add(content,BorderLayout.CENTER);
	}
	
	/**
	 * On security hardware the checkboxes mirror the stored flags, and setSelected fires the item
	 * listeners when the value changes, which refreshes the tree and warnings. On other hardware
	 * both are hidden and disabled.
	 */
	private void initS7AndModbusAccess() {
		if (SecurityUtil.isSecurityHardware(fHardware)){
				allowS7.setSelected(fLogoDrawing.getWiringDiagram().getDrawingProperties().isS7Access());
				allowModbus.setSelected(fLogoDrawing.getWiringDiagram().getDrawingProperties().isModbusAccess());
		}else{
			allowS7.setVisible(false);
			allowS7.setEnabled(false);
			allowModbus.setEnabled(false);
			allowModbus.setVisible(false);
		}
	}

	/**
	 * updateUI forces a repaint so the renderer runs again with the current checkbox states.
	 */
	private void updateConnectionTree(){
		if(isDisableS7AndModbusAccess()){
			fConTree.setEnabled(false);
		}else{
			fConTree.setEnabled(true);
		}		
		fConTree.updateUI();
	}
	
	/**
	 * True only on security hardware with both checkboxes cleared; it also disables the tree as a
	 * side effect. The Insert key and mousePressed use it as a guard.
	 */
	private boolean isDisableS7AndModbusAccess(){
		if(SecurityUtil.isSecurityHardware(fHardware) && !allowS7.isSelected() && !allowModbus.isSelected()){
			fConTree.setEnabled(false);
			return true;
		}
		return false;
	}
	
	/**
	 * The four branches cover every checkbox pair, and each warning simply follows its own
	 * checkbox.
	 */
	private void updateWarningMsg(){
		if((allowModbus.isSelected()==false) && (allowS7.isSelected()==false)){
			s7WarningPanel.setVisible(false);
			modbusWarningPanel.setVisible(false);
		}else if((allowModbus.isSelected()==true) && (allowS7.isSelected()==false)){
			s7WarningPanel.setVisible(false);
			modbusWarningPanel.setVisible(true);
		}
		else if((allowS7.isSelected()==true) && (allowModbus.isSelected()==false)){
			s7WarningPanel.setVisible(true);
			modbusWarningPanel.setVisible(false);
		}
		else{
			s7WarningPanel.setVisible(true);
			modbusWarningPanel.setVisible(true);
		}
	}
	
	/**
	 * Both listeners do the same two refreshes, so a change to either checkbox updates tree state
	 * and warnings alike.
	 */
	private class AllowS7ItemListener implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			updateConnectionTree();
			updateWarningMsg();
		}	
		
	}
	
	private class AllowModbusItemListener implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			updateConnectionTree();
			updateWarningMsg();
		}	
	}
	
    /**
     * Walks the connections in order, skipping those not created by the user, and stops at the
     * first failure with a warning and false. The checks run in a fixed order: incomplete S7,
     * incomplete Modbus client, remote IP equal to the module IP, accepted IP equal to the module
     * IP. Because it is an else-if chain, a complete S7 or Modbus connection still falls through
     * to the IP checks.
     */
    public boolean checkFieldContents() {
    	
        NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
        String IPAddress = fNetworkConfiguration.getIPAddress();
        for(EthernetConnection connection: fNetworkConfiguration.getEthernetConnections()){
        	if(connection.isNotCreateByUser()){
        		continue;
        	}
        	// checkS7Connection returns true for an incomplete connection, so true here means the
        	// connection fails.
        	if( connection.isS7Connection() && checkS7Connection(connection)){
        		Object[] info = { connection.getID() };
        		new LogoError(null, "ethernet.ethernetConfigurePanel.noInformation", "Please complete the information in connection.", info, JOptionPane.WARNING_MESSAGE,
        				LogoError.OK).display();
                return false;
        	}else if(connection.isModBusConnection() && checkModbusConnection(connection)){
        		Object[] info = { connection.getID() };
        		new LogoError(null, "ethernet.ethernetConfigurePanel.noInformation", "Please complete the information in connection.", info, JOptionPane.WARNING_MESSAGE,
        				LogoError.OK).display();
                return false;
        	}else if(connection.getRemoteIP() != null && !connection.getRemoteIP().equals("") && connection.getRemoteIP().equals(IPAddress)){
        		// The label and ID are joined without a space, so connection 3 shows as the
        		// localized word for Connection followed by 3.
        		String targetRemote = Language.getString("dialog.options.color.connection", "Connection") + String.valueOf(connection.getID());
        		Object[] info = { targetRemote};
        		new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp", "The module IP address can't be the same as the sever IP address.", info, JOptionPane.WARNING_MESSAGE,
               			 LogoError.OK).display();
                       return false;
        	}else if(connection.getAcceptedIP() != null && !connection.getAcceptedIP().equals("") && connection.getAcceptedIP().equals(IPAddress)){
        		String targetRemote = Language.getString("dialog.options.color.connection", "Connection") + String.valueOf(connection.getID());
        		Object[] info = { targetRemote};
        		new LogoError(null, "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp", "The module IP address can't be the same as the accept IP address.", info, JOptionPane.WARNING_MESSAGE,
               			 LogoError.OK).display();
                       return false;
        	}
        	
        }

		// Reached only when every user-created connection passes, so the base class checks run
		// last.
		return super.checkFieldContents();
    }
    
    /**
     * Returns true when the connection lacks a remote TSAP, which the caller treats as incomplete.
     */
    private boolean checkS7Connection(EthernetConnection conn){
    	if(conn.getRemoteTsap() == null){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Only client connections need a remote IP, so a server Modbus connection always passes.
     */
    private boolean checkModbusConnection(EthernetConnection conn){
    	
    	if(conn.isClient()){
    		if(conn.getRemoteIP() == null){
    			return true;
    		}
    		return false;
    	}else{
    		return false;
    	}
    }
	
	/**
	 * Rebuilds the root's children from scratch, one node per connection in vector order, so
	 * repeated loads never duplicate nodes. nodeStructureChanged tells the tree that the whole
	 * subtree was replaced.
	 */
	public void loadFieldContents() {
		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		fDataVector = fNetworkConfiguration.getEthernetConnections();
		
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)fConTree.getModel().getRoot();
		rootNode.removeAllChildren();
		for(EthernetConnection connection: fDataVector){
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(connection);
			rootNode.add(node);
		}
		((DefaultTreeModel)fConTree.getModel()).nodeStructureChanged(rootNode);
		fConTree.updateUI();
        
	}
	

	/**
	 * Marks the drawing modified on every store, even if nothing changed, then writes the two
	 * access flags into the drawing properties.
	 */
	public void storeFieldContents() {

		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		fNetworkConfiguration.persistentTempConnection();
		fLogoDrawing.setModified(true);
		fLogoDrawing.getWiringDiagram().getDrawingProperties().setS7Access(allowS7.isSelected());
		fLogoDrawing.getWiringDiagram().getDrawingProperties().setModbusAccess(allowModbus.isSelected());
	}

    /**
     * Returns the shared S7 or Modbus panel after pointing it at the connection, the current
     * connection list and the module IP; a connection of neither type gets null.
     */
    private  ConnectionConfigurePanel getConConfigPanel(EthernetConnection connection){

		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		String IPAddress = fNetworkConfiguration.getIPAddress();
		fDataVector = fNetworkConfiguration.getEthernetConnections();
		if(connection.isS7Connection()){
			if(fConConfigPanel == null)
				fConConfigPanel = new ConnectionConfigurePanel(connection,fDataVector,fLogoDrawing.getWiringDiagram(),IPAddress);
			fConConfigPanel.setEthernetConnection(connection,fDataVector,IPAddress);
			return fConConfigPanel;
		}else if(connection.isModBusConnection()){
			if(fModConConfigPanel == null)
				fModConConfigPanel = new ModbusConnectionConfigurePanel(connection,fDataVector,fLogoDrawing.getWiringDiagram(),IPAddress);
			fModConConfigPanel.setEthernetConnection(connection,fDataVector,IPAddress);
			return fModConConfigPanel;
		}
		return null;
	}


    //--------------------------------------------------------------------------------
    /**
     * Functionality:<br>
     * Display the connection list in tree mode on the left-side of the panel.
     * And make right-clicking functionality: add new connection or delete an existing one.
     * 
     */
    private class ConnectionTree extends JTree {
        private static final long serialVersionUID = 4362483516354564315L;
        /**
         * Shared by the key handler, mouse handler, popup menu and deleteConnection;
         * deleteConnection removes exactly this node.
         */
        private DefaultMutableTreeNode fSelectedNode;
        /**
         * Built once and emptied then refilled by getPopMenu on every show, so its items always
         * match the current selection.
         */
        private LogoJPopupMenu fPopupMenu;

        public ConnectionTree(TreeNode root) {
            super(root);
            // Root handles let the user collapse and expand the root node with its connection
            // list.
            setShowsRootHandles(true);
            addMouseListener(new ConnectionTreeMouseAdapter());
            addKeyListener(new ConnectionTreeKeyAdapter());
            setEditable(false);
        }
    
        /**
         * Delete removes the selected deletable connection; Insert opens the add menu below the
         * tree's top-left corner while under the connection limit.
         */
        class ConnectionTreeKeyAdapter extends KeyAdapter{
            
        	public void keyReleased(KeyEvent e){                        
        		DefaultMutableTreeNode index;        		
        		if(e.getKeyCode() == KeyEvent.VK_DELETE){
					if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
						index = (DefaultMutableTreeNode) getLastSelectedPathComponent();
						fSelectedNode = index;
					}
					if(fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection){
						EthernetConnection conn = (EthernetConnection)fSelectedNode.getUserObject();
						// Since && binds tighter than ||, a connection is deletable when the user
						// created it, or when it is single-direction and not a client.
						if(!conn.isNotCreateByUser() || conn.IsSingleDirection() && !conn.isClient()){
							deleteConnection((((EthernetConnection)fSelectedNode.getUserObject()).getID()));
						}
					}
        		}else if(e.getKeyCode() == KeyEvent.VK_INSERT){
        			// Only Insert is blocked when access is disabled; the Delete branch above has
        			// no such guard.
        			if(isDisableS7AndModbusAccess()){
        				return;
        			}
        			DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();
            			// Counts the root's children against the hardware's maximumConnections, so
            			// at the limit Insert does nothing.
            			if(root.getChildCount() < fHardware.getIntProperty("maximumConnections"))
            				getPopMenu().show(fConTree,fConTree.getX()+ fConTree.getWidth()/6,fConTree.getY()+fConTree.getRowHeight()/2);
            	}    
            }
        }

        class ConnectionTreeMouseAdapter extends MouseAdapter {
            
            /**
             * A single click only selects the row under the cursor. A double click opens the
             * configuration dialog for an editable connection, unless on security hardware its
             * protocol's checkbox is cleared.
             */
            public void mouseClicked(MouseEvent e) {
            	super.mouseClicked(e);
            	TreePath path = getPathForLocation(e.getX(),e.getY());
            	if(path == null)
            		return;
            	setSelectionPath(path);
            	if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
            		DefaultMutableTreeNode index = (DefaultMutableTreeNode) getLastSelectedPathComponent();
            		fSelectedNode = index;
            	}
            	if (e.getClickCount() == 2){
            		if(fSelectedNode != null){
            			if(fSelectedNode.getUserObject() instanceof EthernetConnection){
            				EthernetConnection conn = (EthernetConnection)fSelectedNode.getUserObject();
            				if(!conn.isNotCreateByUser() || conn.IsSingleDirection() && !conn.isClient()){
            					// These two early returns stop editing of an S7 or Modbus
            					// connection whose access is turned off, and they also skip the
            					// final updateUI.
            					if(((EthernetConnection)fSelectedNode.getUserObject()).isS7Connection() &&
            						SecurityUtil.isSecurityHardware(fHardware) && !allowS7.isSelected()){
            						return;
            					}else if(((EthernetConnection)fSelectedNode.getUserObject()).isModBusConnection()&&
            							SecurityUtil.isSecurityHardware(fHardware) && !allowModbus.isSelected()){
            							return;
            					}
            					
                                // The dialog wraps the shared configuration panel, so its fields
                                // show the connection just chosen.
                                SplittedDlg dialog = SplittedDlg.create(null, getConConfigPanel((EthernetConnection)fSelectedNode.getUserObject()),
                                        ControlPanel.OK_CANCEL_HELP);
                                dialog.show();
            				}
                        }
            		}

            	}
            	fConTree.updateUI();
            }
        	
            /**
             * Left or right press selects the row under the cursor; only the right button
             * (BUTTON3) opens the popup. Nothing happens while access is disabled.
             */
            public void mousePressed(MouseEvent e) {
            	super.mousePressed(e);
            	if(isDisableS7AndModbusAccess()){
    				return;
    			}
            	TreePath path = getPathForLocation(e.getX(),e.getY());
            	if(path == null)
            		return;
            	setSelectionPath(path);
            	if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
            		DefaultMutableTreeNode index = (DefaultMutableTreeNode) getLastSelectedPathComponent();
            		fSelectedNode = index;
            	}
            	if (e.getButton() == MouseEvent.BUTTON3) {
            		getPopMenu().show(fConTree, e.getX(), e.getY());
            	}
            }
            
        }

        /**
         * Get the pop menu depend on the selection node
         * 
         * @return the pop menu
         */
        private JPopupMenu getPopMenu() {

        	// Built once on first use; later calls reuse the same menu object.
        	if (fPopupMenu == null)
        		fPopupMenu = new LogoJPopupMenu();

        	fPopupMenu.removeAll();

        	// Reads the selection again, so the menu fits whatever is now selected, whether by
        	// click, press or keyboard.
        	fSelectedNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        	if (fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection) {
        		LogoJMenuItem deleteItem = new LogoJMenuItem(Language
        				.getString("ethernet.ethernetConfigurePanel.removeConnection"));
        		deleteItem.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				deleteConnection((((EthernetConnection)fSelectedNode.getUserObject()).getID()));
        			}
        		});

        		// Only user-created connections get a delete item here, which is narrower than the
        		// rule the Delete key and double click use.
        		if(!((EthernetConnection)fSelectedNode.getUserObject()).isNotCreateByUser()){
        			fPopupMenu.add(deleteItem);
        		}
        	} else {
        		// Client and server entries are submenus (JMenu) that hold the S7 and Modbus leaf
        		// items.
        		JMenuItem addClientConMenu = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addClientConnection"), false);
        		JMenuItem addServerConMenu = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addServerConnection"), false);

        		JMenuItem clientCon_S7 = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.S7"), true);
        		clientCon_S7.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				// The first argument picks the protocol: 0 for the S7 items and 1 for the
        				// Modbus items, matching their labels.
        				addConnection(0, true);
        			}
            });
        		JMenuItem clientCon_Mod = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
        		clientCon_Mod.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				addConnection(1,true);
        			}
        		});

        		JMenuItem serverCon_S7 = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.S7"), true);
        		serverCon_S7.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				addConnection(0, false);
        			}
        		});
        		JMenuItem serverCon_Mod = getPopMenuItem(Language.getString("ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
        		serverCon_Mod.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				addConnection(1, false);
        			}
        		});
        		
        		addClientConMenu.add(clientCon_S7);
        		addClientConMenu.add(clientCon_Mod);
        		addServerConMenu.add(serverCon_S7);
        		addServerConMenu.add(serverCon_Mod);
        		
        		// The root's children are counted, so only connections count against
        		// maximumConnections, whether or not the root is expanded.
        		if(((DefaultMutableTreeNode)fConTree.getModel().getRoot()).getChildCount() < fHardware.getIntProperty("maximumConnections")){
        			fPopupMenu.add(addClientConMenu);
        			fPopupMenu.add(addServerConMenu);
        		}
                // Modbus items are disabled on hardware without Modbus support; on security
                // hardware they follow the Modbus checkbox, and otherwise they are always enabled.
                if(fHardware.supports("supportModbus")){
                	if(SecurityUtil.isSecurityHardware(fHardware)){
                		clientCon_Mod.setEnabled(allowModbus.isSelected());
                		serverCon_Mod.setEnabled(allowModbus.isSelected());
                	}else{
                		clientCon_Mod.setEnabled(true);
                		serverCon_Mod.setEnabled(true);
                	}
        		}else{
        			clientCon_Mod.setEnabled(false);
        			serverCon_Mod.setEnabled(false);
        		}
                
                // Only Logo8Update2 hardware ties the S7 items to the S7 checkbox; on other
                // hardware they stay enabled.
                if (fHardware instanceof Logo8Update2){
                    clientCon_S7.setEnabled(allowS7.isSelected());
                    serverCon_S7.setEnabled(allowS7.isSelected());
                }
        		
        	}
        	return fPopupMenu;
        }
        
        /**
         * Leaf items are plain JMenuItems and non-leaves are JMenus, so the client and server
         * entries can hold the protocol choices.
         */
        private JMenuItem getPopMenuItem(String text, boolean isLeaf) {
        	if(isLeaf){
        		return new JMenuItem(text);
        	}else{
        		return new JMenu(text);
        	}
        }
        
        /**
         * Creates the connection in the network configuration, appends its node as the last child
         * and selects it. Row 0 is the root, so child index i sits at row i+1: with two existing
         * children the new node has index 2 and is selected at row 3.
         */
        private void addConnection(int connType,boolean isClient){
    		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
    		EthernetConnection conn = fNetworkConfiguration.createEthernetConnection(connType,isClient,true,-1);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(conn);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();                
            ((DefaultTreeModel)fConTree.getModel()).insertNodeInto(node, root, root.getChildCount());
            // Expanding the root first makes the new child visible, so the row computed below
            // exists.
            fConTree.expandPath(fConTree.getPathForRow(0));
            fConTree.clearSelection();
            fConTree.addSelectionRow(root.getIndex(node)+1);
            fConTree.updateUI();
        }
        
        /**
         * Removes the connection from the network configuration by ID, then removes fSelectedNode
         * from the tree. The child index is taken before removal and then used as a row number, so
         * the previous row gets selected. Deleting index 2 selects row 2, which is the child at
         * index 1, and deleting index 0 selects the root.
         */
        private void deleteConnection(int connID){
    		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
    		fNetworkConfiguration.deleteConnection("", connID);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultTreeModel)fConTree.getModel()).getRoot();
            int row = root.getIndex(fSelectedNode);
            ((DefaultTreeModel)fConTree.getModel()).removeNodeFromParent(fSelectedNode);
            fConTree.addSelectionRow(row);
            fConTree.updateUI();
        }
    } /* End class ConnectionTree. */

    
    protected class ConnectionCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = -77296708657023296L;
        /**
         * Fallback height used when the tree reports a non-positive row height.
         */
        private int fRowHeight = 18;
        private Color fDefaultSelectionColor; 

        public ConnectionCellRenderer() {
            // Saves the default selection colour at construction so selected rows can be reset to
            // it on every render.
            fDefaultSelectionColor = getBackgroundSelectionColor();
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The superclass sets up the label from the node first, and the text, font and icon
            // are then replaced for connection nodes.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
           
            if(((DefaultMutableTreeNode)value).getUserObject() instanceof EthernetConnection){
            	EthernetConnection conn = (EthernetConnection)((DefaultMutableTreeNode)value).getUserObject();
                setFont(new JLabel().getFont());
                setText(conn.toString());                
                int rowHeight = tree.getRowHeight();
                if (rowHeight <= 0) {
                    rowHeight = fRowHeight;
                }
                ImageScaleUtil scaleUtil = ImageScaleUtil.getInstance();
                ImageIcon icon1 = scaleUtil.getScaleIcon("Connection.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                setIcon(icon1);
                
                if (selected) {
                    setBackgroundSelectionColor(fDefaultSelectionColor);
                } 
                
                // Auto-created connections are greyed out unless they are single-direction
                // servers, which is the complement of the deletable rule. On security hardware,
                // the others grey out while their protocol's checkbox is cleared.
                if(conn.isNotCreateByUser() && (!conn.IsSingleDirection()|| conn.isClient())){
                	setEnabled(false);
                }else if(conn.isS7Connection() &&SecurityUtil.isSecurityHardware(fHardware)){
                	setEnabled(allowS7.isSelected());
                }else if(conn.isModBusConnection() &&SecurityUtil.isSecurityHardware(fHardware)){
                	setEnabled(allowModbus.isSelected());
                }
            	
            }else{
            	
                // Nodes without a connection, which in practice means the root, get the Ethernet
                // icon instead.
                ImageScaleUtil scaleUtil = ImageScaleUtil.getInstance();
                ImageIcon icon2 = scaleUtil.getScaleIcon("Ethernet.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                setIcon(icon2);
            }
            
            return this;
        }
    } /* End class ConnectionCellRenderer. */   
    
    
	/**
	 * Clears the temporary connections held by the network configuration when the panel closes.
	 */
	public void closeEvent() {
		NetworkConfiguration fNetworkConfiguration = fLogoDrawing.getWiringDiagram().getNetworkInfo();
		fNetworkConfiguration.clearTempConnection(); 
	}
}
