/*
 * Declares an abstract user profile with enabled and password-enabled flags, a password string,
 * and a byte form the subclass supplies.
 */
package DE.allevel.ad.logo.model;

public abstract class AbstractUserProfile {
	public abstract boolean isEnabled();
	public abstract void setEnabled(boolean enabled);
	public abstract boolean isPasswordEnabled();
	public abstract void setPasswordEnabled(boolean passwordEnabled);	
	public abstract String getPassword();
	public abstract void setPassword(String password);
	public abstract byte[] getBytes();
}
