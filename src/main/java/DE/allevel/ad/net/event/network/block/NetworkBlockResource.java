/*
 * Wraps a network block as a network resource and keeps at most one wrapper per block in a static
 * pool. getBlockResource hands out the pooled wrapper, creating one only for blocks that sit in a
 * wiring diagram. registerNetworkEventListener then attaches five listeners for the block to
 * NetworkResourceManager, and unRegisterNetworkEventListener detaches them and drops the wrapper
 * from the pool.
 */
package DE.allevel.ad.net.event.network.block;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.net.NetworkResourceManager;
import DE.allevel.ad.net.event.network.project.DefaultProjectEventListener;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This implement of INetworkResource is created for INetworkBlock
 * 
 */
public class NetworkBlockResource implements INetworkResource {
	/**
	 * Shared by all instances and keyed by the block object; an entry lives until
	 * unRegisterNetworkEventListener removes it.
	 */
	private static Map<INetworkBlock, NetworkBlockResource> resoucePool = new HashMap<INetworkBlock, NetworkBlockResource>();

	private INetworkBlock block;

	private NetworkBlockResource(INetworkBlock b) {
		this.block = b;
	}

	public static NetworkBlockResource getBlockResource(INetworkBlock b) {
		NetworkBlockResource nbr = resoucePool.get(b);

		// The cast requires every INetworkBlock passed in to be a Block as well. A pooled block is
		// returned even when it is no longer in a diagram, while a new block without a wiring
		// diagram gets null and is not pooled.
		WiringDiagram wd = ((Block) b).getWiringDiagram();
		if (nbr == null && wd != null) {
			nbr = new NetworkBlockResource(b);
			resoucePool.put(b, nbr);
		}

		return nbr;
	}

	@Override
	public void registerNetworkEventListener() {
		// All five listeners are registered under this resource, the same key that
		// unRegisterNetworkEventListener later clears.
		NetworkResourceManager.getInstance().addNetworkEventListener(this,
				new DeviceEventLocalBlockListener(block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this,
				new DeviceEventBlockListener(block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this,
				new RemoteConnectionEventBlockListener(block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this,
				new LocalConnectionEventBlockListener(block));
		NetworkResourceManager.getInstance().addNetworkEventListener(this,
				new DefaultProjectEventListener(this));
	}

	@Override
	public void unRegisterNetworkEventListener() {
		NetworkResourceManager.getInstance().clearNetworkEventListener(this);
		// Once the block is removed, the next getBlockResource call for it creates a new instance.
		resoucePool.remove(block);
	}

	public INetworkBlock getNetworkBlock() {
		return this.block;
	}

	@Override
	public String toString() {
		// Requires a non-null local device; the result has the form "device name: block number
		// string".
		return NetworkBlockUtil.getWrapper(block.getNetworkParameter()).getLocalDevice().getName() + ": "
				+ block.getNetworkParameter().getBlock().getNumberString();
	}

	@Override
	public int getNetworkResourceType() {
		return 2;
	}

	
}
