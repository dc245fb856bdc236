/*
 * A text field for a device name whose constructor passes a length of 32 to its superclass. It
 * validates the trimmed name, can fill in a generated name for a device class, and writes the
 * trimmed name back to a device.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;

public class DeviceNameTextField extends LengthRestrictedJTextField {
	private static final long serialVersionUID = -313355927256966017L;
	private static int MAX_NAME_LEN=32;
	
	public DeviceNameTextField(){
		super(MAX_NAME_LEN);
	}
	
	public DeviceNameTextField(String deviceName){
		super(MAX_NAME_LEN);
		setText(deviceName);
	}
	
	public boolean isDeviceNameValid(){
		String deviceName=getText().trim();
		int returnCode=DeviceNameUtil.checkDeviceName(deviceName);
		// Only a positive code counts as an error: its message is shown and false returned, while
		// zero or a negative code is accepted.
		if(returnCode>0){
			DeviceNameUtil.showErrorMsg(returnCode);
			return false;
		}else{
			return true;
		}
	}
	
	public void createTempName(Class clz){
		setText(DeviceNameUtil.getNewDeviceName(clz, true));
	}
	
	public void storeNameForDevice(EthernetDevice device){
		device.setName(getText().trim());
		// The project tree node is refreshed only for device classes whose names are managed, so
		// the tree shows the new name.
		if(DeviceNameUtil.isNameNeedManage(device.getClass())){
			NetworkProject.getInstance().getNetworkProjectTreeTool().
				updateNodeForDevice(device);
		}
	}

}
