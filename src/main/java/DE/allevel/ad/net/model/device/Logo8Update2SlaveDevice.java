/*
 * LOGO! 8 update-2 slave device that inherits all update-1 slave behaviour, changing only the
 * reported type code.
 */
package DE.allevel.ad.net.model.device;

/**
 * LOGO! 8 UPDATE - 2 Slave Device.
 *
 */
public class Logo8Update2SlaveDevice extends Logo8Update1SlaveDevice {

	private static final long serialVersionUID = 9048875547534618851L;
	
	/** {@inheritDoc} */
	@Override
	public int getTypeCode() {
		return TYPE_CODE_LOGO8UPDATE2_SLAVE;
	}

}
