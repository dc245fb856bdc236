/*
 * Callback interface that is notified when an Ethernet connection pair is added or removed.
 */
package DE.allevel.ad.logo.model;

public interface IEthernetConnectionPairListener {
	
  public void connectionPairAdded( EthernetConnectionPairEvent evt );
  public void connectionPairRemoved( EthernetConnectionPairEvent evt );

}
