package DE.allevel.ad.logo.model;

import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * This implementation of {@link IEthernetConnectionPairListener}.
 * It is used by the wiring diagram of the logo device.
 * This class handle the case, that the user adds or removes one or two LOGO!
 * Device from or to a connection pair.
 */
public class DiagramChangedHandler implements IEthernetConnectionPairListener {

	/**
	 * This method is called, when the user adds an LOGO!
	 * device from or to a connection pair.
	 * 
	 * @param ce An {@link EthernetConnectionPairEvent} that describes
	 * 		  	 the action
	 * @see IEthernetConnectionPairListener#connectionPairAdded(EthernetConnectionPairEvent)
	 */
	public void connectionPairAdded(EthernetConnectionPairEvent ce) {
		// Either end may be a device other than LOGO!; only LOGO! ends have their diagram model
		// marked modified.
		IEthernetDevice clientDevice = ce.getClientDevice();
		IEthernetDevice serverDevice = ce.getServerDevice();
		
		if (clientDevice instanceof LogoDevice) 
			((LogoDevice)clientDevice).getDiagramLink().getModel().setModified(true);

		if (serverDevice instanceof LogoDevice) 
			((LogoDevice)serverDevice).getDiagramLink().getModel().setModified(true);
	}

	/**
	 * This method is called, when an LOGO! Device will be removed
	 * from a connection pair.
	 * @see IEthernetConnectionPairListener#connectionPairRemoved(EthernetConnectionPairEvent)
	 */
	public void connectionPairRemoved(EthernetConnectionPairEvent ce) {
		// Removal marks the same diagrams modified as adding does, so the change is saved either
		// way.
		IEthernetDevice clientDevice = ce.getClientDevice();
		IEthernetDevice serverDevice = ce.getServerDevice();
		
		if (clientDevice instanceof LogoDevice) 
			((LogoDevice)clientDevice).getDiagramLink().getModel().setModified(true);

		if (serverDevice instanceof LogoDevice) 
			((LogoDevice)serverDevice).getDiagramLink().getModel().setModified(true);
	}
}
