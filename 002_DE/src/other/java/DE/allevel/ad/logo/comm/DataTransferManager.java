/*
 * Opens device connections for the rest of the program and checks whether devices answer. The
 * public getDataTransfer entry points settle an address, mask and connection type, from a dialog
 * or from stored properties, and hand them to one private method. That method runs the connection
 * attempt under a progress bar and turns a missing result into an error. For socket addresses,
 * confirmUnknownType starts four connection threads at once and picks one by priority, falling
 * back to alterIpAddress, which may add an address to the local adapter before connecting over
 * TCP. The check methods poll threads in the same way to answer yes or no, and they close any
 * connection they used.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.dipmgr.INetworkAdapterUtil;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterSuseUtil;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterUtil;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;

import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * All members are static; the only shared state is the map below.
 */
public class DataTransferManager {

	/**
	 * Open data transfers, keyed by their connection address.
	 */
	public static Hashtable<String, DataTransfer> BM_DATATRANSFER = new Hashtable<String, DataTransfer>();

	public static DataTransfer getDataTransfer() 
			throws ExceptionAlreadyHandledException {
		// Goes through the dialog when it is enabled, shows errors, hides the SD-card checkbox and
		// presets no address.
		return getDataTransfer(true, false, null, null);
	}

	/**
	 * @param ip  ip address to be connected with
	 * @param msk network mask of the address
	 * @return the opened data transfer
	 * @throws ExceptionAlreadyHandledException
	 */
	public static DataTransfer getDataTransfer(String ip, String msk) 
			throws ExceptionAlreadyHandledException {
		// Treats the address as a socket target and shows an error when nothing connects.
		return getDataTransfer(ip, msk, "Socket", true, false);
	}
	
	public static DataTransfer getDataTransfer(String ip, String msk, String connectType) 
			throws ExceptionAlreadyHandledException{
		return getDataTransfer(ip, msk, connectType, true, false);
	}
	
	public static DataTransfer getDataTransferWithoutError(String ip, String msk, String connectType) 
			throws ExceptionAlreadyHandledException{
		// Same as the three-argument form, but a failed connection throws without showing the
		// error dialog.
		return getDataTransfer(ip, msk, connectType, false, false);
	}

