package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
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
import java.net.InetAddress;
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
 * Raw types are used for the Callable and Class parameters.
 */
@SuppressWarnings( "rawtypes" )
public class DataTransferManager {
	/**
	 * Keyed by ip. In this class it is only read, to reuse an existing http data transfer for the
	 * same ip.
	 */
	public static Hashtable<String, DataTransfer> BM_DATATRANSFER = new Hashtable<String, DataTransfer>();

	/**
	 * Get the data transfer with different connection type.<br>
	 * It will display the progress bar.
	 * <p>
	 * @return The data transfer with specific type host; throws if the user
	 *         cancelled or connecting failed
	 */
	public static DataTransfer getDataTransfer() throws ExceptionAlreadyHandledException {
		// No preset ip or mask: errors are shown and the copy to SD card option is hidden.
		return getDataTransfer(true, false, null, null);

	}

	/**
	 * Get the data transfer.<br>
	 * With error handle.
	 * <p>
	 * @param ip
	 *        The host ip
	 * @param msk
	 *        The host msk
	 * @return
	 */
	public static DataTransfer getDataTransfer(String ip, String msk) throws ExceptionAlreadyHandledException {
		// With connect type "Unknown" the callable throws before any connection attempt, so this
		// overload always ends in an ExceptionAlreadyHandledException.
		return getDataTransfer(ip, msk, "Unknown", true, false);
	}

	public static DataTransfer getDataTransfer(String ip, String msk, String connectType) throws ExceptionAlreadyHandledException {
		return getDataTransfer(ip, msk, connectType, true, false);
	}

	/**
	 * Same as the three-argument overload, but without the final "can't access" error message.
	 */
	public static DataTransfer getDataTransferWithoutError(String ip, String msk, String connectType) throws ExceptionAlreadyHandledException {
		return getDataTransfer(ip, msk, connectType, false, false);
	}

