/*
 * Extends Logo8Update2Device, so a device of this version is stored and handled like its parent
 * while getTypeCode tells the two apart.
 */
package DE.allevel.ad.net.model.device;

/**
 * Project device of hardware version 8.4.
 *
 */
public class Logo8Update4Device extends Logo8Update2Device {

	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	public int getTypeCode() {
		// Only the type code differs; all behaviour comes from Logo8Update2Device.
		return TYPE_CODE_LOGO8UPDATE4;
	}

}
