/*
 * Builds and drives the Swing tree that shows a network project: a root node, an "Add new device"
 * entry, and, for each device, a settings child plus a diagram child when the device is a
 * LogoDevice. The constructor wires mouse, key, focus, selection, drag and drop handlers to the
 * tree, and most handlers read the single selected node and turn it into actions fetched by name
 * from the network editor's action factory. Selection changes are mirrored into the network
 * drawing view and into which actions are enabled. Update methods locate device nodes by object
 * identity among the root's direct children and replace their user objects or node infos, then
 * fire nodeChanged so the tree repaints.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellRender;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeModel;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.action.DeleteDeviceAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.node.AddNewDeviceNodeInfo;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.DeviceSettingNodeInfo;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.net.node.NetworkProjectNodeInfo;
import DE.allevel.ad.net.node.ProtectedNodeInfo;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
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

/**
 * 网络项目树工具类 该类主要用于TreeNode的选取、创建、删除等操作
 */
public class NetworkProjectTreeTool {

    // 网络项目树控件
    private JTree fNetworkProjectTree;

    // 行高
    private int fRowHeight = RasterConstants.TREE_ROW_HEIGHT;

    // 构造函数
    public NetworkProjectTreeTool() {
        // Passing null selects the default model, which has a visible "Project" root and only the
        // add-device child.
        this(null);
    }

