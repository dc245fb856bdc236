/*
 * Hands out and checks unique device names of the form "<Type>_<n>", keeping every registered name
 * in one static set shared by all callers. getNewDeviceName derives the type from the class name
 * and takes the lowest free number, registering it unless a temporary name is asked for.
 * addDeviceName and removeDeviceName keep the set in step with the devices, and
 * reInitDeviceNameUtil empties it. checkDeviceName runs its tests in a fixed order, and
 * showErrorMsg turns the resulting code into a displayed error.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public final class DeviceNameUtil {
	/**
	 * The registry of names in use is static, so every caller shares it until reInitDeviceNameUtil
	 * clears it.
	 */
	private static final Set<String> fExistedNameSet = new HashSet<String>();

	public static final String DEVICE_NAME_SPLITTER = "_";
	public static final int MAX_DEVICE_NUM = 128;

	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE_EMPTY_NAME = 1;
	public static final int ERROR_CODE_INVALID_STR = 1 << 1;
	public static final int ERROR_CODE_INVALID_LEN = 1 << 3;
	public static final int ERROR_CODE_DUPLICATED = 1 << 2;

	public static final String NULL_DEV_NAME = "";

	public static synchronized void reInitDeviceNameUtil() {
		fExistedNameSet.clear();
	}

	/**
	 * Classes whose names are not managed get NULL_DEV_NAME, which checkDeviceName reports as an
	 * empty name.
	 */
	public static String getNewDeviceName(Class deviceClass) {
		return isNameNeedManage(deviceClass) ? getNewDeviceName(deviceClass,
				false) : NULL_DEV_NAME;
	}

	/**
	 * Only interfaces declared directly on the class are checked, so a NonProjectDevice inherited
	 * through a superclass is not found here.
	 */
	public static boolean isNameNeedManage(Class deviceClass) {
		if (deviceClass == PCDevice.class) {
			return false;
		}
		Class[] deviceIfs = deviceClass.getInterfaces();
		for (Class deviceIf : deviceIfs) {
			if (deviceIf == NonProjectDevice.class) {
				return false;
			}
		}
		return true;
	}

	public static String getNewDeviceName(Class deviceClass, boolean isTemp) {
		String result = getDeviceType(deviceClass) + DEVICE_NAME_SPLITTER;

		// Numbers start at 1, so for Logo8Device with Logo8_1 and Logo8_2 taken the result is
		// Logo8_3; if all 128 numbers are taken, the loop ends and the bare prefix "Logo8_" is
		// returned.
		for (int i = 1; i <= MAX_DEVICE_NUM; i++) {
			if (fExistedNameSet.contains(result + i)) {
				continue;
			}

			result += i;
			// A temporary name is returned without entering the set, so a later call may hand out
			// the same name again.
			if (!isTemp) {
				if (addDeviceName(result)) {
				}
			}
			break;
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
	 * The first failing test wins and its single code is returned, not an OR of codes; a null name
	 * gives ERROR_CODE_EMPTY_NAME before any other test runs, and an unused 40-character name
	 * gives ERROR_CODE_INVALID_LEN.
	 */
	public static int checkDeviceName(String deviceName) {
		int iResult = SUCCESS_CODE;

		if (deviceName == null || deviceName.equals(NULL_DEV_NAME)) {
			iResult = ERROR_CODE_EMPTY_NAME;
		} else if (!isValidString(deviceName)) {
			iResult = ERROR_CODE_INVALID_STR;
		} else if (!isValidLength(deviceName, 32)) {
			iResult = ERROR_CODE_INVALID_LEN;
		} else if (fExistedNameSet.contains(deviceName)) {
			iResult = ERROR_CODE_DUPLICATED;
		}

		return iResult;
	}

	public static boolean isValidString(String deviceName) {
		return true;
	}

	public static boolean isValidLength(String str, int maxLen) {
		if (str.length() <= maxLen) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDeviceNameValid(String deviceName) {
		return (checkDeviceName(deviceName) == SUCCESS_CODE);
	}

	/**
	 * The text after the last dot of the class name is kept and its last six characters are
	 * dropped, so a simple name shorter than six characters makes substring throw.
	 */
	public static String getDeviceType(Class clz) {
		String type = "";
		String className = clz.getName();
		StringTokenizer st = new StringTokenizer(className, ".");
		while (st.hasMoreTokens()) {
			type = st.nextToken();
		}

		// strip the trailing "Device" from the simple class name
		type = type.substring(0, type.length() - 6);

		return type;

	}

	public static void showErrorMsg(int returnCode) {
		String errorKey = "defaultKey";
		String defaultErrorMsg = "Your input device name is invalid. Please check it again!";

		// Codes are matched one at a time; SUCCESS_CODE or any other unlisted value keeps the
		// default key and message.
		switch (returnCode) {
		case DeviceNameUtil.ERROR_CODE_EMPTY_NAME:
			errorKey = "selectDevice.device.name.empty";
			defaultErrorMsg = "Please input the device name!";
			break;
		case DeviceNameUtil.ERROR_CODE_INVALID_STR:
			errorKey = "selectDevice.device.name.invalidChar";
			defaultErrorMsg = "The device name contains unsupport symbols!";
			break;
		case DeviceNameUtil.ERROR_CODE_INVALID_LEN:
			errorKey = "selectDevice.device.name.invalidLength";
			defaultErrorMsg = "The device name can not be more than 20 characters!";
			break;
		case DeviceNameUtil.ERROR_CODE_DUPLICATED:
			errorKey = "selectDevice.device.name.duplicated";
			defaultErrorMsg = "The device name exists already. Please choose another one!";
			break;
		default:
			break;
		}

		new LogoError(null, errorKey, defaultErrorMsg, 2, 0).display();
	}
}
