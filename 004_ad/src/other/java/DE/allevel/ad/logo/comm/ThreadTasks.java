/*
 * Groups small Thread subclasses that do GUI and device-connection work off the caller's thread.
 * PaletteControl restores saved palette states once the tree palette latch opens, DrawBoxInOpenBin
 * draws parameter-box lines for a drawing, and UpdateUI repaints a progress bar until told to
 * stop. ConnectBM and UDPConnectBM8 try to reach a device and expose finished and connected flags
 * that callers poll. ShowHideBox and AwokeHideBox coordinate through the shared
 * BLOCKFIGURE_HANDLER monitor and a static counter: a ShowHideBox records the counter when built
 * and toggles its boxes only after an AwokeHideBox has raised it.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.comp.BorderPanelPane;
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

public class ThreadTasks {

    /**
     * Monitor shared by ShowHideBox and AwokeHideBox; awokeCount is read and changed only while it
     * is held, and waiting ShowHideBox threads are woken through it.
     */
    public static final Object BLOCKFIGURE_HANDLER = new Object();

    // Counts AwokeHideBox notifications; guarded by BLOCKFIGURE_HANDLER.
    private static long awokeCount = 0;

    @SuppressWarnings("serial")
    public static class PaletteControl extends Thread {
        BorderPanelPane.BorderPanel borderPanel;

        public PaletteControl(BorderPanelPane.BorderPanel bp) {
            super("PalletteControl");
            this.borderPanel = bp;
        }

        public void run() {
            try {
                // Blocks until Global.TREE_PALETTE_LATCH is counted down; an interrupt prints the
                // trace and skips all state restoring.
                Global.TREE_PALETTE_LATCH.await();
                // The instructions palette gets the diagrams-key state here, but if the project
                // palette also exists, the block below runs afterwards and its instructions state
                // replaces this one.
                if (borderPanel.getDiagramsPalette() != null) {
                    String modeState = LogoProperties.instance().getProperty("Diagrams.toolTreePanel.state");
                    borderPanel.getDiagramsPalette().setState(modeState);
                    String instructionsState =
                            LogoProperties.instance().getProperty("Diagrams.toolTreePanel.instructions.state");
                    borderPanel.getInstructionsPalette().setState(instructionsState);
                }
                if (borderPanel.getProjectPalette() != null) {
                    String modeState = LogoProperties.instance().getProperty("Project.toolTreePanel.state");
                    borderPanel.getProjectPalette().setState(modeState);
                    String instructionsState =
                            LogoProperties.instance().getProperty("Project.toolTreePanel.instructions.state");
                    borderPanel.getInstructionsPalette().setState(instructionsState);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    @SuppressWarnings("serial")
    public static class AwokeHideBox extends Thread {
        public void run() {
            // Raising the counter instead of only notifying means a ShowHideBox that was built but
            // had not yet begun waiting still sees the wake-up; e.g. counter 3, a box saves 3,
            // this makes it 4, and that box's wait loop ends whether it started before or after.
            // One run releases every ShowHideBox built before it.
            synchronized (BLOCKFIGURE_HANDLER) {
                awokeCount++;
                BLOCKFIGURE_HANDLER.notifyAll();
            }
        }

    }

    @SuppressWarnings("serial")
    public static class DrawBoxInOpenBin extends Thread {

        private LogoDrawing logoDrawing;

        public DrawBoxInOpenBin(LogoDrawing logoDrawing) {
            this.logoDrawing = logoDrawing;
        }

        @Override
        public void run() {
            // Uses the drawing held when run starts, so setLogoDrawing must be called before start
            // to take effect; the map is looked up and then handed to ParameterBoxManager to draw
            // the lines.
            Map<ParameterItem, ParameterItem> blockReferenceMap = null;
            blockReferenceMap =
                    ParameterBoxManager.getInstance().getBlockReferenceMap(this.getLogoDrawing());
            ParameterBoxManager.getInstance().drawLinesByMap(blockReferenceMap);
        }

        public LogoDrawing getLogoDrawing() {
            return logoDrawing;
        }

        public void setLogoDrawing(LogoDrawing logoDrawing) {
            this.logoDrawing = logoDrawing;
        }
    }

    @SuppressWarnings("serial")
    public static class ShowHideBox extends Thread {

        private ArrayList<BlockFigure> hiddenBlockList;
        private boolean showHiddenFlg;
        private Thread jionedThread;
        /**
         * When set false through setNeedChangeModified, the drawing's modified flag is cleared
         * after toggling, so showing or hiding boxes leaves it unmarked.
         */
        private boolean needChangeModified = true;
        private long awokeSeen;

        public ShowHideBox(ArrayList<BlockFigure> hideBlocklist, boolean showOrHidden,
                Thread jionedThread) {
            this.jionedThread = jionedThread;
            this.hiddenBlockList = hideBlocklist;
            this.showHiddenFlg = showOrHidden;
            // The snapshot is taken under the monitor so it cannot interleave with an AwokeHideBox
            // increment.
            synchronized (BLOCKFIGURE_HANDLER) {
                this.awokeSeen = awokeCount;
            }
        }

        @Override
        public void run() {

            try {
                synchronized (BLOCKFIGURE_HANDLER) {
                    // Waits until an AwokeHideBox has run since this thread was constructed.
                    while (awokeCount == awokeSeen) {
                        BLOCKFIGURE_HANDLER.wait();
                    }
                    // The joined thread's run method is called directly, so its work runs on this
                    // thread, while the monitor is held, and completes before the boxes are
                    // toggled; other AwokeHideBox and ShowHideBox threads block meanwhile.
                    if (jionedThread != null) {
                        jionedThread.run();
                    }
                    showhideBox();
                }

            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread with nothing toggled and the list
                // left as given.
                return;
            }
        }

        private synchronized void showhideBox() {

            // A null or empty list toggles nothing and leaves the drawing's modified flag
            // untouched.
            if (this.hiddenBlockList == null || this.hiddenBlockList.isEmpty()) { return; }

            Iterator<BlockFigure> it = hiddenBlockList.iterator();

            while (it.hasNext()) {
                BlockFigure blockFigure = it.next();
                // Only blocks whose arrow differs from the requested state are toggled; e.g. with
                // showHiddenFlg true, an arrow whose isShow() is false gets a HideShowAction and
                // one already shown is skipped. Blocks without an arrow figure are skipped.
                if (blockFigure.getArrowFigure() != null
                        && blockFigure.getArrowFigure().isShow() != showHiddenFlg) {
                    HideShowAction hideShowAction = new HideShowAction();
                    hideShowAction.setArrowImageBeforeClick(blockFigure.getArrowFigure());
                    hideShowAction.doIt();
                }
            }

            // The drawing is taken from the first block before clearing, and only that container's
            // modified flag is reset below.
            LogoDrawing drawing = (LogoDrawing)this.hiddenBlockList.get(0).container();
            // This empties the list object the caller passed in, since the constructor keeps that
            // reference.
            this.hiddenBlockList.clear();

            if (!needChangeModified) {
                drawing.setModified(false);
            }
        }

        public void setNeedChangeModified(boolean needChangeModified) {
            this.needChangeModified = needChangeModified;
        }
    }

    @SuppressWarnings("serial")
    public static class UpdateUI extends Thread {

        /**
         * Checked before each 100 ms sleep, so after ceaseThread the thread ends at the latest
         * after the current sleep and repaint.
         */
        private boolean needCeaseThread = false;

        private UncertainProgressBar progressBar;

        public UpdateUI(UncertainProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            try {
                // 400 * 100 = 40s
                for (int i = 0; i < 400; i++) {
                    if (needCeaseThread) {
                        return;
                    } else {
                        sleep(100);
                        // Repaints with the bar's own Graphics each step; any exception here ends
                        // the thread without a message.
                        progressBar.update(this.progressBar.getGraphics());
                    }
                }
            } catch (InterruptedException ie) {
                return;
            } catch (Exception e) {
                return;
            }
        }

        public void ceaseThread() {
            this.needCeaseThread = true;
        }
    }

    @SuppressWarnings("serial")
    public static class ConnectBM extends Thread {

        private String ip;
        private int portNr;
        private String connectType;
        private boolean ignoreDevice;
        /**
         * isThreadFinished becomes true when run ends, whether or not a connection was made;
         * callers poll it, then read isConnected and getDt.
         */
        private boolean isThreadFinished = false;
        private boolean isConnected = false;
        private DataTransfer dt = null;

        public ConnectBM(String ip, int portNr, String connectType, boolean ignoreDevice) {
            this.ip = ip;
            this.portNr = portNr;
            this.connectType = connectType;
            this.ignoreDevice = ignoreDevice;
        }

        @Override
        public void run() {

            try {
                // connectType picks the transfer class; any other value leaves dt null, so the
                // thread finishes with isConnected false. SocketLogo7 passes forceFinish true, so
                // a failed socket open throws at once instead of showing dialogs or retrying.
                if (connectType.equals("SocketLogo7")) {
                    dt = TcpSocketDataTransfer.openConnection(ip, portNr, false, ignoreDevice, true);
                } else if (connectType.equals("SocketLogo8")) {
                    dt = TcpLogo8DataTransfer.openConnection(ip, portNr, false, ignoreDevice, 0);
                } else if (connectType.equals("HttpType")) {
                    dt = HttpDataTransfer.openConnection(ip, portNr, false, ignoreDevice);
                }
            } catch (ExceptionAlreadyHandledException e) {
                // the interface could not connect to the IP
                // just end this thread
                return;
            } finally {
                // The finally block also runs after the return in the catch, so both flags are
                // settled on that exit too.
                if (null != dt) {
                    this.isConnected = true;
                }
                this.isThreadFinished = true;
            }
        }

        public DataTransfer getDt() {
            return dt;
        }

        public String getConnectType() {
            return connectType;
        }

        public boolean isThreadFinished() {
            return isThreadFinished;
        }

        public boolean isConnected() {
            return isConnected;
        }
    }

    @SuppressWarnings("serial")
    public static class UDPConnectBM8 extends Thread {

        private String ip;
        private boolean isThreadFinished = false;
        private boolean isConnected = false;

        public UDPConnectBM8(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {

            List<DeviceInfo> devices = null;
            // Sends one scan datagram from the bind host supplied by DeviceScannerManager and
            // collects a single round of replies.
            DeviceScanner ds =
                    new DeviceScanner(DeviceScannerManager.getInstance().getBindHostname(), false);
            try {
                ds.sendDatagram();
                devices = ds.receiveDatagramForOneTime();
            } catch (Exception e) {
                // On an exception devices may still be null, so the finally block leaves
                // isConnected false but still marks the thread finished.
                return;// end the thread
            } finally {
                if (isConnectToDevice(ip, devices)) {
                    isConnected = true;
                }

                isThreadFinished = true;
            }

        }

        private boolean isConnectToDevice(String ip, List<DeviceInfo> devices) {
            boolean result = false;
            if (null == devices || devices.isEmpty()) {
                return result;
            }
            for (DeviceInfo deviceInfo : devices) {
                if (deviceInfo.getIp().equalsIgnoreCase(ip)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public boolean isThreadFinished() {
            return isThreadFinished;
        }

        public boolean isConnected() {
            return isConnected;
        }
    }
}