    // 构造函数
    public NetworkProjectTreeTool(NetworkModel networkProject) {
        super();
        // A null project gets the placeholder model with its root shown; a real project hides the
        // root so the add-device node and the devices appear as top-level rows.
        if (null == networkProject) {
            fNetworkProjectTree = new JTree(createDefaultModel());
        } else {
            fNetworkProjectTree = new JTree(createModel(networkProject));
            // 打开时不显示Project名字
            fNetworkProjectTree.setRootVisible(false);
        }
        fNetworkProjectTree.setRowHeight(fRowHeight);
        fNetworkProjectTree.setLargeModel(true);
        // Drops are screened by ProjectTreeDropTargetHandler, which accepts only .lsc diagram
        // files while the project has device capacity left.
        ProjectTreeDropTargetHandler dropTargetHandler = new ProjectTreeDropTargetHandler();
        fNetworkProjectTree.setDropTarget(new DropTarget(fNetworkProjectTree, dropTargetHandler));
        DragSource dragSource = DragSource.getDefaultDragSource();
        // The recognizer fires for every drag gesture, but ProjectTreeDragGestureListener starts a
        // drag only when a diagram node is under the drag origin.
        dragSource.createDefaultDragGestureRecognizer(fNetworkProjectTree, DnDConstants.ACTION_COPY_OR_MOVE,
                new ProjectTreeDragGestureListener());
        // 展开缩小树节点
        ImageIcon collapseIcon = ImageScaleUtil.getInstance().getScaleIcon("PaletteTreeCollapse.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        ImageIcon expandIcon = ImageScaleUtil.getInstance().getScaleIcon("PaletteTreeExpand.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        // The line UI gets the same row height as the tree; the expand and collapse icons are set
        // on it only after it is installed with setUI.
        PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);
        fNetworkProjectTree.setUI(treeUI);
        treeUI.setCollapsedIcon(collapseIcon);
        treeUI.setExpandedIcon(expandIcon);
        // 设置Tree的cell render
        PaletteTreeCellRender renderer = new PaletteTreeCellRender();
        renderer.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
        fNetworkProjectTree.setCellRenderer(renderer);

        // 树节点可编辑，且设置InvokesStopCellEditing
        fNetworkProjectTree.setEditable(true);
        // The editor shares the renderer so an edited cell looks like the rendered one.
        PaletteTreeCellEditor editor = new PaletteTreeCellEditor(fNetworkProjectTree, renderer);
        fNetworkProjectTree.setCellEditor(editor);
        // With this set, an edit interrupted by a selection change or a model change is committed
        // rather than discarded.
        fNetworkProjectTree.setInvokesStopCellEditing(true);

        // 使用DefaultTreeSelectionModel，只允许单选
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        // Single selection lets every handler below treat getLastSelectedPathComponent as the one
        // node the user works on.
        selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        fNetworkProjectTree.setSelectionModel(selectionModel);

        fNetworkProjectTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a left double click reaches handleDoubleClicked; mousePressed for the same
                // clicks has already selected the node under the cursor.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    handleDoubleClicked(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Every press, even on empty space, first leaves online test and simulation,
                // clears the drawing selection, takes focus away from another active tree and
                // activates the network editor.
                super.mousePressed(e);
                // 退出在线测试和仿真状态
                Util.deactivateOnlineTestAndSimulation();
                // 清空图形区的选择
                LogoDrawingView view = (LogoDrawingView) Application.getInstance().getActiveMDIManager()
                        .getActiveTopLevelView();
                if (null != view) {
                    view.clearSelection();
                    view.repaint();
                }
                // 屏蔽另一树焦点
                JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
                if (null != lastSelectedTree && lastSelectedTree != fNetworkProjectTree) {
                    lastSelectedTree.transferFocus();
                    Util.deactiveBlockTreePanel();
                }
                // 激活网络编辑器
                Util.activePanelController(NetworkProject.getInstance().getNetworkDrawingEditor().getView());
                // 更新树选项
                NetworkProject.getInstance().getNetworkProjectTreeTool().selectionChanged();

                // The selectionChanged call just above still sees the selection held before this
                // press; a press outside any row stops here and leaves that selection and the
                // action states unchanged.
                TreePath path = fNetworkProjectTree.getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                // 焦点切换至树工具类
                Application.getInstance().getWindowManager().setActiveTree(fNetworkProjectTree);

                // The selection is set before the drawing sync and the action refresh, because
                // both read the selected node from the tree.
                fNetworkProjectTree.setSelectionPath(path);
                setNetworkViewSelection();

                selectionChanged();

                // The popup comes from the node info of the node just selected, so a right click
                // both selects a row and opens that row's own menu.
                if (SwingUtilities.isRightMouseButton(e)) {
                    JPopupMenu popupMenu = getPopupMenu();
                    if (popupMenu != null) {
                        popupMenu.show(fNetworkProjectTree, e.getX(), e.getY());
                    }
                }
            }
        });

        // Keys are acted on when released, and the actions come from the network menu manager's
        // action owner rather than from the editor's factory.
        fNetworkProjectTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                ActionOwner actionOwner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                ActionFactory actionFactory = actionOwner.getActionFactory();
                ActionManager actionManager = actionOwner.getActionManager();
                // Delete acts only when the selected node's user object is an EthernetDevice: that
                // device's figure is looked up in the network drawing and its constraint is handed
                // to DeleteDeviceAction before the action is invoked.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                            .getLastSelectedPathComponent();
                    if (node != null && node.getUserObject() instanceof EthernetDevice) {
                        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) actionFactory
                                .getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
                        NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
                        NetworkDrawing drawing = view.drawing();
                        DeviceFigure figure = drawing.getDeviceFigure((EthernetDevice) node.getUserObject());
                        deleteDeviceAction.setConstraint(figure.getConstraint());
                        actionManager.invokeAction(deleteDeviceAction);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
                    // Insert invokes the add-device action whatever is selected.
                    actionManager.invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
                } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                    // F2 casts the selection to PaletteTreeNode and renames any node except the
                    // settings and add-device nodes, which take the place of the tree's own F2
                    // editing that is unbound further down.
                    PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) fNetworkProjectTree
                            .getLastSelectedPathComponent()).getPaletteTreeNodeInfo();
                    // 设置节点和新增设备节点不能重命名
                    if (!(nodeInfo instanceof DeviceSettingNodeInfo) && !(nodeInfo instanceof AddNewDeviceNodeInfo)) {
                        actionManager.invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));
                    }
                }

            }
        });

        // 复制
        (fNetworkProjectTree).registerKeyboardAction(new ActionListener() {
            // Ctrl+C does nothing without a selection; it copies a device for an EthernetDevice
            // user object and a network diagram for a LogoDrawing one, and ignores any other node.
            public void actionPerformed(ActionEvent ae) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                        .getLastSelectedPathComponent();
                if (node == null) {
                    return;
                }
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                if (node.getUserObject() instanceof EthernetDevice) {
                    owner.getActionManager().invokeAction(
                            owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
                } else if (node.getUserObject() instanceof LogoDrawing) {
                    owner.getActionManager().invokeAction(
                            owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
                }

            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

        // 粘贴
        fNetworkProjectTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) fNetworkProjectTree
                        .getLastSelectedPathComponent();
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                // Ctrl+V invokes the diagram paste action when the selection holds a drawing or a
                // device, and the device paste action in every other case, including no selection.
                if (node != null
                        && (node.getUserObject() instanceof LogoDrawing || node.getUserObject() instanceof EthernetDevice)) {

                    owner.getActionManager().invokeAction(
                            owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));

                } else {
                    owner.getActionManager().invokeAction(
                            owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteDeviceAction"));
                }

            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

        // 去掉树默认的F2编辑快捷键
        fNetworkProjectTree.getInputMap().getParent()
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), null);

        fNetworkProjectTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
        // Tooltips from the renderer are shown only once the tree is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(fNetworkProjectTree);

        // Expansion is deferred to the event queue, so it runs after the constructor returns.
        expandTree(fNetworkProjectTree);

        // 注册焦点监听器
        fNetworkProjectTree.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (Global.debug) {
                    System.out.println("Network Project Tree:\t Focus lost");
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Gaining focus makes this tree's panel active without updating the editor; both
                // focus handlers otherwise only log in debug mode.
                Util.activePanelControllerWithoutUpdateEditor(e.getComponent());
                if (Global.debug) {
                    System.out.println("Network Project Tree:\t Focus gained");
                }

            }
        });

        // 注册树选项监听器
        fNetworkProjectTree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // When selection becomes empty, for example after clearSelection or after removing
                // the selected node, the device and transfer actions are switched off because
                // selectionChanged returns early on no selection.
                if (fNetworkProjectTree.isSelectionEmpty()) {
                    disableActionsForProjectTree();
                }

            }
        });

        // 帮助
        CSH.setHelpIDString(fNetworkProjectTree, "network.project.tree");
    }

    // 更新网络工程树
    public void updateNetworkProjectTree(NetworkModel wdNet) {
        // Swapping in a rebuilt model discards the old nodes and expansion state; rootVisible is
        // left as the constructor set it.
        getNetworkProjectTree().setModel(createModel(wdNet));
    }

    // 取得网络工程树控件
    public JTree getNetworkProjectTree() {
        return fNetworkProjectTree;
    }

    // 建立网络工程树的默认模型
    private DefaultTreeModel createDefaultModel() {

        // The root label and the add-device label are localized, with the English text as
        // fallback.
        PaletteTreeNodeInfo rootNodeInfo = new NetworkProjectNodeInfo(Language.getString(
                "palette.project.tree.node.project", "Project"));
        DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);
        DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);

        PaletteTreeNodeInfo newDeviceNodeInfo = new AddNewDeviceNodeInfo(Language.getString(
                "networkProject.tree.node.newDevice", "Add new device"));
        DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);
        projectRoot.add(newDeviceNode);

        return treeModel;

    }

    /**
     * Builds the model for a project: the root node info comes from the factory, the add-device
     * node always comes first, then one device subtree for each device in list order.
     */
    private DefaultTreeModel createModel(NetworkModel networkProject) {

        PaletteTreeNodeInfo rootNodeInfo = ProtectedNodeInfoFactory.getNetworkNodeInfo(networkProject);

        DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);
        DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);

        // 在工程树的第一个节点添加一个增加新设备的节点
        PaletteTreeNodeInfo newDeviceNodeInfo = new AddNewDeviceNodeInfo(Language.getString(
                "networkProject.tree.node.newDevice", "Add new device"));
        DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);
        projectRoot.add(newDeviceNode);

        // A null device list yields a tree with only the add-device node.
        if (null != networkProject.getInProjectDeviceList()) {
            // 每个设备建立一个node,并将其加到树节点上
            for (int i = 0; i < networkProject.getInProjectDeviceList().size(); i++) {
                // createNewDeviceNode already inserts the node under this root; add detaches and
                // re-appends it, so it stays last and the order follows the list. Passing true
                // marks protected devices as locked when loaded.
                DefaultMutableTreeNode deviceNode = createNewDeviceNode(
                        networkProject.getInProjectDeviceList().get(i), true, treeModel);
                projectRoot.add(deviceNode);
            }
        }
        return treeModel;
    }

    // 展开所有节点
    protected void expandTree(final JTree tree) {

        Runnable r = new Runnable() {
            public void run() {
                // getRowCount is re-read on every pass, so rows revealed by expanding row i are
                // visited later in the same loop and the whole tree ends up expanded.
                for (int row = 0; row < tree.getRowCount(); row++) {
                    if (!tree.isExpanded(row)) {
                        tree.expandRow(row);
                    }
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Runs the double-click behavior of the selected node's info, after making sure the owning
     * device's diagram is loaded.
     */
    private void handleDoubleClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        JTree projectTree = (JTree) e.getSource();
        TreePath path = projectTree.getPathForLocation(x, y);
        if (path == null) {
            return;
        }
        // The selected node is used rather than the hit path; the press that came before this
        // click has already made them the same node.
        PaletteTreeNode selectedNode = (PaletteTreeNode) projectTree.getLastSelectedPathComponent();
        // The parent holds the device for settings and diagram nodes; for a device node the parent
        // is the root, whose user object is not a LogoDevice, so no load happens.
        Object device = ((PaletteTreeNode) selectedNode.getParent()).getUserObject();
        // 如果父节点是LogoDevice，则需先加载其网络图
        if (device instanceof LogoDevice) {
            // If loading the device's network diagram fails, the node's double-click action is
            // skipped.
            if (!LoadNetworkDiagramUtil.loadDiagram((LogoDevice) device)) {
                return;
            }
        }
        PaletteTreeNodeInfo nodeInfo = selectedNode.getPaletteTreeNodeInfo();
        nodeInfo.handleDoubleClicked(selectedNode);
    }

    // 响应项目树选择的改变动作,供外部使用
    public void selectionChanged() {
        // Recomputes the enabled state of the copy, delete, transfer, start and stop actions from
        // the kind of node selected.
        NetworkDrawingEditor project = NetworkProject.getInstance().getNetworkDrawingEditor();
        ActionFactory actionFactory = project.getActionFactory();

        PaletteTreeNode selectedNode = (PaletteTreeNode) fNetworkProjectTree.getLastSelectedPathComponent();
        if (selectedNode == null) {
            return;
        }
        PaletteTreeNodeInfo selectNodeInfo = selectedNode.getPaletteTreeNodeInfo();

        // Example: a diagram node gives copy on, delete off, transfers on; a device node gives
        // copy and delete on; a settings node gives copy and delete off but transfers on; the
        // add-device node turns everything off except transfer to PC.
        boolean isSelectDevice = false;
        if (selectNodeInfo instanceof DeviceNodeInfo || selectNodeInfo instanceof NetDiagramNodeInfo) {
            isSelectDevice = true;
        } else {
            isSelectDevice = false;
        }

        LogoAction deleteDeviceAction = actionFactory
                .getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");

        LogoAction copyDeviceAction = actionFactory
                .getAction("DE.allevel.ad.net.action.CopyDeviceAction");
        copyDeviceAction.setActivated(isSelectDevice);

        // 选择网络图节点时不能删除
        if (selectNodeInfo instanceof NetDiagramNodeInfo) {
            isSelectDevice = false;
        }
        // The delete flag reuses isSelectDevice after it is cleared for diagram nodes, so only
        // device nodes enable delete.
        deleteDeviceAction.setActivated(isSelectDevice);

        // 传送到PC始终可用，其它传送和启停动作只有设备、设置和网络图节点可以
        boolean enbleTransferAction = false;
        if (selectNodeInfo instanceof DeviceNodeInfo || selectNodeInfo instanceof DeviceSettingNodeInfo
                || selectNodeInfo instanceof NetDiagramNodeInfo)
            enbleTransferAction = true;
        else
            enbleTransferAction = false;

        LogoAction transferToPC = actionFactory
                .getAction("TransferToPcAction");
        // Transfer to PC is enabled for any selected node; only disableActionsForProjectTree turns
        // it off.
        transferToPC.setActivated(true);

        LogoAction transferToLogo = actionFactory
                .getAction("TransferToLogoAction");
        transferToLogo.setActivated(enbleTransferAction);

        LogoAction start = actionFactory.getAction("StartDeviceAction");
        start.setActivated(enbleTransferAction);

        LogoAction stop = actionFactory.getAction("StopDeviceAction");
        stop.setActivated(enbleTransferAction);

    }
    
    // 项目树无选择时禁用相关的Action
    public void disableActionsForProjectTree(){
        // Counterpart of selectionChanged for an empty selection: the same six actions, transfer
        // to PC included, are all deactivated.
        NetworkDrawingEditor project = NetworkProject.getInstance().getNetworkDrawingEditor();
        ActionFactory actionFactory = project.getActionFactory();

        LogoAction deleteDeviceAction =
             actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");

        LogoAction copyDeviceAction = actionFactory
                .getAction("DE.allevel.ad.net.action.CopyDeviceAction");
        copyDeviceAction.setActivated(false);

         deleteDeviceAction.setActivated(false);

        // 禁用下载等操作
        LogoAction transferToPC = actionFactory.getAction("TransferToPcAction");
        transferToPC.setActivated(false);

        LogoAction transferToLogo = actionFactory
                .getAction("TransferToLogoAction");
        transferToLogo.setActivated(false);

        LogoAction start = actionFactory.getAction("StartDeviceAction");
        start.setActivated(false);

        LogoAction stop = actionFactory.getAction("StopDeviceAction");
        stop.setActivated(false);
    }

    /**
     * Validates drags of .lsc files over the tree and turns an accepted drop into a new device.
     */
    protected class ProjectTreeDropTargetHandler extends ProjectDropTargetHandler {
        // 将拖动作为可选
        public void dragOver(DropTargetDragEvent dtde) {
            // A drag is refused when the data is not a set of .lsc files, or when checkCapacity
            // reports that no further device fits.
            if (!isDataSupported(dtde)) {
                dtde.rejectDrag();
            } else {
                // 如果设备已满，则不能拖入
                boolean isSuccess = NetworkProject.getInstance().checkCapacity();
                if (!isSuccess) {
                    dtde.rejectDrag();
                } else {
                    dtde.acceptDrag(dtde.getDropAction());
                }
            }
        }

        /**
         * Any exception while creating the device is printed and swallowed, so a failed drop does
         * not propagate into the drag-and-drop machinery.
         */
        public void drop(DropTargetDropEvent dtde) {
            if (dtde == null) {
                return;
            }

            try {
                // 新建
                createNewDeviceByDropTarget(dtde);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // 是否支持该类型数据
        private boolean isDataSupported(DropTargetDragEvent dtde) {

            // Accepts either a Java file list or a single path string; any other flavor, an empty
            // list or a failure while reading the data gives false.
            try {
                Transferable transfer = dtde.getTransferable();
                File[] diagrams = null;
                if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
                    if (fileList.isEmpty()) {
                        return false;
                    }
                    // The list from the transferable is raw, so its elements are treated as File
                    // when copied into the array.
                    diagrams = (File[]) fileList.toArray(new File[0]);
                } else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    // A string is taken as one file path and checked like a one-element list.
                    String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
                    File diagram = new File(filePath);
                    diagrams = new File[] { diagram };

                } else {
                    return false;
                }

                // Every file must pass: one non-.lsc name among several rejects the whole drag.
                for (File each : diagrams) {
                    if (!".lsc".equalsIgnoreCase(Util.getFileExtension(each.getName()))) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    // 根据树的选择更新网络视图的选择
    public void setNetworkViewSelection() {
        // Mirrors the tree selection into the network drawing by selecting, and scrolling to, the
        // figure of the device that the selected node belongs to.
        NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().view();
        NetworkDrawing drawing = view.drawing();
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) fNetworkProjectTree
                .getLastSelectedPathComponent();
        if (null == selectedNode) {
            return;
        }
        DeviceFigure figure = null;
        // A device node maps to its own figure; a diagram or settings node maps to its parent
        // device's figure; any other node maps to none.
        if (selectedNode.getUserObject() instanceof EthernetDevice) {
            figure = drawing.getDeviceFigure((EthernetDevice) selectedNode.getUserObject());
        } else if (selectedNode instanceof PaletteTreeNode) {
            PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) selectedNode).getPaletteTreeNodeInfo();
            if (nodeInfo instanceof NetDiagramNodeInfo || nodeInfo instanceof DeviceSettingNodeInfo) {
                PaletteTreeNode deviceNode = (PaletteTreeNode) selectedNode.getParent();
                figure = drawing.getDeviceFigure((EthernetDevice) deviceNode.getUserObject());
            }
        }
        // The view selection is cleared even when no figure matches, so choosing the add-device
        // node deselects everything in the drawing.
        view.clearSelection();
        if (figure != null) {
            view.addDeviceFigureToSelection(figure);
            view.scrollToFigure(figure);
            drawing.forceUpdate();
        }
    }

    public void clearSelection() {
        fNetworkProjectTree.clearSelection();
    }

    // 更新树上节点
    public void updateNetworkProjectTreeNode(LogoDevice oldDevice, LogoDevice newDevice) {
        // Replaces a device node's object when a device is swapped for another; if the new
        // device's wiring diagram has Unknown hardware, the old node is removed instead.
        DefaultTreeModel treeModel = (DefaultTreeModel) fNetworkProjectTree.getModel();
        // 找到要更新的节点
        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(oldDevice);
        if (deviceNode != null) {
            if (!(newDevice.getWiringDiagram().getHardware() instanceof Unknown)) {
                deviceNode.setUserObject(newDevice);
                // 更新对应的网络图节点
                DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode) deviceNode.getChildAt(1);
                netDiagramNode.setUserObject(newDevice.getDrawing());
                treeModel.nodeChanged(netDiagramNode);
                treeModel.nodeChanged(deviceNode);
            } else {
                removeDeviceNode(oldDevice);
            }

        }
    }

    // 更新树上节点
    public void updateNetworkProjectTreeNode(LogoDevice device) {
        // Refreshes the diagram child of a device's node after that device's drawing object
        // changes.
        DefaultTreeModel treeModel = (DefaultTreeModel) fNetworkProjectTree.getModel();
        // 找到要更新的节点
        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(device);
        if (deviceNode != null) {
            // 更新对应的网络图节点
            DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode) deviceNode.getLastChild();
            netDiagramNode.setUserObject(device.getDrawing());
            treeModel.nodeChanged(netDiagramNode);
            treeModel.nodeChanged(deviceNode);
        }
    }

    // 根据设备找节点
    private DefaultMutableTreeNode findTreeNodeByDevice(EthernetDevice device) {
        // Searches only the root's direct children and compares user objects by identity, so an
        // equal but distinct device object is not found and null is returned.
        DefaultTreeModel treeModel = (DefaultTreeModel) fNetworkProjectTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node;
        for (int i = 0; i < root.getChildCount(); i++) {
            node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (node.getUserObject() == device) {
                return node;
            }
        }
        return null;
    }

    /**
     * Fires a change for the device's node so the tree re-renders its label or icon.
     */
    public void updateNodeForDevice(EthernetDevice device) {
        DefaultTreeModel treeModel = (DefaultTreeModel) fNetworkProjectTree.getModel();
        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(device);
        treeModel.nodeChanged(deviceNode);
    }

    /**
     * Starts a drag only from a diagram node, carrying that diagram's drawing view.
     */
    protected class ProjectTreeDragGestureListener implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent dge) {
            JTree projectTree = (JTree) dge.getComponent();
            Point jap = dge.getDragOrigin();
            int x = (int) jap.getX();
            int y = (int) jap.getY();
            TreePath tp = projectTree.getPathForLocation(x, y);
            if (tp != null) {
                DefaultMutableTreeNode dragedNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
                PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) dragedNode).getPaletteTreeNodeInfo();
                // 只有device下的diagram可以拖动
                if (nodeInfo instanceof NetDiagramNodeInfo) {
                    // No custom cursor is given, so the platform default drag cursor is used.
                    dge.startDrag(null, new ProjectTreeTransferable(((NetDiagramNodeInfo) nodeInfo).getDrawingView()));
                }

            }

        }
    }

    /**
     * Carries a LogoDrawingView inside the application under one custom MIME type.
     */
    class ProjectTreeTransferable implements Transferable {
        LogoDrawingView drawingView;

        /**
         * A flavor with this MIME type and no class parameter is represented as InputStream by
         * DataFlavor, but getTransferData below returns the view object itself.
         */
        DataFlavor FLAVOR = new DataFlavor("application/x-java-remote-object", "LogoDrawingView");

        DataFlavor[] flavors = { FLAVOR };

        public ProjectTreeTransferable(LogoDrawingView view) {
            this.drawingView = view;
        }

        /**
         * Matching is by MIME type only; any flavor with this type gets the view and every other
         * flavor gets null.
         */
        public Object getTransferData(DataFlavor flavor) {
            if (flavor.isMimeTypeEqual("application/x-java-remote-object")) {
                return drawingView;
            }
            return null;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (flavor.isMimeTypeEqual("application/x-java-remote-object"));
        }
    }

    /**
     * @Name: removeDeviceNode @Description: 传入EthernetDevice对象，在网络工程树中找到相应的Device，并将其从网络工程树中删除.
     * 
     * @param device
     */
    public void removeDeviceNode(IEthernetDevice device) {
        // Removes the first root child whose user object is this exact device;
        // removeNodeFromParent fires the removal event so the tree updates.
        DefaultTreeModel model = (DefaultTreeModel) getNetworkProjectTree().getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        Enumeration e = rootNode.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() == device) {
                model.removeNodeFromParent(node);
                break;
            }
        }
    }

    /**
     * @Name: deleteSelectedDevice @Description: 关闭该设备的视图，并将其节点从网络工程树中删除.
     * 
     * @param device
     */
    public void deleteSelectedDevice(IEthernetDevice device) {
        // For a LogoDevice its open views are closed before its node is removed; other devices
        // only lose the node.
        if (device instanceof LogoDevice) {
            NetworkProject.getInstance().closeViewsForDevice((LogoDevice) device);
        }
        removeDeviceNode(device);

    }

    // 选中device对应的Node
    public void selectDeviceNode(IEthernetDevice device) {
        // Selects the node of a device, typically after its figure is chosen in the drawing,
        // unless the current selection is already one of that device's children.
        DefaultMutableTreeNode node = findTreeNodeByDevice((EthernetDevice) device);
        if (null == node) {
            return;
        }

        // 如果当前选中的子节点属于device的节点，则不再重复选择
        Enumeration e = node.children();
        TreePath selPath = fNetworkProjectTree.getSelectionPath();
        // Leaving the settings or diagram child selected keeps the user's position inside the
        // device rather than jumping up to the device row.
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
            if (null == selPath) {
                break;
            } else {
                if (selPath.getLastPathComponent() == child) {
                    return;
                }
            }
        }
        // The path is scrolled into view before being selected, so the selected row is visible.
        TreePath lastPath = new TreePath(node.getPath());
        fNetworkProjectTree.scrollPathToVisible(lastPath);
        fNetworkProjectTree.setSelectionPath(lastPath);

    }

    // 右键菜单
    private JPopupMenu getPopupMenu() {
        // Menus are defined by node infos; with no selection there is no menu and mousePressed
        // shows nothing.
        PaletteTreeNode selectedNode = (PaletteTreeNode) fNetworkProjectTree.getLastSelectedPathComponent();

        if (selectedNode != null) {
            return selectedNode.getPaletteTreeNodeInfo().getPopupMenu();
        } else {
            return null;
        }
    }

    /**
     * @Name: createNewDeviceNode @Description: 在根节点下新建设备节点，及其设置节点和网络图节点
     * 
     * @param selDevice
     * @param isLoad
     */
    public DefaultMutableTreeNode createNewDeviceNode(EthernetDevice selDevice, boolean isLoad) {
        // Public form that adds the device subtree to the tree's current model.
        return createNewDeviceNode(selDevice, isLoad, (DefaultTreeModel) getNetworkProjectTree().getModel());
    }

    /**
     * Appends a device node at the end of the root with a settings child and, for LogoDevice
     * entries, a diagram child, then queues selection of the last child added.
     */
    private DefaultMutableTreeNode createNewDeviceNode(EthernetDevice selDevice, boolean isLoad,
            DefaultTreeModel treeModel) {

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();

        // The factory picks the node info class for the device, which may be a protected variant.
        DeviceNodeInfo deviceNodeInfo = ProtectedNodeInfoFactory.getDeviceNodeInfo(selDevice);
        
        // isLoad sets the locked state only for protected infos: true when building from a loaded
        // project, and whatever the caller passes otherwise.
        if(deviceNodeInfo instanceof ProtectedNodeInfo){
            ((ProtectedNodeInfo)deviceNodeInfo).setLockedState(isLoad);
        }
        
        DefaultMutableTreeNode deviceNode = new PaletteTreeNode(deviceNodeInfo);
        // insertNodeInto fires insertion events on the given model, so a tree already showing it
        // updates at once.
        treeModel.insertNodeInto(deviceNode, rootNode, rootNode.getChildCount());

        DefaultMutableTreeNode deviceSettingNode;
        deviceSettingNode = new PaletteTreeNode(new DeviceSettingNodeInfo(Language.getString(
                "palette.project.tree.node.settings", "Settings")));
        treeModel.insertNodeInto(deviceSettingNode, deviceNode, deviceNode.getChildCount());

        DefaultMutableTreeNode lastNode = deviceSettingNode;
        NetDiagramNodeInfo netDiagramNodeInfo = null;
        // Only LogoDevice entries get a diagram node; its info is also stored on the device info,
        // where updateProtectedStatus reads it back.
        if (ProtectedNodeInfoFactory.isLogoDevice(selDevice)) {

            DefaultMutableTreeNode diagramNode = null;
            
            netDiagramNodeInfo = ProtectedNodeInfoFactory.getNetDiagramNodeInfo(selDevice);
            
            diagramNode = new PaletteTreeNode(netDiagramNodeInfo);
            
            //将diagram信息加入device节点中
            deviceNodeInfo.setNetDiagramNodeInfo(netDiagramNodeInfo);
            
            treeModel.insertNodeInto(diagramNode, deviceNode, deviceNode.getChildCount());
            lastNode = diagramNode;
        }

        // The selection is queued on the event thread; when several devices are created in a row
        // each queues its own selection, so the last one created ends up selected.
        final DefaultMutableTreeNode tmpNode = lastNode;
        // 选中并显示最后加入的节点
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TreePath lastPath = new TreePath(tmpNode.getPath());
                fNetworkProjectTree.scrollPathToVisible(lastPath);
                fNetworkProjectTree.setSelectionPath(lastPath);
            }
        });

        return deviceNode;
    }
    

    /**
     * 
     * @Title: updateSelectDeviceProtectedStatus 更新选中设备的加密状态
     */
    public void updateSelectDeviceProtectedStatus(){
        // Applies the protected-state refresh to the device owning the current selection; nothing
        // happens with no selection or for a device that is not a LogoDevice.
        PaletteTreeNode deviceNode = getSelectDeviceNode();
        if(null == deviceNode){
            return;
        }

        PaletteTreeNodeInfo deviceNodeInfo = deviceNode.getPaletteTreeNodeInfo();
        // getSelectDeviceNode maps settings and diagram selections to their device node, so this
        // cast sees the device node's info.
        EthernetDevice device = (EthernetDevice)((DeviceNodeInfo )deviceNodeInfo).getRealUserObject();
        if( !ProtectedNodeInfoFactory.isLogoDevice(device)){
            return;
        }

        updateProtectedStatus(deviceNode,(LogoDevice)device);
    }

    
    /**
     * 
     * @Title: updateProtectedStatusByView 更新设备的加密状态
     * 
     * @param device
     */
    public void updateProtectedStatusByView(EthernetDevice device){
        // Refreshes protection for a device given from a view; non-Logo devices and devices
        // without a PaletteTreeNode among the root's children are ignored.
        if( !ProtectedNodeInfoFactory.isLogoDevice(device)){
            return;
        }
                
        DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(device);
                
        // instanceof also filters out the null returned when the device is not found.
        if(!(deviceNode instanceof PaletteTreeNode)){
            return;
        }               
        updateProtectedStatus((PaletteTreeNode)deviceNode,(LogoDevice)device);
    }



    /**
     * Rebuilds a device node's info from the device's current protection, updates the figure and
     * the tab, and marks the drawing modified.
     */
    private void updateProtectedStatus(PaletteTreeNode deviceNode,LogoDevice device){
        
        DefaultTreeModel treeModel = (DefaultTreeModel) getNetworkProjectTree().getModel();
        
        // A fresh info is created rather than edited, because the factory decides between the
        // plain and the protected class.
        PaletteTreeNodeInfo deviceNodeInfo = ProtectedNodeInfoFactory.getDeviceNodeInfo(device);
        
        if(deviceNodeInfo instanceof DeviceNodeInfo){
            // The diagram info held by the old device info is copied to the new one so the link
            // set up in createNewDeviceNode survives the swap.
            NetDiagramNodeInfo diagramNodeInfo = ((DeviceNodeInfo)(deviceNode.getPaletteTreeNodeInfo())).getNetDiagramNodeInfo();
            ((DeviceNodeInfo)deviceNodeInfo).setNetDiagramNodeInfo(diagramNodeInfo);
        }

        // A protected device is shown unlocked right after this change, with its figure marked
        // protected and unlocked; an unprotected one is marked neither.
        if(deviceNodeInfo instanceof ProtectedNodeInfo){
            ((ProtectedNodeInfo)deviceNodeInfo).setLockedState(false);
            updateDeviceFigureLockedStatus(device,true,false);
        }
        else{
            updateDeviceFigureLockedStatus(device,false,false);
        }

        // Setting modified records the protection change in the drawing's modified state.
        device.getDrawing().setModified(true);

        // Node info and user object are replaced together so findTreeNodeByDevice keeps matching
        // the node's real user object.
        deviceNode.setNodeInfo(deviceNodeInfo);
        deviceNode.setUserObject(deviceNodeInfo.getRealUserObject());
        treeModel.nodeChanged(deviceNode);

        updateDeviceTabStatus(device);
    }
    
    
    /**
     * Returns the device node for a selected device, settings or diagram node, null for no
     * selection, and the selected node itself for any other kind.
     */
    private PaletteTreeNode getSelectDeviceNode(){
        
        PaletteTreeNode node = (PaletteTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
        if(null == node ){
            return node;
        }        

        PaletteTreeNodeInfo nodeInfo = node.getPaletteTreeNodeInfo();
        if( nodeInfo instanceof DeviceNodeInfo ){
            return node;
        } 
        else if(nodeInfo instanceof NetDiagramNodeInfo ){
            return (PaletteTreeNode) node.getParent();
        }
        else if(nodeInfo instanceof DeviceSettingNodeInfo){
            return (PaletteTreeNode)node.getParent();
        }

        
        return node;
    }
    
    
    /**
     * Only a tabbed MDI manager shows protection state on tabs; other managers are left unchanged.
     */
    private void updateDeviceTabStatus(LogoDevice device){
        
        MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
        if(mdiManager instanceof AbstractTabbedPaneMDIManager){
           ((AbstractTabbedPaneMDIManager)mdiManager).updateDnDTabbedPaneProtectStatusByView(device.getDrawingView());
        }
    }

    
    /**
     * Looks up the device's figure in the network drawing and passes the protected and locked
     * flags to it.
     */
    private void updateDeviceFigureLockedStatus(EthernetDevice device, boolean isProteced,boolean isLocked){
        
        NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().view();
        NetworkDrawing drawing = view.drawing();
        DeviceFigure figure = drawing.getDeviceFigure(device);
        // The instanceof test also skips a null figure when the device has none in the drawing.
        if(figure instanceof DeviceFigure){
            figure.updateDeviceLockedStatus(isProteced,isLocked);
        }        
    }
    
    /**
     * Replaces the root's node info only when the project's protection flag differs from what the
     * current info shows, avoiding needless node changes.
     */
    public void updateProjectProtectedStatus(NetworkModel networkModel){
        DefaultTreeModel treeModel = (DefaultTreeModel) getNetworkProjectTree().getModel();
        Object rootNode = treeModel.getRoot();
        if(rootNode instanceof PaletteTreeNode){
            PaletteTreeNode projectNode = (PaletteTreeNode)rootNode;
            PaletteTreeNodeInfo nodeInfo = projectNode.getPaletteTreeNodeInfo();
            // The current state is inferred from the info's class: a ProtectedNodeInfo root counts
            // as protected.
            boolean oldProtected = (nodeInfo instanceof ProtectedNodeInfo);
            boolean newProtected = ProtectedNodeInfoFactory.isProtectedNetworkProject(networkModel);
            if(oldProtected != newProtected){
                
                PaletteTreeNodeInfo newNodeInfo = ProtectedNodeInfoFactory.getNetworkNodeInfo(networkModel);
                projectNode.setNodeInfo(newNodeInfo);
                projectNode.setUserObject(newNodeInfo.getRealUserObject());                
                treeModel.nodeChanged(projectNode);                
            }
        }
    }

}
