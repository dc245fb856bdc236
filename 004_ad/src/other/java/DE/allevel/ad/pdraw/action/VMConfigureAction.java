/*
 * Opens the variable memory configuration dialog for one diagram and marks that diagram modified
 * when the dialog reports a result of 1. The diagram is taken from a given LogoDevice's diagram
 * link when one was passed to the constructor. Otherwise it is the model of the active surface's
 * editor view. Both constructors share init for the action's keys and disabled contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.VMConfigurePanel;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

public class VMConfigureAction extends LogoAction
{

    public VMConfigureAction(LogoDevice logoDevice)
    {
        this.logoDevice = logoDevice;
        init();
    }

    public VMConfigureAction()
    {
        init();
    }

    private void init()
    {
        putValue("Name", "Configure Variable Memory...");
        putValue("textKey", "extra.vm");
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * The LogoDrawing casts assume that both the device link model and the active editor's view
     * model are LogoDrawing instances. Without a device, an active surface with an editor is
     * needed.
     */
    public boolean doIt()
    {
        LogoDrawing drawingModel = null;
        if(logoDevice != null)
        {
            drawingModel = (LogoDrawing)logoDevice.getDiagramLink().getModel();
        } else
        {
            Application app = Application.getInstance();
            drawingModel = (LogoDrawing)app.getActiveApplicationSurface().getEditor().getView().getModel();
        }
        VMConfigurePanel panel = new VMConfigurePanel(drawingModel);
        SplittedDlg dialog = SplittedDlg.create(null, panel, 11);
        dialog.setVisible(true);
        // The result is read after setVisible returns. Any value other than 1 leaves the diagram's
        // modified flag untouched.
        int result = dialog.getControlPanel().getResult();
        if(result == 1)
            drawingModel.setModified(true);
        // Returns true even when the dialog result is not 1.
        return true;
    }

    private LogoDevice logoDevice = null;
}
