/*
 * Builds the redo action: it starts deactivated, lists the simulation and online-test tool classes
 * as contexts where it is disabled, and on execution passes the redo to the owner's action
 * manager.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;

import java.util.Vector;

import javax.swing.Action;

/**
 * This Action represents the edit.redo.
 */
public class RedoAction extends LogoAction {

  /**
   * Shared by all instances; each class is loaded on the first construction and reused after that.
   */
  static Class simulationToolClass;
  static Class onlineTestToolClass;

  /**
   * Create a new RedoAction.
   */
  public RedoAction() {
    putValue(Action.SHORT_DESCRIPTION, "redo");
    putValue("textKey", "edit.redo");
    putValue(Action.SMALL_ICON, Global.getIcon("Redo.gif"));
    setActivated(false);

    disabledContextVector = new Vector<>(1);
    disabledContextVector.add(simulationToolClass == null
      ? (simulationToolClass = loadClass("DE.allevel.ad.pdraw.simulation.SimulationTool"))
      : simulationToolClass);
    disabledContextVector.add(onlineTestToolClass == null
      ? (onlineTestToolClass = loadClass("DE.allevel.ad.pdraw.simulation.OnlineTestTool"))
      : onlineTestToolClass);
  }

  /**
   * Always reports success, whatever the action manager's redo did.
   */
  public boolean doIt() {
    getOwner().getActionManager().redo();
    return true;
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, so construction fails instead of
   * adding a null context.
   */
  static Class loadClass(String klassenname) {
    try {
      return Class.forName(klassenname);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
