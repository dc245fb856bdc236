/*
 * Declares how a connection links and unlinks itself in the model and exposes its in-block and
 * out-block connectors.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;

public interface ConnectionConstraint {
	public void connectInModel();

	public void disconnectInModel();

	public InBlockConnector getInBlockConnector();

	public OutBlockConnector getOutBlockConnector();

}
