/*
 * Shows the UDF library as a one-level tree, with a root node and one child per library path, and
 * lets the user add `.lma` files or folders to it and remove entries. The starting children come
 * from `LogoXMLProperties`. Each add or remove is also passed to `UDFFactory` as a file path
 * string. `getUDFLibraryPane` builds the visible panel: the tree in a scroll pane above a row of
 * three buttons, each created lazily by its getter. The Remove button is enabled only while a
 * non-root leaf is selected. The tree's mouse listener reads `ivjRemoveButton`, so
 * `getRemoveButton` (which `getUDFLibraryPane` calls) must run before the tree is clicked.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.UDFLibrary;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class UDFLibraryDialog extends JFrame implements ActionListener {
	private VerticalRasterPanel ivjUDFLibraryPane = null;
	private JButton ivjAddUDFButton = null;
	private JButton ivjAddFolderButton = null;
	private JButton ivjRemoveButton = null;
	private JTree ivjUDFLibraryTree = null;

	/**
	 * Ignores selection events; the Remove button's state is set by the tree's mouse listener and
	 * by `addLibrary` instead.
	 */
	public class UDFLibrarySelectionHandler implements TreeSelectionListener {
		public UDFLibrarySelectionHandler(){
		}
		public void valueChanged(TreeSelectionEvent tse) {
		}
	}
	

	public UDFLibraryDialog() {
		try {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(Language.getString("dialog.options.UDFLibrary.treeRoot","UDF Library"));
			ivjUDFLibraryTree = new JTree(root);
			DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
			// Single selection means Remove always acts on exactly one node.
			treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			ivjUDFLibraryTree.setSelectionModel(treeSelectionModel);
			ivjUDFLibraryTree.addTreeSelectionListener(new UDFLibrarySelectionHandler());
			ivjUDFLibraryTree.setCellRenderer(new UDFLibCellRenderer());
			ivjUDFLibraryTree.setVisibleRowCount(18); // set the size of the tree

			// Each stored path becomes a direct child of the root, so the tree never goes deeper
			// than one level below it.
			List<String> paths = LogoXMLProperties.getInstance().getLibraryProperties(true);
			for (String path: paths){
				root.add(new DefaultMutableTreeNode(path));
			}
			// Starts with the root selected, which matches the Remove button starting disabled.
			ivjUDFLibraryTree.setSelectionPath(new TreePath(root.getPath()));
			ivjUDFLibraryTree.scrollPathToVisible(new TreePath(root.getPath()));
			ivjUDFLibraryTree.expandPath(new TreePath(root.getPath()));
			ivjUDFLibraryTree.updateUI();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
		ivjUDFLibraryTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				TreePath tp = ivjUDFLibraryTree.getSelectionPath();
     			// The `isRoot` test is needed because a root with no children is also a leaf. For
     			// example, in an empty library, clicking the root must still leave Remove
     			// disabled.
     			if((tp == null) || !((TreeNode)tp.getLastPathComponent()).isLeaf() || ((DefaultMutableTreeNode)tp.getLastPathComponent()).isRoot()) {
   					ivjRemoveButton.setEnabled(false);
 				} else {
					if(me.getClickCount()>=1) ivjRemoveButton.setEnabled(true);
 				}
			}
  		});
	 }

	// Called whenever the part throws an exception.
	private void handleException(Throwable exception) {
	}

	  public JTree getUDFLibraryTree()
	  {
		  return ivjUDFLibraryTree;
	  }
	
		// getter method for Add UDF Button 
		private JButton getAddUDFButton() {
			// Built only on the first call, so later calls return the same button without adding a
			// second mouse listener.
			if (ivjAddUDFButton == null) {
				try {
					ivjAddUDFButton = new JButton();
					ivjAddUDFButton.setPreferredSize(new Dimension(120, 22));
					ivjAddUDFButton.setName("AddUDFButton");
					ivjAddUDFButton.setEnabled(true);
					ivjAddUDFButton.setText(Language.getString("dialog.options.UDFLibrary.addUDF","Add UDF"));
				} catch (Throwable ivjExc) {
				    handleException(ivjExc);
				}

				ivjAddUDFButton.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent me) {
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setDialogTitle(Language.getString("dialog.options.UDFLibrary.selection", "UDF Selection"));
						fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
						// Several `.lma` files can be picked at once; `addLibrary` checks the
						// extension again, because the filter only limits what the chooser shows.
						fileChooser.setMultiSelectionEnabled(true);
						FileType udf = FileType.getFileType("lma", "UDF files", Global.getIcon("UDFDefaultIcon.gif"));
						fileChooser.setFileFilter(udf);
						if (fileChooser.showOpenDialog(UDFLibraryDialog.this) == JFileChooser.APPROVE_OPTION)
							addLibrary(fileChooser);
					}
				});
			}
			return ivjAddUDFButton;
		}
		// getter method for Add Folder Button	
		private JButton getAddFolderButton() {
			if (ivjAddFolderButton == null) {
				try {
					ivjAddFolderButton = new JButton();
					ivjAddFolderButton.setPreferredSize(new Dimension(120, 22));
					ivjAddFolderButton.setName("AddFolderButton");
					ivjAddFolderButton.setEnabled(true);
					ivjAddFolderButton.setText(Language.getString("dialog.options.UDFLibrary.addFolder", "Add Folder"));
					ivjAddFolderButton.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent me) {
							JFileChooser fileChooser = new JFileChooser();
							fileChooser.setDialogTitle(Language.getString("dialog.options.UDFLibrary.folderSelection", "UDF Folder Selection"));
							fileChooser.setMultiSelectionEnabled(true);
							// Any existing directory passes `addLibrary`'s check, whatever it
							// contains.
							fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							if (fileChooser.showOpenDialog(UDFLibraryDialog.this) == JFileChooser.APPROVE_OPTION)
								addLibrary(fileChooser);
						}
					});
				} catch (Throwable ivjExc) {
					handleException(ivjExc);
				}
			}
			return ivjAddFolderButton;
		}
		private JButton getRemoveButton() {
			if (ivjRemoveButton == null) {
				try {
					ivjRemoveButton = new JButton();
					ivjRemoveButton.setPreferredSize(new Dimension(120, 22));
					ivjRemoveButton.setName("RemoveButton");
					// Starts disabled; it is enabled only by a click on a non-root leaf or by
					// `addLibrary` leaving a child selected.
					ivjRemoveButton.setEnabled(false);
					ivjRemoveButton.setText(Language.getString("dialog.options.UDFLibrary.remove", "Remove"));
				} catch (Throwable ivjExc) {
				    handleException(ivjExc);
				}
				ivjRemoveButton.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent me) {
						// Swing still calls mouse listeners on a disabled button, so this guard is
						// what actually keeps a disabled Remove from acting.
						if (!ivjRemoveButton.isEnabled()) return;
						TreePath selectionPath = ivjUDFLibraryTree.getSelectionPath();
	    	        	// This is not null here, because Remove is enabled only while a non-root
	    	        	// leaf is selected.
	    	        	DefaultMutableTreeNode selectionNode = (DefaultMutableTreeNode)(selectionPath.getLastPathComponent());
						((DefaultTreeModel)ivjUDFLibraryTree.getModel()).removeNodeFromParent(selectionNode);
						// Child user objects are always path strings, set either from the stored
						// library list or by `addLibrary`.
						UDFFactory.instance().addRemoveFile((String) selectionNode.getUserObject());
						ivjUDFLibraryTree.updateUI();
						ivjRemoveButton.setEnabled(false);
					}
				});
			}
			return ivjRemoveButton;
		}
	
	/**
	 * Built once and cached; it places the tree's scroll pane above the button row.
	 */
	public JPanel getUDFLibraryPane() {
		if (ivjUDFLibraryPane == null) {
			 ivjUDFLibraryPane = new VerticalRasterPanel();
			 HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
			 buttonPanel.add(getAddUDFButton());
			 buttonPanel.addHorizontalRasterGap();
			 buttonPanel.add(getAddFolderButton());
			 buttonPanel.addHorizontalRasterGap();
			 buttonPanel.add(getRemoveButton());
			 JScrollPane jScrollPane = new JScrollPane(getUDFLibraryTree());
			 jScrollPane.setPreferredSize(new DimensionUIResource(408,188));
		     ivjUDFLibraryPane.add(jScrollPane);
		     ivjUDFLibraryPane.add(buttonPanel);
         }	
		return ivjUDFLibraryPane;
	}

	/**
	 * The Add UDF branch calls `getAddUDFButton`, which creates that button if it does not exist
	 * yet.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getAddUDFButton()) {
			ivjRemoveButton.setEnabled(true);
		}
	    if (e.getSource() == getUDFLibraryTree()){
		    ivjRemoveButton.setEnabled(true);
	    }
		if (e.getSource() == getRemoveButton()) {
		}
	}

	/**
	 * For each chosen file: it must exist and be either a non-file (such as a directory) or a name
	 * ending in `.lma`, in any case. It is then skipped if already covered by an entry. Otherwise
	 * it is added under the root and registered with `UDFFactory`. For example, choosing `a.LMA`,
	 * `b.txt` and a deleted path adds only `a.LMA`.
	 */
	private void addLibrary(JFileChooser fileChooser) {
		File[] files = fileChooser.getSelectedFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].exists() && (!files[i].isFile() || files[i].getName().toLowerCase().endsWith(".lma"))) {
				if (!isLibrarySelected(files[i])) {
					DefaultMutableTreeNode dm = new DefaultMutableTreeNode(files[i].getAbsolutePath());
					UDFFactory.instance().addAddFile(files[i].getAbsolutePath());
					// The node is added directly rather than through the model, so the `updateUI`
					// call after the loop is what refreshes the display.
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) ivjUDFLibraryTree.getModel().getRoot();
					root.add(dm);
					// Selection moves to each new node in turn, so it ends on the last one added.
					ivjUDFLibraryTree.setSelectionPath(new TreePath(dm.getPath()));
					ivjUDFLibraryTree.scrollPathToVisible(new TreePath(dm.getPath()));
				}
			}
		}
		ivjUDFLibraryTree.updateUI();
		// Remove applies to the current selection, which is the last node added if any, unless it is the root.
		TreePath tp = ivjUDFLibraryTree.getSelectionPath();
		ivjRemoveButton.setEnabled(tp != null && !((DefaultMutableTreeNode) tp.getLastPathComponent()).isRoot());
	}

	/**
	 * Returns true when an existing entry equals the file's absolute path, or when
	 * `UDFLibrary.isFileIncluded` reports the file for that entry. Only root children are scanned,
	 * which covers every entry in this flat tree.
	 */
	private boolean isLibrarySelected(File file) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ivjUDFLibraryTree.getModel().getRoot();
		for (Enumeration<?> children = root.children(); children.hasMoreElements();) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			if (child.getUserObject().equals(file.getAbsolutePath()) ||
			    UDFLibrary.isFileIncluded((String) child.getUserObject(), file.getAbsolutePath())) {
			    return true;
			}
		}
		return false;
	}

	protected class UDFLibCellRenderer extends DefaultTreeCellRenderer {
		public UDFLibCellRenderer() {
		}

		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// choose the icon by file state and type, scaled to the row height
			if(((DefaultMutableTreeNode) value).getUserObject() instanceof String){
				super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
				String str = (String) ((DefaultMutableTreeNode) value).getUserObject();
				
				int rowHeight = ivjUDFLibraryTree.getRowHeight();
				ImageIcon icon = null;
				// A non-root entry whose path no longer exists on disk gets the default icon; this
				// check runs before the type checks.
				if(!((DefaultMutableTreeNode) value).isRoot() && !(new File(str).exists())) {
					icon = Global.getIcon("DefaultIcon.png");
				}
				else if (str.indexOf(".lma") >= 0) {
					// This is a case-sensitive substring test that matches anywhere in the path.
					icon = Global.getIcon("UDFIcon.gif");
				}
				else {
					icon = Global.getIcon("Favorites.gif");
				}
				// Scales the icon to the row height when the tree has a fixed positive height. For
				// example, a 16-pixel icon with 20-pixel rows gives a scale of 1.25 and a 20-pixel
				// icon using `SCALE_FAST`; shrinking uses `SCALE_SMOOTH`. A row height of 0 or
				// less skips scaling.
				if (rowHeight > 0 && icon.getIconHeight() != rowHeight) {
					int unscaledHeight = icon.getIconHeight();
					float scale = (float)rowHeight / (float)unscaledHeight;
					icon = new ImageIcon(icon.getImage().getScaledInstance((int) (icon.getIconWidth() * scale),(int)(icon.getIconHeight() * scale),scale>1.0f ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
				}
				setIcon(icon);
			}
			else {
				// Nodes whose user object is not a string are always drawn as unselected, because
				// `false` is passed for `selected`.
				super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
			}

			return this;
		}
	}

}
