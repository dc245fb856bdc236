package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * CopyAction which is only used in pDraw
 * 
 */
public class CopyAction extends LogoAction
{

    public CopyAction()
    {
        super();

        this.putValue(javax.swing.Action.NAME, "Kopieren");
        this.putValue("textKey", "edit.copy");
        this.putValue(javax.swing.Action.SMALL_ICON, Global.getIcon("Copy.png"));

        // Disabled in simulation and online test. The two string entries also disable it while the
        // info window or tool palette panel is active.
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);

        // this action should not be active if the online change info window is opened or tool palette
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }



    public boolean doIt()
    {
        // Access to current drawing view
        DrawingView dv = ((LogoComfort) getOwner()).view();
        // The selection is put on the clipboard as it is, and paste is then enabled without any
        // check of what was copied.
        final FigureSelection selectedFigures = dv.getFigureSelection();
        // put the selected figures on the clipboard
        Clipboard.getClipboard().setContents(selectedFigures);
        ((LogoComfort) getOwner()).getActionFactory().getAction("PasteAction").setActivated(true);
        return true;
    }

    /**
     * No precondition is checked, so doIt runs whenever the action is enabled.
     */
    @Override
    public boolean prepareAction()
    {
        return true;
    }


}
