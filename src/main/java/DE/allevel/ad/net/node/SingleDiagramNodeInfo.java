package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.SingleDiagramMenuInfo;

import java.awt.Color;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p> Description: Holds tree node info of the Single Document Project.  </p>
 *
 */

public class SingleDiagramNodeInfo extends BasicPaletteTreeNodeInfo {
    private String fFileExtension;
    private File fFile;

    /**
     * The only assignment to fFile in this class. getText, the tooltip, the colour and loading all
     * read it.
     */
    public void setRealUserObject(Object ouo) {
        super.setRealUserObject(ouo);
        // ouo must be a File, or a ClassCastException is thrown.
        fFile = (File) ouo;
        // An untitled file keeps its current extension, such as the one passed to the constructor.
        if (!isUntitledFile()) {
            fFileExtension = Util.getFileExtension(fFile.getName());
        }
    }

    /**
     * Constructor
     *
     * @param f The File
     * @param ext The File Extension
     */
    public SingleDiagramNodeInfo(File f, String ext) {
        super(f);
        fFileExtension = ext;
    }

    public void setFileExtension(String ext) {
        fFileExtension = ext;
    }

    /**
     * Get the text
     *
     * @return The representative text of this node
     */
    public String getText() {
        return Util.stripFileExtension(fFile.getName());
    }

    /**
     * Foreground: red for untitled files, light gray for missing files.
     */
    public Color getForGround() {
        // For untitle file make it always red.
        if(isUntitledFile()) {
            return Color.RED;
        }
        if (!fFile.exists()) {
            return Color.LIGHT_GRAY;
        } else {
            return super.getForGround();
        }
    }

    /**
     * Get the file path as tooltip
     *
     * @return The file path.
     */
    public String getTooltipText() {
        // untitled document don't have a file path, so return the file name.
        if(isUntitledFile()) {
            return fFile.getName();
        }
        // A missing file shows fixed text instead of a path.
        return fFile.exists() ? fFile.getAbsolutePath() : "File not exists";
    }

    /**
     * Get the suitable icon, according to the File Extension
     *
     * @return The icon
     */
    public ImageIcon getRenderIcon() {
        // Extensions are matched exactly, including the leading dot. Any other value, or null,
        // gets the superclass icon.
        if (".lsc".equals(fFileExtension)) {
            return ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        } else if (".lld".equals(fFileExtension)) {
            return ImageScaleUtil.getInstance().getScaleIcon("LadderDiagram.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        } else if (".lma".equals(fFileExtension)) {
            return ImageScaleUtil.getInstance().getScaleIcon("UDFFile.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
        } else {
            return super.getRenderIcon();
        }
    }

    /**
     * Double clicked on file node to load the document
     */
    public void handleDoubleClicked(DefaultMutableTreeNode me_child) {
        // Untitled files are loaded even though they are not on disk. A double click on a missing
        // file does nothing.
        if(isUntitledFile() || fFile.exists()) {
        	Application.getInstance().loadDocument(fFile, false);
        }
    }

    /**
     * When user renamed the node, need change the file name.
     */
    public boolean renameNode(DefaultMutableTreeNode me, String val) {
        // An invalid name shows an error and returns false without changing the node. A valid name
        // is accepted or rejected by the diagram tree tool.
        if (!Util.isFileNameValid(val)) {
            new LogoError(null, "msg.rename.invalidFileName",
                    "The file name is invalid.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            return false;
        } else {
            return NetworkProject.getInstance().getDiagramTreeTool().handleRenameOnNode(me, val);
        }
    }

    /**
     * @return true if this is an untitled file. (which is also a kind of DiagramFileNode)
     */
    private boolean isUntitledFile() {
        return fFile instanceof UntitledFile;
    }

    /**
     * @return true because the diagram file node is editable
     */
    public boolean isEditable() {
        // True for every node, including untitled and missing files.
        return true;
    }

    /**
     * Context menu shown when right clicking on the diagram file node.
     *
     * @return the popup menu
     */
    public JPopupMenu getPopupMenu() {
   	    // A new menu is built on every call.
   	    SingleDiagramMenuInfo nodeMenuInfo = new SingleDiagramMenuInfo(Application.getInstance().getDefaultEditor());
        return (LogoJPopupMenu) nodeMenuInfo.getPopupMenu(this);
    }

    public String getFileExtension() { return fFileExtension; }

}
