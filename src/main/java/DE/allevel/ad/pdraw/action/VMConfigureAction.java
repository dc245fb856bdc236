/*
 * Opens the variable memory configuration dialog for one drawing and marks that drawing modified
 * when the user confirms with OK. The drawing comes from the LogoDevice given to the constructor,
 * or, when none was given, from the model of the active top-level view at the moment doIt runs.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.VMConfigurePanel;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

/**
 * Simply calls the VMConfigurePanel dialog.
 */

public class VMConfigureAction extends LogoAction
{

    /**
     * Stays null when the no-argument constructor is used, which makes doIt fall back to the
     * active view.
     */
    private LogoDevice logoDevice = null;

    public VMConfigureAction(final LogoDevice device)
    {
        logoDevice = device;
        // Both constructors share init so the name, text key and disabled contexts are set up the
        // same way.
        init();
    }

    public VMConfigureAction()
    {
        init();
    }

    private void init()
    {
        putValue("Name", "Configure Variable Memory..."); //$NON-NLS-1$
        putValue("textKey", "extra.vm"); //$NON-NLS-1$

        // Override initialisation in parent with this context data
        disabledContextVector = new Vector<>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
		// Unlike undo, this action is also disabled while the net view is the active context.
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    @Override
    public boolean doIt()
    {
        LogoDrawing logoDrawing = null;
        
        if (logoDevice != null)
        {
            logoDrawing = logoDevice.getDrawing();
        }
        else
        {
        // The cast requires the active top-level view's model to be a LogoDrawing.
        logoDrawing = (LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel();
        }
        
        VMConfigurePanel vmCfgPanel = new VMConfigurePanel(logoDrawing);

        SplittedDlg dialog = SplittedDlg.create(null, vmCfgPanel, ControlPanel.OK_CANCEL_HELP);
        // The result is read as soon as show returns; cancel or help leave the drawing's modified
        // flag untouched.
        dialog.show();
        
        if (dialog.getControlPanel().getResult() == ControlPanel.OK)
        {
            logoDrawing.setModified(true);
        }

        // Returns true whether the dialog was confirmed or cancelled.
        return true;
    }

}
