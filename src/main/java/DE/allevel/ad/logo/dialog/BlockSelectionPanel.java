/*
 * Shows a list of blocks as a Swing tree with a name filter field, two sort buttons and
 * highlighting, and reports selection changes to registered BlockSelectionListener objects. The
 * block list comes in through a constructor or setBlocks. loadFieldContents then creates the node
 * tables and the tree model, and later filter edits and sort actions rebuild the children of that
 * model's root through reorderBlocks and recreateBlockTree. The tree's ExtendedTreeSelectionModel
 * calls selectionWillChange and valueChanged, which turn the old and new selection into
 * selectionLost and selectionGained notifications. The cell renderer reads the panel's comment
 * manager, input names manager and highlighted-block set to build each row.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel for selecting a block.
 */
public class BlockSelectionPanel extends DataInputPanel implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {
    /**
     * Interface for listening to BlockSelectionDialog selection events. */
    public interface BlockSelectionListener {
        /** Called if a BlockSelectionDialog considers a particular block as no longer selected.
         *
         * @param block the block that lost the selection
         */
        void selectionLost(Block block) throws PropertyVetoException;

        /** Called if a BlockSelectionDialog considers a particular block as selected. */
        void selectionGained(Block block);
    }

    /**
     * Draws group nodes with their localized group name. Block nodes get a short localized name,
     * an optional input-name suffix, a scaled icon, a highlight colour and a tooltip. Other nodes
     * keep the default rendering. The same component is returned for every row, so a row's text,
     * icon and colours come from the super call plus the settings below.
     */
    protected class BlockTreeCellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {

            // Use the default look of the cell renderer
            super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

            // Extract the corresponding node of the tree
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // If node belongs to a block group, show its localized name
            if (node.getUserObject() instanceof BlockGroup) {
                BlockGroup renderedBlockGroup = (BlockGroup) node.getUserObject();
                setText(renderedBlockGroup.getLocalizedName()); // Use localized name
            }

            // If node belongs to a block, show its name
            if (node.getUserObject() instanceof Block) {
                Block renderedBlock = (Block) node.getUserObject();
                String blockDescription = renderedBlock.getLocalizedName(true); // A short description of the block
                /* An input name, if defined, is shown as suffix of the description */
                if (fInputNamesManager != null) {
                    String ioName = fInputNamesManager.getInputName(renderedBlock.getNumberString());
                    // Example: for a description "Block A" and the input name "Pump", the row text
                    // becomes "Block A - Pump"; an empty input name leaves "Block A".
                    if (!ioName.equals("")) {
                        StringBuffer buff = new StringBuffer(40);
                        buff.append(blockDescription).append(" - ").append(ioName);
                        blockDescription = buff.toString();
                    }
                }

                setText(blockDescription); // Use block description as text

                // Runs after the super call, so the highlight colour overrides the selected or
                // unselected foreground chosen there.
                if (isBlockHighlighted(renderedBlock))
                    setForeground(HIGHLIGHTED_COLOR);

                // The icon is fetched from ImageScaleUtil on each paint, using the block's icon
                // name at the block-tree zoom scale, and replaces the default leaf icon.
                ImageIcon icon = ImageScaleUtil.getInstance().getScaleIcon(renderedBlock.getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE);
                setIcon(icon);
                // Tooltips are only set when a comment manager exists; the text is either the
                // block's comment text or the row text built above.
                if (fCommentManager != null) {
                    CommentParameter commentParameter = fCommentManager.getCommentParameter(renderedBlock);
                    if (!commentParameter.equals("")) setToolTipText(commentParameter.getText());
                    else setToolTipText(getText());

                }
            }

            return this;
        }


        /**
         * Writes the outer panel's fInputNamesManager, so the setting applies to the whole panel,
         * not only to this renderer.
         */
        public void setInputNamesManager(InputNamesManager inputNamesManager) {
            fInputNamesManager = inputNamesManager;
        }

        /**
         * Override method, so that a custom tooltip position can be set
         */
        public Point getToolTipLocation(MouseEvent event) {
            // Returns the renderer's current location instead of the JComponent default, which is
            // null and lets the tooltip manager choose a position near the mouse.
            return getLocation();
        }

        /**
         * Returns the text string that should be used for the tool tip (most recently displayed).
         */
        public String getToolTipText() {
            return super.getToolTipText();
        }
        /*
        * calculates the preferred size of the block tree <br>
        * combines the defined minimimum with the standard height to get an additional space between blocks
        * */

