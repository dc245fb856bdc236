/*
 * Builds a settings panel for a module's network address and its peer-to-peer Ethernet
 * connections, and moves those values between the panel and the drawing's NetworkConfiguration.
 * The three address fields and a tree of connections are built once, when the panel is
 * constructed. loadFieldContents fills the fields and rebuilds the tree, checkFieldContents
 * validates both, and storeFieldContents writes the addresses back and calls
 * persistentTempConnection. Tree actions add and delete connections directly on the
 * NetworkConfiguration, and closeEvent calls clearTempConnection on it. Double-clicking an
 * editable connection opens a dialog with a reusable S7 or Modbus configure panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagConstraints;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoGridBagLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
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

import java.awt.BorderLayout;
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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class contains GUI components for ethernet configuring
 */
public class EthernetConfigurePanel extends DataInputPanel {

    /*****************************************************************************/
    /**
     * Construct the EthernetConfigurePanel. Initialize GUI components
     */
    public EthernetConfigurePanel(LogoDrawing logoDrawing) {
        // The drawing must be stored before initialize runs, because the hardware lookup and the
        // later tree actions read the wiring diagram through it.
        fLogoDrawing = logoDrawing;
        fHardware = fLogoDrawing.getWiringDiagram().getHardware();
        // Builds both panels immediately, so the text fields and tree exist before
        // loadFieldContents or checkFieldContents can be called.
        initialize();
    }

    /*****************************************************************************/
    /**
     * Initialize panel
     */
    private void initialize() {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        // The strut gives a fixed 12-pixel gap above the two stacked setting panels.
        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        VerticalRasterPanel content = new VerticalRasterPanel();
        content.add(getAddressPanel());
        content.add(getConnectionPanel());
        add(content, BorderLayout.CENTER);
    }

    /*****************************************************************************/
    /**
     * Get network address panel
     */
    private LogoSettingTitlePanel getAddressPanel() {
        // Built lazily and cached, so repeated calls return the same panel and the same text field
        // instances referenced by the fields below.
        if (fAddressPanel == null) {
            // All three address fields share this 120 by 20 preferred size so they line up in the
            // grid's second column.
            Dimension addressDimension = new Dimension(120, 20);
            fAddressPanel = new LogoSettingTitlePanel(
                    "ethernet.ethernetConfigurePanel.addressPanel",
                    "Module Address", true);
            fAddressPanel.getContentPane().setLayout(
                    new LogoGridBagLayout());
            LogoGridBagConstraints constraints = new LogoGridBagConstraints();
            // Constraints are reused for every cell; only gridx and gridy change, giving a
            // two-column grid of label and field across rows 0 to 2.
            constraints.fill = LogoGridBagConstraints.HORIZONTAL;
            constraints.anchor = LogoGridBagConstraints.Anchor.EAST;
            constraints.gridx = 0;
            constraints.gridy = 0;
            fAddressPanel.getContentPane().add(
                    new JLabel(
                            Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel")),
                    constraints);
            constraints.gridx = 1;
            constraints.gridy = 0;
            fIPAddressJTextField = new IPAddressJTextField();
            fAddressPanel.getContentPane().add(fIPAddressJTextField,
                    constraints);
            fIPAddressJTextField.setPreferredSize(addressDimension);

            constraints.gridx = 0;
            constraints.gridy = 1;
            fAddressPanel.getContentPane().add(
                    new JLabel(
                            Language.getString("ethernet.ethernetConfigurePanel.subnetMask")),
                    constraints);
            constraints.gridx = 1;
            constraints.gridy = 1;
            // The subnet mask field is stored in a field declared as IPAddressJTextField, so its
            // getIP and setIP calls are shared with the other two fields.
            fSubnetMaskJTextField = new SubnetMaskJTextField();
            fSubnetMaskJTextField.setPreferredSize(addressDimension);
            fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
            fAddressPanel.getContentPane().add(
                    fSubnetMaskJTextField, constraints);

            constraints.gridx = 0;
            constraints.gridy = 2;
            fAddressPanel.getContentPane().add(
                    new JLabel(
                            Language.getString("ethernet.ethernetConfigurePanel.gatewayMask")),
                    constraints);
            constraints.gridx = 1;
            constraints.gridy = 2;
            // The gateway uses the plain IP field type, so it has no subnet-specific first-segment
            // limit.
            fGatewayJTextField = new IPAddressJTextField();
            fGatewayJTextField.setPreferredSize(addressDimension);
            fAddressPanel.getContentPane().add(
                    fGatewayJTextField, constraints);
        }
        return fAddressPanel;
    }

    /*****************************************************************************/
    /**
     * Get connection panel
     */
    private LogoSettingTitlePanel getConnectionPanel() {
        // Cached like the address panel, so fConTree is created exactly once and later reloads
        // only replace the root's children.
        if (fConnectionPanel == null) {
            Dimension conDimension = new Dimension(312, 240);
            fConnectionPanel = new LogoSettingTitlePanel(
                    "ethernet.ethernetConfigurePanel.connectionTitle",
                    "Peer-to-Peer Connections", true);
            // The root node holds only a label string; every connection is added as a direct child
            // of it, which the tree handlers rely on when they count children or map an index to a
            // row.
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
                    Language.getString("extra.ethernet.connections", "Ethernet Connections"));
            fConTree = new ConnectionTree(rootNode);
            // The custom renderer supplies the icons and greys out connections that the user
            // cannot edit.
            fConTree.setCellRenderer(new ConnectionCellRenderer());
            JScrollPane scrollPane = new JScrollPane(fConTree);
            scrollPane.setWheelScrollingEnabled(true);
            scrollPane.setPreferredSize(conDimension);
            HorizontalRasterPanel content = new HorizontalRasterPanel();
            content.add(scrollPane);
            fConnectionPanel.getContentPane().add(content);
        }
        return fConnectionPanel;
    }