	/**
	 * Gets the connection settings, either from the interface dialog or from the
	 * properties, and opens a data transfer to the device with them.
	 * @param showError
	 *        if true error message will be displayed if opening port failed
	 * @param displayCopy2SD
	 *        if true the dialog displays the copy to SD card option
	 * @param specifiedIp
	 *        the ip preset in the dialog
	 * @param specifiedMsk
	 *        the mask preset in the dialog
	 * @returns the data transfer on success; throws if the user cancelled or
	 *          connecting failed
	 */
	public static DataTransfer getDataTransfer(boolean showError, boolean displayCopy2SD, String specifiedIp, String specifiedMsk) throws ExceptionAlreadyHandledException {
		String portType;
		String portName = specifiedIp;
		String portMsk = specifiedMsk;
		boolean copyToSDCard;

		// ConfirmBeforeComm defaults to true. In that case the dialog supplies the settings, and
		// any dialog result other than 1 cancels with an exception.
		if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true)) {
			AbstractInterfacePanel panel = new IndependentInterfacePanel(displayCopy2SD, getSocketParams(portName, portMsk));
			SplittedDlg dlg = SplittedDlg.create(null, panel, 11);

			dlg.show();

			if (dlg.getControlPanel().getResult() != 1) { throw new ExceptionAlreadyHandledException("User Canceled"); }

			portName = panel.getConnectionAddress();
			portType = panel.getConnectionType();
			portMsk = panel.getConnectionMaskAddr();
			copyToSDCard = panel.isCopyToSdCard();
		} else {
			portType = LogoProperties.instance().getProperty("PortTypeSelection");
			// Only the socket type gets a mask. Serial and other types keep null, and with a null
			// mask alterIpAddress returns null without offering to alter the ip.
			portMsk = null;
			copyToSDCard = LogoProperties.instance().getBooleanProperty("CopyToSDCard", false);

			if (portType.equals("SerialPortType")) {
				portName = LogoProperties.instance().getProperty("port", "COM2");
			} else if (portType.equals("Socket")) {
				portName = LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1");
				portMsk = LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0");
			} else {
				// Any other type joins the DNS address and port as "host:port", which the callable
				// splits again. Empty properties give just ":".
				portName = LogoProperties.instance().getProperty("DNSAddress", "") + ":" + LogoProperties.instance().getProperty("DNSPort", "");
			}
		}

		// Only socket addresses are validated before connecting.
		if ("Socket".equals(portType) && !IPAddressJTextField.isIPAddressLegal(portName)) {
			new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", 2, 0).display();
			throw new ExceptionAlreadyHandledException();
		}

		DataTransfer dt = getDataTransfer(portName, portMsk, portType, showError, false);

		if (dt != null) {
			dt.setCopyToSDCard(copyToSDCard);
			dt.setInterfaceType(portType);
		}

		return dt;
	}

	/**
	 * Return the SocketParams entity for the data transfer. Always return a non-null object.
	 *
	 * @param ip
	 * @param mask
	 * @return
	 */
	private static SocketParams getSocketParams(String ip, String mask) {
		return new SocketParams(ip, mask, null);
	}

	/**
	 * The sub method to get the DataTransfer object.<br>
	 * Using progress bar thread to get the Data Transfer instance.
	 * <p>
	 * @param ip
	 *        The device ip
	 * @param mask
	 *        The device mask
	 * @param connectType
	 *        The connection type
	 * @return
	 */
	private static DataTransfer getDataTransfer(final String ip, final String mask, final String connectType, boolean... flags) throws ExceptionAlreadyHandledException {
		final LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true);
		boolean showError;
		boolean ignoreDevice;

		// Flags are read only when at least two are passed; otherwise errors are shown and the
		// device is not ignored.
		if (flags.length > 1) {
			showError = flags[0];
			ignoreDevice = flags[1];
		} else {
			showError = true;
			ignoreDevice = false;
		}

		DataTransfer dataTransfer = null;

		/*
		 * Three connection channels: serial type, ethernet type and dynamic DNS type.
		 * 
		 * 1. When the connection type is serial type: Just be simple, use the serial
		 * connection and if success, set the data transfer to the dataTransfer.
		 * 
		 * 2. If the connection is ethernet type: Create three thread to connect with
		 * three possibilities and if one of them return a valid data transfer, return
		 * this data transfer.
		 * 
		 * 3. Dynamic DNS connection: resolve the host and open an http data transfer
		 * to its address.
		 * 
		 * An http data transfer already stored for the ip is reused.
		 */
		Callable<Object> callable = new Callable() {

			@Override
			public Object call() throws Exception {
				// The exception thrown here reaches the ExecutionException handler below, which
				// rethrows it as an already handled exception.
				if (connectType.equals("Unknown")) {
					progressBar.dispose();
					throw new ExceptionAlreadyHandledException();
				}

				/*
				 * if already exists the dt in the ethernet connected and the dt's remote ip
				 * equal to the connection address
				 */
				if (connectType.equals("HttpType") && BM_DATATRANSFER.get(ip) != null && BM_DATATRANSFER.get(ip) instanceof HttpDataTransfer) {
					progressBar.dispose();
					return BM_DATATRANSFER.get(ip);
				}

				// the sub thread
				DataTransfer dt = null;

				try {
					if (connectType.equals("SerialPortType")) {
						dt = SerialPortDataTransfer.openConnection(ip, showError, ignoreDevice);
					} else if (connectType.equals("DynDNSType")) {
						int portNr = -1;
						// try to parse the IP:PORT format or IP format
						String[] dnsAddrs = ip.split(":");

						// Only the exact "host:port" form yields a port. A plain host, or a port
						// that does not parse, leaves -1.
						if (dnsAddrs.length == 2) {
							try {
								portNr = Integer.parseInt(dnsAddrs[1].trim());
							} catch (Exception e) {
							}
						}

						// Here we just need the IP, so we just resolve the IP firstly
						InetAddress[] addresses = InetAddress.getAllByName(dnsAddrs[0].trim());

						if (addresses.length > 0) {
							dt = HttpDataTransfer.openConnection(addresses[0].getHostAddress(), portNr, false, ignoreDevice);
						}
					} else if (connectType.equals("Socket")) {
						dt = confirmUnknownType(ip, -1, mask, showError, ignoreDevice);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// wait before the next transfer command unless it is an http data transfer
					if (!(dt instanceof HttpDataTransfer)) {
						Thread.sleep(1000);
					}

					// Disposed in finally so the progress bar closes whether or not the connection
					// succeeded.
					progressBar.dispose();
				}

				if (dt != null) {
					dt.setInterfaceType(connectType);
				}

				return dt;
			}
		};

		progressBar.display(callable);

		try {
			dataTransfer = (DataTransfer) progressBar.getResult();

			if (dataTransfer instanceof HttpDataTransfer) {
				dataTransfer.getDeviceType();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			// A handled cause whose message contains "connect-fail-again" is not rethrown. It
			// falls through to the null check, so the generic error is still shown when showError
			// is set.
			if ((e.getCause() instanceof ExceptionAlreadyHandledException && !e.getMessage().contains("connect-fail-again")) || e.getCause() instanceof CancellationException) {
				throw new ExceptionAlreadyHandledException();
			} else if (!(e.getCause() instanceof ExceptionAlreadyHandledException)) {
				e.printStackTrace();
			}
		} catch (CancellationException e) {
			// the user has cancelled the process, cancel the whole connection process too
			throw new ExceptionAlreadyHandledException();
		}

		// This method never returns null; every failure ends in ExceptionAlreadyHandledException.
		if (dataTransfer == null) {
			if (showError) {
				new LogoError(null, "extra.transfer.accessRemoteDevice", "Can't access the remote device.", 0).display();
			}

			throw new ExceptionAlreadyHandledException();
		}

		return dataTransfer;
	}

	/**
	 * Try to add a new ip with the same mask into the mask list of the current
	 * network adapter.
	 * 
	 * @param targetIp
	 * @param targetMask
	 */
	private static DataTransfer alterIpAddress(String targetIp, String targetMask) throws ExceptionAlreadyHandledException {
		/**
		 * Windows: 1. Alert dialog to confirm the adding ip operation. 2. If so, try to
		 * add that ip into the current network adapter with the target mask.
		 * 
		 * Linux: 1. Alert dialog to confirm the adding ip operation. 2. If so, search
		 * the idle ip for that target mask. 2.1 If failed, try to alter the route info
		 * and try it again. 3. Use with the network adapter info and the
		 * new ip address to add the address into this adapter.
		 */
		DataTransfer dt = null;

		// Without a mask no target network can be computed, so nothing is altered.
		if (targetMask == null) {
			return null;
		}

		NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();

		// Stops early with an error when the used adapter is no longer available.
		if (!NetworkAdapterUtil.getInstance().checkNIAvailable(currentUsedNai)) {
			new LogoError(null, "native.error.envchanged", "env changes are detected.", 0).display();
			throw new ExceptionAlreadyHandledException();
		}

		// find if an ip of the network adapter is in the same network as the
		// target ip
		if (!(currentUsedNai == null || targetMask == null || targetIp == null)) {

			String inSameNetIp = checkInSameNet(currentUsedNai, targetIp, targetMask);

			// The "WithoutAlertIp" variant never calls back into this method, so a retry cannot
			// open the alter-ip dialog again.
			if (inSameNetIp != null) {
				dt = confirmUnknownTypeWithoutAlertIp(targetIp, -1, targetMask, false, false);
			} else {
				String freeIp = null;

				int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
						Language.getString("error.com.addipprompt", "Alter IP?"), Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

				if (rv == JOptionPane.YES_OPTION) {
					if (Platform.isWindows()) {
						dt = addAdapterAddressWindows(currentUsedNai, targetIp, targetMask);
					} else {
						IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance().getSubnetInfo(targetIp, targetMask);

						List<String> list_usedIPs = new ArrayList<String>();

						// On every non-Windows platform the adapter info is cast to
						// LinuxNetworkAdapterInfo, so it must be of that type.
						try {
							freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo) currentUsedNai).getNi(), list_usedIPs);
						} catch (ExecutionException e) {
							// this means find free ip fail, be sure it is socket exception, then alter
							// route info and try again.
							if (e.getCause() instanceof SocketException && Platform.isLinux()) {
								rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
										Language.getString("error.com.addroutewhenconnectfail", "Alter route?"), Language.getString("hardware.family.name", "Device"),
										JOptionPane.YES_NO_OPTION);

								if (rv == JOptionPane.YES_OPTION) {
									boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);

									if (routeRet) {
										try {
											freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo) currentUsedNai).getNi(), list_usedIPs);
										} catch (ExecutionException e1) {
											// NOP
										}

									}
								}
							}
						}

						if (freeIp != null) {
							// findFreeIP reports the cases "all" (no available ip) and
							// "permission-error" through the returned string instead of an
							// address.
							if (freeIp.equals("all")) {
								new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
							} else if (freeIp.contains("permission-error")) {
								NetworkAdapterUtil.getInstance().processErrorCode(5);
							} else {
								int[] ret = NetworkAdapterUtil.getInstance().addAdapterAddress(currentUsedNai, freeIp, targetMask);

								// ret[0] == 0 means the address was added; any other code is
								// handed to processErrorCode and dt stays null.
								if (ret[0] == 0) {
									new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] { freeIp }, 1, 0).display();
									dt = confirmUnknownTypeWithoutAlertIp(targetIp, -1, targetMask, false, false);
								} else {
									NetworkAdapterUtil.getInstance().processErrorCode(ret[0]);
								}
							}
						}
					}
				}
			}
		}

		return dt;
	}

	private static DataTransfer addAdapterAddressWindows(NetworkAdapterInfoBase nai, String targetIP, String targetMsk) throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;

		INetworkAdapterUtil adapterUtil = NetworkAdapterUtil.getInstance();

		int[] result = adapterUtil.addAdapterAddress(nai, targetIP, targetMsk);

		if (result[0] == 0) {
			// result[1] packs the added address with the first octet in the lowest byte, so
			// 0x0101A8C0 prints as 192.168.1.1.
			String addedIP = String.format("%d.%d.%d.%d", (result[1] & 0xff), ((result[1] >> 8) & 0xff), ((result[1] >> 16) & 0xff), ((result[1] >> 24) & 0xff));
			new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] { addedIP }, 1, 0).display();

			dt = confirmUnknownTypeWithoutAlertIp(targetIP, -1, targetMsk, false, false);
		} else {
			// -2 is the only code that throws. Other codes are reported and null is returned.
			if (result[0] == -2) {
				new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
				throw new ExceptionAlreadyHandledException();
			} else {
				adapterUtil.processErrorCode(result[0]);
			}
		}

		return dt;
	}

	/**
	 * Alter the route info just like system command:<br>
	 * route add -net [netaddr] gw [ip] [eth]<br>
	 * And the params are using for the configure of the route info command.
	 * 
	 * @param subnetinfo
	 * @param nai
	 */
	private static boolean alterRouteInfo(IPV4Utils.SubnetInfo subnetinfo, NetworkAdapterInfoBase nai) {
		String netAddr = IPV4Utils.getInstance().toBitNumberFormat(subnetinfo.getNetworkAddress(), subnetinfo.getSubnetMask());
		List<String> list_ips = null;

		try {
			list_ips = nai.getIpaddrs(true);
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}

			return false;
		}

		if (list_ips != null && list_ips.size() > 0) {
			// the route info just like:
			// route add -net [netaddr] gw [ip] [eth]
			String[] cmds = new String[7];
			cmds[0] = "/sbin/route";
			cmds[1] = "add";
			cmds[2] = "-net";
			cmds[3] = netAddr;
			cmds[4] = "gw";
			// The adapter's first address becomes the gateway, which is why an empty address list
			// returns false.
			cmds[5] = list_ips.get(0);
			cmds[6] = nai.getName();

			try {
				// The command is passed as an array, so each argument reaches /sbin/route as is,
				// without a shell.
				Process process = Runtime.getRuntime().exec(cmds);

				// waitFor blocks until the command exits; a nonzero exit status counts as failure.
				if (process.waitFor() != 0) {
					return false;
				}
			} catch (IOException e) {
				return false;
			} catch (InterruptedException e) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Find out whether the ips of the input nai are contains in the same network
	 * with targetIP and targetMsk
	 * 
	 * @param nai
	 * @param targetIP
	 * @param targetMsk
	 * @return the ip of the nai in the same network with targetIP and targetMsk
	 */
	private static String checkInSameNet(NetworkAdapterInfoBase nai, String targetIP, String targetMsk) {
		String result = null;

		int dstAddr = IPV4Utils.getInstance().formatToInt(targetIP);
		int dstMsk = IPV4Utils.getInstance().formatToInt(targetMsk);

		List<String[]> cur_ips = null;

		try {
			cur_ips = nai.getAddrs();
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		}

		if (cur_ips != null) {
			for (int i = 0; i < cur_ips.size(); i++) {
				int srcAddr = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[0]);
				int srcMsk = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[1]);

				if ((srcAddr & srcMsk) == (dstAddr & dstMsk)) {
					result = cur_ips.get(i)[0];
					break;
				}
			}
		}

		return result;
	}

	/*
	 * Connects to the device over the LOGO!7 socket, the LOGO!8 socket and http at
	 * the same time. If all of them fail, offers to alter the ip address.
	 * 
	 * @param ip
	 * 
	 * @param port
	 * 
	 * @param mask
	 * 
	 * @return
	 * 
	 * @throws ExceptionAlreadyHandledException
	 */
	public static DataTransfer confirmUnknownType(String ip, int port, String mask, boolean showError, boolean ignoreDevice)
			throws ExceptionAlreadyHandledException {

		/*
		 * Create three threads to connect with LOGO!7 socket, LOGO!8 socket and http,
		 * then query them until one returns a connected data transfer or all of them
		 * failed.
		 */
		DataTransfer returnDt = null;

		ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
		ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice);
		ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);

		socketThread.start();
		socketLogo8Thread.start();
		httpThread.start();

		/* whether the thread has failed */
		boolean isSocketThreadFailed = false;
		boolean isSocketLogo8ThreadFailed = false;
		boolean isHttpThreadFailed = false;

		/*
		 * leave the loop when all of the threads failed
		 */
		while (true) {
			// Later checks overwrite earlier ones within a pass, so a connected LOGO!8 socket wins
			// over a connected LOGO!7 socket.
			if (socketThread.isConnected()) {
				returnDt = socketThread.getDt();
			}

			if (socketLogo8Thread.isConnected()) {
				returnDt = socketLogo8Thread.getDt();
			}

			/*
			 * the http data transfer is only used if the logo8 socket connection failed
			 */
			if (httpThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
				returnDt = httpThread.getDt();
			}

			/*
			 * if one of the return dt is not null, return it
			 */
			if (returnDt != null) {
				return returnDt;
			}

			// A thread that is still running counts as not failed. The loop therefore ends only
			// when one thread connects or all three have finished without connecting, polling
			// every 100 ms.
			isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
			isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
			isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();

			if (isSocketThreadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as an already handled exception without showing an
				// error.
				throw new ExceptionAlreadyHandledException();
			}
		}

		// show the alter ip dialog
		returnDt = alterIpAddress(ip, mask);

		return returnDt;
	}

	/**
	 * Same race and precedence as confirmUnknownType, but when all three fail it returns null
	 * instead of offering to alter the ip address. It is used right after an address was found or
	 * added.
	 */
	private static DataTransfer confirmUnknownTypeWithoutAlertIp(String ip, int port, String mask, boolean showError, boolean ignoreDevice)
			throws ExceptionAlreadyHandledException {
		DataTransfer returnDt = null;

		ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
		ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice);
		ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);

		socketThread.start();
		socketLogo8Thread.start();
		httpThread.start();

		/* whether the thread has failed */
		boolean isSocketThreadFailed = false;
		boolean isSocketLogo8ThreadFailed = false;
		boolean isHttpThreadFailed = false;

		/*
		 * if all of the threads failed, null is returned
		 */
		while (true) {
			if (socketThread.isConnected()) {
				returnDt = socketThread.getDt();
			}

			if (socketLogo8Thread.isConnected()) {
				returnDt = socketLogo8Thread.getDt();
			}

			/*
			 * the http data transfer is only used if the logo8 socket connection failed
			 */
			if (httpThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
				returnDt = httpThread.getDt();
			}

			/*
			 * if one of the return dt is not null, return it
			 */
			if (returnDt != null) {
				return returnDt;
			}

			isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
			isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
			isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();

			if (isSocketThreadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
		}

		return returnDt;
	}

	/**
	 * Returns true if a LOGO!7 socket connection to the ip can be opened. The
	 * opened connection is closed again.
	 * 
	 * @param ip
	 * @return
	 * @throws Exception
	 */
	public static boolean checkLogo7Reachable(String ip) throws Exception {
		DataTransfer returnDt = null;

		ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo7", false);

		socketThread.start();

		boolean isSocketThreadFailed = false;

		while (true) {
			if (socketThread.isConnected()) {
				returnDt = socketThread.getDt();
			}

			if (returnDt != null) {
				break;
			}

			isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();

			if (isSocketThreadFailed) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
		}

		// The connection is closed again so the check leaves no open port.
		if (returnDt != null) { // this means reachable
			// destroy the dt
			returnDt.closePort();
			returnDt = null;

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The thread to let the target http connection connect with the address and
	 * returns whether it can connect with it and the device type is designate type.
	 */
	private static class HttpCheckReachableThread extends Thread {
		private String ip2Check;
		private boolean isReachable;
		private boolean isConnected;
		private boolean isThreadFinished;

		private Class clazz;

		private HttpURLConnection connection;

		public HttpCheckReachableThread(String ip2Check, Class clazz) {
			this.ip2Check = ip2Check;
			this.clazz = clazz;
		}

		@Override
		public void run() {
			try {
				String urlStr = "http://".concat(ip2Check).concat("/");

				URL url = new URL(urlStr);

				connection = (HttpURLConnection) url.openConnection();
				// Both the connect and read phases give up after 5 seconds.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();

				int resCode = connection.getResponseCode();

				// isConnected is set only after a 200 response; any other code is treated like a
				// connection error.
				if (resCode != HttpURLConnection.HTTP_OK) {
					throw new IOException("connect exception");
				}

				isConnected = true;

				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				StringBuffer pageBuffer = new StringBuffer();
				String line;
				while ((line = br.readLine()) != null) {
					pageBuffer.append(line.trim());
				}

				br.close();
				br = null;

				// parse page buffer and get the mode, which sets the reachable flag
				parse(pageBuffer.toString());
			} catch (Exception e) {
				this.isConnected = false;
				this.isReachable = false;

				if (Global.debug) {
					e.printStackTrace();
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}

				this.isThreadFinished = true;
			}
		}

		private void parse(String html) {
			// Lines are trimmed and joined before matching, so the whole page is one line. If
			// logo_ms_state is missing, group(1) throws and run() records the page as not
			// connected.
			Pattern p = Pattern.compile("^.*logo_ms_state=\"\\s*(\\d+?)\\s*\".*$");
			Matcher m = p.matcher(html);

			m.find();

			String smode = m.group(1);
			int mode = Integer.parseInt(smode);

			// Any class other than Logo8SlaveDevice or Logo8Device is never reachable over http.
			if ((mode == Logo.SLAVE_DT_FLAG && (clazz == Logo8SlaveDevice.class)) || (mode == Logo.MASTER_DT_FLAG && (clazz == Logo8Device.class))) {
				this.isReachable = true;
			} else {
				this.isReachable = false;
			}
		}
	}

	public static boolean checkLogo8Reachable(String ip, Class clazz) throws ExceptionAlreadyHandledException {
		DataTransfer returnDt = null;

		ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo8", false);
		HttpCheckReachableThread httpThread = new HttpCheckReachableThread(ip, clazz);

		socketLogo8Thread.start();
		httpThread.start();

		boolean isSocketLogo8ThreadFailed = false;
		boolean isHttpThreadFailed = false;

		while (true) {
			if (socketLogo8Thread.isConnected()) {
				returnDt = socketLogo8Thread.getDt();

				if (returnDt != null) {
					try {
						// The LOGO!8 socket thread is expected to yield a TcpLogo8DataTransfer.
						int mode = ((TcpLogo8DataTransfer) returnDt).checkMasterSlaveMode();
						if (mode == Logo.SLAVE_DT_FLAG && (clazz == Logo8SlaveDevice.class) || (mode == Logo.MASTER_DT_FLAG && (clazz == Logo8Device.class))) {
							// Special handling for LOGO!8 and LOGO!8.FS devices and respective types
							if (returnDt.getRemoteHardware().getID() == 0x81 && (clazz == Logo8Device.class || clazz == Logo8SlaveDevice.class)) { return false; }
							if ((returnDt.getRemoteHardware().getID() == 0x60 && clazz == Logo8Update1Device.class) || clazz == Logo8Update1SlaveDevice.class) { return false; }
							return true;
						}

						return false;
					} catch (TransmissionFailedException e) {
						if (Global.debug) {
							e.printStackTrace();
						}
						return false;
					} finally {
						// destroy the dt
						returnDt.closePort();
						returnDt = null;
					}
				}
			}

			/*
			 * use the http check result if the logo8 socket connection failed
			 */
			if (httpThread.isConnected && httpThread.isThreadFinished && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
				return httpThread.isReachable;
			}

			isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
			isHttpThreadFailed = httpThread.isThreadFinished && !httpThread.isConnected;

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
}
