package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.FileTreeCellRenderer;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows a tree of file system roots that holds only directories and allows a single selection.
 */
public class DirectoryChooserPanel extends DataInputPanel {

  /**
   * Tree node for a file whose children are loaded lazily.
   */
  public class FileNode extends DefaultMutableTreeNode {
    /**
     * True once this node's children have been loaded. Every child accessor below loads them first
     * if needed.
     */
    public boolean valid;

    protected boolean onlyDirectories;

    public FileNode() {
      this(null);
    }

    public FileNode(Object userObject) {
      this(userObject, false);
    }

    public FileNode(Object userObject, boolean onlyDirectories) {
      super(userObject);
      valid = false;
      this.onlyDirectories = onlyDirectories;
    }

    @Override
    public Enumeration children() {
      if (!valid) {
        // invalid (no children yet)
        // load them
        loadChildren();
      }
      if (children == null) {
        return EMPTY_ENUMERATION;
      } else {
        return children.elements();
      }
    }

    public TreeNode getChildAfter(TreeNode aChild) {
      if (!valid) {
        loadChildren();
      }
      // super.getChildAfter()
      // is not correct, because children objects are destroyed
      if (aChild == null) {
        throw new IllegalArgumentException("argument is null");
      }

      int index = getIndex(aChild); // linear search

      if (index == -1) {
        throw new IllegalArgumentException("node is not a child");
      }
      if (index < getChildCount() - 1) {
        return getChildAt(index + 1);
      } else {
        return null;
      }
    }

    @Override
    public TreeNode getChildAt(int index) {
      if (!valid) {
        loadChildren();
      }
      // super.getChildAt()
      // is not correct, because children objects are destroyed
      if (children == null) {
        throw new ArrayIndexOutOfBoundsException("node has no children");
      }
      // An index out of range throws from Vector.elementAt.
      return children.elementAt(index);
    }

    public TreeNode getChildBefore(TreeNode aChild) {
      if (!valid) {
        loadChildren();
      }
      // super.getChildBefore()
      // is not correct, because children objects are destroyed
      if (aChild == null) {
        throw new IllegalArgumentException("argument is null");
      }

      int index = getIndex(aChild); // linear search

      if (index == -1) {
        throw new IllegalArgumentException("argument is not a child");
      }
      if (index > 0) {
        return getChildAt(index - 1);
      } else {
        return null;
      }
    }

    @Override
    public int getChildCount() {
      if (!valid) {
        loadChildren();
      }
      if (children == null) {
        return 0;
      } else {
        return children.size();
      }
    }

    protected void loadChildren() {
      // already loaded
      if (valid) {
        return;
      }

      MutableTreeNode thisNode = this;
      // directoryTree must exist before any node loads, which is why initTree creates the tree
      // before the nodes.
      directoryTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // This is set before loading because add() calls the overridden getChildCount(). Setting it
      // afterwards would start the load again and recurse without end.
      valid = true;

      // The hidden root holds a String; its children were added in initTree and are never read
      // from disk.
      if (getUserObject() instanceof String) {
        // no more directories below
        return;
      }
      // load all children
      File[] files = ((File) getUserObject()).listFiles();
      // listFiles gives null for a path that cannot be listed; the node then simply has no
      // children.
      if (files != null) {
        Arrays.sort(files, new FileNameComparator());
        for (int i = 0; i < files.length; i++) {
          // In directory-only mode plain files are skipped, and each child inherits the flag.
          if (files[i].isDirectory() || !onlyDirectories) {
            add(new FileNode(files[i], onlyDirectories));
          }
        }
      }

      directoryTree.setCursor(Cursor.getDefaultCursor());
    }

    public TreeNode getFirstChild() {
      if (!valid) {
        loadChildren();
      }
      // super.getFirstChild()
      // is not correct, because children objects are destroyed
      if (getChildCount() == 0) {
        throw new NoSuchElementException("node has no children");
      }

      return getChildAt(0);
    }

    public int getIndex(TreeNode aChild) {
      if (!valid) {
        loadChildren();
      }
      // super.getIndex()
      // is not correct, because children objects are destroyed
      if (aChild == null) {
        throw new IllegalArgumentException("argument is null");
      }

      // Returns -1 for any node whose parent is not this node.
      if (!isNodeChild(aChild)) {
        return -1;
      } else {
        return children.indexOf(aChild); // linear search
      }
    }

    public TreeNode getLastChild() {
      if (!valid) {
        loadChildren();
      }
      // super.getLastChild()
      // is not correct, because children objects are destroyed
      if (getChildCount() == 0) {
        throw new NoSuchElementException("node has no children");
      }

      return getChildAt(getChildCount() - 1);
    }

    /**
     * An unloaded node reports that it is not a leaf, so the tree shows an expand handle without
     * touching the disk.
     */
    public boolean isLeaf() {
      if (!valid) {
        return false;
      } else {
        return getChildCount() == 0;
      }
    }

    public boolean isValid() {
      return valid;
    }

    /**
     * setValid(false) reloads the children from disk. setValid(true) leaves the node empty but
     * marked as loaded.
     */
    public void setValid(boolean newValid) {
      removeAllChildren();
      valid = newValid;
      loadChildren();
    }

