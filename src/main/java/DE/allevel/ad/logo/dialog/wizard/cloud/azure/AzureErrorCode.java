/*
 * Holds error codes that are searched for inside hub exception messages; it has a single constant.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

public enum AzureErrorCode {
	IOT_HUB_QUOTA_EXCEEDED ("IotHubQuotaExceeded");
	
	private String errorCode;
	
	private AzureErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
	    return errorCode;
    }	
}