	/**
	 * @param showError      show an error when the device can't be accessed
	 * @param displayCopy2SD display copy to SD card checkbox or not
	 * @param specifiedIp    specified connect address (optional)
	 * @param specifiedMsk   specified connect mask (optional)
	 * @return the opened data transfer
	 * @throws ExceptionAlreadyHandledException
	 */
	public static DataTransfer getDataTransfer(boolean showError, boolean displayCopy2SD, String specifiedIp, String specifiedMsk) 
			throws ExceptionAlreadyHandledException{
		DataTransfer dt = null;
		String portType;
		String portName = specifiedIp;
		String portMsk = specifiedMsk;
		boolean copyToSDCard;
		// When ConfirmBeforeComm is unset the dialog is shown; the panel is prefilled with the
		// given address and mask, which may both be null.
		if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true)) {
			AbstractInterfacePanel panel = new IndependentInterfacePanel(displayCopy2SD, getSocketParams(portName, portMsk));
			SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
			dlg.show();
			// Only a dialog result of 1 accepts the panel's values; any other result aborts the
			// whole call with ExceptionAlreadyHandledException.
			if (dlg.getControlPanel().getResult() == 1) {
				portName = panel.getConnectionAddress();
				portType = panel.getConnectionType();
				portMsk = panel.getConnectionMaskAddr();
				copyToSDCard = panel.isCopyToSdCard();
			}
			else {
				throw new ExceptionAlreadyHandledException();
			}
		} else {
			// copy to SD from properties...
			portType = LogoProperties.instance().getProperty("PortTypeSelection");
			// Only the Socket branch below sets a mask; a null mask later makes alterIpAddress
			// return null.
			portMsk = null; //just purely init
			copyToSDCard = LogoProperties.instance().getBooleanProperty("CopyToSDCard", false);
			// Any type other than SerialPortType and Socket falls through to the address:port
			// form.
			if (portType.equals("SerialPortType")) {
				portName = LogoProperties.instance().getProperty("port", "COM2");
			}
			else if (portType.equals("Socket")) {
				portName = LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1");
				portMsk = LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0");
			}
			else {
				// "address:port", split again when the connection is opened
				portName = LogoProperties.instance().getProperty("DNSAddress", "") + ":"
						 + LogoProperties.instance().getProperty("DNSPort", "");
			}
		}
		
		// ignoreDevice is passed as false, so showError is the only caller choice that reaches the
		// connection code.
		dt = getDataTransfer(portName, portMsk, portType, showError, false);
		if (dt != null)
			dt.setCopyToSDCard(copyToSDCard);
		return dt;
	}
	
	private static SocketParams getSocketParams(String ip, String mask) {
		// The third SocketParams argument is left null; only the address and the mask prefill the
		// panel.
		return new SocketParams(ip, mask, null);
	}

	/**
	 * Runs the attempt in the progress bar's callable and blocks until it has a result. The
	 * varargs hold showError and then ignoreDevice; with fewer than two values, both defaults
	 * (true, false) apply, even if one value was given.
	 */
	private static DataTransfer getDataTransfer(String ip, String mask, final String connectType, boolean ...options) 
			throws ExceptionAlreadyHandledException{
		final LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true);
		boolean showError, ignoreDevice;
		final String ip_final = ip;
		if (options.length > 1) {
			showError = options[0];
			ignoreDevice = options[1];
		}
		else {
			showError = true;
			ignoreDevice = false;
		}
		final boolean showErrorFinal = showError;
		final boolean ignoreDeviceFinal = ignoreDevice;
		
		DataTransfer dataTransfer = null;

		// do connection in a thread
		Callable<Object> callable = new Callable<Object>() {
			public DataTransfer call() throws Exception {
				// Unknown is rejected at once, and the progress bar is closed before the throw.
				if (connectType.equals("Unknown")) {
					progressBar.dispose();
					throw new ExceptionAlreadyHandledException();
				}
				else if (connectType.equals("HttpType")) {
					// An HttpType request reuses a cached HttpDataTransfer for the same address;
					// without one, no branch below matches, so dt stays null.
					DataTransfer btsdt = BM_DATATRANSFER.get(ip_final);
					if (btsdt != null && btsdt instanceof HttpDataTransfer) {
						progressBar.dispose();
						return BM_DATATRANSFER.get(ip_final);
					}
				}
				DataTransfer dt = null;
				try {
					if (connectType.equals("SerialPortType")) {
						dt = SerialPortDataTransfer.openConnection(ip_final, showErrorFinal, ignoreDeviceFinal);
					} else if (connectType.equals("DynDNSType")) {
						int portNr = -1 ;
						// Example: host:8080 splits into host and 8080. host or host: gives one
						// part, because split drops trailing empty strings, so the port stays -1;
						// it also stays -1 when the number does not parse.
						String[] dnsAddrs = ip_final.split(":");
						if (dnsAddrs.length == 2) {
							try {
								portNr = Integer.parseInt(dnsAddrs[1].trim());
							}
							catch (Exception e) {}
						}
						// Error display is forced off for this type, whatever showError says.
						dt = HttpDataTransfer.openConnection(dnsAddrs[0].trim(), 
															 portNr, 
															 false, ignoreDeviceFinal);
					}
					else if (connectType.equals("Socket")) {
						// Port -1 is passed on; the mask reaches alterIpAddress if every attempt
						// fails.
						dt = confirmUnknownType(ip_final, -1, mask, showErrorFinal, ignoreDeviceFinal);
					}	
				} finally {
					// Runs on success and on failure, so the progress bar stays up for at least a
					// second before it closes.
					Thread.sleep(1000);// wait for 1 second
					progressBar.dispose();
				}
				return dt;
			}
		};
		progressBar.display(callable);
		try {
			// The cast relies on call returning a DataTransfer or null.
			dataTransfer = (DataTransfer) progressBar.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			// An already-handled failure is rethrown unless the exception's message contains
			// connect-fail-again. In that case dataTransfer stays null, and the check below
			// reports it, with a message only if showError is set.
			if (e.getCause() instanceof ExceptionAlreadyHandledException){
				if (!e.getMessage().contains("connect-fail-again"))
					throw new ExceptionAlreadyHandledException();
			}
			else if (e.getCause() instanceof CancellationException){
				throw new ExceptionAlreadyHandledException();
			}
			else if (!(e.getCause() instanceof ExceptionAlreadyHandledException))
				e.printStackTrace();
		} catch (CancellationException e) {
			throw new ExceptionAlreadyHandledException();
		}
		// Every path that reaches here without a transfer ends in
		// ExceptionAlreadyHandledException, so callers never receive null.
		if (dataTransfer == null) {
			if (showError)
				new LogoError(null, "extra.transfer.accessRemoteDevice", 
						"Can't access the remote device.", 
						0).display();
			throw new ExceptionAlreadyHandledException();
		}
		return dataTransfer;
	}
	
	/**
	 * Called when no connection thread succeeded. Returns a TCP transfer if the target is already
	 * on one of the adapter's networks, or after the user agrees to add a local address in the
	 * target subnet. Returns null when the user declines or when adding the address fails.
	 */
	private static DataTransfer alterIpAddress(String targetIp, String targetMask) 
			throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		if (targetMask == null) //for serial port connection, we'll return null directly
			return null;
		INetworkAdapterUtil nau = NetworkAdapterUtil.getInstance();
		NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		// A changed or missing adapter is reported, and the call aborts instead of returning null.
		if (!nau.checkNIAvailable(currentUsedNai)) {
			new LogoError(null, "native.error.envchanged",
					"env changes are detected.",
					0).display();
			throw new ExceptionAlreadyHandledException();
		}
		// With no current adapter this block is skipped and null is returned.
		if (currentUsedNai != null && targetMask != null && targetIp != null) {
			// checkInSameNet returns a local address that shares the target's network, or null.
			String checked = DataTransferManager.checkInSameNet(currentUsedNai, targetIp, targetMask);
			if (checked != null) {
				dt = TcpLogo8DataTransfer.openConnection(targetIp, -1, false, false, 0);
			}
			else {
				String freeIp = null;
		
				int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
						Language.getString("error.com.addipprompt", "Alter IP?"),
						Language.getString("hardware.family.name", "Device"),
						JOptionPane.YES_NO_OPTION);
				
				// Declining leaves dt null, which the caller turns into the can't-access error.
				if (rv == JOptionPane.YES_OPTION) {
					// On Windows the native helper chooses and adds the address; other platforms
					// first search the subnet for a free address.
					if (Platform.isWindows()) {
						dt = addAdapterAddressWindows(currentUsedNai, targetIp, targetMask);						
					}
					else {
						IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance()
								.getSubnetInfo(targetIp, targetMask);
						
						List<String> list_usedIPs = new ArrayList<String>();
						try {
							// On this path the adapter info must be the Linux variant, or the cast
							// fails.
							freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
						}
						catch (ExecutionException e) {
							// on Linux a missing route can make the search fail; offer to add one and retry
							if (e.getCause() instanceof SocketException
								&& Platform.isLinux()) 
							{
								rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
										Language.getString("error.com.addroutewhenconnectfail", "Alter route?"),
										Language.getString("hardware.family.name", "Device"),
										JOptionPane.YES_NO_OPTION); 
								if (rv == JOptionPane.YES_OPTION) {
									// The search is retried once, and only if the route command
									// succeeded; a second failure is ignored and freeIp stays
									// null.
									boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);
									if (routeRet) {
										try {
											freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
										}
										catch (ExecutionException e1) {}
									}
								}
							}
						}
						
						// freeIp is null when the search failed, all when every address is taken,
						// contains permission-error on a rights problem, or is otherwise the
						// address to add.
						if (freeIp != null) {
							if (freeIp.equals("all")) {
								new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
							}
							else if (freeIp.contains("permission-error")) {
								nau.processErrorCode(5);
							}
							else {
								// A ret[0] of 0 means success; any other code is passed to
								// processErrorCode.
								int ret[] = nau.addAdapterAddress(currentUsedNai, freeIp, targetMask);
								if (ret[0] == 0) {
									new LogoError(null, "error.com.addipsucc", 
											"success add ip %", 
											new String[]{freeIp}, 
											1, 
											0).display();
									dt = TcpLogo8DataTransfer.openConnection(targetIp, -1, false, false, 0);
								}
								else {
									nau.processErrorCode(ret[0]);
								}
							}
						}
					}					
				}
			}
		}
		
		return dt;
	}
	
	/**
	 * On success, result[1] holds the added address with its lowest byte first. Example:
	 * 0x0101A8C0 is formatted as 192.168.1.1.
	 */
	private static DataTransfer addAdapterAddressWindows(NetworkAdapterInfoBase nai, String targetIP, String targetMsk) 
		throws ExceptionAlreadyHandledException{
		DataTransfer dt = null;
		INetworkAdapterUtil adapterUtil = NetworkAdapterUtil.getInstance();
		int[] result = adapterUtil.addAdapterAddress(nai, targetIP, targetMsk);
		if (result[0] == 0) {
			String addedIP = String.format("%d.%d.%d.%d", 
										   result[1]&0xFF, 
										   (result[1]>>8)&0xFF, 
										   (result[1]>>16)&0xFF, 
										   (result[1]>>24)&0xFF);
			new LogoError(null, "error.com.addipsucc", 
					"success add ip %", 
					new String[]{addedIP}, 
					1, 
					0).display();
			dt = TcpLogo8DataTransfer.openConnection(targetIP, -1, false, false, 0);
		}
		else {
			if (result[0] == -2) { // no available ip address
				new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
				throw new ExceptionAlreadyHandledException();
			}
			// Other failures are reported through processErrorCode, and null is returned.
			adapterUtil.processErrorCode(result[0]);
		}
		return dt;
	}
	
	/**
	 * Starts four connection attempts on the same address and polls them every 100 ms. A
	 * SocketLogo8 result is preferred over a SocketLogo7 one. HTTP is used only once both the UDP
	 * probe and SocketLogo8 have finished without connecting. A connected HTTP transfer that is
	 * not chosen is closed.
	 */
	public static DataTransfer confirmUnknownType(String ip, int port, String mask, boolean showError, boolean ignoreDevice) 
			throws ExceptionAlreadyHandledException {
		DataTransfer returnDt = null;
		
		ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
		ThreadTasks.UDPConnectBM8 udpLogo8Thread = new ThreadTasks.UDPConnectBM8(ip);
		ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice);
		ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);
		
		socketThread.start();
		udpLogo8Thread.start();
		socketLogo8Thread.start();
		httpThread.start();
		
		boolean isSocketThreadFailed = false, isUdpTheadFailed = false, isSocketLogo8ThreadFailed = false, isHttpThreadFailed = false;
		while (true) {
			// The SocketLogo7 result is taken first, so later checks in the same pass can replace
			// it.
			if (socketThread.isConnected()) {
				returnDt = socketThread.getDt();
			}
			if (udpLogo8Thread.isConnected()) {
				// want to check Socket8 if available.
				if (socketLogo8Thread.isThreadFinished()
					&& !socketLogo8Thread.isConnected()) {
					// UDP found a device but SocketLogo8 could not connect, so an address change
					// is tried instead of falling back to the other threads.
					returnDt = alterIpAddress(ip, mask);
					if (httpThread.isConnected())
						httpThread.getDt().closePort();
					return returnDt;
				}
				// otherwise higher priority than lower threads
				returnDt = socketLogo8Thread.getDt();
				if (httpThread.isConnected())
					httpThread.getDt().closePort();
			}
			else if (socketLogo8Thread.isConnected()){
				// higher priority than http
				returnDt = socketLogo8Thread.getDt();
				if (httpThread.isConnected())
					httpThread.getDt().closePort();
			}
			// HTTP is the last resort; if SocketLogo7 also connected in this pass, this assignment
			// replaces its result.
			if (httpThread.isConnected()){
				if (udpLogo8Thread.isThreadFinished() && !udpLogo8Thread.isConnected()
						&& socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected())
					// lowest priority
					returnDt = httpThread.getDt();
			}
			if (returnDt != null){
				return returnDt;
			}
			// threads that have finished and unconnected
			isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
			isUdpTheadFailed = udpLogo8Thread.isThreadFinished() && !udpLogo8Thread.isConnected();
			isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
			isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();
			
			// The address fallback runs only when all four threads have finished without a
			// connection; while any of them is still running, the loop waits.
			if (isSocketThreadFailed &&	isUdpTheadFailed &&	isSocketLogo8ThreadFailed && isHttpThreadFailed) {
				returnDt = alterIpAddress(ip, mask);
				return returnDt;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupted wait is turned into the already-handled exception.
				throw new ExceptionAlreadyHandledException();
			}
		}
	}

	private static String checkInSameNet(NetworkAdapterInfoBase nai, String targetIP, String targetMsk) {//return an ip address in the same net, else null
		String result = null;
		int dstAddr = IPV4Utils.getInstance().formatToInt(targetIP);
		int dstMsk = IPV4Utils.getInstance().formatToInt(targetMsk);
		
		int srcAddr;
		int srcMsk;
		
		List<String[]> cur_ips = null;
		try {
			cur_ips = nai.getAddrs();
		} catch (IOException e) {
			// A failed address lookup leaves the list null, and the method returns null.
			if (Global.debug)
				e.printStackTrace();
		}
		if (cur_ips != null) {
			for (int i = 0; i < cur_ips.size(); i ++) {
				srcAddr = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[0]);
				srcMsk = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[1]);
				if ((srcAddr & srcMsk) == (dstAddr & dstMsk)) {
					result = cur_ips.get(i)[0];
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Adds a route to the target network through the adapter's first address and reports whether
	 * the route command exited with 0. An empty address list, an I/O error or an interrupt give
	 * false.
	 */
	private static boolean alterRouteInfo(IPV4Utils.SubnetInfo subnetinfo, NetworkAdapterInfoBase nai) {
		String netAddr = IPV4Utils.getInstance().toBitNumberFormat(subnetinfo.getNetworkAddress(),
									subnetinfo.getSubnetMask());
		List<String> list_ips = null;
		try {
			list_ips = nai.getIpaddrs(true);
		} catch (IOException e) {
			if (Global.debug)
				e.printStackTrace();
			return false;
		}
		
		if (list_ips != null && list_ips.size() > 0) {
			// Runs route add -net with the network in toBitNumberFormat's form, the first adapter
			// address as gateway and the adapter name as device.
			String cmds[] = new String[]{"/sbin/route", "add", "-net", 
										 netAddr, 
										 "gw", 
										 list_ips.get(0),
										 nai.getName()
			};
							
			try {
				Process process = Runtime.getRuntime().exec (cmds);
				int rv = process.waitFor();
				if (rv != 0) {
					return false;
				}
				else 
					return true;
			} 
			catch (IOException e) {
				return false;
			} 
			catch (InterruptedException e) {
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Fetches the device's root web page and reads its master/slave state from it. Once the thread
	 * has finished, isConnected means an HTTP 200 answer with a parsable page, and isReachable
	 * means the state matches the requested class. isThreadFinished is set last in every case, and
	 * checkLogo8Reachable reads these flags directly while the thread runs.
	 */
	private static class HttpCheckReachableThread extends Thread{
		private String ip2Check;
		private boolean isReachable, isConnected, isThreadFinished;
		private Class clazz;
		private HttpURLConnection connection;
		
		public HttpCheckReachableThread(String ip2Check, Class clazz) {
			this.ip2Check = ip2Check; 
			this.clazz = clazz;
		}
		
		public void run() {
			try {
				String urlStr = "http://".concat(ip2Check).concat("/");
				URL url = new URL(urlStr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();
				int resCode = connection.getResponseCode();
				// Any status other than 200 goes to the catch block, which leaves both flags
				// false.
				if (resCode != HttpURLConnection.HTTP_OK) 
					throw new IOException("connect exception");

				isConnected = true;
				
				BufferedReader br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String line = "";
				StringBuffer pageBuffer = new StringBuffer();
				while ((line = br.readLine()) != null) {
					// Lines are trimmed and joined without separators, so parse sees the page as a
					// single line.
					pageBuffer.append(line.trim());
				}
				
				br.close();
				br = null;
				parse(pageBuffer.toString());
			} catch (Exception e) {
				isConnected = false;
				isReachable = false;
				if (Global.debug)
					e.printStackTrace();
				// The finally block still runs after this return, so isThreadFinished is set on
				// failure too.
				return ;
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				isThreadFinished = true;
			}
		}
		
		private void parse(String html) {
			// Captures the digits inside the logo_ms_state attribute, allowing spaces around them.
			// Without a match, group throws IllegalStateException; run catches it and marks the
			// page as not connected.
			Pattern p = Pattern.compile("^.*logo_ms_state=\"\\s*(\\d+?)\\s*\".*$");
			Matcher m = p.matcher(html);
			m.find();
			String smode = m.group(1);
			int mode = Integer.parseInt(smode);
			// Only the slave flag with Logo8SlaveDevice, or the master flag with Logo8Device,
			// counts as reachable.
			if (mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class 
					|| mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class)
				isReachable = true;
			else
				isReachable = false;
		}
	}
	
	/*
	 * Check whether a LOGO 8 device of the given class is reachable,
	 * via the socket connection or, failing that, the device's web page.
	 */
	public static boolean checkLogo8Reachable(String ip, Class clazz) 
			throws ExceptionAlreadyHandledException{
		DataTransfer returnDt = null;
		
		// The socket attempt is preferred; the web page answer is used only when the socket thread
		// finished without connecting.
		ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo8", false);
		HttpCheckReachableThread httpThread = new HttpCheckReachableThread(ip, clazz);
		
		socketLogo8Thread.start();
		httpThread.start();
		
		boolean isSocketLogo8ThreadFailed = false, isHttpThreadFailed = false;
		while (true) {			
			if (socketLogo8Thread.isConnected()) {
				// NOT searching for ALL logo8 devices, more targeted search based on given clazz
				returnDt = socketLogo8Thread.getDt();
				
				if (returnDt != null) {					
					try {
						// should make sure mode flag is matched first, then it is good to run more checks
						int mode = ((TcpLogo8DataTransfer)returnDt).checkMasterSlaveMode();
						if (mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class
								|| mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class) 
						{
							// A hardware ID of 129 rejects the plain Logo8 classes even when the
							// mode matches.
							if (returnDt.getRemoteHardware().getID() == 129 
								&& (clazz == Logo8Device.class || clazz == Logo8SlaveDevice.class))
								return false;
							else if ((returnDt.getRemoteHardware().getID() == 96 && clazz == Logo8Update1Device.class)
								|| clazz == Logo8Update1SlaveDevice.class)
								return false;
							else
								return true;
						} else {
							return false;
						}
					} catch (TransmissionFailedException e) {
						if (Global.debug)
							e.printStackTrace();
						return false;
					}
					finally{
						// The port is always closed; a transmission failure counts as not
						// reachable.
						returnDt.closePort();
						returnDt = null;
					}
				}
			}
			// The HTTP verdict is used only after both threads have finished, with the socket
			// thread unconnected; a finished HTTP check keeps the loop waiting while the socket
			// thread still runs.
			if (httpThread.isConnected && httpThread.isThreadFinished
					&& socketLogo8Thread.isThreadFinished()
					&& !socketLogo8Thread.isConnected()) {
				return httpThread.isReachable;
			}
			
			// threads that have finished and unconnected
			isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
			isHttpThreadFailed = httpThread.isThreadFinished && !httpThread.isConnected;
			
			// When both threads finished without a connection, the device is treated as
			// unreachable.
			if (isSocketLogo8ThreadFailed && isHttpThreadFailed) {
				return false;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
		}
	}
	

	/*
	 * Check whether a LOGO 7 device answers on the socket connection.
	 */
	public static boolean checkLogo7Reachable(String ip) throws Exception{
		DataTransfer returnDt = null;
		
		// Uses port -1 and ignoreDevice false, as the Logo8 check does.
		ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo7", false);
		
		socketThread.start();
		
		boolean isSocketThreadFailed = false;
		// Polls every 100 ms until the thread connects or finishes unconnected; an interrupt
		// throws ExceptionAlreadyHandledException.
		while (true) {
			if (socketThread.isConnected()) {
				returnDt = socketThread.getDt();
			}
			if (returnDt != null) {
				break;
			}
			isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
			if (isSocketThreadFailed) {	
				returnDt = null;
				break;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
		}
		
		if (returnDt != null) {
			// The connection only serves as proof, so it is closed before answering true.
			returnDt.closePort();
			returnDt = null;
			return true;
		}
		return false;
	}
}
