/*
 * Holds one login session ID and the time it was last active, which callers update through
 * setLastActiveTime.
 */
package DE.allevel.ad.logo.comm;

public class UserSession84 {
	private String loginSessionID;
	/**
	 * Stays 0 after the one-argument constructor until it is set.
	 */
	private long lastActiveTime = 0;

	public UserSession84(String loginSessionID) {
		this.loginSessionID = loginSessionID;
	}
	
	public UserSession84(String loginSessionID, long lastActiveTime) {
		this.loginSessionID = loginSessionID;
		this.lastActiveTime = lastActiveTime;
	}

	public String getloginSessionID() {
		return loginSessionID;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}
	
	
}
