/*
 * Acts for a local Logo device when another device with dynamic support appears or disappears. On
 * add, each local dynamic connection aimed at that device's IP that is not yet linked gets a fake
 * counterpart connection on the server side. The two are matched through EthernetConnectionUtil
 * and announced as an added pair through the proxy. On remove, linked connections are unpaired the
 * same way, announced as removed, and given a terminal again. Update events are ignored.
 */
package DE.allevel.ad.net.event.network.device;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionPairListenerProxy;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DynamicServerDeviceListener extends AbsDeviceEventListener{
    /**
     * The device this listener serves; the handlers cast it to LogoDevice, and DeviceResource
     * registers this listener only for LogoDevice instances.
     */
    private IEthernetDevice localDevice;
    private IEthernetConnectionPairListener proxy;
    
    public DynamicServerDeviceListener(IEthernetDevice device){
        this.localDevice = device;
        proxy = new EthernetConnectionPairListenerProxy();
    }

    protected boolean acceptDeviceEvent(DeviceEvent evt){
        IEthernetDevice sourceDevice = evt.getSource().getDevice();
        // Rejects sources without dynamic support, and any source whose IP equals the local
        // device's IP, which covers events about the local device itself.
        return (sourceDevice.isDynamicSupportDevice() && 
        !sourceDevice.getIpAddress().equals(localDevice.getIpAddress()));
    }
        
    protected boolean onDeviceAdd(DeviceEvent evt) {
        LogoDevice dynamicServerDev = (LogoDevice) evt.getSource().getDevice();

        // A server already holding MAXIMUM_NETWORK_SERVER_CONNECTIONS dynamic connections gets no
        // new pairs. The event is marked consumed, so processNetworkEvent in any later
        // AbsDeviceEventListener skips it.
        if (dynamicServerDev.getNumberDynamicConnection() >= NetworkConnectionManager.MAXIMUM_NETWORK_SERVER_CONNECTIONS) {
            evt.setConsumed(true);
            return false;
        }

        List<EthernetConnection> matchConnList = getMatchedConnections(dynamicServerDev.getIpAddress());
        for (EthernetConnection conn : matchConnList) {
           try{
                // Connections already linked to the server's dynamic connector are skipped, so a
                // repeated add event does not pair them twice.
                if (!isConnectToDynamic(dynamicServerDev,
                                        (LogoDevice) localDevice, conn)) {
   
                    // create the fake connection on dynamic server device side.
                    int number = dynamicServerDev.getNumberDynamicConnection();
                    // The fake ID is the dynamic connector's index plus the server's current
                    // dynamic connection count; for example, index 10 with 2 connections gives 12.
                    int fakeId = dynamicServerDev.getDynamicDeviceConnector()
                                                 .getIndex() + number;
    
    
                    EthernetConnection dynServerFakeCon = new EthernetConnection(fakeId);
                    EthernetConnectionUtil.fixMatchConnection(localDevice, 
                                                              dynamicServerDev,
                                                              conn, 
                                                              dynServerFakeCon);
                    
                    // The local connection's out-of-project entry is removed before the pair is
                    // announced.
                    NetworkProject.getInstance().removeOutOfProjectDevice(localDevice, conn.getID()); 
                    proxy.connectionPairAdded(new EthernetConnectionPairEvent(conn, 
                                                                              dynServerFakeCon)); 
                    
                }
            }catch(Exception e){
               // Any failure while pairing marks the event consumed and stops the loop; pairs made
               // for earlier connections in the list remain.
               evt.setConsumed(true);
               break;               
            }
        }

        // Returns false whether or not any pair was created.
        return false;
    }

    protected boolean onDeviceRemove(DeviceEvent evt) {
        LogoDevice dynamicServerDev = (LogoDevice) evt.getSource()
                                                      .getDevice();
        List<EthernetConnection> matchConnList = getMatchedConnections(dynamicServerDev.getIpAddress());
        for(EthernetConnection conn : matchConnList){
            // Only connections currently linked to the server are unpaired.
            if(isConnectToDynamic(dynamicServerDev, (LogoDevice)localDevice, conn)){
                // The fake connection takes the local connection's remote ID, so it stands for the
                // server-side peer that was linked.
                EthernetConnection dynServerFakeCon = new EthernetConnection(conn.getRemoteConnectionID());                               
                EthernetConnectionUtil.fixMatchConnection(localDevice, dynamicServerDev, conn,  dynServerFakeCon); 
                
                NetworkProject.getInstance().removeOutOfProjectDevice(localDevice, conn.getID());
                proxy.connectionPairRemoved(new EthernetConnectionPairEvent(conn, 
                                                                            dynServerFakeCon));
                // Once the pair is removed, the local connection gets a terminal again.
                EthernetConnectionUtil.addTerminalForConnection(localDevice, conn);
            }
        }
        return false;
    }

    protected boolean onDeviceUpdate(DeviceEvent evt){
        return false;        
    }

    /**
     * Collects the local connections marked for dynamic use whose remote IP equals the server's
     * IP; null entries in the vector are skipped.
     */
    protected List<EthernetConnection> getMatchedConnections(String dynamicServerIp){
        Vector<EthernetConnection> ethConns = localDevice.getNetworkConfiguration().getEthernetConnections();
        List<EthernetConnection> matchConnList = new ArrayList<EthernetConnection>(8);
        for(EthernetConnection conn : ethConns){
            if (conn != null && isDynamicClientConnection(conn) && 
                EthernetConnectionUtil.getRemoteIpForConnection(conn)
                                      .equals(dynamicServerIp)) {
               matchConnList.add(conn);
            }            
        }
        return matchConnList;
    }
    
    /**
     * Kept as a protected method so subclasses can change which connections take part.
     */
    protected boolean isDynamicClientConnection(EthernetConnection conn){
        return conn.isForDynamic();
    }

    /**
     * True when the local device connector for the connection's ID reports a link to the server's
     * dynamic connector.
     */
    protected boolean isConnectToDynamic(LogoDevice dynServDev,
                                         LogoDevice localDevice, 
                                         EthernetConnection localDynClientConn) {
        DynamicConnector dynServConnector = dynServDev.getDynamicDeviceConnector();
        DeviceConnector devConnConnector = localDevice.getDeviceConnector(localDynClientConn.getID());
                                 
        return devConnConnector.isConnected(dynServConnector);
    }
}
