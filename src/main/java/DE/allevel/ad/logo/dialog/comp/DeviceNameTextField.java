package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * A text field for device names, limited by its superclass to 32 characters.
 */
public class DeviceNameTextField extends LengthRestrictedJTextField {

	private static final long serialVersionUID = -313355927256966017L;
	
	private static int MAX_NAME_LEN = 32;
	
	public DeviceNameTextField(){
		super(MAX_NAME_LEN);
	}
	
	public DeviceNameTextField(String deviceName){
		super(MAX_NAME_LEN);
		setText(deviceName);
	}

	public boolean isDeviceNameValid() {
		String deviceName = getText().trim();
		int returnCode = DeviceNameUtil.checkDeviceName(deviceName);
		// Only a positive code is an error, and its message is shown here. Zero or a negative code
		// counts as valid.
		if (returnCode > 0) {
			DeviceNameUtil.showErrorMsg(returnCode);
			return false;
		}
		return true;
	}

	/**
	 * Fill in a newly generated name for the given device class.
	 */
	public void createTempName(Class clz) {
		setText(DeviceNameUtil.getNewDeviceName(clz, true));
	}


	/**
	 * Store the device name for the given device. <br>
	 * If the name of this device class is managed, the project tree node
	 * for the device is updated as well.
	 */
	public void storeNameForDevice(EthernetDevice device){
		// The old name is kept before it is overwritten, so a rename can be detected below.
		String oldDeviceName = device.getName();
		device.setName(this.getText().trim());
		
		//update the project tree for devices with managed names
		if (DeviceNameUtil.isNameNeedManage(device.getClass())) {
			boolean isDeviceNameChanged = false;
			// Only a LogoDevice can report a rename. For other device classes the flag stays
			// false.
			if(device instanceof LogoDevice && !device.getName().equals(oldDeviceName)){
				isDeviceNameChanged = true;
			}
			NetworkProject.getInstance().getNetworkProjectTreeTool().updateNodeForDevice(device);
		}
	}

}
