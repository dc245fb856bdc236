/*
 * Reads the connected device's firmware version and writes it to the log, along with the hardware
 * name and, for TCP links, the remote address. doIt opens a connection and checks the device's
 * hardware for the supportShowFWVersion property. Only if the property is present does
 * getFWVersion read six bytes from a fixed memory address and format them. The port is closed in
 * finally on every path. If the version stays null, a "failed" dialog is shown. This also follows
 * the "not available" dialog, so unsupported devices get two messages. setEnabled keeps the action
 * disabled in demo versions.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * This class provides action for showing current fw version.
 */
public class ShowFWVersionAction extends LogoAction {
  private static final long serialVersionUID = -105142723974795638L;
  /** Hardware property that decides whether this function is available for the device family.
   */
  public static final String SUP_SHOW_FW_VERSION = "supportShowFWVersion";

  /** The address of FW Version in Device's Memory
   */
  public static final int FW_VERSION_ADDRESS=16719619;
  public ShowFWVersionAction() {
    putValue(NAME, "ShowFWVersion");
    putValue("textKey", "extra.showVersion");
    putValue(SMALL_ICON, getPlaceholder());
    disabledContextVector = Collections.singletonList(OnlineTestTool.class);
  }
  public boolean doIt() {
    Window window = ((LogoComfort)getOwner()).getApplicationSurface().getWindow();

    String FWVersion = null;
    String IPAddr = "";
    String HWName = "";
    DataTransfer dt=null;
    try{
      dt = DataTransfer.openConnection(true);
      if(dt instanceof TcpSocketDataTransfer)
        IPAddr = " @" + ((TcpSocketDataTransfer)dt).getRemoteAddress();
      Hardware hw = dt.getHardware();
      HWName = hw.getLocalizedName(true);


      if(hw.supports(SUP_SHOW_FW_VERSION)){
        FWVersion = getFWVersion(dt);
      }else{
        JOptionPane.showMessageDialog(window, Language.getString("extra."+SUP_SHOW_FW_VERSION+".notAvailable", "Function not available", HWName));
      }

    }
    catch(ExceptionAlreadyHandledException Ex) { return true; }
    catch(Exception e) {}
    finally {
      if(dt!=null) {
        dt.closePort();dt = null;
      }
    }
    if(FWVersion!=null){
      Log.println(Language.getString("extra."+SUP_SHOW_FW_VERSION+".versionTitle", "FW version")+": "+HWName+" "+FWVersion+IPAddr);
    }else{
      JOptionPane.showMessageDialog(window, Language.getString("extra."+SUP_SHOW_FW_VERSION+".failed", "Read FW version failed."));
    }
    return true;
  }

  /**
   * @return  The FW version string, e.g. 06.10.00
   *          Otherwise null.
   */
  private String getFWVersion(DataTransfer dt) {
    final int LEN = 6;
    try {
      StringBuffer ret = new StringBuffer();            
      // Each byte is cast to a char. A dot follows the second and fourth bytes, so bytes
      // '0','6','1','0','0','0' become "06.10.00".
      for(int i = 0; i < LEN; i++) {
        ret.append((char)dt.readByte(FW_VERSION_ADDRESS+i));
        if (i==1 || i==3){
          ret.append('.');
        }
      }
      return ret.toString();
    }
    catch(TransmissionFailedException e) { 
      e.printStackTrace(); 
      return null;
    }
  }

  public boolean needsWaitCursor() { return true; }
  public synchronized void setEnabled(boolean newValue) {
    // In a demo version the requested value is ignored and the action is always disabled.
    if(Version.getCurrentVersion().isDemoVersion()) {
      super.setEnabled(false);
    }
    else {
      super.setEnabled(newValue);
    }
  }
}
