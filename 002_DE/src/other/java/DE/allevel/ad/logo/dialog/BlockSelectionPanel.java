/*
 * Presents a Swing panel in which the user picks one block from a list, using a filter text field,
 * two sort toggle buttons and a tree of block nodes. The tree's renderer adds input names, comment
 * tooltips and a highlight colour to each block. Callers construct the panel with a block list and
 * then call loadFieldContents, which creates the block-to-node tables and the first tree model
 * sorted by block number; nothing tree-related works before that call. After that, every filter
 * edit or sort click goes through reorderBlocks and recreateBlockTree, which empty the existing
 * root and refill it with the blocks whose names match. Selection changes reach registered
 * BlockSelectionListener objects as a lost event for the previous block and a gained event for the
 * new one, and Enter or a double click presses the enclosing dialog's default button.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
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

import javax.swing.Box;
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

public class BlockSelectionPanel extends DataInputPanel implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {

    /**
     * Listener für Aktioinen innerhalb des Block Selection Panels.
     *
     */
    public static interface BlockSelectionListener {
        /**
         * Called with the block that is losing the selection; a PropertyVetoException thrown here
         * propagates out of fireSelectionLostEvent and selectionWillChange into the selection
         * model.
         */
        public void selectionLost(Block block) throws PropertyVetoException;

        /**
         * Receives null when the selection is cleared or lands on a group node, because
         * valueChanged passes null in those cases.
         */
        public void selectionGained(Block block);
    }

    /**
     * Draws group and block nodes, reading the panel's comment manager, input names manager and
     * highlight set through the enclosing instance.
     */
    protected class BlockTreeCellRenderer extends DefaultTreeCellRenderer {
        public BlockTreeCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean focused) {
            // The superclass call resets text, icon and foreground for each cell, so the highlight
            // colour set below does not carry over to later rows drawn with this same renderer
            // instance.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, focused);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (node.getUserObject() instanceof BlockGroup) {
                BlockGroup renderedBlockGroup = (BlockGroup)node.getUserObject();
                this.setText(renderedBlockGroup.getLocalizedName());
            }

            if (node.getUserObject() instanceof Block) {
                Block renderedBlock = (Block)node.getUserObject();
                String blockDescription = renderedBlock.getLocalizedName(true);
                if (BlockSelectionPanel.this.fInputNamesManager != null) {
                    String ioName = BlockSelectionPanel.this.fInputNamesManager.getInputName(renderedBlock.getNumberString());
                    // A non-empty input name is appended after a dash, so a block rendered as
                    // "Name" with input name "Pump" shows "Name - Pump"; an empty input name
                    // leaves the text unchanged.
                    if (!ioName.equals("")) {
                        StringBuffer buff = new StringBuffer(40);
                        buff.append(blockDescription).append(" - ").append(ioName);
                        blockDescription = buff.toString();
                    }
                }

                this.setText(blockDescription);
                // Highlighted blocks are drawn in HIGHLIGHTED_COLOR even when selected, replacing
                // the selection text colour the superclass set.
                if (BlockSelectionPanel.this.isBlockHighlighted(renderedBlock)) {
                    this.setForeground(HIGHLIGHTED_COLOR);
                }

                ImageIcon icon = Global.getIcon(renderedBlock.getIconName());
                this.setIcon(icon);
                // The tooltip is the block's comment text when it has one, otherwise the rendered
                // row text; without a comment manager no tooltip is set here. These texts only
                // appear because getBlockTree registers the tree with ToolTipManager.
                if (BlockSelectionPanel.this.fCommentManager != null) {
                    CommentParameter commentParameter = BlockSelectionPanel.this.fCommentManager.getCommentParameter(renderedBlock);
                    if (!"".equals(commentParameter.getText())) {
                        this.setToolTipText(commentParameter.getText());
                    } else {
                        this.setToolTipText(this.getText());
                    }
                }
            }

            return this;
        }

        /**
         * Writes the panel's field rather than a renderer field, so the new manager affects every
         * later render.
         */
        public void setInputNamesManager(InputNamesManager manager) {
            BlockSelectionPanel.this.fInputNamesManager = manager;
        }

        public Point getToolTipLocation(MouseEvent event) {
            return this.getLocation();
        }

        public String getToolTipText() {
            return super.getToolTipText();
        }

        /**
         * Rows are two pixels taller than the minimum size; since the tree's row height is set to
         * 0, each row takes its height from this value.
         */
        public Dimension getPreferredSize() {
            return new Dimension(this.getMinimumSize().width, this.getMinimumSize().height + 2);
        }
    }

    private JScrollPane ivjJScrollPane1 = null;
    private JLabel ivjAvailableBlocksLbl = null;
    private JLabel ivjBlockNameLbl = null;
    private JTextField ivjBlockNameTf = null;
    private JTree ivjBlockTree = null;
    private static final int SORT_BLOCKS_BY_NAME_ASC = 0;
    private static final int SORT_BLOCKS_BY_NAME_DESC = 1;
    private static final int SORT_BLOCKS_BY_NUMBER_ASC = 2;
    private static final int SORT_BLOCKS_BY_NUMBER_DESC = 3;
    /**
     * Holds one of the SORT_BLOCKS_ values 0 to 3 as a plain int; the sort buttons toggle it and
     * reorderBlocks switches on the literal values.
     */
    private int fSortBlockOrder = 0;
    private JButton ivjNameSortBtn = null;
    private JButton ivjNumberSortBtn = null;
    private WiringDiagram fWiringDiagram;
    /**
     * initialize sets this true, so the tree stays flat with a hidden root unless setFlat(false)
     * is called before loadFieldContents.
     */
    private boolean fFlat;
    /**
     * Source list for every rebuild; it must be non-null before loadFieldContents or any filter or
     * sort event, because each of those calls toArray on it.
     */
    protected List fBlocks;
    /**
     * Maps each Block to the tree node created for it in the most recent build; setSelectedBlock
     * looks nodes up here.
     */
    protected Hashtable blocksNodesTable;
    /**
     * Maps each BlockGroup to its node; it is filled only when createTreeModel builds the grouped
     * tree.
     */
    protected Hashtable fBlockGroupNodeDict;
    protected CommentManager fCommentManager;
    /**
     * Created lazily by getBlockSelectionListeners, so access goes through that getter.
     */
    protected Vector fBlockSelectionListeners;
    public static final Color HIGHLIGHTED_COLOR;
    /**
     * Created lazily by getHighlightedBlocks; membership in it decides the renderer's text colour.
     */
    protected Vector fHighlightedBlocks;
    private InputNamesManager fInputNamesManager;

    /**
     * initialize runs first in each constructor, so all components exist before any field is
     * assigned.
     */
    public BlockSelectionPanel() {
        this.initialize();
    }

    public BlockSelectionPanel(List blocks) {
        this.initialize();
        this.fBlocks = blocks;
    }

    public BlockSelectionPanel(List blocks, WiringDiagram wiringDiagram) {
        this.initialize();
        this.fBlocks = blocks;
        this.fWiringDiagram = wiringDiagram;
    }

    /**
     * Delegates to the list constructor, then takes the comment manager, input names manager and
     * wiring diagram from the drawing.
     */
    public BlockSelectionPanel(List blocks, LogoDrawing logoDrawing) {
        this(blocks);
        this.fCommentManager = logoDrawing.getCommentManager();
        this.fInputNamesManager = logoDrawing.getInputNamesManager();
        this.fWiringDiagram = logoDrawing.getWiringDiagram();
    }

    /**
     * Wraps the text in html tags and turns each newline into a br tag, so multi-line text shows
     * as separate lines in a Swing tooltip.
     */
    private String makeHtmlTooltip(String tooltip) {
        return "<html>" + Util.replaceString(tooltip, "\n", "<br>") + "</html>";
    }

    public BlockSelectionPanel(List blocks, CommentManager commentManager) {
        this(blocks);
        this.fCommentManager = commentManager;
    }

    public BlockSelectionPanel(List blocks, CommentManager commentManager, InputNamesManager inputNamesManager) {
        this(blocks);
        this.fCommentManager = commentManager;
        this.fInputNamesManager = inputNamesManager;
    }

    /**
     * Duplicate registrations are ignored; listeners are notified in the order they were added.
     */
    public void addBlockSelectionListener(BlockSelectionListener l) {
        if (!this.getBlockSelectionListeners().contains(l)) {
            this.fBlockSelectionListeners.addElement(l);
        }

    }

    /**
     * Repaints so the renderer applies the new colour immediately; adding a block that is already
     * highlighted only repaints.
     */
    public void addHighlightedBlock(Block block) {
        if (!this.getHighlightedBlocks().contains(block)) {
            this.getHighlightedBlocks().add(block);
        }

        this.getBlockTree().repaint();
    }

    private void blockNameTextField_keyPressed(KeyEvent keyEvent) {
        // Key code 40 is KeyEvent.VK_DOWN and 38 is VK_UP, so the arrow keys in the filter field
        // move the tree selection to the next or previous block while focus stays in the field.
        if (keyEvent.getKeyCode() == 40) {
            this.findAgain(true);
        } else if (keyEvent.getKeyCode() == 38) {
            this.findAgain(false);
        }

    }

    /**
     * Returns false and shows an information dialog both when nothing is selected and when a group
     * node is selected, since getSelectedBlock returns null in both cases.
     */
    public boolean checkFieldContents() {
        if (this.getSelectedBlock() == null) {
            JOptionPane.showMessageDialog(this, Language.getString("dialog.blockSelectionPanel.info.selectABlock", "Please select a block."), Language.getString("dialog.blockSelectionPanel.title", "Select block"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the filtered tree on every text change, then selects the first remaining child,
     * which drives the selection events through the selection model. When no block matches, no
     * selection call is made here.
     */
    public void documentEvent(DocumentEvent de) {
        this.reorderBlocks();
        if (((DefaultMutableTreeNode) this.getBlockTree().getModel().getRoot()).getChildCount() > 0) {
            this.selectTreeNode((DefaultMutableTreeNode)((DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot()).getFirstChild());
        }

    }

    /**
     * Selecting, expanding and scrolling to the same path keeps the chosen node visible in the
     * scroll pane; a null node clears the selection, which reaches valueChanged with a null lead
     * path.
     */
    private void selectTreeNode(DefaultMutableTreeNode node) {
        if (node != null) {
            TreePath blockPath = new TreePath(node.getPath());
            this.getBlockTree().setSelectionPath(blockPath);
            this.getBlockTree().expandPath(blockPath);
            this.getBlockTree().scrollPathToVisible(blockPath);
        } else {
            this.getBlockTree().setSelectionPath((TreePath)null);
        }

    }

    /**
     * Collects only block nodes in depth-first order, then steps one place from the current
     * selection with wraparound. With five block nodes, index 4 going down gives (4+1)%5 = 0 and
     * index 0 going up gives (5-1)%5 = 4. When the selection is the root or a group node, indexOf
     * returns -1, so down gives 0 and up gives 4.
     */
    private void findAgain(boolean isDown) {
        DefaultMutableTreeNode selectedNode = null;
        TreePath selectionPath = this.getBlockTree().getSelectionPath();
        if (selectionPath != null) {
            selectedNode = (DefaultMutableTreeNode)this.getBlockTree().getSelectionPath().getLastPathComponent();
        } else {
            // With no selection the root becomes the starting node; it never holds a block, so
            // indexOf yields -1 below.
            selectedNode = (DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot();
        }

        Enumeration nodeEnum = ((DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot()).depthFirstEnumeration();
        Vector blockNodeVector = new Vector();

        while(nodeEnum.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeEnum.nextElement();
            if (node.getUserObject() instanceof Block) {
                blockNodeVector.add(node);
            }
        }

        // Returns without changing the selection when the filter leaves no block nodes.
        if (blockNodeVector.isEmpty()) {
            return;
        }

        int offset = 0;
        if (selectedNode != null) {
            offset = blockNodeVector.indexOf(selectedNode);
        }

        // wrap around at both ends of the block list
        int index = isDown ? (offset + 1) % blockNodeVector.size() : ((offset <= 0 ? blockNodeVector.size() : offset) - 1) % blockNodeVector.size();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)blockNodeVector.elementAt(index);
        this.selectTreeNode(node);
    }

    /**
     * Copies the listener list inside synchronized(this), so a listener can add or remove
     * listeners during dispatch without disturbing this loop. After the last listener, the scroll
     * pane's preferred height is set to RASTER_10 (getJScrollPane1 starts it at RASTER_12) and the
     * panel is laid out again. With no listeners registered, none of this happens.
     */
    public void fireSelectionGainedEvent(Block selectedBlock) {
        if (!this.getBlockSelectionListeners().isEmpty()) {
            Vector l;
            int i;
            synchronized(this) {
                l = (Vector)this.getBlockSelectionListeners().clone();
                i = 0;
            }

            while(true) {
                if (i >= l.size()) {
                    this.getJScrollPane1().setPreferredSize(new Dimension(LayoutUtils.RASTER_8, LayoutUtils.RASTER_10));
                    this.getJScrollPane1().revalidate();
                    this.getJScrollPane1().repaint();
                    this.revalidate();
                    this.repaint();
                    break;
                }

                BlockSelectionListener bsl = (BlockSelectionListener)l.elementAt(i);
                bsl.selectionGained(selectedBlock);
                ++i;
            }
        }

    }

    /**
     * Uses the same copy-then-iterate scheme as fireSelectionGainedEvent; a PropertyVetoException
     * from one listener ends the loop, so the listeners after it are not called.
     */
    public void fireSelectionLostEvent(Block selectedBlock) throws PropertyVetoException {
        if (!this.getBlockSelectionListeners().isEmpty()) {
            Vector l;
            int i;
            synchronized(this) {
                l = (Vector)this.getBlockSelectionListeners().clone();
                i = 0;
            }

            while(i < l.size()) {
                BlockSelectionListener bsl = (BlockSelectionListener)l.elementAt(i);
                bsl.selectionLost(selectedBlock);
                ++i;
            }
        }

    }

    private JLabel getAvailableBlocksLbl() {
        if (this.ivjAvailableBlocksLbl == null) {
            this.ivjAvailableBlocksLbl = new JLabel();
            this.ivjAvailableBlocksLbl.setName("AvailableBlocksLbl");
            // setLabels later replaces this text with the localized one.
            this.ivjAvailableBlocksLbl.setText("Verfügbare Blöcke");
        }

        return this.ivjAvailableBlocksLbl;
    }

    private JLabel getBlockNameLbl() {
        if (this.ivjBlockNameLbl == null) {
            this.ivjBlockNameLbl = new JLabel();
            this.ivjBlockNameLbl.setName("BlockNameLbl");
            this.ivjBlockNameLbl.setText("Blockname");
        }

        return this.ivjBlockNameLbl;
    }

    private JTextField getBlockNameTf() {
        if (this.ivjBlockNameTf == null) {
            this.ivjBlockNameTf = new JTextField();
            this.ivjBlockNameTf.setPreferredSize(new Dimension(LayoutUtils.RASTER_8, 20));
            this.ivjBlockNameTf.setName("BlockNameTf");
        }

        return this.ivjBlockNameTf;
    }

    private JButton getNameSortBtn() {
        if (this.ivjNameSortBtn == null) {
            this.ivjNameSortBtn = new RolloverButton(Global.getIcon("SortNameASC.png"));
            this.ivjNameSortBtn.setName("NameSortBtn");
        }

        // Clicking toggles between name order 0 and 1; from a number order (2 or 3) it switches to
        // 0, ascending by name, and then rebuilds the tree.
        this.ivjNameSortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (BlockSelectionPanel.this.fSortBlockOrder == 0) {
                    BlockSelectionPanel.this.fSortBlockOrder = 1;
                } else {
                    BlockSelectionPanel.this.fSortBlockOrder = 0;
                }

                BlockSelectionPanel.this.reorderBlocks();
            }
        });
        this.ivjNameSortBtn.setToolTipText(Language.getString("dialog.gotoBlock.sortBlocksByName", "Sort blocks by name"));
        return this.ivjNameSortBtn;
    }

    private JButton getNumberSortBtn() {
        if (this.ivjNumberSortBtn == null) {
            this.ivjNumberSortBtn = new RolloverButton(Global.getIcon("SortNumberASC.png"));
            this.ivjNumberSortBtn.setName("NumberSortBtn");
        }

        // Clicking toggles between number order 2 and 3; from a name order (0 or 1) it switches to
        // 2, ascending by number, and then rebuilds the tree.
        this.ivjNumberSortBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (BlockSelectionPanel.this.fSortBlockOrder == 2) {
                    BlockSelectionPanel.this.fSortBlockOrder = 3;
                } else {
                    BlockSelectionPanel.this.fSortBlockOrder = 2;
                }

                BlockSelectionPanel.this.reorderBlocks();
            }
        });
        this.ivjNumberSortBtn.setToolTipText(Language.getString("dialog.gotoBlock.sortBlocksByNumber", "Sort blocks by number"));
        return this.ivjNumberSortBtn;
    }

    public Vector getBlockSelectionListeners() {
        if (this.fBlockSelectionListeners == null) {
            this.fBlockSelectionListeners = new Vector(3);
        }

        return this.fBlockSelectionListeners;
    }

    /**
     * The block must have an entry in blocksNodesTable, so loadFieldContents must have run first;
     * a block without an entry gets null from the table and clears the selection.
     */
    public void setSelectedBlock(Block block) {
        if (block != null) {
            this.selectTreeNode((DefaultMutableTreeNode)this.blocksNodesTable.get(block));
        } else {
            this.selectTreeNode((DefaultMutableTreeNode)null);
        }

    }

    /**
     * Builds the tree on the first call and, in that same call, attaches the filter field's
     * document and key listeners. initialize reaches this through getJScrollPane1, so those
     * listeners exist from construction on.
     */
    private JTree getBlockTree() {
        if (this.ivjBlockTree == null) {
            class JTreeExtended extends JTree {
                boolean firstClick = true;
                boolean firstRelease = true;

                void dispatchEventImpl(AWTEvent e) {
                    super.dispatchEvent(e);
                }

                /**
                 * ID 502 is MouseEvent.MOUSE_RELEASED; presses and all other mouse events go to
                 * the normal JTree handling, so selecting a row by clicking still works.
                 */
                protected void processMouseEvent(MouseEvent e) {
                    // mouse releases are swallowed while firstClick is set
                    if (e.getID() == 502 && this.firstClick) {
                        this.firstRelease = false;
                        e.consume();
                    } else {
                        super.processMouseEvent(e);
                    }

                }
            }

            this.ivjBlockTree = new JTreeExtended();
            this.ivjBlockTree.setName("BlockTree");
            this.ivjBlockTree.setBounds(0, 0, 78, 72);
            ExtendedTreeSelectionModel selectionModel = new ExtendedTreeSelectionModel();
            // Mode 1 is TreeSelectionModel.SINGLE_TREE_SELECTION, so at most one path is selected
            // and an event's lead path is the whole selection.
            selectionModel.setSelectionMode(1);
            this.ivjBlockTree.setSelectionModel(selectionModel);
            // A row height of 0 makes each row take its height from the renderer's preferred size.
            this.ivjBlockTree.setRowHeight(0);
            selectionModel.addTreeSelectionListener(this);
            // All three document callbacks go to documentEvent, so typing, deleting and attribute
            // changes each rebuild the filtered tree.
            this.getBlockNameTf().getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent de) {
                    BlockSelectionPanel.this.documentEvent(de);
                }

                public void removeUpdate(DocumentEvent de) {
                    BlockSelectionPanel.this.documentEvent(de);
                }

                public void insertUpdate(DocumentEvent de) {
                    BlockSelectionPanel.this.documentEvent(de);
                }
            });
            this.ivjBlockTree.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    // A press is ignored while a group (non-leaf) node is selected; block nodes do
                    // not allow children and so are leaves, which means double-clicking a block
                    // presses the dialog's default button.
                    if (BlockSelectionPanel.this.ivjBlockTree.getSelectionPath() != null && !((TreeNode)BlockSelectionPanel.this.getBlockTree().getSelectionPath().getLastPathComponent()).isLeaf()) {
                        return;
                    }

                    if (me.getClickCount() == 2) {
                        JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, BlockSelectionPanel.this.ivjBlockTree);
                        if (dialog != null) {
                            dialog.getRootPane().getDefaultButton().doClick();
                        }
                    }

                }
            });
            // Key code 10 is VK_ENTER with no modifiers, and condition 0 is WHEN_FOCUSED, so Enter
            // acts only while the tree itself has focus.
            this.ivjBlockTree.registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, BlockSelectionPanel.this.ivjBlockTree);
                    if (dialog != null) {
                        dialog.getRootPane().getDefaultButton().doClick();
                    }

                }
            }, KeyStroke.getKeyStroke(10, 0), 0);
            this.getBlockNameTf().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent keyEvent) {
                    BlockSelectionPanel.this.blockNameTextField_keyPressed(keyEvent);
                }
            });
            ToolTipManager.sharedInstance().registerComponent(this.ivjBlockTree);
        }

        return this.ivjBlockTree;
    }

    public Vector getHighlightedBlocks() {
        if (this.fHighlightedBlocks == null) {
            this.fHighlightedBlocks = new Vector();
        }

        return this.fHighlightedBlocks;
    }

    private JScrollPane getJScrollPane1() {
        if (this.ivjJScrollPane1 == null) {
            this.ivjJScrollPane1 = new JScrollPane();
            this.ivjJScrollPane1.setName("JScrollPane1");
            // The tree is created here when it becomes the viewport view.
            this.getJScrollPane1().setViewportView(this.getBlockTree());
            this.getJScrollPane1().setPreferredSize(new Dimension(LayoutUtils.RASTER_8, LayoutUtils.RASTER_12));
        }

        return this.ivjJScrollPane1;
    }

    /**
     * Returns null when nothing is selected or when the selected node holds a group rather than a
     * block.
     */
    public Block getSelectedBlock() {
        Block block = null;
        TreePath selectionPath = this.getBlockTree().getSelectionPath();
        if (selectionPath != null) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            if (selectedNode != null && selectedNode.getUserObject() instanceof Block) {
                block = (Block)selectedNode.getUserObject();
            }
        }

        return block;
    }

    public String getTitle() {
        return Language.getString("dialog.blockSelectionPanel.title", "Select block");
    }

    /**
     * Builds the titled layout with the name label, filter field, sort toolbar and scroll pane,
     * and installs the renderer. The tree has no block data until loadFieldContents runs.
     */
    private void initialize() {
        this.setFlat(true);
        this.setName("BlockSelectionDialog");
        this.setLayout(new BorderLayout());
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        this.add(Box.createVerticalStrut(12));
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.blockselection", "Block Selection");
        VerticalRasterPanel contenPanel = new VerticalRasterPanel();
        titlePanel.getContentPane().add(contenPanel);
        LeftHorizontalRasterPanel left = new LeftHorizontalRasterPanel();
        left.add(this.getBlockNameLbl());
        contenPanel.add(left);
        contenPanel.add(this.getBlockNameTf());
        HorizontalRasterPanel horizontalRasterPanel = new HorizontalRasterPanel();
        JToolBar toolbarPanel = new JToolBar();
        toolbarPanel.setFloatable(false);
        toolbarPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        toolbarPanel.add(this.getNameSortBtn());
        toolbarPanel.add(this.getNumberSortBtn());
        horizontalRasterPanel.add(this.getAvailableBlocksLbl());
        horizontalRasterPanel.addHorizontalRasterGaps(2);
        horizontalRasterPanel.add(toolbarPanel);
        contenPanel.add(horizontalRasterPanel);
        contenPanel.add(this.getJScrollPane1());
        this.getBlockTree().setCellRenderer(new BlockTreeCellRenderer());
        this.add(titlePanel, "North");
    }

    /**
     * Uses Vector.contains, so the test relies on Block's equals.
     */
    public boolean isBlockHighlighted(Block block) {
        return this.getHighlightedBlocks().contains(block);
    }

    /**
     * Needs blocksNodesTable and fBlockGroupNodeDict to exist, which loadFieldContents ensures. In
     * grouped mode (fFlat false with a wiring diagram), the root is the node for the language's
     * root block group together with its nested group nodes; otherwise a blank root is hidden. In
     * both modes, each block node goes directly under the root in sortForBlockNumber order, as a
     * leaf that cannot take children.
     */
    protected TreeModel createTreeModel() {
        ProgrammingLanguage language = null;
        WiringDiagram wd = this.getWiringDiagram();
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        if (!this.fFlat && wd != null) {
            language = wd.getProgrammingLanguage();
            BlockGroup rootBlockGroup = language.getAvailableBlockGroups(wd.getHardware());
            rootNode = this.createNodeForGroup(rootBlockGroup);
            this.fBlockGroupNodeDict.put(rootBlockGroup, rootNode);
        } else {
            this.getBlockTree().setRootVisible(false);
        }

        // Copies into a Block array because the sort helpers take an array; fBlocks itself is not
        // reordered.
        Object[] aObjects = this.fBlocks.toArray();
        Block[] aBlocks = new Block[aObjects.length];

        int x;
        for(x = 0; x < aBlocks.length; ++x) {
            aBlocks[x] = (Block)aObjects[x];
        }

        Block.sortForBlockNumber(aBlocks);

        for(x = 0; x < aBlocks.length; ++x) {
            DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(aBlocks[x]);
            this.blocksNodesTable.put(aBlocks[x], blockNode);
            blockNode.setAllowsChildren(false);
            rootNode.add(blockNode);
        }

        return new DefaultTreeModel(rootNode);
    }

    /**
     * Rebuilds from fBlocks in the order chosen by fSortBlockOrder and sets both button icons to
     * show the active direction; a value outside 0 to 3 leaves the list order and the icons as
     * they are. The button fields must already exist, which initialize guarantees.
     */
    private void reorderBlocks() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot();
        rootNode.removeAllChildren();
        Object[] aObjects = this.fBlocks.toArray();
        Block[] aBlocks = new Block[aObjects.length];

        for(int i = 0; i < aBlocks.length; ++i) {
            aBlocks[i] = (Block)aObjects[i];
        }

        switch(this.fSortBlockOrder) {
        case 0:
            Block.sortForBlockNumber(aBlocks);
            this.ivjNameSortBtn.setIcon(Global.getIcon("SortNameASC.png"));
            this.ivjNumberSortBtn.setIcon(Global.getIcon("SortNumberASC.png"));
            break;
        case 1:
            Block.sortForBlockNumberPrefixDesc(aBlocks);
            this.ivjNameSortBtn.setIcon(Global.getIcon("SortNameDesc.png"));
            this.ivjNumberSortBtn.setIcon(Global.getIcon("SortNumberASC.png"));
            break;
        case 2:
            Block.sortForOnlyBlockNumber(aBlocks, true);
            this.ivjNumberSortBtn.setIcon(Global.getIcon("SortNumberASC.png"));
            this.ivjNameSortBtn.setIcon(Global.getIcon("SortNameASC.png"));
            break;
        case 3:
            Block.sortForOnlyBlockNumber(aBlocks, false);
            this.ivjNumberSortBtn.setIcon(Global.getIcon("SortNumberDesc.png"));
            this.ivjNameSortBtn.setIcon(Global.getIcon("SortNameASC.png"));
        }

        this.recreateBlockTree(aBlocks);
    }

    /**
     * Changes the children of the existing root directly, without DefaultTreeModel events, so the
     * updateUI call at the end is what makes the tree show the new rows.
     */
    private void recreateBlockTree(Block[] aBlocks) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot();
        rootNode.removeAllChildren();
        // Lowercasing both the filter text and each name makes matching case-insensitive.
        String text = this.getBlockNameTf().getText().toLowerCase();
        String regex = ".*";
        // An empty filter keeps ".*", so every block is shown. Because matches needs the whole
        // name to fit, the filter is anchored at the start: "t*1" becomes \Qt\E.*\Q1\E.*, which
        // matches a name beginning with t that contains a 1 later, but not a name that only
        // contains a t further in.
        if (!text.equals("")) {
            // filter text is literal except for the wildcards * and ?
            regex = Pattern.quote(text).replace("*", "\\E.*\\Q").replace("?", "\\E.?\\Q") + ".*";
        }

        for(int x = 0; x < aBlocks.length; ++x) {
            if (aBlocks[x].getLocalizedName(true).toLowerCase().matches(regex)) {
                DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(aBlocks[x]);
                // Entries for shown blocks are overwritten with their new nodes, so
                // setSelectedBlock finds the node that is currently in the tree.
                this.blocksNodesTable.put(aBlocks[x], blockNode);
                blockNode.setAllowsChildren(false);
                rootNode.add(blockNode);
            }
        }

        this.getBlockTree().updateUI();
    }

    /**
     * Removes a node that may take children but has none, then rechecks its parent, so a chain of
     * emptied groups collapses upward; a group whose only child is an empty group loses both. The
     * climb stops at the root, at a node that still has children, or at a block node, whose
     * allowsChildren is false.
     */
    private void deleteEmptyTreeNodes(DefaultMutableTreeNode node) {
        if (Global.debug) {
            System.out.println(node.getUserObject());
        }

        if (node.getAllowsChildren() && node.isLeaf()) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            if (parent != null) {
                parent.remove(node);
                this.deleteEmptyTreeNodes(parent);
            }
        }

    }

    /**
     * Recursively mirrors only the BlockGroup elements of the group and registers each group's
     * node in fBlockGroupNodeDict; elements of any other type get no node here.
     */
    private DefaultMutableTreeNode createNodeForGroup(BlockGroup blockGroup) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(blockGroup);
        this.fBlockGroupNodeDict.put(blockGroup, node);

        for(int i = 0; i < blockGroup.getElementCount(); ++i) {
            if (blockGroup.getElementAt(i) instanceof BlockGroup) {
                node.add(this.createNodeForGroup((BlockGroup)blockGroup.getElementAt(i)));
            }
        }

        return node;
    }

    public void loadFieldContents() {
        // Must run after fBlocks is set and before setSelectedBlock, filter edits or sort clicks;
        // it replaces both lookup tables and the tree model.
        this.blocksNodesTable = new Hashtable(50);
        this.fBlockGroupNodeDict = new Hashtable(15);
        this.getBlockTree().setModel(this.createTreeModel());
    }

    public void removeBlockSelectionListener(BlockSelectionListener l) {
        this.getBlockSelectionListeners().removeElement(l);
    }

    /**
     * Removing a block that is not highlighted changes nothing but still repaints.
     */
    public void removeHighlightedBlock(Block block) {
        this.getHighlightedBlocks().remove(block);
        this.getBlockTree().repaint();
    }

    /**
     * Returns early when there was no previous selection, so the first selection fires no lost
     * event; an old selection on a group node also fires nothing.
     */
    public void selectionWillChange(TreeSelectionEvent tse) throws PropertyVetoException {
        if (tse.getOldLeadSelectionPath() == null) {
            return;
        }
        DefaultMutableTreeNode oldSelectedNode = (DefaultMutableTreeNode)tse.getOldLeadSelectionPath().getLastPathComponent();
        if (oldSelectedNode.getUserObject() instanceof Block) {
            this.fireSelectionLostEvent((Block)oldSelectedNode.getUserObject());
        }

    }

    /**
     * Only replaces the list. The tree follows when clearing a non-empty field fires a document
     * event, or on the next sort click or loadFieldContents call.
     */
    public void setBlocks(List blocks) {
        this.fBlocks = blocks;
        this.getBlockNameTf().setText("");
    }

    public void setFocus() {
        this.getBlockNameTf().requestFocus();
    }

    /**
     * Replaces the initial label texts set in the lazy getters with localized ones.
     */
    public void setLabels() {
        this.getBlockNameLbl().setText(Language.getString("dialog.gotoBlock.blockName", "Block Name:"));
        this.getAvailableBlocksLbl().setText(Language.getString("dialog.gotoBlock.availableBlocks", "dialog.gotoBlock.availableBlocks"));
    }

    /**
     * Fires a gained event for the new lead block, or with null when the selection is cleared or a
     * group node is selected.
     */
    public void valueChanged(TreeSelectionEvent tse) {
        Block selectedBlock = null;
        if (tse.getNewLeadSelectionPath() != null) {
            DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode)tse.getNewLeadSelectionPath().getLastPathComponent();
            if (newSelectedNode.getUserObject() instanceof Block) {
                selectedBlock = (Block)newSelectedNode.getUserObject();
            }
        }

        this.fireSelectionGainedEvent(selectedBlock);
    }

    public WiringDiagram getWiringDiagram() {
        return this.fWiringDiagram;
    }

    public void setWiringDiagram(WiringDiagram wiringDiagram) {
        this.fWiringDiagram = wiringDiagram;
    }

    public boolean isFlat() {
        return this.fFlat;
    }

    public void setFlat(boolean flat) {
        this.fFlat = flat;
    }

    /**
     * Only resets the field; the tree keeps its current order until reorderBlocks next runs.
     */
    public void setDefaultSortOrder() {
        this.fSortBlockOrder = 0;
    }

    /**
     * Resets the button icons only, not fSortBlockOrder; the buttons must already have been
     * created.
     */
    public void setDefaultSortBtnText() {
        this.ivjNameSortBtn.setIcon(Global.getIcon("SortNameASC.png"));
        this.ivjNumberSortBtn.setIcon(Global.getIcon("SortNumberASC.png"));
    }

    static {
        // Foreground colour the renderer uses for blocks in fHighlightedBlocks.
        HIGHLIGHTED_COLOR = Color.blue;
    }
}