    @Override
    public String toString() {
      if (userObject == null) {
        return null;
      } else if (userObject instanceof File) {
        File f = (File) userObject;
        if (f.isDirectory()) {
          // Drive roots have an empty name, so the full path is shown instead.
          if (f.getName().equals("")) {
            // File("a:\\") returns an empty String here
            return f.toString();
          }
          return (f).getName();
        } else {
          return (f).toString();
        }
      } else {
        return userObject.toString();
      }
    }
  }

  /**
   * Shows icons depending on whether a directory is a floppy disk or a hard
   * disk.
   */
  private class FileNodeTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
          hasFocus);
      // Only nodes holding a File get the system display name and icon; other nodes keep the
      // default rendering.
      if (value instanceof FileNode) {
        if (((FileNode) value).getUserObject() instanceof File) {
          File file = (File) ((FileNode) value).getUserObject();
          setText(fFileSystemView.getSystemDisplayName(file));
          setIcon(fFileSystemView.getSystemIcon(file));
        }
      }
      return this;
    }
  }

  /**
   * The directory tree
   */
  protected JTree directoryTree;

  /**
   * The model of the directory tree
   */
  protected DefaultTreeModel fTreeModel;

  /**
   * For getting icons according to the type of a directory (floppy, harddisk,
   * ...)
   */
  protected FileSystemView fFileSystemView;

  public DirectoryChooserPanel() {
    super();
    setLayout(new BorderLayout());
    initTree();
    add(new JScrollPane(directoryTree));
    directoryTree.setCursor(Cursor.getDefaultCursor());
  }

  @Override
  public Dimension getPreferredSize() {
    // Fixed preferred size of 300x500, whatever the content.
    return new Dimension(300, 500);
  }

  /**
   * Gets the File which was selected.
   * 
   * @return the selected File or null if no node was selected
   */
  public File getSelectedFile() {
    TreePath tp = directoryTree.getSelectionPath();
    if (tp == null) {
      return null;
    }

    FileNode fn = (FileNode) tp.getLastPathComponent();
    if (fn == null) {
      return null;
    }

    return (File) fn.getUserObject();
  }

  public String getTitle() {
    return Language.getString(
        "wizard.update.selectUpdateDirectoryPanel.title", "Select directory");
  }

  /**
   * Initializes the directory tree (expanded) with all file system roots
   * (from FileSystemView.getRoots()).
   */
  protected void initTree() {
    directoryTree = new JTree();

    // The invisible root holds a String, so it never loads from disk; the whole tree lists
    // directories only.
    FileNode root = new FileNode("", true);

    // get disk roots (file systems)
    fFileSystemView = FileSystemView.getFileSystemView();
    File[] roots = (fFileSystemView.getRoots());
    for (int i = 0; i < roots.length; i++) {
      root.add(new FileNode(roots[i], true));
    }

    fTreeModel = new DefaultTreeModel(root);

    directoryTree.setModel(fTreeModel);
    directoryTree.setCellRenderer(new FileTreeCellRenderer());

    // create selection model
    DefaultTreeSelectionModel dtsm = new DefaultTreeSelectionModel();
    dtsm.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
    directoryTree.setSelectionModel(dtsm);
    directoryTree.setCellRenderer(new FileNodeTreeCellRenderer());

    directoryTree.setRootVisible(false);
    // Because the root row is hidden, row 0 is the first file system root.
    directoryTree.expandRow(0);
  }

  public void setLabels() {
  }

  /**
   * Set the selected file in the JTree.
   * 
   * @param path
   *          local path of the directory to select
   */
  public void setSelectedFile(File path) {
    // Splits on both separators. For "C:\data\x", the prefixes "C:/", "C:/data/" and "C:/data/x/"
    // are built in turn, and each is compared with File.equals against the children of the node
    // reached so far.
    StringTokenizer st = new StringTokenizer(path.getPath(), "\\/");
    FileNode currentNode = (FileNode) fTreeModel.getRoot();

    // A path starting with "/" first matches the root "/" itself, and every later prefix keeps
    // the leading separator.
    String pathComponent = path.getPath().startsWith("/") ? "/" : "";
    boolean rootPending = pathComponent.length() > 0;
    Vector nodes = new Vector();
    nodes.add(currentNode);

    while (rootPending || st.hasMoreTokens()) {
      if (rootPending) {
        rootPending = false;
      } else {
        pathComponent += st.nextToken() + "/";
      }

      // getChildCount loads each node's children from disk along the path. A component with no
      // match leaves currentNode unchanged, so the path ends at the deepest matching node.
      for (int i = 0; i < currentNode.getChildCount(); i++) {
        File f = (File) ((FileNode) currentNode.getChildAt(i)).getUserObject();
        if ((new File(pathComponent)).equals(f)) {
          currentNode = (FileNode) currentNode.getChildAt(i);
          nodes.add(currentNode);
          break;
        }
      }
    }

    TreeNode[] treeNodes = new TreeNode[nodes.size()];
    nodes.copyInto(treeNodes);
    // The path starts at the hidden root, which TreePath needs in order to resolve rows.
    TreePath expandedPath = new TreePath(treeNodes);
    directoryTree.expandPath(expandedPath);
    directoryTree.setSelectionPath(expandedPath);
    directoryTree.scrollPathToVisible(expandedPath);
  }
}
