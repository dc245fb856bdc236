/*
 * Turns a block catalogue into a Swing tree that also acts as the drawing tool for inserting the
 * chosen block into a wiring diagram. A block can be chosen by clicking the tree, by typing its
 * first letter, from a Ctrl-click popup, or by dragging it onto the view. Selecting a tree node
 * sets the class name that block creation reads, and checkBlockAvailability fills a shared list of
 * unusable blocks that the renderer greys out and that export and insertion refuse. A drag exports
 * a BlockTemplateTransferable; dragEnter adds a preview block, dragOver moves it, and drop or
 * dragExit removes it, drop then inserting a fresh block through the insert action.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.help.CSH;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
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

/**
 * A BlockTool combined with a Tree GUI element.
 */
public class TreeImageBlockTool extends ImageBlockTool {

    /**
     * Block of the last tree selection whose node held a Block; group selections leave it
     * unchanged.
     */
    protected Block fSelectedBlock;

    /**
     * The transferable of the block selection tool
     */
    public static class BlockTemplateTransferable implements Transferable {

        private JTree fBlockTree;

        private Block fBlockTemplate;

        /**
         * The drop side builds an equal flavor in acceptDragAndDrop. DataFlavor equality compares
         * MIME type and representation class, so both sides must keep using Block.class.
         */
        private DataFlavor fBlockTemplateDataFlavor = new DataFlavor(Block.class, "BlockTemplate");

        public BlockTemplateTransferable(Block blockTemplate, JTree blockTree) {
            fBlockTemplate = blockTemplate;
            fBlockTree = blockTree;
        }

        /**
         * Hands out the template block itself, not a copy, and only for the single supported
         * flavor.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (!flavor.equals(fBlockTemplateDataFlavor)) { throw new UnsupportedFlavorException(flavor); }
            return fBlockTemplate;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { fBlockTemplateDataFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(fBlockTemplateDataFlavor);
        }
    }

    /**
     * Exports the selected tree block as a copy-only transferable, and orders tree paths by their
     * visible row.
     */
    class BlockTreeTransferHandler extends TransferHandler implements UIResource, Comparator {

        private JTree tree;

        /**
         * Returns null, so no drag starts, when the selection is a group node, not a Block, or a
         * block listed as unavailable by checkBlockAvailability.
         */
        protected Transferable createTransferable(JComponent c) {

            if (c instanceof JTree) {
                // Remembered so compare can map paths to rows in this same tree.
                tree = (JTree) c;
                Object selectedNode = tree.getLastSelectedPathComponent();
                if (selectedNode instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode defaultNode = (DefaultMutableTreeNode) selectedNode;
                    if (defaultNode.getUserObject() instanceof Block) {
                        Block block = (Block) defaultNode.getUserObject();
                        if (!fNotAvailableBlocks.contains(block)) { return new BlockTemplateTransferable(block, tree); }
                    }
                }
            }
            return null;
        }

        /**
         * Orders TreePaths by visible row in the tree last passed to createTransferable; for
         * example, row 2 against row 5 gives -3, so the first path sorts earlier.
         */
        public int compare(Object o1, Object o2) {
            int row1 = tree.getRowForPath((TreePath) o1);
            int row2 = tree.getRowForPath((TreePath) o2);
            return row1 - row2;
        }

        public int getSourceActions(JComponent c) {
            return COPY;
        }
    }

    /**
     * Ctrl plus the mouse wheel changes the icon height that the renderer scales to; without Ctrl
     * the wheel scrolls the enclosing container.
     */
    protected class MouseWheelZoomer implements MouseWheelListener {

