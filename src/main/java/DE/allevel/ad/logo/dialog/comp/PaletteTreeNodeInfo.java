/*
 * Declares only abstract methods, so each kind of tree node supplies its own answers. The getters
 * feed display, isEditable and getMaxEditLength govern in-place editing, and handleDoubleClicked
 * and renameNode receive the tree node they act on.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * What a node of a palette tree (diagram tree, network project tree) shows and how it reacts: its
 * text, tooltip, icons and colour, its popup menu, double click and renaming.
 */
public interface PaletteTreeNodeInfo {

    public int getMaxEditLength();

    public String getText();

    public String getTooltipText();

    public Object getRealUserObject();

    public void setRealUserObject(Object newValue);

    public void handleDoubleClicked(DefaultMutableTreeNode node);

    public boolean isEditable();

    public boolean renameNode(DefaultMutableTreeNode node, String val);

    public ImageIcon getEditorIcon();

    public ImageIcon getRenderIcon();

    public JPopupMenu getPopupMenu();

    public Color getForGround();

    public boolean isEnabled();
}
