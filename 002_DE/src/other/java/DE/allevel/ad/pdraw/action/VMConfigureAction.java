/*
 * Opens the variable memory configuration dialog for one drawing. The drawing is either the one of
 * a given device or the one of the active top-level view. The drawing is marked modified only when
 * the dialog's control panel reports result 1.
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
    /**
     * When null, doIt falls back to the model of the active top-level view.
     */
    private LogoDevice         logoDevice   = null;

    public VMConfigureAction(LogoDevice device)
    {
        super();
        logoDevice = device;
        init();
    }

    public VMConfigureAction()
    {
        super();
        init();
    }

    /**
     * Both constructors share this setup, so the name, text key and disabled contexts are the same
     * whether or not a device is given.
     */
    private void init()
    {
        this.putValue("Name", "Configure Variable Memory...");
        this.putValue("textKey", "extra.vm");
        this.disabledContextVector = new Vector(2);
        this.disabledContextVector.add(SimulationTool.class);
        this.disabledContextVector.add(OnlineTestTool.class);

        // Besides tool classes, the disabled contexts hold active panel controller IDs. The action
        // is off while the network view, info window or tool palette is active.
        this.disabledContextVector.add("active_panel_controller_id_net_view");
        this.disabledContextVector.add("active_panel_controller_id_info_window");
        this.disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    @Override
    public boolean doIt()
    {
        LogoDrawing drawingModel = null;
        if (logoDevice != null) {
            drawingModel = logoDevice.getDrawing();
        } else {
            // The active view's model is cast to LogoDrawing, so this path assumes the active view
            // shows a diagram.
            drawingModel = (LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getModel();
        }

        VMConfigurePanel panel = new VMConfigurePanel(drawingModel);
        SplittedDlg dialog = SplittedDlg.create(null, panel, 11);
        dialog.setVisible(true);

        // Any result other than 1 leaves the modified flag as it was.
        if (dialog.getControlPanel().getResult() == 1) {
            drawingModel.setModified(true);
        }
        return true;
    }

}
