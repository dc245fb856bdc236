/*
 * Gives each network block one shared resource object, cached in a static map, under which the
 * block's five listeners are registered with NetworkResourceManager and later removed together.
 * getBlockResource creates the entry lazily, registerNetworkEventListener adds the listeners, and
 * unRegisterNetworkEventListener clears them and drops the cache entry, so a later lookup builds a
 * fresh resource.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.NetworkResourceManager;
import DE.allevel.ad.net.event.network.project.DefaultProjectEventListener;

import java.util.HashMap;
import java.util.Map;

public class NetworkBlockResource  implements INetworkResource{

	/**
	 * A plain HashMap keyed by the block objects.
	 */
	private static Map<INetworkBlock,NetworkBlockResource> resoucePool = new HashMap<INetworkBlock,NetworkBlockResource>();
	
	private INetworkBlock block;
	
	private NetworkBlockResource(INetworkBlock b){
		this.block = b;
	}
	
	public static NetworkBlockResource getBlockResource(INetworkBlock b){
		NetworkBlockResource nbr = resoucePool.get(b);
		WiringDiagram wd =((Block)b).getWiringDiagram();
		// A block not yet cached and without a wiring diagram yields null; an already cached block
		// is returned even if its diagram is gone.
		if(nbr == null && wd != null ){
			nbr = new NetworkBlockResource(b);
			resoucePool.put(b, nbr);
		}
		return nbr;
	}
	
	public void registerNetworkEventListener(){
		NetworkResourceManager.getInstance().addNetworkEventListener(this, new DeviceEventLocalBlockListener(this.block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this, new DeviceEventBlockListener(this.block));
		
		NetworkResourceManager.getInstance().addNetworkEventListener(this, new RemoteConnectionEventBlockListener(this.block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this, new LocalConnectionEventBlockListener(this.block));
		
		NetworkResourceManager.getInstance().addNetworkEventListener(this, new DefaultProjectEventListener(this));
	}
	
	public void unRegisterNetworkEventListener(){
		NetworkResourceManager.getInstance().clearNetworkEventListener(this);
		resoucePool.remove(this.block);
	}

	public INetworkBlock getNetworkBlock() {
		return this.block;
	}

	@Override
	public String toString(){
		// Produces "<local device name>: <block number string>".
		return this.block.getNetworkParameter().getLocalDevice().getName() +  ": " + this.block.getNetworkParameter().getBlock().getNumberString();
	}
}
