/*
 * Toggle action that installs one LogoSelectionTool, created in the constructor and reused for
 * every selection, as the editor's tool. If an OnlineTestTool is active, its watch button figure
 * is removed first, and the active tree is repainted after switching.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoSelectionTool;

import javax.swing.JTree;

public class SelectionToolAction extends ToolSelectionAction {

    protected LogoSelectionTool fLogoSelectionTool;

    public SelectionToolAction() {
        super();

        putValue("Name", "Standard Selektionstool");
        putValue("textKey", "pdraw.app.createTools.selection");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Selection.png",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

        fLogoSelectionTool = new LogoSelectionTool();
    }

    @Override
	public boolean doIt() {

        if (isSelected()) {
        	
        	// The current tool is checked before setTool replaces it, because afterwards the
        	// online test tool's figure could no longer be found this way.
        	if(((LogoComfort) getOwner()).tool() instanceof OnlineTestTool){
				OnlineTestTool tool = (OnlineTestTool)((LogoComfort) getOwner()).tool();
				getDrawingView().drawing().remove(tool.getWatchButtonFigure());
			}
        	
            ((LogoComfort) getOwner()).setTool(fLogoSelectionTool, Language.getString("pdraw.app.createTools.selection",
                "selection tool"), this);
            // The window manager may have no active tree, hence the null check.
            JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
            if (null != lastSelectedTree) {
                lastSelectedTree.repaint();
            }
            
        }
        else {
            // Deselection is left to ToolSelectionAction.
            super.doIt();
        }
        return true;

    }

    public LogoSelectionTool getSelectionTool() {
        return fLogoSelectionTool;
    }

}
