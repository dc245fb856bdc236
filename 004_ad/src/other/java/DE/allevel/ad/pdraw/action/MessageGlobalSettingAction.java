/*
 * Opens the owning editor's message global setting editor through editMessageGlobalSetting; like
 * the other editing actions, it is disabled while the simulation or online test tool is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.AbstractAction;

public class MessageGlobalSettingAction extends LogoAction {
  private static final long serialVersionUID = 1L;
  public static final String ACTION_NAME = "messageGlobal";

  public MessageGlobalSettingAction() {
    putValue(AbstractAction.NAME, ACTION_NAME);
    putValue("textKey", "file.message");
    disabledContextVector = new Vector<>(2);
    disabledContextVector.add(SimulationTool.class);
    disabledContextVector.add(OnlineTestTool.class);
  }

  @Override
  public boolean doIt() {
    LogoComfort  comfort = (LogoComfort) getOwner();
    // The owner must be a LogoComfort; any other owner makes this cast throw ClassCastException.
    comfort.editMessageGlobalSetting();
    return false;
  }
}
