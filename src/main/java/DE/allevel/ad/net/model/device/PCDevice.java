/*
 * Represents the local PC in the network view, holding its name, IP address and mask as plain
 * strings set from outside, plus a list of linked device figures created on first use.
 * initLocalPCInfo runs the "ipconfig" command and only prints its output.
 * getLocalConnectionAddress asks the JDK for the local host address. The PC reports type code 0
 * and is neither S7 nor Modbus compatible. main is a standalone entry point that prints OS details
 * and the local address.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

public class PCDevice extends EthernetDevice{
	
	 private static final long serialVersionUID = 3737407366727359123L;
	 
	 private String fLocalPCName;
	 
	 private String fLocalPCIPAddress;
	 
	 private String fLocalPCMask;
	 
	 private Vector<DeviceFigure> fLinkedDeviceFigureVector;
	 

	
	public String getLocalPCName() {
		return fLocalPCName;
	}

	public void setLocalPCName(String fLocalPCName) {
		this.fLocalPCName = fLocalPCName;
	}

	public String getLocalPCIPAddress() {
		return fLocalPCIPAddress;
	}

	public void setLocalPCIPAddress(String fLocalPCIPAddress) {
		this.fLocalPCIPAddress = fLocalPCIPAddress;
	}

	public String getLocalPCMask() {
		return fLocalPCMask;
	}

	public void setLocalPCMask(String fLocalPCMask) {
		this.fLocalPCMask = fLocalPCMask;
	}

	/**
	 * Creates the vector on first call, so callers always get a list they can add to.
	 */
	public Vector<DeviceFigure> getLinkedDeviceFigureVector() {
		if(fLinkedDeviceFigureVector==null){
			fLinkedDeviceFigureVector = new Vector<DeviceFigure>();
		}
		return fLinkedDeviceFigureVector;
	}

	public void setLinkedDeviceFigureVector(
			Vector<DeviceFigure> fLinkedDeviceFigureVector) {
		this.fLinkedDeviceFigureVector = fLinkedDeviceFigureVector;
	}

	public PCDevice(){
		 // The localized label "view.local.pc" is used as the name, with "Local PC" as the
		 // fallback text.
		 setName(Language.getString("view.local.pc", "Local PC"));
	 }
	 
	 public void initLocalPCInfo(){
		 String cmd = "ipconfig";
		try {
			// Where the "ipconfig" command does not exist, exec throws an IOException, which is
			// caught and printed below.
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream is = process.getInputStream();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			StringBuffer sb = new StringBuffer("");
			
			String tempStr = "";
			// Each line is trimmed and followed by "||", so the whole output ends up on one
			// printed line.
			while((tempStr = br.readLine()) != null){
				sb.append(tempStr.trim());
				sb.append("||");
			}
			
			System.out.println(sb.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 
	 public void initLocalEthernetInfo(){
		 
	 }
	 
	 /**
	  * Goes through the getter so the vector exists; contains() uses equals, so a figure already
	  * listed is not added twice.
	  */
	 public void addToLinkedDeviceList(DeviceFigure deviceFigure){
			if(fLinkedDeviceFigureVector==null){
				fLinkedDeviceFigureVector = getLinkedDeviceFigureVector();
			}
			if(!fLinkedDeviceFigureVector.contains(deviceFigure)) {
				fLinkedDeviceFigureVector.add(deviceFigure); 
			}
	 	}
	 
	
	public String getLocalConnectionAddress() {

        try {
            // Returns the address the JDK resolves for the local host name, or null after printing
            // the error when that name cannot be resolved.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
	}

	@Override
	public NetworkConfiguration getNetworkConfiguration() {
		return null;
	}

	@Override
	public int getTypeCode() {
		return 0;
	}
	
	public static void main(String[] args){
		String os = System.getProperty("os.name");
    	String os_version = System.getProperty("os.version");
    	
    	System.out.println(os_version);
    	
    	PCDevice pc = new PCDevice();
    	pc.initLocalPCInfo();
    	
    	
    	try {
			InetAddress add = InetAddress.getLocalHost();
			System.out.println("add.getHostAddress() : " + add.getHostAddress());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
    	
    	System.out.println(os);
	}
	
	
	
	/**
	 * Holds one network adapter's name, display name, hardware address and its InterfaceAddress
	 * list, each through a plain getter and setter.
	 */
	class EthernetCardConfiguration{
		private String ethName;
		
		private String ethDisplayName;
		
		private String hardwareAddress;
		
		private List<InterfaceAddress> list;

		public String getEthName() {
			return ethName;
		}

		public void setEthName(String ethName) {
			this.ethName = ethName;
		}

		public String getEthDisplayName() {
			return ethDisplayName;
		}

		public void setEthDisplayName(String ethDisplayName) {
			this.ethDisplayName = ethDisplayName;
		}

		public String getHardwareAddress() {
			return hardwareAddress;
		}

		public void setHardwareAddress(String hardwareAddress) {
			this.hardwareAddress = hardwareAddress;
		}

		public List<InterfaceAddress> getList() {
			return list;
		}

		public void setList(List<InterfaceAddress> list) {
			this.list = list;
		}
		
		public EthernetCardConfiguration(){
			
		}
		
	}

	@Override
	public boolean isS7CompatibleDeviceType() {
		return false;
	}

	@Override
	public boolean isModbusCompatibleDeviceType() {
		return false;
	}
	 
}
