/*
 * Declares a pair of calls for attaching and detaching a network event listener.
 */
package DE.allevel.ad.logo.model;

public interface INetworkResource {

  public void registerNetworkEventListener();
  public void unRegisterNetworkEventListener();
}