    /*****************************************************************************/
    /**
     * Validate data. If data valid return true
     */
    public boolean checkFieldContents() {
        // Validation stops at the first failed rule, shows one error dialog and returns false;
        // true is returned only when every rule passes and the superclass check also passes.
        NetworkConfiguration networkConfiguration = fLogoDrawing.getWiringDiagram()
                .getNetworkInfo();
        // If all three address fields are empty and there are no connections, nothing has been
        // configured, so the panel is accepted without any further checks.
        if (fIPAddressJTextField.getIP().equals("")
                && fGatewayJTextField.getIP().equals("")
                && fSubnetMaskJTextField.getIP().equals("")
                && networkConfiguration.getEthernetConnections().size() == 0) {
            return true;
        }
        // The module IP and the subnet mask must both be legal addresses, while the gateway may be
        // empty, may equal the blank dotted pattern of an untouched field, or must be legal.
        if (!IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP())
                || !IPAddressJTextField.isIPAddressLegal(fSubnetMaskJTextField.getIP())
                || !(Util.isEmptyString(fGatewayJTextField.getIP())
                || fGatewayJTextField.getIP().equals("   .   .   .   ")
                || IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP()))) {
            new LogoError(null,
                    "ethernet.ethernetConfigurePanel.wrongAddress",
                    "Please enter a valid IP.", 2, 0).display();
            return false;
        }
        // A mask that is a legal address can still fail here, since isSubnetLegal applies a
        // separate test for subnet masks.
        if (!SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())) {
            new LogoError(null,
                    "panel.ip.msg.invalidSubnetMask", "The subnet mask is not valid. Check the value to make sure it was entered correctly.", 2,
                    0).display();
            return false;
        }
        //in offline mode, don't check IP address
        if (fLogoDrawing.getWiringDiagram().getNetworkInfo().getDevice() != null) {
            String ip = fIPAddressJTextField.getIP();
            String oldIp = fLogoDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
            String gateway = fGatewayJTextField.getIP();
            // The expression is read as (IP changed and not valid for the old IP) or (IP equals
            // gateway). For example, an unchanged IP that equals the gateway still fails, while an
            // unchanged IP that differs from the gateway skips the isIpAddressValid test.
            if (!(oldIp.equals(ip)) && !DeviceIpAddrUtil.isIpAddressValid(ip, oldIp) || ip.equals(gateway)) {
                new LogoError(null, "selectDevice.device.invalidIp", "The IP address is invalid.",
                        2,
                        0).display();
                return false;
            }
            String oldGateway = fLogoDrawing.getWiringDiagram().getNetworkInfo().getGateWay();
            // The gateway is checked against the stored IP, not the newly typed one, and only when
            // it differs from the stored gateway.
            if (!oldGateway.equals(gateway) && !DeviceIpAddrUtil.isGatewayAddreeValid(gateway, oldIp)) {
                new LogoError(null, "selectDevice.device.invalidGateway", "The Gateway address is invalid.",
                        2,
                        0).display();
                return false;
            }
        }


        // Connections flagged isNotCreateByUser are skipped, so only connections created by the
        // user must be complete and free of IP conflicts.
        for (EthernetConnection connection : networkConfiguration.getEthernetConnections()) {
            if (connection.isNotCreateByUser()) {
                continue;
            }
            // Each incomplete S7 or Modbus connection reports its ID in the message, so the user
            // can tell which tree entry needs attention.
            if (connection.isS7Connection() && checkS7Connection(connection)) {
                Object[] info = {connection.getID()};
                new LogoError(null,
                        "ethernet.ethernetConfigurePanel.noInformation",
                        "Please complete the information in connection.",
                        info, 2, 0).display();
                return false;
            }
            if (connection.isModBusConnection() && checkModbusConnection(connection)) {
                Object[] info = {connection.getID()};
                new LogoError(null,
                        "ethernet.ethernetConfigurePanel.noInformation",
                        "Please complete the information in connection.",
                        info, 2, 0).display();
                return false;
            }

            // A null remote or accepted IP never conflicts; only an exact string match with the
            // typed module IP is rejected.
            if (connection.getRemoteIP() != null && connection.getRemoteIP().equals(fIPAddressJTextField.getIP())) {
                // The label is the localized word followed directly by the ID with no space, for
                // example "Connection" and ID 3 give "Connection3".
                String targetRemote = Language.getString(
                        "dialog.options.color.connection", "Connection") + String.valueOf(connection.getID());
                Object[] info = {targetRemote};
                new LogoError(null,
                        "ethernet.ethernetConfigurePanel.moduleIpConflictWithServerIp",
                        "The module IP address can't be the same as the sever IP address.", info, 2, 0).display();
                return false;
            }
            if (connection.getAcceptedIP() != null && connection.getAcceptedIP().equals(fIPAddressJTextField.getIP())) {
                String targetRemote = Language.getString(
                        "dialog.options.color.connection", "Connection") + String.valueOf(connection.getID());
                Object[] info = {targetRemote};
                new LogoError(null,
                        "ethernet.ethernetConfigurePanel.moduleIpConflictWithAcceptIp",
                        "The module IP address can't be the same as the accept IP address.", info, 2, 0).display();
                return false;
            }
        }
        // The superclass check runs only after every rule in this class has passed.
        return super.checkFieldContents();
    }

    /**
     * This method check the connection data of S7Transfer.
     * Returns true if the data is incomplete.
     */
    private boolean checkS7Connection(EthernetConnection conn) {
        // An S7 connection counts as incomplete exactly when it has no remote TSAP; the remaining
        // S7 values are not checked here.
        return conn.getRemoteTsap() == null;
    }

    /**
     * This method check the connection data of ModbusTransfer.
     * Returns true if the data is incomplete.
     */
    private boolean checkModbusConnection(EthernetConnection conn) {
        // Only a client connection without a remote IP counts as incomplete; a client with a
        // remote IP and any non-client connection both return false.
        if (conn.isClient() && conn.getRemoteIP() != null) {
            return false;
        } else if (!conn.isClient()) {
            return false;
        }
        return true;
    }

    /*****************************************************************************/
    /**
     * Load network configurations' contents into controls
     */
    public void loadFieldContents() {
        NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram()
                .getNetworkInfo();
        // The address fields are filled from the stored configuration, so any edits not yet stored
        // are overwritten on each load.
        fIPAddressJTextField.setIP(networkInfo.getIPAddress());
        fSubnetMaskJTextField.setIP(networkInfo.getSubnetMask());
        fGatewayJTextField.setIP(networkInfo.getGateWay());
        // The connection list comes straight from the configuration, and the tree nodes wrap those
        // same connection objects.
        fDataVector = networkInfo.getEthernetConnections();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) fConTree.getModel().getRoot();
        // Children are removed and added on the node directly, which does not notify the model, so
        // nodeStructureChanged afterwards is needed for the tree to show the new children.
        rootNode.removeAllChildren();
        for (EthernetConnection connection : fDataVector) {
            rootNode.add(new DefaultMutableTreeNode(connection));
        }
        ((DefaultTreeModel) fConTree.getModel()).nodeStructureChanged(rootNode);
        fConTree.updateUI();
        // Debug output only: it prints the connection count and, for each connection not created
        // by the user, its remote address and the direction of each transfer.
        if (Global.debug) {
            Log.print("Connection number: " + networkInfo.getEthernetConnections().size());
            for (EthernetConnection conne : networkInfo.getEthernetConnections()) {
                if (conne.isNotCreateByUser()) {
                    Log.println("");
                    Log.print("Remote address: " + conne.getRemoteIP());
                    for (EthernetConnection.Transfer transfer : conne.getVMTransactions()) {
                        Log.println("");
                        // An operate code of 0 prints the remote address as the source; any other
                        // code prints the local address as the source.
                        if (transfer.fOperateCode == 0) {
                            // Each address is packed into one int: the bits above the low byte
                            // choose a name prefix and the low byte is printed as a number, so
                            // 0x0203 prints the prefix for 2 followed by 3.
                            Log.print("From: " + Global.getNamePrefix(
                                    transfer.fRemoteAddress >> 8) + (transfer.fRemoteAddress & 0xFF));
                            Log.print(" To: " + Global.getNamePrefix(transfer.fLocalAddress >> 8)
                                    + (transfer.fLocalAddress & 0xFF));
                        } else {
                            Log.print("From: " + Global.getNamePrefix(
                                    transfer.fLocalAddress >> 8) + (transfer.fLocalAddress & 0xFF));
                            Log.print(" To: " + Global.getNamePrefix(transfer.fRemoteAddress >> 8)
                                    + (transfer.fRemoteAddress & 0xFF));
                        }
                    }
                    Log.println("");
                }
            }
            Log.println("");
        }
    }

    /*****************************************************************************/
    /**
     * Store settings into network configurations
     */
    public void storeFieldContents() {
        // Set network info
        NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram()
                .getNetworkInfo();
        // Only the three addresses are copied from the fields; connection edits were already made
        // on the configuration by the tree actions and the configure dialogs.
        networkInfo.setIPAddress(fIPAddressJTextField.getIP());
        networkInfo.setSubnetMask(fSubnetMaskJTextField.getIP());
        networkInfo.setGateWay(fGatewayJTextField.getIP());
        // persistentTempConnection is called before the drawing is marked modified.
        networkInfo.persistentTempConnection();
        fLogoDrawing.setModified(true);
    }

    /*****************************************************************************/
    /**
     * Returns if this panel is resizable
     */
    public boolean isResizable() {
        return false;
    }

    /*****************************************************************************/
    /**
     * Get the configure panel for the given connection
     *
     * @param connection the connection to configure
     */
    private ConnectionConfigurePanel getConConfigPanel(EthernetConnection connection) {
        // The connection list is read again on every call, so the configure panel always sees the
        // configuration's current list.
        NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram()
                .getNetworkInfo();
        fDataVector = networkInfo.getEthernetConnections();
        // One panel per connection type is created on first use and then reused;
        // setEthernetConnection points it at the chosen connection and passes the module IP
        // currently typed, which may not be stored yet.
        if (connection.isS7Connection()) {
            if (fConConfigPanel == null) {
                fConConfigPanel = new ConnectionConfigurePanel(connection,
                        fDataVector, fLogoDrawing.getWiringDiagram(), fIPAddressJTextField.getIP());
            }
            fConConfigPanel.setEthernetConnection(connection, fDataVector, fIPAddressJTextField.getIP());
            return fConConfigPanel;
        } else if (connection.isModBusConnection()) {
            if (fModConConfigPanel == null) {
                // A ModbusConnectionConfigurePanel is stored in a field declared as
                // ConnectionConfigurePanel, so it must be a subclass of that panel.
                fModConConfigPanel = new ModbusConnectionConfigurePanel(connection,
                        fDataVector, fLogoDrawing.getWiringDiagram(), fIPAddressJTextField.getIP());
            }
            fModConConfigPanel.setEthernetConnection(connection, fDataVector, fIPAddressJTextField.getIP());
            return fModConConfigPanel;
        }
        // For a connection that is neither S7 nor Modbus no panel is returned, and the caller
        // passes that null straight to SplittedDlg.create.
        return null;
    }

    /**
     * Calls clearTempConnection on the network configuration; it does not touch the address
     * fields.
     */
    public void closeEvent() {
        NetworkConfiguration networkConfiguration = fLogoDrawing.getWiringDiagram()
                .getNetworkInfo();
        networkConfiguration.clearTempConnection();
    }

    /**
     * This class displays a tree of ethernet connections.
     */
    class ConnectionTree extends JTree {
        /**
         * The node the last key, mouse or menu action applied to; deleteConnection and the delete
         * menu action read it rather than the live selection.
         */
        private DefaultMutableTreeNode fSelectedNode;
        /**
         * A single popup menu is reused; getPopMenu clears and refills it every time it is shown.
         */
        private LogoJPopupMenu fPopupMenu;

        public ConnectionTree(TreeNode root) {
            super(root);
            // Root handles let the user expand and collapse the root that holds all the
            // connections.
            setShowsRootHandles(true);
            addMouseListener(new ConnectionTreeMouseAdapter());
            addKeyListener(new ConnectionTreeKeyAdapter());
        }

        class ConnectionTreeKeyAdapter extends KeyAdapter {
            public void keyReleased(KeyEvent e) {
                // Delete works only on a connection node that is editable, meaning created by the
                // user or a single-direction non-client connection; the root and the other
                // connections are left alone.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    // If nothing is selected, fSelectedNode keeps the node set by an earlier
                    // action, so the deletion applies to that node.
                    if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
                        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
                                getLastSelectedPathComponent();
                        fSelectedNode = selectedNode;
                    }
                    if (fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection) {
                        EthernetConnection conn = (EthernetConnection) fSelectedNode.getUserObject();
                        if (!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient())) {
                            deleteConnection(((EthernetConnection) fSelectedNode.getUserObject())
                                    .getID());
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode)
                            ((DefaultTreeModel) fConTree.getModel()).getRoot();
                    // Insert opens the popup only while the root has fewer children than the
                    // hardware's maximumConnections. The popup's contents depend on the selection,
                    // so with a connection selected it offers removal rather than adding.
                    if (root.getChildCount() < fHardware.getIntProperty("maximumConnections")) {
                        // The popup is placed a sixth of the tree's width across and half a row
                        // height down from the tree's origin.
                        getPopMenu().show(fConTree, fConTree.getX() +
                                fConTree.getWidth() / 6, fConTree.getY() + fConTree.getRowHeight() / 2);
                    }
                }
            }
        }

        class ConnectionTreeMouseAdapter extends MouseAdapter {
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Clicks outside any row return early, so the selection and fSelectedNode stay as
                // they were.
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                setSelectionPath(path);
                if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
                            getLastSelectedPathComponent();
                    fSelectedNode = selectedNode;
                }
                // A double-click opens the configure dialog only for an editable connection, using
                // the same rule as the Delete key.
                if (e.getClickCount() == 2
                        && fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection) {
                    EthernetConnection conn = (EthernetConnection) fSelectedNode.getUserObject();
                    if (!conn.isNotCreateByUser() || (conn.IsSingleDirection() && !conn.isClient())) {
                        SplittedDlg dialog = SplittedDlg.create(null,
                                getConConfigPanel(((EthernetConnection) fSelectedNode
                                        .getUserObject())), 11);
                        // The dialog is not resizable and opens at the preferred size of the
                        // configure panel.
                        dialog.setResizable(false);
                        //Let the dialog take the panel's preferred size into account
                        dialog.setConsiderPreferedSize(true);
                        dialog.setVisible(true);
                    }
                }
                // The tree is refreshed after every click on a row, so labels changed in the
                // dialog are redrawn.
                fConTree.updateUI();
            }

            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                setSelectionPath(path);
                if (getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
                            getLastSelectedPathComponent();
                    fSelectedNode = selectedNode;
                }
                // Button 3 (MouseEvent.BUTTON3) opens the context menu at the pointer, after the
                // row under the pointer has been selected.
                if (e.getButton() == 3) {
                    getPopMenu().show(fConTree, e.getX(), e.getY());
                }
            }
        }

        private JPopupMenu getPopMenu() {
            if (fPopupMenu == null) {
                fPopupMenu = new LogoJPopupMenu();
            }
            fPopupMenu.removeAll();
            // The menu is rebuilt from the current selection: a connection node gets a remove
            // item, while the root or no selection gets the add submenus.
            fSelectedNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
            if (fSelectedNode != null && fSelectedNode.getUserObject() instanceof EthernetConnection) {
                LogoJMenuItem deleteItem = new LogoJMenuItem(
                        Language.getString("ethernet.ethernetConfigurePanel.removeConnection"));
                deleteItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deleteConnection(((EthernetConnection) fSelectedNode.getUserObject())
                                .getID());
                    }
                });
                // Only connections created by the user get the remove item. Single-direction
                // server connections not created by the user can be deleted with the Delete key,
                // but get no item here and the menu stays empty.
                if (!((EthernetConnection) fSelectedNode.getUserObject()).isNotCreateByUser()) {
                    fPopupMenu.add(deleteItem);
                }
            } else {
                // Client and server submenus each hold an S7 item that adds type 0 and a Modbus
                // item that adds type 1; the flag passed says whether a client is created.
                JMenuItem addClientConMenu = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addClientConnection"), false);
                JMenuItem addServerConMenu = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addServerConnection"), false);
                JMenuItem clientCon_S7 = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addConnection.S7"), true);
                clientCon_S7.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addConnection(0, true);
                    }
                });
                JMenuItem clientCon_Mod = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
                clientCon_Mod.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addConnection(1, true);
                    }
                });
                JMenuItem serverCon_S7 = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addConnection.S7"), true);
                serverCon_S7.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addConnection(0, false);
                    }
                });
                JMenuItem serverCon_Mod = getPopMenuItem(Language.getString(
                        "ethernet.ethernetConfigurePanel.addConnection.Modbus"), true);
                serverCon_Mod.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addConnection(1, false);
                    }
                });
                addClientConMenu.add(clientCon_S7);
                addClientConMenu.add(clientCon_Mod);
                addServerConMenu.add(serverCon_S7);
                addServerConMenu.add(serverCon_Mod);
                // The root's children are the connections, whether expanded or not.
                if (((DefaultMutableTreeNode) fConTree.getModel().getRoot()).getChildCount() <
                        fHardware.getIntProperty("maximumConnections")) {
                    fPopupMenu.add(addClientConMenu);
                    fPopupMenu.add(addServerConMenu);
                }
                // The Modbus items are built in every case but stay disabled unless the hardware
                // reports supportModbus.
                if (fHardware.supports("supportModbus")) {
                    clientCon_Mod.setEnabled(true);
                    serverCon_Mod.setEnabled(true);
                } else {
                    clientCon_Mod.setEnabled(false);
                    serverCon_Mod.setEnabled(false);
                }
            }
            return fPopupMenu;
        }

        private JMenuItem getPopMenuItem(String text, boolean isLeaf) {
            // Leaf entries are plain items with actions; non-leaf entries are submenus that hold
            // the S7 and Modbus items.
            if (isLeaf) {
                return new JMenuItem(text);
            } else {
                return new JMenu(text);
            }
        }

        private void addConnection(int connType, boolean isClient) {
            NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram()
                    .getNetworkInfo();
            // The connection is created inside the configuration first, so it exists there even
            // before the tree shows it.
            EthernetConnection conn = networkInfo.createEthernetConnection(
                    connType, isClient, true, -1);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(conn);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)
                    ((DefaultTreeModel) fConTree.getModel()).getRoot();
            ((DefaultTreeModel) fConTree.getModel()).insertNodeInto(node, root, root.getChildCount());
            // Row 0 is the root; expanding it makes the new child visible, and only then does the
            // row arithmetic below hold.
            fConTree.expandPath(fConTree.getPathForRow(0));
            fConTree.clearSelection();
            // With the root in row 0 and leaf children below it, child index i is on row i + 1, so
            // a new third child at index 2 is selected on row 3.
            fConTree.addSelectionRow(root.getIndex(node) + 1);
            fConTree.updateUI();
        }

        private void deleteConnection(int connID) {
            NetworkConfiguration networkInfo = fLogoDrawing.getWiringDiagram()
                    .getNetworkInfo();
            // The connection is deleted from the configuration by ID before its node is removed
            // from the tree.
            networkInfo.deleteConnection("", connID);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)
                    ((DefaultTreeModel) fConTree.getModel()).getRoot();
            // The selected node's child index is read before removal. After removal, that index as
            // a row selects the previous sibling, or the root when the first child is deleted. For
            // example, deleting index 2 on row 3 selects row 2, which is index 1.
            int row = root.getIndex(fSelectedNode);
            ((DefaultTreeModel) fConTree.getModel()).removeNodeFromParent(fSelectedNode);
            fConTree.addSelectionRow(row);
            fConTree.updateUI();
        }
    }

    /**
     * This class displays ethernet connection cellRenderer.
     */
    protected class ConnectionCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Fallback height used when the tree reports a row height of zero or less.
         */
        private int fRowHeight = 18;
        /**
         * Captured once at construction and reapplied to selected connection rows.
         */
        private Color fDefaultSelectionColor = getBackgroundSelectionColor();

        public ConnectionCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            // The base renderer sets the selection colors and enabled state for each call, so
            // disabling one row below does not carry over to the next row it paints.
            super.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);
            if (((DefaultMutableTreeNode) value).getUserObject() instanceof EthernetConnection) {
                EthernetConnection conn = (EthernetConnection)
                        ((DefaultMutableTreeNode) value).getUserObject();
                // Set font
                setFont(new JLabel().getFont());
                setText(conn.toString());
                int rowHeight = tree.getRowHeight();
                if (rowHeight <= 0) {
                    rowHeight = fRowHeight;
                }
                // The icon is scaled to the row height. For example, a 16-pixel icon in an
                // 18-pixel row gives scale 1.125, a width and height of 18, and fast scaling
                // because it is enlarged; shrinking uses smooth scaling.
                ImageIcon icon = Global.getIcon("Connection.gif");
                if (icon.getIconHeight() != rowHeight) {
                    int unscaledHeight = icon.getIconHeight();
                    float scale = (float) rowHeight / (float) unscaledHeight;
                    icon = new ImageIcon(icon.getImage().getScaledInstance(
                            (int) (icon.getIconWidth() * scale),
                            (int) (icon.getIconHeight() * scale),
                            scale > 1.0f ? Image.SCALE_FAST :
                                    Image.SCALE_SMOOTH));
                }
                setIcon(icon);

                if (selected) {
                    setBackgroundSelectionColor(fDefaultSelectionColor);
                }
                // Connections not created by the user are drawn disabled unless they are
                // single-direction non-clients, which matches the rule for deleting and editing.
                if (conn.isNotCreateByUser()) {
                    if (!conn.IsSingleDirection() || conn.isClient()) {
                        setEnabled(false);
                    }
                }
            } else {
                // Any node that does not hold a connection, which here is the root, keeps the base
                // renderer's text and gets the Ethernet icon.
                setIcon(Global.getIcon("Ethernet.png"));
            }
            return this;
        }
    }

    /*****************************************************************************/
    //ATTRIBUTES

    // GUI components
    private LogoSettingTitlePanel fAddressPanel;
    /**
     * The three address fields are created by getAddressPanel and read or written by load, store,
     * check and getConConfigPanel.
     */
    private IPAddressJTextField fIPAddressJTextField;
    private IPAddressJTextField fSubnetMaskJTextField;
    private IPAddressJTextField fGatewayJTextField;
    private LogoSettingTitlePanel fConnectionPanel;
    private LogoDrawing fLogoDrawing;
    /**
     * Hardware of the drawing's wiring diagram; supplies maximumConnections and the supportModbus
     * flag.
     */
    private Hardware fHardware;
    private ConnectionTree fConTree;
    /**
     * Connection list last read from the configuration, passed to the configure panels so they see
     * all connections.
     */
    private Vector<EthernetConnection> fDataVector;
    private ConnectionConfigurePanel fConConfigPanel;
    /**
     * Holds the Modbus configure panel; declared with the base panel type and created lazily by
     * getConConfigPanel.
     */
    private ConnectionConfigurePanel fModConConfigPanel;
}
