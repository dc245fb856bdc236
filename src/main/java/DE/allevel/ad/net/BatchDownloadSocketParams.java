/*
 * Extends SocketParams with a name, the LogoDevice it refers to and an error message, all plain
 * mutable fields set through the constructors or setters.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.model.device.LogoDevice;

public class BatchDownloadSocketParams extends SocketParams {
	private String name;
	private LogoDevice logoDevice;
	private String errorMsg;
	
	/**
	 * Leaves name null; callers can set it later with setName.
	 */
	public BatchDownloadSocketParams(String ip, String mask, String gateWay) {
		super(ip,mask,gateWay);
	}
	
	public BatchDownloadSocketParams(String name, String ip, String mask, String gateWay) {
		super(ip,mask,gateWay);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public LogoDevice getLogoDevice() {
		return logoDevice;
	}

	public void setLogoDevice(LogoDevice logoDevice) {
		this.logoDevice = logoDevice;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
