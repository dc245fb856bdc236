/*
 * Sorts the two ends of an Ethernet connection pair into client and server roles, so callers read
 * roles rather than local and remote sides.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.security.InvalidParameterException;

public class EthernetConnectionPairEvent
{
    private EthernetConnection clientConnection, serverConnection;
    private IEthernetDevice clientDevice, serverDevice;


    public EthernetConnectionPairEvent(IEthernetDevice localDevice, EthernetConnection localConn,
            IEthernetDevice remoteDevice, EthernetConnection remoteConn) throws InvalidParameterException
    {
        super();

        // Only the local connection is checked: if it is not a client, the remote side is taken as
        // client without inspecting remoteConn.
        if (localConn.isClient() == true)
        {
            this.clientConnection = localConn;
            this.serverConnection = remoteConn;

            this.clientDevice = localDevice;
            this.serverDevice = remoteDevice;
        }
        else
        {
            this.clientConnection = remoteConn;
            this.serverConnection = localConn;

            this.clientDevice = remoteDevice;
            this.serverDevice = localDevice;
        }
    }

    public EthernetConnectionPairEvent(EthernetConnection localConn, EthernetConnection remoteConn)
            throws InvalidParameterException
    {
        // The local device is the one the remote connection points to, and the remote device is
        // the one the local connection points to.
        this(remoteConn.getRemoteDevice(), localConn, localConn.getRemoteDevice(), remoteConn);
    }

    public EthernetConnection getClientConnection()
    {
        return clientConnection;
    }

    public EthernetConnection getServerConnection()
    {
        return serverConnection;
    }

    public IEthernetDevice getClientDevice()
    {
        return clientDevice;
    }

    public IEthernetDevice getServerDevice()
    {
        return serverDevice;
    }



}
