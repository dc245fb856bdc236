package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.dialog.comp.UncertainProgressBar;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScanner;
import DE.allevel.ad.net.scan.DeviceScannerManager;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BLOCKFIGURE_HANDLER is the monitor shared by AwokeHideBox, which notifies, and ShowHideBox,
 * which waits.
 */
public class ThreadTasks {
	
	public static final Object BLOCKFIGURE_HANDLER = new Object();

	/** Number of AwokeHideBox runs so far, guarded by BLOCKFIGURE_HANDLER. */
	private static int awokeCount = 0;

	/**
	 * Restores the palette states once the tree palette is constructed.
	 */
	public static class PaletteControl extends Thread{
		BorderPanel borderPanel;

		public PaletteControl(BorderPanel bp) {
			super("PalletteControl");
			this.borderPanel = bp;
		}
		
		
		@Override
		public void run() {
			try {
				// this thread should be executed after TreePalette construct
				// (it's under borderPanel domain).
				Global.TREE_PALETTE_LATCH.await();
				// The states are restored only if the tool tree palette exists. Keys derive from
				// the panel id: id "x" gives "x.state" and "x.instructions.state".
				if (this.borderPanel.getToolTreePalette() != null){
					String modeState = LogoProperties.instance().getProperty(this.borderPanel.getId() + ".state");
					borderPanel.getProjectPalette().setState(modeState);
					String instructionsState = LogoProperties.instance().getProperty(this.borderPanel.getId() + ".instructions.state");
					borderPanel.getInstructionsPalette().setState(instructionsState);
				}	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static class AwokeHideBox extends Thread{
		
		
		public AwokeHideBox() {
			super();
		
		}
		
		
		/**
		 * Awake blocklFigure show thread
		 */
		@Override
		public void run() {
			synchronized (ThreadTasks.BLOCKFIGURE_HANDLER) { 
				// This releases every ShowHideBox constructed before it, including ones that
				// have not started waiting yet.
				awokeCount++;
				ThreadTasks.BLOCKFIGURE_HANDLER.notifyAll();  
			  } 
		}
		
	}

	/**
	 * Connect BM in another thread
	 */
	public static class ConnectBM extends Thread{
		private String ip;
		private int portNr;
		private String connectType;
		private boolean ignoreDevice;

		/**
		 * Written by run() and read by pollers on other threads.
		 */
		private boolean isThreadFinished = false;
		private boolean isConnected = false;
		private DataTransfer dt = null;
		
		public ConnectBM(String ip, int portNr, String connectType,
				boolean ignoreDevice) {
			super();
			this.ip = ip;
			this.portNr = portNr;
			this.connectType = connectType;
			this.ignoreDevice = ignoreDevice;
		}
		
		
		/**
		 * Connect to the device according to the connect type.
		 */
		@Override
		public void run() {

			try {
				// An unrecognised connectType leaves dt null, so the thread finishes with
				// isConnected false.
				if (connectType.equals("SocketLogo7")) {
					// Connect over network
					dt = TcpSocketDataTransfer.openConnection(ip,portNr, false, ignoreDevice,
							true);
				} else if (connectType.equals("SocketLogo8")) {
					dt = TcpLogo8DataTransfer.openConnection
							(ip, portNr, false, ignoreDevice, 0);
				}else if (connectType.equals("HttpType")) {
					dt = HttpDataTransfer.openConnection(ip, portNr, false, ignoreDevice);
				}
			} catch (ExceptionAlreadyHandledException e) {
				// Exception already handled
			} finally {
				// The finally block runs on every exit, so isThreadFinished is set even if opening
				// throws. isConnected is set only when a transfer was opened.
				if (dt != null)
					isConnected = true;
				isThreadFinished = true;
			}
		
		}

		public DataTransfer getDt() {
			return dt;
		}


		public String getConnectType() {
			return connectType;
		}
		
		public boolean isThreadFinished(){
			return isThreadFinished;
		}
		
		public boolean isConnected(){
			return isConnected;
		}
		
	}
	
	/**
	 * Use udp to look for the logo8 device with the given ip
	 */
	public static class UDPConnectBM8 extends Thread{
		private String ip;
		private boolean isThreadFinished = false;
		private boolean isConnected = false;
		
		public UDPConnectBM8(String ip) {
			super();
			this.ip = ip;
		}
		
		/**
		 * Use udp connect.
		 * 
		 * Use the given ip to find device .
		 * 
		 * @see #isConnectToDevice
		 */
		@Override
		public void run() {
			List<DeviceInfo> devices = null;
			
			DeviceScanner ds = new DeviceScanner(DeviceScannerManager.getInstance()
					.getBindHostname(), false);
			try {
				// One datagram is sent and the replies are collected once.
				ds.sendDatagram();
				devices = ds.receiveDatagramForOneTime();
			} catch (Exception e) {
				// The finally block still runs. devices is null then, so isConnected stays false
				// and isThreadFinished becomes true.
				return;
			}finally{
				if(isConnectToDevice(ip, devices)){
					isConnected = true;
				}
				isThreadFinished = true;
			}
		}
		

	  /**
	   * checks the given device list 
	   * if the given IP exists.
	   * 
	   * @param ip
	   *            the ip for searching device in the device list.
	   * 
	   * @param devices
	   *            list of current ethernet found devices.
	   * 
	   * @return boolean
	   * 				returns ture if the device with the given IP
	   * 			    could be found in the list.
	   */
		private boolean isConnectToDevice(String ip, List<DeviceInfo> devices){
			boolean result = false;
			if(devices != null && !devices.isEmpty()){
				for (DeviceInfo deviceInfo : devices) {
					// IPs are compared ignoring case.
					if(deviceInfo.getIp().equalsIgnoreCase(ip)){		
						result = true;
						break;
					}
				}
			}
			return result;
		}
		
		public boolean isThreadFinished(){
			return isThreadFinished;
		}
		
		public boolean isConnected(){
			return isConnected;
		}
	}
	
	/**
	 * Show some blocks in block figure list and hide others
	 */
	public static class ShowHideBox extends Thread{

		private ArrayList<BlockFigure> hiddenBlockList;
		private boolean showHiddenFlg;
		private Thread jionedThread;
		private boolean needChangeModified = true;
		private int awokeSeen;
		
		public ShowHideBox(ArrayList<BlockFigure> hideBlocklist,
				boolean showOrHidden,Thread jionedThread) {
			synchronized (ThreadTasks.BLOCKFIGURE_HANDLER) {
				this.awokeSeen = awokeCount;
			}
			this.jionedThread = jionedThread;
			this.hiddenBlockList = hideBlocklist;
			this.showHiddenFlg = showOrHidden;
		}
		
		@Override
		public void run(){
			try {
				synchronized (ThreadTasks.BLOCKFIGURE_HANDLER) { 
					// Nothing happens until an AwokeHideBox runs after this one was constructed. The
					// monitor is held throughout, so threads woken together run one at a time.
					while (awokeCount == awokeSeen) {
						ThreadTasks.BLOCKFIGURE_HANDLER.wait();
					}
					if(jionedThread != null){
						// Calling run() directly executes the joined task on this thread, to
						// completion, before the boxes change.
						jionedThread.run();
					}
					showhideBox();
				}
			}catch(InterruptedException ignore){}
		}
		
		private synchronized void showhideBox(){
			
			// This early return also keeps get(0) below from failing on an empty list.
			if(hiddenBlockList == null || hiddenBlockList.isEmpty())return;
			for (Iterator<BlockFigure> iterator = hiddenBlockList.iterator(); iterator
					.hasNext();) {
				BlockFigure blockFigure = iterator.next();
				if(blockFigure.getArrowFigure() == null)continue;
				// Only blocks whose arrow state differs from the target are toggled. Blocks
				// without an arrow are skipped.
				if(blockFigure.getArrowFigure().isShow() != showHiddenFlg){	
					HideShowAction hideShowAction = new HideShowAction();
					hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
					hideShowAction.doIt();
				}
			}
			// The drawing is taken from the first block only.
			LogoDrawing drawing = (LogoDrawing)hiddenBlockList.get(0).container();
			// Clears the caller's list, since the constructor keeps the reference as given.
			hiddenBlockList.clear();
			// When needChangeModified is false, the drawing is set back to unmodified after the
			// toggles.
			if(!needChangeModified){
				drawing.setModified(false);
			}
		}

		public void setNeedChangeModified(boolean needChangeModified) {
			this.needChangeModified = needChangeModified;
		}
	}
	
	/**
	 * draw the lines
	 */
	public static class DrawBoxInOpenBin extends Thread{
		
		private LogoDrawing logoDrawing;
		
		public DrawBoxInOpenBin(LogoDrawing logoDrawing) {
			this.logoDrawing = logoDrawing;
		}
		
		@Override
		public void run(){
			Map<ParameterItem, ParameterItem> blockReferenceMap = null;
			blockReferenceMap = ParameterBoxManager.getInstance().getBlockReferenceMap(getLogoDrawing());
			ParameterBoxManager.getInstance().drawLinesByMap(blockReferenceMap);
		}

		public LogoDrawing getLogoDrawing() {
			return logoDrawing;
		}

		public void setLogoDrawing(LogoDrawing logoDrawing) {
			this.logoDrawing = logoDrawing;
		}
		
	}
	
	/**
	 * UI update Thread
	 */
	public static class UpdateUI extends Thread{
		
		private boolean needCeaseThread = false;
		private UncertainProgressBar progressBar;
		
		public UpdateUI(UncertainProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		@Override
		public void run(){
			
			try {
				// At most 400 × 100 ms, about 40 s, of repainting before the thread ends on its
				// own.
				for(int count = 0;count < 400;count++){
					// Checked before each sleep, so ceaseThread takes effect within about 100 ms.
					if(needCeaseThread)return;
					sleep(100);
					progressBar.update(progressBar.getGraphics()); 
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception ignore){
				return;
			}
			
		}
		
		/**
		 * cease the thread, so stop repainting the progressBar
		 */
		public void ceaseThread(){
			needCeaseThread = true;
		}
	}

}
