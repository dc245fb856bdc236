/*
 * Implements INetworkAdapterUtil on Linux. getAllAdaptersInfo and updateAdaptersInfo both go
 * through fill, which rewrites index, name, IPv4 addresses with their masks, MAC and gateway in
 * place on a NetworkAdapterInfoBase. addAdapterAddress runs ip as a child process and turns its
 * exit code and error text into a code in the first element of its result; processErrorCode maps
 * such codes to messages for the user.
 */
package DE.allevel.ad.logo.util.dipmgr;

import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Linux adapter data comes from java.net.NetworkInterface and the default gateway from
 * /proc/net/route; an address is added with "/sbin/ip addr add", which needs root rights.
 */
public class NetworkAdapterSuseUtil implements INetworkAdapterUtil
{
	/**
	 * Keeps the NetworkInterface that its fields were read from; updateAdaptersInfo replaces it
	 * with one looked up again.
	 */
	public static class LinuxNetworkAdapterInfo extends NetworkAdapterInfoBase
	{
		private NetworkInterface ni;

		/**
		 * @param util
		 *            caller, can NOT be NULL
		 */
		public LinuxNetworkAdapterInfo(INetworkAdapterUtil util, NetworkInterface ni)
		{
			super(util);
			this.ni = ni;
		}

		public NetworkInterface getNi()
		{
			return ni;
		}
	}

