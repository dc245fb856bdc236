/*
 * Groups background worker threads for the editor's UI and device connections. Each nested class
 * is started by its caller, and classes that report a result expose fields the caller reads once
 * the thread ends. The connection workers pick either a transport or a UDP scan, and record
 * finished, connected and an error code in their finally blocks so that every exit path marks
 * completion. ShowHideBox and AwokeHideBox share BLOCKFIGURE_HANDLER and the awokeCount counter: a
 * ShowHideBox blocks until at least one AwokeHideBox has run after it was constructed. The other
 * workers restore palette state, draw parameter reference lines and repaint a progress bar.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.dialog.comp.UncertainProgressBar;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.DoesNotTrust83CAException;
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
 * All thread tasks are managed in this class
 */
public class ThreadTasks {
    /**
     * Monitor shared by AwokeHideBox and ShowHideBox; ShowHideBox holds it for all of its toggle
     * work, so one toggle pass runs at a time and an AwokeHideBox waits until that pass ends.
     */
    public static final Object BLOCKFIGURE_HANDLER = new Object();

    /**
     * Number of AwokeHideBox runs so far; changed only while holding BLOCKFIGURE_HANDLER.
     */
    private static volatile int awokeCount = 0;

    /**
     * Restores the saved state of a panel's project and instructions palettes once the tree
     * palette latch is released.
     */
    public static class PaletteControl extends Thread {
        BorderPanel borderPanel;

        public PaletteControl(BorderPanel bp) {
            super("PalletteControl");
            this.borderPanel = bp;
        }

