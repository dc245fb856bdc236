package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.util.Iterator;

/**
 * 
 * Description:  Connector for other device
 */
public class NoneLogoConnector extends DeviceConnector {

  private static final long serialVersionUID = 6138757525398127982L;

  public NoneLogoConnector() {
    this(null);
  }

  public NoneLogoConnector(EthernetDevice owner) {
    super(owner);
  }

  /**
   * @see boolean DeviceConnector#canConnecteTo
   */
  public boolean canConnecteTo(DeviceConnector connector) {
    // Two of these connectors never connect to each other; other pairs are decided by the
    // superclass.
    if (connector instanceof NoneLogoConnector) {
      return false;
    }
    return super.canConnecteTo(connector);
  }

  /**
   * get free line connection id, start with param
   * @param startIndex 1 for direct connection, 101 for dynamic connection
   * @return a free id
   */
  
  private int getFreeConnId(int startIndex) {
    // Returns the first unused id at or above startIndex. For example, with ids 1, 2 and 4 taken,
    // a start of 1 gives 3.
    int index = startIndex;
    NetworkConfiguration nc = getOwner().getNetworkConfiguration();
    EthernetConnection conn;
    while ((conn = nc.getConnectionById(index)) != null) { 
      ++index;
    }
    return index;
  }
  
  /**
   * get a new connectionId, this method assumes, no connction to remoteConnector is already established
   * @param remoteConnector
   * @return a free id
   */
  private int getNewConnId(DeviceConnector remoteConnector) {
    // ids from 101 are used for dynamic connections, ids from 1 for direct ones.
    if (remoteConnector instanceof DynamicConnector) { 
      // connection id for a dynamic connector
      return getFreeConnId(101);
    } else {
      // connection id for a direct connection
      return getFreeConnId(1);
    }
  }

  /**
   * search for corresponding connection for this and remoteConnector 
   * @param remoteConnector
   * @return corresponding connection or null if not found
   */
  private EthernetConnection getConnectionForRemoteConnector(DeviceConnector remoteConnector) {
    EthernetConnection conn;
    String remoteId;
    NetworkConfiguration nc = getOwner().getNetworkConfiguration();
    for (Iterator iter = nc.getEthernetConnections().iterator(); iter.hasNext();) {
      conn = (EthernetConnection) iter.next();
      remoteId = conn.getRemoteDeviceId();
      // Matches on the remote owner's ID. A dynamic connector matches any connection to that
      // device; a normal connector also needs its index to equal the remote connection ID. The
      // first match wins.
      if ((remoteId != null) && (remoteId.equals(remoteConnector.getOwner().getID()))) {
        if (remoteConnector instanceof DynamicConnector) {
          return conn;
        } else if (remoteConnector instanceof NormalConnector && conn.getRemoteConnectionID() == remoteConnector.getIndex()) {
          return conn;
        }
      }
    }
    return null;
  }
  
  public int calculateConnectionId(DeviceConnector remoteConnector) {
    EthernetConnection conn;
    // An existing connection keeps its id, so repeated calls return the same value.
    if (isConnected(remoteConnector)) {
      conn = getConnectionForRemoteConnector(remoteConnector);
      return conn.getID(); // return existing ID
    }
    // we don't have a connection yet. lets find a good ID
    return getNewConnId(remoteConnector);
  }
}
