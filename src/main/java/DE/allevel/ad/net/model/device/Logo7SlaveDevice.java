/*
 * Slave device model that only adds the LOGO7 slave type code to SlaveDevice.
 */
package DE.allevel.ad.net.model.device;

public class Logo7SlaveDevice extends SlaveDevice {
	/***************************************************************************
	 * Fields
	 **************************************************************************/
	private static final long serialVersionUID = 2342410338880473117L;

	/***************************************************************************
	 * Method implementations
	 **************************************************************************/
	public int getTypeCode(){
		// createDevice compares this value with the requested code to choose this class.
		return TYPE_CODE_LOGO7_SLAVE;
	}

}
