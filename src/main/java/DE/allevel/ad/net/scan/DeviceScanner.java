/*
 * Sends a scan broadcast from one UDP socket and turns the datagrams that come back into
 * DeviceInfo objects. It either collects them in one pass with receiveDatagramForOneTime or hands
 * them without end to DeviceScannerManager from a daemon thread. Both ways read through receive
 * and parseAnswer and share the one socket, so a scanner made with keepSocketOpen false serves one
 * send-and-receive round only. A separate cached thread pool probes linked devices over TCP and
 * reports each result to DeviceLinkedStatusHandler. The receiving flag and receiver thread are
 * guarded by the object's lock.
 */
package DE.allevel.ad.net.scan;

import DE.allevel.ad.logo.comm.LogoUDPRequest;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds devices by a UDP broadcast to port LogoUDPRequest.UDP_PORT. The request is a
 * LogoUDPRequest with command SCAN_COMMAND and no data; every device answers to the sender with
 * a datagram of this layout (multi-byte values least significant byte first, as in the IP
 * configuration datagram):
 *
 * <pre>
 * offset size
 *  0      1   SCAN_COMMAND
 *  1      3   source id and session id of the request
 *  4      6   MAC address
 * 10      4   IP address
 * 14      4   subnet mask
 * 18      4   gateway
 * 22      1   device type code (see DeviceType: 0 base module, 1 text display)
 * 23      2   type code of the device model (IEthernetDevice.TYPE_CODE_*)
 * 25      n   device name, UTF-8, up to the end or the first 0 byte
 * </pre>
 *
 * Linked devices are also checked by a TCP connection to their data transfer port.
 */
public class DeviceScanner {

	/**
	 * This is both the command of the request and the first byte of every answer; parseAnswer
	 * drops datagrams whose first byte differs.
	 */
	public static final byte SCAN_COMMAND = 0x01;

	/**
	 * The offset of the name and so the shortest possible answer: all fixed fields up to offset
	 * 24.
	 */
	private static final int ANSWER_MIN_LENGTH = 25;

	/** A one-time receive ends after this long without an answer. */
	private static final int ANSWER_TIMEOUT = 2000;

	/** The running receiver looks at its stop flag at least this often. */
	private static final int RECEIVER_POLL = 500;

	/**
	 * Milliseconds that each TCP connect in checkIsReachable may take before the device counts as
	 * unreachable.
	 */
	private static final int CONNECT_TIMEOUT = 1000;

	/**
	 * Null when binding failed in the constructor; every method that uses it checks for that and
	 * then does nothing.
	 */
	private final DatagramSocket socket;

	/** Kept open until closeDatagramSocket when true; else closed after each receive. */
	private final boolean keepSocketOpen;

	private final ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * Volatile so the receiver thread sees a stop from another thread within about one
	 * RECEIVER_POLL.
	 */
	private volatile boolean receiving;

	/**
	 * Only read or replaced while this object's lock is held.
	 */
	private Thread receiver;

	/**
	 * @param bindHost       the local address to send from (null: any)
	 * @param keepSocketOpen true for a scanner that sends and receives again and again
	 */
	public DeviceScanner(String bindHost, boolean keepSocketOpen) {
		this.keepSocketOpen = keepSocketOpen;
		DatagramSocket ds = null;
		try {
			// Port 0 lets the system pick a free local port, and the answers come back to it
			// because devices reply to the sender.
			ds = new DatagramSocket(bindHost == null ? new InetSocketAddress(0) : new InetSocketAddress(bindHost, 0));
			// SO_BROADCAST must be on for a send to a broadcast address.
			ds.setBroadcast(true);
		} catch (SocketException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		}
		// Stays null after a failed bind, which leaves the scanner doing nothing instead of
		// throwing.
		this.socket = ds;
	}

