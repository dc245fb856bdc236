package DE.allevel.ad.logo.model;

/**
 * Interface implemented by analog connectors. 
 */
public interface AnalogBlockConnector {
    /** returns the analog value that is currently present at this connector */
    double getAnalogValue();
}
