/*
 * Provides a block catalogue tool: a JTree built from a BlockGroup hierarchy, from which blocks
 * are chosen by mouse, by keyboard search or through a Ctrl-click popup, and dragged onto a
 * LogoDrawingView. A drag starts in BlockTreeTransferHandler, which refuses group nodes and blocks
 * listed in fNotAvailableBlocks. dragEnter then inserts a temporary block and figure; dragOver
 * moves that figure with the view's constrainer and asks ReplaceBlockHandler whether it overlaps a
 * block it could replace; drop deletes the temporary figure and either replaces that block or
 * inserts a newly created one. dragEnter must run before dragOver and drop, because it sets
 * fDragBlockFigure, dragTrackerPoint and the rejection flag that they read. fNotAvailableBlocks is
 * shared state: checkBlockAvailability rebuilds it from the wiring diagram, BlockCellRenderer adds
 * or removes UDF blocks as it paints them, and the renderer greys out every entry in it.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.pdraw.action.AddUDFBlockAction;
import DE.allevel.ad.pdraw.action.ConnectionToolAction;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.action.ReplaceBlocksAction;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.UIResource;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.dom4j.Document;

/**
 * A tool to create new figures from SelectionTool images
 */
public class TreeImageBlockTool extends ImageBlockTool
{
    /**
     * Defines a own type of Tranferable transferred via drag and drop to drop
     * an instance of the corresponding block class.
     */
    public static class BlockTemplateTransferable implements Transferable
    {
        /**
         * The block instance to be dropped.
         */
        private Block fBlockTemplate;

        /**
         * The own data type to distinguish drops from block tree.
         */
        private DataFlavor fBlockTemplateDataFlavor;

        /**
         * Creates a BlockTem plateTransferable.
         * @param blockTemplate the block to be transferred by drag and drop.
         */
        public BlockTemplateTransferable(Block blockTemplate, 
            JTree blockTree)
        {
            // DataFlavor equality compares the MIME type and representation class, not the
            // human-readable name, so the flavor that acceptDragAndDrop builds anew from
            // Block.class matches this one.
            fBlockTemplateDataFlavor = new DataFlavor(Block.class,
                "BlockTemplate");

            // The reference is stored as given; createTransferable passes the tree node's own user
            // object, so the transferable carries that same catalogue instance.
            fBlockTemplate = blockTemplate;
        }

        /**
         * Returns the data flavors supported for this Tranferable.
         * @return the supported data flavors.
         */
        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            // Only one flavor is offered, so a drop target that does not check for this Block
            // flavor cannot read the payload.
            return new DataFlavor[] { fBlockTemplateDataFlavor };
        }

