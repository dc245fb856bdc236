/*
 * Connector for a panel device. canConnecteTo refuses a LogoDevice that already has an OP
 * connection, and any device already recorded as a remote device in the owner's ethernet
 * connections; otherwise the superclass decides.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.util.Vector;

public class SimaticPanelConnector extends NoneLogoConnector {

	private static final long serialVersionUID = -487767516665498072L;

	/**
	 * With no owner, getOwner returns null, and canConnecteTo would fail when it reads the owner's
	 * configuration.
	 */
	public SimaticPanelConnector() {
        this(null);
    }
    
    public SimaticPanelConnector(EthernetDevice device) {
        super(device);
    }
    
    @Override
    public SimaticPanelDevice getOwner() {
        return (SimaticPanelDevice) super.getOwner();
    }

    @Override
    public boolean canConnecteTo(DeviceConnector connector) {
        EthernetDevice device = connector.getOwner();
        if (device instanceof LogoDevice) {
        	LogoDevice logo = (LogoDevice)device;
        	if (logo.isOPConnected()) {
        		return false;
        	}
        }
        SimaticPanelDevice owner = getOwner();
        Vector<EthernetConnection> conns = owner.getNetworkConfiguration().getEthernetConnections();
        for (EthernetConnection conn : conns) {
        	// The check compares object identity with ==, so only the same device instance counts
        	// as already connected.
        	if (conn.getRemoteDevice() == device) {
        		return false;
        	}
        }
        return super.canConnecteTo(connector);
    }

    @Override
    public boolean isConnectable() {
        return super.isConnectable();
    }
}
