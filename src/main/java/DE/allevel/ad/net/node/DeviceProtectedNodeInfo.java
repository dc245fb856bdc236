/*
 * A device node that always reports itself protected and starts locked. Only setLockedState
 * changes the lock.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.net.model.device.EthernetDevice;

public class DeviceProtectedNodeInfo extends DeviceNodeInfo implements
		ProtectedNodeInfo {

	private boolean isLocked;

	public DeviceProtectedNodeInfo(EthernetDevice userObject) {
		super(userObject);
		this.isLocked = true;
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