	/**
	 * The IPv4 adapters that are up, loopback left out. A read failure is shown to the user instead
	 * of thrown, so the caller gets an empty or partly filled list.
	 */
	public List<NetworkAdapterInfoBase> getAllAdaptersInfo()
	{
		List<NetworkAdapterInfoBase> listAdapters = new ArrayList<NetworkAdapterInfoBase>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (ni.isUp() && !ni.isLoopback())
				{
					LinuxNetworkAdapterInfo nai = new LinuxNetworkAdapterInfo(this, ni);
					// fill can throw SocketException, an IOException, which stops the whole scan
					// and keeps only the adapters added so far.
					fill(nai, ni);
					// Interfaces that have only IPv6 addresses are left out.
					if (!nai.ipaddrs.isEmpty())
					{
						listAdapters.add(nai);
					}
				}
			}
		}
		catch (IOException e)
		{
			new LogoError("Retrieve network interface card (NIC) information error detected.").display();
		}
		return listAdapters;
	}

	/**
	 * {@inheritDoc} The first value is 0 on success, else an error code for processErrorCode.
	 */
	public int[] addAdapterAddress(NetworkAdapterInfoBase nai, String ipaddr, String netmask)
	{
		int prefix = Integer.bitCount(IPV4Utils.getInstance().formatToInt(netmask));
		// The arguments are passed as an array, so no shell parses the address or the device name.
		String[] cmds = { "/sbin/ip", "addr", "add", ipaddr + "/" + prefix, "dev", nai.getName() };
		// Starts as OP_ERROR, so error text that matches no case below, or an interrupted wait, is
		// reported as a general error; the second element always stays 0.
		int[] result = { OP_ERROR, 0 };
		try
		{
			Process process = Runtime.getRuntime().exec(cmds);
			// stderr is read to its end before waitFor, which keeps the child from blocking on a
			// full pipe; stdout is not read.
			String error = readAll(process.getErrorStream());
			if (process.waitFor() == 0)
			{
				result[0] = NO_ERROR;
			}
			else if (error.contains("Operation not permitted"))
			{
				result[0] = ERROR_ACCESS_DENIED;
			}
			else if (error.contains("File exists"))
			{
				result[0] = ERROR_IP_EXIST;
			}
			else if (error.contains("Cannot find device"))
			{
				result[0] = ERROR_DEV_NOT_EXIST;
			}
		}
		catch (IOException e)
		{
			// Reached when exec cannot start the program or reading its error stream fails.
			result[0] = ERROR_FILE_NOT_FOUND;
		}
		catch (InterruptedException e)
		{
			// Sets the interrupt flag again; the result stays OP_ERROR.
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processErrorCode(int errorCode)
	{
		// Default text for codes that no case below handles, with the code filled in.
		String errText = Language.getString("error.internalError", "Internal error %", errorCode);
		switch (errorCode)
		{
		case ERROR_FILE_NOT_FOUND:
			errText = Language.getString("native.error.envchanged", "env changes are detected.");
			break;
		case ERROR_ACCESS_DENIED:
			errText = Language.getString("native.error.notadmin", "No admin right to add ip.");
			break;
		case ERROR_DEV_NOT_EXIST:
			errText = Language.getString("native.error.invalidadapter", "network adapter is invalid");
			break;
		case ERROR_IP_EXIST:
			errText = Language.getString("native.error.dupipadd", "duplicate IP");
			break;
		}
		new LogoError(null, errText).display();
	}

	/**
	 * An adapter is available while an interface of its name exists and is up.
	 */
	public boolean checkNIAvailable(NetworkAdapterInfoBase nai)
	{
		try
		{
			// A null adapter, or an interface that is no longer present, counts as not available.
			NetworkInterface ni = nai == null ? null : NetworkInterface.getByName(nai.getName());
			return ni != null && ni.isUp();
		}
		catch (SocketException e)
		{
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateAdaptersInfo(NetworkAdapterInfoBase nai) throws IOException
	{
		// The interface is looked up again by name, so fill reads its current state.
		NetworkInterface ni = NetworkInterface.getByName(nai.getName());
		if (ni == null)
		{
			throw new IOException("No network interface " + nai.getName());
		}
		// Adapter infos of other types get only the fields that fill sets.
		if (nai instanceof LinuxNetworkAdapterInfo)
		{
			((LinuxNetworkAdapterInfo) nai).ni = ni;
		}
		fill(nai, ni);
	}

	private void fill(NetworkAdapterInfoBase nai, NetworkInterface ni) throws IOException
	{
		nai.index = ni.getIndex();
		nai.name = ni.getName();
		// Clearing first keeps repeated updates from adding duplicates; ipaddrs and netmasks stay
		// parallel, with one mask for each address.
		nai.ipaddrs.clear();
		nai.netmasks.clear();
		for (InterfaceAddress address : ni.getInterfaceAddresses())
		{
			if (address.getAddress() instanceof Inet4Address)
			{
				nai.ipaddrs.add(address.getAddress().getHostAddress());
				// Builds the mask from the prefix with a long shift: prefix 24 gives 0xFFFFFFFF <<
				// 8, that is 0xFFFFFF00. Prefix 0 shifts 32 places inside a long, leaving 0 in the
				// low 32 bits, and prefix 32 gives -1.
				int mask = (int) (0xFFFFFFFFL << (32 - address.getNetworkPrefixLength()));
				nai.netmasks.add(IPV4Utils.getInstance().formatToString(mask));
			}
		}
		byte[] mac = ni.getHardwareAddress();
		// Null when the interface has no hardware address; macaddr then keeps whatever value it
		// had before.
		if (mac != null)
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : mac)
			{
				// Each byte becomes two upper-case hex digits, joined by '-'; b & 0xFF stops bytes
				// above 0x7F from formatting as negative.
				sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b & 0xFF));
			}
			nai.macaddr = sb.toString();
		}
		nai.gateway = readGateway(ni.getName());
	}

	/**
	 * The default route of the interface from /proc/net/route, where the gateway is a hexadecimal
	 * number in network byte order read as little-endian; "" when there is none.
	 */
	private String readGateway(String name)
	{
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/route")))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				String[] fields = line.trim().split("\\s+");
				// Destination 00000000 marks a default route; the header line never matches,
				// because its first field is not an interface name.
				if (fields.length > 2 && fields[0].equals(name) && fields[1].equals("00000000"))
				{
					// The hex number holds the first octet in its low byte, so the bytes are
					// printed from low to high: AABBCCDD comes out as the decimal values of
					// DD.CC.BB.AA.
					long value = Long.parseLong(fields[2], 16);
					return (value & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + ((value >> 16) & 0xFF) + "."
							+ ((value >> 24) & 0xFF);
				}
			}
		}
		catch (IOException | NumberFormatException e)
		{
			// no route table on this system
		}
		// Empty when the file cannot be read, when no default route names the interface, or when
		// the gateway field is not hex.
		return "";
	}

	private static String readAll(InputStream in) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// The child's error text is decoded with the platform's default charset.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}
}
