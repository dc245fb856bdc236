/*
 * Opens a DataTransfer to a device over a serial port, a raw socket, HTTP or HTTPS, or a host:port
 * dynamic DNS name, taking the connection parameters from the interface dialog or from stored
 * properties. Interactive requests run the connection attempt as a Callable under a
 * LogoProgressBar. Batch requests run the same logic on a plain thread through a FutureTask. For
 * sockets, four ConnectBM probe threads race and are polled every 100 ms. When all four fail, the
 * code can add an address on the local adapter in the target subnet, and on Linux a route too,
 * then probe again; static flags remember the user's answer to that offer across batch calls. Two
 * further checks report whether a device answers at an address, one of them also matching master
 * or slave mode.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.DoesNotTrust83CAException;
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
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class DataTransferManager {
	/**
	 * Set true once the user accepts the address-change prompt in alterIpAddressForBatchDownload;
	 * after that, later batch fallbacks add addresses without asking. Nothing in this class sets
	 * it back to false, so the answer lasts for the rest of the run.
	 */
	public static boolean isAlterIpAddressPassed = false;
	/**
	 * is rejected or not to alter IP address
	 */
	public static boolean isRejectAlterIpAddress = false;
	/**
	 * recently opened data transfers, cache mode
	 */
	public static Hashtable<String, DataTransfer> BM_DATATRANSFER = new Hashtable<String, DataTransfer>(); 
	
	/**
	 * The user has to specify the transfer mode before getting the data transfer.
	 * Throw the ExceptionAlreadyHandledException if users cancel the confirm transfer mode dialog.
	 */
	public static DataTransfer getDataTransfer() throws ExceptionAlreadyHandledException {
		// Shows the interface dialog when ConfirmBeforeComm allows it, shows error dialogs, passes
		// false for displayCopy2SD, and starts with no preset address or mask.
		return getDataTransfer(true, false, null, null);
	}
	
	public static DataTransfer getDataTransfer(String ip, String msk) throws ExceptionAlreadyHandledException {
		// With connectType "Unknown" the probe task throws ExceptionAlreadyHandledException before
		// trying any connection, so every path of this overload ends in that exception instead of
		// a transfer.
		return getDataTransfer(ip, msk, "Unknown", true, false);
	}
	
	public static DataTransfer getDataTransfer(String ip, String msk, String connectType) throws ExceptionAlreadyHandledException {
		return getDataTransfer(ip, msk, connectType, true, false);
	}
	
	public static DataTransfer getDataTransferWithoutError(String ip, String msk, String connectType) throws ExceptionAlreadyHandledException {
		// Same as the three-argument overload except that showError is false, so neither the
		// certificate dialog nor the unreachable-device dialog appears; failures still end in
		// ExceptionAlreadyHandledException.
		return getDataTransfer (ip, msk, connectType, false, false);
	}
	
	public static DataTransfer getDataTransferBatch(String ip, String msk, String connectType) throws ExceptionAlreadyHandledException, InterruptedException {
		// Passes both flags false; the batch path never shows the access-failure dialog and marks
		// the result as a batch download.
		return getDataTransferBatch(ip, msk, connectType, false, false);
	}
	
	public static DataTransfer getDataTransfer(boolean showError, boolean displayCopy2SD, String specifiedIp, String specifiedMsk) throws ExceptionAlreadyHandledException {
		// Specify parameters
		String portName = specifiedIp;
		String portType;
		String portMsk = specifiedMsk;
		boolean copyToSDCard;
		// User confirm data transfer mode and get connection parameters.
		if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true)){
			// Show interface selection panel
			AbstractInterfacePanel panel = new IndependentInterfacePanel(displayCopy2SD, getSocketParams(portName, portMsk));
			SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
			dlg.show();
			// Any dialog result other than OK aborts the whole request here with
			// ExceptionAlreadyHandledException before any connection is tried.
			if (dlg.getControlPanel().getResult() != ControlPanel.OK)
				throw new ExceptionAlreadyHandledException("User Canceled");
			// The dialog's values replace specifiedIp and specifiedMsk entirely.
			portName = panel.getConnectionAddress();
			portType = panel.getConnectionType();
			portMsk = panel.getConnectionMaskAddr();
			copyToSDCard = panel.isCopyToSdCard();
		} else {
			// Without the dialog, the stored PortTypeSelection picks the branch below. The mask
			// stays null except for Socket, and that matters because alterIpAddress returns null
			// at once for a null mask.
			portType = LogoProperties.instance().getProperty("PortTypeSelection");
			portMsk = null;
			copyToSDCard = LogoProperties.instance().getBooleanProperty("CopyToSDCard", false);
			if (portType.equals("SerialPortType"))
				portName = LogoProperties.instance().getProperty("port", "COM2");
			else if (portType.equals("Socket")) {
				portName = LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1");
				// get remote/target ip's mask
				portMsk = LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0");
			} else {
	        	// Every other stored type gets a host:port string built from DNSAddress and
	        	// DNSPort, which is the form the DynDNSType branch splits on the colon.
	        	portName = LogoProperties.instance().getProperty("DNSAddress", "") + ":"
	        			+ LogoProperties.instance().getProperty("DNSPort", "");
			}
		}
		// Only Socket addresses are validated here; serial port names and DNS names go straight to
		// the probe.
		if ("Socket".equals(portType) && (!IPAddressJTextField.isIPAddressLegal(portName))){
			new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			throw new ExceptionAlreadyHandledException();
		}
		// ignoreDevice is always false from this entry point. The private overload throws instead
		// of returning null, so the copy-to-SD flag and the type are applied to a live transfer.
		DataTransfer dt = getDataTransfer(portName, portMsk, portType, showError, false);
		if (dt != null) {
			dt.setCopyToSDCard(copyToSDCard);
			dt.setInterfaceType(portType);
		}
		return dt;
	}
	
	private static SocketParams getSocketParams(String ip, String mask) {
		return new SocketParams(ip, mask, null);
	}
	
	/**
	 * Runs the connection attempt as a Callable under a LogoProgressBar. It turns each outcome
	 * into a DataTransfer, DoesNotTrust83CAException for the certificate case, or
	 * ExceptionAlreadyHandledException for everything else.
	 */
	private static DataTransfer getDataTransfer(final String ip, final String mask, final String connectType, final boolean... bs) throws ExceptionAlreadyHandledException {
		Application app = Application.getInstance();
		final LogoProgressBar lpb = new LogoProgressBar(app.getWindow(), true);
		boolean showError, ignoreDevice;
		// bs holds showError and then ignoreDevice. With fewer than two flags they fall back to
		// true and false, though every caller in this class passes two.
		if (bs.length > 1) {
			showError = bs[0];
			ignoreDevice = bs[1];
		} else {
			showError = true;
			ignoreDevice = false;
		}
		DataTransfer dataTransfer = null;
		Callable<Object> callable = new Callable<Object>(){
			public DataTransfer call() throws Exception {
				// The Unknown type closes the progress bar itself before failing, because the
				// finally block below does not cover this path.
				if (connectType.equals("Unknown")) {
					lpb.dispose();
					throw new ExceptionAlreadyHandledException();
				}
				// HTTP types are served only from BM_DATATRANSFER, keyed by the address string,
				// which this class reads but never fills. A cache hit skips the pause and the flag
				// setting below. An HTTP type with no cache entry matches none of the branches in
				// the else part, leaves dt null and ends in the access-failure error.
				if ((connectType.equals("HttpType") || connectType.equals("HttpType84"))
						&& BM_DATATRANSFER.get(ip) != null && BM_DATATRANSFER.get(ip) instanceof AbstractHttpDataTransfer) {
					lpb.dispose();
					return BM_DATATRANSFER.get(ip);
				} else {
					DataTransfer dt = null;
					try {
						if (connectType.equals("SerialPortType")) {
							dt = SerialPortDataTransfer.openConnection(ip, showError, ignoreDevice);
						} else if (connectType.equals("DynDNSType")) {
				        	int portNr = -1;
				        	// Example: "host:8080" gives portNr 8080, while "host" alone or a
				        	// non-numeric port such as "host:x" keeps -1, which is passed on
				        	// unchanged.
				        	String dnsAddr[] = ip.split(":");
				        	if (dnsAddr.length == 2) {
					        	try {
									portNr = Integer.parseInt(dnsAddr[1].trim());
								} catch (Exception e) {
								}
				        	}
				        	// Name resolution throws for an unknown host; the catch below handles
				        	// that and leaves dt null. Only the first resolved address is tried.
				        	InetAddress[] addresses = InetAddress.getAllByName(dnsAddr[0].trim());
				        	if (addresses.length > 0)
				        		dt = getDynDnsHttpDataTransfer(addresses[0].getHostAddress(), portNr, false, ignoreDevice);
				        } else if (connectType.equals("Socket")){
				        	// dt = null if the device can't be reached
				        	dt = confirmUnknownType(ip, -1, mask, showError, ignoreDevice);
				        }
					} catch (Exception ex) {
						// Other failures are only printed; the task then returns null and the
						// outer code reports the device as unreachable. The certificate exception
						// is rethrown so that it reaches the ExecutionException handler.
						ex.printStackTrace();
						if (ex instanceof DoesNotTrust83CAException) {
							throw ex;
						}
					} finally {
						// The one-second pause applies to serial, socket and failed attempts
						// alike, including dt == null, and it happens before the progress bar is
						// closed.
						if (!(dt instanceof AbstractHttpDataTransfer)) {// no need to sleep for http data transfers
							Thread.sleep(1000);
						}
						lpb.dispose();
					}
					if (dt != null) {
						// The connect type is stored on the transfer and batch mode is cleared,
						// which marks it as an interactive connection.
						dt.setInterfaceType(connectType);
						dt.setBatchDownload(false);
					}
					return dt;
				}
			}
		};
		lpb.display(callable);
		try {
			// An interrupt leaves dataTransfer null, so it ends in the access-failure handling at
			// the bottom rather than in a separate cancel path.
			dataTransfer = (DataTransfer) lpb.getResult();
		} catch (InterruptedException e) {
			//ok, cancel connecting
			e.printStackTrace();
		} catch (ExecutionException e) {
			// The certificate failure is shown only when showError is set, and it is rethrown as a
			// new DoesNotTrust83CAException.
			if (e.getCause() instanceof DoesNotTrust83CAException) {
				if (showError) {
					new LogoError(null, "extra.transfer.doesnottrust83ca", "Does not trust 8.3 product CA, can't access the remote device.", JOptionPane.ERROR_MESSAGE).display();
				}
				throw new DoesNotTrust83CAException();
			} else if ((e.getCause() instanceof ExceptionAlreadyHandledException && !e.getMessage().contains("connect-fail-again"))
					|| e.getCause() instanceof CancellationException )
				throw new ExceptionAlreadyHandledException();
			else if (!(e.getCause() instanceof ExceptionAlreadyHandledException)) {
				// Other causes are printed and fall through with a null result, which then ends in
				// the access-failure error.
				e.printStackTrace();
			}
		} catch (CancellationException e) {
			// A CancellationException thrown directly by getResult becomes
			// ExceptionAlreadyHandledException without any dialog.
			throw new ExceptionAlreadyHandledException();
		}
		// Every path that reaches here without a transfer ends in
		// ExceptionAlreadyHandledException, so this method never returns null.
		if (dataTransfer == null) {
			if (showError) {
				new LogoError(null, "extra.transfer.accessRemoteDevice", "Can't access the remote device.", JOptionPane.ERROR_MESSAGE).display();
			}
			throw new ExceptionAlreadyHandledException();
		}
		return dataTransfer;
	}
	
	/**
	 * Tries HTTPS first through HttpsDataTransferManager. It falls back to plain HTTP on the same
	 * address and port only when HTTPS fails with ExceptionAlreadyHandledException. If both fail,
	 * null is returned, and both attempts pass false for showError.
	 */
	private static DataTransfer getDynDnsHttpDataTransfer(String ipAdress, int portNr, boolean showError, boolean ignoreDevice) {
		DataTransfer dt = null;
		try {
			dt = HttpsDataTransferManager.getInstance().getHttpsDataTransfer(ipAdress, portNr, false, ignoreDevice);
		} catch (ExceptionAlreadyHandledException e) {
			e.printStackTrace();
			try {
				// try http
				dt = HttpDataTransfer.openConnection(ipAdress, portNr, false, ignoreDevice);
			} catch (ExceptionAlreadyHandledException e1) {
				e1.printStackTrace();
			}
		}
		return dt;
	}
	
	/**
	 * alter new ip address, before this function be performed, the connection is fail
	 * return null if fail to alter new ip address
	 */
	private static DataTransfer alterIpAddress(String targetIp, String targetMask) throws ExceptionAlreadyHandledException {
		// Returns null for a null mask, a target already in the adapter's subnet, a declined
		// prompt, a failed add, or a repeated probe that finds nothing.
		DataTransfer dt = null;
		// check target host whether same net with local machine
		if (targetMask == null)
			return null;
		NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		// The adapter recorded by Application must still be present; if it is not, an error is
		// shown and the request aborts before any address is added.
		if (!NetworkAdapterUtil.getInstance().checkNIAvailable(currentUsedNai)) {
			new LogoError(null, "native.error.envchanged", "env changes are detected.", JOptionPane.ERROR_MESSAGE).display();
			throw new ExceptionAlreadyHandledException();
		}
		// The add-address offer is made only when the target lies outside every subnet on the
		// current adapter. If it is inside one, null is returned, since probing in that subnet has
		// already failed.
		if (currentUsedNai != null && targetMask != null && targetIp != null && checkInSameNet(currentUsedNai, targetIp, targetMask) == null) {
			String freeIp = null;
			int rv = new LogoError(null, "error.com.addipprompt", "hardware.family.name",
					JOptionPane.WARNING_MESSAGE, LogoError.YES_NO).display();
			// Only a prompt result of 2 continues; any other result returns null and changes
			// nothing.
			if (rv == 2) {
				if (Platform.isWindows()) {
					// On Windows the native helper chooses the address. Other platforms search for
					// a free address themselves below.
					dt = addAdapterAddressWindows(currentUsedNai, targetIp, targetMask);
				} else {// add address for linux and mac
					// The non-Windows path casts the adapter info to the Linux type to reach its
					// interface for the free-address search; list_usedIPs starts empty and is
					// handed to findFreeIP.
					IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance().getSubnetInfo(targetIp, targetMask);
					List<String> list_usedIPs = new ArrayList<String>();
					try {
						// check exist IP address
						freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
					} catch (ExecutionException e) {
						// A SocketException cause on Linux is treated as a missing route. The user
						// may add one with alterRouteInfo, and the search is then retried once; a
						// second failure is ignored and freeIp stays null.
						if (e.getCause() instanceof SocketException && Platform.isLinux()) {//  no route
							rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
									Language.getString("error.com.addroutewhenconnectfail", "Alter route?"),
									Language.getString("hardware.family.name","Device"),
			                        JOptionPane.YES_NO_OPTION);
							if (rv == JOptionPane.YES_OPTION) {
								boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);
								if (routeRet) {
									try {
										// check error list again
										freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
									} catch (ExecutionException ex) {
									}
								}
							}
						}
					}
					if (freeIp != null) { // get unused IP from subnet
						// findFreeIP reports its outcome in the string: "all" means the subnet has
						// no free address, any string containing "permission-error" means the
						// command was refused, and anything else is the address to add.
						if (freeIp.equals("all")) {
							new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
						} else if (freeIp.contains("permission-error")) {
							NetworkAdapterUtil.getInstance().processErrorCode(5);// non-root permission to execute command
						} else {
							int[] ret = NetworkAdapterUtil.getInstance().addAdapterAddress(currentUsedNai, freeIp, targetMask);
							// A status of 0 means success: the new address is announced and the
							// target is probed again with confirmUnknownTypeWithoutAlertIp, which
							// cannot lead to another address change.
							if (ret[0] == 0) {
								new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] {freeIp}, JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
								dt = confirmUnknownTypeWithoutAlertIp(targetIp, -1, targetMask, false, false);
							} else {
								NetworkAdapterUtil.getInstance().processErrorCode(ret[0]);
							}
						}
					}
				}
			}
		}
		return dt;
	}

	/**
	 * Asks the native adapter helper to add an address in the target's subnet. result[0] is a
	 * status, and result[1] is the added IPv4 address packed with its first octet in the lowest
	 * byte.
	 */
	private static DataTransfer addAdapterAddressWindows(
			NetworkAdapterInfoBase nai, String targetIP, String targetMsk) throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		INetworkAdapterUtil adapterUtil = NetworkAdapterUtil.getInstance();
		int[] result = adapterUtil.addAdapterAddress(nai, targetIP, targetMsk);
		if (result[0] == 0) {
			String addedIP = String.format("%d.%d.%d.%d",
					result[1]&0xff,
				    (result[1]>>8)&0xff,
				    (result[1]>>16)&0xff,
				    (result[1]>>24)&0xff);
			new LogoError(Application.getInstance().getApplicationSurface(),
					"error.com.addipsucc", "success add ip %", new String[]{addedIP}, JOptionPane.INFORMATION_MESSAGE, LogoError.OK).displayInEDT();
			// After a successful add, the target is probed once more without any further address
			// change, and a null from that probe is returned as it is.
			dt = confirmUnknownTypeWithoutAlertIp(targetIP, -1, targetMsk, false, false);
		} else {
			// Status -2 aborts with a no-free-address message. Other non-zero statuses go to
			// processErrorCode, and the method then returns null unless that call throws.
			if (result[0] == -2) {// Use existing IP, but maybe reach max IP number 2 error
				new LogoError(Application.getInstance().getApplicationSurface(),
						Language.getString("native.error.noavailableip", "no available ip address.")).displayInEDT();
				throw new ExceptionAlreadyHandledException();
			}
			adapterUtil.processErrorCode(result[0]);
		}
		return dt;
	}

	/**
	 * Adds a route to the target network through the adapter's first address by running
	 * /sbin/route. Returns true only when the command exits with 0, and false when the adapter has
	 * no addresses or on an I/O error or an interrupt.
	 */
	private static boolean alterRouteInfo(IPV4Utils.SubnetInfo subnetinfo, NetworkAdapterInfoBase nai) {
		// toBitNumberFormat combines the network address and the mask into the single argument
		// that follows -net.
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
			// The command is passed as an array, so no shell parses it. The gateway is the first
			// entry of getIpaddrs(true), and the device is the adapter name.
			String [] cmds = {"/sbin/route", "add", "-net", netAddr, "gw",
					list_ips.get(0),
					nai.getName()};
			Process process;
			try {
				process = Runtime.getRuntime().exec(cmds);
				// waitFor blocks the calling thread until the route command exits.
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
	 * return the local host ip if the two hosts (local and target host) was in the same net, otherwise null
	 */
	private static String checkInSameNet(NetworkAdapterInfoBase nai, String targetIP, String targetMsk) {
		String result = null;
		int dstAddr = IPV4Utils.getInstance().formatToInt(targetIP);
		int dstMsk = IPV4Utils.getInstance().formatToInt(targetMsk);
		List<String []> cur_ips = null;
		try {
			cur_ips = nai.getAddrs();
		} catch (IOException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
		}
		if (cur_ips != null) {
			for (int i = 0; i < cur_ips.size(); i++) {// check both same net between the local machine and target host
				int srcAddr = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[0]);
				int srcMsk = IPV4Utils.getInstance().formatToInt(cur_ips.get(i)[1]);
				// Each side is masked with its own mask, so the test compares the two network
				// parts and does not require the masks to be equal.
				if ((srcAddr&srcMsk) == (dstAddr&dstMsk)) {
					result = cur_ips.get(i)[0];
					return result;
				}
			}
		}
		return result;
	}
	
	// if cannot confirm the device type, return null
	public static DataTransfer confirmUnknownType(String ip, int port, String mask, boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
		// Races four probe threads on the same address: SocketLogo7, SocketLogo8 with the mask,
		// HttpType and AllHttpsType. The loop polls every 100 ms and returns the first accepted
		// transfer without waiting for the other probes.
		DataTransfer returnDt = null;
        ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice); 
        socketLogo8Thread.setMask(mask);
        ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);
        ThreadTasks.ConnectBM httpsThread = new ThreadTasks.ConnectBM(ip, port, "AllHttpsType", ignoreDevice);
        
        socketThread.start();
        socketLogo8Thread.start();

        httpThread.start();
        
        httpsThread.start();
        
        boolean isSocketThreadFailed = false;
        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;
        boolean isHttpsThreadFailed = false;
        boolean isHttpThreadNotTurst83CA = false;
        // Later checks overwrite earlier ones, so within one poll SocketLogo8 wins over
        // SocketLogo7 and HTTPS wins over HTTP. HTTP results are accepted only after the
        // SocketLogo8 probe has finished without connecting, so a device that answers on both is
        // taken as a socket device.
        while (true) {
        	if (socketThread.isConnected()) {
        		returnDt = socketThread.getDt();
        	}
        	if (socketLogo8Thread.isConnected()) {
        		returnDt = socketLogo8Thread.getDt();
        	}
        	if (httpThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpThread.getDt();
        	}
        	if (httpsThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpsThread.getDt();
        	}
        	if (returnDt != null) {
        		return returnDt;
        	}
        	
        	isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
        	isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
        	
        	isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();
        	isHttpsThreadFailed = httpsThread.isThreadFinished() && !httpsThread.isConnected();
        	// The certificate case is detected as soon as the HTTPS probe finishes with
        	// NOT_TRUST_83CA. It is thrown at once, even while other probes still run, unless a
        	// transfer was already accepted in this poll.
        	isHttpThreadNotTurst83CA = httpsThread.isThreadFinished() && httpsThread.getErrorCode()== Global.ConnectBMErrorCode.NOT_TRUST_83CA;
        	
        	// The loop ends only when all four probes have finished without a connection and no
        	// certificate error is pending.
        	if (isSocketThreadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed && isHttpsThreadFailed && !isHttpThreadNotTurst83CA) {
        		break;
        	}
        	
        	if (isHttpThreadNotTurst83CA) {
        	    throw new DoesNotTrust83CAException();
            }
        	
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt during the pause aborts with ExceptionAlreadyHandledException
				// instead of passing on InterruptedException.
				throw new ExceptionAlreadyHandledException();
			}
        }
        
        // if we goes here means that none of the configured connection types succeeded!
    	
        // alter IP only when the target IP is not in the same net with local machine
        returnDt = alterIpAddress(ip, mask);

        return returnDt;
	}
	
	// if cannot confirm the device type, return null
	private static DataTransfer confirmUnknownTypeWithoutAlertIp(String ip, int port, String mask, boolean showError, boolean ignoreDevice)
			throws ExceptionAlreadyHandledException {
		// Same race as confirmUnknownType, but run after an address was added. The socket probes
		// get maximum thread priority and HTTPS gets minimum, the certificate error is raised only
		// after all four probes have finished, and there is no address-change fallback, so failure
		// returns null.
		DataTransfer returnDt = null;
        ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice); 
        socketLogo8Thread.setMask(mask);
        ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);
        ThreadTasks.ConnectBM httpsThread = new ThreadTasks.ConnectBM(ip, port, "AllHttpsType", ignoreDevice);
        
        // Priorities are only scheduling hints to the JVM; which probe wins is decided by the
        // acceptance order in the loop below.
        socketThread.setPriority(Thread.MAX_PRIORITY);
        socketLogo8Thread.setPriority(Thread.MAX_PRIORITY);
        httpsThread.setPriority(Thread.MIN_PRIORITY);
        
        socketThread.start();
        socketLogo8Thread.start();

        httpThread.start();
        
        httpsThread.start();
        
        boolean isSocketThreadFailed = false;
        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;
        boolean isHttpsThreadFailed = false;
        boolean isHttpThreadNotTurst83CA = false;
        while (true) {
        	if (socketThread.isConnected()) {
        		returnDt = socketThread.getDt();
        	}
        	if (socketLogo8Thread.isConnected()) {
        		returnDt = socketLogo8Thread.getDt();
        	}
        	if (httpThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpThread.getDt();
        	}
        	if (httpsThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpsThread.getDt();
        	}
        	if (returnDt != null) {
        		return returnDt;
        	}
        	
        	isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
        	isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
        	
        	isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();
        	isHttpsThreadFailed = httpsThread.isThreadFinished() && !httpsThread.isConnected();
        	
        	isHttpThreadNotTurst83CA = httpsThread.isThreadFinished() && httpsThread.getErrorCode()== Global.ConnectBMErrorCode.NOT_TRUST_83CA;
        	
        	if (isSocketThreadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed && isHttpsThreadFailed) {
        		break;
        	}
        	
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
        }
        
        // if we goes here means that none of the configured connection types succeeded!
        if (isHttpThreadNotTurst83CA) {
            // All probes have failed at this point, and the HTTPS probe's certificate error is
            // thrown in place of returning null.
            throw new DoesNotTrust83CAException();
        }
        
        return returnDt;
    }
	
	/**
	 * Probes only the SocketLogo7 path and waits until it connects or finishes. A connected
	 * transfer is closed at once, so the call reports reachability and keeps no port open.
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
        		returnDt = null;
        		break;
        	}
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is reported as ExceptionAlreadyHandledException, which the throws
				// Exception clause allows.
				throw new ExceptionAlreadyHandledException();
			}
        }
        
        if (returnDt != null) {
			returnDt.closePort();
			returnDt = null;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Fetches the device's root page over plain HTTP and decides from its logo_ms_state attribute
	 * whether the device runs in the master or slave mode expected for clazz. The polling thread
	 * reads the three flags directly, and isThreadFinished is set in finally on every outcome.
	 */
	private static class HttpCheckReachableThread extends Thread {
		private boolean isReachable;
		private boolean isConnected;
		private boolean isThreadFinished;
		private HttpURLConnection connection;
		private String ip2Check;
		private Class clazz;
				
		public HttpCheckReachableThread(String ip2Check, Class clazz) {
			this.ip2Check = ip2Check;
			this.clazz = clazz;
		}

		public void run() {
			try {
				// The URL has no port, so HTTP's default port 80 and the path / are used; this
				// check never uses HTTPS.
				String urlStr = "http://".concat(ip2Check).concat("/");
			    URL url = new URL(urlStr);
			    connection = (HttpURLConnection) url.openConnection();
			    // The five-second connect and read limits bound how long the poller in
			    // checkLogo8Reachable can wait on this thread.
			    connection.setConnectTimeout(5000);
			    connection.setReadTimeout(5000);
			    
			    connection.connect();
			    
			    int resCode = connection.getResponseCode();
			    // A response other than 200 is thrown into the catch below and counts as a failed
			    // check.
			    if (resCode != HttpURLConnection.HTTP_OK) {
						throw new IOException("connect exception");
			    }
			    
			    // isConnected becomes true before the body is read; a later read or parse failure
			    // sets it back to false in the catch.
			    isConnected = true;
			    
			    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        StringBuffer pageBuffer = new StringBuffer();
		        
		        String line = null;
		        while((line = br.readLine()) != null) { // read line by line
		        	// Lines are trimmed and joined without separators, so the whole page becomes
		        	// one line and the anchored pattern in parse can match across it.
		        	pageBuffer.append(line.trim());
		        }
		        
		        br.close();
		        br = null;
			    
		        parse(pageBuffer.toString());
			} catch (Exception e) {
				isConnected = false;
				isReachable = false;
				if (Global.debug) {
					e.printStackTrace();
				}
				// The return still runs the finally block, so isThreadFinished is set on failures
				// too.
				return;
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				isThreadFinished = true;
			}
		}

		private void parse(String html) {
			// Example: a page containing logo_ms_state=" 7 " gives group "7", which is parsed as
			// mode 7. If the attribute is missing, find fails, group throws IllegalStateException,
			// and run catches it as a failed check.
			Pattern p = Pattern.compile("^.*logo_ms_state=\"\\s*(\\d+?)\\s*\".*$");
			Matcher m = p.matcher(html);
			m.find();
			String smode = m.group(1);
			int mode = Integer.parseInt(smode);
			// The result is reachable only for the slave flag with Logo8SlaveDevice or the master
			// flag with Logo8Device; any other class gives false.
			if ((mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class) ||
					(mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class)) {
				isReachable = true;
			} else {
				isReachable = false;
			}
		}
	}
	
	/**
	 * Runs a SocketLogo8 probe and the HTTP page check in parallel. A socket connection decides
	 * the answer; the HTTP answer counts only after the socket probe has finished without
	 * connecting, and both failing gives false.
	 */
	public static boolean checkLogo8Reachable(String ip, final Class clazz) throws ExceptionAlreadyHandledException {
		DataTransfer returnDt = null;
		int mode;
		// socket and http checks are started together
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, -1, "SocketLogo8", false); 
        final HttpCheckReachableThread httpThread = new HttpCheckReachableThread(ip, clazz);
        
        socketLogo8Thread.start();
        
        httpThread.start();
        
        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;
        while (true) {
        	if (socketLogo8Thread.isConnected()) {
        		returnDt = socketLogo8Thread.getDt();
        		if (returnDt != null) {
        			try {
        				// The mode is read over the open socket and must match clazz in the same
        				// way as in HttpCheckReachableThread.parse.
        				mode = ((TcpLogo8DataTransfer)returnDt).checkMasterSlaveMode();
        				if ((mode == Logo.SLAVE_DT_FLAG && clazz == Logo8SlaveDevice.class) ||
        						(mode == Logo.MASTER_DT_FLAG && clazz == Logo8Device.class)) {
        					// A matching mode is still rejected for hardware ID 129 when clazz is
        					// Logo8Device or Logo8SlaveDevice.
        					if (returnDt.getRemoteHardware().getID() == 129 && (clazz == Logo8Device.class|| clazz == Logo8SlaveDevice.class)) {
        						return false;
        					}
        					if ((returnDt.getRemoteHardware().getID() == 96 && clazz == Logo8Update1Device.class) || clazz == Logo8Update1SlaveDevice.class) {
        						return false;
        					}
        					return true;
        				} else {
        					return false;
        				}
        			} catch (TransmissionFailedException e) {
        				if (Global.debug) {
        					e.printStackTrace();
        				}
        				// A transmission failure during the mode query counts as unreachable.
        				return false;
        			} finally {
        				// The port is closed on every exit from this block, including the returns
        				// above, so the check leaves no connection open.
        				returnDt.closePort();
						returnDt = null;
        			}
        		}
        	}
        	// The HTTP answer is used only after its thread has finished with a connection and the
        	// socket probe has finished without one.
        	if (httpThread.isConnected && httpThread.isThreadFinished && 
        			socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		return httpThread.isReachable;
        	}
        	isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
        	isHttpThreadFailed = httpThread.isThreadFinished && !httpThread.isConnected;
        	// If either side is still running, the loop sleeps 100 ms and polls again.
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
	
	/**
	 * Batch counterpart of the interactive getDataTransfer. It has no progress bar and no
	 * access-failure dialog; the task runs on a new thread through a FutureTask while the caller
	 * blocks on get, and InterruptedException reaches the caller.
	 */
	private static DataTransfer getDataTransferBatch(final String ip, final String mask,
			final String connectType, final boolean... bs)
			throws ExceptionAlreadyHandledException, InterruptedException {
		boolean showError, ignoreDevice;
		if (bs.length > 1) {
			showError = bs[0];
			ignoreDevice = bs[1];
		} else {
			showError = true;
			ignoreDevice = false;
		}
		DataTransfer dataTransfer = null;
		Callable<Object> callable = new Callable<Object>(){
			public DataTransfer call() throws Exception {
				// Unknown fails at once, and HTTP types are served only from BM_DATATRANSFER, as
				// in the interactive path.
				if (connectType.equals("Unknown")) {
					throw new ExceptionAlreadyHandledException();
				}
				if ((connectType.equals("HttpType") || connectType.equals("HttpType84"))
						&& BM_DATATRANSFER.get(ip) != null && BM_DATATRANSFER.get(ip) instanceof AbstractHttpDataTransfer) {
					return BM_DATATRANSFER.get(ip);
				} else {
					DataTransfer dt = null;
					try {
						if (connectType.equals("SerialPortType")) {
							dt = SerialPortDataTransfer.openConnection(ip, showError, ignoreDevice);
						} else if (connectType.equals("DynDNSType")) {
				        	int portNr = -1;
				        	String dnsAddr[] = ip.split(":");
				        	if (dnsAddr.length == 2) {
					        	try {
									portNr = Integer.parseInt(dnsAddr[1].trim());
								} catch (Exception e) {
								}
				        	}
				        	InetAddress[] addresses = InetAddress.getAllByName(dnsAddr[0].trim());
				        	if (addresses.length > 0)
				        		dt = getDynDnsHttpDataTransfer(addresses[0].getHostAddress(), portNr, false, ignoreDevice);
				        } else if (connectType.equals("Socket")){
				        	// dt = null if the device can't be reached
				        	dt = confirmUnknownType(ip, -1, mask, showError, ignoreDevice, isAlterIpAddressPassed);
				        }
					} catch (InterruptedException ie) {
						// InterruptedException from the Socket branch or from the pause is
						// rethrown, so ft.get reports it as the cause of an ExecutionException.
						throw ie;
					} catch (DoesNotTrust83CAException exception) {
						throw exception;
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (!(dt instanceof AbstractHttpDataTransfer)) {// no need to sleep for http data transfers
							// Same one-second pause as the interactive path, skipped for HTTP
							// transfers.
							Thread.sleep(1000);
						}
					}
					if (dt != null) {
						dt.setInterfaceType(connectType);
						// Marks the transfer as a batch download, which is the one flag that
						// differs from the interactive path.
						dt.setBatchDownload(true);
					}
					return dt;
				}
			}
		};
		FutureTask<Object> ft = new FutureTask<Object>(callable);
		// Each request gets a new unnamed thread, and ft.get blocks this thread until that thread
		// ends.
		new Thread(ft).start();
		try {
			dataTransfer = (DataTransfer) ft.get();
			if (dataTransfer instanceof AbstractHttpDataTransfer) {
				// For HTTP transfers, getDeviceType is called on the waiting thread before the
				// transfer is returned.
				dataTransfer.getDeviceType();
			}
		} catch (InterruptedException e) {
			// Interrupting the waiting thread itself propagates as InterruptedException instead of
			// being mapped to ExceptionAlreadyHandledException.
			throw e;
		} catch (ExecutionException e) {
			if (Objects.nonNull(e.getCause()) && e.getCause() instanceof DoesNotTrust83CAException) {
				// Unlike the interactive path, the original certificate exception object is
				// rethrown and no dialog is shown.
				throw (DoesNotTrust83CAException)e.getCause();
			} else if ((e.getCause() instanceof ExceptionAlreadyHandledException && !e.getMessage().contains("connect-fail-again"))|| e.getCause() instanceof CancellationException )
				throw new ExceptionAlreadyHandledException();
			else if (!(e.getCause() instanceof ExceptionAlreadyHandledException)) {
				e.printStackTrace();
			}
		} catch (CancellationException e) {
			throw new ExceptionAlreadyHandledException();
		}
		if (dataTransfer == null) {
			// A null result always becomes ExceptionAlreadyHandledException without a dialog.
			throw new ExceptionAlreadyHandledException();
		}
		return dataTransfer;
	}
	
	public static DataTransfer confirmUnknownType(String ip, int port, String mask,
			boolean showError, boolean ignoreDevice, boolean isAlterIpAddressPassed)
					throws ExceptionAlreadyHandledException, InterruptedException {
		// Same four-probe race as the five-argument overload, with the thread priorities of
		// confirmUnknownTypeWithoutAlertIp, but the fallback is alterIpAddressForBatchDownload,
		// which consults the static flags.
		DataTransfer returnDt = null;
        ThreadTasks.ConnectBM socketThread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo7", ignoreDevice);
        ThreadTasks.ConnectBM socketLogo8Thread = new ThreadTasks.ConnectBM(ip, port, "SocketLogo8", ignoreDevice); 
        socketLogo8Thread.setMask(mask);
        ThreadTasks.ConnectBM httpThread = new ThreadTasks.ConnectBM(ip, port, "HttpType", ignoreDevice);
        ThreadTasks.ConnectBM httpsThread = new ThreadTasks.ConnectBM(ip, port, "AllHttpsType", ignoreDevice);
        
        socketThread.setPriority(Thread.MAX_PRIORITY);
        socketLogo8Thread.setPriority(Thread.MAX_PRIORITY);
        httpsThread.setPriority(Thread.MIN_PRIORITY);
        
        socketThread.start();
        socketLogo8Thread.start();

        httpThread.start();
        
        httpsThread.start();
        
        boolean isSocketThreadFailed = false;
        boolean isSocketLogo8ThreadFailed = false;
        boolean isHttpThreadFailed = false;
        boolean isHttpsThreadFailed = false;
        boolean isHttpThreadNotTurst83CA = false;
        while (true) {
        	if (socketThread.isConnected()) { // Logo7
        		returnDt = socketThread.getDt();
        	}
        	if (socketLogo8Thread.isConnected()) {// Logo8
        		returnDt = socketLogo8Thread.getDt();
        	}
        	if (httpThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpThread.getDt();
        	}
        	if (httpsThread.isConnected() && socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected()) {
        		returnDt = httpsThread.getDt();
        	}
        	if (returnDt != null) {
        		return returnDt;
        	}
        	
        	isSocketThreadFailed = socketThread.isThreadFinished() && !socketThread.isConnected();
        	isSocketLogo8ThreadFailed = socketLogo8Thread.isThreadFinished() && !socketLogo8Thread.isConnected();
        	
        	isHttpThreadFailed = httpThread.isThreadFinished() && !httpThread.isConnected();
        	isHttpsThreadFailed = httpsThread.isThreadFinished() && !httpsThread.isConnected();
        	isHttpThreadNotTurst83CA = httpsThread.isThreadFinished() && httpsThread.getErrorCode()== Global.ConnectBMErrorCode.NOT_TRUST_83CA;
        	
        	if (isSocketThreadFailed && isSocketLogo8ThreadFailed && isHttpThreadFailed && isHttpsThreadFailed && !isHttpThreadNotTurst83CA) {
        		break;
        	}
        	
        	if (isHttpThreadNotTurst83CA) {
        	    throw new DoesNotTrust83CAException();
            }
        	
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new ExceptionAlreadyHandledException();
			}
        }
        
        // alter IP only when the target IP is not in the same net with local machine
        returnDt = alterIpAddressForBatchDownload(ip, mask);
        return returnDt;
	}

	private static DataTransfer alterIpAddressForBatchDownload(String targetIp, String targetMask) throws ExceptionAlreadyHandledException, InterruptedException {
		// Batch counterpart of alterIpAddress that prompts at most once while the static flags
		// stay unchanged. A refusal sets isRejectAlterIpAddress, so later cross-subnet calls
		// return null. An acceptance sets isAlterIpAddressPassed, so later calls add addresses,
		// and on Linux routes, without asking.
		DataTransfer dt = null;
		// check target host whether same net with local machine
		if (targetMask == null)
			return null;
		NetworkAdapterInfoBase currentUsedNai = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		if (!NetworkAdapterUtil.getInstance().checkNIAvailable(currentUsedNai)) {
			// Unlike alterIpAddress, a missing adapter aborts here without an error dialog.
			throw new ExceptionAlreadyHandledException();
		}
		if (currentUsedNai != null && targetMask != null && targetIp != null) {
			// A target already in the adapter's subnet is probed again directly, where
			// alterIpAddress would return null.
			if (checkInSameNet(currentUsedNai, targetIp, targetMask) != null) {// Same net
					// use existing reachable ip address
					dt = confirmUnknownTypeWithoutAlertIp(targetIp, -1, targetMask, false, false);
			} else {
				String freeIp = null;
				// Accepted earlier in this run: the address is added without asking the user
				// again.
				if (isAlterIpAddressPassed && !isRejectAlterIpAddress) {
					if (Platform.isWindows()) {
						dt = addAdapterAddressWindowsWithoutDisplay(currentUsedNai, targetIp, targetMask);
					} else {// add address for linux and mac
						IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance().getSubnetInfo(targetIp, targetMask);
						List<String> list_usedIPs = new ArrayList<String>();
						try {
							// check exist IP address
							freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
						} catch (ExecutionException e) {
							// The route is added here without the confirm dialog that the
							// prompting branch shows.
							if (e.getCause() instanceof SocketException && Platform.isLinux()) {//  no route
								boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);
								if (routeRet) {
									try {
										// check error list again
										freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
									} catch (ExecutionException ex) {
										ex.printStackTrace();
									}
								}
							}
						}
						if (freeIp != null) { // get unused IP from subnet
							if (freeIp.equals("all")) {
								new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
							} else if (freeIp.contains("permission-error")) {
								NetworkAdapterUtil.getInstance().processErrorCode(5);// non-root permission to execute command
							} else {
								int[] ret = NetworkAdapterUtil.getInstance().addAdapterAddress(currentUsedNai, freeIp, targetMask);
								if (ret[0] == 0) {
									dt = confirmUnknownTypeWithoutAlertIp(targetIp, -1, targetMask, false, false);
								} else {
									NetworkAdapterUtil.getInstance().processErrorCode(ret[0]);
								}
							}
						}
					}
				} else if (!isRejectAlterIpAddress) {
					// First cross-subnet failure in this run: the same prompt as in
					// alterIpAddress, and the answer is stored in the static flags before anything
					// else happens.
					int rv = new LogoError(null, "error.com.addipprompt", "hardware.family.name",
							JOptionPane.WARNING_MESSAGE, LogoError.YES_NO).display();
					// Any result other than 2 is recorded as a refusal, so the prompt is not shown
					// again.
					if (rv != 2) {
						isRejectAlterIpAddress = true;
					} else {
						isAlterIpAddressPassed = true;
						if (Platform.isWindows()) {
							dt = addAdapterAddressWindowsWithoutDisplay(currentUsedNai, targetIp, targetMask);
						} else {// add address for linux and mac
							IPV4Utils.SubnetInfo subnetinfo = IPV4Utils.getInstance().getSubnetInfo(targetIp, targetMask);
							List<String> list_usedIPs = new ArrayList<String>();
							try {
								// check exist IP address
								freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
							} catch (ExecutionException e) {
								if (e.getCause() instanceof SocketException && Platform.isLinux()) {//  no route
									rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
											Language.getString("error.com.addroutewhenconnectfail", "Alter route?"),
											Language.getString("hardware.family.name","Device"),
					                        JOptionPane.YES_NO_OPTION);
									if (rv == JOptionPane.YES_OPTION) {
										boolean routeRet = alterRouteInfo(subnetinfo, currentUsedNai);
										if (routeRet) {
											try {
												// check error list again
												freeIp = subnetinfo.findFreeIP(((NetworkAdapterSuseUtil.LinuxNetworkAdapterInfo)currentUsedNai).getNi(), list_usedIPs);
											} catch (ExecutionException ex) {
											}
										}
									}
								}
							}
							if (freeIp != null) { // get unused IP from subnet
								if (freeIp.equals("all")) {
									new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
								} else if (freeIp.contains("permission-error")) {
									NetworkAdapterUtil.getInstance().processErrorCode(5);// non-root permission to execute command
								} else {
									int[] ret = NetworkAdapterUtil.getInstance().addAdapterAddress(currentUsedNai, freeIp, targetMask);
									if (ret[0] == 0) {
										// On non-Windows platforms, only this first accepted add
										// announces the new address; the adds in the
										// already-accepted branch show no success message.
										new LogoError(null, "error.com.addipsucc", "success add ip %", new String[] {freeIp}, JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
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
		}
		return dt;
	}

	private static DataTransfer addAdapterAddressWindowsWithoutDisplay(
			NetworkAdapterInfoBase nai, String targetIP, String targetMsk) throws ExceptionAlreadyHandledException {
		// Windows add for batch mode: same status handling as addAdapterAddressWindows but with no
		// success message. A -2 status still shows the no-free-address error and aborts.
		DataTransfer dt = null;
		INetworkAdapterUtil adapterUtil = NetworkAdapterUtil.getInstance();
		int[] result = adapterUtil.addAdapterAddress(nai, targetIP, targetMsk);
		if (result[0] == 0) {
			String.format("%d.%d.%d.%d",
					result[1]&0xff,
				    (result[1]>>8)&0xff,
				    (result[1]>>16)&0xff,
				    (result[1]>>24)&0xff);
			dt = confirmUnknownTypeWithoutAlertIp(targetIP, -1, targetMsk, false, false);
		} else {
			if (result[0] == -2) {// Use existing IP, but maybe reach max IP number 2 error
				new LogoError(Language.getString("native.error.noavailableip", "no available ip address.")).display();
				throw new ExceptionAlreadyHandledException();
			}
			adapterUtil.processErrorCode(result[0]);
		}
		return dt;
	}
}
