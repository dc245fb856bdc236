/*
 * Collects the IPv4 addresses of the machine's network interfaces and tests whether a given
 * address string is one of them. It also checks an address against a subnet mask: both are turned
 * into bit strings, and the host bits, which start at the mask's first zero bit, are examined.
 */
package DE.allevel.ad.logo.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IpUtil {

	public static List<String> getLocalIP4IPs() {
		List<String> ips = new ArrayList<>();

		Enumeration<NetworkInterface> networks = null;
		try {
			// If this throws, networks stays null and an empty list is returned below.
			networks = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (networks == null) {// no networks
			return ips;
		}

		while (networks.hasMoreElements()) {
			NetworkInterface networkInterface = networks.nextElement();
			Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();

			if (addrs == null) {// this network interface has no InetAddress
				continue;
			}

			while (addrs.hasMoreElements()) {
				InetAddress address = addrs.nextElement();
				// IPv6 addresses are skipped, so only dotted IPv4 strings are collected.
				if (address instanceof Inet4Address) {
					ips.add(address.getHostAddress());
				}
			}
		}
		return ips;
	}

	public static boolean isHaveCurrentIP(String ip) {
		if (ip == null) {
			return false;
		}

		List<String> ips = getLocalIP4IPs();
		if (ips.contains(ip)) {
			return true;
		}

		return false;
	}

	public static boolean checkIpAndMaskCombination(String ip, String mask) {
		if (Util.isEmptyString(ip) || Util.isEmptyString(mask)) {
			return false;
		}

		String inputIp = transferIPtoBitString(ip);
		String subnetMaskIp = transferIPtoBitString(mask);

		int index = subnetMaskIp.indexOf("0");
		String endPart = inputIp.substring(index);

		if (endPart.indexOf("0") == -1 || endPart.indexOf("1") == -1) {
			return false;
		}

		return true;
	}

	private static String transferIPtoBitString(String ipTxt) {
		String[] subnets = ipTxt.split("\\.");
		String binarySubnet = "";
		for (String each : subnets) {
			// A part that is not a number makes Integer.valueOf throw NumberFormatException.
			binarySubnet = binarySubnet.concat(Util.addLeadingZeros(Integer.toBinaryString(Integer.valueOf(each)), 8));
		}

		return binarySubnet;
	}
}
