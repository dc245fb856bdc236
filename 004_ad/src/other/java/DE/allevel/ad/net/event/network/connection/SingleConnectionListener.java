package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.Iterator;
import java.util.List;

public class SingleConnectionListener extends AbsConnectionListener {

	public SingleConnectionListener(IEthernetDevice device){
		super(device);
	}
	
    @Override
    public void onRemoteConnectionConnected(EthernetConnectionEvent evt) {
        // This draws the line without the null-match check the base class does.
        addConnectionLine(evt);
    }
	

	/**
	 * Test if the EthernetConnectionEvent can be accepted for local device.
	 * In single connection project, the rule is:
	 * A client connection is only accepted if it is a 'single' direction connection,
	 * on the remote side as well as for the matched local connection.
	 */
	protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
	{

		EthernetConnection sourceConnection=evt.getSourceConnection();
		if (sourceConnection==null ||  sourceConnection.isClient() && !sourceConnection.IsSingleDirection()){
			// Reached when the connection is null, or when it is a client but not single
			// direction. && binds before ||, so a server connection always passes.
			return false;
		}
	    if ( super.acceptEthernetConnectionEvent(evt)){
	
	        IEthernetDevice localDevice = getLocalDevice();
	        IEthernetDevice sourceDevice = evt.getSource().getDevice();
	        matchConnection = EthernetConnectionUtil.getMatchedConnection(localDevice, sourceDevice, sourceConnection);
	        
	        if (matchConnection!=null && matchConnection.isClient() && !matchConnection.IsSingleDirection()){
	        	// The local side must follow the same rule. A local client that is not single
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
    	 // The lines below rely on the filter having set matchConnection for this event.
    	 super.onRemoteConnectionAdded(event);
	     EthernetConnection sourceConn=null;
	     // Parameters are restored on whichever side is the client. A local client gets its own
	     // connection restored, and otherwise the remote connection is restored.
	     if(matchConnection.isClient())
	     {
	    	 //local device is client
	    	 //Restore local connection IP parameter
	    	 restoreNiNqParameter(getLocalDevice(), matchConnection);
	     }
	     else
	     {
	    	 //local device is server
	    	 //Restore remote connection IP parameter
	    	 sourceConn = event.getSourceConnection();
	    	 restoreNiNqParameter(event.getSource().getDevice(), sourceConn);
	     }
    }
    
	public void onRemoteConnectionRemoved(EthernetConnectionEvent event)
	{
		// This only delegates to the base removal.
		super.onRemoteConnectionRemoved(event);
	}
	
	/**
	 * Restore IP/q parameter based on given device and its given connection.
	 * @param device :the device which contains the single direction connection
	 * @param conn :the single direction connetion which need to be restored.
	 */
	protected void restoreNiNqParameter(IEthernetDevice device, EthernetConnection conn)
	{
		// Devices that are not LogoDevices have no wiring diagram here and are skipped.
		if(!(device instanceof LogoDevice))
			return;
		LogoDevice lDevice = (LogoDevice)device;
		List<EthernetConnection.Transfer> allTransfer = conn.getVMTransactions();
		Iterator<EthernetConnection.Transfer> transferItr = allTransfer.iterator();
		EthernetConnection.Transfer transfer = null;
		while(transferItr.hasNext())
		{
			transfer = transferItr.next();
			NetworkParameter networkParam = EthernetConnectionLineUtil.getNetworkParameter(lDevice.getWiringDiagram(), conn.getID(), transfer.id);
			// A transfer with no parameter in the diagram is skipped.
			if(networkParam == null)
				continue;
			networkParam.setConnection(conn);
			networkParam.setTransfer(transfer);
			networkParam.setForRemoteDevice(true);	 
			// A parameter-set event is fired so listeners on the block pick up the restored
			// values.
			networkParam.getBlock().getParameter().fireParameterSetEvent();
		}
	}
}
