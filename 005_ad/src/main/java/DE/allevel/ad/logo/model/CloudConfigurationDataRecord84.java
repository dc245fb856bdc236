package DE.allevel.ad.logo.model;

/**
 * A cloud data record of a version 8.4 device, which also has a name.
 */
public class CloudConfigurationDataRecord84 extends CloudConfigurationDataRecord {

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
