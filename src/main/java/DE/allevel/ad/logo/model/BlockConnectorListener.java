/*
 * Callback used to tell registered listeners that a connector's value changed.
 */
package DE.allevel.ad.logo.model;

import java.util.EventListener;

public interface BlockConnectorListener extends EventListener
{
void connectorValueChanged(BlockConnector blockConnector);
}
