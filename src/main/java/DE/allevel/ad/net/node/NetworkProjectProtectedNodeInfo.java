/*
 * A project node that reports itself protected but never locked. setLockedState ignores its
 * argument.
 */
package DE.allevel.ad.net.node;

/**
 * NetworkProjectProtectedNodeInfo class
 */
public class NetworkProjectProtectedNodeInfo extends NetworkProjectNodeInfo implements
		ProtectedNodeInfo {

	public NetworkProjectProtectedNodeInfo(String userObject) {
		super(userObject);
	}

	@Override
	public boolean isProtected() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void setLockedState(boolean islocked) {
	}
}
