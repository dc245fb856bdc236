/*
 * Builds the body of an options dialog as a split pane, with a tree of DataInputPanel entries on
 * the left and the selected panel on the right inside a scroll pane. addPanel registers panels in
 * fPanelTreeNodeDictionary and in the tree. Selecting a node calls valueChanged, which loads that
 * panel's data the first time only and records it in fPanelsWithLoadedData. storeFieldContents
 * later writes back only those loaded panels. loadFieldContents hides the root and selects the
 * first leaf, which triggers the first load.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.GeneralOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.PaletteTreeLineUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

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

public class OptionsPanel extends DataInputPanel implements ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {
	/**
	 * Holds panels whose loadFieldContents succeeded. storeFieldContents walks only this list, so
	 * a panel never opened is never stored.
	 */
	private List fPanelsWithLoadedData = new ArrayList(10);

	protected JSplitPane fSplitPane;
	protected JTree fPanelTree;
	protected JPanel fPanelView;
	protected JPanel fDataInputPanelContainer;
	/**
	 * Maps each registered DataInputPanel to its tree node. Its key set is the full panel set that
	 * checkChanged, checkFieldContents and setLabels walk, in Hashtable order rather than
	 * insertion order.
	 */
	protected Hashtable fPanelTreeNodeDictionary;
	protected DefaultTreeModel fTreeModel;
	
	private class TitleTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * Shown when a panel's getIcon returns null, so every panel row has an icon.
		 */
		private Icon fEmptyIcon = ImageScaleUtil.getInstance().getScaleIcon("Empty.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);

		public TitleTreeCellRenderer() {
			setBorderSelectionColor(null);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			// Only nodes holding a DataInputPanel get its title and icon; the root, whose user
			// object is a String, keeps the default text.
			if (node.getUserObject() instanceof DataInputPanel) {
				DataInputPanel dataInputPanel = (DataInputPanel) node.getUserObject();
				setText(dataInputPanel.getTitle());
				Icon icon = dataInputPanel.getIcon();
				if (icon != null) {
					setIcon(dataInputPanel.getIcon());
				} else {
					setIcon(fEmptyIcon);
				}
			}
			setBackgroundNonSelectionColor(RasterConstants.RASTER_TABLE_BACKGROUND);
			return this;
        }
    }

	public OptionsPanel()
	{
		initComponents();
		
		// The general options panel is added only when more than one editor info is registered.
		if (Application.getInstance().getEditorInfos().size() > 1)
		{
			OptionProperties op = new OptionProperties();
			GeneralOptionsPanel gop = new GeneralOptionsPanel(op);
			addPanel(gop);
		}
	}

	public boolean addPanel(DataInputPanel dataInputPanel) {
		// A panel already present anywhere in the tree is rejected with false, so each panel has
		// at most one node.
		if (fPanelTreeNodeDictionary.containsKey(dataInputPanel)) {
			return false;
		}
		DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(dataInputPanel);
		((DefaultMutableTreeNode) fTreeModel.getRoot()).add(dmtn);
		fPanelTreeNodeDictionary.put(dataInputPanel, dmtn);
		return true;
	}
	
	public boolean addPanel(DataInputPanel newDataInputPanel, DataInputPanel parent) {
		if (fPanelTreeNodeDictionary.containsKey(newDataInputPanel)) {
			return false;
		}
		// The parent must already be registered; otherwise false is returned and nothing is added.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) fPanelTreeNodeDictionary.get(parent);
		if (parentNode == null) {
			return false;
		}
		DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(newDataInputPanel);
		parentNode.add(dmtn);
		fPanelTreeNodeDictionary.put(newDataInputPanel, dmtn);
		return true;
	}

	/**
	 * Asks every registered panel, including ones never loaded, and returns true at the first that
	 * reports a change.
	 */
	public boolean checkChanged() {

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
	 * Returns false as soon as any registered panel rejects its contents; with no panels it
	 * returns true.
	 */
	public boolean checkFieldContents() {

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
	
	
	protected DataInputPanel getDataInputPanel() {
		// Needs a current selection whose node holds a DataInputPanel; valueChanged calls this
		// only after checking the new lead path is non-null.
		DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode) fPanelTree.getSelectionPath().getLastPathComponent();
		return (DataInputPanel) newSelectedNode.getUserObject();
	}

	public String getBoundsID() {
		return "dialog.Options";
	}

	public String getHelpIdString() {
		return getDataInputPanel().getHelpIdString();
	}

	public Dimension getPreferredSize() {
		// 30 by 20 raster units, scaled by RASTER_SIZE.
		return new Dimension(RasterConstants.RASTER_SIZE * 30, RasterConstants.RASTER_SIZE * 20);
	}

	public String getTitle() {
		return Language.getString("dialog.options.title", "Options");
	}

	private void initComponents() {
		fPanelTreeNodeDictionary = new Hashtable();

		// tree
		fTreeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Options"));
		fPanelTree = new JTree(fTreeModel);

		fPanelTree.setRowHeight(RasterConstants.TREE_ROW_HEIGHT);
		fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
		fPanelTree.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.RASTER_SIZE * 2));
		//panel view
		fPanelView = new JPanel(new BorderLayout(0, 0));

		//DataInputPanelContainer
		fDataInputPanelContainer = new JPanel(new BorderLayout(0, 0));
		JScrollPane rightScrollPane = new JScrollPane(fDataInputPanelContainer);
		rightScrollPane.setBorder(null);
		fPanelView.add(rightScrollPane, "Center");

		JScrollPane leftTreePane = new JScrollPane(fPanelTree);
		leftTreePane.setViewportBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		leftTreePane.setBorder(null);
		leftTreePane.setMinimumSize(new Dimension(100, 200));

		fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTreePane, fPanelView);
		fSplitPane.setBorder(null);

		// Casts the UI to BasicSplitPaneUI to reach the divider, so this relies on a basic-derived
		// look and feel.
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider();

		divider.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		divider.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, RasterConstants.RASTER_GROUP_BACKGROUND));

		setLayout(new BorderLayout(0, 0));
		add(fSplitPane, "Center");

		// Single selection through the extended model, with this panel as listener, so each
		// selection change reaches valueChanged.
		ExtendedTreeSelectionModel etsm = new ExtendedTreeSelectionModel();
		etsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		etsm.addTreeSelectionListener(this);

		fPanelTree.setSelectionModel(etsm);
		fPanelTree.setCellRenderer(new TitleTreeCellRenderer());
		fPanelTree.setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);
		PaletteTreeLineUI treeUI = new PaletteTreeLineUI(Color.WHITE, RasterConstants.TREE_ROW_HEIGHT);
		fPanelTree.setUI(treeUI);
	}

	public void loadFieldContents() throws ProgramException {
		// expand the root node
		fPanelTree.expandPath(new TreePath(fTreeModel.getRoot()));
		// With the root hidden, panels added by the one-argument addPanel appear as top-level
		// rows.
		fPanelTree.setRootVisible(false);
		fPanelTree.setShowsRootHandles(false);

		// select the first leaf
		Enumeration e = ((DefaultMutableTreeNode) fTreeModel.getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.isLeaf()) {
				fPanelTree.setSelectionPath(new TreePath(node.getPath()));
				break;

			}
		}
	}

	/**
	 * Nothing needs doing before the selection moves.
	 */
	public void selectionWillChange(TreeSelectionEvent tse) {
	}

	public void setLabels() {
		Iterator i = fPanelTreeNodeDictionary.keySet().iterator();
		while (i.hasNext()) {
			((DataInputPanel) i.next()).setLabels();
		}
	}

	public void storeFieldContents() {
		Iterator i = fPanelsWithLoadedData.iterator();
		DataInputPanel dataInputPanel = null;

		while (i.hasNext()) {
			dataInputPanel = (DataInputPanel) i.next();
			// Loaded panels without changes are skipped, so only edited panels are stored.
			if (dataInputPanel.checkChanged()) {
				dataInputPanel.storeFieldContents();
			}
		}

	}

	public void valueChanged(TreeSelectionEvent tse) {

		// A change to no selection leaves the currently shown panel in place.
		if (tse.getNewLeadSelectionPath() == null) {
			return; 
		}

		DataInputPanel dataInputPanel = getDataInputPanel();
		dataInputPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND); 

		// A panel's data is loaded only on its first selection. If loading fails, the panel is not
		// recorded, so the next selection retries. The return skips the swap below, so the
		// previous panel stays visible.
		if (!fPanelsWithLoadedData.contains(dataInputPanel)) {
			try {
				dataInputPanel.loadFieldContents();
				fPanelsWithLoadedData.add(dataInputPanel);
			} catch (Throwable e) { 

				System.out.println("Exception during loading of Data for Panel " + dataInputPanel.toString() + "\n" + e.getStackTrace());

				JOptionPane.showMessageDialog(this, "Error while loading panel data.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// The container holds exactly one panel at a time. validate and repaint make the
		// swapped-in panel lay out and appear.
		fDataInputPanelContainer.removeAll();
		fDataInputPanelContainer.add(dataInputPanel);
		fPanelView.validate();
		fPanelView.repaint();
	}
}
