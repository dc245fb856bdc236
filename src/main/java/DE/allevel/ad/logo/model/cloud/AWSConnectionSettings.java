package DE.allevel.ad.logo.model.cloud;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.util.Arrays;

/**
 * Connection settings for an AWS thing, kept as a 195-byte block: the cloud code at 0, the thing
 * name from 1, the end point from 130.
 */
public class AWSConnectionSettings implements IConnectionSettings{	

	/**
	 * Device name of AWS.
	 */
	private String thingName;
	
	/**
	 * End point of AWS.
	 */
	private String endPoint;

	/**
	 * Gets the thing name.
	 * 
	 * @return The thing name.
	 */
	public String getThingName() {
		return thingName;
	}
	
	/**
	 * Sets the thing name.
	 * 
	 * @param thingName The new thing name.
	 */
	public void setThingName(String thingName) {
		this.thingName = thingName;
	}
	
	/**
	 * Gets the end point.
	 * 
	 * @return The end point.
	 */
	public String getEndPoint() {
		return endPoint;
	}
	
	/**
	 * Sets the end point.
	 * 
	 * @param endPoint The new end point.
	 */
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	@Override
	public Cloud getCloudType() {
		return Cloud.AWS;
	}

	@Override
	public byte[] getBytes() {
		// 1 byte cloud type, thing name from offset 1, end point from offset 130
		byte[] bytes = new byte[128+1 + 64 + 2];
		
		// Only the low 8 bits of the cloud code fit into the first byte.
		byte bCloud = (byte) (Cloud.AWS.getCloudCode() & 0xff);
		bytes[0] = bCloud;
		
		
		// Names are encoded with the platform default charset. A zero byte is written after each
		// name, and the array starts out zero-filled.
		byte[] bThingName = thingName.getBytes();
		for (int i =0; i<bThingName.length; i++) 
			bytes[i+1] = bThingName[i];
		bytes[bThingName.length+1] = 0x00;

		
		byte[] bEndPoint = endPoint.getBytes();
		for (int i =0; i<bEndPoint.length; i++) 
			bytes[i+130] = bEndPoint[i];
		bytes[130 + bEndPoint.length] = 0x00;

		return bytes;
	}

	@Override
	public boolean loadBytes(byte[] datas) {
		// Any block shorter than 128+1+64+2 = 195 bytes is rejected. Byte 129 is never read as
		// part of the thing name.
		if (datas == null || datas.length < 195)
			return false;

		// trim strips the zero padding, since String.trim removes every character up to U+0020.
		thingName = new String(Arrays.copyOfRange(datas, 1, 129)).trim();
		endPoint = new String(Arrays.copyOfRange(datas, 130, datas.length)).trim();

		// optional trailing topic type byte
		if(datas.length == 196) {
			// topicType is set only for a 196-byte block and otherwise stays at -1.
			topicType = datas[195];
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.cloud.IConnectionSettings#getDeviceName()
	 */
	@Override
	public String getDeviceName() {
		return thingName;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.cloud.IConnectionSettings#getServerName()
	 */
	@Override
	public String getServerName() {
		return endPoint;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.cloud.IConnectionSettings#isValid()
	 */
	@Override
	public boolean isValid() {
		// Valid only when both the thing name and the end point are non-empty.
		return (!Util.isEmptyString(thingName) && !Util.isEmptyString(endPoint));
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.cloud.IConnectionSettings#setDeviceName(java.lang.String)
	 */
	@Override
	public void setDeviceName(String deviceName) {
		thingName = deviceName;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.cloud.IConnectionSettings#setServerName(java.lang.String)
	 */
	@Override
	public void setServerName(String serverName) {
		endPoint = serverName;
	}
	/**
	 * 0 basic topics
	 * 1 expert topics
	 * 
	 * @return topicType
	 */
	public int getTopicType() {
		return topicType;
	}
	
	/**
	 * -1:init value
	 * 0 basic topics
	 * 1 expert topics
	 */
	private int topicType = -1;

}
