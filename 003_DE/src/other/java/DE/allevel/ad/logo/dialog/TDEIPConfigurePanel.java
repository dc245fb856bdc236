/*
 * Shows and changes the IP configuration of a TDE device; the DNS panels are hidden because only
 * the address panels are used. loadFieldContents reads the device's current configuration into the
 * current-address panel. setIPConfig sends the new-address panel's configuration to the device and
 * copies it into the current panel. Both methods get a data transfer, then close and clear it in
 * finally.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.IPConfigurePanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import javax.swing.JOptionPane;

public class TDEIPConfigurePanel extends IPConfigurePanel {
	public TDEIPConfigurePanel(String cType, String ip, String msk, String gateway) {
		super(cType, ip, msk, gateway, DeviceType.TDE);
		newDNSAddressWraperPanel.setVisible(false);
		currentDNSAddressPanel.setVisible(false);
	}
	
	
	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
			if (fDT != null) {
				TDEDataTransferWrapper wrapper = 
						new TDEDataTransferWrapper(fDT);
				TCPSettingPanel.IPConfig config = wrapper.getIPConfig();
				currentIpAddressPanel.setIPConfig(config);
			}
			// Called even when no data transfer was obtained, in which case the current-address
			// panel is left unchanged.
			functionEnable();
		} catch (ExceptionAlreadyHandledException e) {
			// Both failure types become a plain ProgramException without the original exception
			// attached.
			throw new ProgramException();
		} catch (TransmissionFailedException ex) {
			throw new ProgramException();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}
	@Override
	public void storeFieldContents() {
		super.storeFieldContents();
	}
	
	@Override
	protected boolean setIPConfig() {
		boolean result = true;
		
		try {
			this.fDT = this.getDataTransfer();

			if (null == this.fDT) {
				result = false;
				// Jumps to the general catch below, so a missing transfer also yields false with
				// no message from this method.
				throw new ExceptionAlreadyHandledException();
			}			
			
			TCPSettingPanel.IPConfig config = newIpAddressPanel.getIPConfig();
			TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(this.fDT);
			wrapper.setIPConfig(config);
			// The current panel and the success message are only reached after the device write
			// returned without throwing.
			currentIpAddressPanel.setIPConfig(config);
			new LogoError(this, "extra.ipConfigure.successful", "IP configured successfully.", JOptionPane.INFORMATION_MESSAGE).display();
			
			updateIPConfigInPanel(config);
		} catch (Exception e) {
			result = false;
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
		
		return result;
	}
	
	@Override
	public String getHelpIdString() {
		return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
	}
}
