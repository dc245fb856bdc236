/*
 * Non-LOGO device whose only addition is reporting the shared TYPE_CODE_S7 constant.
 */
package DE.allevel.ad.net.model.device;

public class S7Device extends NonLogoDevice {
	
	/**
	 * UID
	 */
	private static final long serialVersionUID = 6019868011702083445L;

	public int getTypeCode() {		
		return IEthernetDevice.TYPE_CODE_S7;
	}

}
