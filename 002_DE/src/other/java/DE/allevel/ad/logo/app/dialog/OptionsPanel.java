/*
 * Shows several DataInputPanels as one options page. A tree on the left lists the panels, and the
 * panel selected in the tree is shown on the right. A Hashtable maps each registered panel to its
 * tree node, which blocks duplicate registration. A panel loads its data only the first time it is
 * selected, and the panels that loaded are remembered so that only those are stored.
 * loadFieldContents hides the root and selects the first leaf, which triggers valueChanged to load
 * and show that panel.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.GeneralOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class OptionsPanel
    extends DataInputPanel
    implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {

  /*****************************************************************************
   * Member variables
   ***************************************************************************/
  protected JSplitPane fSplitPane;
  protected JTree fPanelTree;
  protected JPanel fPanelView;
  protected JPanel fDataInputPanelContainer;

  protected DefaultTreeModel fTreeModel;

  /**
   * Maps each registered DataInputPanel to its DefaultMutableTreeNode. The key set is the set of
   * all panels, in no fixed order.
   */
  protected Hashtable fPanelTreeNodeDictionary;

  /**
   * Holds the panels whose loadFieldContents has succeeded. storeFieldContents looks only at
   * these.
   */
  private java.util.List fPanelsWithLoadedData = new ArrayList(10);

  /*****************************************************************************
   * Inner type declarations
   ***************************************************************************/
  private class TitleTreeCellRenderer
      extends DefaultTreeCellRenderer {

    /**
     * Used when a panel supplies no icon, so every panel row still shows an icon.
     */
    private Icon fEmptyIcon = Global.getIcon("Empty.gif");

    public TitleTreeCellRenderer() {
      // Stops the renderer from drawing a focus border around the selected cell.
      setBorderSelectionColor(null);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                         hasFocus);

      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      // Only panel nodes get a title and an icon. The root node holds a String and keeps the
      // default rendering.
      if (node.getUserObject() instanceof DataInputPanel) {
        DataInputPanel dataInputPanel = (DataInputPanel) node.getUserObject();

        setText(dataInputPanel.getTitle());

        Icon icon = dataInputPanel.getIcon();

        if (icon != null) {
          setIcon(dataInputPanel.getIcon());
        }
        else {
            setIcon(fEmptyIcon);
        }
      }

      setBackgroundNonSelectionColor(RasterConstants.
                                     RASTER_TABLE_BACKGROUND);

      return this;

    }

  }

  /*****************************************************************************
   * Constructor
   ***************************************************************************/
  public OptionsPanel() {
    super();

    initComponents();

    // A general options page is added only when more than one editor is registered with the
    // application.
    if (Application.getInstance().getEditorInfos().size() > 1) {
      OptionProperties op = new OptionProperties();
      GeneralOptionsPanel gop = new GeneralOptionsPanel(op);
      addPanel(gop);
    }

  }

  /*****************************************************************************
   * Public methods
   ***************************************************************************/
  public boolean addPanel(DataInputPanel dataInputPanel) {

    // A panel already in the tree is rejected with false. The check is by Hashtable key equality.
    if (fPanelTreeNodeDictionary.containsKey(dataInputPanel)) {
      return false;
    }

    DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(dataInputPanel);
    ( (DefaultMutableTreeNode) fTreeModel.getRoot()).add(dmtn);

    fPanelTreeNodeDictionary.put(dataInputPanel, dmtn);

    return true;
  }

  public boolean addPanel(DataInputPanel newDataInputPanel,
                          DataInputPanel parent) {
    if (fPanelTreeNodeDictionary.containsKey(newDataInputPanel)) {
      return false;
    }

    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)
        fPanelTreeNodeDictionary.get(parent);
    // The parent must already have been registered, or else the add is refused with false.
    if (parentNode == null) {
      return false;
    }

    DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(newDataInputPanel);
    parentNode.add(dmtn);
    fPanelTreeNodeDictionary.put(newDataInputPanel, dmtn);

    return true;
  }

  /**
   * Reports a change if any registered panel reports one, including panels that were never loaded.
   * It stops at the first panel that does.
   */
  public boolean checkChanged() {
    Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
    DataInputPanel dataInputPanel = null;
    while(i.hasNext()) {
      dataInputPanel = (DataInputPanel)i.next();

      if(dataInputPanel.checkChanged()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false at the first panel that fails validation. Because the order is the Hashtable's,
   * which panel is checked first is not fixed.
   */
  public boolean checkFieldContents() {
    Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
    DataInputPanel dataInputPanel = null;
    while(i.hasNext()) {
      dataInputPanel = (DataInputPanel)i.next();

      if(!dataInputPanel.checkFieldContents()) {
        return false;
      }
    }
    return true;
  }

  protected DataInputPanel getDataInputPanel() {
    // Requires a current selection, because getSelectionPath gives null when nothing is selected.
    DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode)
        fPanelTree.getSelectionPath().getLastPathComponent();
    return (DataInputPanel)newSelectedNode.getUserObject();
  }

  public String getBoundsID() {
    // A fixed key that identifies this dialog.
    return "dialog.Options";
  }

  public String getHelpIdString() {
    // Delegates to the selected panel, so the help shown follows the tree selection.
    return getDataInputPanel().getHelpIdString();
  }

  public Dimension getPreferredSize() {
    return new java.awt.Dimension(600, 440);
  }

  public String getTitle() {
    return Language.getString("dialog.options.title", "Options");
  }

  private void initComponents() {
    fPanelTreeNodeDictionary = new Hashtable();

    fTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Options"));

    fPanelTree = new JTree(fTreeModel);
    // The row height of 19 matches the row height passed to PaletteTreeLineUI below.
    fPanelTree.setRowHeight(19);
    fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
    fPanelTree.setPreferredSize(new Dimension(109, 50));

    fPanelView = new JPanel(new BorderLayout(0, 0));

    fDataInputPanelContainer = new JPanel(new BorderLayout(0, 0));
    JScrollPane rightScrollPane = new JScrollPane(fDataInputPanelContainer);
    rightScrollPane.setBorder(null);

    fPanelView.add(rightScrollPane, BorderLayout.CENTER);

    JScrollPane leftTreePane = new JScrollPane(fPanelTree);
    leftTreePane.setViewportBorder(BorderFactory.createEmptyBorder(0,3,0,0));
    leftTreePane.setBorder(null);
    leftTreePane.setMinimumSize(new Dimension(100, 200));

    fSplitPane = new javax.swing.JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                            leftTreePane, fPanelView);
    fSplitPane.setBorder(null);

    //Change the color of divider between tree and panel view
    BasicSplitPaneDivider divider = ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider();
    divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, RasterConstants.RASTER_GROUP_BACKGROUND));

    this.setLayout(new BorderLayout(0, 0));

    this.add(fSplitPane, BorderLayout.CENTER);

    // Single selection means only one panel is shown at a time. This panel listens for the changes
    // and swaps the view.
    ExtendedTreeSelectionModel etsm = new ExtendedTreeSelectionModel();
    etsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    etsm.addTreeSelectionListener(this);
    fPanelTree.setSelectionModel(etsm);
    fPanelTree.setCellRenderer(new TitleTreeCellRenderer());
    fPanelTree.setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);

    //UI with custom lineStyle
    PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, 19);
    fPanelTree.setUI(treeUI);
  }

  public void loadFieldContents() throws ProgramException {
    fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
    // The root only groups the panels, so it is hidden and the top-level panels appear as the
    // first rows.
    fPanelTree.setRootVisible(false);
    fPanelTree.setShowsRootHandles(false);

    // We always select the first leaf node we find in the tree.
    // This way we select the first real panel.
    Enumeration e = ( (DefaultMutableTreeNode) fTreeModel.getRoot()).
        depthFirstEnumeration();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      if (node.isLeaf()) {
        fPanelTree.setSelectionPath(new TreePath(node.getPath()));
        break;
      }
    }

  }

  /**
   * Left empty, so selection changes are never held back here.
   */
  public void selectionWillChange(TreeSelectionEvent tse) {
  }

  public void setLabels(){
    Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
    while(i.hasNext()) {
      ( (DataInputPanel) i.next()).setLabels();
    }

  }

  /**
   * Only panels that were loaded and report a change are stored. Panels the user never opened are
   * not touched.
   */
  public void storeFieldContents() {
    //Store the data
    Iterator i = fPanelsWithLoadedData.iterator();
    DataInputPanel dataInputPanel = null;
    while(i.hasNext()) {
      dataInputPanel = (DataInputPanel)i.next();

      if(dataInputPanel.checkChanged()) {
        dataInputPanel.storeFieldContents();
      }
    }

  }

  public void valueChanged(TreeSelectionEvent tse) {
    // A cleared selection has no new lead path, and the current view stays as it is.
    if(tse.getNewLeadSelectionPath() == null) {
      return;
    }

    DataInputPanel dataInputPanel = getDataInputPanel();
    dataInputPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    //load the data
    if(!fPanelsWithLoadedData.contains(dataInputPanel)) {
      try {
        dataInputPanel.loadFieldContents();
        fPanelsWithLoadedData.add(dataInputPanel);
      }
      catch(Throwable e) {
        System.out.println("Exception during loading of Data for Panel " +
                           dataInputPanel.toString() + "\n" + e);
        e.printStackTrace();
        JOptionPane.showMessageDialog(this,
            "Error while loading panel data.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // Swaps the right side to the selected panel. validate and repaint are needed because children
    // were changed on a visible container.
    fDataInputPanelContainer.removeAll();
    fDataInputPanelContainer.add(dataInputPanel);
    fPanelView.validate();
    fPanelView.repaint();

  }

}
