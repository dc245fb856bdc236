/*
 * Callback interface that receives DevicePropertyChangeEvent notifications about device
 * properties.
 */
package DE.allevel.ad.net.event.device;

public interface DevicePropertyChangeListener {

	public void devicePropertyChanged(DevicePropertyChangeEvent evt);
}
