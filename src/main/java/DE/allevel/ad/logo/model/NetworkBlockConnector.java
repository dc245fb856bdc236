package DE.allevel.ad.logo.model;

/**
 * Interface for input and output blockconnectors which can be used for networks
 *
 */
public interface NetworkBlockConnector {
    /**
     * Returns the parameter that this connector carries into or out of a network.
     */
    public BlockParameter getLinkedParameter();
    public void setParameter(BlockParameter param);
}
