/*
 * Hands out and checks device IP addresses in the fixed 192.168.0.x network, keeping a static
 * registry of device IPs mapped to their gateways. New addresses are found by scanning host
 * numbers upward from 2, skipping any that is already a device IP or a registered gateway;
 * getNewIpAddress also skips the default gateway. The chosen address is recorded unless it is
 * marked temporary. Because the registry is an IdentityHashMap, the helpers find entries by string
 * content rather than by reference. reInitIpAddressUtil resets the registry and the default
 * gateway.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.dialog.TCPSettingPanel;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class DeviceIpAddrUtil {

	public static final int MAX_DEVICE_NUM = 128;
	public static final String DEF_MASK = "255.255.255.0";
	private static final String DEF_NETID = "192.168.0.";
	
	/**
	 * 中间保存设备IPInfo的集合
	 * Key:IpAddr,Value:Gateway
	 */
	private static final IdentityHashMap<String, String> fIpAndGateway = new IdentityHashMap<String, String>();

	/**
	 * 默认网关地址
	 */
	private static String cDefaultGateway = "192.168.0.1";
	
	/**
	 * 清空已保存的IP信息，并恢复默认网关地址
	 */
	public synchronized static void reInitIpAddressUtil() {
		fIpAndGateway.clear();
		cDefaultGateway = "192.168.0.1";
	}

	/**
	 * 获取默认的网关Ip地址
	 * 
	 * @return 默认的网关Ip地址
	 */
	public static String getDefaultGateway() {
		return cDefaultGateway;
	}

	public static TCPSettingPanel.IPConfig getNewIpInfo() {
		return new TCPSettingPanel.IPConfig("device", getNewIpAddress(false),
				DeviceIpAddrUtil.DEF_MASK, cDefaultGateway, null);
	}
	
	/**
	 * A linear scan, so the cost of a lookup grows with the number of registered devices.
	 */
	private static boolean containsKey(IdentityHashMap<String, String> map, String key) {
		Set<String> ipSet = map.keySet();
		for (String ip : ipSet) {
			//Java中"=="只判断对象是不是引用一个对象
			//“equals”可以判断对象的内容是不是相等
			if (ip.equals(key)) {
				return true;
			}
		}
		return false;
	}

	// IdentityHashMap的values().contains只比较引用，此处按内容比较
	private static boolean containsValue(Collection<String> values, String value) {
		for (String v : values) {
			if (Objects.equals(v, value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the first key equal in content to the given one, passing the stored reference so
	 * that the identity map finds it; returns null when none matches.
	 */
	private static String remove(IdentityHashMap<String, String> map, String key) {
		Set<String> ipSet = map.keySet();
		for (String ip : ipSet) {
			if (ip.equals(key)) {
				return map.remove(ip);
			}
		}
		return null;
	}
	
	/**
	 * 取得一个新Ip。
	 * @param isTemp - 是否是一个暂时的IP
	 * @return 新的IP地址，没有可用地址时返回网段前缀
	 */
	public static String getNewIpAddress(boolean isTemp) {

		// 保存下一个可用IP地址
		String result = DEF_NETID;
		// 查找的上限
		int maxNum = MAX_DEVICE_NUM + fIpAndGateway.size() + 2;

		// The scan ceiling grows with the registry: with 3 entries, hosts 2 through 133 are tried.
		String temp = result;
		Collection<String> gateway = fIpAndGateway.values();
		// loop orderly
		for (int i = 2; i <= maxNum; i++) {
			temp = result + i;
			if (!containsKey(fIpAndGateway, temp)
					&& !containsValue(gateway, temp) // 是否包括网关
					&& !temp.equals(cDefaultGateway) // equals 该网关地址
			) {
				result = temp;
				// 将IP加入集合
				if (isTemp || addDeviceIpAddress(result)) {
					return result;
				}
			}
			// Reset on every pass, so that when no host qualifies the bare prefix 192.168.0. is
			// returned.
			result = DEF_NETID;
		}
		
		return result;
	}

	/**
	 * 判断新的ip地址是否有效, 即不能和已经有的ip地址重复
	 * @param newIpAddress - 新的ip地址
	 * @param oldIpAddress - 老的ip地址
	 * @return 新的ip地址是否有效
	 */
	public static boolean isIpAddressValid(String newIpAddress, String oldIpAddress) {
		// Works on a copy with the device's own old entry removed, so a device may keep its
		// current address; the new address must not be any other device's IP or gateway.
		IdentityHashMap<String, String> cloneMap = (IdentityHashMap<String, String>) fIpAndGateway.clone();
		remove(cloneMap, oldIpAddress);
		return !(containsValue(cloneMap.values(), newIpAddress) || containsKey(cloneMap,
				newIpAddress));
	}
	
	/**
	 * 判断新的网关地址是否有效，
	 * 即不能使用冲突的ip地址
	 * @param gatewayAddr - 新的网关
	 * @param oldIpAddress - 老的ip地址
	 * @return 新的网关地址是否有效
	 */
	public static boolean isGatewayAddreeValid(String gatewayAddr, String oldIpAddress) {
		IdentityHashMap<String, String> cloneMap = (IdentityHashMap<String, String>) fIpAndGateway.clone();
		remove(cloneMap, oldIpAddress);
		// Only device IPs are checked, so several devices may share one gateway.
		return !containsKey(cloneMap, gatewayAddr);
	}
	
	/**
	 * 取得一个不冲突的ip,在增量增加"网络"中的设备时用得到
	 * @param ipAddrList - 不能使用的ip地址
	 * @return 不冲突的ip地址，没有可用地址时返回网段前缀
	 */
	public static String getNonConflictIpAddr(List<String> ipAddrList) {
		// 保存下一个可用IP地址
		String result = DEF_NETID;
		// 查找的上限
		int maxNum = MAX_DEVICE_NUM + fIpAndGateway.size() + 2;

		String temp = DEF_NETID;
		Collection<String> gateway = fIpAndGateway.values();
		// loop orderly
		for (int i = 2; i <= maxNum; i++) {
			temp = result + i;
			if (!containsKey(fIpAndGateway, temp)
					&& !containsValue(gateway, temp) // 是否包括网关
			) {
				result = temp;
				// 将IP加入集合
				if (!ipAddrList.contains(result) && addDeviceIpAddress(result)) {
					return result;
				}
			}
			result = DEF_NETID;
		}

		return result;
	}
	
	private static boolean addDeviceIpAddress(String ipAddress) {
		return fIpAndGateway.put(ipAddress, cDefaultGateway) == null;
	}

	/**
	 * Registers an entry or overwrites one; returns true when put found no earlier value for this
	 * exact key reference.
	 */
	public static boolean addDeviceIpInfo(String ipAddress, String gatewayAddress) {
		return fIpAndGateway.put(ipAddress, gatewayAddress) == null;
	}

	public static boolean removeDeviceIpInfo(String ipAddress) {
		return remove(fIpAndGateway, ipAddress) != null;
	}
	
}
