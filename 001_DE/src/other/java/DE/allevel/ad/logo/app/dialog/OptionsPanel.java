package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Each 'selectable' panel has to inherit from this panel. The sub panels has
 * to register itselfs at this panel with its addPanel() methods. 'Selectable'
 * means that there is an item in the left tree view
 * (<code>JTree fPanelTree;</code>) to make them visible.
 */
public class OptionsPanel extends DataInputPanel
implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {
    // Attributes ///////////////////////////////////////////////////////////

    /**
     * List of all Panels with input data, that have been already loaded into
     * the entry fields. This list is initially empty and filled in during
     * data entry.
     */
    private List fPanelsWithLoadedData = new ArrayList(10);
  
    protected JSplitPane fSplitPane;
    protected JTree fPanelTree;
    
    protected JPanel fPanelView;
    protected JPanel fDataInputPanelContainer;
    protected JLabel fTitleLabel;
    
    /**
     * Contains: (DataInputPanel, DefaultMutableTreeNode)
     */
    protected Hashtable fPanelTreeNodeDictionary;
    protected DefaultTreeModel fTreeModel;
    protected JPanel fTitlePanel;
    
  
    // Classes ////////////////////////////////////////////////////////////
  
    /**
     * Renderer for an cells in the tree of the <code>OptionsPanel</code>.
     * The class just shows the title of a an panel and allows to set the icon
     * of the panel.
     *
     * @see DataInputPanel#getTitle()
     * @see DataInputPanel#getIcon()
     * @see DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree, Object,
     *		boolean, boolean, boolean, int, boolean) 
     */
    private class TitleTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Shown for panels without an icon of their own, replacing the default leaf or folder icon
         * that the super call sets.
         */
        private Icon fEmptyIcon =
            Global.getIcon("Empty.gif");
    
        // Constructors /////////////////////////////////////////////////////
    
        /**
         * Creates an instance of this class with all needed data.
         */
        public TitleTreeCellRenderer() {
            super();
        }
    
        // Methods //////////////////////////////////////////////////////////
    
