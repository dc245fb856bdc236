package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.CutConnectTool;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTree;

/**
 * The Tool action for the connection cut/reconnect tool connection is represented by two
 * connections in the wiring diagram
 */
public class CutConnectToolAction extends ToolSelectionAction {

    /**
     * Constructor
     *  
     */
    public CutConnectToolAction() {
        super();

        putValue(
            Action.NAME,
            "cut connect tool");
        // Same key as the tool name passed to setTool in doIt.
        putValue("textKey", "pdraw.app.createTools.cutConnect");
        
        // use zoom image for actions for mdi child windows
        putValue(Action.SMALL_ICON, DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.getInstance().getScaleIcon("Reconnect.png", DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));

    }

    /**
     * @see javax.swing.AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // No behaviour of its own; ToolSelectionAction handles the event.
        super.actionPerformed(e);
    }
    
    /**
     * @see IUndoableAction#doIt()
     */
    public boolean doIt() {
        ((LogoComfort) getOwner()).setTool(
            new CutConnectTool(),
            Language.getString("pdraw.app.createTools.cutConnect", "cut connect tool"),
            this);
        
        // The active tree is repainted after the tool changes. There may be no active tree, so the
        // repaint is skipped when it is null.
        JTree tree=  Application.getInstance().getWindowManager()
        .getActiveTree();
        if (null != tree) {
            tree.repaint();
        }
        return true;
    }
    
}
