/*
 * Switches the owner's active drawing tool to a connected text tool that creates comment text
 * figures and gives it a localized label. It then repaints the window manager's active tree, if
 * there is one.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoConnectedTextTool;

import javax.swing.Action;
import javax.swing.JTree;

public class ConnectedTextToolAction
    extends
        ToolSelectionAction {

    public ConnectedTextToolAction() {
        super();
        putValue(Action.NAME, "connected text tool");
        putValue("textKey", "pdraw.app.createTools.connectTT");
        putValue(
            Action.SMALL_ICON,
            ImageScaleUtil.getInstance().getScaleIcon(
                "ConnectedTextTool.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    /**
     * The owner is cast to LogoComfort, so any other kind of owner fails here with a
     * ClassCastException. A new tool and figure prototype are built on every call.
     */
    @Override
    public boolean doIt() {

        ((LogoComfort) getOwner()).setTool(
            new LogoConnectedTextTool(new CommentTextFigure()),
            Language.getString("pdraw.app.createTools.connectTT",
                "connected text tool"), this);

        // There may be no active tree, so the repaint is done only when one is returned.
        JTree lastSelectedTree =
            Application.getInstance().getWindowManager().getActiveTree();
        if (null != lastSelectedTree) {
            lastSelectedTree.repaint();
        }
        return true;
    }

}
