package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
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

/**
 * Displays a panel that allows the user to select a block from a tree model.
 */

public class BlockSelectionPanel extends DataInputPanel implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener
{
  // Interface für BlockSelectionListener
	public  static interface BlockSelectionListener 
    {
	    public void selectionLost(Block lostBlock)throws PropertyVetoException; 
	    public void selectionGained(Block gainedBlock); 
    }

	private javax.swing.JScrollPane      ivjJScrollPane1 = null;
	private javax.swing.JLabel	         ivjAvailableBlocksLbl = null;
	private javax.swing.JLabel           ivjBlockNameLbl = null;
	private javax.swing.JTextField       ivjBlockNameTf = null;
	
	JTree ivjBlockTree = null;
	private WiringDiagram fWiringDiagram;
	private boolean fFlat;
	
	protected List                 fBlocks;
	protected Hashtable				         blocksNodesTable;
	protected Hashtable                fBlockGroupNodeDict;
	protected CommentManager					 fCommentManager;
   
	protected Vector                   fBlockSelectionListeners; 
	
	public static final Color HIGHLIGHTED_COLOR = Color.blue;
	
	protected Vector                   fHighlightedBlocks;
	
	 static Class jDialogClass;
	
  public BlockSelectionPanel()
  {
  	initialize();
  }
  
   public BlockSelectionPanel(List blocks)
   {        
   	initialize();
    fBlocks = blocks;  
   }
   
   public BlockSelectionPanel(List blocks, WiringDiagram wiringDiagram)
   {        
   	initialize();
    fBlocks = blocks;
    fWiringDiagram = wiringDiagram;
   }
   
   public BlockSelectionPanel(List blocks, LogoDrawing logoDrawing)
   {        
    // Delegating to this(blocks) runs initialize before the comment manager and the diagram are
    // taken from the drawing.
    this(blocks);
		fCommentManager = logoDrawing.getCommentManager();
		fWiringDiagram = logoDrawing.getWiringDiagram();
   }

	/**
	 * Creates a text compliant to the html format for use in a tooltip
	 * @param tooltip text that can have line breaks (\n)
	 */ 
	private String makeHtmlTooltip(String tooltip)
	{
		// Swing renders a tooltip on several lines only as HTML. For example "a\nb" becomes
		// "<html>a<br>b</html>".
		return ("<html>" + Util.replaceString(tooltip, "\n", "<br>") + "</html>");
	}	

   public BlockSelectionPanel(List blocks, CommentManager commentManager)
   {        
    this(blocks);
		fCommentManager = commentManager;
   }
   
	/**
	 * Adds the specified BlockSelectionListener to receive block selection
	 * events from this text component.
	 */
	public void addBlockSelectionListener(BlockSelectionListener l)
	{
		// Duplicates are ignored, so each listener is notified once per event.
		if (!this.getBlockSelectionListeners().contains(l)) 
			this.fBlockSelectionListeners.addElement(l);
	}
	
	public void addHighlightedBlock(Block block)
	{
		// The list holds no duplicates, so removeHighlightedBlock needs only one removal. The
		// repaint lets the renderer apply the highlight colour.
		if (!this.getHighlightedBlocks().contains(block)) this.getHighlightedBlocks().add(block);
		this.getBlockTree().repaint();
	}
	