	public void sendDatagram() {
		if (socket == null || socket.isClosed()) {
			return;
		}
		try {
			socket.send(new LogoUDPRequest.Builder(SCAN_COMMAND).build().getDatagramPacket());
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The devices that answer until none has answered for ANSWER_TIMEOUT ms, each once.
	 */
	public List<DeviceInfo> receiveDatagramForOneTime() {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		if (socket == null || socket.isClosed()) {
			return devices;
		}
		try {
			// The timeout applies to each receive on its own. For example, answers at 0.5 s and
			// 1.8 s end the loop at about 3.8 s.
			socket.setSoTimeout(ANSWER_TIMEOUT);
			while (true) {
				DeviceInfo info = receive();
				// Answers with the same IP and MAC are kept once, so a device answering two
				// requests is listed once; null stands for a datagram that is not an answer.
				if (info != null && !contains(devices, info)) {
					devices.add(info);
				}
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		} finally {
			// Closing here also ends a receiver thread on the same socket, since its receive then
			// throws.
			if (!keepSocketOpen) {
				closeDatagramSocket();
			}
		}
		return devices;
	}

	/**
	 * Hands every answer to DeviceScannerManager until stopDeviceScannerReceiver.
	 */
	public synchronized void startDeviceScannerReceiver() {
		// A second call while running starts no second thread.
		if (socket == null || receiving) {
			return;
		}
		receiving = true;
		receiver = new Thread(new Runnable() {
			public void run() {
				try {
					socket.setSoTimeout(RECEIVER_POLL);
					while (receiving) {
						try {
							DeviceInfo info = receive();
							if (info != null) {
								// Unlike the one-time receive, repeated answers are passed on
								// every time.
								DeviceScannerManager.getInstance().addScannedDevice(info);
							}
						} catch (SocketTimeoutException e) {
							// look at the stop flag again
						}
					}
				} catch (IOException e) {
					// the socket was closed
				}
			}
		}, "DeviceScannerReceiver");
		// Daemon, so a receiver that is never stopped does not keep the JVM running.
		receiver.setDaemon(true);
		receiver.start();
	}

	public void stopDeviceScannerReceiver() {
		Thread thread;
		// The flag and thread are swapped under the lock, but the join below happens outside it,
		// so a start call is not blocked while waiting.
		synchronized (this) {
			receiving = false;
			thread = receiver;
			receiver = null;
		}
		if (thread != null) {
			try {
				// Two poll periods let a timed-out receive return and the loop see the flag; if
				// the thread is still running after that, the method goes on anyway.
				thread.join(2 * RECEIVER_POLL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (!keepSocketOpen) {
			closeDatagramSocket();
		}
	}

	/**
	 * Tries a TCP connection to each device's data transfer port, each in its own task, and
	 * reports the result to DeviceLinkedStatusHandler.
	 */
	public void checkIsReachable(Vector<IEthernetDevice> devices) {
		if (devices == null) {
			return;
		}
		// Iterates over a copy, so the caller's Vector may change while tasks are being submitted.
		for (final IEthernetDevice device : new ArrayList<IEthernetDevice>(devices)) {
			// After closeExecutorService, submit would be rejected, so the loop stops instead.
			if (executorService.isShutdown()) {
				return;
			}
			executorService.submit(new Runnable() {
				public void run() {
					boolean reachable = false;
					String ip = device.getNetworkConfiguration().getIPAddress();
					// Without an address no connection is tried, but the device is still reported,
					// as unreachable.
					if (ip != null && !ip.isEmpty()) {
						// Try-with-resources closes the probe in every case, because the
						// connection is only a test.
						try (Socket probe = new Socket()) {
							probe.connect(new InetSocketAddress(ip, Global.TCP_IP_PORT_LOGO8), CONNECT_TIMEOUT);
							reachable = true;
						} catch (IOException e) {
							// not reachable
						}
					}
					DeviceLinkedStatusHandler.getInstance().processSingleLinkedDevicePerCycle(device, reachable);
				}
			});
		}
	}

	public void closeExecutorService() {
		executorService.shutdownNow();
	}

	public void closeDatagramSocket() {
		if (socket != null) {
			socket.close();
		}
	}

	private DeviceInfo receive() throws IOException {
		// Longer answers are cut to 1024 bytes, and getLength reports only the bytes kept.
		byte[] buf = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		socket.receive(packet);
		return parseAnswer(packet.getData(), packet.getLength());
	}

	/** The device of an answer, or null for any other datagram (such as the request itself). */
	static DeviceInfo parseAnswer(byte[] data, int length) {
		// This check also keeps the fixed-offset reads below inside the datagram.
		if (length < ANSWER_MIN_LENGTH || data[0] != SCAN_COMMAND) {
			return null;
		}
		StringBuilder mac = new StringBuilder();
		for (int i = 4; i < 10; i++) {
			// Masking with 0xFF keeps a negative byte from printing as a long negative number.
			mac.append(i == 4 ? "" : "-").append(String.format("%02X", data[i] & 0xFF));
		}
		DeviceType deviceType;
		try {
			// A kind code that DeviceType.valueOf rejects makes the whole datagram count as no
			// answer.
			deviceType = DeviceType.valueOf(data[22]);
		} catch (IllegalArgumentException e) {
			return null;
		}
		// Least significant byte first: 0x34 then 0x12 give 0x1234, which is 4660.
		int typeCode = (data[23] & 0xFF) | ((data[24] & 0xFF) << 8);
		int nameEnd = ANSWER_MIN_LENGTH;
		// Stops at a 0 byte or at length, so bytes past the datagram are never read.
		while (nameEnd < length && data[nameEnd] != 0) {
			nameEnd++;
		}
		// An answer of exactly 25 bytes gives an empty name.
		String name = new String(data, ANSWER_MIN_LENGTH, nameEnd - ANSWER_MIN_LENGTH, StandardCharsets.UTF_8);
		return new DeviceInfo(address(data, 10), mac.toString(), address(data, 14), address(data, 18), name,
				deviceType, typeCode, DeviceInfo.ScanMethod.UDP_BROADCAST);
	}

	/** Dotted address of four bytes, the last octet first. */
	private static String address(byte[] data, int offset) {
		// Bytes 1, 0, 168, 192 at the offset give 192.168.0.1.
		return (data[offset + 3] & 0xFF) + "." + (data[offset + 2] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "."
				+ (data[offset] & 0xFF);
	}

	private static boolean contains(List<DeviceInfo> devices, DeviceInfo info) {
		for (DeviceInfo device : devices) {
			// Both must match, so the same MAC at a new IP counts as another device.
			if (device.getIp().equals(info.getIp()) && device.getMac().equals(info.getMac())) {
				return true;
			}
		}
		return false;
	}
}
