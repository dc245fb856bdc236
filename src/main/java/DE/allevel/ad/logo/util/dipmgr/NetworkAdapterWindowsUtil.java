/*
 * Collects Windows network adapter data by running bin/readip.vbs under cscript and parsing its
 * line-based output into adapter objects. getAllAdaptersInfo runs the script with no argument and
 * turns each block between "beginrow" and "endrow" lines into one adapter. updateAdaptersInfo and
 * checkNIAvailable pass an adapter name instead and treat a "no record" line as absence.
 * parseIPString fills fields by line prefix, IP addresses go through the ConnectionManager
 * singleton, and processErrorCode turns numeric codes into localized error dialogs.
 */
package DE.allevel.ad.logo.util.dipmgr;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import sun.net.util.IPAddressUtil;

public class NetworkAdapterWindowsUtil implements INetworkAdapterUtil
{
	/**
	 * Adapter record created for each "beginrow" block; it adds nothing to the base class and only
	 * passes the creating utility on.
	 */
	public static class WindowsNetworkAdapterInfo extends NetworkAdapterInfoBase
	{
		/**
		 * 
		 * @param util
		 *            caller, can NOT be NULL
		 */
		public WindowsNetworkAdapterInfo(INetworkAdapterUtil util)
		{
			super(util);
		}
	}

	/**
	 * An IOException from reading is shown as a LogoError rather than thrown, so callers always
	 * get a list back, possibly empty.
	 */
	@SuppressWarnings("restriction")
	public List<NetworkAdapterInfoBase> getAllAdaptersInfo()
	{
		List<NetworkAdapterInfoBase> listAdapters = new ArrayList<NetworkAdapterInfoBase>();
		try
		{
			getAllAdaptersInfo(listAdapters);
		}
		catch (IOException e)
		{
			new LogoError("Retrieve network interface card (NIC) information error detected.").display();
		}
		return listAdapters;
	}

