/*
 * Declares the contract for a cloud connection's settings: the cloud type, a device name and a
 * server name, a validity check, and a byte form that getBytes writes and loadBytes reads, plus
 * two factories.
 */
package DE.allevel.ad.logo.model.cloud;

import DE.allevel.ad.logo.util.cloud.Cloud;

public interface IConnectionSettings {

  public Cloud getCloudType();

  public String getDeviceName();

  public void setDeviceName(String deviceName);

  public String getServerName();

  public void setServerName(String serverName);

  /**
   * Returns the array of bytes.
   *
   * @return array of bytes.
   */
  public byte[] getBytes();

  /**
   * Loads from array of bytes of connection settings.
   *
   * @param datas : Connection settings.
   *
   * @return true if conection settings loaded.
   */
  public boolean loadBytes(byte[] datas);

  public boolean isValid();

  /**
   * Every code, AWS or not, yields an AWSConnectionSettings whose names stay null until they are
   * set or loaded.
   */
  public static IConnectionSettings createInstance(final int cloudType) {
    if(cloudType == Cloud.AWS.getCloudCode()) {
      return new AWSConnectionSettings();
    }

    return new AWSConnectionSettings();
  }

  /**
   * Returns a placeholder whose names are null and whose setters ignore input, with getBytes
   * giving an empty array and loadBytes and isValid giving false, so callers get a non-null object
   * that never validates.
   */
  public static IConnectionSettings createEmptyInstance() {
    return new IConnectionSettings() {

      @Override
      public Cloud getCloudType() {
        return Cloud.AWS;
      }

      @Override
      public String getDeviceName() {
        return null;
      }

      @Override
      public void setDeviceName(String deviceName) {
      }

      @Override
      public String getServerName() {
        return null;
      }

      @Override
      public void setServerName(String serverName) {
      }

      @Override
      public byte[] getBytes() {
        return new byte[0];
      }

      @Override
      public boolean loadBytes(byte[] datas) {
        return false;
      }

      @Override
      public boolean isValid() {
        return false;
      }


    };
  }

}
