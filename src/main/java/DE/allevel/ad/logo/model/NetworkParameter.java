/*
 * Contract for a network node's settings: which mode it uses (slave, diagnostic, remote device or
 * local VM), the addresses it targets, the connection and transfer ids, the device type, and the
 * Modbus and TSAP fields. It also declares how output values are fed back in. NetworkNodeParameter
 * implements it, and its text and storage code use these accessors.
 */
package DE.allevel.ad.logo.model;

public interface NetworkParameter {
	public int getBlockType();
	public void setBlockType(int blockType);
	public int getBlockNumber();
	public void setBlockNumber(int blockNumber);
	public boolean isForSlave();
	public void setForSlave(boolean selected);
	public boolean isForDiagnostic();
	public void setForDiagnostic(boolean diagnostic);
	public void setForRemoteDevice(boolean value);
	public boolean isForRemoteDevice();
	public boolean isForVM();
	public void setForVM(boolean local);
	/**
	 * In NetworkNodeParameter the VM address, bit and DB number make up text such as
	 * "DB5.DBX10.3".
	 */
	public int getVMAddress();
	public void setVMAddress(int address);
	public int getBitAddress();
	public void setBitAddress(int bitNumber);
	public int getDBAddress();
	public void setDBAddress(int dbAddress);
	
	/**
	 * NetworkNodeParameter always returns true here.
	 */
	public boolean isReadOP();
	public int getDeviceType();
	public void setDeviceType(int deviceType);
	public void setConnectionId(int connId);
	public int getConnectionId();
	public void setTransferID(int tranId);
	public int getTransferID();

	public String getIPAddress();
	public void setIPAddress(String url);
	public Block getBlock();
	/**
	 * NetworkNodeParameter accepts only the digital form; setAnalogOutput throws there.
	 */
	public void setDigitalOutput(boolean value);
	public void setAnalogOutput(double value);
	public int getModbusAddress();
	public void setModbusAddress(int address);
	public boolean isForModbus();
	public String getModbusAddressType();
	public void setModbusAddressType(String addressType);
	String getCompareString();

    public String getRemoteTsapNumber();
    public void setRemoteTsapNumber(String tsapNumber);
    public String getLocalTsapNumber();
    public void setLocalTsapNumber(String tsapNumber);
    public int getRemoteModbusPort();
    public void setRemoteModbusPort(int port);
    public int getRemoteUnitID();
    public void setRemoteUnitID(int unitId);
}
