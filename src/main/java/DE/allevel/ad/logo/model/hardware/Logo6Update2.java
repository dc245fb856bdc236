/*
 * Hardware description that differs from Logo6Update1 only in its ID and order; loading the class
 * registers the reused system info under "Logo6Update2".
 */
package DE.allevel.ad.logo.model.hardware;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Second update of this generation: the same blocks, resources and parameter table as the first
 * update, which it extends. Base of the next generation.
 */
public class Logo6Update2 extends Logo6Update1 {
    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;

    static {
        // Runs once, when the class initialises, so the entry exists only after something has
        // loaded this class.
        cSystemInfoDict.put("Logo6Update2", getSystemInfo());
    }

    @Override
    public int getID() {
        return 69;
    }

    @Override
    public int getOrder() {
        return 1501;
    }

    protected static Dictionary getSystemInfo() {
        return Logo6Update1.getSystemInfo();
    }
}