	/**
	 * {@inheritDoc}
	 */
	public int[] addAdapterAddress(NetworkAdapterInfoBase nai, String ipaddr, String netmask)
	{
		// The service is started before the interface index is looked up by MAC address, and
		// endRequest runs after addIPAddress returns. Both result strings are trimmed before
		// parsing, so " 0" and "12 " give {0, 12}; a non-numeric entry makes parseInt throw
		// NumberFormatException to the caller.
		ConnectionManager.getInstance().startService();
		final int ifIndex = ConnectionManager.getInstance().queryIfIndex(nai.getMacaddr());
		System.out.println("ifIndex:" + ifIndex);
		final String[] addipRetStrs = ConnectionManager.getInstance().addIPAddress(ifIndex, ipaddr, netmask);
		System.out.println("addipRet:" + addipRetStrs[0] + "---" + addipRetStrs[1]);
		ConnectionManager.getInstance().endRequest();
		int[] addipRet = new int[2];
		addipRet[0] = Integer.parseInt(addipRetStrs[0].trim());
		addipRet[1] = Integer.parseInt(addipRetStrs[1].trim());

		return addipRet;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processErrorCode(int errorCode)
	{
		// The internal-error text carrying the code is the fallback: code 3 matches no case and
		// keeps it, while 67 is replaced by the duplicate-IP text. Codes 5 and 6 share the
		// admin-rights message.
		String errText = Language.getString("error.internalError", "Internal error %", errorCode);
		switch (errorCode)
		{
		case 2:
			errText = Language.getString("native.error.envchanged", "env changes are detected.");
			break;
		case 5:
		case 6:
			errText = Language.getString("native.error.notadmin", "No admin right to add ip.");
			break;
		case 8:
			errText = Language.getString("native.error.nomem", "Not enough memory in native C code.");
			break;
		case 55:
			errText = Language.getString("native.error.invalidadapter", "network adapter is invalid");
			break;
		case 57:
			errText = Language.getString("native.error.notconnect", "Cable not pluged or networkcard error.");
			break;
		case 67:
			errText = Language.getString("native.error.dupipadd", "duplicate IP");
			break;
		}
		new LogoError(null, errText).display();
	}

	/**
	 * Checks whether the read script reports a record for the given NIC
	 * 
	 */
	public boolean checkNIAvailable(NetworkAdapterInfoBase nai)
	{
		// Starts at true. A missing script or an IOException makes it false, a non-zero exit or an
		// interrupted wait leaves it true, and after a clean exit only a line starting with "no
		// record" turns it false.
		boolean available = true;
		final File script = new File(System.getProperty("usr.dir"), "bin/readip.vbs");
		if (!script.exists())
		{
			return (available = false);
		}

		final String path = script.getAbsolutePath();

		final String[] cmds = new String[3];
		cmds[0] = "cscript";
		cmds[1] = path;
		cmds[2] = nai.getName();
		Process process = null;
		BufferedReader br = null;
		try
		{
			process = Runtime.getRuntime().exec(cmds);
			if (process.waitFor() == 0)
			{
				br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String tmp = null;
				while ((tmp = br.readLine()) != null)
				{
					if (tmp.startsWith("no record"))
					{
						available = false;
						break;
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e2)
				{
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			available = false;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return available;
	}

	/**
	 * Gets All network cards' infomation
	 * 
	 * @param listAdapters
	 *            container
	 */
	private void getAllAdaptersInfo(List<NetworkAdapterInfoBase> listAdapters) throws IOException
	{
		// If the script is absent the method returns quietly and the caller's list stays empty.
		final File script = new File(System.getProperty("user.dir"), "bin/readip.vbs");
		if (!script.exists())
		{
			return;
		}

		final String path = script.getAbsolutePath();

		final String[] cmds = new String[2];
		cmds[0] = "cscript";
		cmds[1] = path;
		final Process process = Runtime.getRuntime().exec(cmds);
		BufferedReader br = null;
		String tmp = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			final List<NetworkAdapterInfoBase> readAdapters = new ArrayList<NetworkAdapterInfoBase>();
			NetworkAdapterInfoBase nai = null;
			// Each "beginrow" line opens a fresh adapter and each "endrow" stores it; every other
			// line is parsed into the adapter opened last.
			while ((tmp = br.readLine()) != null)
			{
				if (tmp.startsWith("beginrow"))
				{
					nai = new WindowsNetworkAdapterInfo(this);
					continue;
				}
				else if (tmp.startsWith("endrow"))
				{
					readAdapters.add(nai);
					continue;
				}
				parseIPString(nai, tmp);
			}
			// Output is read to the end before waiting, and adapters reach the caller's list only
			// on exit code 0, so a failed run discards everything parsed.
			if (process.waitFor() == 0)
			{
				listAdapters.addAll(readAdapters);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				br.close();
			}
		}
	}

	/**
	 * update single network card's infomation
	 * 
	 * @param nai
	 *            infomation
	 * @throws IOException
	 *             when information could not be retrieved
	 */
	@SuppressWarnings("restriction")
	public void updateAdaptersInfo(NetworkAdapterInfoBase nai) throws IOException
	{
		// Refreshes one adapter in place. A "no record" line closes the reader and throws
		// IOException, while a missing script or non-zero exit returns with nai unchanged.
		final File script = new File(System.getProperty("usr.dir"), "bin/readip.vbs");
		if (!script.exists())
		{
			return;
		}

		final String path = script.getAbsolutePath();

		final String[] cmds = new String[3];
		cmds[0] = "cscript";
		cmds[1] = path;
		cmds[2] = nai.getName();
		final Process process = Runtime.getRuntime().exec(cmds);
		BufferedReader br = null;
		String tmp = null;
		try
		{
			if (process.waitFor() == 0)
			{
				br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while ((tmp = br.readLine()) != null)
				{
					if (tmp.startsWith("no record"))
					{
						br.close();
						throw new IOException();
					}
					else
					{
						parseIPString(nai, tmp);
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				br.close();
			}
		}
	}

	/**
	 * Parse read result string
	 * 
	 * @param nai
	 *            Need filled by value
	 * @param str
	 *            String from vbs
	 */
	private void parseIPString(NetworkAdapterInfoBase nai, String str)
	{
		// Keys are matched by prefix, and for colon-split keys only the text between the first and
		// second colon is kept, so "Index: 7" sets index to 7.
		if (str.startsWith("Index"))
		{
			nai.index = Integer.parseInt(str.split(":")[1].trim());
		}
		else if (str.startsWith("Description"))
		{
			nai.name = str.split(":")[1].trim();
		}
		else if (str.startsWith("DHCPEnabled"))
		{
			nai.dhcpEnabled = Boolean.parseBoolean(str.split(":")[1].trim());
		}
		else if (str.startsWith("MACAddress"))
		{
			nai.macaddr = str.split(";")[1].trim();
		}
		else if (str.startsWith("IPAddress"))
		{
			splitIPAddresses(nai.ipaddrs, str.substring("IPAddress:".length()));
		}
		else if (str.startsWith("IPSubnet"))
		{
			splitIPAddresses(nai.netmasks, str.substring("IPSubnet:".length()));
		}
		else if (str.startsWith("DefaultIPGateway"))
		{
			String[] ipstrs = str.split(":");
			if (ipstrs.length == 1)
			{
				nai.gateway = "";
			}
			else
			{
				nai.gateway = ipstrs[1].trim().split(",")[0];
			}
		}
	}

	/**
	 * Extracts IPv4 addresses from string.
	 * 
	 * @param container
	 *            address container
	 * @param ipStr
	 *            comma-separated addresses, e.g. 203.0.113.3, fe80::1
	 */
	private void splitIPAddresses(List<String> container, String ipStr)
	{
		container.clear();
		if (ipStr == null || ipStr.trim().equals(""))
		{
			return;
		}
		String[] ips = ipStr.trim().split(",");
		for (int i = 0; i < ips.length; i++)
		{
			if (IPAddressUtil.isIPv4LiteralAddress(ips[i].trim()))
				container.add(ips[i].trim());
		}
	}
}