        /**
         * This is overridden to set the node's title and the node's icon.
         * @see DefaultTreeCellRenderer#getTreeCellRendererComponent(JTree,
         *		Object, boolean, boolean, boolean, int, boolean) 
         */
        public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, 
            int row, boolean hasFocus) {
            // The super call sets selection colours and a default text and icon, which are then
            // overwritten for panel nodes.
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                leaf, row, hasFocus);
        
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // The root's user object is the String "Options", so the root keeps the text and icon
            // from the super call.
            if (node.getUserObject() instanceof DataInputPanel) {
                DataInputPanel dataInputPanel =
                    (DataInputPanel) node.getUserObject();
                setText(dataInputPanel.getTitle());
                Icon icon = dataInputPanel.getIcon();
                if (icon != null) {
                    setIcon(dataInputPanel.getIcon());
                } else {
                    setIcon(fEmptyIcon);
                }
            }
            // One renderer instance is reused for every cell, so every branch above must set text
            // and icon again.
            return this;
        }
    } // class TitleTreeCellRenderer

    // Constructors /////////////////////////////////////////////////////////

    public OptionsPanel() {
        initComponents();
        // The default-editor page is only added when there is more than one editor to choose from.
        if (Application.getInstance().getEditorInfos().size() > 1) {
	      SelectDefaultEditorPanel sdep = new SelectDefaultEditorPanel();
	      addPanel(sdep);
        }
    }
  
    // Methods //////////////////////////////////////////////////////////////
  
    /**
     * Add a panel to the tree on top level.
     * 
     * @param dataInputPanel  panel to be added in the tree
     * @return  true, if child panel has been added to the tree on top level;
     *	false, if child panel is already in the tree.
     */
    public boolean addPanel(DataInputPanel dataInputPanel) {
        // A panel can appear only once in the tree. A duplicate leaves the tree unchanged and
        // returns false.
        if (fPanelTreeNodeDictionary.containsKey(dataInputPanel)) {
            return false;
        }
        DefaultMutableTreeNode dmtn =
            new DefaultMutableTreeNode(dataInputPanel);
        ((DefaultMutableTreeNode)fTreeModel.getRoot()).add(dmtn);
        // Every node in the tree is also in this dictionary, which checkChanged,
        // checkFieldContents and setLabels iterate.
        fPanelTreeNodeDictionary.put(dataInputPanel, dmtn);
        return true;
    }
  
    /**
     * Add a panel to the tree below the node of <code>parent</code>.
     * 
     * @param newDataInputPanel  panel to be added in the tree
     * @param parent  parent panel in the tree
     * @return  true, if child panel has been added to the tree
     *	false, if child panel is already in the tree or parent panel is not
     *	in the tree.
     */
    public boolean addPanel(DataInputPanel newDataInputPanel,
        DataInputPanel parent) {
        if (fPanelTreeNodeDictionary.containsKey(newDataInputPanel)) {
            return false;
        }
        DefaultMutableTreeNode parentNode =
            (DefaultMutableTreeNode) fPanelTreeNodeDictionary.get(parent);
        // The parent has to be registered before its children. Otherwise nothing is added.
        if (parentNode == null) {
            return false;
        }
    
        DefaultMutableTreeNode dmtn =
            new DefaultMutableTreeNode(newDataInputPanel);
        parentNode.add(dmtn);
        fPanelTreeNodeDictionary.put(newDataInputPanel, dmtn);
        return true;
    }
  
    /**
     * Checks whether any of the registered panels has changed data.
     *
     * @return <code>true</code> if at least one panel reports a change;
     * false otherwise.
     */
    public boolean checkChanged() {
        // This asks every registered panel, including ones whose data was never loaded. It stops
        // at the first change.
        Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
        DataInputPanel dataInputPanel = null;
      
        while (i.hasNext()) {
            dataInputPanel = (DataInputPanel) i.next();
            if (dataInputPanel.checkChanged()) {
                return true;
            }
        }
        return false;
    }
  
    /**
     * Checks for <b>all</b> panels the pure syntactical correctness (number
     * format and string length).
     *
     * @return <code>true</code> if all entry fields contain valid input; false
     * otherwise (in this case there must be an error message shown in the
     * status bar).
     */
    public boolean checkFieldContents() {
        // This stops at the first invalid panel, so only one error is reported. Hashtable order is
        // unspecified, so which panel is checked first does not follow the tree order.
        Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
        DataInputPanel dataInputPanel = null;
      
        while (i.hasNext()) {
            dataInputPanel = (DataInputPanel) i.next();
            if (!dataInputPanel.checkFieldContents()) {
                return false;
            }
        }
        return true;
    }
  
    /**
     * Returns the <code>DataInputPanel</code> of the currently selected
     * tree node.
     *
     * @return the instance of <code>DataInputPanel</code> that is currently
     * selected.
     */
    protected DataInputPanel getDataInputPanel() {
        // This throws NullPointerException when nothing is selected. valueChanged checks for a new
        // lead path first, and getHelpIdString relies on loadFieldContents having selected a leaf.
        DefaultMutableTreeNode newSelectedNode =
            (DefaultMutableTreeNode) fPanelTree.getSelectionPath()
            .getLastPathComponent();
        return (DataInputPanel) newSelectedNode.getUserObject();
    }

    public String getBoundsID() {
        return "dialog.Options";
    }
  
    public String getHelpIdString() {
        return getDataInputPanel().getHelpIdString();
    }

    public Dimension getPreferredSize() {
        return new Dimension(600, 350);
    }
  
	public String getTitle() {
        return Language.getString("dialog.options.title", "Options");
	}
  
    private void initComponents() {
        fPanelTreeNodeDictionary = new Hashtable();
    
        // The root holds a String, not a panel. loadFieldContents hides it so that it cannot be
        // selected.
        fTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Options"));
        fPanelTree = new JTree(fTreeModel);
    
        fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
    
        fPanelView = new JPanel(new BorderLayout());
    
        fTitlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        fTitlePanel.setBackground(fTitlePanel.getBackground().darker());
    
        fTitleLabel = new JLabel();
        fTitleLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        fTitlePanel.add(fTitleLabel);
      
        fPanelView.add(fTitlePanel, BorderLayout.NORTH);
    
        fDataInputPanelContainer = new JPanel(new BorderLayout());
		
		// empty border so that all contents are shown in the same
		// distance to the border
		fDataInputPanelContainer.setBorder(new EmptyBorder(5,5,5,5)); 

        // The container is wrapped in a scroll pane so that pages larger than the dialog can still
        // be reached.
        fPanelView.add(new JScrollPane(fDataInputPanelContainer),
            BorderLayout.CENTER);
    
        fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(fPanelTree), fPanelView);
    
        setLayout(new BorderLayout());
        add(fSplitPane, BorderLayout.CENTER);
    
        ExtendedTreeSelectionModel etsm = new ExtendedTreeSelectionModel();
        // With single selection, the selection path read by getDataInputPanel is the only selected
        // path.
        etsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        etsm.addTreeSelectionListener(this);
    
        fPanelTree.setSelectionModel(etsm);
        fPanelTree.setCellRenderer(new TitleTreeCellRenderer());
    }
  
    public void loadFieldContents() throws ProgramException {
        // This runs after all panels are registered, so the top-level pages become visible even
        // though the earlier expansion ran on an empty root.
        fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
        fPanelTree.setRootVisible(false);
        fPanelTree.setShowsRootHandles(false);
    
        // select the first leaf in depth-first order
        Enumeration e = ((DefaultMutableTreeNode)
            fTreeModel.getRoot()).depthFirstEnumeration();
        // depthFirstEnumeration is postorder, so the first leaf it meets is the first leaf in tree
        // order. Selecting it fires valueChanged, which loads and shows that page.
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) e.nextElement();
            if (node.isLeaf()) {
                fPanelTree.setSelectionPath(new TreePath(node.getPath()));
                break;
            }
        }
    }
    
    /**
     * This hook is empty, so a selection change is never vetoed.
     */
    public void selectionWillChange(TreeSelectionEvent tse) {
    }
  
    public void setLabels() {
        // Labels are set on all registered panels, loaded or not.
        Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
        while (i.hasNext()) {
            ((DataInputPanel) i.next()).setLabels();
		}
    }
  
    /**
      * Sends the message <code>storeFieldContents</code> to all panels whose
      * data has been loaded and which report a change.
      */
    public void storeFieldContents() {
        // Only panels the user has opened are considered. Panels that were never loaded are
        // neither checked nor stored.
        Iterator i = fPanelsWithLoadedData.iterator();
        DataInputPanel dataInputPanel = null;
      
        while (i.hasNext()) {
            dataInputPanel = (DataInputPanel) i.next();
            if (dataInputPanel.checkChanged()) {
                dataInputPanel.storeFieldContents();
            }
        }
    }
  
    /**
      * Loads the data of the selected panel if not done yet and displays it.
      *
      */
    public void valueChanged(TreeSelectionEvent tse) {
        // nothing to show without a new lead selection
        if (tse.getNewLeadSelectionPath() == null) {
            return;
        }
    
        DataInputPanel dataInputPanel = getDataInputPanel();
        // Each panel is loaded at most once. Going back to a page keeps the user's unsaved edits
        // instead of reloading them.
        if (!fPanelsWithLoadedData.contains(dataInputPanel)) {
            try {
                dataInputPanel.loadFieldContents();
                // A panel is added only after a successful load, so a failed panel is retried on
                // its next selection and is never stored.
                fPanelsWithLoadedData.add(dataInputPanel);
            }
			catch (Throwable e) {
                System.out.println("Exception during loading of Data for " +
                    "Panel " + dataInputPanel.toString() + "\n" +
                    e.getStackTrace());
                // On failure the container is left as it was, so the previously shown page stays
                // visible.
                JOptionPane.showMessageDialog(this,
                    "Error while loading panel data.\n" + e,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    
        fTitleLabel.setText(dataInputPanel.getTitle());
        // The container holds exactly one page at a time.
        fDataInputPanelContainer.removeAll();
        fDataInputPanelContainer.add(dataInputPanel);
        // validate is needed after the children change so that the new page is laid out. repaint
        // clears what the old page left behind.
        fPanelView.validate();
        fPanelView.repaint();
    }
} // OptionsPanel
