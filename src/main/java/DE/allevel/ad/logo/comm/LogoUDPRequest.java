/*
 * Describes one UDP datagram to port 10006: a 4-byte header of command byte, source-id byte and
 * little-endian session id, followed by the payload bytes. The Builder collects the command, the
 * payload, an optional destination and the broadcast flag. build then resolves the destination and
 * copies the payload into an array.
 */
package DE.allevel.ad.logo.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class LogoUDPRequest {
		
	public final static int UDP_PORT = 10006;
	
	// header
	private byte commandByte;
	
	private byte srcIdByte = 0;	 	 	 // currently un-used
	
	private short sessionId = 0x0000;    // currently un-used
	
	private InetAddress broadcastAddr;
	
	private byte[] dataBytes;
	
	private boolean isBroadcast;
	
	private LogoUDPRequest(Builder builder) throws IOException {
		commandByte = builder.cmd;
		isBroadcast = builder.isBroadcast;
		// Without a destination the limited broadcast address is used, or the address that the
		// system property broadcast.address names. An unresolvable name makes build() fail with an
		// IOException.
		broadcastAddr = InetAddress.getByName(builder.dstAddr == null ? System.getProperty("broadcast.address", "255.255.255.255") : builder.dstAddr);
		// The payload is copied, so later appends to the builder do not change this request.
		dataBytes = new byte[builder.datas.size()];
		for (int i = 0; i < dataBytes.length; i++) {
			dataBytes[i] = builder.datas.get(i).byteValue();
		}
	}
	
	private byte[] getPackageData() {
		// Example: command 0x01 with payload {0x0A, 0x0B} gives the bytes 01 00 00 00 0A 0B.
		byte[] header = getHeaderBytes();
		byte[] buf = new byte[header.length + dataBytes.length];
		System.arraycopy(header, 0, buf, 0, header.length);
		System.arraycopy(dataBytes, 0, buf, header.length, dataBytes.length);
		return buf;
	}
	
	public DatagramPacket getDatagramPacket() {
		// Each call builds a new buffer and packet, so one request can be sent many times.
		byte[] dataBuf = getPackageData();
		return new DatagramPacket(
				dataBuf, dataBuf.length, broadcastAddr, UDP_PORT);
	}
	
	public boolean isBroadcast() {
		return this.isBroadcast;
	}
	
	private byte[] getHeaderBytes() {
		byte[] header = new byte[4];
		header[0] = commandByte;
		header[1] = srcIdByte;
		fillBytesBuf(header, 2, sessionId);
		
		return header;
	}
	
	private void fillBytesBuf(byte[] buf, int offset, short value) {
		// Low byte first: 0x1234 becomes 0x34 then 0x12 at the offset and the next byte.
		buf[offset] = (byte) (value & 0xFF);
		buf[offset + 1] = (byte) ((value & 0xFF00) >> 8);
	}
	
	public static class Builder {
		
		protected byte cmd;
		
		protected List<Byte> datas;
		
		protected String dstAddr;
		
		/**
		 * Defaults to true, so a request built without setBroadcast has broadcast switched on when
		 * sent through the client's send without an address.
		 */
		protected boolean isBroadcast = true;
		
		public Builder(byte cmd) {
			this.cmd = cmd;
			datas = new ArrayList<Byte>();
		}
		
		/**
		 * Repeated calls append in order, so payloads are joined as given.
		 */
		public Builder appendPackageData(byte[] data) {
			for (byte b : data) {
				datas.add(Byte.valueOf(b));
			}
			return this;
		}
		
		public Builder setDestinationHostAddress(String addr) {
			this.dstAddr = addr;
			return this;
		}
		
		public Builder setBroadcast(boolean isBroadcast) {
			this.isBroadcast = isBroadcast;
			return this;
		}
		
		public LogoUDPRequest build() throws IOException {
			return new LogoUDPRequest(this);
		}
	}
	
}
