/*
 * Keeps one process-wide set of device names in use, and uses it to generate numbered default
 * names and to validate names typed by the user. A new name is a localized type label, the
 * splitter and the lowest free number from 1 to 128. checkDeviceName tests for emptiness,
 * characters, length and duplicates, and returns one code, which showErrorMsg turns into a warning
 * dialog. Names enter and leave the set only through addDeviceName, removeDeviceName,
 * getNewDeviceName with isTemp false, and reInitDeviceNameUtil.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import javax.swing.JOptionPane;

public final class DeviceNameUtil {

	/**
	 * Static, so the names of all devices share one namespace until reInitDeviceNameUtil clears
	 * it.
	 */
	private static final Set<String> fExistedNameSet = new HashSet<String>();
	public static final String DEVICE_NAME_SPLITTER = "_";
	public static final int MAX_DEVICE_NUM = 128;
	
	public static final int SUCCESS_CODE = 0 ;
	public static final int ERROR_CODE_EMPTY_NAME = 1;
	public static final int ERROR_CODE_INVALID_STR = 2;
	public static final int ERROR_CODE_INVALID_LEN = 8;
	public static final int ERROR_CODE_DUPLICATED = 4;
	
	public static final String NULL_DEV_NAME = "";

	public synchronized static void reInitDeviceNameUtil(){
		fExistedNameSet.clear();
	}
	
	public static boolean isNameNeedManage(Class deviceClass) {
		if (deviceClass == PCDevice.class)
			return false;

		// getInterfaces lists only the interfaces declared directly on the class, so a
		// NonProjectDevice interface inherited through a superclass is not seen here.
		Class[] deviceIfs = deviceClass.getInterfaces();
		for (Class deviceIf : deviceIfs) {
			if (deviceIf == NonProjectDevice.class)
				return false;
		}
		return true;
	}

	public static String getNewDeviceName(Class deviceClass, boolean isTemp) {
		String temp = getDeviceType(deviceClass);
		String result = Language.getString("hardware.network." + temp, "Undefined") + DEVICE_NAME_SPLITTER;
		result = removeDescriptInfo(result);
		// Example: with prefix P_ and P_1 and P_2 taken, the result is P_3; if every number from 1
		// to 128 is taken, the loop ends without appending, and the bare prefix P_ is returned and
		// not recorded.
		for (int i = 1; i <= MAX_DEVICE_NUM; ++i) {
			if (fExistedNameSet.contains(result + i))
				continue;
			result = result + i;
			// Temporary names are returned without being reserved, so a later call can hand out
			// the same name.
			if (!isTemp)
				addDeviceName(result);
			break;
		}
		return result;
	}

	private static String removeDescriptInfo(String deviceName) {
		String result = deviceName;
		String leftBracket = "(";
		String rightBracket = ")";
		if (deviceName.contains(leftBracket) && deviceName.contains(rightBracket)) {
			int leftIndex = deviceName.indexOf(leftBracket);
			int rightIndex = deviceName.indexOf(rightBracket);
			// leftIndex - 1 also drops the character just before the bracket, typically a space:
			// "Name (info)_" becomes "Name_".
			String part1 = deviceName.substring(0, leftIndex - 1);
			String part2 = deviceName.substring(rightIndex + 1);
			result = part1 + part2;
		}
		return result;
	}

	public static boolean addDeviceName(String deviceName) {
		return fExistedNameSet.add(deviceName);
	}

	public static boolean removeDeviceName(String deviceName) {
		return fExistedNameSet.remove(deviceName);
	}

	/**
	 * The checks run in a fixed order and the first failure wins, so an overlong duplicate name
	 * reports the length error.
	 */
	public static int checkDeviceName(String deviceName) {
		if (deviceName == null || deviceName.equals("")) {
			return ERROR_CODE_EMPTY_NAME;
		}
		if (!isValidString(deviceName)) {
			return ERROR_CODE_INVALID_STR;
		}

		// The limit is 32, counted in UTF-16 chars by String.length.
		if(!isValidLength(deviceName, 32)){
			return ERROR_CODE_INVALID_LEN;
		}
		
		if (fExistedNameSet.contains(deviceName)) {
			return ERROR_CODE_DUPLICATED;
		}

		return SUCCESS_CODE;
	}

	public static boolean isValidString(String deviceName) {
		return true;
	}

	public static boolean isValidLength(String str, int maxLen){
		return str.length() <= maxLen;
	}
	
	public static boolean isDeviceNameValid(String deviceName) {
		return (checkDeviceName(deviceName) == SUCCESS_CODE);
	}

	public static String getDeviceType(Class clz) {
		String type = "";
		String className = clz.getName();
		StringTokenizer st = new StringTokenizer(className, ".");
		while (st.hasMoreTokens()) {
			type = st.nextToken();
		}
		// Drops the last 6 characters of the simple class name:
		// DE.allevel.ad.net.model.device.PCDevice gives PCDevice after tokenizing, then PC.
		type = type.substring(0, type.length() - 6);
		return type;
	}

	public static void showErrorMsg(int returnCode) {
		String errorKey = "defaultKey";
		String defaultErrorMsg = "Your input device name is invalid. Please check it again!";
		// Unknown codes, SUCCESS_CODE included, keep defaultKey and the generic message.
		switch (returnCode) {
		case ERROR_CODE_EMPTY_NAME:
			errorKey = "selectDevice.device.name.empty";
			defaultErrorMsg = "Please input the device name!";
			break;

		case ERROR_CODE_INVALID_STR:
			errorKey = "selectDevice.device.name.invalidChar";
			defaultErrorMsg = "The device name contains unsupport symbols!";
			break;

		case ERROR_CODE_DUPLICATED:
			errorKey = "selectDevice.device.name.duplicated";
			defaultErrorMsg = "The device name exists already. Please choose another one!";
			break;
		case ERROR_CODE_INVALID_LEN:
			errorKey = "selectDevice.device.name.invalidLength";
			defaultErrorMsg = "The device name can not be more than 20 characters!";
			break;
			
		default:
			break;

		}
		new LogoError(null, errorKey, defaultErrorMsg, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
	}

}
