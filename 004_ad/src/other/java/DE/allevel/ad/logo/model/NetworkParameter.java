/*
 * Contract shared by network node parameters. Selection flags choose between local VM bit,
 * diagnostic and remote device modes. Address fields name the bit, word or data block. The
 * connection and transfer can be set either as objects or by id.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.net.model.device.IEthernetDevice;

public interface NetworkParameter {
    public int getConfiguredBlockType();

    public void setConfiguredBlockType(int blockType);

    public int getConfiguredBlockNumber();

    public void setConfiguredBlockNumber(int blockNumber);

    /**
     * In NetworkNodeParameter, slave mode also counts as remote mode.
     */
    public boolean isForSlave();

    public void setForSlave(boolean selected);

    public boolean isForDiagnostic();

    public void setForDiagnostic(boolean selected);

    public void setForRemoteDevice(boolean selected);

    public boolean isForRemoteDevice();

    public boolean isForVM();

    public void setForVM(boolean selected);

    public boolean isIPSelected();

    public int getVMAddress();

    public void setVMAddress(int address);

    public int getBitAddress();

    public void setBitAddress(int bitNumber);

    public int getDBAddress();

    public void setDBAddress(int dbAddress);

    /**
     * Tells whether the parameter reads data; NetworkNodeParameter always answers true.
     */
    public boolean isReadOP();

    public IEthernetDevice getLocalDevice();

    public IEthernetDevice getRemoteDevice();

    public int getDeviceType();

    public void setDeviceType(int deviceType);

    public void setConnection(EthernetConnection connection);

    public void setConnectionId(int connId);

    public EthernetConnection getConnection();

    public int getConnectionId();

    public void setTransfer(EthernetConnection.Transfer transfer);

    public EthernetConnection.Transfer getTransfer();

    public int getTransferID();

    public void setTransferID(int tranId);

    /**
     * Resets the network settings to local defaults and notifies listeners.
     */
    public void removeNetworkConfig();

    public String getIPAddress();

    public void setIPAddress(String address);

    /**
     * Copies the block type and number from the given parameter; null marks them unset.
     */
    public void setRemoteNetworkParameter(NetworkParameter networkParameter);

    /**
     * Looks up the matching parameter on the remote device, or null when there is none.
     */
    public NetworkParameter getRemoteNetworkParamter();

    public Block getBlock();

    public void setDigitalOutput(boolean output);
    
    public void setAnalogOutput(double output);
}
