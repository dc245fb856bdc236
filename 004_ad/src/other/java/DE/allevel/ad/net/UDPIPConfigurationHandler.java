/*
 * Sends a 22-byte UDP broadcast to port 10006 that assigns an IP address, subnet mask and gateway
 * to the device with a given MAC address, then checks whether the change took effect.
 * configIPAddress builds the datagram once, then repeats send, wait and a lookup in the device
 * scanner's list until a device appears with the new IP and the same MAC. One shared instance owns
 * the broadcast socket, which is opened lazily on send and closed after every attempt.
 * refreshUpdatedDeviceFigure copies the new settings into the matching device figure of the
 * project.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Vector;

public class UDPIPConfigurationHandler {
	private static final int REMOTE_SERVER_PORT = 10006;
	private DatagramSocket ds;  
	private InetAddress broadcastAddress;
	private static UDPIPConfigurationHandler handler;  
	
	/**
	 * Lazily creates the single shared handler; synchronized so concurrent first calls get the
	 * same instance.
	 */
	public static synchronized UDPIPConfigurationHandler getInstance(){
		if(handler == null){
			handler = new UDPIPConfigurationHandler();
		}
		return handler;
	}
	
	private void initialize(){
		try{
			String hostname = DeviceScannerManager.getInstance().getBindHostname();
			// Port 0 lets the system choose a free local port on the interface named by the
			// scanner manager. If any step fails, the stack trace is printed and ds may stay null.
			InetSocketAddress bindAddress = new InetSocketAddress(hostname, 0);
			ds = new DatagramSocket(bindAddress);
			ds.setBroadcast(true);
			broadcastAddress = InetAddress.getByName("255.255.255.255");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void closeDatagramSocket(){
		if(ds != null){
			ds.close();
			ds = null;
		}
	}
	
	/**
	 * Construct the IP configuration datagram
	 * @param mLocalMacAddr
	 * @param mLocalIPAddr
	 * @param mLocalMaskAddr
	 * @param mLocalGatewayAddr
	 * @return
	 */
	private byte[] constructDatagram(String mLocalMacAddr,String mLocalIPAddr,String mLocalMaskAddr,String mLocalGatewayAddr) {
		// Layout: 4 header bytes, 6 MAC bytes, then 4 bytes each for IP, mask and gateway, giving
		// 22.
		byte[] data = new byte[22];
		int index = 0;
		data[index ++] = 0x03;
		data[index ++] = 0x00;
		data[index ++] = 0x00;
		data[index ++] = 0x00;
		//setup the local mac address
		String[] macArr = mLocalMacAddr.split("-");
		for(String e : macArr){
			char[] ch = e.toCharArray();
			data[index ++] = (byte)(( changeChar2Byte(ch[0]) <<4 ) | changeChar2Byte(ch[1]));
		}
		//setup the local ip, mask, and gateway address
		int ip = IPV4Utils.getInstance().formatToInt(mLocalIPAddr);
		// Each address int is written least significant byte first.
		data[index ++] = (byte)(ip);
		data[index ++] = (byte)(ip>>8);
		data[index ++] = (byte)(ip>>16);
		data[index ++] = (byte)(ip>>24);
		int mask = IPV4Utils.getInstance().formatToInt(mLocalMaskAddr);
		data[index ++] = (byte)(mask);
		data[index ++] = (byte)(mask>>8);
		data[index ++] = (byte)(mask>>16);
		data[index ++] = (byte)(mask>>24);
		int gateway = IPV4Utils.getInstance().formatToInt(mLocalGatewayAddr);
		data[index ++] = (byte)(gateway);
		data[index ++] = (byte)(gateway>>8);
		data[index ++] = (byte)(gateway>>16);
		data[index ++] = (byte)(gateway>>24);
		return data;
	}
	
	/**
	 * Broadcast data to the remote server port
	 * @param data
	 */
	public void sendDatagram(byte[] data){
		DatagramPacket sendDatagramPacket;
		try{
			if(data != null){
				// The socket is reopened here after configIPAddress closed it following the
				// previous attempt.
				if(ds == null){
					initialize();
				}
				sendDatagramPacket = new DatagramPacket(data,data.length,broadcastAddress,REMOTE_SERVER_PORT);
				ds.send(sendDatagramPacket);
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private boolean isUpdated(String ipAddr, String macAddr){
		Vector<DeviceInfo> deviceInfoVector = DeviceScannerManager.getInstance().getDeviceVector();
		// Locks the scanner's vector so it cannot change while it is enumerated.
		synchronized (deviceInfoVector) {
			Enumeration<DeviceInfo> e = deviceInfoVector.elements();
			DeviceInfo deviceInfo;
			while(e.hasMoreElements()){
				deviceInfo = e.nextElement();
				if(deviceInfo != null){
					if(ipAddr.equals(deviceInfo.getIp())){
						if(macAddr.equals(deviceInfo.getMac())){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public boolean configIPAddress(String mLocalMacAddr,String mLocalIPAddr,String mLocalMaskAddr,String mLocalGatewayAddr){	
		byte[] data = constructDatagram(mLocalMacAddr,mLocalIPAddr,mLocalMaskAddr,mLocalGatewayAddr);		
		// Up to 10 attempts with 400 ms waits, about 4 seconds in total. Returns true as soon as
		// the scanner lists a device with the new IP and the same MAC.
		for(int i = 0;i < 10;i++){
			try{
				sendDatagram(data);
				Thread.sleep(400);
				if(isUpdated(mLocalIPAddr,mLocalMacAddr)){
					return true;
				}
			}catch(Exception e){
				e.printStackTrace();
			} finally{
				closeDatagramSocket();
			}
		}
		return false;
	}
	
	private static byte changeChar2Byte(char c){
		// Only uppercase hex digits map to 0 through 15; any other character, including lowercase
		// letters, gives -1.
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}
	
	public void refreshUpdatedDeviceFigure(String mLocalMacAddr,String mLocalIPAddr,String mLocalMaskAddr,String mLocalGatewayAddr){
		// The figure is looked up by MAC address; when no figure matches, nothing changes.
		// Otherwise forceUpdate runs after all four settings are stored.
		DeviceFigure df = NetworkProject.getInstance().retrieveDeviceFigure(mLocalMacAddr);
		if(df != null){
			IEthernetDevice device = df.getEthernetDevice();
			device.setIpAddress(mLocalIPAddr);
			device.getNetworkConfiguration().setMACAddress(mLocalMacAddr);
			device.getNetworkConfiguration().setSubnetMask(mLocalMaskAddr);
			device.getNetworkConfiguration().setGateWay(mLocalGatewayAddr);
			df.forceUpdate();
		}
	}
	
}
