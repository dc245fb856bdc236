/*
 * A diagram node that always reports itself protected. Because isLocked is set where it is
 * declared, it starts locked from either constructor, and setLockedState changes it.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * NetDiagramProtectedNodeInfo class
 */
public class NetDiagramProtectedNodeInfo extends NetDiagramNodeInfo implements
		ProtectedNodeInfo {

	private boolean isLocked = true;

	public NetDiagramProtectedNodeInfo(LogoDevice userObject) {
		super(userObject);
	}

	public NetDiagramProtectedNodeInfo(String userObject) {
		super(userObject);
	}

	@Override
	public boolean isProtected() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return isLocked;
	}

	@Override
	public void setLockedState(boolean islocked) {
		isLocked = islocked;
	}
}
