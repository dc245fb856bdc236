/*
 * Builds and maintains the palette's Swing tree of open diagram files. A hidden root holds a fixed
 * "add new diagram" entry first, then one node per diagram. Callers add nodes through
 * addNewDiagram and keep them in step with saves, renames, deletes and protection changes. Unsaved
 * UntitledFile nodes are tracked in fUntitledFileMap and saved files in fDiagramList, while the
 * tree model holds the nodes themselves. Mouse, key and keyboard actions on the tree lead to node
 * popups, double-click handlers and project actions looked up by class name. Dropped file lists
 * open their non-project files, and dragging a saved diagram exports its path as a string.
 */
package DE.allevel.ad.pdraw.standard;

import DE.allevel.ad.kop.app.KopEditorInfo;
import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.SavePolicy;
import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellEditor;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeCellRender;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeModel;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.node.AddNewDiagramNodeInfo;
import DE.allevel.ad.net.node.ProtectedNodeInfo;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.net.node.SingleDiagramNodeInfo;
import DE.allevel.ad.net.node.SingleDiagramProtectedNodeInfo;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.udf.UDFEditorInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DiagramTreeTool {
	
	/**
	 * Tree shown to the user; its model is fDiagramTreeModel, and every listener installed in the
	 * constructor acts on it.
	 */
	private JTree fDiagramTree;
	
	/**
	 * Fixed row height shared by the tree and its PaletteTreeLineUI; setLargeModel(true) relies on
	 * a fixed positive height.
	 */
	private int fRowHeight = RasterConstants.TREE_ROW_HEIGHT;
	
	/**
	 * Saved diagram files that have a node, matched by File.equals in contains checks.
	 * addNewDiagram puts each file into only one of this list and fUntitledFileMap.
	 */
	private List<File> fDiagramList;
	
	/**
	 * Maps each unsaved UntitledFile to its tree node, so the node can be found again when that
	 * file is saved, renamed or discarded.
	 */
	private ConcurrentMap<UntitledFile, DefaultMutableTreeNode> fUntitledFileMap;
	
	private DefaultTreeModel fDiagramTreeModel;
	
	/**
	 * Hidden root; its first child is the add-new-diagram entry created in the constructor, and
	 * diagram nodes are appended after it.
	 */
	private DefaultMutableTreeNode fRootNode;

	public static final String ADD_NEW_DIAGRAM_KEY = "palette.diagrams.addNewDiagram";
	
	public static final String RENAME_ERROR_KEY = "error.renameFile";
		
	public static final String LSC_FILE_EXTENSION = ".lsc";
	public static final String LMA_FILE_EXTENSION = ".lma";
	public static final String LLD_FILE_EXTENSION = ".lld";
	
	/**
	 * Upper bound reported by isMaxDiagrams; addNewDiagram itself does not test it, so callers
	 * must check it before adding.
	 */
	private final int MAX_DIAGRAMS = 128;

	/**
	 * Constructor.
	 */
	public DiagramTreeTool() {
		super();
		fUntitledFileMap = new ConcurrentHashMap<UntitledFile, DefaultMutableTreeNode>();
		fDiagramList = new ArrayList<File>(0);
		
		fRootNode = new PaletteTreeNode(new BasicPaletteTreeNodeInfo("Diagrams"));
		fDiagramTreeModel = new PaletteTreeModel(fRootNode);
		// The add-new-diagram entry is added before any diagram, so it stays child 0;
		// isMaxDiagrams subtracts one for it.
		PaletteTreeNode diagramNode = new PaletteTreeNode(new AddNewDiagramNodeInfo(Language.getString(ADD_NEW_DIAGRAM_KEY)));
		fRootNode.add(diagramNode);
		
		fDiagramTree = new JTree(fDiagramTreeModel);

		fDiagramTree.setRowHeight(fRowHeight);
		// Large-model mode lets the tree UI skip per-row size caching; it depends on the fixed row
		// height set just above.
		fDiagramTree.setLargeModel(true);
		fDiagramTree.setRootVisible(false);// do not show root
		
		// enable dragging of diagrams from the tree
		fDiagramTree.setDragEnabled(true);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);
		fDiagramTree.setUI(treeUI);
		
		// Dnd handler
		DragAndDropHandler dragAndDropHandler = new DragAndDropHandler();
		// External drops (file lists) go to DragAndDropHandler, which opens the dropped diagram
		// files.
		fDiagramTree.setDropTarget(new DropTarget(fDiagramTree,dragAndDropHandler));
		// Drag Source.
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Creates the gesture recognizer that will "watch" for a drag gesture 
		// on the component and then initiate the drag
		dragSource.createDefaultDragGestureRecognizer(fDiagramTree,DnDConstants.ACTION_COPY_OR_MOVE, new DiagramTreeDragGestureListener());	
		
		PaletteTreeCellRender render = new PaletteTreeCellRender();
		render.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
		PaletteTreeCellEditor editor = new PaletteTreeCellEditor(fDiagramTree, render);
		fDiagramTree.setCellRenderer(render);
		fDiagramTree.setCellEditor(editor);
		fDiagramTree.setEditable(true);
		// When editing is interrupted, for example by a selection change, the in-place edit is
		// ended with stopCellEditing, so the typed name is committed rather than dropped.
		fDiagramTree.setInvokesStopCellEditing(true);
		
		fDiagramTree.setTransferHandler(new DiagramTreeTransferHandler());
		
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection, because every handler below treats getLastSelectedPathComponent as the
		// one target node.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	
		fDiagramTree.setSelectionModel(selectionModel);
		
		fDiagramTree.addMouseListener(new MouseAdapter(){
			@Override
            public void mouseClicked(MouseEvent e) {
				TreePath path = fDiagramTree.getSelectionPath();

				// A left double-click runs the handler of the selected node's info. It does so
				// only when a path is selected and the click actually hit a row; a double-click on
				// empty space below the last row does nothing.
				if (e.getClickCount() == 2) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (null != path) {
							PaletteTreeNode selectedNode = (PaletteTreeNode) fDiagramTree
									.getLastSelectedPathComponent();
							int x = e.getX();
							int y = e.getY();

							JTree tree = (JTree) e.getSource();
							TreePath tp = tree.getPathForLocation(x, y);
							if (tp == null)
								return;
							selectedNode.getPaletteTreeNodeInfo().handleDoubleClicked(selectedNode);
						}
					}
				}
            }
			public void mousePressed(final MouseEvent e) {
				super.mousePressed(e);
				// Every press first leaves online test and simulation mode and clears the
				// selection in the active drawing view, before any tree handling.
				Util.deactivateOnlineTestAndSimulation();			
				LogoDrawingView view = (LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
				if (null != view) { 
				   view.clearSelection();
				   view.repaint();
				}
				// If the block tree was the active tree, focus is moved off it and its panel is
				// deactivated.
				JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
				if (lastSelectedTree != null && lastSelectedTree instanceof TreeImageBlockTool.TooltipEnabledTree){
					 lastSelectedTree.transferFocus();
					 Util.deactiveBlockTreePanel();
				}
					
				// A press outside any row stops here, after the view and the block tree have
				// already been reset.
				TreePath path = fDiagramTree.getPathForLocation(e.getX(), e.getY());
				if(path == null)
					return;
								
				// The row under the mouse is selected before the popup check. A right click on an
				// unselected row therefore opens that row's popup, not the one for the previous
				// selection.
				Application.getInstance().getWindowManager().setActiveTree(fDiagramTree);
				fDiagramTree.setSelectionPath(path);
				
				if (SwingUtilities.isRightMouseButton(e)) {			
					PaletteTreeNode selectedNode = (PaletteTreeNode)fDiagramTree.getLastSelectedPathComponent();
					LogoJPopupMenu popupMenu = (LogoJPopupMenu)selectedNode.getPaletteTreeNodeInfo().getPopupMenu();
					// Nodes whose info returns no popup menu show nothing on a right click.
					if (popupMenu != null)
						popupMenu.show(fDiagramTree, e.getX(), e.getY());
				}			
			}
			public void mouseDragged(final MouseEvent e) {
				
				fDiagramTree.getTransferHandler().
				exportAsDrag(fDiagramTree, e, TransferHandler.COPY);				
			}
		});
		
		fDiagramTree.addFocusListener(new FocusListener(){
			public void focusLost(FocusEvent e) {			
			}
	
			public void focusGained(FocusEvent e) {
				Util.activePanelController(e);
			}		
		});
		
		fDiagramTree.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // isEnabled guards all shortcuts. None fire with no selection, on the add-new
                // entry, or when the selected file does not exist on disk.
                if (!isEnabled()) {
                    return;
                }
                // Delete closes the diagram's views and removes its node through
                // deleteDiagramNode.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    deleteDiagramNode();
                } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                    PaletteTreeNode selectedNode = (PaletteTreeNode) fDiagramTree
                            .getLastSelectedPathComponent();
                    PaletteTreeNodeInfo nodeInfo = selectedNode
                            .getPaletteTreeNodeInfo();

                    // F2 renames through the rename action looked up by class name, not through
                    // the tree's own cell editing.
                    if (!(nodeInfo instanceof AddNewDiagramNodeInfo)) {
                        ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                        owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.RenameSingleDiagramAction"));
                    }
                }
            }

        });
		
		// Ctrl+C is bound WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it also fires while a child of
		// the tree, such as the cell editor, has focus. Ctrl+V below uses WHEN_FOCUSED and fires
		// only while the tree itself has focus.
		fDiagramTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (!isEnabled()) {
                    return;
                }
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.CopySingleDiagramAction"));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		fDiagramTree.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (!isEnabled()) {
                    return;
                }
                ActionOwner owner = NetworkProject.getInstance().getNetMenuManager().getActionOwner();
                owner.getActionManager().invokeAction(owner.getActionFactory().getAction("DE.allevel.ad.net.action.PasteSingleDiagramAction"));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

		
		ToolTipManager.sharedInstance().registerComponent(fDiagramTree);
		fDiagramTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);
		// Removes F2 from the tree UI's input map, where the Swing tree UI binds it to start
		// in-place editing. F2 then reaches only the key listener above and its rename action.
		fDiagramTree.getInputMap().getParent().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), null);
		// Help ID used by JavaHelp for context-sensitive help on the tree.
		CSH.setHelpIDString(fDiagramTree, "diagram.mode.tree");
	}

	public JTree getDigaramTree() {
		return fDiagramTree;
	}

	/**
	 * True only when a node is selected, it is not the add-new entry, and its user object is a
	 * File that exists on disk. The add-new entry is recognised by comparing its localized label
	 * with the user object. Any other user object is cast to File, so diagram nodes must hold File
	 * user objects.
	 */
	private boolean isEnabled() {
		PaletteTreeNode selectedNode = (PaletteTreeNode) fDiagramTree.getLastSelectedPathComponent();
        if (selectedNode == null || Language.getString(ADD_NEW_DIAGRAM_KEY).equals(selectedNode.getUserObject())) {
            return false;
        }
        
        File selectedDiagramFile = (File) selectedNode.getUserObject();
        if (selectedDiagramFile.exists()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Closes every view of the selected diagram, and only if all of them closed, drops the file
	 * from this tool's bookkeeping. The add-new entry and an empty selection are ignored.
	 */
	public void deleteDiagramNode() {
        PaletteTreeNode selectedNode = (PaletteTreeNode) fDiagramTree.getLastSelectedPathComponent();
        if (selectedNode == null || Language.getString(DiagramTreeTool.ADD_NEW_DIAGRAM_KEY).equals(selectedNode.getUserObject())) {
            return;
        }
        File selectedDiagramFile = (File) selectedNode.getUserObject();
        
        List<View> views = getAllViews(selectedDiagramFile);
        
        boolean closed = true;
        // Models already closed once. For a model shown in views A1, A2, A3, A1 is closed with
        // QUERY and may abort, A2 with NO, and A3 with QUERY because it is the last view in the
        // list.
        HashSet<Model> hashSet = new HashSet<Model>(5);
        DiagramViewCloser viewCloser = new DiagramViewCloser();
        for (int index = 0; index < views.size(); index++) {
            View view = views.get(index);
            if (hashSet.contains(view.getModel())) {
                if (index == views.size() - 1) {
                    viewCloser.setPolicy(SavePolicy.QUERY);
                } else {
                    viewCloser.setPolicy(SavePolicy.NO);
                }
                viewCloser.close(view);
            } else {
                viewCloser.setPolicy(SavePolicy.QUERY);
                // A nonzero result from close on a model's first view stops the loop and leaves
                // closed false, so the node and lists stay unchanged. The results of close on
                // repeated views are ignored.
                if (viewCloser.close(view) != 0) {
                    closed = false;
                    break;
                }
                hashSet.add(view.getModel());
            }
        }
        
        if (closed) {
            // For an untitled file only the map entry is dropped here. The saved-file branch
            // removes both the list entry and the tree node.
            if (selectedDiagramFile instanceof UntitledFile) {
                fUntitledFileMap.remove((UntitledFile) selectedDiagramFile);
            } else {
                fDiagramList.remove(selectedDiagramFile);
                fDiagramTreeModel.removeNodeFromParent(selectedNode);
            }
        } 
    }
	
	/**
	 * Removes an unsaved file's node from the map and from the tree. Any other File type, or an
	 * untitled file not in the map, is ignored.
	 */
	public void removeUnsavedFileNode(File selectedDiagramFile) {
		if (selectedDiagramFile instanceof UntitledFile) {
		   DefaultMutableTreeNode removeNode = fUntitledFileMap.remove((UntitledFile) selectedDiagramFile);
		   if (removeNode != null)
		       fDiagramTreeModel.removeNodeFromParent(removeNode);
		}
	}
	
	/**
	 * Collects the active MDI manager's views whose model file path equals the given path,
	 * ignoring case; for example /dir/Motor.lsc matches /DIR/motor.LSC. Returns an empty list if
	 * there are none.
	 */
	private List<View> getAllViews(File file) {
		Iterator iterator = Application.getInstance().getActiveMDIManager().getViews().iterator();
		List<View> views = new ArrayList<View>();
		while (iterator.hasNext()) {
		    View view = (View) iterator.next();
		    if (file.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
		        views.add(view);
		    }
		}
		return views;
	}

	/**
	 * Searches only the root's direct children and compares user objects by reference. It finds a
	 * node only when that node holds the very File instance the view's model returns; an equal but
	 * distinct File gives null.
	 */
	private DefaultMutableTreeNode findTreeNodeByView(View view) {
		File file = view.getModel().getFile();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) fDiagramTree.getModel().getRoot();
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			if (node.getUserObject() == file) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same reference comparison as findTreeNodeByView, limited to PaletteTreeNode
	 * children. saveToNewFile relies on this after it stores newFile itself as the node's user
	 * object.
	 */
	private PaletteTreeNode findTreeNodeByFile(File file) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) fDiagramTree.getModel().getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
            if (node.getUserObject() == file && node instanceof PaletteTreeNode) {
                return (PaletteTreeNode) node;
            }
        }
        return null;
    }
	
	/**
	 * Select the tree node which contains the file of the given view in the
	 * diagramTree.
	 */
	public void selectDiagramTreeNode(View view) {
		DefaultMutableTreeNode treeNode = findTreeNodeByView(view);
		if(treeNode != null) {
			TreePath lastPath = new TreePath(treeNode.getPath());
			fDiagramTree.scrollPathToVisible(lastPath);
			fDiagramTree.setSelectionPath(lastPath);
		}
	}
	
	/**
	 * Appends one node for the file after the existing children and selects it. A file already
	 * held in the map or the list, by equals, is ignored.
	 */
	public void addNewDiagram(File file, EditorInfo info, boolean isProtected) {
	   if (fUntitledFileMap.keySet().contains(file) || fDiagramList.contains(file)) {
		   return;
	   }  
	   
	   SingleDiagramNodeInfo nodeInfo = ProtectedNodeInfoFactory.getSingleDiagramNode(file, isProtected, false);
		
	   PaletteTreeNode node = new PaletteTreeNode(nodeInfo);
	   // Only untitled files with an editor info go into the map and get an extension: KOP gives
	   // .lld, UDF gives .lma, and FUP or any other editor gives .lsc. An untitled file with a
	   // null info is stored in fDiagramList like a saved file.
	   if (file instanceof UntitledFile && info != null) {
		   String fileExtension = LSC_FILE_EXTENSION;
		   if (info instanceof FupEditorInfo) {
			   fileExtension = LSC_FILE_EXTENSION;
		   } else if (info instanceof KopEditorInfo) {
			   fileExtension = LLD_FILE_EXTENSION;
		   } else if (info instanceof UDFEditorInfo) {
			   fileExtension = LMA_FILE_EXTENSION;
		   } 
		   
		   nodeInfo.setFileExtension(fileExtension);
		   fUntitledFileMap.put((UntitledFile) file, node);
	   } else {
		   fDiagramList.add(file);
	   }
	   
	   // Inserting at getChildCount keeps the add-new entry first and makes the model fire the
	   // insert event for the tree.
	   fDiagramTreeModel.insertNodeInto(node, fRootNode, fRootNode.getChildCount());
	   fDiagramTree.setSelectionPath(new TreePath(node.getPath()));	   
	}
	
	/**
	 * The same absolute path means a plain save, where only the node's protection state may
	 * change. A different path is a save under a new name and is handled by saveToNewFile.
	 */
	public void handleSaveOperation(File oldFile, File newFile, boolean isProtected) {
		if (oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
			updateProtectedStatus(oldFile, isProtected);
		} else {
			saveToNewFile(oldFile, newFile, isProtected);
		}
	}
	
	/**
	 * Switches the selected diagram node between protected and unprotected node info based on a
	 * password. Nothing happens without a selected diagram node, without an open view of its file,
	 * or when the state is unchanged.
	 */
	public void updateProtectedStatus(String password) {
	    PaletteTreeNode selectedNode = (PaletteTreeNode) fDiagramTree.getLastSelectedPathComponent();
	    if (selectedNode == null) {
	        return;
	    }
	    
	    PaletteTreeNodeInfo nodeInfo = selectedNode.getPaletteTreeNodeInfo();
        if (!(nodeInfo instanceof SingleDiagramNodeInfo)) {
            return;
        }
        
        File file = (File) ((SingleDiagramNodeInfo) nodeInfo).getRealUserObject();
        
		View view = getOpenViewOfPaletteTreeNode(file);
		if (view == null) {
		    return;
		}
		
		// Null and empty passwords count as unprotected; any other text, such as abc, counts as
		// protected.
		boolean currentPassFlag = password == null ? false : password.isEmpty() ? false : true;
		
		// The old state comes from the node info's type, ProtectedNodeInfo, not from a stored
		// flag.
		boolean oldPassFlag = nodeInfo instanceof ProtectedNodeInfo;
		if (currentPassFlag == oldPassFlag) {
		    return;
		} 
		
		// The node info is replaced by a new one from the factory, and the user object is then
		// taken from that info's real user object.
		nodeInfo = ProtectedNodeInfoFactory.getSingleDiagramNode(file, currentPassFlag, false);
		selectedNode.setNodeInfo(nodeInfo);
		selectedNode.setUserObject(nodeInfo.getRealUserObject());
		fDiagramTreeModel.nodeChanged(selectedNode);
		
		MDIManager mdiManager = Application.getInstance().getActiveMDIManager();
		// Only a tabbed-pane MDI manager is told to refresh the protect status shown for the view.
		if (mdiManager instanceof AbstractTabbedPaneMDIManager) {
			AbstractTabbedPaneMDIManager mgr = (AbstractTabbedPaneMDIManager) mdiManager;
			mgr.updateDnDTabbedPaneProtectStatusByView(view);
		}
	}
	
	/**
	 * Sets the locked flag on the node info of the view's diagram, but only when that node is
	 * found by File reference and its info is a ProtectedNodeInfo. Unprotected nodes are left as
	 * they are.
	 */
	public void updateProtectedStatus(View view, boolean isLocked) {
	    if (view == null) {
            return;
        }
	    DefaultMutableTreeNode node = findTreeNodeByView(view);

	    if (!(node instanceof PaletteTreeNode)) {
	        return;
	    }
	    
	    PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) node).getPaletteTreeNodeInfo();
	    if (nodeInfo instanceof ProtectedNodeInfo) {
	        ((ProtectedNodeInfo) nodeInfo).setLockedState(isLocked);
	        ((PaletteTreeNode) node).setNodeInfo(nodeInfo);
	        fDiagramTreeModel.nodeChanged(node);
	    }
	}
	
	/**
	 * Returns the first view in the active MDI manager whose model file path matches ignoring
	 * case, as in getAllViews, or null if there is none.
	 */
	private View getOpenViewOfPaletteTreeNode(File file) {
        Iterator iterator = Application.getInstance().getActiveMDIManager().getViews().iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            if (file.getPath().equalsIgnoreCase(view.getModel().getFile().getPath())) {
                return view;
            }
        }
        return null;
    }
	
	/**
	 * Updates only saved files listed in fDiagramList. The old state comes from whether the info
	 * is a SingleDiagramProtectedNodeInfo, and matching states return early.
	 */
	private void updateProtectedStatus(File file, boolean isProtected) {
	    if (!fDiagramList.contains(file)) {
	        return;
	    }

		PaletteTreeNode treeNode = findTreeNodeByFile(file);
		if (treeNode == null) {
		    return;
		}
		
		PaletteTreeNodeInfo nodeInfo = treeNode.getPaletteTreeNodeInfo();
		boolean oldProtectedFlag;
        if (nodeInfo instanceof SingleDiagramProtectedNodeInfo) {
            oldProtectedFlag = true;
            if (isProtected == oldProtectedFlag) {
                return;
            }
        } else {
            oldProtectedFlag = false;
            if (isProtected == oldProtectedFlag) {
                return;
            }
        }
        
        nodeInfo = ProtectedNodeInfoFactory.getSingleDiagramNode(file, isProtected, false);
        treeNode.setNodeInfo(nodeInfo);
        treeNode.setUserObject(nodeInfo.getRealUserObject());
        fDiagramTreeModel.nodeChanged(treeNode);
	}
	
	/**
	 * Brings the tree in line after a diagram has been saved under a different file.
	 */
	private void saveToNewFile(File oldFile, File newFile, boolean isProtected) {
	    if (oldFile instanceof UntitledFile) {
	        // the node of the untitled file now represents the saved file
	        DefaultMutableTreeNode node = fUntitledFileMap.remove((UntitledFile) oldFile);
	        if (node == null) {
	            return;
	        }
	        
	        // If the new file already has its own node, the untitled node is removed. Otherwise
	        // the same node now holds newFile, and newFile joins the list.
	        if (fDiagramList.contains(newFile)) {
	            fDiagramTreeModel.removeNodeFromParent(node);
	        } else {
	            node.setUserObject(newFile);
	            fDiagramList.add(newFile);
	            fDiagramTreeModel.nodeChanged(node);
	        }
	        
	        // Runs only after the node holds newFile and the list contains it, because
	        // updateProtectedStatus needs both: its list check and the reference lookup in
	        // findTreeNodeByFile.
	        updateProtectedStatus(newFile, isProtected);
	    } else {
	        // For a saved diagram the old node stays and a node for the new file is appended. This
	        // happens only when the new file exists as a regular file and is not already listed.
	        if (!newFile.exists() || newFile.isDirectory() || fDiagramList.contains(newFile)) {
	            return;
	        }
	        
	        // add an new node
            SingleDiagramNodeInfo info = ProtectedNodeInfoFactory.getSingleDiagramNode(newFile, isProtected, false);
            fDiagramTreeModel.insertNodeInto(new PaletteTreeNode(info), fRootNode, fRootNode.getChildCount());
            fDiagramList.add(newFile);
	    }
	}
	
	/**
	 * Container for the drag diagram path.
	 */
	public static class DiagramPathTransferable implements Transferable {

		private String diagramPath;

		/**
		 * Flavor with String as its representation class. DataFlavor.equals compares MIME type and
		 * class, not the human-readable name.
		 */
		private DataFlavor digaramDataFlavor = new DataFlavor(String.class,
				"DiagramPath");

		public DiagramPathTransferable(String path, JTree blockTree) {
			diagramPath = path;
		}

		/**
		 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
		 */
		public Object getTransferData(DataFlavor flavor)
		        throws UnsupportedFlavorException, IOException {

			if (flavor.equals(digaramDataFlavor)) {
				return diagramPath;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		/**
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { digaramDataFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(digaramDataFlavor);
		}
	}
	
	/**
	 * Exports a path only for a selected node whose user object is a String naming an existing
	 * file, and offers copy only.
	 */
	class DiagramTreeTransferHandler extends TransferHandler implements
	UIResource, Comparator {

		/**
		 * Set by createTransferable and read by compare, so compare needs createTransferable to
		 * have run first.
		 */
		private JTree tree;

		protected Transferable createTransferable(JComponent c) {
			if (c instanceof JTree) {
				tree = (JTree) c;
				Object selectedNode = tree.getLastSelectedPathComponent();
				// Transfer data objects of the correct type only
				if (selectedNode instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) selectedNode;
					if (defaultMutableTreeNode.getUserObject() instanceof String) {
						String diagramPath = (String) defaultMutableTreeNode.getUserObject();
						if (new File(diagramPath).exists()) {
							return new DiagramPathTransferable(diagramPath, tree);							
						}
					}
				}
			}
			// Null tells Swing there is nothing to transfer, so no transfer starts.
			return null;
		}

		/**
		 * Orders tree paths by their row in the tree.
		 */
		public int compare(Object o1, Object o2) {
			int row1 = tree.getRowForPath((TreePath) o1);
			int row2 = tree.getRowForPath((TreePath) o2);

			// Negative when o1's row is above o2's; for example rows 2 and 5 give -3. A path that
			// is not shown has row -1 and sorts first.
			return row1 - row2;

		}

		public int getSourceActions(JComponent c) {
			return COPY;
		}
	}

	/**
	 * Drop handler for the diagram tree. Dropped diagram files are opened,
	 * project files are ignored.
	 */
	protected class DragAndDropHandler implements DropTargetListener {
		
		public DragAndDropHandler() { }

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
		 */
		public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
			// Accept the drag only for file lists that are not a single project file.
			if (dropTargetDragEvent
					.isDataFlavorSupported(DataFlavor.javaFileListFlavor)&&
				!isOnlyProjectFile(dropTargetDragEvent)){
				dropTargetDragEvent
						.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			} else {
				dropTargetDragEvent.rejectDrag();
			}
		}
		
		/**
		 * True only when the dragged list holds exactly one file and that file is a project file.
		 * For example, one lnp file is rejected in dragEnter, while an lnp file dragged together
		 * with a diagram is accepted and drop() skips it. Read failures are printed and count as
		 * false.
		 */
		private boolean isOnlyProjectFile(DropTargetDragEvent dropTargetDragEvent){
			boolean result = false;
			Transferable tr = dropTargetDragEvent.getTransferable();
			try {
				@SuppressWarnings("unchecked")
				List<File> fileList = (List<File>) tr
						.getTransferData(DataFlavor.javaFileListFlavor);
				if (fileList != null && fileList.size() == 1){
					if (isProjectFile(fileList.get(0))){
						result = true;
					}
				}							
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent
		 * )
		 */
		public void dragExit(DropTargetEvent dte) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.
		 * DropTargetDragEvent)
		 */
		public void dragOver(DropTargetDragEvent dtde) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.
		 * DropTargetDropEvent)
		 */
		public void drop(DropTargetDropEvent dropTargetDropEvent) {
			try {
				Transferable tr = dropTargetDropEvent.getTransferable();
				// It is a collection of files if, transferable data
				// in a JList of files (this is the case, for example, when
				// dragging from a nautilus desktop manager under linux or
				// Explorer under Windows).
				//
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ) {

					// The drop is accepted before the data is read, as DropTargetDropEvent
					// requires before getTransferData.
					dropTargetDropEvent
							.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

					// Get a useful list
					List fileList = (List) tr
							.getTransferData(DataFlavor.javaFileListFlavor);

					if (fileList.isEmpty()) {
						return;
					}

					dropTargetDropEvent.dropComplete(true);

					// Loop through the files
					for (Iterator fileIterator = fileList.iterator(); fileIterator
							.hasNext();) {
						File file = (File) fileIterator.next();
						// Project files are skipped; every other dropped file, whatever its type,
						// is passed to loadDocument with false.
						if (isProjectFile(file)) continue;
						Application.getInstance().loadDocument(file, false);
					}
				} else {
					dropTargetDropEvent.rejectDrop();
				}
			} catch (IOException io) {
				io.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			} catch (UnsupportedFlavorException ufe) {
				ufe.printStackTrace();
				dropTargetDropEvent.rejectDrop();
			}
		}
		
		/**
		 * Compares the extension, with its first character removed, against lnp, mnp and snp using
		 * case-sensitive equals. A name without an extension gives false.
		 */
		private boolean isProjectFile(File file){
			boolean result = false;
			String fileExtension = Util.getFileExtension(file.getName());
			// The empty check avoids calling substring(1) on an empty string, which would throw.
			String extension = fileExtension.isEmpty() ? "" : fileExtension.substring(1);
			if ("lnp".equals(extension)||
					"mnp".equals(extension)||
					"snp".equals(extension)) {
				result = true;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.
		 * DropTargetDragEvent)
		 */
		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
	}
	
	/**
	 * Drag and drop handler for a drag gesture. It will be fired in the case
	 * that a diagram is dragged. Transfers the file path of the diagram.
	 */
	protected class DiagramTreeDragGestureListener implements
			DragGestureListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd
		 * .DragGestureEvent)
		 */
		public void dragGestureRecognized(DragGestureEvent dge) {
			JTree diagramTree = (JTree) dge.getComponent();
			Cursor cursor = null;
  
			cursor = DragSource.DefaultCopyDrop;

			// Get the path of the selected file

			Point jap = dge.getDragOrigin();
			int x = (int) jap.getX();
			int y = (int) jap.getY();
			// The path under the drag origin is used, not the current selection.
			TreePath tp = diagramTree.getPathForLocation(x, y);
			if (tp != null) {
				DefaultMutableTreeNode dragedNode = (DefaultMutableTreeNode) tp
						.getLastPathComponent();

				// The add-new entry is never dragged; every other node's user object is cast to
				// File below.
				if (Language.getString(ADD_NEW_DIAGRAM_KEY).equals(dragedNode.getUserObject())) {
					return;
				}
				File dragedFile = (File) dragedNode.getUserObject();
				String filePath = dragedFile.getPath();
				
				// Unsaved diagrams are not dragged; a localized log message naming the path is
				// written instead.
				if (dragedFile instanceof UntitledFile){
					
					 Log.println(Language.getString("msg.dragUnsavedDiagram","Can not drag unsaved diagram, please save it first!", filePath));				
					
				}else if (dragedFile instanceof File){
					filePath = dragedFile.getPath();
					// The drag carries the path as plain text through StringSelection. The null
					// cursor lets the DragSource choose its default.
					dge.startDrag(null, new StringSelection(filePath));					
				}
				
			}
		}

	}

	
	/**
	 * Renames the diagram held by node to newVal and returns whether the node, the bookkeeping and
	 * the first matching view's model now use the new file.
	 */
	public boolean handleRenameOnNode(DefaultMutableTreeNode node, String newVal) {
        File oldFile = (File) node.getUserObject();
        String newFileNameWithPostfix = new String("");
        File newFile = null;
        // An untitled file is renamed only in memory: a new UntitledFile replaces it in the first
        // view's model, the node and the map, with no disk access. At least one open view is
        // needed, as get(0) throws on an empty list.
        if(oldFile instanceof UntitledFile){
            UntitledFile newUntitledFile = new UntitledFile(newVal);
            getAllViews(oldFile).get(0).getModel().setFile(newUntitledFile);

            node.setUserObject(newUntitledFile);
            fUntitledFileMap.remove(oldFile);
            fUntitledFileMap.put(newUntitledFile, node);
            return true;
        } else {
            // A saved file keeps its extension: the new name is newVal plus the old name's
            // extension from Util.getFileExtension, placed in the old file's directory.
            newFileNameWithPostfix = newVal + Util.getFileExtension(oldFile.getName());
        }
        
        newFile = new File(oldFile.getParent(), newFileNameWithPostfix);
        
        // check if the new file name exists
        if (newFile.exists()) {
            // An existing target is refused with a warning before renameTo is tried, and false
            // tells the caller the rename failed.
            new LogoError(null, "msg.rename.fileNameExist", "The file exists already. Please choose another name.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        }
        
        // The node, the first matching view's model and fDiagramList switch to the new file only
        // after the disk rename succeeds. Views are looked up by the old path, which their models
        // still hold at this point.
        if (oldFile.renameTo(newFile)) {
            node.setUserObject(newFile);
            List<View> views = getAllViews(oldFile);
            if (views != null && views.size() > 0) {
                views.get(0).getModel().setFile(newFile);
            }
            
            fDiagramList.remove(oldFile);
            fDiagramList.add(newFile);
            
            return true;
        } else {
            // if the name is invalid, give warning
        	new LogoError(null, RENAME_ERROR_KEY, "The file name is invalid.",
        			JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        	return false;
        }
	}
	
	public void clearSelection() {
		fDiagramTree.clearSelection();	
	}

	/**
	 * Counts diagram nodes as the root's children minus the add-new entry; for example, 129
	 * children mean 128 diagrams and give true.
	 */
	public boolean isMaxDiagrams() {
		// the first child is the "add new diagram" node
		int openedDiagrams = (fDiagramTreeModel.getChildCount(fDiagramTreeModel.getRoot()) - 1);
		return (openedDiagrams >= MAX_DIAGRAMS);
	}
	
}
