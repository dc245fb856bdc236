/*
 * Opens a modal-style settings dialog that holds a SlaveModeConfigurePanel, parented to the
 * owner's application window. The constructor puts the simulation and online-test tool classes
 * into the inherited disabledContextVector.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SlaveModeConfigurePanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

public class SlaveModeConfigureAction extends LogoAction {
  private static final long serialVersionUID = 7842503204226990364L;
  
  public SlaveModeConfigureAction() {
    putValue(NAME, "Configure Slave mode...");
    putValue("textKey", "extra.slaveSetting");
    disabledContextVector = new Vector<>(2);
    disabledContextVector.add(SimulationTool.class);
    disabledContextVector.add(OnlineTestTool.class);
  }
  
  public boolean doIt() {
    SlaveModeConfigurePanel panel = new SlaveModeConfigurePanel();
    // The owner must be a LogoComfort for the cast to succeed. The constant 11 is passed through
    // to SplittedDlg.create as given.
    SplittedDlg dialog =  SplittedDlg.create(((LogoComfort)getOwner()).getApplicationSurface().getWindow(), panel, 11);
    
    dialog.show();
  
    // Success is reported as soon as the dialog has been shown, whatever the user does in it.
    return true;
  }
}
