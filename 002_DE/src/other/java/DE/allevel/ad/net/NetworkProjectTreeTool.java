/*
 * Builds and drives the Swing tree for a network project: a project root, an "add new device"
 * entry, and one node per device with a settings child and, for some device kinds, a diagram
 * child. The constructor sets up the tree's look, editing, single selection, and its mouse,
 * keyboard, focus and drag-and-drop handlers. Most handlers read the selected node and call named
 * actions from the network project's action factory. The selected node is mirrored into the
 * network drawing view, and selectionChanged and disableActionsForProjectTree turn the device
 * actions on or off. Other code keeps the tree in step with the device model through the create,
 * remove and update methods, which find device nodes by identity among the root's direct children.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellRender;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeModel;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.action.DeleteDeviceAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.node.AddNewDeviceNodeInfo;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.DeviceSettingNodeInfo;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.net.node.NetworkProjectNodeInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.help.CSH;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class NetworkProjectTreeTool manages the network project tree.
 *
 */
public class NetworkProjectTreeTool {

    // Fields
    // /////////////////////////////////////////////////////////////////////////

    /**
     * AWT <code>JTree</code> component to display our tree-structure.
     */
    private JTree fNetworkProjectTree;

    /**
     * row height of tree.
     */
    private int fRowHeight = 19;

    // Constructor
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for NetworkProjectTreeTool with a default model.
     */
    public NetworkProjectTreeTool() {
        // Passing null gives the default model: just the project root and the "add new device"
        // node, with the root left visible.
        this(null);
    }
    /**
     * With a project, the tree is built from the project's device list and the root row is hidden,
     * so the "add new device" entry and the devices appear as top-level rows.
     */
    public NetworkProjectTreeTool(NetworkModel networkProject) {
        if (networkProject == null) {
            fNetworkProjectTree = new JTree(createDefaultModel());
        }
        else {
            // The JTree is first created on a default model and then switched to the project model
            // with setModel.
            fNetworkProjectTree = new JTree(createDefaultModel());
            fNetworkProjectTree.setModel(createModel(networkProject));
            fNetworkProjectTree.setRootVisible(false);
        }
        // The same row height of 19 is passed to PaletteTreeLineUI below, so the painted lines
        // match the rows.
        fNetworkProjectTree.setRowHeight(fRowHeight);
        // Swing's large-model mode relies on a fixed positive row height, which is set just
        // before.
        fNetworkProjectTree.setLargeModel(true);
        
        ProjectTreeDropTargetHandler dropTargetHandler = new ProjectTreeDropTargetHandler();
        // Drags over the tree are accepted or rejected by ProjectTreeDropTargetHandler, and drops
        // are handed to it.
        fNetworkProjectTree.setDropTarget(new DropTarget(fNetworkProjectTree, dropTargetHandler)); 
        
        // Copy or move drag gestures on the tree go to ProjectTreeDragGestureListener, which
        // starts a drag only from diagram nodes.
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource
                .createDefaultDragGestureRecognizer(fNetworkProjectTree,
                        DnDConstants.ACTION_COPY_OR_MOVE,
                        new ProjectTreeDragGestureListener());

        ImageIcon collapseIcon = Global.getIcon("PaletteTreeCollapse.png");
        ImageIcon expandIcon = Global.getIcon("PaletteTreeExpand.png");

        PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);

        fNetworkProjectTree.setUI(treeUI);
        treeUI.setCollapsedIcon(collapseIcon);
        treeUI.setExpandedIcon(expandIcon);