	final void blockNameTextField_keyPressed(KeyEvent keyEvent)
	{
		// The Down arrow jumps to the next block that matches the typed prefix.
		if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN)findAgain();
	}

	public boolean checkFieldContents()
	{
		// A selected group node counts as no selection, because getSelectedBlock then returns
		// null.
		if (this.getSelectedBlock() == null)
		{
			JOptionPane.showMessageDialog(this, 
				Language.getString("dialog.blockSelectionPanel.info.selectABlock", "Please select a block."),
				Language.getString("dialog.blockSelectionPanel.title", "Select block"), 
				JOptionPane.INFORMATION_MESSAGE);

			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Selects the first block whose name starts with the text of the block name field.
	 */
	public void documentEvent(javax.swing.event.DocumentEvent de)
	{
		String text = this.getBlockNameTf().getText().toLowerCase();

		// Takes the first matching block in depth-first order. If none matches, blockNode stays
		// null and the selection is cleared.
		Enumeration nodeEnumeration = ((DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot()).depthFirstEnumeration();

		Object   userObject = null;
		Block    block = null;
		DefaultMutableTreeNode blockNode = null;

		while ((nodeEnumeration.hasMoreElements()) && (block == null))
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeEnumeration.nextElement();
			userObject = node.getUserObject();

			if (userObject instanceof Block)
			{
				if (((Block)userObject).getLocalizedName(true).toLowerCase().startsWith(text))
				{
					block = (Block)userObject;
					blockNode = node;
				}
			}
		}

		// An empty prefix would match every block, so an empty field clears the selection instead
		// of jumping to the first block.
		if (!text.equals(""))
			selectTreeNode(blockNode);
		else
			selectTreeNode(null);
	}

   /**
     * Selects, expands and shows the given node, or clears the selection if it is null.
     */

    private void selectTreeNode(DefaultMutableTreeNode node)
    {
        if (node != null)
        {
            TreePath blockPath = new TreePath(node.getPath());
            this.getBlockTree().setSelectionPath(blockPath);
            this.getBlockTree().expandPath(blockPath);
            this.getBlockTree().scrollPathToVisible(blockPath);
        }
				else
					this.getBlockTree().setSelectionPath(null);
    }

	/**
	 * Finds the next block in the tree model for the given text.
	 */

	private void findAgain()
	{
		DefaultMutableTreeNode selectedNode           = null;
		TreePath blockTreeTreePath = this.getBlockTree().getSelectionPath();
		
		if (blockTreeTreePath != null)
			selectedNode = (DefaultMutableTreeNode)this.getBlockTree().getSelectionPath().getLastPathComponent();
		else
			selectedNode = (DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot();

		// depthFirstEnumeration is postorder, but only the relative order of block leaves matters
		// here, and it matches the visible top-to-bottom order.
		Enumeration          nodeEnum         = ((DefaultMutableTreeNode)this.getBlockTree().getModel().getRoot()).depthFirstEnumeration();
		Vector               blockNodeVector  = new Vector();

		while (nodeEnum.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodeEnum.nextElement();

			if (node.getUserObject() instanceof Block)
			{
				blockNodeVector.add(node);
			}
		}

		int offset  = 0;
		
		if (selectedNode != null)
			offset = blockNodeVector.indexOf(selectedNode);

		int                  index      = 0;
		DefaultMutableTreeNode node       = null;
		
		for (int i = 1; i <= blockNodeVector.size(); i++)
		{
			// Walks the block nodes cyclically, starting just after the current selection and
			// ending on the selection itself. With 5 blocks and the selection at index 3 the order
			// is 4, 0, 1, 2, 3. An empty vector skips the loop, so the modulo never divides by
			// zero.
			index = (i + offset) % blockNodeVector.size();

			node = (DefaultMutableTreeNode)blockNodeVector.elementAt(index);

			if (((Block)node.getUserObject()).getLocalizedName(true).toLowerCase().startsWith(this.getBlockNameTf().getText().toLowerCase()))
			{
        TreePath newSelectionPath = new TreePath(node.getPath());
        this.getBlockTree().setSelectionPath(newSelectionPath);
        this.getBlockTree().expandPath(newSelectionPath);
        this.getBlockTree().scrollPathToVisible(newSelectionPath);
        break;
			}
		}
	}

	/**
	 * This method is called when the user has selected a block.
	 * @param selectedBlock The selected block or null if selection is lost.
	 */
	public void fireSelectionGainedEvent(Block selectedBlock)
	{
		if (!this.getBlockSelectionListeners().isEmpty()) {
			Vector l;
			// Notifies a copy of the listener list, so a listener may add or remove listeners
			// during notification without disturbing this loop.
			synchronized(this) { 
		      l = (Vector)this.getBlockSelectionListeners().clone(); 
		    }
			for(int i = 0; i < l.size(); i++) {
		      BlockSelectionListener bsl = (BlockSelectionListener)l.elementAt(i);
		    	// notify the listener
	        bsl.selectionGained(selectedBlock);
			}
		} 
	}
	
	/**
	 * This method is called when a block loses the selection.
	 * @param selectedBlock The block that was selected before.
	 */
	public void fireSelectionLostEvent(Block selectedBlock) throws PropertyVetoException
	{
		if (!this.getBlockSelectionListeners().isEmpty()) {
			Vector l;
			// A PropertyVetoException from one listener stops the remaining listeners from being
			// notified and propagates to the caller of selectionWillChange.
			synchronized(this) { 
		      l = (Vector)this.getBlockSelectionListeners().clone(); 
		    }
			for(int i = 0; i < l.size(); i++) {
		      BlockSelectionListener bsl = (BlockSelectionListener)l.elementAt(i);
		    	// notify the listener
	        bsl.selectionLost(selectedBlock);
			}
		} 
	}	
/**
 * Return the AvailableBlocksLbl property value.
 * @return javax.swing.JLabel
 */
private javax.swing.JLabel getAvailableBlocksLbl() {
	if (ivjAvailableBlocksLbl == null) {
		ivjAvailableBlocksLbl = new javax.swing.JLabel();
		ivjAvailableBlocksLbl.setName("AvailableBlocksLbl");
		ivjAvailableBlocksLbl.setText("Verfügbare Blöcke");
	}
	return ivjAvailableBlocksLbl;
}

   /**
	 * Return the BlockNameLbl property value.
	 * @return javax.swing.JLabel
	 */
	private javax.swing.JLabel getBlockNameLbl()
	{
		if (ivjBlockNameLbl == null)
	 	{
			ivjBlockNameLbl = new javax.swing.JLabel();
			ivjBlockNameLbl.setName("BlockNameLbl");
			ivjBlockNameLbl.setText("Blockname");
		}
		return ivjBlockNameLbl;
	}

   /**
 * Return the BlockNameTf property value.
 * @return javax.swing.JTextField
 */
private javax.swing.JTextField getBlockNameTf() {
	if (ivjBlockNameTf == null) {		
		ivjBlockNameTf = new javax.swing.JTextField();
		ivjBlockNameTf.setName("BlockNameTf");
	}
	return ivjBlockNameTf;
}
	public Vector getBlockSelectionListeners()
	{
		if (fBlockSelectionListeners == null) 
			fBlockSelectionListeners = new Vector(3);
		return fBlockSelectionListeners;
	}

	public void setSelectedBlock(Block selectedBlock)
	{
		if (selectedBlock != null)
			selectTreeNode((DefaultMutableTreeNode)blocksNodesTable.get(selectedBlock));
		else
			selectTreeNode(null);
    }

   /**
 * Return the BlockTree property value.
 * @return javax.swing.JTree
 */
final JTree getBlockTree() {
	if (ivjBlockTree == null) {
		ivjBlockTree = new JTree();
		ivjBlockTree.setName("BlockTree");
		ivjBlockTree.setBounds(0, 0, 78, 72);
		ExtendedTreeSelectionModel selectionModel = new ExtendedTreeSelectionModel();
		selectionModel.setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		ivjBlockTree.setSelectionModel(selectionModel);
		// A row height of 0 makes JTree ask the renderer for each row's height, so the extra 2
		// pixels in getPreferredSize take effect.
		ivjBlockTree.setRowHeight(0);
		selectionModel.addTreeSelectionListener(this);
		// These listeners are registered once, inside the lazy creation of the tree. Every edit of
		// the name field re-runs the prefix search.
		getBlockNameTf().getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent de)
			{
				documentEvent(de);
			}

			public void removeUpdate(DocumentEvent de)
			{
				documentEvent(de);
			}

			public void insertUpdate(DocumentEvent de)
			{
				documentEvent(de);
			}
		});

		ivjBlockTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
											// Doppelklick bedeutet das gleiche wie ein Klick auf den OK-Button
        if (ivjBlockTree.getSelectionPath() != null &&
               ! ((TreeNode)getBlockTree().getSelectionPath().
                   getLastPathComponent()).isLeaf())
          return;
				if (me.getClickCount() == 2) 
				{
					JDialog jDialog = (javax.swing.JDialog)SwingUtilities.getAncestorOfClass((jDialogClass==null) ?
							(jDialogClass=loadClass("javax.swing.JDialog")) : jDialogClass, ivjBlockTree);
					if (jDialog != null) 
					{
						jDialog.getRootPane().getDefaultButton().doClick();
					}
				}
			}
		});

		ivjBlockTree.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JDialog jDialog = (javax.swing.JDialog)SwingUtilities.getAncestorOfClass((jDialogClass==null) ?
						(jDialogClass=loadClass("javax.swing.JDialog")) : jDialogClass, ivjBlockTree);

				if (jDialog != null)
					jDialog.getRootPane().getDefaultButton().doClick();
			}
		}, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

		getBlockNameTf().addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent keyEvent)
			{
				blockNameTextField_keyPressed(keyEvent);
			}
		});

	// JTree shows renderer tooltips only after it is registered with the ToolTipManager.
	ToolTipManager.sharedInstance().registerComponent(ivjBlockTree);
	}
	return ivjBlockTree;
}
public Vector getHighlightedBlocks()
{
	if (fHighlightedBlocks == null)
	{
		fHighlightedBlocks = new Vector();
	}
	return fHighlightedBlocks;
}

  /**
 * Return the JScrollPane1 property value.
 * @return javax.swing.JScrollPane
 */