        @Override
        public void run() {
            try {
                // Blocks until the latch opens; an interrupt prints the trace and skips the
                // restore entirely.
                Global.TREE_PALETTE_LATCH.await();
                // Without a tool tree palette nothing is restored; the keys are the panel id plus
                // ".state" or ".instructions.state", so id "main" reads "main.state" and
                // "main.instructions.state".
                if (borderPanel.getToolTreePalette() != null) {
                    String modeState = LogoProperties.instance().getProperty(
                            borderPanel.getId() + ".state");
                    borderPanel.getProjectPalette().setState(modeState);
                    String instructionsState = LogoProperties.instance()
                            .getProperty(
                                    borderPanel.getId() + ".instructions.state");
                    borderPanel.getInstructionsPalette().setState(
                            instructionsState);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases every ShowHideBox constructed before this run, and itself waits while a ShowHideBox
     * holds the monitor.
     */
    public static class AwokeHideBox extends Thread {

        @Override
        public void run() {
            // Advances the counter and wakes waiting ShowHideBox threads. A thread created before
            // this run that reaches wait() later sees the new count and does not block.
            synchronized (BLOCKFIGURE_HANDLER) {
                awokeCount++;
                BLOCKFIGURE_HANDLER.notifyAll();
            }
        }
    }

    /**
     * Opens a DataTransfer of the kind named by connectType in the background and records the
     * outcome for a caller that checks isThreadFinished.
     */
    public static class ConnectBM extends Thread {
        private String ip;

        /**
         * Used only by the SocketLogo8 transport; set it with setMask before starting the thread,
         * otherwise null is passed.
         */
        private String mask;

        private int portNr;

        private String connectType;

        private boolean ignoreDevice;

        // if the thread is finished, the default value is false;
        private boolean isThreadFinished = false;

        // if the thread connect the BM successfully, the default value is
        // false;
        private boolean isConnected = false;

        // the error Code of connection
        private Global.ConnectBMErrorCode errorCode = Global.ConnectBMErrorCode.CONNECT_FAILED;

        private DataTransfer dt = null;

        public ConnectBM(String ip, int portNr, String connectType,
                         boolean ignoreDevice) {
            super();
            this.ip = ip;
            this.portNr = portNr;
            this.connectType = connectType;
            this.ignoreDevice = ignoreDevice;
        }

        @Override
        public void run() {
            try {
                // A connectType matching none of the four names leaves dt null, so the thread ends
                // finished but not connected, with CONNECT_FAILED.
                if (connectType.equals("SocketLogo7")) {
                    dt = TcpSocketDataTransfer.openConnection(ip, portNr, false,
                            ignoreDevice, true);
                } else if (connectType.equals("SocketLogo8")) {
                    dt = TcpLogo8DataTransfer.openConnection(ip, mask, portNr,
                            false, ignoreDevice, 0);
                } else if (connectType.equals("AllHttpsType")) {
                    dt = HttpsDataTransferManager.getInstance().getHttpsDataTransfer(ip, portNr, false, ignoreDevice);
                } else if (connectType.equals("HttpType")) {
                    dt = HttpDataTransfer.openConnection(ip, portNr, false, ignoreDevice);
                }
            } catch (ExceptionAlreadyHandledException e) {
                // Only a DoesNotTrust83CAException gets its own code; other handled failures keep
                // CONNECT_FAILED, and the return below still passes through finally, which marks
                // the thread finished.
                if (e instanceof DoesNotTrust83CAException) {
                    errorCode = Global.ConnectBMErrorCode.NOT_TRUST_83CA;
                }
                return;
            } finally {
                // if the thread finished, set the isFinished field as true;
                if (dt != null) {
                    isConnected = true;
                    errorCode = Global.ConnectBMErrorCode.CORRECT;
                }
                isThreadFinished = true;
            }
        }

        /**
         * @return the dt
         */
        public DataTransfer getDt() {
            return dt;
        }

        /**
         * @return the connectType
         */
        public String getConnectType() {
            return connectType;
        }

        /**
         * @return the isThreadFinished
         */
        public boolean isThreadFinished() {
            return isThreadFinished;
        }

        /**
         * @return the isConnected
         */
        public boolean isConnected() {
            return isConnected;
        }

        /**
         * @return the errorCode
         */
        public Global.ConnectBMErrorCode getErrorCode() {
            return errorCode;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }
    }

    /**
     * Checks whether a device answers by sending one scan datagram and looking for ip among the
     * replies of a single receive round.
     */
    public static class UDPConnectBM8 extends Thread {
        private String ip;

        // if the thread is finished, the default value is false;
        private boolean isThreadFinished = false;

        // if the thread connect the BM successfully, the default value is
        // false;
        private boolean isConnected = false;

        public UDPConnectBM8(String ip) {
            super();
            this.ip = ip;
        }

        @Override
        public void run() {
            List<DeviceInfo> devices = null;
            DeviceScanner ds = new DeviceScanner(DeviceScannerManager.getInstance().getBindHostname(), false);
            try {
                ds.sendDatagram();
                devices = ds.receiveDatagramForOneTime();
            } catch (Exception e) {
                // Any scan failure leaves devices null, which finally reports as not connected
                // while still marking the thread finished.
                return;
            } finally {
                // if the thread finished, set the isFinished field as true;
                if (isConnectToDevice(ip, devices)) {
                    isConnected = true;
                }
                isThreadFinished = true;
            }
        }

        private boolean isConnectToDevice(String ip, List<DeviceInfo> devices) {
            boolean result = false;
            if (devices != null && !devices.isEmpty()) {
                for (DeviceInfo deviceInfo : devices) {
                    if (deviceInfo.getIp().equalsIgnoreCase(ip)) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * @return the isThreadFinished
         */
        public boolean isThreadFinished() {
            return isThreadFinished;
        }

        /**
         * @return the isConnected
         */
        public boolean isConnected() {
            return isConnected;
        }
    }

    /**
     * use this thread to show and hide the box and arrow
     */
    public static class ShowHideBox extends Thread {

        /**
         * The list is shared with the caller: showhideBox clears it after use, so the caller's
         * list is empty afterwards.
         */
        private ArrayList<BlockFigure> hiddenBlockList;

        /**
         * Target visibility; only arrows whose isShow() differs from this value get a
         * HideShowAction.
         */
        private boolean showHiddenFlg;

        /**
         * Optional task executed on this thread through run(), not start(), before any arrow is
         * changed.
         */
        private Thread jionedThread;

        /**
         * Value of awokeCount at construction; run waits until the counter moves past it.
         */
        private final int awokeGeneration;

        /**
         * When false, the drawing is marked unmodified after toggling, so these visibility changes
         * do not count as edits.
         */
        private boolean needChangeModified = true;

        public ShowHideBox(ArrayList<BlockFigure> hideBlocklist, boolean showOrHidden, Thread jionedThread) {
            super();
            this.jionedThread = jionedThread;
            this.hiddenBlockList = hideBlocklist;
            this.showHiddenFlg = showOrHidden;
            this.awokeGeneration = awokeCount;
        }

        @Override
        public void run() {
            try {
                // An interrupt while waiting ends the thread silently, with nothing shown or
                // hidden.
                synchronized (BLOCKFIGURE_HANDLER) {
                    // The loop re-checks after every wakeup and does not wait at all if an
                    // AwokeHideBox already ran after construction.
                    while (awokeCount == awokeGeneration) {
                        BLOCKFIGURE_HANDLER.wait();
                    }
                    // Runs synchronously while the monitor is held, so the joined work completes
                    // before the arrows change.
                    if(jionedThread != null){
                        jionedThread.run();
                    }
                    showhideBox();
                }
            } catch (InterruptedException e) {
            }

        }

        private synchronized void  showhideBox() {
            // A null or empty list means nothing to toggle, and returning here also keeps get(0)
            // below from failing.
            if (null == hiddenBlockList || hiddenBlockList.isEmpty()) {
                return;
            }
            Iterator<BlockFigure> it = hiddenBlockList.iterator();
            while (it.hasNext()) {
                BlockFigure blockFigure = it.next();
                // Blocks without an arrow figure are skipped.
                if (blockFigure.getArrowFigure() != null) {
                    if (blockFigure.getArrowFigure().isShow() != showHiddenFlg) {
                        HideShowAction hideShowAction = new HideShowAction();
                        hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
                        hideShowAction.doIt();
                    }
                }
            }
            // Reset the modified flag of the drawing when the caller does not
            // want these changes to mark it as modified.
            LogoDrawing drawing = (LogoDrawing) hiddenBlockList.get(0).container();
            hiddenBlockList.clear();
            if (!needChangeModified) {
                drawing.setModified(false);
            }
            
        }

        /**
         * @param needChangeModified The needChangeModified to set.
         */
        public void setNeedChangeModified(boolean needChangeModified) {
            this.needChangeModified = needChangeModified;
        }
    }

    /**
     * Builds the initial reference map between the parameter items of a drawing and draws the
     * connecting lines from it.
     */
    public static class DrawBoxInOpenBin extends Thread {

        private LogoDrawing logoDrawing;

        public DrawBoxInOpenBin(LogoDrawing logoDrawing) {
            super();
            this.logoDrawing = logoDrawing;
        }

        @Override
        public void run() {

            Map<ParameterItem, ParameterItem> blockReferenceMap = null;
            // generate the initial block references
            blockReferenceMap = ParameterBoxManager.getInstance()
                    .getBlockReferenceMap(this.getLogoDrawing());
            ParameterBoxManager.getInstance().drawLinesByMap(blockReferenceMap);
        }

        /**
         * @return Returns the logoDrawing.
         */
        public LogoDrawing getLogoDrawing() {
            return logoDrawing;
        }

        /**
         * @param logoDrawing
         *            The logoDrawing to set.
         */
        public void setLogoDrawing(LogoDrawing logoDrawing) {
            this.logoDrawing = logoDrawing;
        }
    }

    /**
     * Repaints an indeterminate progress bar every 100 ms for at most 400 rounds, about 40
     * seconds, unless ceaseThread is called.
     */
    public static class UpdateUI extends Thread {

        private boolean needCeaseThread = false;

        private UncertainProgressBar progressBar;

        public UpdateUI(UncertainProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            try {

                for (int i = 0; i < 400; i++) {
                    // The stop flag is read once per round, so ceaseThread takes effect after at
                    // most one further 100 ms sleep.
                    if (needCeaseThread) {
                        return;
                    }
                    UpdateUI.sleep(100);
                    // Any exception from the sleep or the repaint ends the thread silently.
                    progressBar.update(progressBar.getGraphics());
                }

            } catch (InterruptedException e) {
            } catch (Exception e) {

            }
        }

        /**
         * Asks the loop to stop; it does not interrupt a sleep already in progress.
         */
        public void ceaseThread() {
            needCeaseThread = true;
        }

    }
}
