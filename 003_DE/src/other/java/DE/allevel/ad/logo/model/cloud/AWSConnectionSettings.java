/*
 * Holds a thing name and an endpoint for the AWS cloud link, exposes them through the generic
 * device-name and server-name accessors, and packs them into a fixed 195-byte record that
 * loadBytes reads back. In that record byte 0 is the AWS cloud code, the thing name starts at byte
 * 1 and the endpoint at byte 130, and each is followed by a zero byte.
 */
package DE.allevel.ad.logo.model.cloud;

import DE.allevel.ad.logo.util.cloud.Cloud;

import com.amazonaws.util.StringUtils;

import java.util.Arrays;

public class AWSConnectionSettings implements IConnectionSettings {

  private String thingName;
  private String endPoint;

  public String getThingName() {
    return thingName;
  }

  public void setThingName(String thingName) {
    this.thingName = thingName;
  }

  public String getEndPoint() {
    return endPoint;
  }

  public void setEndPoint(String endPoint) {
    this.endPoint = endPoint;
  }

  @Override
  public byte[] getBytes() {
    // Unused bytes stay zero, so a thing name "abc" fills bytes 1 to 3 and leaves zeros up to byte
    // 129.
    byte[] bytes = new byte[195];
    byte bCloud = (byte)(Cloud.AWS.getCloudCode() & 0xFF);
    bytes[0] = bCloud;
    byte[] bThingName = thingName.getBytes();
    for(int i=0;i < bThingName.length;i++) {
        bytes[i + 1] = bThingName[i];
    }
    bytes[bThingName.length+1] = 0;
    byte[] bEndPoint = endPoint.getBytes();
    for(int i=0;i < bEndPoint.length;i++) {
        bytes[i + 130] = bEndPoint[i];
    }
    bytes[130+bEndPoint.length] = 0;
    return bytes;
  }

  @Override
  public boolean loadBytes(byte[] datas) {
    if (datas == null || datas.length < 129) {
      return false;
    }
    // trim() strips the zero padding as well as spaces, because it removes every character up to
    // U+0020.
    thingName = new String(Arrays.copyOfRange(datas, 1, 129)).trim();
    endPoint = new String(Arrays.copyOfRange(datas, 130, datas.length)).trim();
    return true;
  }
  
  @Override
  public String getDeviceName() {
    return thingName;
  }

  @Override
  public Cloud getCloudType() {
    return Cloud.AWS;
  }

  @Override
  public String getServerName() {
    return endPoint;
  }

  @Override
  public boolean isValid() {
    return !StringUtils.isNullOrEmpty(thingName) && !StringUtils.isNullOrEmpty(endPoint);
  }

  @Override
  public void setDeviceName(String deviceName) {
      thingName = deviceName;
  }

  @Override
  public void setServerName(String serverName) {
      endPoint = serverName;
  }
}
