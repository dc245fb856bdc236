package DE.allevel.ad.logo.model;

/**
 * Pair each registerNetworkEventListener with unRegisterNetworkEventListener so a dropped resource
 * stops getting ethernet events.
 */
public interface INetworkResource {

    /**
     * 
     * Register itself as an event listener on the "ethernet", e.g. find, 
     * enter run/stop mode, download program, online remove, delete program
     */
    public void registerNetworkEventListener();
    
    /**
     * 
     * Unregister itself as an event listener on the "ethernet", e.g. find, enter run/stop mode,
     * download program, online remove, delete program
     */
    public void unRegisterNetworkEventListener();

    /**
     * Returns the type of the network resource
     */
    public int getNetworkResourceType();
    
}
