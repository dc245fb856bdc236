/*
 * Holds one network adapter's data: index, name, matching IP and netmask lists, gateway, DHCP flag
 * and MAC address. Refreshing is delegated to the INetworkAdapterUtil given at construction, whose
 * updateAdaptersInfo refills this object. Entry i of the IP list belongs to entry i of the netmask
 * list.
 */
package DE.allevel.ad.logo.util.dipmgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkAdapterInfoBase {
	/**
	 * 网络接口索引
	 */
	protected int index;
	/**
	 * 接口名字
	 */
	protected String name;
	/**
	 * 接口的IP地址
	 */
	protected List<String> ipaddrs;
	/**
	 * 接口IP对应的子网掩码
	 */
	protected List<String> netmasks;
	/**
	 * 网关
	 */
	protected String gateway;
	/**
	 * 是否使用DHCP
	 */
	protected boolean dhcpEnabled;
	/**
	 * Mac地址
	 */
	protected String macaddr;
	/**
	 * 定义每一种操作系统添加ip的具体方法
	 */
	protected INetworkAdapterUtil nai;

	//初始化必要字段
	public NetworkAdapterInfoBase(INetworkAdapterUtil nai){
		// Both lists start empty, so their getters return an empty list rather than null until a
		// setter replaces them.
		this.ipaddrs = new ArrayList<String>();
		this.netmasks = new ArrayList<String>();
		this.nai = nai;
	}
	//设置与取地址信息
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getIpaddrs(boolean updateB4Get) throws IOException {
		//在取IP前是否需要重取网卡信息
		if(updateB4Get){
			// With updateB4Get set, the utility refreshes this object before the list is returned.
			nai.updateAdaptersInfo(this);
		}
		// The field itself is returned, so changes to the returned list act on this adapter's
		// data.
		return ipaddrs;
	}
	public void setIpaddrs(List<String> ipaddrs) {
		this.ipaddrs = ipaddrs;
	}

	/**
	 * @return 0是ip 1是掩码
	 * @throws IOException
	 */
	public List<String[]> getAddrs() throws IOException{
		//在取IP前需要重取网卡信息
		nai.updateAdaptersInfo(this);
		List<String[]> addrs = new ArrayList<String[]>();
		for(int i = 0; i < ipaddrs.size(); i++){
			String[] ipmskPair = new String[2];
			ipmskPair[0] = ipaddrs.get(i);
			ipmskPair[1] = netmasks.get(i);
			addrs.add(ipmskPair);
		}
		return addrs;
	}
	public List<String> getNetmasks() {
		return netmasks;
	}
	public void setNetmasks(List<String> netmasks) {
		this.netmasks = netmasks;
	}
	public boolean isDhcpEnabled() {
		return dhcpEnabled;
	}
	public void setDhcpEnabled(boolean dhcpEnabled) {
		this.dhcpEnabled = dhcpEnabled;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public String getMacaddr() {
		return macaddr;
	}
	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}
	@Override
	public String toString(){
		// This is null until setName has been called.
		return this.name;
	}
}
