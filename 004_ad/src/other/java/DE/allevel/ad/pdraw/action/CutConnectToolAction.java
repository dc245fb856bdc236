/*
 * Makes a CutConnectTool the current tool of the owning editor, under the localized name
 * pdraw.app.createTools.cutConnect. It then repaints the active tree of the active application
 * surface, when there is one, so that it reflects the editor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.CutConnectTool;

import java.awt.event.ActionEvent;

import javax.swing.JTree;

/** Erzeugt ein neues Linien Zertrenntool */
public class CutConnectToolAction extends ToolSelectionAction
{

    public CutConnectToolAction()
    {
        super();
        putValue(NAME, "cut connect tool");
        putValue("textKey", "pdraw.app.createTools.cutConnect");
        putValue(SMALL_ICON, Global.getIcon("Reconnect.png"));
    }

    /**
     * Passes the event straight to ToolSelectionAction.
     */
    public void actionPerformed(ActionEvent arg1)
    {
        super.actionPerformed(arg1);
    }

    public boolean doIt()
    {
        ((LogoComfort) getOwner()).setTool(new CutConnectTool(), 
            Language.getString("pdraw.app.createTools.cutConnect",
            "cut connect tool"), this);
        // der Baum soll sich nun auf die neue Zeichenflaeche Beziehen
        JTree lastSelectedTree =
            Application
                .getInstance()
                .getActiveApplicationSurface()
                .getWindowManager()
                .getActiveTree();
        // There may be no active tree; the repaint is done only when one exists.
        if (null != lastSelectedTree)
        {
            lastSelectedTree.repaint();
        }
        return true;
    }

}
