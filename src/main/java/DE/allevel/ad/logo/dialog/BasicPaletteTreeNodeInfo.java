/*
 * Supplies default behaviour for palette tree nodes by wrapping any user object. Its text is the
 * object's toString, or an empty string for null. It is not editable, double clicks and renames do
 * nothing, and no icon, tooltip or foreground colour is set. getPopupMenu asks the network
 * project's menu manager for a menu for this node.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.net.NetworkProject;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class BasicPaletteTreeNodeInfo implements PaletteTreeNodeInfo {
    protected Object fUserObject;

    public BasicPaletteTreeNodeInfo(Object userObject) {
        fUserObject = userObject;
    }

    public int getMaxEditLength() {
        return 251;
    }

    public String getText() {
        if (fUserObject == null)
            return "";

        return fUserObject.toString();
    }

    public String getTooltipText() {
        return null;
    }

    public Object getRealUserObject() {
        return fUserObject;
    }

    public void handleDoubleClicked(DefaultMutableTreeNode node) {
    }

    public boolean isEditable() {
        return false;
    }

    public boolean renameNode(DefaultMutableTreeNode node, String val) {
        return false;
    }

    public ImageIcon getEditorIcon() {
        // Delegates to getRenderIcon, so a subclass that overrides only the render icon also
        // changes the editor icon.
        return getRenderIcon();
    }

    public ImageIcon getRenderIcon() {
        return null;
    }

    public JPopupMenu getPopupMenu() {
        // The menu manager's result must be a LogoJPopupMenu, or the cast fails.
        return (LogoJPopupMenu) NetworkProject.getInstance()
                .getNetMenuManager().getPopupMenu(this);
    }

    public void setRealUserObject(Object newValue) {
        fUserObject = newValue;
    }

    public Color getForGround() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }
}
