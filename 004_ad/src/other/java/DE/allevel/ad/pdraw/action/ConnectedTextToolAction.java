/*
 * Switches the owner, which must be a LogoComfort, to a connected-text tool that creates
 * CommentTextFigure objects, labelled with the localized tool name.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoConnectedTextTool;

import javax.swing.JTree;

public class ConnectedTextToolAction
    extends ToolSelectionAction {

    /**
     * Constructor
     */
    public ConnectedTextToolAction() {
        super();

        this.putValue(javax.swing.Action.NAME, "connected text tool");
        this.putValue("textKey", "pdraw.app.createTools.connectTT");
        this.putValue(javax.swing.Action.SMALL_ICON, Global.getIcon("ConnectedTextTool.png"));
    }


    public boolean doIt() {

        ((LogoComfort)getOwner()).setTool(new LogoConnectedTextTool(new CommentTextFigure()),
                                          Language.getString("pdraw.app.createTools.connectTT", "connected text tool"), this);

        // Repaints the active tree when one exists; a null tree is skipped. doIt always returns
        // true.
        JTree t = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTree();

        if (null != t) {
            t.repaint();
        }
        return true;
    }

}
