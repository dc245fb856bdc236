/*
 * Serializable holder of two vectors, for device resources and devices, both empty at creation.
 */
package DE.allevel.ad.net;

import java.io.Serializable;
import java.util.Vector;

public class DeviceDiagram implements Serializable, Cloneable {
    private static final long serialVersionUID = 498286365510020072L;
    protected Vector fDeviceResource = new Vector();
    protected Vector fDeviceVector = new Vector();
}
