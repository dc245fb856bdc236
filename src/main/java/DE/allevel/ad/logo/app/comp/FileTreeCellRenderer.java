/*
 * Lets the default renderer prepare colours, selection and the usual text first. For a node whose
 * user object is a File, it then replaces the text and icon with the ones the platform's file
 * system view supplies.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for nodes holding a File: shows the system's display name and icon of the
 * file. Other nodes are rendered as usual.
 */
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * One file system view is shared by all rendering calls and supplies the system display names
     * and icons.
     */
    protected FileSystemView fFileSystemView = FileSystemView.getFileSystemView();

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Called first so selection, focus and colours are set up; the File branch below only
        // overrides text and icon afterwards.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode
                && ((DefaultMutableTreeNode) value).getUserObject() instanceof File) {
            File file = (File) ((DefaultMutableTreeNode) value).getUserObject();
            setText(fFileSystemView.getSystemDisplayName(file));
            setIcon(fFileSystemView.getSystemIcon(file));
        }
        return this;
    }
}
