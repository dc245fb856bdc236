package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.NetworkParameter;

/**
 * Interface for network blocks.
 */
public interface  INetworkBlock {
  /**
   * Returns the network parameter.
   * 
   * @return The network parameter to return
   */
  public NetworkParameter getNetworkParameter();
}
