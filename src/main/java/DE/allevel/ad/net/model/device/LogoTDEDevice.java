/*
 * Models a LOGO TDE device on an Ethernet network, holding its network configuration, host IP
 * list, charset code, power-on screen memory and a flag. The network configuration is created
 * lazily and points back to this device. dispose unlinks it and nulls these references.
 * createDeepCopy builds a fresh device and copies values into that device's own objects.
 */
package DE.allevel.ad.net.model.device;

import DE.allevel.ad.logo.model.HostIPSetting;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Memory;

public class LogoTDEDevice extends EthernetDevice {
	
	private static final long serialVersionUID = -6175049598990663857L;

	private NetworkConfiguration fNetworkConfiguration = null;
	private int charset = 0;
	private boolean useBMPowerOnScreenSetting = false;
	/**
	 * Starts as a non-null instance, so createDeepCopy can fill the new device's memory without
	 * creating one first.
	 */
	private Memory powerOnScreenMemory = new Memory("Power on screen", 0, 1, 121);
	private HostIPSetting hostIPSetting = new HostIPSetting();
	protected static final String POWER_ON_SCREEN = "Power on screen";

		
	public HostIPSetting getHostIPSetting() {
		return hostIPSetting;
	}

	public void setHostIPSetting(HostIPSetting hostIPSetting) {
		this.hostIPSetting = hostIPSetting;
	}
	
	public boolean isUseBMPowerOnScreenSetting() {
		return useBMPowerOnScreenSetting;
	}

	public void setUseBMPowerOnScreenSetting(boolean useBMPowerONScreenSetting) {
		this.useBMPowerOnScreenSetting = useBMPowerONScreenSetting;
	}

	public Memory getPowerOnScreenMemory() {
		return powerOnScreenMemory;
	}

	public void setPowerOnScreenMemory(Memory powerOnScreenMemory) {
		this.powerOnScreenMemory = powerOnScreenMemory;
	}

	public int getCharset() {
		return charset;
	}

	public void setCharset(int charset) {
		this.charset = charset;
	}

	public int getTypeCode() {
		return TYPE_CODE_LOGO_TDE;
	}

	@Override
	public void initConnectors() {
	}

	public boolean isS7CompatibleDeviceType() {
		return false;
	}
	
	public boolean isModbusCompatibleDeviceType() {
		return false;
	}

	public NetworkConfiguration getNetworkConfiguration() {
		// Created on first request and linked back to this device; later calls return the same
		// instance.
		if (fNetworkConfiguration == null) {
			fNetworkConfiguration = new NetworkConfiguration();
			fNetworkConfiguration.setDevice(this);
		}
		return fNetworkConfiguration;
	}
	
	public void dispose() {
		super.dispose();
		// The check is needed because the configuration exists only if getNetworkConfiguration was
		// called.
		if (fNetworkConfiguration != null)
			fNetworkConfiguration.setDevice(null);
		fNetworkConfiguration = null;

		powerOnScreenMemory = null;
		hostIPSetting = null;
	}
	
	public LogoTDEDevice createDeepCopy(){
		LogoTDEDevice newDevice = new LogoTDEDevice();	
		// The copy keeps the same ID as the source.
		newDevice.setID(this.getID());
		newDevice.setName(this.getName());
		// Each getter call creates a configuration on either device if it has none yet.
		newDevice.getNetworkConfiguration().setIPAddress(this.getNetworkConfiguration().getIPAddress());
		newDevice.getNetworkConfiguration().setSubnetMask(this.getNetworkConfiguration().getSubnetMask());
		newDevice.getNetworkConfiguration().setGateWay(this.getNetworkConfiguration().getGateWay());
		
		// Appends the source entries to the new device's own list instead of sharing the list
		// object.
		newDevice.getHostIPSetting().getAvailableHostIPList().addAll(this.getHostIPSetting().getAvailableHostIPList());
		newDevice.setCharset(this.getCharset());
		newDevice.setUseBMPowerOnScreenSetting(this.isUseBMPowerOnScreenSetting());
		// Fills the new device's own Memory from the source's array instead of assigning the
		// source Memory object.
		newDevice.getPowerOnScreenMemory().put(this.getPowerOnScreenMemory().asArray());
		
		return newDevice;
	}
}
