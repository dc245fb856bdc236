/*
 * A device connector whose index is fixed, whose connection limit comes from NetworkViewConstants,
 * and which refuses links to other dynamic connectors. Links to non-project device connectors are
 * only added to fLinkedConnectors, while all others go through the DeviceConnector logic. A
 * connection id is the sum of both connectors' indexes.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.Logo8Device;

import java.util.Vector;

public class DynamicConnector extends DeviceConnector
{

    private static final long serialVersionUID = 2878635305158819934L;
    /**
     * Starts as null and is not read or written anywhere in this class.
     */
    protected Vector fNextConnectors = null;
                        
    /**
     * Constructor.
     */
    public DynamicConnector()
    {
        this(null);
    }

    /**
     * Constructor.
     */
    public DynamicConnector(Logo8Device owner)
    {
        super(owner);
        // Replaces whatever limit maxConnections held after the superclass constructor.
        maxConnections = NetworkViewConstants.MAX_CONNECTIONS_DYNAMIC_CONNECTOR;
    }

    @Override
	public boolean canConnecteTo(DeviceConnector targetConnector)
    {
        // Two dynamic connectors can never be linked directly, whatever the superclass rules
        // allow.
        if(targetConnector instanceof DynamicConnector)
            return false;
        
        return super.canConnecteTo(targetConnector);
    }
    
    

    @Override
    public int getIndex()
    {
        // dynamic connectors always use a fixed index
        return NetworkViewConstants.DYNAMIC_CONNECTOR_INDEX;
    }
    
    

    @Override
    public void setIndex(int index)
    {
        // the index is fixed and cannot be changed
    }



    @Override
    public void connect(DeviceConnector connector)
    {
        if(connector instanceof NonProjectDeviceConnector)
        {
            // Only this side records the link; the superclass connect logic is skipped for
            // non-project connectors.
            this.fLinkedConnectors.add(connector);
        }
        else
        {
            super.connect(connector);
        }
    }
    
    

    @Override
    public Logo8Device getOwner()
    {
        // The cast holds only when the owner is a Logo8Device or null.
        return (Logo8Device) super.getOwner();
    }

    @Override
    public int calculateConnectionId(DeviceConnector targetConnector)
    {
        // Example: with a target index of 3, the id is DYNAMIC_CONNECTOR_INDEX + 3, so two targets
        // with the same index get the same id.
        return this.getIndex() + targetConnector.getIndex();
    }
}
