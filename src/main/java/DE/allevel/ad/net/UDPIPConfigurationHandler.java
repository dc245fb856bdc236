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

/**
 * Sets a device's address by broadcasting a UDP datagram keyed by its MAC, then waits until the
 * device scanner reports the new IP for that MAC.
 */
public class UDPIPConfigurationHandler {

	private static final int REMOTE_SERVER_PORT = 10006;

	private DatagramSocket ds;
	private InetAddress broadcastAddress;

	private static UDPIPConfigurationHandler handler;

	public synchronized static UDPIPConfigurationHandler getInstance(){
		if(handler == null){
			handler = new UDPIPConfigurationHandler();
		}
		return handler;
	}

	// initialize socket and broad cast address
	private void initialize(){
		try{

			// Binds to the scanner's local host name with port 0, so the system picks a free port.
			// Broadcast must be enabled before sending to 255.255.255.255 (or the address that the system
			// property broadcast.address names).
			String hostname = DeviceScannerManager.getInstance().getBindHostname();
			InetSocketAddress bindAddress = new InetSocketAddress(hostname, 0);
			ds = new DatagramSocket(bindAddress);
			ds.setBroadcast(true);
			broadcastAddress = InetAddress.getByName(System.getProperty("broadcast.address", "255.255.255.255"));

		} catch (Exception e) {
			// Failures are only printed, and ds then stays null. The send in sendDatagram throws
			// NullPointerException, which configIPAddress catches.
			e.printStackTrace();
		}
	}

	// close socket
	private void closeDatagramSocket(){
		if (ds != null) {
			ds.close();
			// Nulling the field makes the next sendDatagram open a new socket.
			ds = null;   
		}
	}

	/**
	 * construct the data to send to remote device
	 * 
	 * @param mLocalMacAddr the mac address of the remote device to configure
	 * @param mLocalIPAddr the IP address to assign
	 * @param mLocalMaskAddr the subnet mask to assign
	 * @param mLocalGatewayAddr the gateway address to assign
	 * @return return a byte array
	 */
	private byte[] constructDatagram(
			String mLocalMacAddr,
			String mLocalIPAddr,
			String mLocalMaskAddr,
			String mLocalGatewayAddr){

		// 22 bytes: protocol id (1), three zero bytes (3), MAC (6), IP (4), mask (4), gateway (4).
		byte[] data = new byte[22];//the array init value is 0 default
		int index = 0;
		//set ProtocolId
		data[index++] = 0x03;
		
		data[index++] = 0;
		data[index++] = 0;
		data[index++] = 0;

		//set MACAddress
		String[] macArr = mLocalMacAddr.split("-");
		for(String e: macArr){
			char[] ch = e.toCharArray();
			// Two hex digits give one byte, e.g. "1A" gives 0x1A. A character outside
			// "0123456789ABCDEF" maps to -1, which makes the byte 0xFF.
			data[index++] = (byte)(changeChar2Byte(ch[0])<<4 | changeChar2Byte(ch[1])); 
		}
		//set IPAddress
		int ip = IPV4Utils.getInstance().formatToInt(mLocalIPAddr);
		// The int is written low byte first, e.g. 0x0A000001 gives 01 00 00 0A.
		data[index++] = (byte)(ip);
		data[index++] = (byte)(ip>>8);
		data[index++] = (byte)(ip>>16);
		data[index++] = (byte)(ip>>24);

		int mask = IPV4Utils.getInstance().formatToInt(mLocalMaskAddr);
		data[index++] = (byte)(mask);
		data[index++] = (byte)(mask>>8);
		data[index++] = (byte)(mask>>16);
		data[index++] = (byte)(mask>>24);

		int gateway = IPV4Utils.getInstance().formatToInt(mLocalGatewayAddr);
		data[index++] = (byte)(gateway);
		data[index++] = (byte)(gateway>>8);
		data[index++] = (byte)(gateway>>16);
		data[index++] = (byte)(gateway>>24);

		return data;
	}

	/**
	 * send the datagram
	 * 
	 * @param data is the byte data built by {@link #constructDatagram(String, String, String, String)}
	 */
	public void sendDatagram(byte[] data){

		// Null data is ignored without error.
		if(data != null){
			try {
				if(ds == null){
					initialize();
				}

				DatagramPacket sendDatagramPacket =  new DatagramPacket(data, data.length, broadcastAddress,REMOTE_SERVER_PORT);
				ds.send(sendDatagramPacket);				
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * check whether the message is updated or not.
	 * 
	 * @param ipAddr the ip address to match
	 * @param macAddr the mac address to match
	 * @return true if updated, otherwise false.
	 */
	private boolean isUpdated(String ipAddr, String macAddr){
		@SuppressWarnings("unchecked")
		Vector<DeviceInfo> deviceInfoVector = DeviceScannerManager.getInstance().getDeviceVector(); 
		// Holding the vector's monitor blocks other Vector calls while it is enumerated.
		synchronized (deviceInfoVector) {
			for (Enumeration<DeviceInfo> e = deviceInfoVector.elements();e.hasMoreElements();){
				DeviceInfo deviceInfo = e.nextElement();
				// Both values are compared as exact strings, so they must be formatted the same
				// way as the scanner's.
				if(deviceInfo != null
						&& ipAddr.equals(deviceInfo.getIp()) 
						&& macAddr.equals(deviceInfo.getMac())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * configure ip address.
	 * After datagram is sent, check whether IP configuration is success or not.
	 * 
	 * @param mLocalMacAddr 
	 * @param mLocalIPAddr
	 * @param mLocalMaskAddr
	 * @param mLocalGatewayAddr
	 */
	public boolean configIPAddress(String mLocalMacAddr,
			String mLocalIPAddr,
			String mLocalMaskAddr,
			String mLocalGatewayAddr){
		// Up to 20 sends, 400 ms apart, so roughly 8 seconds before giving up. The same datagram
		// is reused.
		final int MAX_TRY = 20;
		byte[] data = constructDatagram(mLocalMacAddr, mLocalIPAddr, mLocalMaskAddr, mLocalGatewayAddr);
		for(int i = 0; i < MAX_TRY;i++){
			try{
				sendDatagram(data);
				Thread.sleep(400);
				if(isUpdated(mLocalIPAddr, mLocalMacAddr)){
					return true;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs after every attempt, even on the successful return, so each send opens a
				// new socket.
				closeDatagramSocket();
			}
		}
		return false;
	}

	private static byte changeChar2Byte(char c){
		return (byte)"0123456789ABCDEF".indexOf(c);
	}
	
	/**
	 * refresh the device display figure.
	 * @param mLocalMacAddr
	 * @param mLocalIPAddr
	 * @param mLocalMaskAddr
	 * @param mLocalGatewayAddr
	 */
	public void refreshUpdatedDeviceFigure(String mLocalMacAddr,
			String mLocalIPAddr,
			String mLocalMaskAddr,
			String mLocalGatewayAddr){
		// An unknown MAC does nothing. This updates only the local model and figure; nothing is
		// sent.
		DeviceFigure df = NetworkProject.getInstance().retrieveDeviceFigure(mLocalMacAddr);
	    if ( df != null )
	    {
	        IEthernetDevice device = df.getEthernetDevice();
	        device.setIpAddress(mLocalIPAddr);
	        device.getNetworkConfiguration().setMACAddress(mLocalMacAddr);
	        device.getNetworkConfiguration().setSubnetMask(mLocalMaskAddr);
	        device.getNetworkConfiguration().setGateWay(mLocalGatewayAddr);
	        df.forceUpdate();
	    }
	}
}
