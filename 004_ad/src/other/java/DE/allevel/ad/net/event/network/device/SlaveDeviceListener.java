/*
 * Acts for a local Logo master when slave devices appear or change. acceptDeviceEvent admits
 * slaves with no master, or slaves whose master is the local device. On add, each local slave
 * connection aimed at the slave's IP is checked against its network parameter in the wiring
 * diagram. If the device types agree, a fake connection is created and bound to the slave when it
 * has no master yet, and the pair is announced through the proxy. On update, matching parameters
 * take the slave's current IP and type and fire a parameter-set event. Remove events do nothing.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionPairListenerProxy;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlaveDeviceListener extends AbsDeviceEventListener{
    private IEthernetDevice fLocalDevice;
    private IEthernetConnectionPairListener fProxy;
    
    public SlaveDeviceListener(IEthernetDevice device){
        fLocalDevice = device;
        fProxy = new EthernetConnectionPairListenerProxy();
    }

    protected boolean acceptDeviceEvent(DeviceEvent evt) {
        IEthernetDevice sourceDevice = evt.getSource().getDevice();
        
        if (sourceDevice instanceof SlaveDevice) {
            SlaveDevice slaveDev = (SlaveDevice)sourceDevice;
            // A slave whose master is another device is rejected, so each master handles only its
            // own or unassigned slaves.
            if (!slaveDev.isMasterDeviceSet() || fLocalDevice.getID().equals(slaveDev.getMasterDeviceId())) {
                return true;
            }
        }
        return false;
    }
        
    protected boolean onDeviceAdd(DeviceEvent evt) {
        SlaveDevice slaveDevice = (SlaveDevice) evt.getSource().getDevice();
        Iterator<EthernetConnection> matchedSlaveConnIterator = getMatchedSlaveConnection(slaveDevice.getIpAddress()).iterator();
        
        EthernetConnection matchedSlaveConn = null;
        NetworkParameter np = null;
        while (matchedSlaveConnIterator.hasNext()) {
            matchedSlaveConn = matchedSlaveConnIterator.next();
            
            // The same master test as in acceptDeviceEvent, made for each connection.
            if (!slaveDevice.isMasterDeviceSet() || slaveDevice.getMasterDeviceId().equals(fLocalDevice.getID())) {
                // The parameter is found by the connection ID and the ID of the connection's first
                // VM transaction. The connection therefore needs at least one transaction, and the
                // local device must be a LogoDevice.
                np = EthernetConnectionLineUtil.getNetworkParameter(((LogoDevice)fLocalDevice).getWiringDiagram(), 
                                                                    matchedSlaveConn.getID(), 
                                                                    ((EthernetConnection.Transfer)matchedSlaveConn.getVMTransactions().get(0)).id); 
                // A type mismatch returns at once, so the remaining matched connections are not
                // handled for this event.
                if (np.getDeviceType() != slaveDevice.getTypeCode()) {
                    return false;
                } 
                
                EthernetConnection fakeConnection = EthernetConnectionUtil.createFakeConnection(matchedSlaveConn, fLocalDevice);
                // Only a slave without a master gets the fake connection added and matched. For a
                // slave already owned by this device the pair is still announced, but no
                // connection is added to it.
                if (!slaveDevice.isMasterDeviceSet()) {
                    slaveDevice.addConnection(fakeConnection);
                    EthernetConnectionUtil.fixMatchConnection(fLocalDevice,
                                                             slaveDevice,
                                                             matchedSlaveConn,
                                                             fakeConnection);
                }
                
                NetworkProject.getInstance().removeOutOfProjectDevice(fLocalDevice, matchedSlaveConn.getID());              
                
                fProxy.connectionPairAdded(new EthernetConnectionPairEvent(matchedSlaveConn, fakeConnection));    
            }
        }

        return false;
    }
   
    /**
     * Collects the local slave connections whose remote IP equals the slave's IP. Null entries are
     * skipped, and equals is called on the slave's IP.
     */
    private List<EthernetConnection> getMatchedSlaveConnection(String slaveDeviceIp){
        List<EthernetConnection> result = new ArrayList<EthernetConnection>(8);
        Iterator<EthernetConnection> connIterator = fLocalDevice.getNetworkConfiguration().getEthernetConnections().iterator();
        EthernetConnection conn = null;
        while (connIterator.hasNext()) {
            conn = connIterator.next();
            if (conn != null && conn.isForSlave() &&
                slaveDeviceIp.equals(EthernetConnectionUtil.getRemoteIpForConnection(conn))) {
                    result.add(conn);
            }            
        }
        return result;    
    }
    
    protected boolean onDeviceRemove(DeviceEvent evt) {
        return false;
    }

    protected boolean onDeviceUpdate(DeviceEvent evt) {
        SlaveDevice slaveDevice = (SlaveDevice) evt.getSource().getDevice();
        Iterator<EthernetConnection> matchedSlaveConnIterator = getMatchedSlaveConnection(slaveDevice.getIpAddress()).iterator();
        
        EthernetConnection matchedSlaveConn = null;
        NetworkParameter np = null;
        while (matchedSlaveConnIterator.hasNext()) {
            matchedSlaveConn = matchedSlaveConnIterator.next();
            
            // Same master test as on add.
            if (!slaveDevice.isMasterDeviceSet() || slaveDevice.getMasterDeviceId().equals(fLocalDevice.getID())) {
                np = EthernetConnectionLineUtil.getNetworkParameter(((LogoDevice)fLocalDevice).getWiringDiagram(), 
                                                                    matchedSlaveConn.getID(), 
                                                                    ((EthernetConnection.Transfer)matchedSlaveConn.getVMTransactions().get(0)).id); 
                if (np.getDeviceType() != slaveDevice.getTypeCode()) {
                    return false;
                }
                
                // Copies the slave's current IP into the parameter, and sets the type to the value
                // just checked as equal.
                np.setIPAddress(slaveDevice.getNetworkConfiguration().getIPAddress());
                np.setDeviceType(slaveDevice.getTypeCode());

                // Firing the event on the block's parameter lets the block's listeners pick up the
                // new IP.
                np.getBlock().getParameter().fireParameterSetEvent();
            }
        }
        // Returns true even when no connection matched, unless a type mismatch returned false
        // earlier.
        return true;
    }
}
