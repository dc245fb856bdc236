/*
 * Opens the settings dialog for the owner's drawing with the offline general node preselected. It
 * works only when the owner is a LogoComfort; for any other owner, doIt returns false and shows
 * nothing. Its disabled-context list names the simulation and online test tools and the net view,
 * info window and tool palette panel ids.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.comp.EthernetConfigurePanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

public class NetworkConfigureAction extends LogoAction {
    private EthernetConfigurePanel fEthernetConfigurePanel;
    
    public NetworkConfigureAction() {
        putValue("Name", "Ethernet Connection...");        
        putValue("textKey", "extra.connection");
        putValue("SmallIcon", ImageScaleUtil.
                getInstance().getScaleIcon("Ethernet.png", 
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU)); 
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");                
    }

    public boolean doIt() {
        ActionOwner owner = getOwner();
        if (owner instanceof LogoComfort){
            LogoComfort app=(LogoComfort)getOwner();
            // A new panel is built from the current drawing on each call, so no dialog state
            // carries over between runs.
            LogoSettingPanel logoSettingPanel=new LogoSettingPanel((LogoDrawing)app.drawing());
            // The offline general node is selected before the dialog is displayed, so the dialog
            // opens on that page.
            logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_GENERAL);
            logoSettingPanel.displayDialogPanel();
            return true;
        }
        
        return false;
    }
}
