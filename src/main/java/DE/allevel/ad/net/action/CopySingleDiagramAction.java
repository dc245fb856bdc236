/*
 * Copies the diagram file selected in the diagram tree to the application clipboard as
 * DIAGRAM_FILE data.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataTransfer;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;
import DE.allevel.ad.pdraw.standard.DiagramTreeTool;

import java.io.File;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;

public class CopySingleDiagramAction extends LogoAction implements FocusUnTransferableAction{

    public CopySingleDiagramAction() {
        putValue(Action.NAME, "CopySingleDiagram");
        putValue("textKey", "palette.diagrams.copy"); //$NON-NLS-1$
        
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Copy.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }
    
    /* 
     * Puts the diagram file selected in the diagram tree on the clipboard;
     * a palette tree node is transferred as the node itself, otherwise the file.
     */
    @Override
	public boolean doIt(){
    	DiagramTreeTool diagramTreeTool = NetworkProject.getInstance().getDiagramTreeTool();
        DefaultMutableTreeNode node =  (DefaultMutableTreeNode)diagramTreeTool.getDigaramTree().getLastSelectedPathComponent();
        Object userObject = node.getUserObject();
        // Nodes whose user object is not a File are ignored and the clipboard is left as it was.
        if(userObject instanceof File){
            CopyDataTransfer data = null;
            if(node instanceof PaletteTreeNode){
                data = new DiagramFileSelection(node, CopyDataType.DIAGRAM_FILE);
            }
            else{
                 data = new DiagramFileSelection(userObject, CopyDataType.DIAGRAM_FILE);
            }
            Clipboard.getClipboard().setContents(data);
        }
        // Returns true even when nothing was copied.
        return true;
    }
    
    @Override
	public boolean prepareAction() {
	    // Adds no checks of its own.
	    return super.prepareAction();
	}

}
