/*
 * Shares one protected EthernetConnection field with the client and server add-connection panels;
 * as a DataInputPanel subclass it adds no fields, layout or behaviour of its own.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.EthernetConnection;

/**
 * Base of the panels that add an Ethernet connection to a diagram, as client or as server. The
 * subclass builds the fields and keeps the connection being edited here.
 */
public abstract class AddConnectionPanel extends DataInputPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The connection edited by this panel.
     */
    protected EthernetConnection fEthernetConnection;
}
