/*
 * Downloads to a LogoTDEDevice through a TDEDataTransferWrapper. It uses the transfer given
 * through setDataTransfer, or opens a socket transfer from the device's IP address and subnet
 * mask. The port is closed and the field cleared in finally after every run.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

/**
 * <p>
 * Title: DownloadTDEDeviceAction
 * </p>
 * <p>
 * Description: 该类用于对TDE设备进行下载
 * </p>
 */
public class DownloadTDEDeviceAction extends LogoAction {

  private static final long serialVersionUID = 1L;

  private LogoTDEDevice logoTDEDevice;

  private DataTransfer fDt;

  /**
   * 设备对象setter方法
   * 
   * @param logoTDEDevice
   */
  public void setLogoDevice(LogoTDEDevice logoTDEDevice) {
    this.logoTDEDevice = logoTDEDevice;
  }

  /**
   * 数据传输对象setter方法
   * 
   * @param dt
   */
  public void setDataTransfer(DataTransfer dt) {
    // An injected transfer is used by the next doIt only, because doIt clears it afterwards.
    this.fDt = dt;
  }

  public boolean doIt() {
    try {
      
      // Without an injected transfer, a socket connection is opened from the device's network
      // configuration.
      if (fDt == null) {        
        String portType = "Socket";        
        String addressName = logoTDEDevice.getNetworkConfiguration().getIPAddress();
        String portMsk = logoTDEDevice.getNetworkConfiguration().getSubnetMask();
        fDt = DataTransferManager.getDataTransfer(addressName, portMsk, portType);
      }
      TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDt);
      wrapper.download(logoTDEDevice);
      return true;
    } catch (TransmissionFailedException ex) {
      // A failed transmission makes the action report false.
      return false;
    } catch (ExceptionAlreadyHandledException e) {
      // This exception is printed, and control then reaches the final return, so the method
      // reports true in that case.
      e.printStackTrace();
    } finally {
      // The port is closed on every path, so each doIt opens or receives a fresh transfer.
      if (null != fDt) {
        fDt.closePort();
        fDt = null;
      }
    }
    return true;
  }

}
