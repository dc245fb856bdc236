/*
 * Zoom command whose getDrawingView picks the view that fits the active panel. The diagram view
 * panel yields the superclass view, the network view panel yields the network project's net editor
 * view, and any other panel yields the owner's view. doIt opens the zoom dialog of the chosen
 * view. Subclasses change only doIt and reuse this view selection.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

public class ZoomAction extends LogoAction
{

    public ZoomAction()
    {
        putValue("Name", "Zoom");
        putValue("textKey", "view.zoom");
        putValue("SmallIcon", getPlaceholder());
        disabledContextVector = new Vector();
    }

    public boolean doIt()
    {
        getDrawingView().getZoomManager().showZoomDlg();
        return true;
    }

    public LogoDrawingView getDrawingView()
    {
        // The owner's view is set first as the fallback. It is what is returned when the active
        // panel is neither the diagram nor the network view.
        drawingView = (LogoDrawingView)((LogoComfort)getOwner()).view();
        Application app = Application.getInstance();
        ActivePanelController activePanel = app.getActiveApplicationSurface().getWindowManager().getActivePanel();
        String controlID = activePanel.getControlerID();
        if("active_panel_controller_id_diagram_view".equals(controlID))
        {
            drawingView = (LogoDrawingView)super.getDrawingView();
        } else
        {
            if("active_panel_controller_id_net_view".equals(controlID))
            {
                NetworkProject networkProject = NetworkProject.getInstance();
                // Zooming in the network panel works on the network editor's view, not the diagram
                // editor's.
                LogoDrawingViewNet drawingViewNet = (LogoDrawingViewNet)networkProject.getNetEditor().getView();
                drawingView = drawingViewNet;
                return drawingView;
            }
        }
        return drawingView;
    }
}
