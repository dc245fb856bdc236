/*
 * Declares the abstract access-control settings contract, with getter-only channel settings per
 * access channel and user profiles that subclasses supply.
 */
package DE.allevel.ad.logo.model;

public abstract class AbstractAccessControlSettings {
	public abstract ChannelSetting getWebAccess();
	public abstract ChannelSetting getTDEAccess();
	public abstract ChannelSetting getCloudAccess();
	public abstract ChannelSetting getS7Access();
	public abstract ChannelSetting getModbusAccess();
	/**
	 * Only the Lsc user profile has a getter alone; the four profiles below must also be
	 * replaceable through setters.
	 */
	public abstract AbstractUserProfile getLscUser();
	public abstract AbstractUserProfile getWebUser();
	public abstract void setWebUser(AbstractUserProfile up);
	public abstract AbstractUserProfile getWebGuestUser();
	public abstract void setWebGuestUser(AbstractUserProfile up);
	public abstract AbstractUserProfile getAppUser();
	public abstract void setAppUser(AbstractUserProfile up);
	public abstract AbstractUserProfile getTDEOnBoardUser();
	public abstract void setTDEOnBoardUser(AbstractUserProfile up);
	
}