        public Dimension getPreferredSize() {
            // The tree's row height is 0, so each row takes this preferred height; adding 2 to the
            // minimum height gives every block row 2 extra pixels, and the width is the minimum
            // width.
            return new Dimension(getMinimumSize().width, getMinimumSize().height + 2);

        }
    }
    ;

    // User interface variables
    private JScrollPane ivjJScrollPane1 = null;
    private JLabel ivjAvailableBlocksLbl = null;
    private JLabel ivjBlockNameLbl = null;
    private JTextField ivjBlockNameTf = null;
    private JTree ivjBlockTree = null;
    /**
     * Four sort modes stored in fSortBlockOrder. Each sort button toggles between the ascending
     * and descending value of its own pair. Pressing a button while the other pair is active
     * switches to its ascending value.
     */
    private final static int SORT_BLOCKS_BY_NAME_ASC = 0;
    private final static int SORT_BLOCKS_BY_NAME_DESC = 1;
    private final static int SORT_BLOCKS_BY_NUMBER_ASC = 2;
    private final static int SORT_BLOCKS_BY_NUMBER_DESC = 3;
    /**
     * Starts at name ascending and setDefaultSortOrder resets it to that value; reorderBlocks
     * reads it to pick the sort call and the button icons.
     */
    private int fSortBlockOrder = SORT_BLOCKS_BY_NAME_ASC;
    private JButton ivjNameSortBtn = null;
    private JButton ivjNumberSortBtn = null;
    //----------------------------------
    private WiringDiagram fWiringDiagram;
    /**
     * initialize sets this to true, so by default all blocks appear directly under a hidden root.
     * setFlat(false) with a wiring diagram makes createTreeModel build the group hierarchy
     * instead. It must be set before loadFieldContents to take effect.
     */
    private boolean fFlat;
    /**
     * Source list read by createTreeModel and by every reorderBlocks call; each element is cast to
     * Block, and the list must be set before either runs.
     */
    protected List fBlocks;                    /* list of block objects */
    /**
     * Maps each Block to its current tree node. It is created by loadFieldContents, overwritten
     * entry by entry on every rebuild, and used by setSelectedBlock to find the node to select.
     */
    protected Hashtable blocksNodesTable;        /* dictionary of tree nodes for blocks */
    /**
     * Maps BlockGroup objects to their nodes; filled only when createTreeModel builds the non-flat
     * group tree.
     */
    protected Hashtable fBlockGroupNodeDict;            /* dictionary of tree nodes for block groups */

    /*
     * CommentManager providing the block comments shown as tooltips.
     */
    protected CommentManager fCommentManager;

    /**
     * Created lazily with capacity 3 by getBlockSelectionListeners; addBlockSelectionListener
     * rejects duplicates.
     */
    protected Vector fBlockSelectionListeners;
    public final static Color HIGHLIGHTED_COLOR = Color.blue;
    /**
     * Blocks the renderer draws in HIGHLIGHTED_COLOR; created lazily, and membership is tested
     * with the blocks' equals method.
     */
    protected Vector fHighlightedBlocks;
    /**
     * Optional; when null, rows show no input-name suffix.
     */
    private InputNamesManager fInputNamesManager;
    //----------------------------------

    public BlockSelectionPanel() {
        // Every constructor runs initialize first, so the components exist before any list or
        // manager is stored; the tree has no block nodes until loadFieldContents is called.
        initialize();
    }

    public BlockSelectionPanel(List blocks) {
        initialize();
        fBlocks = blocks;
    }

    public BlockSelectionPanel(List blocks, WiringDiagram wiringDiagram) {
        initialize();
        fBlocks = blocks;
        fWiringDiagram = wiringDiagram;
    }

    /**
     * Takes the comment manager, input names manager and wiring diagram from the drawing, which
     * must not be null.
     */
    public BlockSelectionPanel(List blocks, LogoDrawing logoDrawing) {
        this(blocks);
        fCommentManager = logoDrawing.getCommentManager();
        fInputNamesManager = logoDrawing.getInputNamesManager();
        fWiringDiagram = logoDrawing.getWiringDiagram();
    }

    /**
     * Wraps the text in html tags and turns each newline into a br tag, so a multi-line text shows
     * as several lines in a Swing tooltip; "a\nb" becomes "<html>a<br>b</html>".
     */
    private String makeHtmlTooltip(String tooltip) {
        return "<html>" + Util.replaceString(tooltip, "\n", "<br>") + "</html>";
    }

    public BlockSelectionPanel(List blocks, CommentManager commentManager) {
        this(blocks);
        fCommentManager = commentManager;
    }

    public BlockSelectionPanel(List blocks, CommentManager commentManager, InputNamesManager inputNamesManager) {
        this(blocks);
        fCommentManager = commentManager;
        fInputNamesManager = inputNamesManager;
    }

    /**
     * A listener that is already registered is ignored, so each listener is notified at most once
     * per event.
     */
    public void addBlockSelectionListener(BlockSelectionListener l) {
        if (!getBlockSelectionListeners().contains(l))
            getBlockSelectionListeners().addElement(l);
    }

    /**
     * Adding an already highlighted block changes nothing; the repaint makes the renderer pick up
     * the new colour at once.
     */
    public void addHighlightedBlock(Block block) {
        if (!getHighlightedBlocks().contains(block))
            getHighlightedBlocks().add(block);
        getBlockTree().repaint();
    }

    private void blockNameTextField_keyPressed(java.awt.event.KeyEvent keyEvent) {
        // The arrow keys in the filter field move the tree selection to the next or previous block
        // while focus stays in the field; other keys edit the text, and those changes reach
        // documentEvent.
        if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) findAgain(true);
        else if (keyEvent.getKeyCode() == KeyEvent.VK_UP) findAgain(false);
    }

    public boolean checkFieldContents() {
        // Rejects the panel's input when nothing is selected or when a group node is selected,
        // since getSelectedBlock returns null in both cases.
        if (getSelectedBlock() == null) {
            JOptionPane.showMessageDialog(this, Language.getString("dialog.blockSelectionPanel.info.selectABlock", "Please select a block."),
                    Language.getString("dialog.blockSelectionPanel.title", "Select block"), JOptionPane.INFORMATION_MESSAGE);

            return false;
        }

        return true;
    }

    /**
     * reorder blocks, if block name filter is changed<br>
     * select the first node of the <b>current block tree</b>, after updating filter */
    public void documentEvent(javax.swing.event.DocumentEvent de) {
        reorderBlocks(); //update blocks
        // After a rebuild, the first remaining block is selected so it can be accepted at once; if
        // the filter leaves no blocks, no node is selected here.
        if (((DefaultMutableTreeNode) getBlockTree().
                getModel().
                getRoot()).getChildCount() > 0) { // if the root is not empty
            selectTreeNode((DefaultMutableTreeNode) ((DefaultMutableTreeNode) getBlockTree().
                    getModel().
                    getRoot()).getFirstChild());// select the first child of the root
        }
    }

    /**
     * Selecting, expanding and scrolling make the node visible even inside a collapsed group. A
     * null node clears the selection, and through valueChanged that notifies listeners with a null
     * block.
     */
    private void selectTreeNode(DefaultMutableTreeNode node) {
        if (node != null) {//test if node exists
            TreePath blockPath = new TreePath(node.getPath());
            getBlockTree().setSelectionPath(blockPath);
            getBlockTree().expandPath(blockPath);
            getBlockTree().scrollPathToVisible(blockPath);
        } else getBlockTree().setSelectionPath(null);
    }

    private void findAgain(boolean isDown) {
        //get the selected node or the root
        DefaultMutableTreeNode selectedNode = null;
        // Starts from the selected node, or from the root when nothing is selected; the root is
        // never a block node, so its index below is -1.
        TreePath selectionPath = getBlockTree().getSelectionPath();
        if (selectionPath != null)
            selectedNode = (DefaultMutableTreeNode) getBlockTree().getSelectionPath().getLastPathComponent();
        else
            selectedNode =
                    (DefaultMutableTreeNode) getBlockTree().getModel().getRoot();
        //get only the blocks of the tree
        Enumeration nodeEnum =
                ((DefaultMutableTreeNode) getBlockTree().getModel().getRoot()).depthFirstEnumeration();
        // Collects block nodes in depth-first (post-order) order and skips group nodes and the
        // root, so stepping moves only between blocks.
        Vector blockNodeVector = new Vector();
        while (nodeEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeEnum.nextElement();
            if (node.getUserObject() instanceof Block)
                blockNodeVector.add(node);
        }
        if (blockNodeVector.isEmpty())
            return;
        // indexOf gives -1 when the selection is not a block node, such as a group node; the
        // formula then treats that selection as lying before the first block.
        int offset = 0;
        if (selectedNode != null)
            offset = blockNodeVector.indexOf(selectedNode);
        //calculates the index: forward and backward, wrapping around at both ends
        int index =
                isDown ? (offset + 1) % blockNodeVector.size() : (((offset <= 0) ?
                        blockNodeVector.size() :
                        offset) - 1) % blockNodeVector.size();
        // Example with five blocks. From index 2, down gives 3 and up gives 1. From index 4, down
        // wraps to 5 % 5 = 0. From index 0 or -1, up gives (5 - 1) % 5 = 4, the last block. From
        // -1, down gives 0.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) blockNodeVector.elementAt(index);
        //finaly select the node
        selectTreeNode(node);
    }

    public void fireSelectionGainedEvent(Block selectedBlock) {
        // If someone is listening...
        Vector l;
        int i;
        if (!getBlockSelectionListeners().isEmpty()) {
            // Copying the listener list under the panel lock lets a listener add or remove
            // listeners during notification without disturbing this loop.
            synchronized (this) {
                l = (Vector) getBlockSelectionListeners().clone();// ...synchronize and get a clone of the listeners vector.
                i = 0;
            }
            for (; i < l.size(); i++) {
                BlockSelectionListener bsl = (BlockSelectionListener) l.elementAt(i);
                bsl.selectionGained(selectedBlock);// notify the listener
            }
            // Layout and painting are refreshed only when at least one listener was notified.
            getJScrollPane1().revalidate();
            getJScrollPane1().repaint();
            revalidate();
            repaint();

        }
    }

    /**
     * Uses the same copy-then-notify pattern as fireSelectionGainedEvent. A PropertyVetoException
     * from any listener ends the loop, so later listeners are not told, and it passes on to the
     * caller.
     */
    public void fireSelectionLostEvent(Block selectedBlock) throws PropertyVetoException {
        Vector l;
        int i;
        if (!getBlockSelectionListeners().isEmpty()) {
            synchronized (this) {
                l = (Vector) getBlockSelectionListeners().clone();
                i = 0;
            }
            for (; i < l.size(); i++) {
                BlockSelectionListener bsl = (BlockSelectionListener) l.elementAt(i);
                bsl.selectionLost(selectedBlock);
            }
        }
    }

    private JLabel getAvailableBlocksLbl() {

        if (ivjAvailableBlocksLbl == null) {
            ivjAvailableBlocksLbl = new JLabel();
            ivjAvailableBlocksLbl.setName("AvailableBlocksLbl");
            // Initial text; setLabels replaces it with the localized string.
            ivjAvailableBlocksLbl.setText("Verfügbare Blöcke");
        }
        return ivjAvailableBlocksLbl;
    }

    private JLabel getBlockNameLbl() {
        if (ivjBlockNameLbl == null) {
            ivjBlockNameLbl = new JLabel();
            ivjBlockNameLbl.setName("BlockNameLbl");
            ivjBlockNameLbl.setText("Blockname");
        }
        return ivjBlockNameLbl;
    }

    private JTextField getBlockNameTf() {
        if (ivjBlockNameTf == null) {
            ivjBlockNameTf = new JTextField();
            // The width LayoutUtils.RASTER_10 matches the tree scroll pane's width set in
            // getJScrollPane1, so the field and the tree line up.
            ivjBlockNameTf.setPreferredSize(new Dimension(LayoutUtils.RASTER_10, RasterConstants.JTEXT_FIELD_HEIGHT));
            ivjBlockNameTf.setName("BlockNameTf");
        }
        return ivjBlockNameTf;
    }

    private JButton getNameSortBtn() {
        if (ivjNameSortBtn == null) {
            ivjNameSortBtn = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("SortNameASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
            ivjNameSortBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
            ivjNameSortBtn.setName("NameSortBtn");
        }
        ivjNameSortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // From name ascending this goes to name descending; from any other order it goes
                // to name ascending. reorderBlocks then sorts, filters and updates both icons.
                if (fSortBlockOrder == SORT_BLOCKS_BY_NAME_ASC)
                    fSortBlockOrder = SORT_BLOCKS_BY_NAME_DESC;
                else
                    fSortBlockOrder = SORT_BLOCKS_BY_NAME_ASC;
                reorderBlocks();
            }
        });
        ivjNameSortBtn.setToolTipText(Language.getString("dialog.gotoBlock.sortBlocksByName", "Sort blocks by name"));
        return ivjNameSortBtn;
    }

    private JButton getNumberSortBtn() {
        if (ivjNumberSortBtn == null) {
            ivjNumberSortBtn = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("SortNumberASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
            ivjNumberSortBtn.setName("NumberSortBtn");
            ivjNumberSortBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
        }
        ivjNumberSortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // From number ascending this goes to number descending; from any other order it
                // goes to number ascending, then reorderBlocks rebuilds the tree.
                if (fSortBlockOrder == SORT_BLOCKS_BY_NUMBER_ASC) {
                    fSortBlockOrder = SORT_BLOCKS_BY_NUMBER_DESC;
                } else
                    fSortBlockOrder = SORT_BLOCKS_BY_NUMBER_ASC;
                reorderBlocks();

            }
        });
        ivjNumberSortBtn.setToolTipText(Language.getString("dialog.gotoBlock.sortBlocksByNumber", "Sort blocks by number"));
        return ivjNumberSortBtn;
    }

    /**
     * Returns the live vector, not a copy, so a caller that changes it changes the registered
     * listeners.
     */
    public Vector getBlockSelectionListeners() {
        if (fBlockSelectionListeners == null) {
            fBlockSelectionListeners =
                    new Vector(3);
        }
        return fBlockSelectionListeners;
    }

    /**
     * Looks the block up in blocksNodesTable, which exists only after loadFieldContents; a block
     * without a node yields null and clears the selection.
     */
    public void setSelectedBlock(Block block) {
        //test if the block can be found in the table
        if (block != null) selectTreeNode((DefaultMutableTreeNode) blocksNodesTable.get(block));
        else selectTreeNode(null); // set no selection
    }

    private JTree getBlockTree() {
        if (ivjBlockTree == null) {
            // Tree subclass that filters mouse events before they reach the tree's UI and
            // listeners.
            class JTreeExtended extends JTree {
                boolean firstClick =
                        true;
                boolean firstRelease =
                        true;

                void dispatchEventImpl(java.awt.AWTEvent e) {

                    super.dispatchEvent(e);
                }

                /*
                 * consume mouse release events while firstClick is set
                 */
                protected void processMouseEvent(java.awt.event.MouseEvent e) {
                    // While firstClick is true, a mouse release is consumed and not passed on, so
                    // only presses and other events go on to the mouse listeners added below;
                    // firstRelease records that a release was dropped.
                    if ((e.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED) && firstClick) {
                        firstRelease =
                                false;
                        e.consume();
                        return;
                    }
                    super.processMouseEvent(e);
                }
            }
            ;

            ivjBlockTree = new JTreeExtended();
            ivjBlockTree.setName("BlockTree");
            ivjBlockTree.setBounds(0, 0, 78, 72);
            // The extended selection model calls selectionWillChange on this panel before a change
            // and valueChanged after it; single selection keeps at most one selected path.
            ExtendedTreeSelectionModel selectionModel = new ExtendedTreeSelectionModel();
            selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            ivjBlockTree.setSelectionModel(selectionModel);
            // A row height of zero lets each row use the renderer's preferred height, see
            // BlockTreeCellRenderer.getPreferredSize.
            ivjBlockTree.setRowHeight(0);
            selectionModel.addTreeSelectionListener(this);
            // Every insert, removal or attribute change in the filter text triggers documentEvent,
            // which rebuilds and refilters the tree. One setText call can therefore cause two
            // rebuilds: one for the removal and one for the insert.
            getBlockNameTf().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                public void changedUpdate(DocumentEvent de) {
                    documentEvent(de);
                }

                public void removeUpdate(DocumentEvent de) {
                    documentEvent(de);
                }

                public void insertUpdate(DocumentEvent de) {
                    documentEvent(de);
                }
            });
            ivjBlockTree.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    // Returns at once when the currently selected node is not a leaf, such as a
                    // group node, so double-clicking then does not accept the dialog.
                    if ((ivjBlockTree.getSelectionPath() != null) && !((TreeNode) getBlockTree().
                            getSelectionPath().getLastPathComponent()).
                            isLeaf()) return;
                    // A double press clicks the enclosing dialog's default button; outside a
                    // JDialog nothing happens.
                    if (me.getClickCount() == 2) {
                        JDialog dialog = (JDialog) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JDialog.class, ivjBlockTree);
                        if (dialog != null)
                            dialog.getRootPane().getDefaultButton().doClick();
                    }
                }
            });
            // Enter on the focused tree also clicks the dialog's default button, without the leaf
            // check done for the mouse.
            ivjBlockTree.registerKeyboardAction(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    JDialog dialog = (JDialog) javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JDialog.class, ivjBlockTree);
                    if (dialog != null)
                        dialog.getRootPane().getDefaultButton().doClick();
                }
            },
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), javax.swing.
                            JComponent.WHEN_FOCUSED);
            getBlockNameTf().addKeyListener(new KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent keyEvent) {
                    blockNameTextField_keyPressed(keyEvent);
                }
            });
            // A JTree only shows its renderer's tooltips after it is registered with the shared
            // ToolTipManager.
            javax.swing.ToolTipManager.sharedInstance().registerComponent(ivjBlockTree);
        }
        return ivjBlockTree;
    }

    public Vector getHighlightedBlocks() {
        if (fHighlightedBlocks == null)
            fHighlightedBlocks =
                    new Vector();
        return fHighlightedBlocks;
    }

    private JScrollPane getJScrollPane1() {
        if (ivjJScrollPane1 == null) {
            ivjJScrollPane1 = new JScrollPane();
            ivjJScrollPane1.setName("JScrollPane1");
            // The tree is the scroll pane's viewport view; the pane's preferred width matches the
            // filter field (LayoutUtils.RASTER_10), and its height is RASTER_12.
            getJScrollPane1().setViewportView(getBlockTree());
            getJScrollPane1().
                    setPreferredSize(new Dimension(LayoutUtils.RASTER_10, LayoutUtils.RASTER_12));
        }
        return ivjJScrollPane1;
    }

    /**
     * Returns null when nothing is selected or when the selected node holds a group or another
     * non-block object.
     */
    public Block getSelectedBlock() {
        Block block = null;
        TreePath selectionPath = getBlockTree().getSelectionPath();
        if (selectionPath != null) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
            if (selectedNode != null && selectedNode.getUserObject() instanceof Block)
                block = (Block) selectedNode.getUserObject();
        }
        return block;
    }

    public String getTitle() {
        return Language.getString("dialog.blockSelectionPanel.title", "Select block");
    }

    private void initialize() {
        // Flat mode is the default for every constructor; it only takes effect when
        // loadFieldContents builds the model.
        setFlat(true);
        setName("BlockSelectionDialog");
        setLayout(new BorderLayout());
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.blockselection", "Block Selection");
        VerticalRasterPanel contenPanel = new VerticalRasterPanel();
        titlePanel.getContentPane().add(contenPanel);
        LeftHorizontalRasterPanel left = new LeftHorizontalRasterPanel();
        left.add(getBlockNameLbl());
        contenPanel.add(left);
        contenPanel.add(getBlockNameTf());

        LeftHorizontalRasterPanel horizontalRasterPanel = new LeftHorizontalRasterPanel();
        JToolBar toolbarPanel = new JToolBar();
        toolbarPanel.setFloatable(false);
        toolbarPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        toolbarPanel.add(getNameSortBtn());
        toolbarPanel.add(getNumberSortBtn());
        horizontalRasterPanel.add(getAvailableBlocksLbl());
        horizontalRasterPanel.addHorizontalRasterGaps(3);
        horizontalRasterPanel.add(toolbarPanel);
        contenPanel.add(horizontalRasterPanel);

        contenPanel.add(getJScrollPane1());

        // The tree and its filter-field listeners were already created through getJScrollPane1
        // above, before the renderer is set here.
        getBlockTree().setCellRenderer(new BlockTreeCellRenderer());
        add(titlePanel, BorderLayout.CENTER);
    }

    /**
     * Uses Vector.contains, so highlighting is decided by equals, not by identity.
     */
    public boolean isBlockHighlighted(Block block) {
        return getHighlightedBlocks().contains(block);
    }
    /*
    * in non-flat mode the root node is the block group available for the hardware of the wiring diagram
    * */

    protected TreeModel createTreeModel() {
        // Builds a fresh root. blocksNodesTable and fBlockGroupNodeDict must already exist, and
        // loadFieldContents creates them just before calling this.
        ProgrammingLanguage language = null;
        WiringDiagram wd = getWiringDiagram();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(); // empty node; only to be returned

        // The group tree is built only when flat mode is off and a wiring diagram exists;
        // otherwise the empty root is hidden and blocks appear as top-level rows.
        if (!fFlat && wd != null) { // no flat representaiton is wanted and a wiring diagramm exists
            language = wd.getProgrammingLanguage();
            BlockGroup rootBlockGroup = language.getAvailableBlockGroups(wd.getHardware());
            rootNode = createNodeForGroup(rootBlockGroup); // represent blocks according to HW family
            fBlockGroupNodeDict.put(rootBlockGroup, rootNode); // insert the root into the table
        } else
            getBlockTree().setRootVisible(false);// set root invisible

        //now the blocks comes to the game
        Object[] aObjects = fBlocks.toArray(); //convert to a array of objects
        Block[] aBlocks = new Block[aObjects.length];
        for (int i = 0; i < aBlocks.length; i++)
            aBlocks[i] = (Block) aObjects[i];
        // Uses the same sort call as the default name-ascending case in reorderBlocks, so the
        // first model matches the order the sort buttons show initially.
        Block.sortForBlockNumber(aBlocks); // sorts the blocks
        //test for each available blocks
        for (int x = 0; x < aBlocks.length; x++) {
            DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(aBlocks[x]); // creat a tree node
            blocksNodesTable.put(aBlocks[x], blockNode); // put the created node in the table
            blockNode.setAllowsChildren(false); // does not have childrens
            // Blocks are always added directly under the root, even when group nodes exist; no
            // block is placed inside a group here.
            rootNode.add(blockNode); // add to the current tree
        }
        return new DefaultTreeModel(rootNode);
    }

    /**
     * sort and filter the blocks according to the current sort order and block name filter
     */
    private void reorderBlocks() {
        // The model object stays the same; only the root's children are replaced, and
        // recreateBlockTree clears them again before adding.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getBlockTree().getModel().getRoot();
        rootNode.removeAllChildren();
        Object[] aObjects = fBlocks.toArray();
        Block[] aBlocks = new Block[aObjects.length];
        for (int i = 0; i < aBlocks.length; i++)
            aBlocks[i] = (Block) aObjects[i];

        // Each case sorts the copied array and sets its own button's icon to the chosen direction.
        // It resets the other button to its ascending icon. Sorting the copy leaves fBlocks in its
        // original order.
        switch (fSortBlockOrder) {
            case SORT_BLOCKS_BY_NAME_ASC: //order by name
                Block.sortForBlockNumber(aBlocks);
                ivjNameSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNameASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                ivjNumberSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNumberASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                break;
            case SORT_BLOCKS_BY_NAME_DESC:
                Block.sortForBlockNumberPrefixDesc(aBlocks); //sort after name-descending
                ivjNameSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNameDesc.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                ivjNumberSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNumberASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                break;
            case SORT_BLOCKS_BY_NUMBER_ASC: //order by number
                Block.sortForOnlyBlockNumber(aBlocks, true);
                ivjNumberSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNumberASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                ivjNameSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNameASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                break;
            case SORT_BLOCKS_BY_NUMBER_DESC:
                Block.sortForOnlyBlockNumber(aBlocks, false);
                ivjNumberSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNumberDesc.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                ivjNameSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNameASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
                break;
        }
        // Filtering runs after sorting, so the filter text and the sort order are applied together
        // on every rebuild.
        recreateBlockTree(aBlocks);
    }

    /*
    * recreate block tree after reordering */
    private void recreateBlockTree(Block[] aBlocks) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getBlockTree().getModel().getRoot();
        rootNode.removeAllChildren();
        //test for each available blocks
        //parse wildcards
        String text = getBlockNameTf().getText().toLowerCase();
        // An empty filter keeps ".*", which matches every name, including an empty one.
        String regex = ".*";
        if (!text.equals("")) {
            // The filter text is turned into a regex: "*" matches any run of characters and "?"
            // matches zero or one character. The trailing ".*" makes the text act as a prefix,
            // because String.matches must match the whole name. All other characters match
            // themselves. For example, "a?d" matches "and" and "ad..." but not "band".
            regex = Pattern.quote(text).replace("*", "\\E.*\\Q").replace("?", "\\E.?\\Q") + ".*";
        }

        // The match ignores case because both the name and the filter text are lowercased.
        for (int x = 0; x < aBlocks.length; x++) {
            //test for same name
            if (aBlocks[x].getLocalizedName(true).toLowerCase().matches(regex)) {
                // Overwrites this block's entry so setSelectedBlock finds the new node.
                DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(aBlocks[x]);
                blocksNodesTable.put(aBlocks[x], blockNode);
                blockNode.setAllowsChildren(false);
                rootNode.add(blockNode);
            }
        }
        // updateUI reinstalls the tree UI, which rereads the changed children; no tree model event
        // is fired for them.
        getBlockTree().updateUI();
    }

    /**
     * Removes a node that allows children but has none, then checks its parent the same way, so
     * groups left empty from the bottom up are removed in a chain. The root has no parent and is
     * kept, and block nodes are kept because they do not allow children.
     */
    private void deleteEmptyTreeNodes(DefaultMutableTreeNode node) {
        if (Global.debug) System.out.println(node.getUserObject());
        if (node.getAllowsChildren() && node.isLeaf()) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            if (parent != null) {
                parent.remove(node);
                deleteEmptyTreeNodes(parent);
            }
        }
    }

    /**
     * Recurses over the group's elements and creates nodes only for nested groups; blocks inside a
     * group are not added here. Each group node is registered in fBlockGroupNodeDict.
     */
    private DefaultMutableTreeNode createNodeForGroup(BlockGroup blockGroup) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(blockGroup);
        fBlockGroupNodeDict.put(blockGroup, node);
        for (int i = 0; i < blockGroup.getElementCount(); i++)
            if (blockGroup.getElementAt(i) instanceof BlockGroup)
                node.add(createNodeForGroup((BlockGroup) blockGroup.getElementAt(i)));
        return node;
    }

    /**
     * Must run before any filter change, sort or setSelectedBlock call, because those use
     * blocksNodesTable. It replaces both node tables and installs a newly built model, so all
     * earlier nodes are dropped.
     */
    public void loadFieldContents() {
        blocksNodesTable = new Hashtable(50);
        fBlockGroupNodeDict = new Hashtable(15);
        getBlockTree().setModel(createTreeModel());
    }

    public void removeBlockSelectionListener(BlockSelectionListener l) {
        getBlockSelectionListeners().removeElement(l);
    }

    /**
     * Removing a block that is not highlighted only triggers a repaint.
     */
    public void removeHighlightedBlock(Block block) {
        getHighlightedBlocks().remove(block);
        getBlockTree().repaint();
    }

    /**
     * Called by ExtendedTreeSelectionModel before the selection changes. Nothing is fired when
     * there was no previous selection, and a previously selected group is not reported.
     */
    public void selectionWillChange(TreeSelectionEvent tse) throws PropertyVetoException {
        if (tse.getOldLeadSelectionPath() == null) return;
        DefaultMutableTreeNode oldSelectedNode = (DefaultMutableTreeNode) tse.getOldLeadSelectionPath().getLastPathComponent();
        if (oldSelectedNode.getUserObject() instanceof Block)
            fireSelectionLostEvent((Block) oldSelectedNode.getUserObject());
    }

    /**
     * Replaces the list and clears the filter. If the field held text, the removal fires
     * documentEvent, which rebuilds the tree from the new list. Otherwise the tree changes only at
     * a later loadFieldContents, filter edit or sort.
     */
    public void setBlocks(List blocks) {
        fBlocks = blocks;
        getBlockNameTf().setText("");
    }

    public void setFocus() {
        getBlockNameTf().requestFocus();
    }

    /**
     * Sets the localized label texts; the second lookup falls back to the key itself.
     */
    public void setLabels() {
        getBlockNameLbl().setText(Language.getString("dialog.gotoBlock.blockName", "Block Name:"));
        getAvailableBlocksLbl().setText(Language.getString("dialog.gotoBlock.availableBlocks", "dialog.gotoBlock.availableBlocks"));
    }

    /**
     * Fires selectionGained on every change, with null when the selection is cleared or a
     * non-block node becomes selected, so listeners must accept a null block.
     */
    public void valueChanged(TreeSelectionEvent tse) {
        Block selectedBlock = null;
        if (tse.getNewLeadSelectionPath() != null) {
            DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode) tse.getNewLeadSelectionPath().getLastPathComponent();
            if (newSelectedNode.getUserObject() instanceof Block)
                selectedBlock = (Block) newSelectedNode.getUserObject();
        }
        fireSelectionGainedEvent(selectedBlock);
    }

    public WiringDiagram getWiringDiagram() {
        return fWiringDiagram;
    }

    public void setWiringDiagram(WiringDiagram wiringDiagram) {
        fWiringDiagram = wiringDiagram;
    }

    public boolean isFlat() {
        return fFlat;
    }

    public void setFlat(boolean flat) {
        fFlat = flat;
    }

    /**
     * Only resets the stored order; the tree and the icons change at the next reorderBlocks, or
     * through setDefaultSortBtnText for the icons.
     */
    public void setDefaultSortOrder() {
        fSortBlockOrder = SORT_BLOCKS_BY_NAME_ASC;
    }

    /**
     * Puts both buttons back to their ascending icons without sorting again; initialize has
     * already created both buttons.
     */
    public void setDefaultSortBtnText() {
        ivjNameSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNameASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        ivjNumberSortBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("SortNumberASC.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
    }
}
