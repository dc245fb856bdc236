/*
 * Finds devices on the network by sending discovery datagrams through a DeviceScanner and
 * collecting the answers in a shared device list. A one-shot scan runs on the caller's thread and
 * returns that list. goOnline instead starts a repeating timer cycle: it resets the lists, sends
 * two datagrams, checks reachability and passes a copy of the found devices to
 * DeviceLinkedStatusHandler. goOffline stops the cycle and waits for a running one to end.
 * addScannedDevice adds each newly answering device, skips repeats with the same IP and MAC, and
 * mirrors new devices into the table passed to scan.
 */
package DE.allevel.ad.net.scan;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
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

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DeviceScannerManager {

	/**
	 * Created lazily by getInstance, but the constructor is public, so separate instances can
	 * still be made.
	 */
	private static DeviceScannerManager deviceScannerManager;
	
	/**
	 * Replaced by a new vector on every initialize, so a caller holding an older reference keeps a
	 * list that has been emptied.
	 */
	private Vector<DeviceInfo> deviceVector;
	
	private Vector<DeviceInfo> deviceScanVector;
	
	private DeviceScanner scanner;
	
	private Timer deviceScanTimer;
	
	private TimerTask scanProcessTimerTask;
	
	/**
	 * True whenever no online cycle is running. It is volatile so that writes from the timer
	 * thread are seen by the thread spinning in goOffline.
	 */
	private volatile boolean circleFinished = true;
	
	public DeviceScannerManager(){
		initialize();
	}
	
	/**
	 * The old vectors are emptied before they are replaced, so any code still holding them sees
	 * empty lists rather than stale devices.
	 */
	private void initialize(){
		if(deviceVector != null){
			deviceVector.removeAllElements();
		}
		deviceVector = new Vector<DeviceInfo>(10);

		if(deviceScanVector != null){
			deviceScanVector.removeAllElements();
		}
		deviceScanVector = new Vector<DeviceInfo>(10);
	}
	
	public synchronized static DeviceScannerManager getInstance(){
		if(deviceScannerManager == null){
			deviceScannerManager = new DeviceScannerManager();
		}
		
		return deviceScannerManager;
	}
	
	public Vector<DeviceInfo> getDeviceVector(){
		return 	deviceVector;
	}
	
	public Vector<DeviceInfo> getDeviceScanVector(){
		return 	deviceScanVector;
	}
	
	/**
	 * Uses the first IP of the adapter currently in use. If there is no adapter or it has no
	 * addresses, it falls back to the local host address. If that also fails, a warning dialog is
	 * shown and null is returned. An IOException from the adapter is only printed in debug mode.
	 */
	public String getBindHostname(){
		NetworkAdapterInfoBase networkAdapterInfo = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		List<String> list_ipaddrs = null;
		try {
			if(networkAdapterInfo != null && (list_ipaddrs = networkAdapterInfo.getIpaddrs(true)).size()>0){
				return list_ipaddrs.get(0);
			}
		} catch (IOException e) {
			if(Global.debug){
				e.printStackTrace();
			}
		}
		
		
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			new LogoError(null, "os.hostname.error", "Ooops! Logo!Comfort can't find the hostname for your operation system.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
		}
	
		return null;
	}
	
	/**
	 * Synchronized so that two concurrent answers from the same device cannot both pass the
	 * duplicate check and be added twice.
	 */
	public synchronized void addScannedDevice(DeviceInfo deviceInfo){
		if(deviceVector == null || deviceInfo == null)
			return;
		
		int existedIndex = existedIndex(deviceInfo);
		
		if(existedIndex == -1){
			deviceVector.addElement(deviceInfo);
			addToTable(deviceInfo);
		}
	}
	
	public void addToTable(DeviceInfo device) {
		if (deviceTable != null) {
			// Column order must match the table's model: name, IP, mask, gateway, MAC, type, and a
			// localized availability text.
			Object[] rowData = { device.getDeviceName(), device.getIp(),
					device.getMask(), device.getGateway(), device.getMac(),
					device.getDeviceType(),
					Language.getString("error.download.statusYes", "Available") }; //@NLS
			((DefaultTableModel) deviceTable.getModel()).addRow(rowData);
		}
	}
	
	/**
	 * Linear search that needs both IP and MAC to match. A device with a known IP but a different
	 * MAC counts as new.
	 */
	private int existedIndex(DeviceInfo deviceInfo){
		for(int i=0; i<deviceVector.size(); i++){
			DeviceInfo dev = deviceVector.get(i);
			if(dev.getIp().equals(deviceInfo.getIp()) && dev.getMac().equals(deviceInfo.getMac())){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Hands over a shallow copy, so the handler works on a stable snapshot even when the next
	 * cycle's initialize replaces the list.
	 */
	public void batchProcessScannedIpVector(){
		Vector<DeviceInfo> deviceVectorCopy = (Vector<DeviceInfo>) deviceVector.clone(); 
		DeviceLinkedStatusHandler.getInstance().processDeviceStatusPerLifeCycle(deviceVectorCopy);
	}
	
	private int sendDatagramTimes = 0;
	
	private TimerTask scanScheduleTimerTask;

	private JTable deviceTable;
	
	/**
	 * The datagram task fires at 0, 1.5 and 3 seconds and cancels itself after the third send. The
	 * caller's thread blocks for 5 seconds while the receiver listens. An interrupt silently ends
	 * the wait early. The live shared vector is returned, not a copy.
	 */
	public List<DeviceInfo> scan(JTable deviceTable){
		this.deviceTable = deviceTable;
		
		sendDatagramTimes = 0;
		getInstance().getDeviceVector().clear();
		
		final DeviceScanner scannser = new DeviceScanner(getBindHostname(), false);
		scanScheduleTimerTask = new TimerTask(){
			@Override
			public void run() {
				scannser.sendDatagram();
				// send the datagram three times, then stop
				if(++sendDatagramTimes >= 3){
					cancel();
				}
			}
		};
		// A daemon timer, so it does not keep the JVM alive. Only its task is cancelled, not the
		// timer itself.
		Timer timer = new Timer(true);
		timer.schedule(scanScheduleTimerTask, 0, 1500);
		
		scannser.startDeviceScannerReceiver();
		
		// wait for the answers of the devices
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		
		scannser.stopDeviceScannerReceiver();
		
		return getInstance().getDeviceVector();
	}
	
	/**
	 * Sends one datagram and returns whatever the scanner collects in one receive pass, without
	 * touching the shared list or any table.
	 */
	public List<DeviceInfo> scan(){
		final DeviceScanner ds = new DeviceScanner(getBindHostname(), false);
		ds.sendDatagram();
		return ds.receiveDatagramForOneTime();
	}
	
	public void goOnline(){
		DeviceLinkedStatusHandler.getInstance().startGoOnLineMode();
		NetworkProject.getInstance().setGoOnline(true);
		this.scanner = new DeviceScanner(getBindHostname(), true);
		scanner.startDeviceScannerReceiver();
		
		deviceScanTimer = new Timer(true);
		// A cycle starts every 7000 ms and sleeps about 3 seconds in total. The go-online flag is
		// rechecked after each long step so that goOffline can end a cycle early.
		scanProcessTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				circleFinished = false;
				try{
					if(scanner == null) {
						circleFinished = true;
						cancel();
						return;
					}
					
					// Resetting at the start of each cycle means the batch step below only sees
					// devices that answered in this cycle.
					initialize();
					scanner.sendDatagram();
					
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					/*
					 * now double try : two send datagram for one scan cycle
					 */
					scanner.sendDatagram();
					
					scanner.checkIsReachable(NetworkProject.getInstance().getCheckedDeviceVector());
					System.gc();
					
					if(!NetworkProject.getInstance().isGoOnline()){
						circleFinished = true;
						cancel();
						return;
					}
					
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(!NetworkProject.getInstance().isGoOnline()){
						circleFinished = true;
						cancel();
						return;
					}
					
					batchProcessScannedIpVector();
					System.gc();
					
					if(!NetworkProject.getInstance().isGoOnline()){
						circleFinished = true;
						cancel();
						return;
					}
				}finally{
					circleFinished = true;
				}
			}
		};
		
		/*
		 * the scanning loop period
		 */
		deviceScanTimer.schedule(scanProcessTimerTask, 0, 7000);
	}
	
	/**
	 * The timer is cancelled first so that no new cycle starts. The receiver, executor and socket
	 * are closed next, then the flag is cleared. Only after the running cycle reports finished are
	 * the lists reset and the handler switched to offline mode, so initialize never races with a
	 * cycle.
	 */
	public void goOffline(){
		if(deviceScanTimer != null){
			deviceScanTimer.cancel();
			deviceScanTimer.purge();
			deviceScanTimer = null;
		}
		
		if(scanner != null){
			scanner.stopDeviceScannerReceiver();
			scanner.closeExecutorService();
		}
		
		if(scanner != null){
			scanner.closeDatagramSocket();
		}
		NetworkProject.getInstance().setGoOnline(false);
		
		// wait until the running scan cycle has finished
		while(!circleFinished){
			
		}
		initialize();
		DeviceLinkedStatusHandler.getInstance().startGoOfflineMode();
	}
	
	/**
	 * Performs only the send and reachability step of a cycle, and cancels itself once no scanner
	 * is set.
	 */
	class DeviceScannerTimerTask extends TimerTask {
		@Override
		public void run() {
			if(scanner != null){
				scanner.sendDatagram();
				scanner.checkIsReachable(NetworkProject.getInstance().getCheckedDeviceVector());
			}else{
				this.cancel();
			}
			System.gc();
		}
	}
	
	/**
	 * Performs only the status-processing step of a cycle on a snapshot of the found devices.
	 */
	class DeviceBatchProcessingTimerTask extends TimerTask {
		@Override 
		public void run() {
			batchProcessScannedIpVector();
			System.gc();
		}
	}
	
}
