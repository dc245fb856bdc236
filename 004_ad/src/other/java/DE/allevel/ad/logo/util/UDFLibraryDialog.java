/*
 * Shows a frame whose tree lists UDF library paths as String children of a labelled root, lets the
 * user add .lma files or folders, and lets the user remove entries. Each addition or removal is
 * also reported to UDFFactory by absolute path, while the tree itself is changed in place. The
 * buttons are created lazily by their getters, and getUDFLibraryPane assembles them under the
 * scrolled tree. The tree's click listener and addLibrary use ivjRemoveButton, so
 * getUDFLibraryPane (through getRemoveButton) has to run before the tree is clicked or a library
 * is added.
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
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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

public class UDFLibraryDialog extends javax.swing.JFrame implements ActionListener
{
	private VerticalRasterPanel ivjUDFLibraryPane = null;
	private JButton ivjAddUDFButton = null;
	private JButton ivjAddFolderButton = null;
	private JButton ivjRemoveButton = null;
	private JTree ivjUDFLibraryTree = null;

	public class UDFLibrarySelectionHandler implements TreeSelectionListener
	{
		public void valueChanged(TreeSelectionEvent tse)
		{
		}
	}

	public UDFLibraryDialog()
	{
		super();

		try
		{
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				Language.getString("dialog.options.UDFLibrary.treeRoot", "UDF Library"));
			ivjUDFLibraryTree = new JTree(root);
			TreeSelectionModel model = new DefaultTreeSelectionModel();
			model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			ivjUDFLibraryTree.setSelectionModel(model);
			ivjUDFLibraryTree.addTreeSelectionListener(new UDFLibrarySelectionHandler());
			ivjUDFLibraryTree.setCellRenderer(new UDFLibCellRenderer());
			ivjUDFLibraryTree.setVisibleRowCount(18);

			// Each stored path becomes one child of the root, in list order; no existence check is
			// made here, and the renderer marks missing paths with a different icon.
			List<String> files = LogoXMLProperties.getInstance().getLibraryProperties(true);
			for (String path : files)
			{
                DefaultMutableTreeNode dm = new DefaultMutableTreeNode(path);
                root.add(dm);
            }
			// Selecting, scrolling to and expanding the root makes the stored entries visible when
			// the dialog opens.
			ivjUDFLibraryTree.setSelectionPath(new TreePath(root.getPath()));
			ivjUDFLibraryTree.scrollPathToVisible(new TreePath(root.getPath()));
            ivjUDFLibraryTree.expandPath(new TreePath(root.getPath()));
			ivjUDFLibraryTree.updateUI();
		}
		catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}

		// Remove is enabled only for a selected leaf that is not the root. The isRoot test matters
		// because a root with no children is itself a leaf: with an empty library, isLeaf is true
		// and isRoot is true, so the button stays disabled.
		ivjUDFLibraryTree.addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mouseClicked(java.awt.event.MouseEvent me)
				{
					TreePath tp = ivjUDFLibraryTree.getSelectionPath();
					if (tp == null ||
						((TreeNode)tp.getLastPathComponent()).isLeaf() == false ||
						((DefaultMutableTreeNode)tp.getLastPathComponent()).isRoot() == true)
					{
						ivjRemoveButton.setEnabled(false);
					}
					else
					{
						if (me.getClickCount() >= 1)
						{
							ivjRemoveButton.setEnabled(true);
						}
					}
				}
			});
	}

	private void handleException(Throwable exception)
	{
	}

	public JTree getUDFLibraryTree()
	{
		return ivjUDFLibraryTree;
	}

	private JButton getAddUDFButton()
	{
		if (ivjAddUDFButton == null)
		{
			try
			{
				ivjAddUDFButton = new JButton();
				ivjAddUDFButton.setPreferredSize(new Dimension(96, 22));
				ivjAddUDFButton.setName("AddUDFButton");
				ivjAddUDFButton.setEnabled(true);
				ivjAddUDFButton.setText(Language.getString("dialog.options.UDFLibrary.addUDF", "Add UDF"));
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}

			// The action is bound to mouse clicks rather than an ActionListener, so only a mouse
			// click on the button opens the chooser.
			ivjAddUDFButton.addMouseListener(new java.awt.event.MouseAdapter()
				{
					public void mouseClicked(java.awt.event.MouseEvent me)
					{
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setDialogTitle(Language.getString("dialog.options.UDFLibrary.selection", "UDF Selection"));
						fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
						fileChooser.setMultiSelectionEnabled(true);

						FileType udf = FileType.getFileType("lma", "UDF files",
							Global.getIcon("UDFDefaultIcon.gif"));

						// The filter only narrows what the chooser shows; addLibrary still checks
						// the .lma suffix itself for every selected file.
						fileChooser.setFileFilter(udf);

						if (fileChooser.showOpenDialog(UDFLibraryDialog.this) ==
							JFileChooser.APPROVE_OPTION)
						{
							addLibrary(fileChooser);
						}
					}
				});
		}

		return ivjAddUDFButton;
	}

	private JButton getAddFolderButton()
	{
		if (ivjAddFolderButton == null)
		{
			try
			{
				ivjAddFolderButton = new JButton();
				ivjAddFolderButton.setPreferredSize(new Dimension(96, 22));
				ivjAddFolderButton.setName("AddFolderButton");
				ivjAddFolderButton.setEnabled(true);
				ivjAddFolderButton.setText(Language.getString("dialog.options.UDFLibrary.addFolder",
					"Add Folder"));

				ivjAddFolderButton.addMouseListener(new java.awt.event.MouseAdapter()
					{
						public void mouseClicked(java.awt.event.MouseEvent me)
						{
							JFileChooser fileChooser = new JFileChooser();
							fileChooser.setDialogTitle(Language.getString(
								"dialog.options.UDFLibrary.folderSelection", "UDF Folder Selection"));
							fileChooser.setMultiSelectionEnabled(true);
							// With directories only, every selected entry is a folder, so
							// addLibrary skips its .lma suffix test for these.
							fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

							if (fileChooser.showOpenDialog(UDFLibraryDialog.this) ==
								JFileChooser.APPROVE_OPTION)
							{
								addLibrary(fileChooser);
							}
						}
					});
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}

		return ivjAddFolderButton;
	}

	private JButton getRemoveButton()
	{
		if (ivjRemoveButton == null)
		{
			try
			{
				ivjRemoveButton = new JButton();
				ivjRemoveButton.setPreferredSize(new Dimension(96, 22));
				ivjRemoveButton.setName("RemoveButton");
				ivjRemoveButton.setEnabled(false);
				ivjRemoveButton.setText(Language.getString("dialog.options.UDFLibrary.remove", "Remove"));
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}

			ivjRemoveButton.addMouseListener(new java.awt.event.MouseAdapter()
				{
					public void mouseClicked(java.awt.event.MouseEvent me)
					{
						TreePath tp = ivjUDFLibraryTree.getSelectionPath();
						// mouse events also reach the disabled button; only library entries can be removed
						if (tp == null || ((DefaultMutableTreeNode)tp.getLastPathComponent()).isRoot())
						{
							return;
						}
						// The user object is the absolute path string stored when the node was
						// created, which is the same key that UDFFactory received when the entry
						// was added.
						DefaultMutableTreeNode dm = (DefaultMutableTreeNode)tp.getLastPathComponent();
						((DefaultTreeModel)ivjUDFLibraryTree.getModel()).removeNodeFromParent(dm);
						UDFFactory.instance().addRemoveFile((String)dm.getUserObject());

						// Remove is disabled again because the removed node was the selection; the
						// next tree click decides whether it is re-enabled.
						ivjUDFLibraryTree.updateUI();
						ivjRemoveButton.setEnabled(false);
					}
				});
		}

		return ivjRemoveButton;
	}

	public JPanel getUDFLibraryPane()
	{
		if (ivjUDFLibraryPane == null)
		{
			ivjUDFLibraryPane = new VerticalRasterPanel();
			HorizontalRasterPanel subPanel = new HorizontalRasterPanel();
			subPanel.add(getAddUDFButton());
			subPanel.addHorizontalRasterGap();
			subPanel.add(getAddFolderButton());
			subPanel.addHorizontalRasterGap();
			subPanel.add(getRemoveButton());

			JScrollPane jScrollPane = new JScrollPane(getUDFLibraryTree());
			jScrollPane.setPreferredSize(new DimensionUIResource(360, 188));
			ivjUDFLibraryPane.add(jScrollPane);
			ivjUDFLibraryPane.add(subPanel);
		}

		return ivjUDFLibraryPane;
	}

	/**
	 * Each comparison calls the lazy getters, so this method can create a button that has not been
	 * built yet.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == getAddUDFButton())
			ivjRemoveButton.setEnabled(true);
		if (e.getSource() == getUDFLibraryTree())
			ivjRemoveButton.setEnabled(true);

		if (e.getSource() == getRemoveButton())
		{
		}
	}

	/**
	 * A selected entry is skipped if it does not exist, if it is a file whose name does not end in
	 * .lma (compared in lower case, so "A.LMA" is accepted), or if isLibrarySelected finds it
	 * already covered. Each accepted entry is added under the root by absolute path, reported to
	 * UDFFactory, and then selected and scrolled into view, so the last accepted entry ends up
	 * selected.
	 */
	private void addLibrary(JFileChooser fileChooser)
	{
		File[] selectedFiles = fileChooser.getSelectedFiles();
		for (File folder : selectedFiles)
		{
			if ((!folder.exists()) ||
				(folder.isFile() && !folder.getName().toLowerCase().endsWith(".lma")) ||
				isLibrarySelected(folder))
			{
				continue;
			}

			DefaultMutableTreeNode dm = new DefaultMutableTreeNode(folder.getAbsolutePath());
			UDFFactory.instance().addAddFile(folder.getAbsolutePath());
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)ivjUDFLibraryTree.getModel().
				getRoot();
			// The node is attached straight to the root rather than through DefaultTreeModel, so
			// no model event fires; the later updateUI call makes the tree show it.
			rootNode.add(dm);
			ivjUDFLibraryTree.setSelectionPath(new TreePath(dm.getPath()));
			ivjUDFLibraryTree.scrollPathToVisible(new TreePath(dm.getPath()));
		}
		ivjUDFLibraryTree.updateUI();
		// Remove is enabled after the loop even when every entry was skipped; its click handler
		// checks the selection itself.
		ivjRemoveButton.setEnabled(true);
	}

	/**
	 * Compares the file's absolute path with each top-level entry. It returns true on an exact
	 * string match, or when UDFLibrary.isFileIncluded reports the path included by that entry. For
	 * example, choosing an already listed file again matches by string, and the file is skipped.
	 */
	private boolean isLibrarySelected(File file)
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)ivjUDFLibraryTree.getModel().
			getRoot();

		Enumeration<DefaultMutableTreeNode> libraries = root.children();
		while (libraries.hasMoreElements())
		{
			DefaultMutableTreeNode childNode = libraries.nextElement();
			if (childNode.getUserObject().equals(file.getAbsolutePath()) ||
				UDFLibrary.isFileIncluded((String)childNode.getUserObject(), file.getAbsolutePath()))
			{
				return true;
			}
		}
		return false;
	}

	protected class UDFLibCellRenderer extends DefaultTreeCellRenderer
	{

		public UDFLibCellRenderer()
		{
			super();
		}

		/**
		 * Only String user objects get a custom icon: a non-root entry whose path no longer exists
		 * gets DefaultIcon.png, a path containing ".lma" gets UDFIcon.gif, and anything else,
		 * including the root label, gets Favorites.gif. The root skips the existence test because
		 * its text is a label, not a path.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			if (((DefaultMutableTreeNode)value).getUserObject() instanceof String)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				String str = (String)((DefaultMutableTreeNode)value).getUserObject();
				int fontHeigth = ivjUDFLibraryTree.getRowHeight();
				ImageIcon icon = null;

				if (!((DefaultMutableTreeNode)value).isRoot() && !new File(str).exists())
				{
					icon = Global.getIcon("DefaultIcon.png");
				}
				else if (str.indexOf(".lma") >= 0)
				{
					icon = Global.getIcon("UDFIcon.gif");
				}
				else
				{
					icon = Global.getIcon("Favorites.gif");
				}

				// A row height of 0 or less means the tree sizes each row itself, so the icon is
				// then left unscaled. Otherwise both sides are scaled by rowHeight / iconHeight.
				// For example, a 16x16 icon in 20-pixel rows gives factor 1.25 and a 20x20 icon
				// made with SCALE_FAST, while shrinking uses SCALE_SMOOTH; fractional sizes are
				// truncated by the int casts.
				if (fontHeigth > 0 && icon.getIconHeight() != fontHeigth)
				{
					int oldH = icon.getIconHeight();
					float factor = fontHeigth / (float)oldH;

					// neues Icon bestimmen
					Image oldIconImage = icon.getImage().getScaledInstance((int)(factor * icon.getIconWidth()),
						(int)(factor * icon.getIconHeight()), factor > 1 ? Image.SCALE_FAST :
						Image.SCALE_SMOOTH);
					icon = new ImageIcon(oldIconImage);
				}

				setIcon(icon);
			}
			else
			{
				// Nodes without a String user object are drawn as not selected, so they never show
				// the selection highlight.
				super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
			}

			return this;
		}
	}
}