        PaletteTreeCellRender renderer = new PaletteTreeCellRender();
        renderer
                .setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);

        fNetworkProjectTree.setCellRenderer(renderer);
        // In-place editing uses a PaletteTreeCellEditor that shares the renderer.
        // setInvokesStopCellEditing makes an interrupted edit, for example by selecting another
        // row, commit its value instead of being discarded.
        fNetworkProjectTree.setEditable(true);

        // set cell editor
        PaletteTreeCellEditor editor = new PaletteTreeCellEditor(
                fNetworkProjectTree, renderer);

        fNetworkProjectTree.setCellEditor(editor);
        fNetworkProjectTree.setInvokesStopCellEditing(true);

        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        // With single selection, every handler below treats getLastSelectedPathComponent as the
        // one selected node.
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fNetworkProjectTree.setSelectionModel(selectionModel);
        
        fNetworkProjectTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a left double click reaches handleDoubleClicked. By then the first press
                // has already selected the row.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    handleDoubleClicked(e);
                }
            }

            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);

                // The steps up to the hit test run on every press, even on empty space: stop
                // online test and simulation, clear the active drawing view's selection, move
                // focus away from another active tree, activate the network panel, and refresh the
                // action states.
                Util.deactivateOnlineTestAndSimulation();
                
                final LogoDrawingView view = (LogoDrawingView)Application
                        .getInstance().getActiveMDIManager().getActiveTopLevelView();
                if (null != view) {
                    view.clearSelection();
                    view.repaint();
                }

                JTree lastSelectedTree = (JTree) Application.getInstance()
                        .getWindowManager().getActiveTree();
                if (lastSelectedTree != null && lastSelectedTree != fNetworkProjectTree) {
                    lastSelectedTree.transferFocus();
                    Util.deactiveBlockTreePanel();
                }

                Util.activePanelController(NetworkProject.getInstance().getNetworkDrawingEditor().getView()); 
                // This refresh still sees the previous selection, because the clicked row is
                // selected only further down.
                NetworkProject.getInstance().getNetworkProjectTreeTool().selectionChanged();

                TreePath path = fNetworkProjectTree.getPathForLocation(e.getX(), e.getY());
                // A press outside any row ends here and leaves the old selection, but the network
                // panel is already active.
                if (path == null) {
                    return;
                }

                // Once this tree is recorded as the active tree, later presses here skip the focus
                // transfer at the check above.
                Application.getInstance().getWindowManager().setActiveTree(fNetworkProjectTree);
                // The row is selected on press, before the popup is built, because getPopupMenu
                // reads the current selection to choose the menu.
                fNetworkProjectTree.setSelectionPath(path);

                setNetworkViewSelection();
                
                // Called a second time, now with the clicked node selected, so the action states
                // match it.
                selectionChanged();

                if (SwingUtilities.isRightMouseButton(e)) {
                    JPopupMenu popupMenu = getPopupMenu();
                    if (popupMenu != null) {
                        popupMenu.show(fNetworkProjectTree, e.getX(), e.getY());
                    }
                }
            }
        });

        fNetworkProjectTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                ActionOwner actionOwner = NetworkProject.getInstance()
                        .getNetMenuManager().getActionOwner();
                ActionFactory actionFactory = actionOwner.getActionFactory();
                ActionManager actionManager = actionOwner.getActionManager();

                // Delete acts only on nodes whose user object is an EthernetDevice. The device's
                // figure in the network drawing supplies the constraint set on DeleteDeviceAction
                // before it is invoked. Other nodes ignore Delete.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                            .getLastSelectedPathComponent();
                    
                    if (node.getUserObject() instanceof EthernetDevice) {
                        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) actionFactory
                            .getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
    
                        NetworkDrawing drawing = (NetworkDrawing)NetworkProject.getInstance().getNetworkDrawingEditor()
                                .getView().drawing();
                        DeviceFigure figure = drawing.getDeviceFigure((EthernetDevice)node.getUserObject());
                        deleteDeviceAction.setConstraint(figure.getConstraint());
                        actionManager
                            .invokeAction(deleteDeviceAction);
                    }
                }
                else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                    // Insert calls AddNewDeviceAction whatever is selected.
                    actionManager
                        .invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
                }
                else if (e.getKeyCode() == KeyEvent.VK_F2) {
                    // F2 renames through RenameNetDiagramAction, except on settings and "add new
                    // device" nodes, where it returns. The tree's own F2 editing binding is
                    // removed further down, so only this handler reacts to F2.
                    PaletteTreeNodeInfo nodeInfo = (PaletteTreeNodeInfo) ((PaletteTreeNode) fNetworkProjectTree
                            .getLastSelectedPathComponent()).getPaletteTreeNodeInfo();
                    if (nodeInfo instanceof DeviceSettingNodeInfo
                            || nodeInfo instanceof AddNewDeviceNodeInfo) {
                        return;
                    }
                    
                    actionManager
                            .invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));
                }
            }
        });
        
        // Ctrl+C on a focused tree copies a device node's device, or a diagram node's drawing when
        // the node holds a LogoDrawing. Other nodes and an empty selection do nothing.
        fNetworkProjectTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                        .getLastSelectedPathComponent();
                
                ActionOwner owner = NetworkProject.getInstance()
                        .getNetMenuManager().getActionOwner();
                
                if (node == null) {
                    return;
                }
                if (node.getUserObject() instanceof EthernetDevice) {
                    owner.getActionManager().invokeAction(owner.getActionFactory()
                            .getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
                }
                else if (node.getUserObject() instanceof LogoDrawing) {
                    owner.getActionManager().invokeAction(owner.getActionFactory()
                            .getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);
        
        // Ctrl+V on a diagram or device node calls PasteNetDiagramAction. Every other case,
        // including no selection, calls PasteDeviceAction. For example, with the "add new device"
        // row selected, a device is pasted.
        fNetworkProjectTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                        .getLastSelectedPathComponent();
                
                ActionOwner owner = NetworkProject.getInstance()
                        .getNetMenuManager().getActionOwner();
                
                if (node != null && 
                        (node.getUserObject() instanceof LogoDrawing || node.getUserObject() instanceof EthernetDevice)) {
                    
                    owner.getActionManager().invokeAction(owner.getActionFactory()
                            .getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));
                }
                else {
                    owner.getActionManager().invokeAction(owner.getActionFactory()
                            .getAction("DE.allevel.ad.net.action.PasteDeviceAction"));
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK),
                JComponent.WHEN_FOCUSED);

        // Clearing F2 in the parent input map removes the binding installed by the tree UI. F2
        // then does not start in-place editing, and the key listener's rename handling applies.
        fNetworkProjectTree.getInputMap().getParent().
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), null);

        fNetworkProjectTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);

        // JTree shows renderer tooltips only after it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(fNetworkProjectTree);

        // The expansion is queued with invokeLater, so it runs after the constructor has finished.
        expandTree(fNetworkProjectTree);
        
        fNetworkProjectTree.addFocusListener(new FocusListener() {
            
            public void focusLost(FocusEvent e) {
                if (Global.debug) {
                    System.out.println("Network Project Tree:\t Focus lost");
                }
            }
            
            public void focusGained(FocusEvent e) {
                // Gaining focus activates the panel controller for this tree without updating the
                // editor, unlike the mouse-press path.
                Util.activePanelControllerWithoutUpdateEditor(e.getComponent());
                
                if (Global.debug) {
                    System.out.println("Network Project Tree:\t Focus gained");
                }
            }
        });
        
        fNetworkProjectTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                // Only an emptied selection is handled here, for example after clearSelection or
                // after the selected node is removed. Non-empty changes are handled by the mouse
                // handler's calls to selectionChanged.
                if (fNetworkProjectTree.isSelectionEmpty()) {
                    disableActionsForProjectTree();
                }
            }
        });
        
        // Registers the tree with JavaHelp context-sensitive help under this ID.
        CSH.setHelpIDString(fNetworkProjectTree, "network.project.tree");
    }

    /**
     * Rebuilds the tree model from the given network model.
     * 
     */
    public void updateNetworkProjectTree(NetworkModel wdNet){
        // Replacing the model discards the old model's expansion and selection. createModel queues
        // one selection runnable per device, and these run after this call. With three devices,
        // the last runnable leaves the third device's diagram or settings node selected.
        getNetworkProjectTree().setModel(createModel(wdNet));

    }

    // Accessor Methods
    // //////////////////////////////////////////////////////////////////

    /**
     * @return AWT tree component
     */
    public JTree getNetworkProjectTree() {
        return fNetworkProjectTree;
    }

    // Create model
    // //////////////////////////////////////////////////////////////////

    /**
     * @return tree model
     */
    private DefaultTreeModel createDefaultModel() {
        // The root label falls back to "Project" when no localized text exists. The only child is
        // the "add new device" node, at index 0.
        PaletteTreeNodeInfo rootNodeInfo = new NetworkProjectNodeInfo(
                Language.getString("palette.project.tree.node.project", "Project"));
        DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);
        DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);
        
        PaletteTreeNodeInfo newDeviceNodeInfo = new AddNewDeviceNodeInfo(
                Language.getString("networkProject.tree.node.newDevice", "Add new device"));
        DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);
        
        projectRoot.add(newDeviceNode);
        
        return treeModel;
    }
    
    /**
     * Gives the same root and "add new device" layout as the default model, but the root carries
     * the project name and the devices follow in list order from index 1.
     */
    private DefaultTreeModel createModel(NetworkModel networkProject) {
        PaletteTreeNodeInfo rootNodeInfo = new NetworkProjectNodeInfo(
                networkProject.getProjectName());
        DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);
        DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);
        
        PaletteTreeNodeInfo newDeviceNodeInfo = new AddNewDeviceNodeInfo(
                Language.getString("networkProject.tree.node.newDevice", "Add new device"));
        DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);
        
        projectRoot.add(newDeviceNode);
        
        // Without a device list only the project node and the
        // "add new device" node are returned.
        if (networkProject.getInProjectDeviceList() != null) {
            for (int i = 0; i < networkProject.getInProjectDeviceList().size(); i++) {
                // Each list element is cast to EthernetDevice, so the in-project list must hold
                // only such devices.
                DefaultMutableTreeNode deviceNode = createNewDeviceNode((EthernetDevice)networkProject
                        .getInProjectDeviceList().get(i), treeModel);
                // createNewDeviceNode has already inserted deviceNode as the root's last child.
                // DefaultMutableTreeNode.add treats a node that already has this parent as a move
                // to the end, so the node keeps its place and is not duplicated.
                projectRoot.add(deviceNode);
            }
        }
        
        return treeModel;
    }

    /**
     * The row count is read again on each pass. Rows uncovered by expanding a row are reached
     * later in the same loop, so the whole tree ends up expanded. For example, expanding the root
     * adds the device rows, and each is then expanded when the loop reaches it.
     */
    protected void expandTree(final JTree tree) {
        Runnable r = new Runnable() {
            public void run() {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    if (!tree.isExpanded(row)) {
                        tree.expandRow(row);
                    }
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    private void handleDoubleClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        // The tree is the source
        JTree projectTree = (JTree) e.getSource();
        TreePath path = projectTree.getPathForLocation(x, y);

        // The hit path only filters out double clicks on empty space. The work is done on the
        // selected node, which the earlier press set to the clicked row.
        if (path == null) {
            return;
        }

        PaletteTreeNode selectedNode = (PaletteTreeNode) projectTree.getLastSelectedPathComponent();
        // A diagram node's parent is its device node. A LogoDevice whose drawing is not loaded yet
        // gets loadDiagram(false) before the node's own double-click handling runs.
        if (selectedNode.getUserObject() instanceof LogoDrawing) {
            Object device = ((PaletteTreeNode) selectedNode.getParent()).getUserObject();
            if (device instanceof LogoDevice &&
                    !((LogoDevice)device).isDrawingSet()) {
                ((LogoDevice)device).loadDiagram(false);
            }
        }

        selectedNode.getPaletteTreeNodeInfo().handleDoubleClicked(selectedNode);
    }


    public void selectionChanged() {
        final NetworkDrawingEditor project = NetworkProject.getInstance().getNetworkDrawingEditor();
        final ActionFactory actionFactory = project.getActionFactory();

        final PaletteTreeNode selectedNode = (PaletteTreeNode) fNetworkProjectTree.getLastSelectedPathComponent();
        // With nothing selected, the action states are left unchanged.
        if (selectedNode == null) return;

        final PaletteTreeNodeInfo selectNodeInfo = (PaletteTreeNodeInfo) selectedNode.getPaletteTreeNodeInfo();

        // Rules by selected node. Device: copy, delete and transfer/start/stop on. Diagram: copy
        // and transfer on, delete off. Settings: copy and delete off, transfer on. Root or "add
        // new device": all off except TransferToPcAction.
        boolean isSelectDevice = false;
        if (selectNodeInfo instanceof DeviceNodeInfo ||
                selectNodeInfo instanceof NetDiagramNodeInfo) {
            isSelectDevice = true;
        }
        
        LogoAction deleteDeviceAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
        
        actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(isSelectDevice);

        if (selectNodeInfo instanceof NetDiagramNodeInfo) {
            // A diagram node enables copying but not deleting, so the flag is cleared between
            // setting the two actions.
            isSelectDevice = false;
        }
        deleteDeviceAction.setActivated(isSelectDevice);

        boolean enbleTransferAction = selectNodeInfo instanceof DeviceNodeInfo ||
                selectNodeInfo instanceof DeviceSettingNodeInfo ||
                selectNodeInfo instanceof NetDiagramNodeInfo;

        // TransferToPcAction is switched on for any selected node, unlike the other transfer
        // actions.
        actionFactory.getAction("TransferToPcAction").setActivated(true);
        actionFactory.getAction("TransferToLogoAction").setActivated(enbleTransferAction);
        actionFactory.getAction("StartDeviceAction").setActivated(enbleTransferAction);
        actionFactory.getAction("StopDeviceAction").setActivated(enbleTransferAction);
    }

    /**
     * Switches off the same six actions that selectionChanged manages, including
     * TransferToPcAction, which selectionChanged turns on for any selection.
     */
    public void disableActionsForProjectTree() {
        final NetworkDrawingEditor project = NetworkProject.getInstance().getNetworkDrawingEditor();
        final ActionFactory actionFactory = project.getActionFactory();

        LogoAction deleteDeviceAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
        actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(false);
        deleteDeviceAction.setActivated(false);
        
        actionFactory.getAction("TransferToPcAction").setActivated(false);
        actionFactory.getAction("TransferToLogoAction").setActivated(false);
        actionFactory.getAction("StartDeviceAction").setActivated(false);
        actionFactory.getAction("StopDeviceAction").setActivated(false);

    }

    public DefaultMutableTreeNode createNewDeviceNode(final EthernetDevice selDevice) {
        // Uses whatever model the tree currently shows. The tree's model must be a
        // DefaultTreeModel for the cast to succeed.
        return createNewDeviceNode(selDevice, (DefaultTreeModel) getNetworkProjectTree().getModel());
    }

    /**
     * Appends the device node after the root's existing children. It gets a settings child at
     * index 0 and, for a LogoDevice that is neither a SlaveDevice nor an IUnknownDevice, a diagram
     * child at index 1. The returned node is already attached to the root.
     */
    private DefaultMutableTreeNode createNewDeviceNode(final EthernetDevice selDevice, DefaultTreeModel treeModel) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();

        // Device
        DeviceNodeInfo deviceNodeInfo = new DeviceNodeInfo(selDevice);
        final DefaultMutableTreeNode deviceNode = new PaletteTreeNode(deviceNodeInfo);
        // insertNodeInto is used instead of add so that a model already shown in the tree notifies
        // its listeners and the new rows appear.
        treeModel.insertNodeInto(deviceNode, rootNode, rootNode.getChildCount());

        // Settings
        final DefaultMutableTreeNode deviceSettingNode = new PaletteTreeNode(
                new DeviceSettingNodeInfo(Language.getString("palette.project.tree.node.settings", "Settings")));
        treeModel.insertNodeInto(deviceSettingNode, deviceNode, deviceNode.getChildCount());

        // Diagram
        final DefaultMutableTreeNode tmpNode;
        if (selDevice instanceof LogoDevice &&
                !(selDevice instanceof SlaveDevice) && !(selDevice instanceof IUnknownDevice)) {

            DefaultMutableTreeNode diagramNode = null;
            final NetDiagramNodeInfo netDiagramNodeInfo;
            // With a loaded drawing, the diagram node is built from the device. Otherwise it is
            // labelled with the diagram file name without folder or extension. For example, a path
            // ending in separator + "plant.lsc" gives "plant".
            if (((LogoDevice)selDevice).isDrawingSet()) {
                netDiagramNodeInfo = new NetDiagramNodeInfo((LogoDevice)selDevice);
                diagramNode = new PaletteTreeNode(netDiagramNodeInfo);
            }
            else {
                String diagramPathName = ((LogoDevice)selDevice).getDiagramFileName();
                String diagramFileName = diagramPathName.substring(diagramPathName.lastIndexOf(File.separator) + 1, diagramPathName.lastIndexOf("."));
                netDiagramNodeInfo = new NetDiagramNodeInfo(diagramFileName);
                diagramNode = new PaletteTreeNode(netDiagramNodeInfo);
            }

            // The device's node info keeps the diagram node info, linking the two for later use.
            deviceNodeInfo.setNetDiagramNodeInfo(netDiagramNodeInfo);
            treeModel.insertNodeInto(diagramNode, deviceNode, deviceNode.getChildCount());

            tmpNode = diagramNode;
        }
        else {
            tmpNode = deviceSettingNode;
        }

        // Deferred until the current event is done. Selecting the newest leaf (diagram, otherwise
        // settings) scrolls to it, and JTree expands its ancestors to show the selection.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final TreePath lastPath = new TreePath(tmpNode.getPath());
                fNetworkProjectTree.scrollPathToVisible(lastPath);
                fNetworkProjectTree.setSelectionPath(lastPath);
            }
        });

        return deviceNode;
    }

    /**
     * Checks only the root's direct children and compares user objects by identity. The first
     * match is removed through the model so the tree updates, and an unknown device leaves the
     * tree unchanged.
     */
    public void removeDeviceNode(IEthernetDevice device) {
        DefaultTreeModel model = (DefaultTreeModel)getNetworkProjectTree().getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
        Enumeration e = rootNode.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            if (node.getUserObject() == device) {
                model.removeNodeFromParent(node);
                break;
            }
        }
    }
    
    public void deleteSelectedDevice(IEthernetDevice device) {
        // Views opened for a LogoDevice are closed before its node is removed from the tree.
        if (device instanceof LogoDevice) {
            NetworkProject.getInstance().closeViewsForDevice((LogoDevice)device);
        }

        removeDeviceNode(device);
    }

    /**
     * Selects the device's node unless its settings or diagram child is already selected, in which
     * case that child selection stays. A device with no node does nothing. The argument must be an
     * EthernetDevice for the cast.
     */
    public void selectDeviceNode(IEthernetDevice device) {
        DefaultMutableTreeNode node = findTreeNodeByDevice((EthernetDevice)device);
        if(null==node)return;
        Enumeration e=node.children();
        TreePath selPath = fNetworkProjectTree.getSelectionPath();
        // keep the selection if one of the device's children is already selected
        while(e.hasMoreElements()){
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
            if (selPath!=null && selPath.getLastPathComponent()==child)
                    return;
        }
        final TreePath lastPath = new TreePath(node.getPath());
        fNetworkProjectTree.scrollPathToVisible(lastPath);
        fNetworkProjectTree.setSelectionPath(lastPath);
    }

    /**
     * The menu comes from the selected node's info object and can be null. The mouse handler shows
     * it only when it is not null.
     */
    private JPopupMenu getPopupMenu() {
        PaletteTreeNode selectedNode = (PaletteTreeNode) fNetworkProjectTree.getLastSelectedPathComponent();
        if (selectedNode != null) {
            return selectedNode.getPaletteTreeNodeInfo().getPopupMenu();
        }
        return null;
    }

    protected class ProjectTreeDropTargetHandler extends ProjectDropTargetHandler {

        /**
         * A drag is accepted only when the data is a set of .lsc files and
         * NetworkProject.checkCapacity allows another device. Both checks run again on every
         * dragOver event.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            if (!isDataSupported(dtde)) {
                dtde.rejectDrag();
            }
            else if (!NetworkProject.getInstance().checkCapacity()) {
                dtde.rejectDrag();
            }
            else {
                dtde.acceptDrag(dtde.getDropAction());
            }
        }

        public void drop(DropTargetDropEvent dtde) {
            if(dtde==null)return;
            try {
                // Creating the device is left to the inherited createNewDeviceByDropTarget. Any
                // exception is printed and not passed back to the drag-and-drop system.
                createNewDeviceByDropTarget(dtde);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean isDataSupported(DropTargetDragEvent dtde) {
            try {
                Transferable transfer = dtde.getTransferable();
                File[] diagrams = null;
                // A file list is preferred, and an empty list is rejected. Plain text is treated
                // as a single file path.
                if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
                    if (fileList.isEmpty()) return false;

                    diagrams = (File[]) (File[]) fileList.toArray(new File[0]);
                }
                else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    String filePath = (String)transfer.getTransferData(DataFlavor.stringFlavor);
                    File diagram = new File(filePath);
                    diagrams = new File[]{diagram};
                }
                else {
                    return false;
                }

                // Every file's extension is compared with ".lsc", ignoring case. One file that
                // fails the test rejects the whole drop; for example, a.lsc with b.txt is refused.
                for (File each : diagrams) {
                    if (!(".lsc".equalsIgnoreCase(Util.getFileExtension(each.getName())))) {
                        return false;
                    }
                }

                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Maps the selected node to a device figure: a device node gives it directly, and a settings
     * or diagram node gives it through its parent device node. The root and "add new device" node
     * give no figure, so the drawing's selection is simply cleared.
     */
    public void setNetworkViewSelection() {

        NetworkDrawingView view = (NetworkDrawingView)NetworkProject.getInstance().
            getNetworkDrawingEditor().view();
        NetworkDrawing drawing = (NetworkDrawing)view.drawing();

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)fNetworkProjectTree.
            getLastSelectedPathComponent();
        if (null == selectedNode) return;
        
        DeviceFigure figure = null;
        if (selectedNode.getUserObject() instanceof EthernetDevice) {
            figure = drawing.getDeviceFigure((EthernetDevice)selectedNode.getUserObject());
        }
        else if (selectedNode instanceof PaletteTreeNode) {
            PaletteTreeNodeInfo nodeInfo =  ((PaletteTreeNode)selectedNode)
                .getPaletteTreeNodeInfo();
            if (nodeInfo instanceof NetDiagramNodeInfo ||
                    nodeInfo instanceof DeviceSettingNodeInfo) {
                PaletteTreeNode deviceNode = (PaletteTreeNode)selectedNode.getParent();
                figure = drawing.getDeviceFigure((EthernetDevice)deviceNode.getUserObject());
            }
        }

        view.clearSelection();
        if (figure != null) {
            view.addDeviceFigureToSelection(figure);
            view.scrollToFigure(figure);
            // forceUpdate makes the drawing refresh after the selection and scroll change.
            drawing.forceUpdate();
        }
    }
    
    public void clearSelection() {
        // Clearing a non-empty selection fires the selection listener, which disables the tree's
        // actions.
        fNetworkProjectTree.clearSelection();
    }
    
    /**
     * Moves the node for oldDevice over to newDevice: the device node and its child at index 1,
     * where createNewDeviceNode puts the diagram, get the new objects. If the new device's
     * hardware is Unknown, the old node is removed instead. An oldDevice with no node does
     * nothing.
     */
    public void updateNetworkProjectTreeNode(LogoDevice oldDevice, LogoDevice newDevice) {
        DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();
        
        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(oldDevice);
        if (deviceNode != null) {
            if (!(newDevice.getWiringDiagram().getHardware() instanceof Unknown)) {
                deviceNode.setUserObject(newDevice);
                DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode) deviceNode.getChildAt(1);
                netDiagramNode.setUserObject(newDevice.getDrawing());
                // nodeChanged makes the tree re-render and resize these rows after their user
                // objects are replaced.
                treeModel.nodeChanged(netDiagramNode);
                
                treeModel.nodeChanged(deviceNode);
            }
            else {
                removeDeviceNode(oldDevice);
            }
        }
    }

    public void updateNetworkProjectTreeNode(LogoDevice device) {
        DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();

        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(device);
        if (deviceNode != null) {
            // Updates the device's last child, which createNewDeviceNode makes the diagram node
            // when it creates one.
            DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode) deviceNode.getLastChild();
            netDiagramNode.setUserObject(device.getDrawing());
            treeModel.nodeChanged(netDiagramNode);
            treeModel.nodeChanged(deviceNode);
        }
    }

    /**
     * Searches the root's direct children by object identity and returns the first match, or null
     * when the device has no node.
     */
    private DefaultMutableTreeNode findTreeNodeByDevice(EthernetDevice device) {
        DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();

        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
        for (int i = 0 ; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
            if (node.getUserObject() == device) {
                return node;
            }
        }

        return null;
    }
    
    public void updateNodeForDevice(EthernetDevice device) {
        ((DefaultTreeModel)fNetworkProjectTree.getModel()).nodeChanged(findTreeNodeByDevice(device));
    }
    
    protected class ProjectTreeDragGestureListener implements DragGestureListener {
        public void dragGestureRecognized(DragGestureEvent dge) {
            JTree projectTree = (JTree) dge.getComponent();
            Point jap = dge.getDragOrigin();
            int x = (int) jap.getX();
            int y = (int) jap.getY();
            // Only a diagram node starts a drag, carrying its drawing view. Other nodes and
            // presses outside any row start nothing.
            TreePath tp = projectTree.getPathForLocation(x, y);

            if (tp != null) {
                DefaultMutableTreeNode dragedNode = (DefaultMutableTreeNode)tp.getLastPathComponent();

                PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) dragedNode)
                        .getPaletteTreeNodeInfo();
                if (nodeInfo instanceof NetDiagramNodeInfo) {
                    // A null cursor makes startDrag use the default drag cursor for the action.
                    dge.startDrag(null, new ProjectTreeTransferable(
                            ((NetDiagramNodeInfo)nodeInfo).getDrawingView()));
                }
            }
        }
    }
    
    /**
     * Carries a LogoDrawingView inside the running JVM under a single flavor whose MIME type is
     * application/x-java-remote-object.
     */
    class ProjectTreeTransferable implements Transferable {

        LogoDrawingView drawingView;

        DataFlavor FLAVOR = new DataFlavor(
                "application/x-java-remote-object",
                "LogoDrawingView");

        DataFlavor[] flavors = {FLAVOR};

        public ProjectTreeTransferable(LogoDrawingView view) {
            drawingView = view;
        }
       
        //**********************************************************************
        // Transferable interface implementation
        //**********************************************************************

        // Returns an object which represents the data to be transferred. 
        public Object getTransferData(DataFlavor flavor) {
            // Flavors are matched by MIME type alone. Any flavor with this type receives the view
            // object held here, and any other flavor gets null.
            if (flavor.isMimeTypeEqual("application/x-java-remote-object")) {
                return drawingView;
            }
            return null;
        }

        // Returns an array of DataFlavor objects indicating the flavors 
        // the data can be provided in.
        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        // Returns whether or not the specified data flavor is supported for 
        // this object. 
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            if (flavor.isMimeTypeEqual("application/x-java-remote-object")) {
                return true;
            }
            return false;
        }
    }
}
