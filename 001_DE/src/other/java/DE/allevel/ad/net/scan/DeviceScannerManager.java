package DE.allevel.ad.net.scan;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.net.NetworkProject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * DeviceScannerManager is manager device scanner It handle scanner and
 * controller timer control the device scanner implement the scan devices
 * handling the binding address control timer to scan devices and uncheck
 * whether is already added devices
 */
public class DeviceScannerManager {

	/**
	 * Created lazily by the synchronized getInstance; the constructor is public, so other
	 * instances can still be made.
	 */
	private static DeviceScannerManager deviceScannerManager;

	/*
	 * deviceVector records the device info found by the scan.
	 */
	private Vector<DeviceInfo> deviceVector;
	private DeviceScanner scanner;

	private Timer deviceScanTimer;
	private TimerTask scanProcessTimerTask;
	private volatile boolean circleFinished = true;

	public DeviceScannerManager() {
		initialize();
	}

	/**
	 * Empties the old vector before replacing it, so a holder of an earlier getDeviceVector result
	 * sees it cleared.
	 */
	private void initialize() {
		// 1 init _device vector
		if (deviceVector != null) {
			deviceVector.removeAllElements();
		}

		deviceVector = new Vector<DeviceInfo>(10);

	}

	public static synchronized DeviceScannerManager getInstance() {
		if (deviceScannerManager == null) {
			deviceScannerManager = new DeviceScannerManager();
		}

		return deviceScannerManager;
	}

	public Vector<DeviceInfo> getDeviceVector() {
		return deviceVector;
	}

	/**
	 * get bind ipaddress
	 */
	public String getBindHostname() {
		NetworkAdapterInfoBase networkAdapterInfo = Application.getInstance()
				.getCurrentUsedNetworkAdapterInfo();

		List<String> list_ipaddrs = null;
		try {

			if (networkAdapterInfo != null
					&& (list_ipaddrs = networkAdapterInfo.getIpaddrs(true))
							.size() > 0) {

				return list_ipaddrs.get(0);
			}

		} catch (IOException e) {
			if (Global.debug)
				e.printStackTrace();
		}

		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			new LogoError(
					null,
					"os.hostname.error",
					"Ooops! Logo!Comfort can't find the hostname for your operation system.",
					2, 0).display();
		}

		return null;
	}

	/**
	 * A device already present (by equals) is removed and added again, so the newest instance is
	 * kept and moves to the end.
	 */
	public synchronized void addScannedDevice(DeviceInfo deviceInfo) {
		if (deviceVector != null && deviceInfo != null) {
			if (!deviceVector.contains(deviceInfo)) {
				deviceVector.addElement(deviceInfo);
			} else {
				if (deviceVector.removeElement(deviceInfo)) {
					deviceVector.addElement(deviceInfo);
				}
			}
		}
	}

	/**
	 * The handler gets a shallow snapshot, so devices added during processing do not change the
	 * list it walks.
	 */
	public void batchProcessScannedIpVector() {
		// 1 retrieve device from Vector
		@SuppressWarnings("unchecked")
		Vector<DeviceInfo> deviceVectorCopy = (Vector<DeviceInfo>) deviceVector
				.clone();
		// 2 use DeviceLinkedStatusHandler to store device in offline and online
		// mode
		DeviceLinkedStatusHandler.getInstance().processDeviceStatusPerLifeCycle(
				deviceVectorCopy);
	}

	/**
	 * Scans for devices on the current network
	 */
	public List<DeviceInfo> scan() {

		DeviceScanner ds = new DeviceScanner(getBindHostname(), false);
		ds.sendDatagram();
		return ds.receiveDatagramForOneTime();
	}

	/**
	 * Initializes the device scanner and timer.
	 * <p>
	 * It create and start device scanner first and after that create timer to
	 * scan and process each scanned device
	 */
	public void goOnline() {

		// 1 prepare the connect status handler and let it get ready
		DeviceLinkedStatusHandler.getInstance().startGoOnLineMode();

		NetworkProject.getInstance().setGoOnline(true);

		// 2 initialize scanner
		scanner = new DeviceScanner(getBindHostname(), true);

		// 3 start device scanner
		scanner.startDeviceScannerReceiver();

		// 4 create and init timer
		deviceScanTimer = new Timer(true);
		// Each cycle clears the list, queries, waits 1.5 s, queries again, checks reachability,
		// waits 1.5 s, then processes results. That is about 3 s of the 7 s period. The online
		// flag is checked between steps so going offline cancels the task.
		scanProcessTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Stays false while a cycle runs; goOffline waits on it, and finally always sets
				// it back.
				circleFinished = false;
				try {
					if (scanner == null) {
						circleFinished = true;
						this.cancel();
						return;
					}

					initialize();

					scanner.sendDatagram();

					// sleep 1.5s for check whether the device is reachable
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// send the query a second time
					scanner.sendDatagram();

					scanner.checkIsReachable(NetworkProject.getInstance()
							.getCheckedDeviceVector());

					System.out.println("Send message");
					System.gc();
					if (!NetworkProject.getInstance().isGoOnline()) {
						circleFinished = true;
						this.cancel();
						return;
					}

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					if (!NetworkProject.getInstance().isGoOnline()) {
						circleFinished = true;
						this.cancel();
						return;
					}

					System.out.println("Process Scaned IP");
					batchProcessScannedIpVector();

					System.gc();

					if (NetworkProject.getInstance().isGoOnline()) {
						return;
					}

					circleFinished = true;
					this.cancel();
					return;
				} finally {
					circleFinished = true;
				}
			}
		};
		// running every 7 seconds.
		deviceScanTimer.schedule(scanProcessTimerTask, 0, 7000);

	}

	/**
	 * goOffline is used to terminate timer and scan receiver thread
	 */
	public void goOffline() {

		// 1. when offline we have terminate timer
		if (deviceScanTimer != null) {
			deviceScanTimer.cancel();
			deviceScanTimer.purge();
			deviceScanTimer = null;
		}

		// 2.when offline we have stop device scanner
		if (scanner != null) {
			scanner.stopDeviceScannerReceiver();
			scanner.closeExecutorService();
		}
		if (scanner != null) {
			scanner.closeDatagramSocket();
		}
	
		NetworkProject.getInstance().setGoOnline(false);

		// Spins until the running cycle's finally sets circleFinished; the field is volatile so
		// that write becomes visible here.
		while (!circleFinished) {
			// This loop tries to synch the device manager go-offline, when
			// going offline.
			// since when we set goonline to false, the timer task can still
			// send device queries. So this loop delays the go-offline event
			// until the running scan cycle stops.
		}

		// The list is emptied only after the last cycle has ended, so no late result refills it.
		initialize();

		// 3. notify Device Link handler to go into off line mode
		DeviceLinkedStatusHandler.getInstance().startGoOfflineMode();
	}

	/**
	 * Timer task that lets the device scanner do a new scan.
	 */
	class DeviceScannerTimerTask extends TimerTask {
		@Override
		public void run() {

			if (scanner != null) {
				scanner.sendDatagram();
				scanner.checkIsReachable(NetworkProject.getInstance()
						.getCheckedDeviceVector());
			} else {
				cancel();
			}

			System.gc();

		}
	}

	/**
	 * Inner class DeviceBatchProcessingTimerTask
	 */
	class DeviceBatchProcessingTimerTask extends TimerTask {
		@Override
		public void run() {
			batchProcessScannedIpVector();
			System.gc();

		}
	}

}