private javax.swing.JScrollPane getJScrollPane1() {
	if (ivjJScrollPane1 == null) {		
		ivjJScrollPane1 = new javax.swing.JScrollPane();
		ivjJScrollPane1.setName("JScrollPane1");
		// The field is already assigned at this point, so the recursive getter returns it instead
		// of creating another scroll pane.
		getJScrollPane1().setViewportView(getBlockTree());
	}
	return ivjJScrollPane1;
}

   /**
     * Returns the block of the selected tree node, or null if no block is selected.
     */

	public Block getSelectedBlock()
	{
		Block block = null;
        TreePath blockTreeTreePath = this.getBlockTree().getSelectionPath();
		
		if (blockTreeTreePath != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getBlockTree().getSelectionPath().getLastPathComponent();

			// Returns null for group nodes and for the root.
			if ((node != null) && node.getUserObject() instanceof Block)
				block = (Block) node.getUserObject();
		}
		return block;
	}

   /**
	 * Returns the title of the data input panel
	 * @return java.lang.String
	 */
	public String getTitle()
	{
		return Language.getString("dialog.blockSelectionPanel.title", "Select block");
	}

   /**
     * Initialize the panel.
     */

	private void initialize()
	{
		this.setName("BlockSelectionDialog");
		this.setLayout(new GridBagLayout());
		this.setSize(new java.awt.Dimension(453, 323));

		GridBagConstraints constraintsBlockNameTf = new java.awt.GridBagConstraints();
		// The grid has rows 0 to 3: name label, name field, list label and tree. Only the scroll
		// pane gets vertical weight, so it takes all extra height.
		constraintsBlockNameTf.gridx = 0; constraintsBlockNameTf.gridy = 1;
		constraintsBlockNameTf.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintsBlockNameTf.weightx = 1.0;
		constraintsBlockNameTf.insets = new java.awt.Insets(4, 4, 4, 4);
		this.add(this.getBlockNameTf(), constraintsBlockNameTf);

		GridBagConstraints constraintsJScrollPane1 = new java.awt.GridBagConstraints();
		constraintsJScrollPane1.gridx = 0; constraintsJScrollPane1.gridy = 3;
		constraintsJScrollPane1.fill = java.awt.GridBagConstraints.BOTH;
		constraintsJScrollPane1.weightx = 1.0;
		constraintsJScrollPane1.weighty = 1.0;
		constraintsJScrollPane1.insets = new java.awt.Insets(4, 4, 4, 4);
		this.add(this.getJScrollPane1(), constraintsJScrollPane1);

	 	GridBagConstraints constraintsBlockNameLbl = new GridBagConstraints();
		constraintsBlockNameLbl.gridx = 0; constraintsBlockNameLbl.gridy = 0;
        constraintsBlockNameLbl.anchor = java.awt.GridBagConstraints.WEST;
		constraintsBlockNameLbl.insets = new java.awt.Insets(4, 4, 0, 4);
		this.add(this.getBlockNameLbl(), constraintsBlockNameLbl);

		GridBagConstraints constraintsAvailableBlocksLbl = new GridBagConstraints();
		constraintsAvailableBlocksLbl.gridx = 0; constraintsAvailableBlocksLbl.gridy = 2;
        constraintsAvailableBlocksLbl.anchor = java.awt.GridBagConstraints.WEST;
		constraintsAvailableBlocksLbl.insets = new java.awt.Insets(4, 4, 0, 4);
		this.add(this.getAvailableBlocksLbl(), constraintsAvailableBlocksLbl);


  	  // set the cell renderer
	  this.getBlockTree().setCellRenderer(new BlockTreeCellRenderer(this));
	}
	
	public boolean isBlockHighlighted(Block block)
	{
		return this.getHighlightedBlocks().contains(block);	
	}

	/**
	 * Creates a requested TreeModel from this "instruction tree panel" for a given wiring diagram
	 * by querying the used programming language about available block groups how to nest them.
	 */
	protected TreeModel createTreeModel()
	{
		ProgrammingLanguage language = null;
		WiringDiagram       wd       = this.getWiringDiagram();

		/* create the root node */
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		/* if no wiringDiagram is given then the root node is the tree */
		if ((this.fFlat) || (wd == null))
		{
			getBlockTree().setRootVisible(false);
		}
		else
		{
			/* get the programming language */
			language = wd.getProgrammingLanguage();
			/* query the programming language for block groups */
			root = createNodeForGroup(language.getAvailableBlockGroups(wd.getHardware()));
		}

		/* process all available blocks */
		Iterator              blocks         = this.fBlocks.iterator();
		Block                 block          = null;

		/* loop through all blocks */
		while (blocks.hasNext())
		{
			/* get the block */
			block = (Block)blocks.next();

			BlockGroup blockGroup = null;

			/* check if language contains this block group */
			if (language != null)
			{
				/* get the block group */
				blockGroup = language.getBlockGroupAllocation().getBlockGroup(block);
			}

			/* node of the block group the block goes into */
			DefaultMutableTreeNode blockGroupNode = null;

			/* insert the block as stand alone into the root-group */
			if (blockGroup == null)
				blockGroupNode = root;
			/* else insert node into the requested group */
			else
			{
				blockGroupNode = (DefaultMutableTreeNode)this.fBlockGroupNodeDict.get(blockGroup);
			}

			/* create a node an add it to the block group node */
			DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(block);
			// Records the node for each block so setSelectedBlock can find it later.
			this.blocksNodesTable.put(block, blockNode);
			// Block nodes never take children.
			blockNode.setAllowsChildren(false);
			blockGroupNode.add(blockNode);
		}

		/* remove all block groups which do not contain blocks */

		/* get the availabe block groups */
		Iterator treeNodes = this.fBlockGroupNodeDict.values().iterator();

		DefaultMutableTreeNode node = null;

		/* loop and delete unused block groups */
		while (treeNodes.hasNext())
		{
			/* get the block group */
			node = (DefaultMutableTreeNode)treeNodes.next();

			/* check if block group contains blocks and delete block group */
			if ((node.getAllowsChildren()) && (node.isLeaf()) && (node.getParent() != null))
			{
				/* remove the block group from the right node */
				((DefaultMutableTreeNode)node.getParent()).remove(node);
			}
		}

		/* return the model */
		return new DefaultTreeModel(root);
	}

	private DefaultMutableTreeNode createNodeForGroup(BlockGroup blockGroup)
	{
		/* create another node for the block group */
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(blockGroup);

		/* put the the block group in the dictionary */
		fBlockGroupNodeDict.put(blockGroup, node);

		/* look for sub group */
		for (int i = 0; i < blockGroup.getElementCount(); i++)
		{
			/* got a sub group */
			if (blockGroup.getElementAt(i) instanceof BlockGroup)
			{
				/* add it to the parent node */
				node.add(
					createNodeForGroup((BlockGroup)blockGroup.getElementAt(i)));
			}
		}

		return node;
	}
   /**
     * Builds the block tree.
     */

    public void loadFieldContents()
    {
		// Both tables are recreated on every load, so node lookups always refer to the current
		// model. setSelectedBlock needs this to have run at least once.
		this.blocksNodesTable = new Hashtable(50);
        this.fBlockGroupNodeDict  = new Hashtable(15);
	    this.getBlockTree().setModel(createTreeModel());
    }

   /**
	 * Removes the specified BlockSelectionListener from the list of item
	 * events.
	 */
	public void removeBlockSelectionListener(BlockSelectionListener l)
	{
		this.getBlockSelectionListeners().removeElement(l);
	}
	
	public void removeHighlightedBlock(Block block)
	{
		this.getHighlightedBlocks().remove(block);
		// Repaints so the block drops back to the normal colour.
		this.getBlockTree().repaint();
	}
  /**
     * Called before the selection changes; notifies the listeners that the
     * previously selected block loses the selection.
     */
  public void selectionWillChange(TreeSelectionEvent tse) throws PropertyVetoException
  {
        // check for block selection loss
        if (tse.getOldLeadSelectionPath() == null)
            return;
    
        DefaultMutableTreeNode oldSelectedNode = (DefaultMutableTreeNode)
            tse.getOldLeadSelectionPath().getLastPathComponent();
        // Only a previously selected block is reported. Losing the selection of a group node or of
        // the root fires nothing.
        if (oldSelectedNode.getUserObject() instanceof Block)
            fireSelectionLostEvent((Block) oldSelectedNode.getUserObject());
        return;
  }

   public void setBlocks(List blocks)
   {        
    fBlocks = blocks;  
   }

   /**
     * Set input focus to the block name text field.
     */

	public void setFocus()
	{
		this.getBlockNameTf().requestFocus();
	}

	/**
	 * Sets the labels of the data input panel
	 */
	public void setLabels()
	{
		// Replaces the fixed German texts set when the labels are created.
		this.getBlockNameLbl().setText(Language.getString("error.util.blockNumber", "error.util.blockNumber"));
		this.getAvailableBlocksLbl().setText(Language.getString("dialog.gotoBlock.availableBlocks", "dialog.gotoBlock.availableBlocks"));
	}

   /**
     * Handle ValueChanged events. The ValueChanged event will be generated, even if 
     * the user selects the tree again. In this case the selected block may 
     * have changed.
     */

    public void valueChanged(TreeSelectionEvent tse)
    {
        Block selectedBlock      = null;
        
        // check if a block has been selected
        if (tse.getNewLeadSelectionPath() != null)
        {
            DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode)
                tse.getNewLeadSelectionPath().getLastPathComponent();
            if (newSelectedNode.getUserObject() instanceof Block)
                selectedBlock = (Block) newSelectedNode.getUserObject();
        }
        
        /* fire the selection of a possible block to the listeners */
        fireSelectionGainedEvent(selectedBlock); 
        
        return;
    }

	/**
	 * Returns the wiringDiagram.
	 * @return WiringDiagram
	 */
	public WiringDiagram getWiringDiagram()
	{
		return fWiringDiagram;
	}

	/**
	 * Sets the wiringDiagram.
	 * @param wiringDiagram The wiringDiagram to set
	 */
	public void setWiringDiagram(WiringDiagram wiringDiagram)
	{
		this.fWiringDiagram = wiringDiagram;
	}

	/**
	 * Returns the fFlat.
	 * @return boolean
	 */
	public boolean isFlat()
	{
		return fFlat;
	}

	/**
	 * Sets the fFlat.
	 * @param fFlat The fFlat to set
	 */
	public void setFlat(boolean fFlat)
	{
		this.fFlat = fFlat;
	}

	/**
	 * renderer for the blocks of gotoBlock Tree
	 */
	protected static class BlockTreeCellRenderer
			extends DefaultTreeCellRenderer
	{
		 private final BlockSelectionPanel panel;

		 protected BlockTreeCellRenderer(BlockSelectionPanel panel)
		 {
			 super();
			 this.panel = panel;

		 }
		 public Component getTreeCellRendererComponent(JTree tree, Object value,
			 boolean isSelected, boolean isExpanded, boolean isLeaf, int row,
			 boolean hasFocus)
		 {
			 Component c;
			 ImageIcon icon;
			 // The renderer is one shared component, and the super call resets the text, icon and
			 // colours for each cell, so the highlight colour must be set again on every call.
			 super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded,
					 isLeaf, row, hasFocus);
			 DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

			 /* set the text of the block group */
			 if (node.getUserObject() instanceof BlockGroup)
			 {
				 BlockGroup renderedBlockGroup = (BlockGroup)node.getUserObject();
				 setText(renderedBlockGroup.getLocalizedName());
			 }

			 if (node.getUserObject() instanceof Block)
			 {
				 Block renderedBlock = (Block)node.getUserObject();
				 setText(renderedBlock.getLocalizedName(true));
				 if(panel.isBlockHighlighted(renderedBlock)) setForeground(HIGHLIGHTED_COLOR);
				 icon = Global.getIcon(renderedBlock.getIconName());
				 setIcon(icon);

			   // Für die Kommentare gelten Sonderregeln
				 // ==============================================
				 if (panel.fCommentManager != null)
				 {
					 // Block-Nummer als Tooltip nur, wenn der Block einen Kommentar hat
					 if (! panel.fCommentManager.getCommentParameter(renderedBlock).equals(""))
					 {
					   setToolTipText(renderedBlock.getNumberString());
					 }
					 else
					 {
					   setToolTipText(getText());
					 }
				 }
			 }
			 c = this;
			 return c;
		 }
                  @Override
		 public Point getToolTipLocation(MouseEvent event)
		 {
				 // Places the tooltip at the renderer's own location instead of at the mouse
				 // position.
				 return this.getLocation();
		 }

		 public String getToolTipText()
		 {
			 String tooltipText = super.getToolTipText();
			 return tooltipText;
		 }
		 public Dimension getPreferredSize()
		 {
			 // Each row is 2 pixels taller than the renderer's minimum size.
			 return new Dimension(getMinimumSize().width, getMinimumSize().height+2);
		 }
	}
  
  // Loads a class by name, turning a missing class into an error.
  static Class loadClass(String className)  {
     try {
        return Class.forName(className);
     }
     catch (ClassNotFoundException ex)  {
        // The checked exception becomes an unchecked error, so the listener code calling this
        // needs no try block.
        throw new NoClassDefFoundError(ex.getMessage());
     }
 }
}
