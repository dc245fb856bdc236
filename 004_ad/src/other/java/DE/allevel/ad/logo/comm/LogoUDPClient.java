/*
 * Sends one UDP request and collects the replies on a background thread until a 5-second gap with
 * no reply ends the listening. getInstance keeps one shared client and swaps in the given request
 * on every call. Each public send builds a socket on an ephemeral local port and passes it to the
 * private send. The private send starts the receiver thread first and sends the packet after a
 * short pause. The receiver thread then owns the socket and closes it when it stops.
 */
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
	
	/**
	 * Port 0 makes the system pick a free local port for each new socket.
	 */
	public final static int LOCAL_UDP_PORT = 0;
	
	private static LogoUDPClient _instance;
	
	private LogoUDPRequest request;
	
	private LogoUDPClient() {}
	
	public static LogoUDPClient getInstance(LogoUDPRequest req) {
		if (null == _instance) {
			_instance = new LogoUDPClient();
		}
		// The request is replaced on every call, even when the instance already existed.
		_instance.setUDPRequest(req);
		
		return _instance;
	}
	
	/**
	 *  limit the process only in the assigned net card
	 * @param localAddr
	 * @param receiveHandler
	 * @throws IOException 
	 */
	public void send(InetAddress localAddr, final IUdpReceiver receiveHandler) throws IOException {
		// Binding to this local address confines traffic to the interface that owns it; unlike the
		// other variant, broadcast is not switched on here.
		SocketAddress bindaddr = new InetSocketAddress(localAddr, LOCAL_UDP_PORT);
		final DatagramSocket ds = new DatagramSocket(bindaddr);
		ds.setSoTimeout(5000);  // 5 sec. receive time out
		
		send(ds, receiveHandler);
	}
	
	/**
	 *  The process is realized along all connected network cards.
	 * @param receiveHandler
	 * @throws IOException 
	 */
	public void send(final IUdpReceiver receiveHandler) throws IOException {
		final DatagramSocket ds = new DatagramSocket(LOCAL_UDP_PORT);
		ds.setSoTimeout(5000);  // 5 sec. receive time out
		// Whether broadcast is allowed comes from the request, whose builder defaults it to true.
		ds.setBroadcast(request.isBroadcast());
		
		send(ds, receiveHandler);
	}
	
	private void send(final DatagramSocket ds, final IUdpReceiver receiveHandler) throws IOException {
		Runnable responseThread = new Runnable() {
			public void run() {
				// The same buffer and packet are reused for every reply, so update must copy
				// anything it keeps; replies longer than 1024 bytes are cut off.
				byte[] buf = new byte[1024];
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				try {
					// The loop ends only by an exception; a receive timeout is the normal end of
					// collecting replies.
					while (true) {
						ds.receive(dp);
						receiveHandler.update(dp);
					}
				} catch (SocketTimeoutException e) {
					Log.println("No more time synchronized response accept. Sync time finish.");
				} catch (IOException e) {
					Log.error(e, "IOException");
				} finally {
					ds.close();
				}
				
			}
		};
		new Thread(responseThread).start();
		
		try {
			// Gives the receiver thread time to start before the request goes out; an interrupted
			// pause is ignored and sending proceeds.
			Thread.sleep(500);
		} catch (InterruptedException e) {}
		
		ds.send(request.getDatagramPacket());
	}
	
	private void setUDPRequest(LogoUDPRequest req) {
		this.request = req;
	}
	
}
