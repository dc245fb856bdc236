/*
 * Adapts the generic IP configuration panel to TDE devices, hiding the DNS server and device name
 * components. Reading and writing go through TDEDataTransferWrapper on a transfer fetched for each
 * call. Every call closes the port and clears fDT in its finally block, so no connection stays
 * open between calls.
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

	public TDEIPConfigurePanel(String cType, String ip, String msk,
			String gateway) {
		super(cType, ip, msk, gateway, DeviceType.TDE);

		// not supported dns server
		newDNSAddressWraperPanel.setVisible(false);
		currentDNSAddressPanel.setVisible(false);
		disableDeviceName();
	}

	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
			// With no transfer the current address panel is left unchanged, yet the functions are
			// still enabled below.
			if (fDT != null) {

				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
				TCPSettingPanel.IPConfig config = wrapper.getIPConfig();
				currentIpAddressPanel.setIPConfig(config);

			}
			functionEnable();
			disableDeviceName();

		} catch (ExceptionAlreadyHandledException e) {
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

	public void storeFieldContents() {
		super.storeFieldContents();
	}

	/**
	 * Returns false when no transfer is available or when any step throws, including the device
	 * write itself. The success message and updateIPConfigInPanel run only after the write has
	 * returned.
	 */
	protected boolean setIPConfig() {
		boolean result = true;
		try {
			fDT = getDataTransfer();
			if (null == fDT) {
				result = false;
				throw new ExceptionAlreadyHandledException();
			}
			TCPSettingPanel.IPConfig config = newIpAddressPanel.getIPConfig();
			TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
			wrapper.setIPConfig(config);

			currentIpAddressPanel.setIPConfig(config);
			new LogoError(this, "extra.ipConfigure.successful",
					"IP configured successfully.", JOptionPane.INFORMATION_MESSAGE)
					.display();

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

	public String getHelpIdString() {
		return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
	}
	
	/**
	 * Hides the four device name components; it is called again after functionEnable in
	 * loadFieldContents, so they stay hidden after each load.
	 */
	private void disableDeviceName(){
		this.readDeviceNamePanel.setVisible(false);
		this.newDeviceNameTitlePanel.setVisible(false);
		this.newDeviceNamePanel.setVisible(false);
		this.applyDeviceNameButton.setVisible(false);
	}
}
