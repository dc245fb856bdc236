/*
 * Marks the drawing of each LogoDevice in an ethernet connection pair as modified whenever such a
 * pair is added or removed. Both listener methods do the same thing: the client and server devices
 * are each checked separately, and devices that are not a LogoDevice are ignored.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * Marks the drawings of the LogoDevices of an added or removed
 * ethernet connection pair as modified.
 */

public class DiagramChangedHandler implements IEthernetConnectionPairListener {


    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.IEthernetConnectionPairListener#connectionPairAdded(DE.allevel.ad.logo.model.EthernetConnectionPairEvent)
     */
    public void connectionPairAdded(EthernetConnectionPairEvent ce) {
        IEthernetDevice clientDevice = ce.getClientDevice();
        IEthernetDevice serverDevice = ce.getServerDevice();
        // The two checks are independent, so a pair with only one LogoDevice still marks that
        // device's drawing.
        if (clientDevice instanceof LogoDevice)
            ((LogoDevice)clientDevice).getDrawing().setModified(true);
        if (serverDevice instanceof LogoDevice)
            ((LogoDevice)serverDevice).getDrawing().setModified(true);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.IEthernetConnectionPairListener#connectionPairRemoved(DE.allevel.ad.logo.model.EthernetConnectionPairEvent)
     */
    public void connectionPairRemoved(EthernetConnectionPairEvent ce) {
        IEthernetDevice clientDevice = ce.getClientDevice();
        IEthernetDevice serverDevice = ce.getServerDevice();
        // Removing a pair marks the drawings the same way as adding one.
        if (clientDevice instanceof LogoDevice)
            ((LogoDevice)clientDevice).getDrawing().setModified(true);
        if (serverDevice instanceof LogoDevice)
            ((LogoDevice)serverDevice).getDrawing().setModified(true);
    }

}
