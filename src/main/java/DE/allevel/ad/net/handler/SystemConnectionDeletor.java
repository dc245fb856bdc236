package DE.allevel.ad.net.handler;

import DE.allevel.ad.logo.model.NetworkParameter;

public abstract class SystemConnectionDeletor extends AbsConnectionDeletor {

    /**
     * IDs of -1 unlink the parameter. The event is skipped for a block that has no wiring diagram.
     */
    public void resetNetworkParameter(NetworkParameter networkParameter) {

        // clear the connection and transfer references
        networkParameter.setConnectionId(-1);
        networkParameter.setTransferID(-1);

        // notify about the changed parameter set
        if (networkParameter.getBlock().getWiringDiagram() != null) {
            networkParameter.getBlock().getParameter().fireParameterSetEvent();
        }

    }

}