        public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.isControlDown()) {
                if (e.getWheelRotation() > 0) {
                    // Each step divides or multiplies by 1.1 and truncates, within 15..100. For
                    // example, 16 shrinks to 14, which is then raised to 15, and 16 grows to 17.
                    fRowHeight = Math.max(15, (int) (fRowHeight / 1.1));
                } else {
                    fRowHeight = Math.min(100, (int) (fRowHeight * 1.1));
                }
                int rowHeight = fBlockTree.getRowHeight();
                // The tree keeps asking the renderer for each row's height only while its row
                // height is zero or negative. Stepping it to a new non-positive value changes the
                // property while keeping that mode, and the renderer then rescales icons to the
                // new fRowHeight.
                if (rowHeight <= 0) {
                    fBlockTree.setRowHeight(rowHeight - 1);
                }
            } else {
                // Passes the event to the parent, usually the scroll pane, so plain wheel
                // scrolling still works over the tree.
                fBlockTree.getParent().dispatchEvent(e);
            }
        }
    }

    /**
     * Keeps the tool's class name and the context-sensitive help ID in step with the tree
     * selection.
     */
    protected class BlockTreeSelectionListener implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            // A null lead path means the selection was cleared; the old block and class name then
            // stay in effect.
            if (e.getNewLeadSelectionPath() != null) {
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) e
                        .getNewLeadSelectionPath().getLastPathComponent();
                if (selectedNode != null) {
                    /* remember the selected block and update the help context */
                    if (selectedNode.getUserObject() instanceof Block) {
                        fSelectedBlock = (Block) selectedNode.getUserObject();
                        // The class name is what the insert logic and dragEnter use to create new
                        // block instances.
                        setClassName(fSelectedBlock.getClassName());
                        String helpID = "block." + fSelectedBlock.getName(); //$NON-NLS-1$
                        CSH.setHelpIDString(fBlockTree, helpID);
                    } else {
                        // Group nodes fall back to the help topic for the whole catalogue.
                        CSH.setHelpIDString(fBlockTree, "toolbar.catalogue");
                    }
                }
            }
        }
    }

    /**
     * A tree whose tooltip shows the block icon, the block name and a help button.
     */
    protected class TooltipEnabledTree extends JTree {

        /**
         * Created only on first use by getQuicktestButton.
         */
        private RolloverButton fQuicktestButton;

        /**
         * A single tooltip instance is reused for every row; createToolTip returns it and
         * getToolTipText refills it.
         */
        private JToolTip fToolTip = new IconTextTooltip();

        /**
         * Maps each Block to its unscaled icon, so Global.getIcon runs once per block for
         * tooltips.
         */
        private Hashtable fBlockIconCache;

        /**
         * Path under the mouse at the last tooltip request; the tooltip's press handler forwards
         * presses only while it is set.
         */
        private TreePath fToolTipPath;

        private JButton fHelpButton;

        /**
         * Configures the shared tooltip for the row under the mouse. The returned string only has
         * to be non-null for Swing to show a tooltip, because the visible content comes from the
         * icon, the text and the help button set here.
         */
        public String getToolTipText(MouseEvent event) {
            getRowForLocation(event.getX(), event.getY());
            fToolTipPath = getPathForLocation(event.getX(), event.getY());
            if (fToolTipPath == null) { return null; }
            boolean leaf = false;
            Object currentValue = fToolTipPath.getLastPathComponent();
            if (currentValue == null) { return null; }
            if (!leaf && currentValue != null
                    && ((DefaultMutableTreeNode) currentValue).getUserObject() instanceof Block) {
                Block block = (Block) (((DefaultMutableTreeNode) currentValue).getUserObject());
                ((IconTextTooltip) fToolTip).setIcon(getBlockIcon(block));
                ((IconTextTooltip) fToolTip).setText(block.getLocalizedName(false));
                String helpID = "block." + block.getName(); //$NON-NLS-1$
                // The help ID is stored on the button so its action listener can open that topic
                // later.
                fHelpButton.putClientProperty("helpID", helpID);
                fHelpButton.setVisible(true);
            } else {
                ((IconTextTooltip) fToolTip).setIcon(null);
                ((IconTextTooltip) fToolTip).setText(currentValue.toString());
                fHelpButton.setVisible(false);
                getQuicktestButton().setVisible(false);
            }
            // A non-null result for any node, so group rows also get a tooltip, which then has no
            // icon and no help button.
            return currentValue.toString();
        }

        private Icon getBlockIcon(Block block) {
            if (!fBlockIconCache.containsKey(block)) {
                Icon icon = Global.getIcon(block.getIconName());
                fBlockIconCache.put(block, icon);
            }
            return (Icon) fBlockIconCache.get(block);
        }

        public JToolTip createToolTip() {
            return fToolTip;
        }

        /**
         * Places the tooltip 10 pixels right of the row's left edge and centers it vertically on
         * the row. For example, a 30-pixel tooltip over a 16-pixel row gives delta 7, so it starts
         * 7 pixels above the row.
         */
        public Point getToolTipLocation(MouseEvent event) {
            TreePath cursorPath = getPathForLocation(event.getX(), event.getY());
            if (cursorPath == null) { return super.getToolTipLocation(event); }
            Rectangle pathBounds = getPathBounds(cursorPath);
            Point toolTipLocation = pathBounds.getLocation();
            // Integer division is done before the cast, so an odd difference is rounded toward
            // zero.
            int delta = (int) ((fToolTip.getPreferredSize().height - pathBounds.height) / 2);
            toolTipLocation.y -= delta;
            toolTipLocation.x += 10;
            return toolTipLocation;
        }

        /**
         * Any non-null tooltip text registers the tree with the tooltip manager; the real text is
         * computed per event in getToolTipText.
         */
        public TooltipEnabledTree(TreeModel newModel) {
            super(newModel);
            fToolTip.setLayout(new FlowLayout());
            fBlockIconCache = new Hashtable(30);
            setToolTipText("Tip");
            fHelpButton = new RolloverButton("?");
            fHelpButton.setMargin(new Insets(0, 0, 0, 0));

            // The help button lives inside the tooltip, so the tooltip must receive mouse events,
            // which initListeners then forwards to the tree.
            fToolTip.add(fHelpButton);
            initListeners();
        }

        protected RolloverButton getQuicktestButton() {
            if (fQuicktestButton == null) {
                fQuicktestButton = new RolloverButton();
                fQuicktestButton.setMargin(new Insets(0, 0, 0, 0));
            }
            return fQuicktestButton;
        }

        /**
         * The tooltip covers part of the tree, so its presses, moves, drags and Ctrl-wheel events
         * are passed on to the tree to keep selection, hover and zoom working under it.
         */
        private void initListeners() {
            fToolTip.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    // Presses are forwarded only when the tooltip was last shown for an actual
                    // path.
                    if (fToolTipPath != null) {
                        e = SwingUtilities.convertMouseEvent(fToolTip, e, fBlockTree);
                        fBlockTree.dispatchEvent(e);
                    }
                }
            });
            fToolTip.addMouseMotionListener(new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {
                    // set x to zero before forwarding the event to the tree
                    e = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e
                            .getModifiers(), 0, e.getPoint().y, e.getClickCount(), e
                            .isPopupTrigger());
                    e = SwingUtilities.convertMouseEvent(fToolTip, e, fBlockTree);
                    if (fBlockTree.getVisibleRect().contains(e.getPoint())) {
                        fBlockTree.dispatchEvent(e);
                    }
                }

                // Drags are forwarded without the visibility check, so a drag that starts on the
                // tooltip still reaches the tree's drag export.
                public void mouseDragged(MouseEvent e) {
                    // set x to zero before forwarding the event to the tree
                    e = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e
                            .getModifiers(), 0, e.getPoint().y, e.getClickCount(), e
                            .isPopupTrigger());
                    e = SwingUtilities.convertMouseEvent(fToolTip, e, fBlockTree);
                    fBlockTree.dispatchEvent(e);
                }
            });
            fToolTip.addMouseWheelListener(new MouseWheelListener() {

                public void mouseWheelMoved(MouseWheelEvent e) {
                    // forward mousewheel events only if control key is down!
                    if (e.isControlDown()) {
                        fBlockTree.dispatchEvent(e);
                    }
                }
            });
            // Opens the help topic of the block last shown in the tooltip, with the window that
            // holds the tree as its parent.
            fHelpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String helpID = (String) fHelpButton.getClientProperty("helpID");
                    if (helpID != null) {
                        ShowHelpContextAction action = new ShowHelpContextAction ();
                        action.setHelpID(helpID);
                        action.setActivationWindow((Window) SwingUtilities.getAncestorOfClass(Window.class, fBlockTree));
                        action.doIt ();
                    }
                }
            });
        }

        public JToolTip getToolTip() {
            return fToolTip;
        }
    }

    /**
     * Draws block rows with their localized name and an icon scaled to the row height. Group rows
     * are drawn in bold and never shown as selected.
     */
    protected class BlockCellRenderer extends DefaultTreeCellRenderer {

        /**
         * Scaled icons per block, valid only for fLastRowHeight and replaced whenever the
         * effective row height changes.
         */
        private Hashtable blockIcons = new Hashtable();

        private int fLastRowHeight = 0;

        private Color fDefaultSelectionColor;

        private Font fBlockFont, fBlockGroupFont;

        /**
         * The renderer is shared by all rows and later changes its own selection color, so the
         * default is saved here to be put back on every call.
         */
        public BlockCellRenderer() {
            super();
            /* get the default-selection color in order to restore it after a color change */
            fDefaultSelectionColor = getBackgroundSelectionColor();
            fBlockFont = new JLabel().getFont();
            String fontName = fBlockFont.getName();
            int fontSize = fBlockFont.getSize();
            fBlockGroupFont = new Font(fontName, Font.BOLD, fontSize);
        }

        /**
         * Every row sets the font and selection color again, because the shared renderer still
         * carries what the previous row set.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {

            if (((DefaultMutableTreeNode) value).getUserObject() instanceof Block) {
                super
                        .getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                                hasFocus);
                Block block = (Block) (((DefaultMutableTreeNode) value).getUserObject());
                setText(block.getLocalizedName(false));
                // The effective height comes from the tree, or from fRowHeight when the tree uses
                // renderer-defined heights, which it does after createBlockTree sets 0.
                int rowHeight = tree.getRowHeight();
                // 	JTrees return -1 or 0 row height, if dynamic row height (per row) is set
                if (rowHeight <= 0) {
                    rowHeight = fRowHeight;
                }
                // check if cached icons can be re-utilized
                if (fLastRowHeight != rowHeight) {
                    blockIcons = new Hashtable();
                    fLastRowHeight = rowHeight;
                }
                // get the icon from hashtable
                ImageIcon icon = (ImageIcon) blockIcons.get(block);
                if (icon == null) {
                    icon = Global.getIcon(block.getIconName());
                    // scale the icon to row-height
                    if (icon.getIconHeight() != rowHeight) {
                        int unscaledHeight = icon.getIconHeight();
                        float scale = (float) rowHeight / (float) unscaledHeight;
                        icon = new ImageIcon(icon.getImage().getScaledInstance(
                                (int) (icon.getIconWidth() * scale),
                                (int) (icon.getIconHeight() * scale),
                                scale > 1 ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
                    }
                    blockIcons.put(block, icon);
                }
                setIcon(icon);
                // Unavailable blocks get grey text and a greyed copy of the cached icon. The copy
                // is built on each paint and the cache keeps the colored version.
                if (fNotAvailableBlocks.contains(block)) {
                    setForeground(Color.lightGray);
                    setIcon(new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) getIcon())
                            .getImage())));
                }
                // if selected node is not belonged to active tool, 
                // set the selection color to grey
                if (selected && !isActiveTool()) {
                    setBackgroundSelectionColor(Color.gray);
                } else {
                    setBackgroundSelectionColor(fDefaultSelectionColor);
                }
                setFont(fBlockFont);
			}
			else {
                // element is BlockGroup
                    super
                        .getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
                    setFont(fBlockGroupFont);
            }
            return this;
        }
	}
    
    /**
     * Icon height used by the renderer while the tree's row height is non-positive; starts at 16
     * and, once zoomed, stays within 15..100.
     */
    private int fRowHeight = 16;

    protected TooltipEnabledTree fBlockTree;

    /**
     * Blocks whose resources are missing in the current diagram, refilled by
     * checkBlockAvailability and read by the renderer, the transfer handler and isInsertable.
     */
    private List fNotAvailableBlocks;

    /**
     * View-coordinate mouse position from the last mouseMove; keyDown places its tooltip there.
     */
    protected Point fLastMousePosition;

    /**
     * Tooltip added to the drawing view after a keyboard search, showing the found block; the
     * timer below takes it away again.
     */
    private IconTextTooltip fKeySelectorTooltip;

    private Timer fKeySelectorTooltipTimer;

    /**
     * Preview figure that exists from dragEnter until drop or dragExit; its block is inserted into
     * the diagram only for the drag.
     */
    private BlockFigure fDragBlockFigure;

    /**
     * Builds and configures the tree before anything else, since the help ID and later calls use
     * fBlockTree.
     */
    public TreeImageBlockTool(BlockGroup blockGroup) {
        fBlockGroup = blockGroup;
        fNotAvailableBlocks = new ArrayList(30);
        createBlockTree(blockGroup);
        // expandTree defers its work to the event queue, so the tree is expanded only after this
        // constructor has returned.
        expandTree(fBlockTree);
        CSH.setHelpIDString(fBlockTree, "toolbar.catalogue");
        fKeySelectorTooltip = new IconTextTooltip();
        // After 1.5 seconds the key-search tooltip is hidden and detached from the view. It runs
        // once per restart, so each keystroke in keyDown starts the full delay again.
        fKeySelectorTooltipTimer = new Timer(1500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fKeySelectorTooltip.setVisible(false);
                if (fKeySelectorTooltip.getParent() != null) {
                    fKeySelectorTooltip.getParent().remove(fKeySelectorTooltip);
                }
            }
        });
        fKeySelectorTooltipTimer.setRepeats(false);
    }

    /**
     * Builds the model from the block groups and sets up the tree for single selection, copy
     * drags, custom drawing and Ctrl-wheel zoom.
     */
    private JTree createBlockTree(BlockGroup blockGroup) {
        // The root is hidden below, so the top-level groups appear as the first rows.
        DefaultMutableTreeNode blockRoot = new DefaultMutableTreeNode("Blocks");
        addBlockGroup(blockRoot, blockGroup);
        DefaultTreeModel treeModel = new DefaultTreeModel(blockRoot);
        fBlockTree = new TooltipEnabledTree(treeModel);
        fBlockTree.setDragEnabled(true);
        fBlockTree.setTransferHandler(new BlockTreeTransferHandler());
        /* row height 0: the height of each row is taken from the cell renderer */
        fBlockTree.setRowHeight(0);
        /* set the selection modus to single selection */
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        fBlockTree.setSelectionModel(selectionModel);
        fBlockTree.setRootVisible(false);
        fBlockTree.setCellRenderer(new BlockCellRenderer());
        fBlockTree.addTreeSelectionListener(new BlockTreeSelectionListener());
        // Every drag motion on the tree starts a copy export; the transfer handler decides whether
        // the selection can actually be dragged.
        fBlockTree.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {
                // start the drag export explicitly on every drag of the mouse
                TransferHandler handler = getBlockTree().getTransferHandler();
                handler.exportAsDrag(getBlockTree(), e, TransferHandler.COPY);
            }
        });
        MouseWheelZoomer mouseWheelZoomer = new MouseWheelZoomer();
        fBlockTree.addMouseWheelListener(mouseWheelZoomer);
        return fBlockTree;
    }

    /**
     * Allows insertion only when the tree selection is a Block that is not in the unavailable
     * list; no selection or a group node gives false.
     */
    protected boolean isInsertable(MouseEvent evt, int x, int y, DrawingView view) {
        if (fBlockTree.getSelectionPath() != null) {
            DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) fBlockTree.getSelectionPath()
                    .getLastPathComponent();
            if (lastNode.getUserObject() instanceof Block) { return !fNotAvailableBlocks
                    .contains(lastNode.getUserObject()); }
        }
        return false;
    }

    /**
     * Fills the block tree with the nodes from <code>blockGroup</code>.
     */
    private void addBlockGroup(DefaultMutableTreeNode parentNode, BlockGroup blockGroup) {
        DefaultMutableTreeNode blockGroupNode = null;
        if (blockGroup.getBlockGroupVisible().equals(Boolean.TRUE)
                && blockGroup.getElementCount() > 0) {
            blockGroupNode = new DefaultMutableTreeNode(blockGroup.getLocalizedName());
            parentNode.add(blockGroupNode);
        } else {
            blockGroupNode = parentNode;
        }
        Iterator blockGroupIterator = blockGroup.getBlocks().iterator();
        while (blockGroupIterator.hasNext()) {
            Object block = blockGroupIterator.next();
            // Nested groups with no elements are skipped completely, so they never show up as
            // empty folders.
            if (block instanceof BlockGroup) {
                if (((BlockGroup) block).getElementCount() > 0) {
                    addBlockGroup(blockGroupNode, (BlockGroup) block);
                }
            } else {
                DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(block);
                blockGroupNode.add(blockNode);
            }
        }
    }

    public JTree getBlockTree() {
        return fBlockTree;
    }

    /**
     * The loop reads getRowCount on every pass because expanding a row adds its children as rows
     * below it. Nested groups are therefore reached and expanded in the same pass.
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

    /**
     * Recomputes which catalogue blocks cannot be used in the given diagram, then repaints so the
     * renderer greys them. Analog coil blocks count as unavailable when the diagram has no
     * matching candidates, and other blocks that are not coil blocks when their resources are
     * missing.
     */
    public void checkBlockAvailability(WiringDiagram wiringDiagram) {
        fNotAvailableBlocks.clear();
        Enumeration e = ((DefaultMutableTreeNode) fBlockTree.getModel().getRoot())
                .breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof Block) {
                Block block = (Block) (node.getUserObject());
                // This branch casts the diagram to WiringDiagramKop, so any diagram passed in must
                // be of that type when the tree holds analog coil blocks.
                if (block instanceof AnalogCoilBlock) {
                    if (((WiringDiagramKop) wiringDiagram).getAvailableAnalogCoilBlocks(block)
                            .size() == 0) {
                        fNotAvailableBlocks.add(block);
                    }
                } else if (!(block instanceof CoilBlock)) {
                    if (!block.isResourceAvailable(wiringDiagram)) {
                        fNotAvailableBlocks.add(block);
                    }
                }
            }
        }
        fBlockTree.repaint();
    }

    /**
     * Deliberately empty.
     */
    protected void setComponentInApplication(DrawingView view) {
    }

    /**
     * Ctrl-click opens the block selection popup; a plain click hides any key-search tooltip and
     * uses the inherited click insertion.
     */
    public void mouseDown(MouseEvent e, final int x, final int y, final DrawingView view) {
        fKeySelectorTooltip.setVisible(false);
        if (e.isControlDown()) {
            showBlockPopup(e, view);
        } else {
            super.mouseDown(e, x, y, view);
        }
    }

    /**
     * Shows a popup window, with which one can select a block and insert it immediately
     * 
     * @param mouseEvent
     *            contains point to show the dialog
     */
    private void showBlockPopup(MouseEvent mouseEvent, final DrawingView view) {
        // The popup lists the same block groups as the tree.
        final CompactBlockSelectionPanel compactBlockSelectionPanel = new CompactBlockSelectionPanel(
                fBlockGroup);
        compactBlockSelectionPanel.setRemidInfo(Language.getString(
                "dialog.selectBlockToInsert.remindInfo", "Select a block to insert"));
        Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class,
                (LogoDrawingView) view);
        final PopupWindow popupWindow = new PopupWindow(window);
        popupWindow.getContentPane().add(compactBlockSelectionPanel);
        popupWindow
                .addPopupWindowListener(new PopupWindow.PopupWindowListener() {

                    public void popupWindowCanceled(PopupWindow.PopupWindowEvent popupEvent) {
                        // do nothing
                    }

                    // Sets the class name and tree selection first. Calling the superclass
                    // mouseDown directly skips this class's Ctrl check, so the popup cannot reopen
                    // while Ctrl is still held, and the block is inserted where the original click
                    // happened.
                    public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
                        Block block = compactBlockSelectionPanel.getSelectedBlock();
                        if (block != null) {
                            /* set class name. This is the information for the insert action */
                            fClassName = block.getClassName();
                            selectBlockInTree(block);
                            /* invoke method again. In the second time,  
                             * the class name is set and the method behaves like in the normal case. */
                            TreeImageBlockTool.super.mouseDown(mouseEvent, (int) (mouseEvent.getPoint().x), (int) (mouseEvent
                                            .getPoint().y), view);
                        }
                    }
            });
        // A double click in either list approves the popup at once, the same as pressing the
        // approve control.
        MouseListener doubleClickListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                if (e.getClickCount() == 2) {
                    popupWindow.approvePopupWindow();
                }
            }
        };
        compactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickListener);
        compactBlockSelectionPanel.getConnectorList().addMouseListener(doubleClickListener);
        // show popup window
        Point popupLocation = (mouseEvent instanceof ScalableMouseEvent) ? ((ScalableMouseEvent) mouseEvent)
                .getUnscaledPoint()
                : mouseEvent.getPoint();
        popupLocation = ((LogoDrawingView) view).getZoomManager().convertModelToDisplayCoordinates(
                popupLocation);
        SwingUtilities.convertPointToScreen(popupLocation, (LogoDrawingView) view);
        popupWindow.requestFocusInWindow();
        popupWindow.show(new Rectangle(popupLocation, new Dimension(200, 200)));
    }

    /**
     * Records the mouse position for keyDown's tooltip and gives the drawing view keyboard focus
     * so typed letters reach keyDown.
     */
    public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
        super.mouseMove(evt, x, y, view);
        fLastMousePosition = evt.getPoint();
        if (!((JComponent) view).hasFocus()) {
            // request focus for key events, if window is active and drawing view has no focus
            Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class,
                    (Component) view);
            // Focus is only taken when this window is active and already owns the focus, so a
            // hover never pulls focus away from another window.
            if (window != null && window.isActive()) {
                if (window.getFocusOwner() != null) {
                    ((JComponent) view).requestFocus();
                }
            }
        }
    }

    /**
     * Selects the block in the block tree.
     */
    protected void selectBlockInTree(Block block) {
        // Matches by identity on the first such node in depth-first order; a block not in the tree
        // leaves the selection unchanged. Setting the path fires the selection listener, which
        // updates the class name.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) fBlockTree.getModel().getRoot();
        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode blockNode = (DefaultMutableTreeNode) e.nextElement();
            if (blockNode.getUserObject() == block) {
                fBlockTree.setSelectionPath(new TreePath(blockNode.getPath()));
                break;
            }
        }
    }

    /**
     * Clearing the active state makes the renderer draw the selection in grey until this tool
     * becomes active again.
     */
    public void deactivate(DrawingView view) {
        /* reset the active-tool state. The background-color of the current selection will be restored */
        setActiveTool(false);
        /* repaint the tree to update colors */
        getBlockTree().repaint();
    }

    /**
     * Selects the next block row whose name starts with the typed character, searching forward or,
     * with Shift, backward, and shows a short tooltip for it at the mouse.
     */
    public void keyDown(KeyEvent evt, int key, DrawingView view) {
        super.keyDown(evt, key, view);
        /* select next item with the same first char using the JTree method getNextMatch() */
        int row;
        // The search starts one row after the current selection, or at row 0 with no selection,
        // and wraps to 0 after the last row.
        int[] selectedRows=this.fBlockTree.getSelectionRows(); 
        if(selectedRows==null)
        {
           row = 0;   
        }
        else
        {
            if(selectedRows.length > 0)
            {
               row = selectedRows[0]+1;  
            }else row = 0;               
        }
        // if we are past the end, start again at 0
        if(row >= this.fBlockTree.getRowCount())
                 row = 0;
        // determine the direction of the search
        Position.Bias bias = Position.Bias.Forward;
        if (evt.isShiftDown()){
            bias = Position.Bias.Backward;
        }
        TreePath tp = null;
        int firstMatchRow = -1;
        // getNextMatch can find group rows, so the loop keeps searching past them. When it reaches
        // the first match again, the result is null and nothing changes.
        do
        {            
            tp = fBlockTree.getNextMatch(evt.getKeyChar()+"",row,bias);
            if (tp == null) break;
            int matchRow = fBlockTree.getRowForPath(tp);
            // stop once the search has come back to the first match
            if (matchRow == firstMatchRow) { tp = null; break; }
            if (firstMatchRow < 0) firstMatchRow = matchRow;
            // the next row to scan, next to the match in search direction, wrapping at both ends
            int rowCount = fBlockTree.getRowCount();
            // The wrap works both ways; for example, a backward step from row 0 with 10 rows gives
            // (0 - 1 + 10) % 10 = 9.
            row = (matchRow + (bias == Position.Bias.Backward ? -1 : 1) + rowCount) % rowCount;
            // repeat while a match was found that is not a block
        }while(tp!=null && !(((DefaultMutableTreeNode)tp.getLastPathComponent()).getUserObject() instanceof Block));            
        
        if (tp != null) {
        	fBlockTree.setSelectionPath(tp);
        	fBlockTree.scrollPathToVisible(tp);
        	Object selectedValue =
                ((DefaultMutableTreeNode)tp.getLastPathComponent()).getUserObject();
            if (selectedValue instanceof Block) {
                Block block = (Block) selectedValue;
                fKeySelectorTooltip.setIcon(Global.getIcon(block.getIconName()));
                fKeySelectorTooltip.setText(block.getLocalizedName(false));
                // The zoom factor in percent turns the recorded model position into view pixels.
                // For example, at 200% with the mouse at (50, 40) and an 80x20 tooltip, the
                // tooltip goes to (60, 60), centered above the pointer and never at negative
                // coordinates.
                float zoom = ((LogoDrawingView) view).getZoomManager().getZoom() / 100.0f;
                Dimension tooltipSize = fKeySelectorTooltip.getPreferredSize();
                Point tooltipLocation = new Point(Math.max(0, (int) (fLastMousePosition.x
                        * zoom - tooltipSize.width / 2.0f)), Math.max(0,
                        (int) (fLastMousePosition.y * zoom - tooltipSize.height)));
                fKeySelectorTooltip.setLocation(tooltipLocation);
                fKeySelectorTooltip.setSize(tooltipSize);
                ((JComponent) view).add(fKeySelectorTooltip);
                fKeySelectorTooltip.setVisible(true);
                // Restarting the timer gives every successful search a full 1.5 seconds of
                // visibility.
                fKeySelectorTooltipTimer.restart();
                fKeySelectorTooltip.validate();
            }
        }
    }

    /**
     * Removes the preview figure and its block from the drawing and the diagram, creates a new
     * block from the current class name, and inserts it through the insert action at the preview's
     * spot. If creating the block fails, the method returns without inserting anything.
     */
    public void drop(DropTargetDropEvent dropTargetDropEvent, LogoDrawingView view) {
        LogoDrawing drawing = (LogoDrawing) view.drawing();
        WiringDiagram wDiagram = drawing.getWiringDiagram();
        Rectangle blockFigureBox = fDragBlockFigure.displayBox();
        view.remove(fDragBlockFigure);
        wDiagram.deleteBlock(fDragBlockFigure.getBlock());
        // create new block figure of input type
        Block block = null;
        try {
            block = Block.createInstanceForName(fClassName, wDiagram);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        BlockFigure insertedFigure = new BlockFigure(block, blockFigureBox.getLocation());
        Rectangle insertedFigureBox = insertedFigure.displayBox();
        // move block figure, so the the upper left corner has it previous position
        insertedFigure.getConstraint().move(
                new Dimension(blockFigureBox.x - insertedFigureBox.x, blockFigureBox.y
                        - insertedFigureBox.y));
        ActionManager actionManager = ((Editor) view.editor()).getActionManager();
        InsertBlockAction insertAction = (InsertBlockAction) actionManager.getActionFactory()
                .getAction(getInsertActionString());
        insertAction.setBlockFigure(insertedFigure);
        // invoke the action
        actionManager.invokeAction(insertAction);
        fDragBlockFigure = null;
    }

    /**
     * When the editor is active and the flavor matches, creates a block of the current class name,
     * inserts it into the diagram and shows it as a preview figure at the cursor. Any other case
     * rejects the drag.
     */
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView view) {
        Block block = null;
        WiringDiagram wDiagram;
        /* allow insertion only if the editor is activated. Cancel drag otherwise. */
        if (view.getEditor().isActivated()) {
            if (acceptDragAndDrop(dropTargetDragEvent)) {
                LogoDrawing drawing = (LogoDrawing) view.drawing();
                wDiagram = drawing.getWiringDiagram();
                try {
                    // get a block instance to create a figure instance
                    block = Block.createInstanceForName(fClassName, wDiagram);
                    // With missing resources the drag is rejected, and the block is still
                    // inserted; drop or dragExit removes it again.
                    if (!block.isResourceAvailable(wDiagram)) {
                        dropTargetDragEvent.rejectDrag();
                    }
                    wDiagram.insert(block);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // get the cursor location and map to model coordinates
                Point location = dropTargetDragEvent.getLocation();
                if (view.getZoomManager() != null) {
                    location = view.getZoomManager().convertDisplayToModelCoordinates(location);
                }
                fDragBlockFigure = new BlockFigure(block, location);
                view.add(fDragBlockFigure);
                /* invalidate the view, to force a redraw */
                view.checkDamage();
            } else {
                dropTargetDragEvent.rejectDrag();
            }
        } else {
            dropTargetDragEvent.rejectDrag();
        }
    }

    /**
     * Accepts only events that offer the same flavor as BlockTemplateTransferable, which means
     * drags that started in a block tree.
     */
    public boolean acceptDragAndDrop(DropTargetDragEvent dropTargetDragEvent) {
        return (dropTargetDragEvent != null)
                && (dropTargetDragEvent.isDataFlavorSupported(new DataFlavor(Block.class,
                        "BlockTemplate")));
    }

    /**
     * Moves the preview figure created in dragEnter along with the cursor, snapping it to the
     * view's constrainer when one is set.
     */
    public void dragOver(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView view) {
        /* allow insertion only if the editor is activated. Cancel drag otherwise. */
        if (view.getEditor().isActivated()) {
            if (acceptDragAndDrop(dropTargetDragEvent)) {
                // get the cursor location and map to model coordinates
                Point clickPoint = new Point(dropTargetDragEvent.getLocation());
                if (view.getZoomManager() != null) {
                    clickPoint = view.getZoomManager().convertDisplayToModelCoordinates(clickPoint);
                }
                int x = clickPoint.getLocation().x;
                int y = clickPoint.getLocation().y;
                // shift the point by a fixed offset unless a grid with a step of at least 40 is used
                if (!(view.getConstrainer() instanceof LogoGridConstrainer)
                        || ((LogoGridConstrainer) view.getConstrainer()).getStepX() < 40) {
                    x -= 12;
                    y -= 15;
                }
                // move the start point of the graphics figure to the snapped grid point
                if (view.getConstrainer() != null) {
                    Point snappedPoint = view.getConstrainer().constrainPoint(
                            new Point(x, y));
                    fDragBlockFigure.moveAlignmentAnchorTo(snappedPoint);
                } else {
                    fDragBlockFigure.moveAlignmentAnchorTo(clickPoint);
                }
                /* force a redraw */
                view.checkDamage();
            } else {
                dropTargetDragEvent.rejectDrag();
            }
        } else {
            dropTargetDragEvent.rejectDrag();
        }
    }

    /**
     * Removes the preview figure and its temporary block from the diagram that holds it. Nulling
     * the field turns repeated exits into no-ops and lets a new dragEnter start over.
     */
    public void dragExit(DropTargetEvent dropTargetEvent, LogoDrawingView view) {
        if (fDragBlockFigure != null) {
            view.remove(fDragBlockFigure);
            // Hint for deleting in model : We use the block figure as a dummy with its block inside.
            // This was a block created on the fly in the dragEnter method.
            // So, it is safe here to remove this block and the block figure.
            fDragBlockFigure.getBlock().getWiringDiagram().deleteBlock(fDragBlockFigure.getBlock());
            view.checkDamage();
            fDragBlockFigure = null;
        }
    }

}
