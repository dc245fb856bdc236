/*
 * Device model that reports type code 400 and overrides the inherited connector setup with an
 * empty body, so this class assigns no connector array.
 */
package DE.allevel.ad.net.model.device;

public class LogoTDEDevice extends NonLogoDevice {
	
	/**
	 * UID
	 */
	private static final long serialVersionUID = 6839391298119485875L;


	/**
	 * @see DE.allevel.ad.net.model.device.IEthernetDevice#getTypeCode()
	 */
	public int getTypeCode() {
		return 400;
	}

	
	public void initConnectors() {
	}	

}
