/*
 * Selects every figure in the owner's drawing by delegating to LogoComfort.markAllFigures. Its
 * disabled-context list holds the simulation and online test tool classes and the ids of the net
 * view, info window and tool palette panels. The owner must be a LogoComfort, and doIt always
 * reports success.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/** 
 * 此类主要功能：全选
 */
public class MarkAllFiguresAction extends LogoAction {

    public MarkAllFiguresAction() {
        putValue("Name", "Alles markieren");
        putValue("textKey", "edit.markall");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("MarkAllIcon.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU)); 
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    //在此方法中实现全选具体代码
    public boolean doIt() {        
        ((LogoComfort)getOwner()).markAllFigures();
        return true;
    }

}
