/*
 * Shows a dialog holding a hardware hours counter panel, parented to the application surface's
 * window. Failures while building or showing it are handled here: an
 * ExceptionAlreadyHandledException is dropped, and a ProgramException is displayed on that window.
 * doIt returns true in every case. The action is listed as disabled for the OnlineTestTool context
 * and asks for a wait cursor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.HardwareHoursCounterPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class HardwareHoursCounterAction
    extends LogoAction
{
    //---------------------------------------------------------------------------------------
    /**
     * Default constructor.
     */
    public HardwareHoursCounterAction()
    {
        super();
        putValue (NAME, "hardwareHoursCounter");
        putValue ("textKey", "extra.transfer.hardwareHoursCounter");
        putValue (SMALL_ICON, getPlaceholder());
        // disable on basis of context
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    //---------------------------------------------------------------------------------------
    //------doIt--------------------------------------------------------------------doIt------
    //---------------------------------------------------------------------------------------
    /**
     * show the hardware hours counter dialog
     */
    @Override
    public boolean doIt()
    {
        try
        {
            DataInputPanel hardwareHoursCounterPanel = new HardwareHoursCounterPanel();
            // Labels are set before the panel is handed to the dialog.
            hardwareHoursCounterPanel.setLabels();
            SplittedDlg dlg = SplittedDlg.create (
                ((LogoComfort) getOwner()).getApplicationSurface().getWindow(),
                hardwareHoursCounterPanel,
                9);
            dlg.show();
        }
        catch (ExceptionAlreadyHandledException e)
        {
        }
        catch (ProgramException pe)
        {
            pe.display (((LogoComfort) getOwner()).getApplicationSurface().getWindow(), null);
        }
        // Reached after a caught exception too, so the result does not tell a failed dialog from a
        // shown one.
        return true;
    }

    //---------------------------------------------------------------------------------------
    /**
     * need a wait cursor?
     *
     * @return  show wait cursor
     */
    @Override
    public boolean needsWaitCursor()
    {
        return true;
    }
}
