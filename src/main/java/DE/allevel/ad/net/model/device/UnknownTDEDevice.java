/*
 * TDE device of unknown type that keeps its MAC address in the network configuration. Its copy
 * builds a new UnknownTDEDevice field by field, covering ID, name, IP settings, host IP list,
 * charset and power-on screen memory. convertToLogoTDEDevice calls the parent class copy so the
 * result follows the plain TDE copy.
 */
package DE.allevel.ad.net.model.device;

/**
 * this is an extension to LogoTDEDevice class
 * it store same info as UnknownDevice
 *
 */
public class UnknownTDEDevice extends LogoTDEDevice implements IUnknownDevice{

    private static final long serialVersionUID = 1L;

    @Override
    public String getMacAddress() {
        return getNetworkConfiguration().getMACAddress();
    }

    @Override
    public void setMacAddress(String macAddress) {
        getNetworkConfiguration().setMACAddress(macAddress);

    }

	@Override
	public LogoTDEDevice createDeepCopy() {
		// Building this subclass keeps the copy an IUnknownDevice, unlike the parent class copy
		// used by convertToLogoTDEDevice.
		UnknownTDEDevice newDevice = new UnknownTDEDevice();
		newDevice.setID( getID() );
    	newDevice.setName( getName() );
    	newDevice.getNetworkConfiguration().setIPAddress( getNetworkConfiguration().getIPAddress() );
    	newDevice.getNetworkConfiguration().setSubnetMask( getNetworkConfiguration().getSubnetMask() );
    	newDevice.getNetworkConfiguration().setGateWay( getNetworkConfiguration().getGateWay() );
    	// Entries are appended to the new device's list, which starts out as whatever its
    	// constructor leaves there.
    	newDevice.getHostIPSetting().getAvailableHostIPList().addAll( getHostIPSetting().getAvailableHostIPList() );
    	newDevice.setCharset( getCharset() );
    	newDevice.getPowerOnScreenMemory().put( getPowerOnScreenMemory().asArray() );
    	return newDevice;
	}

	/**
	 * is an equivalent of {@link LogoTDEDevice#createDeepCopy()} 
	 */
	public LogoTDEDevice convertToLogoTDEDevice() {
		// Skips this class's override and runs the parent class copy directly.
		return super.createDeepCopy();
	}

}
