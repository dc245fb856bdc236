/*
 * Filters Ethernet connection events for a slave device, so that only slave connections matching
 * one of the slave's own connections are accepted; the match is stored in matchConnection. When
 * the slave has a master, a connection from that master matches. A connection from another device
 * matches only if the master is a NonProjectDevice and isMatchingConnection holds for the slave's
 * and the source's IPs. Without a master, the slave's connection must point back to the event's
 * connection ID. The connection callbacks pass straight through to AbsConnectionListener.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

public class SlaveConnectionListener extends AbsConnectionListener {
    public SlaveConnectionListener(SlaveDevice device){
        super(device);
    }
    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt){
        if (super.acceptEthernetConnectionEvent(evt)) {
            EthernetConnection srcConn = evt.getSourceConnection();
            // filter first.
            if (!srcConn.isForSlave()) return false;
            
            IEthernetDevice localDevice = getLocalDevice();
            
            if (localDevice instanceof SlaveDevice) {
              IEthernetDevice sourceDevice = evt.getSource().getDevice();
              
              // Looks up the slave's connection that corresponds to the event's source connection.
              // A missing or non-slave counterpart rejects the event.
              EthernetConnection con = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice, srcConn);
              if (con == null || !con.isForSlave()) return false;
              
              SlaveDevice slaveDevice = (SlaveDevice) localDevice;
              
            // The slave already has a master assigned.
            if (slaveDevice.isMasterDeviceSet()) {
              String masterId = slaveDevice.getMasterDeviceId();
              // If no device has that ID, master is null and the NonProjectDevice test below
              // fails.
              IEthernetDevice master = NetworkProject.getInstance()
                .findDeviceByID(masterId);
          
              // The event comes from the slave's own master.
              if (slaveDevice.getMasterDeviceId().equals(sourceDevice.getID())) {
                matchConnection = con;
              }
              else { // maybe the slave runs in non project mode.
                if (master instanceof NonProjectDevice) {
                    if (EthernetConnectionUtil.isMatchingConnection(con,
                                                                    srcConn,
                                                                    slaveDevice.getIpAddress(),
                                                                    sourceDevice.getIpAddress())) {
                        matchConnection = con;
                    }
                }    
              }
            }
            else { // no master set: only accept the connection the slave points to.
                // This branch rejects any other connection and sets matchConnection otherwise.
                if (con.getRemoteConnectionID() != srcConn.getID()) {
                    return false;
                }    
                matchConnection = con;
            }
          }
        }
        // Acceptance means that a match has been recorded.
        return matchConnection != null;
    }

    public SlaveDevice getLocalDevice(){
        // The cast holds because the only constructor takes a SlaveDevice.
        return (SlaveDevice)super.getLocalDevice();
    }

    @Override
    public void onRemoteConnectionAdded(EthernetConnectionEvent event) {
        super.onRemoteConnectionAdded(event);
    }

    @Override
    public void onRemoteConnectionConnected(EthernetConnectionEvent event) {
        super.onRemoteConnectionConnected(event);
    }

    @Override
    public void onRemoteConnectionRemoved(EthernetConnectionEvent event) {
        super.onRemoteConnectionRemoved(event);
    }
}
