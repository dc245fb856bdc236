/*
 * JNA binding whose methods map by name onto native functions that read adapter DHCP status, find
 * an interface index, and add or delete adapter IP addresses.
 */
package DE.allevel.ad.logo.util.dipmgr.jna;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public abstract interface IpAdapterLib extends Library
{
	public abstract int getAdapterDHCPStatus(String[] adapter,int length,Pointer errorMsg,String[] guid);
	public abstract boolean deleteAdapterIpAddress(int ifIndex,Pointer errorMsg);
	public abstract int findIfIndex(String adapterName);
	public abstract int addAdapterIpAddress(int ifIndex,String ipAddress,String netmask);
}
