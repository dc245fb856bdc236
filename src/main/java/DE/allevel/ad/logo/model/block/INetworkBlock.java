package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This interface allows fast access to the network parameter of 
 * a network block.
 */
public interface INetworkBlock {
	
	/**
	 *  Returns a network parameter.
	 */
	NetworkParameter getNetworkParameter();
	
	/**
	 * Gives access to the block's wiring diagram alongside its network parameter.
	 */
	WiringDiagram getWiringDiagram();
}
