/*
 * Opens a dialog with an Ethernet configuration panel bound to the owner's current drawing. The
 * action is disabled in the simulation and online test tools and in the contexts named by three
 * panel id strings. doIt returns false without opening a dialog when the owner is not a
 * LogoComfort.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.EthernetConfigurePanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Configuring TCP/IP network
 */
public class NetworkConfigureAction extends LogoAction {
  /**
   * A new panel is created on every doIt, bound to whichever drawing is current at that moment.
   */
  private EthernetConfigurePanel fEthernetConfigurePanel;
  
  public NetworkConfigureAction() {
    putValue(AbstractAction.NAME, "Ethernet Connection...");
    putValue("textKey", "extra.connection");
    putValue(AbstractAction.SMALL_ICON, Global.getIcon("Ethernet.png")); //$NON-NLS-1$

    // The vector holds both tool classes and panel id strings; its initial capacity of 2 grows to
    // fit all five entries.
    disabledContextVector = new Vector<>(2);
    disabledContextVector.add(SimulationTool.class);
    disabledContextVector.add(OnlineTestTool.class);
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }

  public boolean doIt() {

    ActionOwner owner = getOwner();
    if (owner instanceof LogoComfort) {
      fEthernetConfigurePanel = new EthernetConfigurePanel((LogoDrawing) ((LogoComfort) owner).drawing());
      SplittedDlg dialog = SplittedDlg.create(((LogoComfort) owner).getApplicationSurface().getWindow(),
              fEthernetConfigurePanel, 11);
      dialog.pack();
      dialog.setVisible(true);
      return true;
    } else
      return false;
  }
}
