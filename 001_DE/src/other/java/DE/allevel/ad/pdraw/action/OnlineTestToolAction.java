package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import javax.swing.Action;

/**
 * A ToolSelectionAction producing an OnlineTestTool.
 */
public class OnlineTestToolAction extends ToolSelectionAction {
  public OnlineTestToolAction() {
    putValue(Action.NAME, "onlineTest tool");
    putValue("textKey", "pdraw.app.createTools.onlineTest");
    putValue(Action.SMALL_ICON, Global.getIcon("OnlineTest.gif"));
  }
  
  /**
   * Creates a new tool from getTool() and selects the action.
   * Unselects the Action, if it is selected.
   */
  public boolean doIt() {
    // When selected, install the online test tool; when unselected, the superclass handles it. The
    // method returns false only when no drawing is available.
    if (isSelected()) {
      LogoComfort comfort = (LogoComfort) getOwner();
      // only checks the availability of a drawing
      if (!comfort.checkDrawing()) return false;
      comfort.setTool(getTool(), Language.getString("pdraw.app.createTools.onlineTest", "online test"), this);
    } else {
      super.doIt();
    }
    return true;
  }
  
  /**
   * Is used by doIt().
   * Returns the realized OnlineTestTool.
   */
  protected Tool getTool() {
      // The tool comes from getInstance for this owner and is not constructed here.
      return OnlineTestTool.getInstance((LogoComfort) getOwner());
  }
  
  
  /** Never enabled in demo version */
  public synchronized void setEnabled(boolean newValue) {
    // In the demo version any request to enable is ignored and the action stays disabled.
    if (Version.getCurrentVersion().isDemoVersion()) {
      super.setEnabled(false);
    } else {
      super.setEnabled(newValue);
    }
  }
}
