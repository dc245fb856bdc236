/*
 * Builds and keeps up to date the Swing tree that shows a network project: a root, an "add new
 * device" node, and one node per EthernetDevice. Each device node has a settings child and, for a
 * LogoDevice that is neither a SlaveDevice nor an UnknownDevice, a diagram child. The constructor
 * sets up the JTree with a line UI, renderer, editor, single selection, drag-and-drop, and mouse
 * and keyboard handlers; these handlers look up actions by class name through the NetworkProject
 * singleton and invoke them. Selecting a node with the mouse mirrors that selection into the
 * network drawing view and switches actions on or off. The public methods add, remove, reselect
 * and refresh device nodes as devices change, and the inner classes accept dropped diagram files
 * and drag diagram views out of the tree.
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
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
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
 * Hold the treeview
 */
public class NetworkProjectTreeTool
{
	/**	Treeview */
	private JTree fNetworkProjectTree;

	/**
	 * Shared by setRowHeight and PaletteTreeLineUI so rows and drawn lines have one height;
	 * large-model mode below also depends on this fixed positive height.
	 */
	private int fRowHeight = 19;

	/**
	* Constructor
	*/ 
	public NetworkProjectTreeTool() {
		// Passing null yields the default model: a visible localized "Project" root with only the
		// add-new-device node.
		this(null);
	}

	/**
	* Constructor
	*/ 
	public NetworkProjectTreeTool(WiringDiagramNet networkProject)
	{
		// With no project the default root stays visible; with a project the tree is built from
		// its device list and the root is hidden, so the add-new-device and device nodes appear as
		// the top rows.
		if (networkProject == null) {
			fNetworkProjectTree = new JTree(createDefaultModel());
		} else {
			fNetworkProjectTree = new JTree(createDefaultModel());
			// The tree exists before this call: for each device, createNewDeviceNode inside
			// createModel queues a runnable that later selects that device's last node in
			// fNetworkProjectTree.
			fNetworkProjectTree.setModel(createModel(networkProject));
			fNetworkProjectTree.setRootVisible(false);
		}
		fNetworkProjectTree.setRowHeight(fRowHeight);
		// Large-model mode lets the UI skip per-row size queries, which relies on the fixed row
		// height set just above.
		fNetworkProjectTree.setLargeModel(true);
    
		// set Drop and drag action for the project tree
		ProjectTreeDropTargetHandler dropTargetHandler =
		    new ProjectTreeDropTargetHandler();
		// The tree is both a drop target, which accepts diagram files through
		// ProjectTreeDropTargetHandler, and a drag source, where ProjectTreeDragGestureListener
		// starts drags only from diagram nodes.
		fNetworkProjectTree.setDropTarget(new DropTarget(fNetworkProjectTree, dropTargetHandler));
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(fNetworkProjectTree, DnDConstants.ACTION_COPY_OR_MOVE, new ProjectTreeDragGestureListener());
			
		// set the icons
		ImageIcon collapseIcon = Global.getIcon("PaletteTreeCollapse.png");
		ImageIcon expandIcon = Global.getIcon("PaletteTreeExpand.png");
		// set to default icons such that the line ui of all TOC tyrees can 
		// be kept the same
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);
		fNetworkProjectTree.setUI(treeUI);
		
		treeUI.setCollapsedIcon(collapseIcon);
		treeUI.setExpandedIcon(expandIcon);
    
		// Set renderer of tree
		PaletteTreeCellRender renderer = new PaletteTreeCellRender();
		renderer.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
		fNetworkProjectTree.setCellRenderer(renderer);
    
		//tree edit-able
		fNetworkProjectTree.setEditable(true);  
		PaletteTreeCellEditor editor = new PaletteTreeCellEditor(fNetworkProjectTree, renderer);
		fNetworkProjectTree.setCellEditor(editor);
		// An edit interrupted by a selection or model change is committed through stopCellEditing
		// rather than cancelled.
		fNetworkProjectTree.setInvokesStopCellEditing(true);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection keeps getLastSelectedPathComponent, which every handler below reads,
		// equal to the one selected node.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);    
		fNetworkProjectTree.setSelectionModel(selectionModel);
		
