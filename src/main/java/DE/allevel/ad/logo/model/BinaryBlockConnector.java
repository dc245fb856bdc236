package DE.allevel.ad.logo.model;

/**
 * Interface implemented by binary connectors.
 */
public interface BinaryBlockConnector {
    /** returns the binary value that is currently present at this connector */
    boolean getBinaryValue();

    /** calculates the binary value of this connector and returns it */
    boolean calculateBinaryValue();
}
