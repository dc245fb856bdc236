package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Iterator;
import java.util.List;

/**
 * A connection event listener for 'double connection' project.
 * In this class it will override the default method for EthernetConnectionEvent. 
 *
 */
public class DoubleConnectionListener extends AbsConnectionListener{
	
	public DoubleConnectionListener(IEthernetDevice device){
		super(device);
	}
	
    /**
     * Test if the EthernetConnectionEvent can be accepted for local device.
     * In double connection project, the rule is:
     * A client connection is only accepted if it is a 'double' connection,
     * on the remote side as well as for the matched local connection.
     */
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
    {
    	EthernetConnection sourceConnection=evt.getSourceConnection();
    	/*
    	* In Double Connection, a client connection which is not double direction is not allowed
    	*/
    	if (sourceConnection==null ||  sourceConnection.isClient() && !sourceConnection.IsDoubleDirection()){
    		// Reached when the connection is null, or when it is a client but not double
    		// direction. && binds before ||, so a server connection always passes this check.
    		return false;
    	}
	    // If the base check fails, matchConnection keeps the null set by the filter and the event
	    // is rejected.
	    if ( super.acceptEthernetConnectionEvent(evt)){
	
	        IEthernetDevice localDevice = getLocalDevice();
	        IEthernetDevice sourceDevice = evt.getSource().getDevice();
	        matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice, sourceConnection);
	        /*
	         * A local client connection is only matched if it is set as double connection
	         */
	        if (matchConnection!=null && matchConnection.isClient() && !matchConnection.IsDoubleDirection()){
	        	// The local side must follow the same rule. A local client that is not double
	        	// direction rejects the event.
	        	matchConnection=null;
	        }
	    }
        return matchConnection!=null;
    }

    /**
     * Reorganize the parameter of network project after the remote connections are added.
     */
    public void onRemoteConnectionAdded(EthernetConnectionEvent event)
    {
    	 // The base class draws the line first. Parameters are restored only when both devices are
    	 // LogoDevices.
    	 super.onRemoteConnectionAdded(event);
		 IEthernetDevice sourceDev = event.getSource().getDevice();
		 IEthernetDevice localDev = getLocalDevice();
		 if(!(sourceDev instanceof LogoDevice) || !(localDev instanceof LogoDevice))
			 return;
	     EthernetConnection sourceConn = event.getSourceConnection();
	     EthernetConnection localConn = matchConnection;
	     // The roles come from the source: if the source is the client, the local device is the
	     // server, and the reverse.
	     if(sourceConn.isClient())
	     {
	    	 /* source is client(double connection) and local device is server(double connection)
	    	  */
	    	 restoreDoubleConnNiNqParameter((LogoDevice)sourceDev, (LogoDevice)localDev, sourceConn, localConn);
	     }
	     else
	     {
	    	 /* source is server(double connection) and local device is client(double connection)
	    	  */
	    	 restoreDoubleConnNiNqParameter((LogoDevice)localDev, (LogoDevice)sourceDev, localConn, sourceConn);
	     }
    }
   
    /**
     * Restore the network parameters of the client connection's transfers, for both of the
     * client side and server side.
     * @param clientDev :the device which contains a client connection
     * @param serverDev :the device which contains the server connection
     * @param clientConn :the client connection which need to be restored.
     * @param serverConn :the server connection related to client connection
     */
	private void restoreDoubleConnNiNqParameter(LogoDevice clientDev, LogoDevice serverDev, EthernetConnection clientConn, EthernetConnection serverConn)
	{
		 // This walks the client connection's transfers. The server parameter is looked up under
		 // the same transfer id.
		 List<EthernetConnection.Transfer> allTransfer = clientConn.getVMTransactions();
		 Iterator<EthernetConnection.Transfer> transferItr = allTransfer.iterator();
		 EthernetConnection.Transfer transfer = null;
		 NetworkParameter clientNetworkParam = null;
		 NetworkParameter serverNetworkParam = null;

		 while(transferItr.hasNext())
		 {
			 transfer = transferItr.next();
			 clientNetworkParam = EthernetConnectionLineUtil.getNetworkParameter(clientDev.getWiringDiagram(), clientConn.getID(), transfer.id);
			 serverNetworkParam = EthernetConnectionLineUtil.getNetworkParameter(serverDev.getWiringDiagram(), serverConn.getID(), transfer.id);
			 
			 // A transfer that lacks a parameter on either side is skipped, and neither side is
			 // changed.
			 if(clientNetworkParam == null || serverNetworkParam == null)
				 continue;

			 /* Client side */
			 clientNetworkParam.setConnection(clientConn);
			 clientNetworkParam.setTransfer(transfer);
			 // Each side's parameter points at the other's, so the two are cross-linked.
			 clientNetworkParam.setRemoteNetworkParameter(serverNetworkParam);
			 clientNetworkParam.setForRemoteDevice(true);
			 // A parameter-set event is fired so listeners on the block pick up the change.
			 clientNetworkParam.getBlock().getParameter().fireParameterSetEvent();
			 
			 /* Server side */
			 serverNetworkParam.setConnection(serverConn);
			 serverNetworkParam.setRemoteNetworkParameter(clientNetworkParam);
			 serverNetworkParam.setForRemoteDevice(true);	
			 serverNetworkParam.getBlock().getParameter().fireParameterSetEvent();
		 }
	}
   
}
