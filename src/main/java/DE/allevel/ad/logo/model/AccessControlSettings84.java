/*
 * Creation goes only through load, which passes UserProfile84.LENGTH and UserProfile84::load to
 * the shared parser. Short or null data is rejected there.
 */
package DE.allevel.ad.logo.model;

/**
 * The access settings of a version 8.4 device ("GetPrflV3"/"SetPrflV3"), with UserProfile84
 * users (UserProfile84.LENGTH bytes each); see AccessControlSettingsData for the layout.
 */
public class AccessControlSettings84 extends AccessControlSettingsData<UserProfile84> {

	private AccessControlSettings84(byte[] data) {
		super(data, UserProfile84.LENGTH, UserProfile84::load);
	}

	public static AccessControlSettings84 load(byte[] data) {
		return new AccessControlSettings84(data);
	}
}
