/*
 * Shows a Swing tree of library paths with buttons to add files, add folders and remove entries.
 * The constructor fills the tree under a single root from paths returned by LogoXMLProperties, and
 * getUDFLibraryPane places the tree in a scroll pane above a row of the three buttons. Both add
 * actions pass the chosen files to addLibrary, which skips paths already listed and reports each
 * new path to UDFFactory; the remove action detaches the selected entry and reports its path to
 * UDFFactory as well. The Remove button's enabled state is kept in step with the selection by the
 * tree's mouse listener, by addLibrary and by the remove action.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.UDFLibrary;

import java.awt.Component;
import java.awt.Dimension;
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

/**
 * Nodes are only ever added directly under the root, so the tree stays two levels deep and every
 * non-root node is a leaf holding a path String.
 */
public class UDFLibraryDialog extends JFrame implements ActionListener {

    private VerticalRasterPanel ivjUDFLibraryPane = null;
    private JButton ivjAddUDFButton = null;
    private JButton ivjAddFolderButton = null;
    private JButton ivjRemoveButton = null;
    /**
     * Built in the constructor, unlike the buttons, which are created lazily by their getters.
     */
    private JTree ivjUDFLibraryTree = null;

    /**
     * Selection changes are not acted on here; the Remove button follows mouse clicks on the tree
     * and the add and remove actions instead.
     */
    public class UDFLibrarySelectionHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent tse) {
        }
    }

    public UDFLibraryDialog() {
        super();

        try {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(Language.getString("dialog.options.UDFLibrary.treeRoot", "UDF Library"));
            ivjUDFLibraryTree = new JTree(root);
            TreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
            // Single selection means the remove action and addLibrary only ever deal with one
            // selected path.
            treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            ivjUDFLibraryTree.setSelectionModel(treeSelectionModel);
            ivjUDFLibraryTree.addTreeSelectionListener(new UDFLibrarySelectionHandler());
            ivjUDFLibraryTree.setCellRenderer(new UDFLibCellRenderer());
            ivjUDFLibraryTree.setVisibleRowCount(18);
            ivjUDFLibraryTree.setRowHeight(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TREE_ROW_HEIGHT));

            // Each returned path becomes a direct child of the root in list order; unlike
            // addLibrary, no duplicate check is made here.
            List<String> paths= LogoXMLProperties.getInstance().getLibraryProperties(true);
            for(String path : paths)
                root.add(new DefaultMutableTreeNode(path));

            // The root starts selected and expanded, which leaves Remove disabled because the root
            // is never removable.
            ivjUDFLibraryTree.setSelectionPath(new TreePath(root.getPath()));
            ivjUDFLibraryTree.scrollPathToVisible(new TreePath(root.getPath()));
            ivjUDFLibraryTree.expandPath(new TreePath(root.getPath()));
            ivjUDFLibraryTree.updateUI();
        } catch (Throwable exception) {
            handleException(exception);
        }

        // Enables Remove only for a selected non-root leaf. The isRoot test is needed because a
        // root with no children also counts as a leaf.
        ivjUDFLibraryTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                TreePath tp = ivjUDFLibraryTree.getSelectionPath();
                if ( tp== null || !((TreeNode) tp.getLastPathComponent()).isLeaf()
                                    || ((DefaultMutableTreeNode) tp.getLastPathComponent()).isRoot()) {
                    ivjRemoveButton.setEnabled(false);
                } else {
                    // A mouseClicked event reports a click count of at least 1, so any click on a
                    // removable leaf enables Remove.
                    if (me.getClickCount() >= 1) {
                        ivjRemoveButton.setEnabled(true);
                    }
                }
            }
        });
    }

    private void handleException(Throwable exception) {

    }

    public JTree getUDFLibraryTree() {
        return ivjUDFLibraryTree;
    }

    /**
     * Created once; the mouse listener is attached only on that first call, so repeated calls from
     * getUDFLibraryPane and actionPerformed do not add further listeners.
     */
    private JButton getAddUDFButton() {
        if (ivjAddUDFButton == null) {
            try {
                ivjAddUDFButton = new JButton();
                // Five raster units wide at the standard button height, the same size as the other
                // two buttons.
                ivjAddUDFButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
                ivjAddUDFButton.setName("AddUDFButton");
                ivjAddUDFButton.setEnabled(true);
                ivjAddUDFButton.setText(Language.getString("dialog.options.UDFLibrary.addUDF", "Add UDF"));
            } catch (Throwable exception) {
                handleException(exception);
            }

            ivjAddUDFButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setDialogTitle(Language.getString("dialog.options.UDFLibrary.selection","UDF Selection"));
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // Multi-selection lets several files reach addLibrary in one pass; the filter
                    // shows only "lma" files.
                    fileChooser.setMultiSelectionEnabled(true);

                    FileType udf = FileType.getFileType("lma", "UDF files", ImageScaleUtil.getInstance().getScaleIcon("UDFDefaultIcon.gif",
                            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
                    fileChooser.setFileFilter(udf);

                    if (fileChooser.showOpenDialog(UDFLibraryDialog.this) == JFileChooser.APPROVE_OPTION) {
                        addLibrary(fileChooser);
                    }
                }
            });
        }
        return ivjAddUDFButton;
    }

    /**
     * Same flow as the Add UDF button, but the chooser accepts directories only.
     */
    private JButton getAddFolderButton() {
        if (ivjAddFolderButton == null) {
            try {
                ivjAddFolderButton = new JButton();
                ivjAddFolderButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
                ivjAddFolderButton.setName("AddFolderButton");
                ivjAddFolderButton.setEnabled(true);
                ivjAddFolderButton.setText(Language.getString("dialog.options.UDFLibrary.addFolder", "Add Folder"));
                ivjAddFolderButton.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent me) {
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setDialogTitle(Language.getString("dialog.options.UDFLibrary.folderSelection","UDF Folder Selection"));
                        fileChooser.setMultiSelectionEnabled(true);
                        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        if (fileChooser.showOpenDialog(UDFLibraryDialog.this) == JFileChooser.APPROVE_OPTION) {
                            addLibrary(fileChooser);
                        }
                    }
                });
            } catch (Throwable exception) {
                handleException(exception);
            }
        }
        return ivjAddFolderButton;
    }

    /**
     * Starts disabled; the tree's mouse listener and addLibrary enable it once a non-root entry is
     * selected.
     */
    private JButton getRemoveButton() {
        if (ivjRemoveButton == null) {
            try {
                ivjRemoveButton = new JButton();
                ivjRemoveButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
                ivjRemoveButton.setName("RemoveButton");
                ivjRemoveButton.setEnabled(false);
                ivjRemoveButton.setText(Language.getString("dialog.options.UDFLibrary.remove", "Remove"));
            } catch (Throwable exception) {
                handleException(exception);
            }


            ivjRemoveButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // Returning early while disabled means a click never removes anything without
                    // a removable selection.
                    if (!ivjRemoveButton.isEnabled()) return;
                    TreePath selectionPath = ivjUDFLibraryTree.getSelectionPath();
                    // The node is taken out of the model first, then its user object, always
                    // created as a path String, is reported to UDFFactory as removed.
                    DefaultMutableTreeNode selectionNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
                    ((DefaultTreeModel) ivjUDFLibraryTree.getModel()).removeNodeFromParent(selectionNode);
                    UDFFactory.instance().addRemoveFile((String) selectionNode.getUserObject());
                    ivjUDFLibraryTree.updateUI();
                    // Disabled again because, after the removal, the selected entry no longer
                    // exists.
                    ivjRemoveButton.setEnabled(false);
                }
            });

        }
        return ivjRemoveButton;
    }

    /**
     * Built once: the tree's scroll pane, 17 by 8 raster units less 4 pixels, sits above the
     * buttons in the order Add UDF, Add Folder, Remove.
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
            jScrollPane.setPreferredSize(new DimensionUIResource(RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 8 - 4));
            ivjUDFLibraryPane.add(jScrollPane);
            ivjUDFLibraryPane.add(buttonPanel);
        }
        return ivjUDFLibraryPane;
    }

    /**
     * Enables Remove when the event comes from the Add UDF button or the tree; an event from the
     * Remove button changes nothing.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getAddUDFButton()) {
            ivjRemoveButton.setEnabled(true);
        }
        if (e.getSource() == getUDFLibraryTree()) {
            ivjRemoveButton.setEnabled(true);
        }

        if (e.getSource() == getRemoveButton()) {

        }

    }

    /**
     * Adds each accepted chosen entry as a new child of the root, then sets Remove from the
     * resulting selection.
     */
    private void addLibrary(JFileChooser fileChooser) {
        File[] files = fileChooser.getSelectedFiles();

        for (File file : files) {
            // Accepts an existing entry that is either a plain file whose name ends in ".lma" in
            // any letter case, or not a plain file, such as a folder. For example "A.LMA" passes,
            // "a.txt" is dropped and a folder passes.
            if (file.exists() && (((file.isFile() && file.getName().toLowerCase().endsWith(".lma")) || !file.isFile()))) {
                if (!isLibrarySelected(file)) {
                    DefaultMutableTreeNode dm = new DefaultMutableTreeNode(file.getAbsolutePath());
                    // The path is reported to UDFFactory before the node is inserted into the
                    // tree.
                    UDFFactory.instance().addAddFile(file.getAbsolutePath());
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode) ivjUDFLibraryTree.getModel().getRoot();
                    // Adding through the node rather than the model fires no model events, which
                    // is why updateUI runs after the loop.
                    root.add(dm);
                    // Each accepted entry is selected in turn, so the last one accepted ends up
                    // selected and scrolled into view.
                    ivjUDFLibraryTree.setSelectionPath(new TreePath(dm.getPath()));
                    ivjUDFLibraryTree.scrollPathToVisible(new TreePath(dm.getPath()));
                }
            }
        }
        ivjUDFLibraryTree.updateUI();
        TreePath tp = ivjUDFLibraryTree.getSelectionPath();
        // If nothing was accepted, the earlier selection decides: Remove is enabled only when a
        // non-root node is selected.
        ivjRemoveButton.setEnabled(tp != null && !((DefaultMutableTreeNode) tp.getLastPathComponent()).isRoot());
    }

    /**
     * Looking only at the root's direct children covers the whole tree, since no deeper nodes
     * exist. Returns true at the first child whose path equals the file's absolute path or which
     * UDFLibrary.isFileIncluded reports as including it.
     */
    private boolean isLibrarySelected(File file) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ivjUDFLibraryTree.getModel().getRoot();
        Enumeration<TreeNode> children = root.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if ((child.getUserObject().equals(file.getAbsolutePath())) || UDFLibrary.isFileIncluded((String) child.getUserObject(), file.getAbsolutePath()))
                return true;
        }
        return false;
    }

    /**
     * Chooses an icon per node from its path: a default icon for a path that no longer exists, a
     * UDF icon for ".lma" paths, and a folder-style icon otherwise.
     */
    protected class UDFLibCellRenderer extends DefaultTreeCellRenderer {
        public UDFLibCellRenderer() {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Only String user objects get a custom icon, and only after the superclass has set up
            // the text and colours, since its call resets them.
            if (((DefaultMutableTreeNode) value).getUserObject() instanceof String) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                String str = (String) ((DefaultMutableTreeNode) value).getUserObject();

                ImageIcon icon = null;
                // The missing-path check comes first and skips the root, whose label is not a
                // path. A deleted "x.lma" therefore gets the default icon, not the UDF icon. The
                // ".lma" test is case-sensitive and matches anywhere in the string, and the root
                // gets the Favorites icon unless its label contains ".lma".
                if (!((DefaultMutableTreeNode) value).isRoot() && !new File(str).exists()) {
                    icon = ImageScaleUtil.getInstance().getScaleIcon("DefaultIcon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                } else if (str.indexOf(".lma") >= 0) {
                    icon = ImageScaleUtil.getInstance().getScaleIcon("UDFIcon.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                } else {
                    icon = ImageScaleUtil.getInstance().getScaleIcon("Favorites.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
                }

                this.setIcon(icon);

            } else {
                // Nodes without a String user object are always drawn as unselected, whatever the
                // real selection is.
                super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
            }

            return this;
        }
    }

}