		// register mouse event listener
		fNetworkProjectTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only left double-clicks count; mousePressed of the same click has already
				// selected the node, and handleDoubleClicked relies on that.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
				{
					handleDoubleClicked(e);
				}
			}			
			// Runs on every press, even on blank space: it stops online test and simulation,
			// clears the selection in the active top-level view, and moves focus away from another
			// active tree before checking what was hit.
			public void mousePressed(MouseEvent e)
			{
				super.mousePressed(e);
				Util.deactivateOnlineTestAndSimulation();
				// The cast assumes the active top-level view, if there is one, is a
				// LogoDrawingView; any other view type throws ClassCastException.
				LogoDrawingView view=(LogoDrawingView)Application.getInstance().getMdiManager().getActiveTopLevelView();
				if (null != view) {
					// remove the selection from the top-level view
					view.clearSelection();
					view.repaint();
				}
				JTree lastSelectedTree = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTree();
				if (lastSelectedTree != null && lastSelectedTree != fNetworkProjectTree) {
					// stop editing the node
					lastSelectedTree.transferFocus();
					Util.deactiveBlockTreePanel();
				}
				// select the node which has been triggered
				TreePath path = fNetworkProjectTree.getPathForLocation(e.getX(), e.getY());
				// A press on blank space ends here, so the tree selection, the network view and
				// the action states stay as they were.
				if (path == null) {
					return;
				}
				// set the global tool being active
				Application.getInstance().getActiveApplicationSurface().
				getWindowManager().setActiveTree(fNetworkProjectTree);
				
				// update the selection
				fNetworkProjectTree.setSelectionPath(path);
	
				//draw the selected device in WiringDiagramNetView
				setNetworkViewSelection();
				
				// Changes the action state according to the event
				selectionChanged();
				
				// The popup is taken from the node selected just above, so a right-click first
				// moves the selection to the clicked node and then shows that node's menu.
				if (SwingUtilities.isRightMouseButton(e))
				{
					JPopupMenu popupMenu = getPopupMenu();
					if (null != popupMenu)
					{
						popupMenu.show(fNetworkProjectTree, e.getX(), e.getY()); 
					}
				}
				
			}
		});
		// Keys are read on release; each branch fetches an action by class name from the net menu
		// manager's action factory and runs it through its action manager.
		fNetworkProjectTree.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				ActionOwner actionOwner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
				ActionFactory actionFactory = actionOwner.getActionFactory();
				ActionManager actionManager = actionOwner.getActionManager();
				
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					DefaultMutableTreeNode  node  = (DefaultMutableTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
					if (node != null && node.getUserObject() instanceof EthernetDevice)
					{
						// DeleteDeviceAction receives the constraint of the device's figure in the
						// network drawing before it runs; getDeviceFigure must find a figure for
						// the selected device, or figure.getConstraint() throws.
						DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction)actionFactory.getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
							 						
						LogoDrawingNet drawing = (LogoDrawingNet) NetworkProject.getInstance().getNetEditor().getView().drawing();
			            DeviceFigure figure = drawing.getDeviceFigure((EthernetDevice)node.getUserObject());
			        
			            deleteDeviceAction.setConstraint(figure.getConstraint());
						actionManager.invokeAction(deleteDeviceAction);	
					}		
				}
				else if(e.getKeyCode() == KeyEvent.VK_INSERT)
				{
					// Insert runs the add-device action whatever node, if any, is selected.
					actionManager.invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
				}
				else if(e.getKeyCode() == KeyEvent.VK_F2)
				{
					// F2 is handled here because its default JTree editing binding is removed
					// further down; the cast requires every node to be a PaletteTreeNode.
					DefaultMutableTreeNode node = (PaletteTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
					if (node == null)
					{
						return;
					}
					PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode)node).getPaletteTreeNodeInfo();
		
					// settings and "add new device" nodes are not renamed by F2
					if ( !(nodeInfo instanceof DeviceSettingNodeInfo ) && !(nodeInfo instanceof AddNewDeviceNodeInfo))
					{
						// Any other node, such as a device or diagram node, starts the rename
						// action.
						actionManager.invokeAction(actionFactory.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));
					}
				}	
			}
		});

		// Ctrl+C (modifier mask 2 is InputEvent.CTRL_MASK) while the tree has focus: device nodes
		// copy the device, nodes holding a LogoDrawingView copy the diagram, and any other node
		// does nothing.
		fNetworkProjectTree.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
				ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
				if (node == null)
				{
					return;
				}
			
				if (node.getUserObject() instanceof EthernetDevice)
				{		
					owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
				}		
				else if (node.getUserObject() instanceof LogoDrawingView)
				{			
					owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
				}
			}
		},  
		 
		KeyStroke.getKeyStroke(KeyEvent.VK_C, 2), JComponent.WHEN_FOCUSED);
		
		// Ctrl+V: with a device or diagram-view node selected, the diagram paste action runs; with
		// any other node, or with nothing selected, the device paste action runs.
		fNetworkProjectTree.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
				ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
	
				if (node != null && (node.getUserObject() instanceof LogoDrawingView ||node.getUserObject() instanceof EthernetDevice ))
				{		
					owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));	
				}
				else
				{		
					owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteDeviceAction"));
				}
			}
		},  
		 
		KeyStroke.getKeyStroke(KeyEvent.VK_V, 2), JComponent.WHEN_FOCUSED);
		
    	// Putting null into the inherited input map removes the JTree's F2 binding, so F2 no
    	// longer starts inline editing and is handled only by the keyReleased branch above.
    	fNetworkProjectTree.getInputMap().getParent().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), null);
			
	    fNetworkProjectTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
	
		// register ToolTip
		ToolTipManager.sharedInstance().registerComponent(fNetworkProjectTree);	
		// Expansion is deferred, so the tree becomes fully expanded after the constructor returns.
		expandTree(fNetworkProjectTree);
		
		fNetworkProjectTree.addFocusListener(new FocusListener()
		{			
			public void focusLost(FocusEvent e)
			{	
				if(Global.debug)
					System.out.println("Network Project Tree:\t Focus lost");
			}			
			public void focusGained(FocusEvent e)
			{
				// Gaining focus makes this tree's panel controller active without refreshing the
				// editor; losing focus only logs in debug mode.
				Util.activePanelControllerWithoutUpdateEditor(e.getComponent());	
				if(Global.debug)
					System.out.println("Network Project Tree:\t Focus gained");
			}
						
		});
		
		// Only an emptied selection is handled here. Non-empty selections update actions through
		// selectionChanged in mousePressed, so selections made in code, such as by
		// createNewDeviceNode, leave action states unchanged.
		fNetworkProjectTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				if (fNetworkProjectTree.isSelectionEmpty())
				{
					disableActionsForProjectTree();
				}						
			}	
		});
		
		// Registers the tree's context-sensitive help ID with JavaHelp.
		CSH.setHelpIDString(fNetworkProjectTree, "network.project.tree");

	}
	
	/**
	 * Replaces the whole model, so JTree drops its expansion state, and every device's nodes are
	 * rebuilt from the list.
	 */
	public void updateNetworkProjectTree(WiringDiagramNet wdNet)
	{
		getNetworkProjectTree().setModel(createModel(wdNet));
	}

	/**
	* Getor
	*/
	public JTree getNetworkProjectTree() 
	{
		return fNetworkProjectTree;
	}

	/**
	* Creates the default tree model with only the project root and the
	* "add new device" node
	*/
	private DefaultTreeModel createDefaultModel()
	{
		// Same shape as createModel without devices, and with a localized root label; the
		// add-new-device node is the first child, so device nodes start at index 1.
		PaletteTreeNodeInfo rootNodeInfo = new NetworkProjectNodeInfo(
			Language.getString("palette.project.tree.node.project", "Project"));
		DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);    
		DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);
		
		//add treeNode for new device menu item
		PaletteTreeNodeInfo newDeviceNodeInfo =
			new AddNewDeviceNodeInfo(Language.getString("networkProject.tree.node.newDevice",
			"Add new device"));
		DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);
		projectRoot.add(newDeviceNode);
		return treeModel;
	}

	private DefaultTreeModel createModel(WiringDiagramNet networkProject)
	{
		// The root is labelled with the project's name.
		PaletteTreeNodeInfo rootNodeInfo = new NetworkProjectNodeInfo(networkProject.getProjectName());
		DefaultMutableTreeNode projectRoot = new PaletteTreeNode(rootNodeInfo);

		DefaultTreeModel treeModel = new PaletteTreeModel(projectRoot);

		//add treeNode for new device menu item
		PaletteTreeNodeInfo newDeviceNodeInfo =
			new AddNewDeviceNodeInfo(Language.getString("networkProject.tree.node.newDevice",
			"Add new device"));
		DefaultMutableTreeNode newDeviceNode = new PaletteTreeNode(newDeviceNodeInfo);

		projectRoot.add(newDeviceNode);
		// A null device list gives just the root and the add-new-device node; the list is read
		// again on every loop pass and must hold only EthernetDevice entries.
		if (networkProject.getInProjectDeviceList() != null)
		{
			for (int i = 0; i < networkProject.getInProjectDeviceList().size(); i++)
			{
				// createNewDeviceNode inserts each node into this new model, so the tree need not
				// exist yet. Every list entry must be an EthernetDevice.
				DefaultMutableTreeNode deviceNode = createNewDeviceNode((EthernetDevice)networkProject.
					getInProjectDeviceList().get(i), treeModel);
				// The node already has projectRoot as its parent here; add on an existing child
				// moves it to the end, so the device order still follows the list.
				projectRoot.add(deviceNode);
			}
		}

		return treeModel;    
	}

	/**
	* Expands the specified tree
	* @param tree		the specified tree
	*/
	protected void expandTree(final JTree tree)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				// getRowCount is read on every pass, and expanding a row inserts its children as
				// new rows below it, so nested nodes are expanded in the same sweep, for example
				// root, then device, then its children.
				for (int row = 0; row < tree.getRowCount(); row++)
				{
					if (!tree.isExpanded(row))
					{
						tree.expandRow(row);
					}
				}
			}
		};
		// Deferred to the event thread so it runs against the tree's current model after
		// construction.
		SwingUtilities.invokeLater(r);
	}

	/**
	* Invoke the <code>handleDoubleClicked</code> method of
	* PaletteTreeNodeInfo object<BR>
	* If the clicking point is not on a node(e.g. on the blank), nothing to do
	* 
	* @param e		the mouse event
	*/
	private void handleDoubleClicked(MouseEvent e)
	{
		// The click point is used only to ignore clicks on blank space; the node acted on is the
		// current selection, which mousePressed set to the same path.
		int x = e.getX();
		int y = e.getY();
		JTree projectTree = (JTree)e.getSource();
		TreePath path = projectTree.getPathForLocation(x, y);
		if (path == null)
			return;
		
		PaletteTreeNode selectedNode = (PaletteTreeNode)
		projectTree.getLastSelectedPathComponent();
		
		//if the selected node is NetDiagramNode , open the device	
		//and diagram	
		if ( selectedNode.getUserObject() instanceof LogoDrawingView )
		{
			// A diagram node's parent is its device node; a LogoDevice whose diagram link is not
			// yet initialised loads its diagram before the node info handles the double-click.
			Object device = ((PaletteTreeNode)selectedNode.getParent()).getUserObject();

			if ( (device instanceof LogoDevice) && (!((LogoDevice)device).isDiagramLinkInitialed()))			 
				((LogoDevice)device).loadDiagram(false);						
		}		
		// All nodes, including devices and settings, then delegate to their own node info.
		selectedNode.getPaletteTreeNodeInfo().handleDoubleClicked(selectedNode);
	}
	
	/**
	 *  action change according to the  selection change.
	 */
	private void selectionChanged()
	{

		// Called from mousePressed only after a node was selected, so a selection exists here.
		// Copy is enabled for device and diagram nodes; delete only for device nodes, because a
		// diagram node clears the flag again; transfer to Logo and start/stop for device, settings
		// and diagram nodes; transfer to PC for any node.
		LogoComfortNet project = NetworkProject.getInstance().getNetEditor();
		ActionFactory actionFactory = project.getActionFactory();
	
		PaletteTreeNode selectedNode = (PaletteTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
		PaletteTreeNodeInfo selectNodeInfo = selectedNode.getPaletteTreeNodeInfo();
		boolean isSelectDevice = false;	
	
		if ( selectNodeInfo instanceof DeviceNodeInfo  || selectNodeInfo instanceof NetDiagramNodeInfo )
		{
			isSelectDevice = true;
		}		
		LogoAction deleteDeviceAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");	
		actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(isSelectDevice);

		if ( selectNodeInfo instanceof NetDiagramNodeInfo)
			isSelectDevice= false;
			deleteDeviceAction.setActivated(isSelectDevice);
	
		boolean enbleTransferAction = (selectNodeInfo instanceof DeviceNodeInfo
		|| selectNodeInfo instanceof DeviceSettingNodeInfo ||
		selectNodeInfo instanceof NetDiagramNodeInfo );
		actionFactory.getAction("TransferToPcAction").setActivated(true);
		actionFactory.getAction("TransferToLogoAction").setActivated(enbleTransferAction);
		actionFactory.getAction("StartDeviceAction").setActivated(enbleTransferAction);
		actionFactory.getAction("StopDeviceAction").setActivated(enbleTransferAction);
	}

	/**
	 *  Disables the project tree actions, e.g. when the selection is empty.
	 */
	public void disableActionsForProjectTree()
	{
		// Mirrors selectionChanged with every flag false, including transfer to PC, which
		// selectionChanged always switches on.
		LogoComfortNet project = NetworkProject.getInstance().getNetEditor();
		ActionFactory actionFactory = project.getActionFactory();		
		LogoAction deleteDeviceAction = actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction");
		actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction").setActivated(false);			
		deleteDeviceAction.setActivated(false);	
		actionFactory.getAction("TransferToPcAction").setActivated(false);
		actionFactory.getAction("TransferToLogoAction").setActivated(false);
		actionFactory.getAction("StartDeviceAction").setActivated(false);
		actionFactory.getAction("StopDeviceAction").setActivated(false);
	}
	
	/**
	 *  Create new device node, set attached diagram node
	 * 
	 * @param  selDevice	 the device
	 * @return the new device node
	 */
	public DefaultMutableTreeNode createNewDeviceNode(EthernetDevice selDevice)
	{
		// Inserts into the tree's current model, so the model notifies the tree and the new rows
		// appear at once.
		return createNewDeviceNode(selDevice, (DefaultTreeModel)getNetworkProjectTree().getModel());
	}

	/**
	 * Appends the device node as the root's last child, then a settings child at index 0. For a
	 * LogoDevice that is neither a SlaveDevice nor an UnknownDevice, it adds a diagram child at
	 * index 1 and stores that node info on the device node info. Each insertNodeInto notifies the
	 * model's listeners.
	 */
	private DefaultMutableTreeNode createNewDeviceNode(EthernetDevice selDevice, DefaultTreeModel treeModel)
	{
		//get tree model
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
		
		// create new device node
		DeviceNodeInfo deviceNodeInfo = new DeviceNodeInfo(selDevice);
		DefaultMutableTreeNode deviceNode = new PaletteTreeNode(deviceNodeInfo);
		
		//add new device node to rootNode
		treeModel.insertNodeInto(deviceNode, rootNode, rootNode.getChildCount());

		//add device setting node to deviceNode
		DefaultMutableTreeNode deviceSettingNode =
			new PaletteTreeNode(new DeviceSettingNodeInfo(Language.getString("palette.project.tree.node.settings", "Settings")));

		treeModel.insertNodeInto(deviceSettingNode, deviceNode, deviceNode.getChildCount());
		DefaultMutableTreeNode lastNode = deviceSettingNode;
	
		NetDiagramNodeInfo netDiagramNodeInfo = null;
		
		// if the device is LOGO! device and it is not slave and unknown device, it has a diagram link,
		// then create the diagram node		
		 if ( selDevice instanceof LogoDevice && 
			 !(selDevice instanceof SlaveDevice) &&
			 !(selDevice instanceof UnknownDevice))
		{

			 DefaultMutableTreeNode diagramNode = null; 
			 // With an initialised diagram link the node info wraps the device; otherwise it holds
			 // only a name taken from the diagram file path.
			 if( ((LogoDevice)selDevice).isDiagramLinkInitialed())
			 {
			 	netDiagramNodeInfo =
					new NetDiagramNodeInfo( (LogoDevice) selDevice);
					diagramNode = new PaletteTreeNode(netDiagramNodeInfo);
			 }
			 else
			{
				String diagramPathName = ((LogoDevice)selDevice).getDiagramFileName();
				// Strips the folder and the extension, so a path ending in a separator followed by
				// "pump.lsc" gives "pump"; the path must contain a dot after its last separator,
				// or substring throws.
				String diagramFileName = diagramPathName.substring(diagramPathName.lastIndexOf(File.separator) + 1, diagramPathName.lastIndexOf("."));
              
 				netDiagramNodeInfo =new NetDiagramNodeInfo(diagramFileName);
				diagramNode = new PaletteTreeNode(netDiagramNodeInfo);	 	
			} 
			 deviceNodeInfo.setNetDiagramNodeInfo(netDiagramNodeInfo);			 
 			 treeModel.insertNodeInto(diagramNode, deviceNode, deviceNode.getChildCount());
			 lastNode = diagramNode;
		}

		// lastNode is reassigned above, so this copy gives the runnable a value it can capture;
		// the runnable later scrolls to and selects the diagram node, or the settings node when
		// there is no diagram.
		DefaultMutableTreeNode tmpNode = lastNode;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				TreePath lastPath = new TreePath(tmpNode.getPath());
    			fNetworkProjectTree.scrollPathToVisible(lastPath);
    			fNetworkProjectTree.setSelectionPath(lastPath);	
			}
		});
		
		return deviceNode;
	}

	/**
	 * Remove the tree node of a device
	 * 
	 * @param  device	 the device
	 */
	public void removeDeviceNode(IEthernetDevice device)
	{
		// Searches only the root's direct children by identity, removes the first match through
		// the model so the tree is notified, and leaves the tree unchanged when no node holds the
		// device.
		DefaultTreeModel model = (DefaultTreeModel) getNetworkProjectTree().getModel();
		DefaultMutableTreeNode  rootNode= (DefaultMutableTreeNode)model.getRoot();
		
		Enumeration e = rootNode.children();
		while ( e.hasMoreElements() )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if( node.getUserObject() == device)
			{
				model.removeNodeFromParent( node);
				break;			
			}
		}
	}

	/**
	 * Select a treeNode for the passed-in device.
	 * 
	 * @param  device		 the passed-in device
	 */
	public void selectDeviceNode(IEthernetDevice device)
	{
		// The cast requires an EthernetDevice; a device with no node is ignored.
		DefaultMutableTreeNode node = findTreeNodeByDevice((EthernetDevice)device);
		if (null == node)
		{
			return;
		}
    	
		Enumeration e= node.children();
		
		// keep the selection if a child of the device node is already selected
		TreePath selPath =  fNetworkProjectTree.getSelectionPath();
		
		// Example: if the device's diagram child is selected, the loop returns and that selection
		// stays; if another device's node is selected, or nothing is, the device node itself is
		// selected and scrolled into view.
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
			if(selPath != null)
			{
				if(selPath.getLastPathComponent() == child)
					return ;
			}
		}

		TreePath lastPath = new TreePath(node.getPath());
		fNetworkProjectTree.scrollPathToVisible(lastPath);
		fNetworkProjectTree.setSelectionPath(lastPath);    	
	}

	/**
	* Deletes the selected device
	* 
	* @param device		the selected device
	*/
	public void deleteSelectedDevice(IEthernetDevice device)
	{   
		// Removes the device's name and IP address from the registries kept by DeviceNameUtil and
		// DeviceIpAddrUtil before the node is dropped.
		DeviceNameUtil.removeDeviceName(device.getName());
		DeviceIpAddrUtil.removeDeviceIpInfo(device.getNetworkConfiguration().getIPAddress());
	    if(device instanceof LogoDevice)
	    {
		  // A LogoDevice must have a diagram link here: its drawing and the network drawing
		  // observe each other, and both links are removed before the device's views are closed.
		  LogoDrawingView deviceView =((LogoDevice)device).getDiagramLink();
		  //reset the observer list of device diagram
		  LogoDrawing deviceModel = (LogoDrawing)deviceView.getModel();
		  LogoDrawingNet projectDrawing = NetworkProject.getInstance().getNetEditor().drawing();
		  deviceModel.deleteObserver(projectDrawing);
		  projectDrawing.deleteObserver(deviceModel);
		  NetworkProject.getInstance().closeViewsForDevice((LogoDevice)device);	
	    }
	    
	    // The tree node is removed last, after the registries, observers and views have been dealt
	    // with.
	    removeDeviceNode(device);
	}
		
	
	/**
	 *  Gets the popup menu
	 * 
	 * @return popup menu
	 */
	private JPopupMenu getPopupMenu()
	{
		// The menu comes from the selected node's node info; with no selection, null is returned
		// and the caller shows nothing.
		PaletteTreeNode selectedNode = (PaletteTreeNode)
		fNetworkProjectTree.getLastSelectedPathComponent();
		if (null != selectedNode)
		{
			return selectedNode.getPaletteTreeNodeInfo().getPopupMenu();
		}
		return null;
	}

	/**
	 *  <code>ProjectTreeDropTargetHandler</code> class description
	 */
	protected class ProjectTreeDropTargetHandler extends ProjectDropTargetHandler
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
		 */
		public void dragOver(DropTargetDragEvent dtde)
		{
			// Checked on every drag movement: the data must be diagram files with the accepted
			// extension, and checkCapacity must report room for more devices; otherwise the drag
			// is rejected.
			if (!isDataSupported(dtde))
			{
				dtde.rejectDrag();
			}
			else if (!NetworkProject.getInstance().checkCapacity())
			{
				//disallow user to add more devices if the number of devices
				//beyond limits
				dtde.rejectDrag();
			}
			else
			{
				// Accepts with whichever action the user chose, copy or move.
				dtde.acceptDrag(dtde.getDropAction());
			}
		}
		
		/**
		 * the drop event handler 
		 * 
		 * @param dtde DropTargetDropEvent
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			// Passes a non-null drop to the inherited createNewDeviceByDropTarget; any exception
			// is printed and swallowed, so none reaches the drag-and-drop machinery.
			if (dtde == null)
			{
				return;
			}
			
			try 
			{			
				createNewDeviceByDropTarget(dtde);							
			} 
			catch (Exception e) 
			{
				//catch the exception and only print it
				e.printStackTrace();	
			}
		}
		
		/**
		 * Check if the format of the data is supported 
		 * 
		 * @param dtde DropTargetDragEvent
		 * @return true if the format is supported, else false 
		 */
		private boolean isDataSupported(DropTargetDragEvent dtde)
		{
			// Accepts a file list or a string taken as one path. Each file's extension, as
			// returned by Util.getFileExtension, must equal ".lsc" ignoring case, so one file with
			// another extension rejects the whole drag. Any exception while reading the data also
			// yields false.
			try 
			{
				Transferable transfer = dtde.getTransferable();
				File[] diagrams = null;
				if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) 
				{
					List fileList = (List)transfer.getTransferData(DataFlavor.javaFileListFlavor);
					// An empty file list rejects the drag.
					if (fileList.isEmpty())
					{
						return false;
					}
					
					diagrams = (File[])fileList.toArray(new File[0]);   
				} 
				else if(transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) 
				{
					// The string is turned into a File without checking that the file exists.
					String filePath = (String)transfer.getTransferData(DataFlavor.stringFlavor);
					File diagram = new File(filePath);
					diagrams = new File[] {diagram}; 
				} 
				else 
				{
					return false;   	
				}
		  
				for(File each : diagrams)
				{
					if(!".lsc".equalsIgnoreCase((Util.getFileExtension(each.getName()))))
					{
						return false;
					}
				}
				
				return true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return false;
			}
		}		
	}

	/**
	 *  Sets the network view selection
	 */
	private void setNetworkViewSelection()
	{
		// Maps the selected node to a device figure: a device node maps directly, and a settings
		// or diagram node maps through its parent device node. Any other node maps to no figure,
		// which only clears the view's selection.
		LogoDrawingViewNet view = NetworkProject.getInstance().getNetEditor().view();
		LogoDrawingNet drawing = view.drawing();
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)fNetworkProjectTree.getLastSelectedPathComponent();
		DeviceFigure figure = null;
		if (selectedNode.getUserObject() instanceof EthernetDevice)
		{
			//DeviceNode
			figure = drawing.getDeviceFigure((EthernetDevice)selectedNode.getUserObject());
		}
		else if (selectedNode instanceof PaletteTreeNode)
		{
			//DiagramNode or SettingNode
			PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode)selectedNode).getPaletteTreeNodeInfo();
			if (nodeInfo instanceof NetDiagramNodeInfo || nodeInfo instanceof DeviceSettingNodeInfo)
			{
				PaletteTreeNode deviceNode = (PaletteTreeNode)selectedNode.getParent();
				figure = drawing.getDeviceFigure((EthernetDevice)deviceNode.getUserObject());
			}
		}
		
		view.clearSelection();
		if (figure != null)
		{
			view.addDeviceFigureToSelection(figure);
			view.scrollToFigure(figure);
			// The figure is selected and scrolled to, then forceUpdate is called on the drawing.
			drawing.forceUpdate();
		}
	}
	
	public void clearSelection()
	{
		// If the selection was not empty, clearing it fires the selection listener, which disables
		// the project tree actions.
		this.fNetworkProjectTree.clearSelection();
	}	

	/**
	 * To synchronize after a LOGO! device replaced with another LOGO! device
	 * 
	 * @param oldDevice		the old device
	 * @param newDevice		the newly replaced device
	 */
	public void updateNetworkProjectTreeNode(LogoDevice oldDevice,LogoDevice newDevice) 
	{
		// Finds the old device's node by identity. If the new device's hardware is Unknown, the
		// node is removed; otherwise the new device and its diagram link replace the user objects
		// in place.
		DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();
		DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(oldDevice);
		
		if ( deviceNode != null )
		{
			if ( !(newDevice.getWiringDiagram().getHardware() instanceof Unknown))
			{
			//set the newDevice on the device node
				deviceNode.setUserObject( newDevice);
				// Child 1 is the diagram node, after the settings node at index 0, as
				// createNewDeviceNode builds it; a device node without a diagram child throws
				// here.
				DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode)deviceNode.getChildAt(1);						
				netDiagramNode.setUserObject(newDevice.getDiagramLink());				
				treeModel.nodeChanged(netDiagramNode);
				// nodeChanged makes the tree re-render both rows with their new user objects.
				treeModel.nodeChanged(deviceNode);			
			}
			else//the new device is unknown device
			{
				removeDeviceNode(oldDevice);
			}
		}
	}

	/**
	 * To synchronize after we download a new Logo diagram to device.
	 * 
	 * @param device		the device
	 */	
	public void updateNetworkProjectTreeNode(LogoDevice device)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();
		DefaultMutableTreeNode deviceNode = findTreeNodeByDevice(device);
		if ( deviceNode != null )
		{
			// The last child is the diagram node when one exists; otherwise it is the settings
			// node, which then receives the diagram link.
			DefaultMutableTreeNode netDiagramNode = (DefaultMutableTreeNode)deviceNode.getLastChild();					
			//update Logo diagram in netDiagramNodeInfo
			netDiagramNode.setUserObject(device.getDiagramLink());				
			treeModel.nodeChanged(netDiagramNode);
			treeModel.nodeChanged(deviceNode);			
		}
	}
	
	/**
	 * Find TreeNode for the specified device
	 * 
	 * @param device	the device
	 * @return          the tree node 
	 */
	private DefaultMutableTreeNode findTreeNodeByDevice(EthernetDevice device)
	{
		// Linear search over the root's direct children by identity; returns null when no node
		// holds this exact device object.
		DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		
		for ( int i = 0; i < root.getChildCount(); i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
			if (node.getUserObject() == device)
			{
				return node;
			}
		}
		
		return null;
	}

	/**
	 * Update DeviceNode to the treeModel.
	 * 
	 * @param device	the device
	 */
	public void updateNodeForDevice(EthernetDevice device)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel)fNetworkProjectTree.getModel();
		// A device without a node gives null, which DefaultTreeModel.nodeChanged ignores.
		treeModel.nodeChanged(findTreeNodeByDevice(device));		
	}
	/**
	 * <code>ProjectTreeDragGestureListener</code> class description
	 * 
	 */
	protected class ProjectTreeDragGestureListener implements DragGestureListener
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
		 */
		public void dragGestureRecognized(DragGestureEvent dge)
		{
			// Only a press on a diagram node starts a drag. The data is the diagram link of the
			// node's LogoDevice, and the null cursor lets the drag use its default cursor.
			JTree projectTree = (JTree)dge.getComponent();        
			Point jap = dge.getDragOrigin();
			int x = (int)jap.getX();
			int y = (int)jap.getY();
			// mouse dragged over the tree
			TreePath tp = projectTree.getPathForLocation(x, y); 
			if (tp != null) 
			{
				DefaultMutableTreeNode dragedNode = (DefaultMutableTreeNode)tp.getLastPathComponent(); 
				// The cast requires every node to be a PaletteTreeNode and a diagram node's real
				// user object to be a LogoDevice.
				PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode)dragedNode).getPaletteTreeNodeInfo();
				if (nodeInfo instanceof NetDiagramNodeInfo)
				{
					dge.startDrag(null, new ProjectTreeTransferable(((LogoDevice)(
						(NetDiagramNodeInfo)nodeInfo).getRealUserObject()).getDiagramLink()));
				}
			}        
		}  
	}
	/**
	 * Datastructure for a ProjectTreeTransferable. Makes a drawing node usable in a Drag and  Drop
	 * 
	 */
	class ProjectTreeTransferable implements Transferable
	{
		//hold the drawing view
		LogoDrawingView drawingView;

		//hold the Flavor
		DataFlavor FLAVOR = new DataFlavor("application/x-java-remote-object", "LogoDrawingView");
		/**
		 * The flavor carries only a MIME type and a display name; the methods below match on the
		 * MIME type alone.
		 */
		DataFlavor[] flavors = {FLAVOR};

		// create a new Transferable for DrawingNodes
		public ProjectTreeTransferable(LogoDrawingView view)
		{
			drawingView = view;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
		 */
		public Object getTransferData(DataFlavor flavor)
		{
			// hand out the drawing view when asked
			if (flavor.isMimeTypeEqual("application/x-java-remote-object"))
			{
				// Any flavor with this MIME type gets the view; any other flavor gets null rather
				// than an UnsupportedFlavorException.
				return drawingView;
			}

			return null;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		public DataFlavor[] getTransferDataFlavors()
		{
			// Returns the array field itself, so callers share it.
			return flavors;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.isMimeTypeEqual("application/x-java-remote-object");
		}
	}
}
