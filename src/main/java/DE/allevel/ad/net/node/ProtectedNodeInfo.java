/*
 * Contract for tree nodes that report protection and hold a lock state that callers can read and
 * set.
 */
package DE.allevel.ad.net.node;

/**
 * ProtectedNodeInfo interface
 */
public interface ProtectedNodeInfo {

	public boolean isProtected();

	public boolean isLocked();

	public void setLockedState(boolean islocked);

}
