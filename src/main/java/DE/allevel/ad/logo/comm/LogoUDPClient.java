package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class LogoUDPClient {

	public static final int LOCAL_UDP_PORT = 0;

	private LogoUDPRequest request;

	private static LogoUDPClient _instance;

	private LogoUDPClient() {
		
	}
	
	/**
	 * Returns the shared client, set up with the given request.
	 */
	public static LogoUDPClient getInstance(LogoUDPRequest req) {
		// There is one shared client, and each call replaces its request for every holder.
		if (null == _instance) {
			_instance = new LogoUDPClient();
		}
		
		_instance.setUDPRequest(req);
		return _instance;
	}

	/**
	 * Sends the request from a socket bound to the given local address.
	 * 
	 * @param localAddr
	 * @param receiveHandler
	 * @throws IOException
	 */
	public void send(InetAddress localAddr, final IUdpReceiver receiveHandler)
			throws IOException {
		SocketAddress bindaddr = new InetSocketAddress(localAddr, LOCAL_UDP_PORT);

		// open socket for reading, bind port with specified port; if port set
		// as 0 then means no specify port needed.
		DatagramSocket ds = new DatagramSocket(bindaddr);

		send(ds, receiveHandler);
	}

	/**
	 * Sends the request from a socket on any local port.
	 * 
	 * @param receiveHandler
	 * @throws IOException
	 */
	public void send(final IUdpReceiver receiveHandler) throws IOException {
		// if port set as 0 then means no specify port needed.
		DatagramSocket ds = new DatagramSocket(LOCAL_UDP_PORT);
		ds.setBroadcast(request.isBroadcast());

		send(ds, receiveHandler);
	}

	private void send(final DatagramSocket ds, final IUdpReceiver receiveHandler)
			throws IOException {
		// This timeout is the receive loop's only normal exit: 5 s without a datagram closes the
		// socket.
		ds.setSoTimeout(5000); // 5 sec
		
		// create receive thread
		Runnable responseThread = new Runnable() {

			public void run() {
				// The buffer and packet are reused, so handlers must copy data before returning.
				// Datagrams over 1024 bytes are truncated.
				byte[] buf = new byte[1024];
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				try {
					while (true) {
						dp.setLength(buf.length);
						ds.receive(dp);
						receiveHandler.update(dp);
					}
				} catch (SocketTimeoutException ex) {
					Log
							.println("No more time synchronized response accept. Sync time finish.");
				} catch (IOException e) {
					Log.error(e, "IOException");
				} finally {
					ds.close();
				}
			}
		};
		new Thread(responseThread).start();

		// pause for a while for waiting respond thread ready
		try {
			// Lets the receiver start first. The pause must stay below the 5 s timeout, or the
			// socket may close before sending.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// nothing to do with it, ignore
		}
		
		ds.send(request.getDatagramPacket());
	}

	private void setUDPRequest(LogoUDPRequest req) {
		request = req;
	}

}