        /**
         * Returns if a dataflavor is supported.
         * @return true if data flavor is BlockTemplateDataFlavor, otherwise false.
         */
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            // A flavor request that does not match this flavor is reported as unsupported rather
            // than as an error.
            return flavor.equals(fBlockTemplateDataFlavor);
        }

        /**
         * Returns the transfered Block instance.
         * @return the fBlockTemplate
         */
        @Override
        public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
        {
            // Guards against a drop target asking for a flavor this transferable never advertised.
            if (!flavor.equals(fBlockTemplateDataFlavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }

            // The drop code in this class does not read this object; dragEnter and drop create
            // fresh blocks from the class name or UDF file path held by the tool.
            return fBlockTemplate;
        }
    }


    /**
     * Exports the selected block of the tree for drag and drop.
     */
    class BlockTreeTransferHandler extends TransferHandler implements
        UIResource, Comparator
    {
        /**
         * Set by createTransferable and read by compare, which needs a tree to turn paths into row
         * numbers.
         */
        private JTree tree;

        /**
         * Returns a transferable only when the component is a JTree and its lead selected node
         * holds a Block that is not in fNotAvailableBlocks; group nodes and greyed-out blocks
         * yield null, and TransferHandler does not export when no transferable is created.
         */
        @Override
        protected Transferable createTransferable(JComponent c)
        {
            if (c instanceof JTree)
            {
                tree = (JTree) c;
            }
            else
            {
                return null;
            }

            // getLastSelectedPathComponent returns null when nothing is selected; the instanceof
            // test below then fails and null is returned.
            Object selectedNode = tree.getLastSelectedPathComponent();

            if (selectedNode instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) selectedNode;
                if (defaultMutableTreeNode.getUserObject() instanceof Block)
                {
                    Block block = (Block) defaultMutableTreeNode.getUserObject();

                    // fNotAvailableBlocks is filled by checkBlockAvailability and by the cell
                    // renderer, so a block drawn in grey cannot be dragged.
                    if (!fNotAvailableBlocks.contains(block))
                    {
                        return new BlockTemplateTransferable(
                            block, tree);
                    }
                }
            }

            return null;
        }

        /**
         * Orders two TreePaths by their displayed row: paths at rows 3 and 7 give 3 - 7 = -4, so
         * the upper one sorts first.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
            int row1 = tree.getRowForPath((TreePath) o1);
            int row2 = tree.getRowForPath((TreePath) o2);
            return row1 - row2;
        }

        /**
         * Only copying is offered, so the catalogue node stays in the tree after a drop.
         */
        @Override
        public int getSourceActions(JComponent c)
        {
            return DnDConstants.ACTION_COPY;
        }
    }

    /**
     * Changes the row height of the tree if Ctrl is pressed while scrolling with the mouse.
     */

    protected class MouseWheelZoomer implements MouseWheelListener
    {
        /**
         * With Ctrl held, a positive rotation shrinks fRowHeight by a factor of 1.1 with a floor
         * of 15 and a negative rotation grows it with a ceiling of 100; for example 30 becomes
         * (int)27.27 = 27 or (int)33.0 = 33, and 95 grows to 104.5 and is clamped to 100.
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
            if (e.isControlDown())
            {
                if (e.getWheelRotation() > 0)
                {
                    fRowHeight = Math.max(15, 
                        (int) (fRowHeight / 1.1));
                }
                else if (e.getWheelRotation() < 0)
                {
                    fRowHeight = Math.min(100, 
                        (int) (fRowHeight
                        * 1.1));
                }

                // The tree's own row height is changed only when it is zero or negative;
                // BlockCellRenderer falls back to fRowHeight in exactly that case.
                int rowHeight = fBlockTree.getRowHeight();
                if(rowHeight<=0)
                {
                    fBlockTree.setRowHeight(rowHeight -1);
                }
            }
            else
            {
                // A component with its own wheel listener receives the wheel events that would
                // otherwise reach its ancestors, so plain wheel events are handed to the parent to
                // keep ordinary scrolling.
                fBlockTree.getParent().dispatchEvent(e);
            }
        }
    }
    
    /**
     * Starting row height handed to PaletteTreeLineUI and setRowHeight in createBlockTree;
     * MouseWheelZoomer keeps later values between 15 and 100.
     */
    private int fRowHeight = RasterConstants.TREE_ROW_HEIGHT;

    /**
     * Handles mouse actions on the block tree.
     */
    protected class BlockTreeMouseListener implements MouseListener
    {
        
        /**
         * A click marks this tree as holding the active selection again: fLastSelection false
         * restores the active selection colours in the renderer, and click number 1 feeds
         * isBlockLockedInBlockTree.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            fLastSelection = false;
            
            fMouseClickNumber = 1;
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            // nothing to do
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            // nothing to do
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Cleared first so that the renderer paints the following selection with active
            // colours even if the press hits empty space.
            fLastSelection = false;
            
            // Each link of the application's window-manager chain is null-checked before the
            // previously active tree is repainted.
            if (null != Application.getInstance().getApplicationSurface())                  
            {
                if (null != Application.getInstance().getWindowManager())
                {
                    if (null != Application.getInstance().getWindowManager().getActiveTree())
                    {
                        Application.getInstance().getWindowManager().getActiveTree().repaint();
                    }
                }
            }
            Util.activePanelControllerWithoutUpdateEditor(e.getComponent());
            
            // getPathForLocation returns null for points outside every row, such as empty space
            // below the last node, and the press is then ignored.
            TreePath treePath = fBlockTree.getPathForLocation(e.getX(), e
                .getY());

            if(treePath == null)
            {
                return;
            }
            
            Object[] nodes = treePath.getPath();
            if (null != nodes && nodes.length >= 1)
            {
                // The last element of the path is the node under the pointer.
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) nodes[nodes.length - 1];
                
                // A right press on the node whose label equals the localized UDF group name only
                // opens the UDF menu; no block, cursor or status state is changed. The label test
                // uses the same localized string with which the constructor and
                // updateUDFLibraryNode create that node.
                if (SwingUtilities.isRightMouseButton(e) && selectedNode.getUserObject().equals(Language.getString("blockGroup.UDF", "UDF")))
                {
                    JPopupMenu popup = getUDFPopupMenu();
                    
                    if (null != popup)
                    {
                        popup.show(fBlockTree,e.getX(), e.getY());
                    }
                    
                    return;
                }
                
                 //Set the cursor
                if (selectedNode.getChildCount() > 0)
                {
                    // Group nodes, which have children, fall back to the default cursor.
                    fCursor = java.awt.Cursor.getDefaultCursor();
                }

                if (selectedNode != null)
                {
                    // Registers this tree with the window manager as the active one, which the
                    // press handler of other trees reads to repaint it.
                    Application.getInstance().getWindowManager().setActiveTree(fBlockTree);
                    
                    if (selectedNode.getUserObject() instanceof Block)
                    {
                        // Remembers the block and passes it to the inherited setClassName; the
                        // drag and drop methods later read fClassName, fIsUDFBlock and fFilePath
                        // held by the superclass.
                        fSelectedBlock = (Block) selectedNode.getUserObject();
                        setClassName(fSelectedBlock);
                        
                        // Context help id is "block." followed by the block name, so a block named
                        // X gets "block.X".
                        String helpID = "block." + fSelectedBlock.getName();
                        CSH.setHelpIDString(fBlockTree, helpID);
                        
                        // Validity codes handled here are 1, 2, 21 and 22; each only logs a
                        // message, 0 (the value the tooltip treats as valid) and any other code
                        // log nothing, and selection goes on either way.
                        if(fSelectedBlock instanceof UDFBlock)
                        {
                           if(((UDFBlock)fSelectedBlock).getValidity() == 1/*only dead connectors*/) //unconnected connectors
                           {
                               //report error by log
                               Log.println(Language.getString("msg.udf.deadConncetors","There are connectors without function connected in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 2)//dead connectors and notconnected blocks
                           {
                             //report error by log
                               Log.println(Language.getString("msg.udf.deadConncetors","There are connectors without function connected in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                               // Code 2 logs both the dead-connector and the unconnected-block
                               // message.
                               Log.println(Language.getString("msg.udf.blocks.notConnected","There are blocks without connection in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 21)//only notconnected blocks
                           {
                               // Code 21 logs only the unconnected-block message.
                               Log.println(Language.getString("msg.udf.blocks.notConnected","There are blocks without connection in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 22)
                           {
                               // Code 22 reports a UDF block that contains no blocks.
                               Log.println(Language.getString("msg.udf.noBlocks","None blocks in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                        }
                    }
                    else
                    {
                        // Group nodes and the root point the context help at the catalogue page.
                        CSH.setHelpIDString(fBlockTree, "toolbar.catalogue");
                    }
                }
                
                // Click number 1 makes isBlockLockedInBlockTree true once a block is available;
                // fMouseReleased stays false until mouseReleased, which isMouseReleased reports.
                fMouseClickNumber = 1;
                fMouseReleased = false;
                
                // The cursor is loaded by name through the inherited loadCursor after the name is
                // set.
                fCursorName = "BlockToolCursor";
                loadCursor();
                
                // The shared status DTO is cleared and rebuilt from this tool;
                // BlockCellRenderer.isSelectedBlock reads its class name and path to decide which
                // row keeps its colour.
                InstructionsTreeUtils.clearTreeToolDTO();
                InstructionsTreeUtils.createTreeToolDTO(TreeImageBlockTool.this);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Read through isMouseReleased to learn that a press that began in the tree has ended.
            fMouseReleased = true;
        }
        
    }
    
    /**
     * 1 after a press or click in the tree, 0 after Esc, deactivate or deactivateView; a public
     * setter lets other code change it too.
     */
    private int fMouseClickNumber;
    
    private boolean fMouseReleased = false;
    
    /**
     * Last block picked by mouse or selection change; null after deactivate or deactivateView.
     */
    protected Block fSelectedBlock;
    
    /**
     * get mouse relased action after dragging in Tree
     * @return 
     * 
     */
    public boolean isMouseReleased()
    {
        // False from a press in the tree until the next mouse release on the tree.
        return fMouseReleased;
    }
    
    /**
     * Check if block is locked in tree.
     * @param view
     * @return
     */
    public boolean isBlockLockedInBlockTree(DrawingView view)
    {
        // True only while this tree's press has not been reset and its current selection holds a
        // block that is available for the view.
        return (1 == fMouseClickNumber && isSourceBlockAvaiable(view));
    }
    
    /**
     * Return the udf popup menu
     * @return
     */
    private JPopupMenu getUDFPopupMenu() 
    {
        // A new menu is built on each call, holding one item that runs AddUDFBlockAction; the
        // action's owner is taken from the action factory of the active top-level view's editor.
        JPopupMenu popup = new JPopupMenu();
        AddUDFBlockAction addUDFblock  = new AddUDFBlockAction();
        View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
        ActionManager actionManager = view.getEditor().getActionManager();
        
        addUDFblock.setOwner(actionManager.getActionFactory().getOwner());
        JMenuItem menuItem = popup.add(addUDFblock);
        menuItem.setText(Language.getString("blockTree.udf", "Configure UDF..."));
        
        return popup;
    }
    
    /**
     * The block tree from which the block instances are taken
     */
    protected TooltipEnabledTree fBlockTree;

    /**
     * Blocks drawn in grey and refused for dragging; compared with contains and remove, so Block
     * equality decides membership.
     */
    protected List fNotAvailableBlocks;

    /**
     * Set by mouseMove in the event's coordinates; keyDown uses it, scaled by the zoom, to place
     * the key-selection tooltip.
     */
    protected Point fLastMousePosition;

    /**
     * Mirrors the press handling for selection changes from any source, such as keyDown and
     * selectBlockInTree calling setSelectionPath, so help ids and UDF messages follow keyboard
     * selection as well.
     */
    protected class BlockTreeSelectionListener implements TreeSelectionListener
    {
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            // The new lead path is null when the selection is cleared; nothing changes then.
            if(e.getNewLeadSelectionPath() != null)
            {
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) e
                    .getNewLeadSelectionPath().getLastPathComponent();

                if (selectedNode != null)
                {
                    if (selectedNode.getUserObject() instanceof Block)
                    {
                        // Same block bookkeeping as the mouse press: remember the block and hand
                        // it to setClassName.
                        fSelectedBlock = (Block) selectedNode.getUserObject();
                        setClassName(fSelectedBlock);
                        
                        String helpID = "block." + fSelectedBlock.getName();
                        CSH.setHelpIDString(fBlockTree, helpID);
                        
                        if(fSelectedBlock instanceof UDFBlock)
                        {
                           // Same validity codes as in mousePressed: 1, 2, 21 and 22 each log
                           // their messages, any other value logs nothing.
                           if(((UDFBlock)fSelectedBlock).getValidity() == 1/*only dead connectors*/) //unconnected connectors
                           {
                               //report error by log
                               Log.println(Language.getString("msg.udf.deadConncetors","There are connectors without function connected in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 2)//dead connectors and notconnected blocks
                           {
                               //report error by log
                               Log.println(Language.getString("msg.udf.deadConncetors","There are connectors without function connected in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                               Log.println(Language.getString("msg.udf.blocks.notConnected","There are blocks without connection in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 21)//only notconnected blocks
                           {
                               Log.println(Language.getString("msg.udf.blocks.notConnected","There are blocks without connection in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                           else if(((UDFBlock)fSelectedBlock).getValidity() == 22)
                           {
                               Log.println(Language.getString("msg.udf.noBlocks","None blocks in UDFBlock.",((UDFBlock)fSelectedBlock).getIdentifier()));
                           }
                        }
                    }
                    else
                    {
                        // Non-block nodes point the context help at the catalogue page.
                        CSH.setHelpIDString(fBlockTree, "toolbar.catalogue");
                    }
                }
            }
        }
    }
    
    /**
     * The block tree with tooltips
     */
    public class TooltipEnabledTree extends JTree
    {
        /**
         * The tooltip to be shown.
         */
        private JToolTip fToolTip;

        /**
         * The TreePath for which the tooltip shows information.
         */
        private TreePath fToolTipPath;

        /**
         * The button to open the help for a block.
         */
        private JButton fHelpButton;
        
        
        
        /**
         * The button to connect activate quicktest panel, set correct parameter.
         */
        private RolloverButton fQuicktestButton;

        /**
         * The icons for all Blocks
         */
        private Hashtable fBlockIconCache;

        /**
         * Repaints after focus leaves so that the rows are drawn again with the current focus
         * state.
         */
        @Override
        public void transferFocus()
        {
            super.transferFocus();
            repaint();
        }

        /**
         * Override collapsePath to disable collapsing of root node.
         */
        @Override
        public void collapsePath(TreePath path)
        {
            // The root node is never collapsed; every other path is collapsed through
            // setExpandedState as usual.
            DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) path
                    .getLastPathComponent();
            if (!selectedTreeNode.isRoot())
            {
                setExpandedState(path, false);
            }
        }
        
        /**
         * Fills the shared fToolTip with icon, text, colour and help button state for the hovered
         * node and returns the node's text; a null return over empty space means no tooltip is
         * shown.
         */
        @Override
        public String getToolTipText(MouseEvent event)
        {
            // Stored in the field so that the tooltip's mouse-press forwarder knows whether a node
            // lies under it.
            fToolTipPath = getPathForLocation(event.getX(), event.getY());
            if (fToolTipPath == null)
            {
                return null;
            }

            Object currentValue = fToolTipPath.getLastPathComponent();
            
            if (currentValue == null)
            {
                return null;
            }
            
            // Only block nodes get an icon and a help id; group and root nodes go to the else
            // branch.
            if(currentValue != null && ((DefaultMutableTreeNode) currentValue).getUserObject() instanceof Block)
            {                
                Block block = (Block) ((DefaultMutableTreeNode) currentValue).getUserObject();
                // set Icon
                ((IconTextTooltip) fToolTip).setIcon(getBlockIcon(block));
                
                //set text and color
                if(block instanceof UDFBlock)
                {
                    // A UDF block whose file is missing shows its path followed by the localized
                    // "not exist" text in red.
                    if((new File(((UDFBlock)block).getUDFFilePath())).exists() == false)//check udf file exist
                    {
                        ((IconTextTooltip) fToolTip).setText("["+((UDFBlock)block).getUDFFilePath()+"] "+Language.getString("msg.udf.notexist", "not exist"));//set udf file path
                        ((IconTextTooltip) fToolTip).setTextColor(Color.red);
                    }
                    else
                    {
                        // validated starts true and is cleared by either check below; only a block
                        // that passes both is shown in black with its bare path.
                        boolean validated = true;
                        // The active top-level view is cast to LogoDrawingView; when it is null
                        // the hardware check is skipped.
                        LogoDrawingView view = (LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
                        // Any validity other than 0 marks the block as not valid.
                        if(((UDFBlock)block).getValidity() != 0)//check udfblock have connector or by connected blocks
                        {
                            validated = false;
                            ((IconTextTooltip) fToolTip).setText("["+((UDFBlock)block).getUDFFilePath()+"] "+Language.getString("msg.udf.notvalidate", "not validate"));//set udf file path
                            ((IconTextTooltip) fToolTip).setTextColor(Color.red);
                        }
                        else if(view != null)
                        {
                            // The UDF file's root element carries a hardware attribute, which is
                            // compared with the hardware of the active drawing's wiring diagram.
                            Document document = UDFXMLHandler.loadDocument(((UDFBlock)block).getUDFFilePath());
                            String udfHardwareName = document.getRootElement().valueOf("@hardware"); //$NON-NLS-1$
                            boolean hardwareCompatible = UDFFactory.instance().checkHardwareCompatible(view.drawing().getWiringDiagram().getHardware(), udfHardwareName);
                            // Incompatible hardware shows the path followed by the localized "not
                            // compatible" text in red.
                            if(!hardwareCompatible)
                            {
                                validated = false;
                                ((IconTextTooltip) fToolTip).setText("["+((UDFBlock)block).getUDFFilePath()+"] "+Language.getString("msg.udf.notcompatible", "not compatible"));//set udf file path
                                ((IconTextTooltip) fToolTip).setTextColor(Color.red);
                            }
                        }
                        
                        // Reached only when the file exists, validity is 0 and, if a view exists,
                        // the hardware matches.
                        if(validated)
                        {
                            ((IconTextTooltip) fToolTip).setText("["+((UDFBlock)block).getUDFFilePath()+"]");//set udf file path
                            ((IconTextTooltip) fToolTip).setTextColor(Color.black);
                        }
                    }
                }
                else
                {
                    ((IconTextTooltip) fToolTip).setText(block.getLocalizedName(false));
                    ((IconTextTooltip) fToolTip).setTextColor(Color.black);
                }
                
                // set help button text
                String helpID = "block." + block.getName();
                // The help id travels as a client property; the help button's action listener
                // reads it back when pressed.
                fHelpButton.putClientProperty("helpID", helpID);
                fHelpButton.setVisible(true);
            }
            else
            {
                ((IconTextTooltip) fToolTip).setIcon(null);
                ((IconTextTooltip) fToolTip).setText(currentValue.toString());
                ((IconTextTooltip) fToolTip).setTextColor(Color.black);
                // Group nodes have no block help, so both buttons are hidden.
                fHelpButton.setVisible(false);
                getQuicktestButton().setVisible(false);
            }
            
            // Returning non-null text lets the tooltip manager show the tooltip; the text shown
            // comes from the IconTextTooltip set above.
            return currentValue.toString();
        }

        /**
         * Returns the icon of a Block
         * 
         * @return Icon
         */
        private Icon getBlockIcon(Block block)
        {
            // Icons are cached per block at the default 100 scale and the cache is never emptied;
            // it is separate from the renderer's row-height-dependent cache.
            if (!fBlockIconCache.containsKey(block))
            {
                Icon icon = ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(),
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
                fBlockIconCache.put(block, icon);
            }

            return (Icon) fBlockIconCache.get(block);
        }

        @Override
        public JToolTip createToolTip()
        {
            // The same tooltip instance is returned every time, so the state set in getToolTipText
            // is what appears.
            return fToolTip;
        }

        /**
         * Positions the tooltip next to the item with some overlapping
         */
        @Override
        public Point getToolTipLocation(MouseEvent event)
        {
            // Outside any row the default placement is used.
            TreePath cursorPath = getPathForLocation(event.getX(), event.getY());
            if (cursorPath == null)
            {
                return super.getToolTipLocation(event);
            }
            // The tooltip is centred vertically on the row and shifted 10 pixels right: for a
            // preferred height of 40 and a row height of 20, delta is (40 - 20) / 2 = 10, so y
            // moves up by 10.
            Rectangle pathBounds = getPathBounds(cursorPath);
            Point toolTipLocation = pathBounds.getLocation();
            // move to the center of the tooltip
            int delta = (fToolTip.getPreferredSize().height - pathBounds.height) / 2;
            toolTipLocation.y -= delta;
            toolTipLocation.x += 10;
            return toolTipLocation;
        }

        /**
         * Builds the shared tooltip with its help button and wires the forwarding listeners; it
         * must run before any tooltip is requested, since getToolTipText and createToolTip use
         * fToolTip.
         */
        public TooltipEnabledTree(TreeModel newModel)
        {
            super(newModel);

            // FlowLayout places the help button beside the icon and text inside the tooltip.
            fToolTip = new IconTextTooltip();

            fToolTip.setLayout(new FlowLayout());

            // Now create the list for translating from class names to icons
            fBlockIconCache = new Hashtable(30);

            // Setting any text registers the tree with the tooltip manager; the text actually
            // shown comes from the getToolTipText override.
            setToolTipText("Tip"); // Needed to start ToolTipManager

            // A compact "?" button without margins fits into the tooltip row.
            fHelpButton = new RolloverButton("?");
           
            fHelpButton.setMargin(new Insets(0, 0, 0, 0));

            fToolTip.add(fHelpButton);

            initListeners();
        }

        /**
         * Created on first request with zero margins and then reused.
         */
        protected RolloverButton getQuicktestButton()
        {
            if (fQuicktestButton == null)
            {
                fQuicktestButton = new RolloverButton();
                fQuicktestButton.setMargin(new Insets(0, 0, 0, 0));
            }
            return fQuicktestButton;
        }

        private void initListeners()
        {
            // Presses on the tooltip are converted into tree coordinates and redispatched, so
            // clicking the tooltip acts like clicking the row beneath it; nothing is forwarded
            // when no node was under the pointer.
            fToolTip.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    if (fToolTipPath != null)
                    {
                        e = SwingUtilities.convertMouseEvent(fToolTip, e,
                            fBlockTree);
                        fBlockTree.dispatchEvent(e);
                    }
                }
            });

            fToolTip.addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseMoved(MouseEvent e)
                {
                    // The event is rebuilt with x set to 0, the tooltip's left edge, so after
                    // conversion the point lies at that edge in tree coordinates, over the row,
                    // and only the vertical position follows the pointer.
                    e = new MouseEvent((Component) e.getSource(), e.getID(), e
                        .getWhen(), e.getModifiers(), 0, e.getPoint().y, e
                        .getClickCount(), e.isPopupTrigger());
                    e = SwingUtilities.convertMouseEvent(fToolTip, e,
                        fBlockTree);

                    // we generate mouse moved events only if the tip is not
                    // sticked on the scroll bars and not over shortcu
                    if (fBlockTree.getVisibleRect().contains(e.getPoint()))
                    {
                        fBlockTree.dispatchEvent(e);
                    }
                }

                @Override
                public void mouseDragged(MouseEvent e)
                {
                    // Drags are rebuilt the same way but always forwarded, so a drag that starts
                    // on the tooltip still reaches the tree's drag listener and starts an export.
                    e = new MouseEvent((Component) e.getSource(), e.getID(), e
                        .getWhen(), e.getModifiers(), 0, e.getPoint().y, e
                        .getClickCount(), e.isPopupTrigger());
                    e = SwingUtilities.convertMouseEvent(fToolTip, e,
                        fBlockTree);

                    fBlockTree.dispatchEvent(e);
                }
            });

            fToolTip.addMouseWheelListener(new MouseWheelListener()
            {
                @Override
                public void mouseWheelMoved(MouseWheelEvent e)
                {
                    // Only Ctrl-wheel events, which MouseWheelZoomer uses to change the row
                    // height, are passed to the tree; plain wheel events over the tooltip are
                    // ignored.
                    if (e.isControlDown())
                    {
                        fBlockTree.dispatchEvent(e);
                    }
                }
            });

            fHelpButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // get help id
                    String helpID = (String) fHelpButton
                        .getClientProperty("helpID");

                    // The property is null until a block tooltip has been shown, and the press is
                    // then ignored.
                    if (helpID != null)
                    {
                        // create action to call help
                        ShowHelpContextAction action = new ShowHelpContextAction();
                        action.setHelpID(helpID);
                        // Help opens relative to the window that contains the tree.
                        action
                            .setActivationWindow((Window) SwingUtilities
                                .getAncestorOfClass(Window.class,
                                    fBlockTree));

                        action.doIt();
                    }
                }
            });
        }

        /**
         * Gives other code access to the shared tooltip instance that createToolTip returns.
         */
        public JToolTip getToolTip()
        {
            return fToolTip;
        }
    }


    /**
     * The cell renderer used to pain the cells of the block tree
     */
    protected class BlockCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Icon cache per block, replaced by an empty table whenever the effective row height
         * changes.
         */
        private Hashtable blockIcons = new Hashtable();
        
        private int fLastRowHeight = 0;
        
        /**
         * Captured at construction so that unselected rows can have the default selection colour
         * restored after an inactive colour was set.
         */
        private Color fDefaultSelectionColor = getBackgroundSelectionColor();
        
        public BlockCellRenderer()
        {
            // The block font is a plain JLabel's default font; the group font is a bold,
            // scale-adjusted font of the same name and size.
            JLabel labelComponent = new JLabel();
            fBlockFont = labelComponent.getFont();
            String name = fBlockFont.getName();
            int size = fBlockFont.getSize();

            fBlockGroupFont = FontScaleUtil.getScaleFont(name, Font.BOLD, size);
            // No border is drawn around the selected cell.
            setBorderSelectionColor(null);
        }

        /**
         * Block nodes get their name, a cached icon, grey styling when unavailable and colours
         * that depend on fLastSelection; group nodes get a folder icon and bold font and are
         * always drawn unselected.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean selected, boolean expanded, boolean leaf,
            int row, boolean hasFocus)
        {
            ImageIcon icon = null;

            if (((DefaultMutableTreeNode) value).getUserObject() instanceof Block)
            {
                // The base renderer sets default text, colours and selection state first; the rest
                // of the branch overrides them.
                super.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);
                
                
                Block block = (Block) ((DefaultMutableTreeNode) value)
                    .getUserObject();
                
                // Painting a UDF block also updates fNotAvailableBlocks, so its availability
                // follows the file's current state on every repaint.
                if(block instanceof UDFBlock)
                {
                    LogoDrawingView view = (LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
                    
                    String filePath = ((UDFBlock)block).getUDFFilePath();
                    
                    // A missing UDF file makes the block unavailable and drops the factory's
                    // created-UDF and property records for that path.
                    if((new File(filePath)).exists() == false) //file not exist
                    {
                        fNotAvailableBlocks.add(block);
                        //in current project, there are some blocks which UDF file not existed, its UDF properties should be removed
                        UDFFactory.instance().removeCreatedUDF(filePath);
                        UDFFactory.instance().removeUDFProps(filePath);
                    }
                    else
                    {   
                        // The file exists here, so its properties are fetched and its root's
                        // hardware attribute is read.
                        UDFFactory.instance().getUDFBlockProp(filePath);
                        Document document = UDFXMLHandler.loadDocument(filePath);
                        String udfHardwareName = document.getRootElement().valueOf("@hardware"); //$NON-NLS-1$
                        
                        // The block becomes unavailable when its file is the active drawing's own
                        // store path, when its validity is not 0, or when its hardware does not
                        // match the drawing; otherwise it is taken off the list only if its
                        // resources are available in the wiring diagram.
                        if((view != null && ((UDFBlock)block).getUDFFilePath().equals(view.drawing().getStorePath()))
                            || ((UDFBlock)block).getValidity() != 0
                            || (view != null && !UDFFactory.instance().checkHardwareCompatible(view.drawing().getWiringDiagram().getHardware(), udfHardwareName)))
                        {
                            fNotAvailableBlocks.add(block);
                        }
                        else if(view != null && block.isResourceAvailable(view.drawing().getWiringDiagram()) && fNotAvailableBlocks.contains(block))
                        {
                            fNotAvailableBlocks.remove(block);
                        }
                    }

                    // UDF blocks are labelled by identifier, other blocks by localized name.
                    setText(((UDFBlock)block).getIdentifier());
                }
                else
                {
                    setText(block.getLocalizedName(false));
                }

                // A zero or negative tree row height means variable heights, so fRowHeight stands
                // in for the icon cache key.
                int rowHeight = tree.getRowHeight();
                if(rowHeight<=0)
                {
                    rowHeight = fRowHeight;
                }
                
                // For example a change from 24 to 26 empties the cache, so every icon is fetched
                // again at the current scale.
                if (fLastRowHeight != rowHeight)
                {                   
                    blockIcons = new Hashtable();
                    fLastRowHeight = rowHeight;
                }
                
                icon = (ImageIcon) blockIcons.get(block);

                // Icons are fetched once per block and row height through ImageScaleUtil's
                // block-tree scale.
                if (null == icon)
                {
                    //get the icon from block symbol
                    icon = ImageScaleUtil.getInstance().
                    getScaleIcon(block.getIconName(), ImageZoomScaleType.
                        ZOOM_SCALE_IMAGE_BLOCK_TREE);
                    
                    blockIcons.put(block, icon);
                }
                setIcon(icon);
                
                // An unavailable block gets light grey text and a greyed copy of its icon, made on
                // each paint and not cached.
                if(fNotAvailableBlocks.contains(block))
                {
                    this.setForeground(Color.lightGray);
                    this.setIcon(new ImageIcon(GrayFilter.createDisabledImage( ((ImageIcon)(getIcon())).getImage())));
                }

                // negate backgroundsselected so that the selection color is not
                // overwritten.
                if(!fLastSelection)
                {
                    // In the active state a row that is neither selected nor the block recorded in
                    // the InstructionsTreeUtils status gets the default selection colour back,
                    // while the recorded block keeps whatever colour was set last.
                    if(!selected && !isSelectedBlock(block))
                    {
                        this.setBackgroundSelectionColor(fDefaultSelectionColor);
                    }
                    this.setTextSelectionColor(Color.WHITE);
                }
                else
                {
                    // fLastSelection is true after deactivation, so the remembered selection is
                    // drawn in the inactive colour with black text.
                    this.setBackgroundSelectionColor(Global.BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE);
                    this.setTextSelectionColor(Color.BLACK);
                }
                
                // Unavailable blocks stay light grey even when selected.
                Color fg = (selected ? this.getTextSelectionColor() : this.getTextNonSelectionColor());
                fg = (fNotAvailableBlocks.contains(block) ? Color.lightGray : fg);
                this.setForeground(fg);
                                
                this.setFont(fBlockFont);

                // A transparent horizontal BoxLayout panel 20 pixels wider than the label's
                // preferred width receives the label.
                JPanel renderer = new JPanel();

                renderer.setPreferredSize(new Dimension(getPreferredSize().width + 20, getPreferredSize().height));
                renderer.setOpaque(false);
                renderer.setLayout(new BoxLayout(renderer,BoxLayout.X_AXIS));
                renderer.add(this);
            }
            else
            {
                // Passing false for selected means group and root nodes never show a selection
                // highlight.
                super.getTreeCellRendererComponent(tree, value, false,
                    expanded, leaf, row, hasFocus);

                // Load icons from file.
                icon = ImageScaleUtil.getInstance().getScaleIcon("Folder.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE);
                              
                // All group nodes share the folder icon and the bold group font.
                this.setIcon(icon);
                this.setFont(fBlockGroupFont);
            }
            return this;
        }

        /**
         * Matches the block against the class name in the InstructionsTreeUtils status, ignoring
         * case; for UDF class names the result is replaced by a case-insensitive comparison of
         * file paths, so two UDF blocks match only when their paths do.
         */
        private boolean isSelectedBlock(Block block)
        {
            boolean result = block.getClassName().equalsIgnoreCase(
                InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().blockClassname);
            
            if(InstructionsTreeUtils.isUDFBlock(block.getClassName()))
            {
                result = ((UDFBlock)block).getUDFFilePath().equalsIgnoreCase(InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().path);
            }
            
            return result;
        }

        /* The font to be used to render blocks and block groups */
        private Font fBlockFont;

        /**
         * Bold font for group nodes, built in the constructor.
         */
        private Font fBlockGroupFont;
    }

    /**
     * Finds a block figure on the drawing that the dragged figure could replace and rates
     * connector compatibility; the result is cached and recomputed only after the dragged figure's
     * display box changes.
     */
    private class ReplaceBlockHandler
    {
        /**
         * Same class or matching connectors; dragOver marks the target with setToBeReplaced(1).
         */
        private static final int CONNECTIONS_SAME = 0;

        /**
         * Connectors differ but fit; dragOver marks the target with setToBeReplaced(2).
         */
        private static final int CONNECTIONS_COMPATIBLE_ONLY = 1;

        /**
         * No replacement possible; also the reset value before each search.
         */
        private static final int CONNECTIONS_NOT_COMPATIBLE = -1;

        protected BlockFigure replacedFigure = null;

        protected BlockFigure newFigure = null;

        /**
         * Rating of replacedFigure, or of the last tested figure when none fits.
         */
        private int canAcceptDrag = -1;

        /**
         * Snapshot of the dragged figure's display box at the last evaluation, stored as a clone
         * so it stays independent of later changes.
         */
        private Rectangle movingRectangle = null;

        /**
         * Takes the initial box as snapshot, so evaluation starts only after the figure has moved;
         * until then replacedFigure stays null and canAcceptDrag stays -1.
         */
        public void setNewFigure(BlockFigure figure)
        {
            newFigure = figure;
            movingRectangle = (Rectangle) figure.displayBox().clone();
        }

        /**
         * Refreshes the cached search if the figure moved, then returns the rating.
         */
        public int canAcceptDrag(LogoDrawingView view)
        {
            updateReplacedBlockFigure(view);
            return canAcceptDrag;
        }

        /**
         * Refreshes the cached search if the figure moved, then returns the figure to be replaced
         * or null.
         */
        public BlockFigure getReplacedBlockFigure(LogoDrawingView view)
        {
            updateReplacedBlockFigure(view);
            return replacedFigure;
        }

        /**
         * Runs ReplaceBlocksAction through the action manager only when a dragged figure, a target
         * and a compatible rating all exist; otherwise it does nothing.
         */
        public void doReplace(LogoDrawingView view)
        {
            updateReplacedBlockFigure(view);
            if (newFigure != null && replacedFigure != null
                && canAcceptDrag != CONNECTIONS_NOT_COMPATIBLE)
            {
                ActionFactory actionFactory = view.getEditor()
                    .getActionManager().getActionFactory();

                // The composite action is looked up by its fully qualified class name and given
                // both figures before being invoked.
                ReplaceBlocksAction compositeActions = (ReplaceBlocksAction) actionFactory
                    .getAction("DE.allevel.ad.pdraw.action.ReplaceBlocksAction"); //$NON-NLS-1$
                compositeActions.setBlockFigures(replacedFigure, newFigure);
                view.getEditor().getActionManager()
                    .invokeAction(compositeActions);
            }
        }

        /**
         * Returns early while the display box equals the snapshot. Otherwise it resets the result,
         * collects figures intersecting the dragged figure's selection box, removes the dragged
         * figure itself and takes the first BlockFigure, in the order returned by the drawing,
         * whose rating is not CONNECTIONS_NOT_COMPATIBLE.
         */
        private void updateReplacedBlockFigure(LogoDrawingView view)
        {
            if (newFigure != null)
            {
                if (newFigure.displayBox().equals(movingRectangle))
                {
                    return;
                }

                movingRectangle = (Rectangle) newFigure.displayBox().clone();
                // Reset before the search so that moving off every block leaves no target.
                replacedFigure = null;
                canAcceptDrag = CONNECTIONS_NOT_COMPATIBLE;

                // get corner point inside hysteresis area
                Rectangle rect = newFigure.selectionBox();

                Vector intersectFigures = view.drawing()
                    .getFiguresIntersectRectangle(rect);

                // exclude draged block
                intersectFigures.remove(newFigure);

                // With no other figure in the area the reset values stand.
                if (intersectFigures.size() > 0)
                {
                    Iterator iter = intersectFigures.iterator();
                    BlockFigure figureIter = null;

                    while (iter.hasNext())
                    {
                        Figure figure = (Figure) iter.next();
                        if (figure instanceof BlockFigure)
                        {
                            figureIter = (BlockFigure) figure;
                            // canAcceptDrag keeps the rating of the last figure tested, so when
                            // none fits it ends at CONNECTIONS_NOT_COMPATIBLE and replacedFigure
                            // stays null.
                            canAcceptDrag = canBeReplaced(figureIter);
                            if (canAcceptDrag != CONNECTIONS_NOT_COMPATIBLE)
                            {
                                replacedFigure = figureIter;

                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Two blocks of the same class, other than UDFBlock, count as the same; otherwise inputs
         * are rated, then outputs. Both same gives SAME, neither incompatible gives
         * COMPATIBLE_ONLY, anything else NOT_COMPATIBLE; for example same inputs and compatible
         * outputs give COMPATIBLE_ONLY.
         */
        private int canBeReplaced(BlockFigure testedFigure)
        {
            if ((testedFigure == null) || (newFigure == null))
            {
                return CONNECTIONS_NOT_COMPATIBLE;
            }
            else
            {
                Block oldBlock = testedFigure.getBlock();
                Block newBlock = newFigure.getBlock();

                // All UDF blocks share one class, so a class match alone does not count for them
                // and their connectors are compared.
                if (oldBlock.getClass() == newBlock.getClass()
                    && newBlock.getClass() != UDFBlock.class)
                {
                    return CONNECTIONS_SAME;
                }
                else
                {
                    // check if connections are replaceable
                    int inState = isConnectionReplaceable(oldBlock
                        .getInConnectors(), newBlock.getInConnectors());
                    // Outputs are rated only when inputs are not incompatible.
                    if (inState != CONNECTIONS_NOT_COMPATIBLE)
                    {
                        // check if connections are replaceable
                        int outState = isConnectionReplaceable(oldBlock
                                .getOutConnectors(), newBlock.getOutConnectors());
                        if (inState == CONNECTIONS_SAME
                                && outState == CONNECTIONS_SAME)
                        {
                            return CONNECTIONS_SAME;
                        }
                        else if(outState != CONNECTIONS_NOT_COMPATIBLE)
                        {
                            return CONNECTIONS_COMPATIBLE_ONLY;
                        }
                        else
                        {
                            return CONNECTIONS_NOT_COMPATIBLE;
                        }
                    }
                    else
                    {
                        return CONNECTIONS_NOT_COMPATIBLE;
                    }
                }
            }
        }

        /**
         * Check if all compatible connectors are the same and if not check it their
         * compatible
         *
         * @param olds
         * @param news
         */
        private int isConnectionReplaceable(BlockConnector[] olds,
            BlockConnector[] news)
        {
            // Arrays are the same when lengths match and each pair agrees on visibility and signal
            // type; two null or empty arrays count as the same.
            boolean isSame = true;
            boolean isCompatible = true;

            // A null array counts as length 0.
            int oldLength = ((olds == null) ? 0 : olds.length);
            int newLength = ((news == null) ? 0 : news.length);

            // check if old and new connectors are the same
            if (oldLength == newLength)
            {
                for (int i = 0; i < oldLength; i++)
                {
                    // check if connection state has changed or connector type
                    // (I/Q) has changed
                    if ((olds[i].isVisible() != news[i].isVisible())
                        || (olds[i].getSignalType() != news[i].getSignalType()))
                    {
                        isSame = false;
                        break;
                    }
                }
            }
            else
            {
                isSame = false;
            }

            // check if compatible connectors have the same type
            if (!isSame)
            {
                // Trailing old connectors that are unlinked or hidden and trailing new ones of
                // signal type 2 or hidden are ignored. For example, three old connectors whose
                // last is unlinked count 2; four new ones whose last is hidden count 3; since 2 <=
                // 3, only pairs 0 and 1 are compared.
                int validCountOld = getValidCountOld(olds);
                int validCountNew = getValidCountNew(news);

                // compatible when count of connectors is matching
                if (validCountOld <= validCountNew)
                {
                        // Only linked old connectors must keep their signal type; an unlinked old
                        // connector may face any new type.
                        for (int i = 0; i < validCountOld; i++)
                        {
                            // check if connection state has changed or connector type
                            // (I/Q) has changed
                            if ((olds[i].getLinkedConnectorsCount() != 0)
                                && (olds[i].getSignalType() != news[i].getSignalType()))
                            {
                                isCompatible = false;
                                break;
                            }
                        }
                }
                else
                {
                    // More relevant old connectors than new ones cannot be mapped.
                    isCompatible = false;
                }
            }

            if (isSame)
            {
                return CONNECTIONS_SAME;
            }
            else
            {
                if (isCompatible)
                {
                    return CONNECTIONS_COMPATIBLE_ONLY;
                }
                else
                {
                    return CONNECTIONS_NOT_COMPATIBLE;
                }
            }
        }

        /**
         * Counts connectors up to and including the last one that is linked and visible; earlier
         * unlinked ones still count. For example, linked, unlinked, linked, unlinked gives 3.
         */
        private int getValidCountOld(BlockConnector[] connectors)
        {
            if (connectors == null)
            {
                return 0;
            }
            int validCount = connectors.length;
            for (int i = connectors.length - 1; i >= 0; i--)
            {
                if ((connectors[i].getLinkedConnectorsCount() == 0)
                    || !connectors[i].isVisible())
                {
                    validCount--;
                }
                else
                {
                    break;
                }
            }
            return validCount;
        }

        /**
         * Counts connectors up to and including the last visible one whose signal type is not 2;
         * earlier ones count whatever their state. For example, visible type 1, visible type 2
         * gives 1.
         */
        private int getValidCountNew(BlockConnector[] connectors)
        {
            if (connectors == null)
            {
                return 0;
            }
            int validCount = connectors.length;
            for (int i = connectors.length - 1; i >= 0; i--)
            {
                if ((connectors[i].getSignalType() == 2)
                     || !connectors[i].isVisible())
                {
                    validCount--;
                }
                else
                {
                    break;
                }
            }
            return validCount;
        }
    }

    /**
     * Creates a BlockTreeImageTool
     */
    public TreeImageBlockTool(BlockGroup blockGroup, boolean isNeedUDFBlock)
    {
        // The tree is built and the UDF group check is done only after the flag and the block
        // group are stored.
        this.isNeedUDFBlock = isNeedUDFBlock;
        fBlockGroup = blockGroup;
        // Initial capacity of 30; checkBlockAvailability and the renderer fill it.
        fNotAvailableBlocks = new ArrayList(30);

        // Must run first, since the help id, the UDF group check and expandTree all use
        // fBlockTree.
        createBlockTree(blockGroup);
        CSH.setHelpIDString(fBlockTree, "toolbar.catalogue");

        // keyDown adds this tooltip to the view and restarts the timer; 1500 ms after the last
        // restart it is hidden and detached from its parent.
        fKeySelectorTooltip = new IconTextTooltip();
        fKeySelectorTooltipTimer = new Timer(1500, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fKeySelectorTooltip.setVisible(false);

                if (fKeySelectorTooltip.getParent() != null)
                {
                    fKeySelectorTooltip.getParent().remove(
                        fKeySelectorTooltip);
                }
            }
        });
        // One-shot, so the tooltip is removed once per key sequence and not periodically.
        fKeySelectorTooltipTimer.setRepeats(false);
        
        // An empty UDF group node is added only when UDF blocks are wanted and no direct child of
        // the root already carries the localized UDF label.
        if (isNeedUDFBlock && !isUDFGroupExisted()) 
        {
            DefaultMutableTreeNode defaultUDFGroupNode = new DefaultMutableTreeNode(Language.getString("blockGroup.UDF", "UDF"));
            // The model is reloaded after the node is appended so that the tree shows it.
            DefaultMutableTreeNode blockRoot = (DefaultMutableTreeNode) ((DefaultTreeModel) fBlockTree.getModel()).getRoot();
            blockRoot.add(defaultUDFGroupNode);
            ((DefaultTreeModel) fBlockTree.getModel()).reload();
        }
        
        //expand whole tree for make drag and drop available
        expandTree(fBlockTree);
    }

    /**
     * Creates the tree containing all block classes.
     * @param blockGroup
     */
    private JTree createBlockTree(BlockGroup blockGroup)
    {
        // Create a root group
        DefaultMutableTreeNode blockRoot = new DefaultMutableTreeNode(Language
            .getString("tree.instructions", "Instructions")); //$NON-NLS-1$

        // The root is labelled with the localized "Instructions" text and the whole group
        // hierarchy goes beneath it.
        addBlockGroup(blockRoot, blockGroup);

        DefaultTreeModel treeModel = new DefaultTreeModel(blockRoot);
        // The TooltipEnabledTree is both stored in fBlockTree and returned.
        fBlockTree = new TooltipEnabledTree(treeModel);

        // Define icons for the default tree cell renderer.
        ImageIcon collapseIcon = ImageScaleUtil.getInstance().getScaleIcon(
            "PaletteTreeCollapse.png",
            ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        
        ImageIcon expandIcon = ImageScaleUtil.getInstance().getScaleIcon(
            "PaletteTreeExpand.png",
            ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);

        // The custom tree UI gets white lines and the current fRowHeight.
        PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, fRowHeight);

        // The UI is installed before its collapse and expand icons are set.
        fBlockTree.setUI(treeUI);

        treeUI.setCollapsedIcon(collapseIcon);
        treeUI.setExpandedIcon(expandIcon);
        // Drag is enabled with the block transfer handler; the motion listener below also starts
        // the export.
        fBlockTree.setDragEnabled(true);
        
        fBlockTree.setTransferHandler(new BlockTreeTransferHandler());

        // A fixed, positive row height; only the Ctrl-wheel handler changes the stored fRowHeight
        // later.
        fBlockTree.setRowHeight(fRowHeight);

        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        // Single selection means getSelectionRows in keyDown returns at most one row.
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fBlockTree.setSelectionModel(selectionModel);

        // The root is shown; collapsePath keeps it expanded.
        fBlockTree.setRootVisible(true);

        // The renderer is kept in a field because keyDown changes its selection colours on Esc.
        renderer = new BlockCellRenderer();
        renderer.setBackgroundNonSelectionColor(Global.BACKGROUND_COLOR_PALETTE_TREE);
        fBlockTree.setCellRenderer(renderer);
        fBlockTree.setBackground(Global.BACKGROUND_COLOR_PALETTE_TREE);

        // Add listener to handle block selection by mouse
        fBlockTree.addMouseListener(new BlockTreeMouseListener());
        
        fBlockTree.addMouseMotionListener(new MouseMotionAdapter()
        {

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Every drag over the tree calls exportAsDrag with COPY through the tree's
                // transfer handler.
                getBlockTree().getTransferHandler().exportAsDrag(
                    getBlockTree(), e, TransferHandler.COPY);
            }
        });

        // Ctrl-wheel resizing, plain wheel passed to the parent.
        MouseWheelZoomer mouseWheelZoomer = new MouseWheelZoomer(); 
        fBlockTree.addMouseWheelListener(mouseWheelZoomer);
        
        return fBlockTree;
    }
    
    /**
     * Check if UDF BlockGroup exists in tree.
     * @return
     */
    private boolean isUDFGroupExisted()
    {
        // Only direct children of the root are checked, by equality with the localized UDF label.
        boolean isUDFGroupExisted = false;
        
        Enumeration nodes = ((DefaultMutableTreeNode)getBlockTree().getModel().getRoot()).children();
                
        while(nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if(node.getUserObject().equals(Language.getString("blockGroup.UDF", "UDF")))
            {
                isUDFGroupExisted = true;
                break;
            }
        }
        
        return isUDFGroupExisted;
    }

    @Override
    protected boolean isInsertable(MouseEvent evt, int x, int y,
            DrawingView view)
    {
        // Insertion by click is allowed only when the tree's current selection is a block
        // available for this view.
        return isSourceBlockAvaiable(view);
    }
    
    /**
     * Returns if insert Option is available for this "active" TreeImageTool
     * meaning that this tree was by last action clicked mouse or key selected.
     * 
     * @param view
     * @return
     */
    private boolean isSourceBlockAvaiable(DrawingView view)
    {
        // Uses the tree's current selection, not fSelectedBlock; no selection, a group node or a
        // view that is not a LogoDrawingView all give false.
        if (fBlockTree.getSelectionPath() != null)
        {
            DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) fBlockTree.getSelectionPath().getLastPathComponent();
            Object userObj = lastNode.getUserObject();
            
            if (userObj instanceof Block && view instanceof LogoDrawingView)
            {
                return InstructionsTreeUtils.isBlockAvaliable((Block) userObj,
                        (LogoDrawingView) view);
            }
        }        
        return false;
    }
    
    /**
     * Adds a BlockGroup to the given tree node
     * 
     * @param parentNode
     *            the tree node to which the new BlockGroup is to be added
     * @param blockGroup
     *            the BlockGroup to be added
     */
    private void addBlockGroup(DefaultMutableTreeNode parentNode,
        BlockGroup blockGroup)
    {
        // A visible group with elements gets its own node labelled with its localized name; any
        // other group's members go straight into the parent. For example, an invisible group
        // holding block A and visible group G with block B puts A under the parent and B under a
        // new node G.
        DefaultMutableTreeNode blockGroupNode = null;
        if (blockGroup.getBlockGroupVisible().equals(Boolean.TRUE) &&
            blockGroup.getElementCount() > 0)
        {
            blockGroupNode = new DefaultMutableTreeNode(blockGroup
                .getLocalizedName());
            parentNode.add(blockGroupNode);
        }
        else
        {
            blockGroupNode = parentNode;
        }

        Iterator blockGroupIterator = blockGroup.getBlocks().iterator();

        while (blockGroupIterator.hasNext())
        {
            Object block = blockGroupIterator.next();
            // Nested groups recurse only when they have elements, so empty subgroups leave no
            // node.
            if (block instanceof BlockGroup)
            {
                if (((BlockGroup) block).getElementCount() > 0)
                {
                    addBlockGroup(blockGroupNode, (BlockGroup) block);
                }
                continue;
            }

            // Every non-group element becomes a leaf whose user object is the element itself.
            DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(block);
            blockGroupNode.add(blockNode);
        }
    }

    /**
     * Updates the udf library node when first udf block is creating, UDF group was not in the tree
     * when user deleted all the udfnodes, UDF group will still in the tree
     * @param udfBlockGroup
     */
    public void updateUDFLibraryNode(BlockGroup udfBlockGroup)
    {
        // Removes the first direct child labelled with the localized UDF name, appends the new UDF
        // group through addBlockGroup, adds an empty UDF node when the group has no elements, then
        // reloads and expands.
        DefaultMutableTreeNode root = ((DefaultMutableTreeNode)getBlockTree().getModel().getRoot());
        //get udf node
        Enumeration nodes = root.children();
        DefaultMutableTreeNode udfNode = null;
        while(nodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();

            if(node.getUserObject().equals(Language.getString("blockGroup.UDF", "UDF")))
            {
                udfNode = node;
                break;
            }
        }

        if(udfNode != null)
        {
            //remove udf node
            root.remove(udfNode);
        }
        //add new udf library and it's udf blocks
        addBlockGroup(root, udfBlockGroup);
        
        // all udf blocks deleted, UDF group still in the tree
        if (udfBlockGroup.getElementCount() == 0)
        {
            //add udf bloc group
            DefaultMutableTreeNode defaultUDFGroupNode = new DefaultMutableTreeNode(Language.getString("blockGroup.UDF", "UDF"));
            // addBlockGroup adds nothing for a group with no elements, so a bare node keeps the
            // UDF group in the tree.
            root.add(defaultUDFGroupNode);
        }
        
        //reload tree
        ((DefaultTreeModel)getBlockTree().getModel()).reload();
        // Reloading the model collapses the tree, so it is expanded again.
        expandTree(getBlockTree());
    }

    /**
     * Returns the JTree
     * @return JTree
     */
    public JTree getBlockTree()
    {
        // Returns the TooltipEnabledTree built in the constructor.
        return fBlockTree;
    }
    
    /**
     * Expand all the nodes of given tree.
     * @param tree
     */
    protected void expandTree(final JTree tree)
    {
        // getRowCount is read on every pass, so rows revealed by expanding a node are visited
        // later in the same loop and the whole tree ends up expanded top-down.
        Runnable r = new Runnable()
        {
            public void run()
            {
                for (int row = 0; row < tree.getRowCount(); row++) 
                {
                    if (!tree.isExpanded(row)) 
                    {
                        tree.expandRow(row);
                    }
                }
            }
        };
        // Deferred to the event queue so that it runs after pending events, such as those from a
        // model reload, have been handled.
        SwingUtilities.invokeLater(r);
    }

    /**
     * Checks all blocks in the block tree if the block is applicable within
     * the wiring diagram. All blocks that are not available are shown in gray.
     * 
     * @param wiringDiagram
     *            the wiringDiagram to be checked against.
     */
    @Override
    public void checkBlockAvailability(WiringDiagram wiringDiagram)
    {
        // Resources of ordinary blocks are checked against the getFup diagram; analog coil blocks
        // are checked against the diagram passed in.
        WiringDiagram wdFup = wiringDiagram.getFup();

        // The list is rebuilt from scratch; the renderer may add or remove UDF entries afterwards
        // while painting.
        fNotAvailableBlocks.clear();

        // Every node is visited breadth-first; only nodes holding a Block are tested.
        Enumeration e = ((DefaultMutableTreeNode) fBlockTree.getModel()
            .getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e
                .nextElement();
            if (node.getUserObject() instanceof Block)
            {
                Block block = (Block) node.getUserObject();
           
                if(block instanceof AnalogCoilBlock) 
                {
                    
                    // An analog coil block becomes unavailable only in a WiringDiagramKop with no
                    // available analog coil blocks for it; in other diagram types it is never
                    // marked.
                    if( wiringDiagram instanceof WiringDiagramKop &&  ((WiringDiagramKop)wiringDiagram).getAvailableAnalogCoilBlocks(block).size() == 0)
                    {
                        fNotAvailableBlocks.add(block);
                    }
                    
                }
                else
                {
                    if (!(block.isResourceAvailable(wdFup)))
                    {
                        fNotAvailableBlocks.add(block);
                    }
                }      
            }
        }
        
        // Repaint so the renderer greys out the new set.
        fBlockTree.repaint();
    }
    
    // ******************* methods for Tooltip *******************
    private IconTextTooltip fKeySelectorTooltip;

    /**
     * Hides the key-selection tooltip after a pause; created in the constructor.
     */
    private Timer fKeySelectorTooltipTimer;

    /**
     * Temporary figure added to the view in dragEnter, moved by dragOver and removed in drop or
     * dragExit, after which it is null.
     */
    private BlockFigure fDragBlockFigure;

    /**
     * Set on every dragOver; drop uses it to choose between replacing and inserting.
     */
    private BlockFigure fReplacedBlockFigure;

    /**
     * Single handler reused across drags; dragEnter gives it each new dragged figure.
     */
    private ReplaceBlockHandler fReplaceBlockHandler = new ReplaceBlockHandler();
    
    /**
     * Constructor flag deciding whether an empty UDF group node is added.
     */
    private boolean isNeedUDFBlock = false;

    /**
     * Overridden to do nothing.
     */
    @Override
    protected void setComponentInApplication(DrawingView view)
    {
       //nothing to do
    }

    /**
     * Switches the view back to the connection tool by selecting and running ConnectionToolAction
     * from the editor's action factory.
     */
    private void toolDone(DrawingView view)
    {
        ActionManager actionManager = ((Editor) view.editor()).getActionManager();
        ConnectionToolAction connectionToolAction = (ConnectionToolAction) actionManager.
        getActionFactory().getAction("ConnectionToolAction"); //$NON-NLS-1$
        connectionToolAction.setSelected(true);
        connectionToolAction.doIt();
    }
    
    @Override
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view)
    {
        // Hide keyselection tooltip
        fKeySelectorTooltip.setVisible(false);
 
        // A Ctrl press opens the block selection popup instead of the superclass handling; the
        // popup replays that handling once a block is approved.
        if (e.isControlDown())
        {
            showBlockPopup(e, view);
        }
        else
        {
            super.mouseDown(e, x, y, view);
        }
        
        //Need handle click to show or hide parameter box
        clickToSowHideParameterBox(e, x, y, view);
    }
    
    /**
     * Looks up the figure at the event's own coordinates; an ArrowImageFigure there is passed to
     * HideShowAction, which the action manager then runs.
     */
    private void clickToSowHideParameterBox(MouseEvent e, int x, int y, DrawingView view)
    {
        Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
        
        if (insideFigure instanceof ArrowImageFigure)
        {
            ActionManager actionManager = ((Editor) view.editor()).getActionManager();
            HideShowAction hideShowAction = (HideShowAction) actionManager.
            getActionFactory().getAction("HideShowAction"); //$NON-NLS-1$
            hideShowAction.setArrowImageBeforeClick((ArrowImageFigure) insideFigure);
            actionManager.invokeAction(hideShowAction);
        }
    }

    /**
     * Shows a popup dialog to select the function to be inserted.
     * */
    private void showBlockPopup(final MouseEvent mouseEvent, DrawingView view)
    {
        
        //create
        final CompactBlockSelectionPanel compactBlockSelectionPanel = new CompactBlockSelectionPanel(fBlockGroup);
        // The panel lists the blocks of the tool's block group and shows a localized hint.
        compactBlockSelectionPanel.setRemidInfo(Language.getString("dialog.selectBlockToInsert.remindInfo", "Select a block to insert")); 

        // create a popup
        Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class,
            (LogoDrawingView) view);
        // The popup is owned by the window that contains the view.
        final PopupWindow popupWindow = new PopupWindow(window);

        // create the popup content
        popupWindow.getContentPane().add(compactBlockSelectionPanel);

        // listen to the dialog to see if someone has approved or cancelled it.
        // if someone approved it, the selected block is inserted
        popupWindow.addPopupWindowListener(new PopupWindow.PopupWindowListener() 
            {
                @Override
                public void popupWindowCanceled(PopupWindow.PopupWindowEvent popupEvent) 
                {
                    // do nothing
                }

                // The chosen block's class name becomes fClassName, the tree selection is synced,
                // firing the selection listener, and the superclass mouseDown is replayed at the
                // original press point, so the block is inserted there.
                @Override
                public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent)
                {
                    // something was selected through the dialog get it
                    Block block = compactBlockSelectionPanel.getSelectedBlock();
                    
                    // No block chosen means nothing is inserted.
                    if(null != block)
                    {
                        fClassName = block.getClassName();
                        selectBlockInTree(block);
                        TreeImageBlockTool.super.mouseDown(mouseEvent, mouseEvent.getPoint().x,
                            mouseEvent.getPoint().y, view);
                    }
                }
            });
        
        // listen in case someone has double clicked on an item
        MouseListener doubleClickListener = new MouseAdapter()
        {
            
            @Override
            public void mousePressed(MouseEvent e)
            {
                super.mousePressed(e);
                // A double press in either list approves the popup, which inserts through
                // popupWindowApproved.
                if (e.getClickCount() == 2)
                {
                    // approve the dialog to get the selection handled
                    popupWindow.approvePopupWindow();
                }
            }
        };
        // The same listener serves both the block list and the connector list.
        compactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickListener);
        compactBlockSelectionPanel.getConnectorList().addMouseListener(doubleClickListener);

        // try to compute suitable location for popup window
        Point popupLocation = 
            (mouseEvent instanceof ScalableMouseEvent 
                ? ((ScalableMouseEvent) mouseEvent).getUnscaledPoint()
                    : mouseEvent.getPoint());
        
        // The point, unscaled when the event is a ScalableMouseEvent, is turned into display
        // coordinates by the view's zoom manager before being converted to the screen.
        popupLocation = ((LogoDrawingView)view).getZoomManager()
        .convertModelToDisplayCoordinates(popupLocation);
        
        // Screen coordinates are needed because the popup is a separate window.
        SwingUtilities.convertPointToScreen(popupLocation, (LogoDrawingView) view);

        // priority to program focus and focus the dialog.
        popupWindow.requestFocusInWindow();

        // show the dialog on the given location
        popupWindow.show(new Rectangle(popupLocation, new Dimension(200, 200)));
    }
    
    @Override
    public void mouseMove(MouseEvent evt, int x, int y, DrawingView view)
    {
        // The superclass handles the move first; then the position is stored for keyDown's
        // tooltip.
        super.mouseMove(evt, x, y, view);
        fLastMousePosition = evt.getPoint();

        // show a different cursor, depending on the position of the last
        // selected tree node
        if (isSourceBlockAvaiable(view))
        {
            // check of the drawing view has the focus and if not set it
            if (!((JComponent) view).hasFocus())
            {
                // Focus is requested only when the window is active and already has a focus owner,
                // so another application window does not lose focus through a mere pointer move.
                Window window = (Window) SwingUtilities.getAncestorOfClass(
                    Window.class, (Component) view);
                if (window != null && window.isActive()
                    && window.getFocusOwner() != null)
                {
                    // focus the drawing; this allows you to directly start
                    // pressing blocks
                    ((JComponent) view).requestFocus();
                }
            }
        }
        else
        {
            // Without an available block under selection the default cursor is shown.
            fCursor = java.awt.Cursor.getDefaultCursor();
        }
    }

    /**
     * Searches depth-first for the first node whose user object is this very instance, compared
     * with ==, and selects it, which fires BlockTreeSelectionListener; nothing happens if no node
     * matches.
     */
    protected void selectBlockInTree(Block block)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) fBlockTree
            .getModel().getRoot();
        DefaultMutableTreeNode blockNode;

        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements())
        {
            blockNode = (DefaultMutableTreeNode) e.nextElement();
            if (blockNode.getUserObject() == block)
            {
                fBlockTree.setSelectionPath(new TreePath(blockNode.getPath()));
                break;
            }
        }
    }
    
    /**
     * The tool is deactivated on view, class name is released for
     * making block insertion availability.
     */
    @Override
    public void deactivate(DrawingView view)
    {
        // Resets the tool: no class name or block, inactive selection colours through
        // fLastSelection, default cursor, and click number 0 so isBlockLockedInBlockTree is false.
        setActiveTool(false);

        fClassName = null;
        fSelectedBlock = null;
        fLastSelection = true;
        setCursor(Cursor.getDefaultCursor());
        fMouseClickNumber = 0;
    }

    @Override
    public void activate(DrawingView view)
    {
        // Active selection colours return once the tool is active again.
        super.activate(view);
        
        fLastSelection = false;
    }

    /**
     * list Item selection with keys
     */
    @Override
    public void keyDown(KeyEvent evt, int key, DrawingView view)
    {
        // The superclass handles the key first; Esc (key code 27) then only drops the click state
        // and repaints the selection in inactive colours.
        super.keyDown(evt, key, view);

        //Esc, de-selection
        if (key == 27)
        {
            fMouseClickNumber = 0;
            renderer.setBackgroundSelectionColor(Global.BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE);
            renderer.setTextSelectionColor(Color.BLACK);
            fBlockTree.repaint();
            
            return;
        }
        
        // The search starts one row below the selected row, or at 0 without a selection; for
        // example, selected row 5 starts at 6, and a start at or past the row count wraps to 0.
        int[] selectedRows = fBlockTree.getSelectionRows();

        // Determine the next row to search for
        int currentRow = (selectedRows == null ? 0
            : selectedRows.length > 0 ? selectedRows[0] + 1
                : 0);

        // Restart he search at the beginning of the tree
        if (currentRow >= fBlockTree.getRowCount())
        {
            // Wraps so the search restarts at the top.
            currentRow = 0;
        }

        // Determine if search is forwards or backwards
        Position.Bias searchDirection = evt.isShiftDown() ? Position.Bias.Backward
            : Position.Bias.Forward;  

        // Search for tree entries starting with the keypress
        TreePath treePath = null;
        
        // Group nodes whose names match are skipped by searching again from the row next to the
        // match in search direction, until a Block leaf matches, there is no match, or the search
        // comes back to its first match.
        int firstMatchRow = -1;
        do
        {
            // getNextMatch finds the next row whose text starts with the typed character, ignoring
            // case. For example, pressing a letter from row 0 may first hit a group at row 1; the
            // next search then starts at row 2 and may find a block there, ending the loop.
            treePath = fBlockTree.getNextMatch(evt.getKeyChar() + "", //$NON-NLS-1$
                currentRow, searchDirection);
            if (treePath == null)
                break;
            int matchRow = fBlockTree.getRowForPath(treePath);
            // Coming back to the first matching row means only group nodes match, so no block is
            // selected.
            if (matchRow == firstMatchRow)
            {
                treePath = null;
                break;
            }
            if (firstMatchRow < 0)
                firstMatchRow = matchRow;
            int rowCount = fBlockTree.getRowCount();
            // The next start is taken modulo the row count: searching backwards from row 0 in 10
            // rows gives (0 - 1 + 10) % 10 = 9.
            currentRow = (matchRow + (searchDirection == Position.Bias.Backward ? -1 : 1) + rowCount) % rowCount;
        }
        while(!(((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject() 
            instanceof Block));

        // Select the found tree entry
        if (treePath != null)
        {
            // Selecting the row fires the selection listener; scrolling brings it into view.
            fBlockTree.setSelectionPath(treePath);
            fBlockTree.scrollPathToVisible(treePath);

            // Show a tooltip at the mouse cursor position if the found node can
            // be used for function block insertion
            Object selectedObject = ((DefaultMutableTreeNode) treePath
                .getLastPathComponent()).getUserObject();

            if (selectedObject instanceof Block)
            {
                Block block = (Block) selectedObject;

                fKeySelectorTooltip.setIcon(ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(),
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE));

                fKeySelectorTooltip.setText(block.getLocalizedName(false));                
                
                // The zoom is a percentage, so 150 becomes 1.5. With the pointer at (100, 80) and
                // a 120 x 30 tooltip, x = max(0, 150 - 60) = 90 and y = max(0, 120 - 30) = 90,
                // centring the tooltip just above the pointer and clamping it at 0.
                float zoom = ((LogoDrawingView) view).getZoomManager().getZoom() / 100f;
                
                Dimension size = fKeySelectorTooltip.getPreferredSize();
                Point location = new Point(Math.max(0, (int) (fLastMousePosition.x * zoom - size.width / 2f)), Math
                    .max(0, (int) (fLastMousePosition.y * zoom - size.height)));

                // The tooltip becomes a child of the view and disappears 1500 ms after the last
                // key, since the timer is restarted on each match.
                fKeySelectorTooltip.setLocation(location);
                fKeySelectorTooltip.setSize(size);

                ((JComponent) view).add(fKeySelectorTooltip);
                fKeySelectorTooltip.setVisible(true);
                fKeySelectorTooltipTimer.restart();
                fKeySelectorTooltip.validate();
            }
        }
    }

    /**
     * Performs the actual addition of the element in the right position.
     * 
     * @param dropTargetDropEvent
     *            The drop event.
     * @param view
     *           the drawingview to drop the block into.
     */
    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent,
        LogoDrawingView view)
    {
        // Removes the temporary figure and block, creates the real block, places its figure where
        // the temporary one was, then replaces or inserts, returns to the connection tool and
        // rechecks availability.
        LogoDrawing drawing = view.drawing();
        WiringDiagram wDiagram = drawing.getWiringDiagram();
        // The temporary figure's box is read before deletion; it fixes the final position.
        Rectangle blockFigureBox = fDragBlockFigure.displayBox();

        // remove fake blockfigure and block
        fDragBlockFigure.getConstraint().delete();
        // The temporary block is removed from the diagram as well as its figure.
        wDiagram.deleteBlock(fDragBlockFigure.getBlock());

        // create real block instance
        Block block = null;
        try
        {
            // Same creation as getDropBlock, but without handleChildBlockNumbers for UDF blocks.
            if(!fIsUDFBlock)
            {
                block = Block.createInstanceForName(fClassName, wDiagram);
            }
            else
            {
                block = UDFFactory.instance().getUDFBlock(wDiagram,fFilePath,false);
            }
        }
        catch (IOException e)
        {
            // On IOException nothing is inserted; the finally block still clears the class name,
            // resets the cursor and deactivates the tool.
            e.printStackTrace();

            // the block could not be created.
            return;
        }
        finally
        {
            // Runs on both paths, so a second drop needs a new selection in the tree.
            fClassName = null;
            fCursor = java.awt.Cursor.getDefaultCursor();
            deactivateView(view);
        }

        // create real block figure
        BlockFigure insertedFigure = getBlockFigure(block, blockFigureBox.getLocation());

        // now position virtual figure on originally fake figure position
        // figure box was taken with connectors.
        Rectangle insertedFigureBox = insertedFigure.displayBox();
        // Moved by the offset between the two boxes: a temporary box at (100, 60) and a new box at
        // (96, 60) give a move of (4, 0).
        insertedFigure.getConstraint().move(
            new Dimension(blockFigureBox.x - insertedFigureBox.x, blockFigureBox.y
                - insertedFigureBox.y));

        // Execute insert action.
        ActionManager actionManager = view.editor().getActionManager();
        // The replace target comes from the last dragOver; without one the block is inserted
        // through the action named by getInsertActionString.
        if (fReplacedBlockFigure != null)
        {
            fReplaceBlockHandler.doReplace(view);

        }
        else
        {
            InsertBlockAction insertAction = (InsertBlockAction) actionManager
                .getActionFactory().getAction(getInsertActionString());
            insertAction.setBlockFigure(insertedFigure);
            actionManager.invokeAction(insertAction);
        }

        // now set drawing view to selection tool mode.
        toolDone(view);
        
        //set active controller anyway
        Util.activePanelController(view);
        
        // re-check the blocks that are available for this target
        checkBlockAvailability(wDiagram);
        
        // Cleared so that a later dragExit finds no figure to remove.
        fDragBlockFigure = null;
    }

    /**
     * Is called on drag enter. This method is to show the real size of the
     * block on the drawing surface.
     * 
     * @param dropTargetDragEvent
     *            The drop event.
     * @param view
     *           the drawingview to drop the block into.
     */
    
    /**
     * Initial Drag and Drop invalid state
     */
    private boolean initialDnDInvality;
    
    /**
     * Creates the block; when that fails or the block is unavailable, the flag is set, which makes
     * dragOver reject every event of this drag. Otherwise the block joins the diagram and its
     * figure is placed at the drag location and handed to the replace handler.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent,
        LogoDrawingView view)
    {
        LogoDrawing drawing = view.drawing();
        WiringDiagram wDiagram = drawing.getWiringDiagram();
        Block block = getDropBlock(wDiagram);

        if(block == null)
        {
            initialDnDInvality = true;
            return;
        }
        else
        {
            // Unavailable when its resources are missing in the diagram or InstructionsTreeUtils
            // reports it unavailable for the view.
            initialDnDInvality = (!block.isResourceAvailable(wDiagram) || !InstructionsTreeUtils.isBlockAvaliable(block, view));
            if(initialDnDInvality)
            {
                dropTargetDragEvent.rejectDrag();
                return;
            }
        }

        // Starting point for the relative moves that dragOver applies.
        dragTrackerPoint = dropTargetDragEvent.getLocation();
        
        // The block joins the diagram for the duration of the drag; drop or dragExit deletes it
        // again.
        wDiagram.insert(block);

        Point location = dropTargetDragEvent.getLocation();

        fDragBlockFigure = getBlockFigure(block, location);
        view.add(fDragBlockFigure);
        fReplaceBlockHandler.setNewFigure(fDragBlockFigure);
        // checkDamage repaints the area where the new figure appeared.
        view.checkDamage();
    }

    /**
     * Gets the block to be dropped.
     * 
     * @param wDiagram
     *            the wiring diagram for which the block is created.
     * @return the Block or null if no Block is to be dropped.
     */
    protected Block getDropBlock(WiringDiagram wDiagram)
    {
        // Creates a block from the inherited fClassName, or for UDF from fFilePath, in which case
        // handleChildBlockNumbers is called with true; an IOException leaves null, which dragEnter
        // treats as invalid.
        Block block = null;
        try
        {
            if (!fIsUDFBlock)
            {
                block = Block.createInstanceForName(fClassName, wDiagram);
            }
            else
            {
                block = UDFFactory.instance().getUDFBlock(wDiagram, fFilePath,
                    false);
                ((UDFBlock)block).handleChildBlockNumbers(wDiagram, true);
            }
        }
        catch (IOException e)
        {
            // the block could not be created
        }
        return block;
    }

    /**
     * Performs typecheck of the transferable.
     * 
     * @param dropTargetDragEvent
     *            The drop event.
     * @return true if ok, otherwise false.
     */
    @Override
    public boolean acceptDragAndDrop(DropTargetDragEvent dropTargetDragEvent)
    {
        // Builds the same flavor as BlockTemplateTransferable, so only drags from a block tree
        // pass; a null event gives false.
        return dropTargetDragEvent != null
            && dropTargetDragEvent.isDataFlavorSupported(new DataFlavor(
                Block.class, "BlockTemplate")); //$NON-NLS-1$
    }
    
    /**
     * The tracker point of the drag handler.
     */
    private Point dragTrackerPoint = null;

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent,
        LogoDrawingView view)
    {
        // Set by dragEnter when the block could not be created or is unavailable.
        if (initialDnDInvality)
        {
            dropTargetDragEvent.rejectDrag();
            return;
        }

        boolean isProjectActive = view.getEditor().isActivated();
        
        // Rejects when the editor is not activated and the tree is not in selected mode, or when
        // the flavor is not the block flavor.
        if ((!isProjectActive && !InstructionsTreeUtils.isTreeSelectedMode(view))
            || !acceptDragAndDrop(dropTargetDragEvent))
        {
            dropTargetDragEvent.rejectDrag();
        }
        else
        {
            // regard zoom factor
            Point clickPoint = new Point(dropTargetDragEvent.getLocation());
            
            if (view.getZoomManager() != null)
            {
                // Without a zoom manager the display point is used as model point.
                clickPoint = view.getZoomManager().convertDisplayToModelCoordinates(clickPoint);
            }
            
            // calculate centered drop position
            int x = clickPoint.getLocation().x;
            int y = clickPoint.getLocation().y;
            
            // Unless the constrainer is a LogoGridConstrainer with a step of at least 40, the
            // point is shifted 12 left and 15 up; for example, (200, 150) with a step of 20
            // becomes (188, 135) before constraining.
            if(!(view.getConstrainer() instanceof LogoGridConstrainer) 
                || ((LogoGridConstrainer)view.getConstrainer()).getStepX() < 40) 
            {
                x -= 12;
                y -= 15;
            }
            
            if (view.getConstrainer() != null)
            {
                // The figure is moved by the difference between the constrained point and the last
                // tracked point: tracker (180, 120) and constrained (190, 130) give a move of (10,
                // 10), and the tracker becomes (190, 130).
                Point constrainped = view.getConstrainer().constrainPoint(
                    new Point(x, y));

                fDragBlockFigure.getConstraint().move(
                    new Dimension(constrainped.x - dragTrackerPoint.x,
                        constrainped.y - dragTrackerPoint.y));
                dragTrackerPoint = constrainped;
            }
            else
            {
                // Without a constrainer the figure's alignment anchor goes straight to the model
                // point.
                fDragBlockFigure.moveAlignmentAnchorTo(clickPoint);
            }

            // Both handler calls refresh the cached search; the second returns at once because the
            // box has not moved in between.
            fReplacedBlockFigure = fReplaceBlockHandler.getReplacedBlockFigure(view);
            
            int replaceable = fReplaceBlockHandler.canAcceptDrag(view);

            if (fReplacedBlockFigure != null
                && replaceable == ReplaceBlockHandler.CONNECTIONS_NOT_COMPATIBLE)
            {
                dropTargetDragEvent.rejectDrag();
            }
            else
            {
                // Copying is accepted; an overlapped target is marked with 1 for identical
                // connectors and 2 for merely compatible ones.
                dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY);

                if (fReplacedBlockFigure != null)
                {
                    if (replaceable == ReplaceBlockHandler.CONNECTIONS_SAME)
                    {
                        fReplacedBlockFigure.setToBeReplaced(1);
                    }
                    else
                    {
                        fReplacedBlockFigure.setToBeReplaced(2);
                    }
                }
            }

            // Repaints the areas touched by the move and the marking.
            view.checkDamage();
        }
    }

    /**
     * Is called if the drag leaves the drawing surface.
     * 
     * @param dropTargetEvent
     *            The drop event.
     * @param view
     *           the drawingview to drop the block into.
     */
    @Override
    public void dragExit(DropTargetEvent dropTargetEvent,
        LogoDrawingView view)
    {
        // A figure exists only if dragEnter accepted this drag; its constraint and block are
        // removed and the field is cleared.
        if (fDragBlockFigure != null)
        {
            fDragBlockFigure.getConstraint().delete();

            LogoDrawing drawing = view.drawing();
            drawing.getWiringDiagram().deleteBlock(
                fDragBlockFigure.getBlock());

            view.checkDamage();
            fDragBlockFigure = null;
        }
    }
    
    /**
     * Renders itself to Display a selected element in the list always, if
     * necessary as selected with empty selection, if for example shortcuts are
     * used.
     */
    private BlockCellRenderer renderer;
    
    /**
     * True after deactivate or deactivateView, which makes the renderer use inactive selection
     * colours; false after a press, click or activate.
     */
    private boolean fLastSelection = false;
    
    /**
     * Deactivate BlockToolTree
     * @param view
     */
    public void deactivateView(LogoDrawingView view)
    {
        // Same resets as deactivate; public so drop can call it with a LogoDrawingView.
        setActiveTool(false);

        fClassName = null;
        fSelectedBlock = null;
        fLastSelection = true;
        setCursor(Cursor.getDefaultCursor());
        fMouseClickNumber = 0;
    }

    /**
     * May be null after deactivation.
     */
    public Block getfSelectedBlock()
    {
        return fSelectedBlock;
    }

    /**
     * 1 after a press in the tree, 0 after Esc or deactivation.
     */
    public int getfMouseClickNumber()
    {
        return fMouseClickNumber;
    }

    /**
     * Lets callers change the value isBlockLockedInBlockTree tests.
     */
    public void setfMouseClickNumber(int fMouseClickNumber)
    {
        this.fMouseClickNumber = fMouseClickNumber;
    }

    /**
     * Replaces the remembered block without touching the tree selection.
     */
    public void setfSelectedBlock(Block fSelectedBlock)
    {
        this.fSelectedBlock = fSelectedBlock;
    }

    /**
     * Returns the list itself, so changes made through it affect the renderer and drag checks.
     */
    public List getfNotAvailableBlocks()
    {
        return fNotAvailableBlocks;
    }

    /**
     * Inherited class name of the chosen block; null after deactivation or a drop.
     */
    public String getfClassName()
    {
        return fClassName;
    }
    
}
