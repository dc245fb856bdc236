/*
 * LOGO! 8 update-2 project device that inherits all update-1 behaviour and only reports its own
 * type code.
 */
package DE.allevel.ad.net.model.device;

/**
 * LOGO! 8 UPDATE - 2 Project Device.
 *
 */
public class Logo8Update2Device extends Logo8Update1Device {

	private static final long serialVersionUID = 2481121215133639184L;

	/** {@inheritDoc} */
	@Override
	public int getTypeCode() {
		return TYPE_CODE_LOGO8UPDATE2;
	}

}
