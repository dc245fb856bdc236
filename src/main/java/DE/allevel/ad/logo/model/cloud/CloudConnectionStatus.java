package DE.allevel.ad.logo.model.cloud;

/**
 * Cloud device connection status
 * such as status, last connection error
 * 
 */
public class CloudConnectionStatus {

	/**
	 * Connection status
	 *   0 – success, 1 – not connect, 2 - network lost, 3 – user name or password error, 4 – certificate fail to load
	 */
	private int status;
	
	/**
     * last connection error
     *   0 - no error, 0x0001 - online, 0x0002 - connect error, 0x0003 - invalid username or password, 0x0004 - authentication failed.   
     */
	private int lastConnectionError;

	/**
	 * Gets the device connection status
	 * 
	 * @return The device connection status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the device connection status
	 * 
	 * @param status
	 *            The new device connection status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Gets the reason code of last connection error
	 * 
	 * @return The reason code of last connection error
	 */
	public int getLastConnectionError() {
		return lastConnectionError;
	}

	/**
	 * Sets the reason code of last connection error
	 * 
	 * @param lastConnectionError
	 *            The new reason code of last connection error
	 */
	public void setLastConnectionError(int lastConnectionError) {
		this.lastConnectionError = lastConnectionError;
	}
	
	/**
	 * Builder
	 * 
	 *
	 */
	public static class Builder {
		
		private final int status;
		
	    private int lastConnectionError;
	     
	    public Builder(int status) {
	        this.status = status;
	    }
	     
	    public Builder lastConnectionError(int lastConnectionError) {
	        this.lastConnectionError = lastConnectionError;
	        return this;
	    }
	     
	    public CloudConnectionStatus build() {
	    	return new CloudConnectionStatus(this);
	    }
	}
	 
	/**
	 * Private, so instances come only from Builder.build. The setters can still change both values
	 * afterwards.
	 */
	private CloudConnectionStatus(Builder builder) {
		this.status = builder.status;
	    this.lastConnectionError = builder.lastConnectionError;
	}
}
