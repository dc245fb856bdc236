/*
 * Holds a device's SMTP settings and converts them to and from a fixed 292-byte block. loadBytes
 * reads each field from fixed offsets of an input array. getBytes writes the same fields into a
 * 320-byte buffer at offsets 28 higher and returns the buffer from index 28 on. Both therefore
 * share one layout: server name at 0, port at 32–33, connection security at 34, certificate check
 * at 35, login name from 36 and password from 164. The port is kept as a decimal string and stored
 * as two big-endian bytes.
 */
package DE.allevel.ad.logo.model.email;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

public class EmailSMTPSettings {
	private String serverName;
	private int connectionSerurity;
	private String port;
	private String loginName;
	private String password;
	private int certificateVerify;

	/**
	 * Returns false and leaves every field unchanged when the array is null or shorter than 291
	 * bytes; otherwise sets all six fields and returns true.
	 */
	public boolean loadBytes(byte[] datas) {
		// Subtracting 16 turns the layout offsets into indexes of the input array, e.g. 48 - 16 =
		// 32 for the port.
		final int starIndexOffset = 16;
		if (datas != null && datas.length >= 291) {
			serverName = new String(Arrays.copyOfRange(datas, 0, 48 - starIndexOffset)).trim();
			port = bytes2PortString(Arrays.copyOfRange(datas, 48 - starIndexOffset, 50 - starIndexOffset));
			connectionSerurity = Arrays.copyOfRange(datas, 50 - starIndexOffset, 51 - starIndexOffset)[0];
			certificateVerify = Arrays.copyOfRange(datas, 51 - starIndexOffset, 52 - starIndexOffset)[0];
			loginName = new String(Arrays.copyOfRange(datas, 52 - starIndexOffset, 179 - starIndexOffset)).trim();
			// the password ends at the first 0 byte
			Optional<AbstractMap.SimpleEntry<Integer, Byte>> endPositionOp = IntStream.rangeClosed(164, 291).boxed()
					.map(i -> new AbstractMap.SimpleEntry<Integer, Byte>(i, datas[i])).filter(p -> p.getValue() == 0)
					.findFirst();
			// Copies from 164 up to, but not including, the first zero byte in 164..291; if there
			// is no zero byte there, get() throws NoSuchElementException.
			password = new String(Arrays.copyOfRange(datas, 164, endPositionOp.get().getKey()));
			return true;
		}
		return false;
	}

	public byte[] getBytes() {
		final int dataLength = 320;
		byte[] bytes = new byte[dataLength];
		// The bytes size before serverName is ambiguous, just fill 0.
		byte[] bServerName = getServerName().getBytes();
		// Strings are encoded with the platform default charset; the new buffer starts zeroed, so
		// bytes no field writes stay 0.
		updateDataArray(28, bServerName, bytes);
		byte[] bPorty = port2Bytes(port);
		bytes[60] = bPorty[0];
		bytes[61] = bPorty[1];
		byte securityType = (byte) (getConnectionSerurity() & 0xFF);
		bytes[62] = securityType;
		byte bCertificateVerify = (byte) (getCertificateVerify() & 0xFF);
		bytes[63] = bCertificateVerify;
		byte[] bLoginName = getLoginName().getBytes();
		updateDataArray(64, bLoginName, bytes);
		byte[] bPassword = getPassword().getBytes();
		updateDataArray(192, bPassword, bytes);
		// Dropping the first 28 bytes gives a 292-byte result whose offsets match those loadBytes
		// reads.
		return Arrays.copyOfRange(bytes, 28, dataLength);
	}

	/**
	 * Copies itemBytes into result from startIndex and writes 0 at startIndex + length + 1; the
	 * byte at startIndex + length keeps its previous value.
	 */
	private void updateDataArray(int startIndex, byte[] itemBytes, byte[] result) {
		for (int i = 0; i < itemBytes.length; i++) {
			result[i + startIndex] = itemBytes[i];
		}
		// closure with 0, no need to clear the former values.
		result[startIndex + itemBytes.length + 1] = 0;
	}

	/**
	 * Parses the decimal port and returns its value as big-endian bytes via hex, e.g. "587" gives
	 * hex 24b, padded to 024b, then {0x02, 0x4B}; a non-numeric string throws
	 * NumberFormatException.
	 */
	private byte[] port2Bytes(String portStr) {
		int port = Integer.parseInt(portStr);
		String hexProt = Integer.toHexString(port);
		if (hexProt.length() % 2 != 0)
			hexProt = "0" + hexProt;

		hexProt = hexProt.replace(" ", "");
		hexProt = hexProt.replace("#", "");
		byte[] bytes = new byte[hexProt.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			try {
				bytes[i] = (byte) (0xFF & (Integer.parseInt(hexProt.substring(i * 2, i * 2 + 2), 16)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A single byte port (e.g. 25) is padded to two bytes with a leading 00
		if (bytes.length == 1) {
			byte[] newAr = new byte[2];
			newAr[0] = 0x00;
			newAr[1] = bytes[0];
			return newAr;
		}
		return bytes;
	}

	/**
	 * Inverse of port2Bytes: each byte becomes two hex digits and the joined string is parsed as
	 * one number, e.g. {0x02, 0x4B} gives 024B and then "587".
	 */
	private String bytes2PortString(byte[] data) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
	    char[] hexChars = new char[data.length * 2];
	    for ( int j = 0; j < data.length; j++ ) {
	        int v = data[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
		String result = new String(hexChars).replace(" ", "");
		return Integer.parseInt(result, 16) + "";
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getConnectionSerurity() {
		return connectionSerurity;
	}

	public void setConnectionSerurity(int connectionSerurity) {
		this.connectionSerurity = connectionSerurity;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCertificateVerify() {
		return certificateVerify;
	}

	public void setCertificateVerify(int certificateVerify) {
		this.certificateVerify = certificateVerify;
	}
}
