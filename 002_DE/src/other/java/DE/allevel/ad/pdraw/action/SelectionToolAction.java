/*
 * Switches the editor to the logo selection tool. When the action is already selected, doIt first
 * drops the online test tool's watch button figure if that tool is active. It then installs the
 * single LogoSelectionTool held by this action and repaints the active tree. Otherwise it leaves
 * the handling to ToolSelectionAction.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoSelectionTool;

import javax.swing.JTree;

public class SelectionToolAction extends ToolSelectionAction
{
    /**
     * Created once in the constructor and reused on every selection; getSelectionTool hands this
     * same instance out.
     */
    protected LogoSelectionTool fLogoSelectionTool;

    public SelectionToolAction()
    {
        super();
        putValue("Name", "Karls Selektionstool");
        putValue("textKey", "pdraw.app.createTools.selection");
        putValue("SmallIcon", Global.getIcon("Selection.png"));
        fLogoSelectionTool = new LogoSelectionTool();
    }

    public boolean doIt()
    {
        if (isSelected())
        {
            // When leaving the online test tool, its watch button figure is removed from the
            // drawing before the tool is replaced.
            if (((LogoComfort) getOwner()).tool() instanceof OnlineTestTool)
            {
                OnlineTestTool tool = (OnlineTestTool) ((LogoComfort) getOwner()).tool();
                getDrawingView().drawing().remove(tool.getWatchButtonFigure());
            }
            ((LogoComfort) getOwner()).setTool(fLogoSelectionTool,
                                               Language.getString("pdraw.app.createTools.selection", "selection tool"),
                                               this);
            // The window manager may have no active tree, so the repaint is guarded against null.
            JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
            if (null != lastSelectedTree)
            {
                lastSelectedTree.repaint();
            }
        }
        else
        {
            // The unselected case is left entirely to ToolSelectionAction.
            super.doIt();
        }

        // Returns true on both paths.
        return true;
    }

    public LogoSelectionTool getSelectionTool()
    {
        return fLogoSelectionTool;
    }
}
