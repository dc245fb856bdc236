/*
 * The private constructor leaves load as the only way to create an instance. load hands the bytes,
 * UserProfile.LENGTH and UserProfile::load to the shared parser.
 */
package DE.allevel.ad.logo.model;

/**
 * The access settings of a device ("GetPrflV2"/"SetPrflV2"), with UserProfile users
 * (UserProfile.LENGTH bytes each); see AccessControlSettingsData for the layout.
 */
public class AccessControlSettings extends AccessControlSettingsData<UserProfile> {

	private AccessControlSettings(byte[] data) {
		super(data, UserProfile.LENGTH, UserProfile::load);
	}

	public static AccessControlSettings load(byte[] data) {
		return new AccessControlSettings(data);
	}
}
