package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.HardwarePanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.util.Vector;

import javax.swing.Action;

/** 
 * If this action is executed a dialog is displayed, that enables the user 
 * to make the hardware settings of the current drawing's wiring diagram.
 *
 */

public class SelectLogoAction extends LogoAction
   implements LogoComfortStatusLine.HardwareClickedListener
{
    
    // ctor
    public SelectLogoAction() {
	super();

        // set properties for the displayed text
        putValue(Action.NAME,
            "selectLogo");
        putValue("textKey",
            "extra.selectLogo");
        
        putValue(Action.SMALL_ICON,
            getPlaceholder());

        disabledContextVector = new Vector<>(1);
        disabledContextVector.add(SimulationTool.class);
    }

    /** Executing this action clears the undo history.
     */
    @Override
    public boolean destroysUndo() {
        return true;
    }

    @Override
    public boolean doIt() {
        LogoComfort editor = (LogoComfort) getOwner();
        // The casts require a LogoComfort owner editing a LogoDrawing. Any other type throws
        // ClassCastException.
        LogoDrawing drawing = (LogoDrawing)editor.drawing();

        HardwarePanel hardwarePanel = new HardwarePanel(drawing.getWiringDiagram());
        // 11: button set of the dialog's control panel
        SplittedDlg splittedDlg = SplittedDlg.create (editor.getApplicationSurface().getWindow(), hardwarePanel, 11);
        splittedDlg.show();

        // 1: the dialog was closed with OK
        if (splittedDlg.getControlPanel().getResult() == 1) {
            // Repaint the damaged regions so changed hardware settings show in the view.
            editor.view().checkDamage();
            return true;
        }
        else {
            // Any result other than OK reports that nothing was done.
            return false;
        }
    }

  @Override
  public boolean needsWaitCursor() {
        // No wait cursor is shown while the hardware dialog is open.
        return false;
    }

    public void hardwareClicked(LogoComfortStatusLine.HardwareClickedEvent event) {
	// A click on the status line's hardware field routes through the action manager rather than
	// calling doIt directly.
	getOwner().getActionManager().invokeAction(this);
    }
}
