package DE.allevel.ad.logo.model.cloud;

import DE.allevel.ad.logo.model.cloud.ali.AliConnectionSettings;
import DE.allevel.ad.logo.model.cloud.azure.AzureConnectionSettings;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTConnectionSettings;
import DE.allevel.ad.logo.util.cloud.Cloud;

/**
 * Connection settings of a device (thing) at a cloud service.
 * 
 *
 */
public interface IConnectionSettings {

	/**
	 * Get the cloud type.
	 * 
	 * @return The cloud type.
	 */
	Cloud getCloudType();

	/**
	 * Gets the name of the thing. The thing with this name must exist at the
	 * cloud service.
	 * 
	 * @return The thing name.
	 */
	default String getDeviceName() {
		// The default implementations return null and ignore setters, so cloud types without a
		// device or server name do not need to override them.
		return null;
	}

	/**
	 * Set the thing name. It is the responsibility of the user of this method
	 * to ensure that it is registered and permitted at the cloud service.
	 * 
	 * @param deviceName
	 *            The thing name.
	 */
	default void setDeviceName(String deviceName) {
	}

	/**
	 * Gets the end point of the thing.
	 * 
	 * @return The end point of the thing.
	 */
	default String getServerName() {
		return null;
	}

	/**
	 * Set the end point of the thing.
	 * 
	 * @param serverName
	 *            The end point of the thing.
	 */
	default void setServerName(String serverName) {
	}


	/**
	 * Gets the byte array to write connection settings into the device.
	 * 
	 * @return The byte array.
	 */
	byte[] getBytes();

	/**
	 * Load the byte array, retrieved from the device.
	 * 
	 * @param datas
	 *            The connection settings byte array.
	 * @return true, if loading went ok, otherwise false.
	 */
	boolean loadBytes(byte[] datas);

	/**
	 * Is the current settings valid?
	 * 
	 * @return true, if valid, otherwise false
	 */
	boolean isValid();

	/**
	 * Creates a connection settings instance. It returns a specialized
	 * connection settings instance with respect to the given cloud type.
	 * 
	 * @param cloudTypeCode
	 *            The cloud type code.
	 * @return The new connection settings instance.
	 */
	static IConnectionSettings createInstance(int cloudTypeCode) {
		IConnectionSettings cloudSettings = null;
		// Dispatches on the numeric cloud code. An unknown code yields the empty instance, never
		// null.
		if (cloudTypeCode == Cloud.AWS.getCloudCode())
			cloudSettings = new AWSConnectionSettings();
		else if (cloudTypeCode == Cloud.MQTT.getCloudCode())
			cloudSettings = new MQTTConnectionSettings();
		else if (cloudTypeCode == Cloud.Azure.getCloudCode())
			cloudSettings = new AzureConnectionSettings();
		else if (cloudTypeCode == Cloud.Alibaba.getCloudCode())
			cloudSettings = new AliConnectionSettings();
		else
			cloudSettings = createEmptyInstance();
		return cloudSettings;
	}

	/**
	 * Creates a dummy connection settings instance.
	 * 
	 * @return The new dummy connection settings instance.
	 */
	static IConnectionSettings createEmptyInstance() {
		// A placeholder object: cloud type DEFAULT, no names, a zero-length byte array, loadBytes
		// always false and isValid always false. Callers can use it in place of a null check.
		return new IConnectionSettings() {
			public Cloud getCloudType() {
				return Cloud.DEFAULT;
			}

			public String getDeviceName() {
				return null;
			}

			public void setDeviceName(String deviceName) {
			}

			public String getServerName() {
				return null;
			}

			public void setServerName(String serverName) {
			}

			public byte[] getBytes() {
				return new byte[0];
			}

			public boolean loadBytes(byte[] datas) {
				return false;
			}

			public boolean isValid() {
				return false;
			}
		};
	}

}
