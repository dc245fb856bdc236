/*
 * On the first call, creates one shared adapter utility, chosen by JNA's platform check, and hands
 * the same object out on every later call.
 */
package DE.allevel.ad.logo.util.dipmgr;

import com.sun.jna.Platform;

/**
 * Hands out the adapter access of this operating system: the Windows one on Windows, the Linux
 * one elsewhere.
 */
public class NetworkAdapterUtil
{
	private static INetworkAdapterUtil instance;

	/**
	 * Synchronized so that threads calling at the same time cannot create two instances.
	 */
	public static synchronized INetworkAdapterUtil getInstance()
	{
		if (instance == null)
		{
			instance = Platform.isWindows() ? new NetworkAdapterWindowsUtil() : new NetworkAdapterSuseUtil();
		}
		return instance;
	}
}
