package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

/**
 * <p>Connection listener for 'normal' connections.</p>
 * <p>'normal' means that the connection is created by the user and is not a dynamic connection.</p>
 */
public class NormalConnectionListener extends AbsConnectionListener
{

    public NormalConnectionListener(IEthernetDevice localDevice)
    {
        super(localDevice);
    }

    @Override
    protected boolean acceptEthernetConnectionEvent(EthernetConnectionEvent evt)
    {
        if ( super.acceptEthernetConnectionEvent(evt)) {
            EthernetConnection sourceConn = evt.getSourceConnection();
            // Dynamic connections and connections not created by the user are left to other
            // listeners.
            if (sourceConn == null || sourceConn.isNotCreateByUser() || sourceConn.isForDynamic() == true) {
                return false;
            }
            matchConnection = EthernetConnectionUtil.getMatchedConnection(getLocalDevice(), evt.getSource().getDevice(),
                    sourceConn);
        }
        // If the base check fails, matchConnection keeps the null set by the filter.
        return matchConnection!=null;
    }

}
