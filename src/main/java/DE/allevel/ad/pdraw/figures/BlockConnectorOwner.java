package DE.allevel.ad.pdraw.figures;

import DE.allevel.ad.logo.model.BlockConnector;

/**
 * Interface for owners of defined connection points.
 *
 */
public interface BlockConnectorOwner {
	
	/**
	 * Retrive the connector description 
	 * @return the connector description of the owner
	 */
	public BlockConnector getBlockConnector();
}
