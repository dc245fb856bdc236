package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.HardwarePanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.util.Vector;

import javax.swing.Action;

/**
 * Action to call the hardware selection dialog. It can also be invoked by
 * clicking the hardware field of the status line. Disabled during simulation
 * and online test.
 */
public class SelectLogoAction extends LogoAction
    implements LogoComfortStatusLine.HardwareClickedListener
{
    public SelectLogoAction()
    {
        super();
        putValue(Action.NAME, "selectLogo");
        putValue("textKey", "extra.selectLogo");
        putValue(Action.SMALL_ICON, getPlaceholder());
        disabledContextVector = new Vector(2);
        disabledContextVector.add( SimulationTool.class);
        disabledContextVector.add( OnlineTestTool.class);
        
    }

    /**
     * Tells the caller that a hardware change invalidates the existing undo history.
     */
    public boolean destroysUndo()
    {
        return true;
    }

    /**
     * Method "doIt" of abstract base class "LogoAction". Opens hardware
     * selection dialog and returns true if it was confirmed.
     */
    public boolean doIt()
    {

        LogoComfort logoComfort = (LogoComfort) getOwner();

        HardwarePanel hardwarePanel =
            new HardwarePanel(((LogoDrawing) logoComfort.drawing())
                .getWiringDiagram());

        // The panel works on the current wiring diagram.
        SplittedDlg dialog = SplittedDlg.create(
                ((LogoComfort) getOwner()).getApplicationSurface().getWindow(),
                hardwarePanel,
                ControlPanel.OK_CANCEL_HELP) ;
        dialog.show();

        if ( dialog.getControlPanel().getResult() == ControlPanel.OK )
        {
            // Repaints the view after a confirmed hardware change. Any other dialog result returns
            // false without a repaint.
            logoComfort.view().checkDamage();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * No wait cursor is shown for this action.
     */
    public boolean needsWaitCursor()
    {
        return false;
    }

    /**
     * Method of interface "HardwareClickedListener". Invokes this action
     * through the action manager.
     */
    public void hardwareClicked(LogoComfortStatusLine.HardwareClickedEvent hardwareClickedEvent)
    {
        // Goes through the action manager instead of calling doIt() directly. A click on the
        // status line is handled like any other invocation of the action.
        getOwner().getActionManager().invokeAction(this);
    }

}
