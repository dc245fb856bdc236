/*
 * Opens the zoom dialog for the view that matches the active panel. A diagram panel uses the
 * diagram view; a network panel uses the network project editor's view.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.net.NetworkProject;

import java.util.Vector;

public class ZoomAction extends LogoAction
{
    
    public ZoomAction()
    {
        super();
        this.putValue("Name", "Zoom");
        this.putValue("textKey", "view.zoom");
        this.putValue("SmallIcon", getPlaceholder());
        
        // An empty vector means no context disables zooming.
        disabledContextVector = new Vector();
      

    }

    @Override
    public boolean doIt()
    {
        this.getDrawingView().getZoomManager().showZoomDlg();
        return true;
    }

    @Override
    public AbstractLogoDrawingView getDrawingView()
    {
        // The inherited drawingView field is overwritten on every call. A controller ID matching
        // neither branch keeps the superclass view.
        drawingView = super.getDrawingView();
        ActivePanelController activePanel = Application.getInstance().getWindowManager().getActivePanel();
        String controlID = activePanel.getControlerID();
        
        if ("active_panel_controller_id_diagram_view".equals(controlID))
        {
            drawingView =  super.getDrawingView();
        }
        else if ("active_panel_controller_id_net_view".equals(controlID))
        {
            // With the network view active, zoom targets the network drawing editor's view instead
            // of the diagram view.
            drawingView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        }
        
        return drawingView;
    }

}
