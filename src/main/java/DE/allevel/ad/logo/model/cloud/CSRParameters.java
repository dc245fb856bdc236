package DE.allevel.ad.logo.model.cloud;

/**
 * 
 * CSR Parameters
 * 
 ************************************************************************/
public class CSRParameters{

	/**
	 * The comments give the subject attribute keys that loadFromString recognises.
	 */
	private String countryName; // 'C'
	private String stateName; // 'ST'
	private String localityName; // 'L'
	private String orgName; // 'O'
	private String orgUnitName; // 'OU'
	private String emailAddress; // 'EMAILADDRESS'
	private String commonName; // 'CN' 

	/**
	 * @return the country name.
	 */
	public String getCountryName() {
		return countryName;
	}

	/**
	 * Sets the country name.
	 * 
	 * @param countryName
	 *            The new country name.
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	/**
	 * @return the state name.
	 */
	public String getStateName() {
		return stateName;
	}

	/**
	 * Sets the state name.
	 * 
	 * @param stateName
	 *            The new state name.
	 */
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}


	/**
	 * @return the orgName
	 */
	public String getOrgName() {
		return orgName;
	}


	/**
	 * @param orgName the orgName to set
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}


	/**
	 * @return the orgUnitName
	 */
	public String getOrgUnitName() {
		return orgUnitName;
	}

	/**
	 * @param orgUnitName the orgUnitName to set
	 */
	public void setOrgUnitName(String orgUnitName) {
		this.orgUnitName = orgUnitName;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the commonName
	 */
	public String getCommonName() {
		return commonName;
	}

	/**
	 * @param commonName the commonName to set
	 */
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	/**
	 * @return the localityName
	 */
	public String getLocalityName() {
		return localityName;
	}

	/**
	 * @param localityName the localityName to set
	 */
	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}

	/**
	 * Parses a comma separated subject string of key=value pairs.
	 * 
	 * @param subject the subject string
	 * @return the parsed parameters
	 */
	public static CSRParameters loadFromString(String subject) {
		
		CSRParameters parameters = new CSRParameters();
		// Pairs are split on ',' and then on '=', so a value cannot contain a comma. For "O=a=b",
		// only "a" is kept. A null subject throws NullPointerException.
		String[] values = subject.split(",");
		String[] keyvalue = null;
		for(String str : values){
			keyvalue = str.split("=");
			// "C=" splits to a single element because trailing empty strings are dropped, so
			// entries with an empty value or no '=' are skipped.
			if(keyvalue.length < 2) continue;
			String key = keyvalue[0].trim();
			// Keys are matched case-sensitively and unknown keys are ignored. When a key repeats,
			// the last value wins.
			switch(key){
				case "C":
					parameters.setCountryName(keyvalue[1].trim());
					break;
				case "ST":
					parameters.setStateName(keyvalue[1].trim());
					break;
				case "L":
					parameters.setLocalityName(keyvalue[1].trim());
					break;
				case "O":
					parameters.setOrgName(keyvalue[1].trim());
					break;
				case "OU":
					parameters.setOrgUnitName(keyvalue[1].trim());
					break;
				case "CN":
					parameters.setCommonName(keyvalue[1].trim());
					break;
				case "EMAILADDRESS":
					parameters.setEmailAddress(keyvalue[1].trim());
					break;
				default:
					break;
			}
		}
		
		return parameters;
	}	
	
	@Override
	public String toString() {
		
		// Null or empty fields are left out, and each present field adds "key=value,". With
		// country "DE" and common name "dev1", the result is "C=DE,CN=dev1".
		String strText = getStr("C", countryName) + getStr("ST", stateName)
				+ getStr("L", localityName) + getStr("O", orgName)
				+ getStr("OU", orgUnitName) + getStr("CN", commonName)
				+ getStr("R", emailAddress);
		// When every field is empty, the result is "". Otherwise the trailing comma is removed.
		if (strText.isEmpty())
			return strText;
		return strText.substring(0, strText.length() - 1);
	}
	private String getStr(String key, String value) {
		if (value == null || value.length() == 0)
			return "";
		else
			return key + "=" + value + ",";
	}
}
