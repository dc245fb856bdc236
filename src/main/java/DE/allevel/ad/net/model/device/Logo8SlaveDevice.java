/*
 * Slave device model that only adds the LOGO8 slave type code to SlaveDevice.
 */
package DE.allevel.ad.net.model.device;

public class Logo8SlaveDevice extends SlaveDevice {
	/***************************************************************************
	 * Fields
	 **************************************************************************/
	private static final long serialVersionUID = 7935527495706859104L;
	
	/***************************************************************************
	 * Method implementations
	 **************************************************************************/
	
	@Override
	public int getTypeCode() {
		// The constant comes from Global through IEthernetDevice, and createDevice matches on it.
		return TYPE_CODE_LOGO8_SLAVE;
	}

}
