/*
 * Runs a batch download of wiring diagrams to several networked devices chosen in a dialog.
 * prepareAction shows the selection dialog and stores the chosen entries in allIPs along with the
 * copy-to-SD-card choice. It refuses the run when nothing is chosen, a diagram has errors, or a
 * device is in online test. doIt opens one connection per reachable, bound device under a modal
 * progress bar, then hands the list to a background thread. That thread may ask to stop running
 * devices, downloads to each one in turn, offers to switch stopped devices back to RUN, closes
 * every port and shows one result row per selected entry.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.ProgressContentIndicator;
import DE.allevel.ad.logo.dialog.comp.BatchDownloadResultPanel;
import DE.allevel.ad.logo.dialog.comp.NetworkBatchDownloadInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.ProgressThreadIndicator;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DoesNotTrust83CAException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.BatchDownloadSocketParams;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class NetworkBatchDownloadAction extends LogoAction {
    /**
     * Key used both for the localized action name and for the tooltip text.
     */
    public static String NETWORK_BATCH_DOWNLOAD_KEY = "extra.transfer.networkBatchDownload";

    private static final long serialVersionUID = 1L;
    /**
     * Entries selected in the dialog, written by prepareAction and read by doIt, the download
     * thread and the result table, so the result lists every selected entry even when no
     * connection was made.
     */
    List<BatchDownloadSocketParams> allIPs;
    /**
     * Taken from the dialog only on OK and applied to each DataTransfer created in
     * getDataTransfer, so every device in one run gets the same setting.
     */
    private boolean copyToSDCard = false;

    public NetworkBatchDownloadAction() {
        super();
        putValue(AbstractAction.NAME, Language.getString(NETWORK_BATCH_DOWNLOAD_KEY, "Network Batch Download"));
        putValue("textKey", NETWORK_BATCH_DOWNLOAD_KEY);
        putValue(AbstractAction.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Download.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue(AbstractAction.SHORT_DESCRIPTION, Language.getString("extra.transfer.networkBatchDownload", "Network Batch Download"));
    }

    /**
     * Returns false as soon as one device's editor reports wiring errors, without showing anything
     * here; otherwise stops at the first device whose editor has the online test tool active and
     * shows an error with that device's IP address in place of the % placeholder.
     */
    private boolean checkWiringDiagramErrors(List<LogoDevice> logoDevices) {
        boolean checkPassed = true;
        boolean existOnlineTestDevice = false;
        String errMsg = "";
        for (LogoDevice device : logoDevices) {
            LogoComfort logoComfort = device.getDrawingView().getEditor();
            if (!logoComfort.checkWiringDiagramErrors()) {
                checkPassed = false;
                // The remaining devices are not checked once one diagram fails.
                return checkPassed;
            }

            Tool tool = logoComfort.tool();
            if (tool instanceof OnlineTestTool) {
                existOnlineTestDevice = true;
                errMsg = Language.getString("delete.device.failed.onlinetest",
                        "The device % is online test, please stop it firstly", device.getIpAddress());
                // Only the first online-test device is reported.
                break;
            }
        }

        if (existOnlineTestDevice) {
            new LogoError(Application.getInstance().getWindow(), errMsg).display();
            checkPassed = false;
        }

        return checkPassed;
    }

    @Override
    public boolean doIt() {
        // Connections are opened first under a modal progress bar; the download then runs on a
        // separate thread, so doIt returns true before any download has finished.
        List<Object[]> dataTransfers = getDataTransfer(allIPs);

        // get all DataTransfer and start download
        handleDownload(dataTransfers, allIPs);

        return true;
    }

    /**
     * Downloads to each connected device in list order and returns the IPs whose download
     * completed; a failure on one device is printed and the loop moves on, so the returned list
     * simply omits that device.
     */
    private List<String> downloadNetworkBatch(List<Object[]> dataTransfers) {
        // A single cancel flag under key 0, written by the progress window's listener on the AWT
        // event thread and read by this download thread, hence a concurrent map.
        Map<Integer, Boolean> cancelStatusMap = new java.util.concurrent.ConcurrentHashMap<>();
        cancelStatusMap.put(0, false);
        ProgressContentIndicator progressContentIndicator = new ProgressContentIndicator(Application.getInstance().getApplicationSurface().getWindow(), Language.getString("msg.batchDownload.canceling", "Canceling download process..."), Language.getString("msg.batchDownload.cancelingContent", "The subsequent download will be cancelled"));

        ProgressIndicator progressListener = new ProgressThreadIndicator(Application.getInstance().getApplicationSurface().getWindow());
        progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

        List<String> succeedDevice = new ArrayList<String>();
        List<DataTransfer> dts = new ArrayList<DataTransfer>();

        try {
            for (Object[] dtObj : dataTransfers) {
                DataTransfer dt = (DataTransfer) dtObj[0];
                LogoDevice device = (LogoDevice) dtObj[1];

                WiringDiagram wd = device.getWiringDiagram();
                String wdIPAddress = wd.getNetworkInfo().getIPAddress();

                try {
                    // Cancellation is checked only between devices, so the download in progress
                    // finishes and only later devices are skipped.
                    if (cancelStatusMap.get(0)) {
                        break;
                    }
                    dt.rebuildConnection();

                    // Added right after reconnecting and before any check, so every connected
                    // device is later considered for RUN and has its port closed in the outer
                    // finally, even if its download failed.
                    dts.add(dt);

                    // The diagram's stored IP is blanked during the download and put back in the
                    // inner finally whatever happens.
                    wd.getNetworkInfo().setIPAddress("");

                    // Any recorded diagram error skips this device; the exception is caught by the
                    // catch just below, not by the outer one.
                    Hashtable ht = device.getWiringDiagram().getErrors();
                    if (ht.size() != 0) {
                        final String error =
                                Language.getString("error.com.downloadFailed", "Download failed");

                        final String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
                        Log.println(error);
                        throw new ExceptionAlreadyHandledException();
                    }

                    String deviceIP;
                    // Strips a port suffix, so a remote address of the form host:port yields host,
                    // which is what handleResult matches against the selected IPs.
                    if (dt.getRemoteAddress().contains(":")) {
                        deviceIP = ((dt.getRemoteAddress()).split(":")[0]);
                    } else {
                        deviceIP = (dt.getRemoteAddress());
                    }

                    // A fresh progress window per device; each one is disposed in the inner
                    // finally.
                    progressListener = new ProgressThreadIndicator(Application.getInstance().getApplicationSurface().getWindow());

                    progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
                    progressListener.setTitle(Language.getString("msg.com.downloadTo", "PC --> Device",
                            Language.getString("hardware.family.name", "Device"))
                            + "(" + deviceIP + ")");
                    progressListener.setMinimum(0);
                    progressListener.setMaximum(dt.getHardware()
                            .getNumberOfDownloadTransferBytes());
                    progressListener.repaint();

                    // A device is skipped when batch transmission isn't possible or, with
                    // copyToSDCard set, when the SD-card copy fails.
                    if (!dt.isTransmissionPossibleBatch(Application.getInstance()
                            .getApplicationSurface())) {
                        throw new ExceptionAlreadyHandledException();
                    }

                    if (dt.isCopyToSDCard()) {
                        if (!dt.downloadToSDCard()) {
                            throw new ExceptionAlreadyHandledException();
                        }
                    }

                    // optional delay before the device state is read
                    int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);//milliseconds
                    if (tmpDelay != -1 && tmpDelay > 0) {
                        Thread.sleep(tmpDelay);
                    }

                    // Only for hardware that supports the check: a device still reporting the
                    // editing state is skipped.
                    if (wd.getHardware().supports("transmissionPossible")) {
                        if (dt.getDeviceState() == DataTransfer.TS_EDITING) {
                            throw new ExceptionAlreadyHandledException();
                        }
                    }

                    progressListener.setMinimum(0);
                    progressListener.setMaximum(dt.getHardware()
                            .getNumberOfDownloadTransferBytes());
                    progressListener.setValue(0);

                    dt.addProgressListener(progressListener);
                    progressListener.setVisible(true);
                    // Closing the progress window sets the cancel flag and shows a cancel notice;
                    // closing that notice clears the flag again, so the remaining devices are
                    // downloaded after all. The notice is disposed once the progress window is
                    // closed.
                    progressListener.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            cancelStatusMap.put(0, true);
                            progressContentIndicator.setVisible(true);
                            progressContentIndicator.addWindowListener(new WindowAdapter() {
                                public void windowClosing(WindowEvent e) {
                                    cancelStatusMap.put(0, false);
                                }
                            });
                        }
                        @Override
                        public void windowClosed(WindowEvent e) {
                            progressContentIndicator.dispose();
                        }
                    });

                    // The actual transfer; if it throws, the device is not added to the success
                    // list.
                    device.getDrawingView().download(dt);

                    if (Global.fun) {
                        SoundProxy.getInstance().getClip(
                                "TransferOk.au").play();
                    }
                    Log.println("log.downloadOk",
                            "*** Download succesful");

                    succeedDevice.add(deviceIP);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    wd.getNetworkInfo().setIPAddress(wdIPAddress);
                    progressListener.dispose();
                }
            }

            // A device also counts as stopped when its state can't be read, so one unreadable
            // device is enough to bring up the RUN question.
            boolean existsStopedDevices = existsStopedDevices(dts);
            if (existsStopedDevices) {
                int rv = JOptionPane.showConfirmDialog(Application.getInstance().getWindow(), Language.getString("onlineTestControl.changeToRunQuestion", "The device is in STOP mode.\nChange to RUN?"), Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
                if (rv == JOptionPane.YES_OPTION) {
                    ProgressContentIndicator startIndicator = new ProgressContentIndicator(Application.getInstance().getApplicationSurface().getWindow(), Language.getString("msg.batchDownload.starting", "Starting"), Language.getString("msg.batchDownload.startingContent", "Starting the device"));
                    startIndicator.setVisible(true);
                    // Each device is reconnected and only those still in STOP are started; a
                    // failed connection closes that port and the loop goes on.
                    for (Iterator it = dts.iterator(); it.hasNext(); ) {
                        DataTransfer dt = (DataTransfer) it.next();
                        try {
                            dt.rebuildConnection();

                            int deviceState = dt.getDeviceState();
                            if (deviceState == DataTransfer.TS_STOP) {
                                dt.startLogo();
                            }
                        } catch (TransmissionFailedException e) {
                            dt.closePort();
                        }
                    }
                    startIndicator.dispose();
                }
            }


        } catch (ExceptionAlreadyHandledException e) {
            e.printStackTrace();
        } finally {
            // Closes every port opened in the loop, also after a cancel or an exception.
            dts.stream().filter(d -> null != d).forEach(k -> {
                if (null != k) {
                    k.closePort();
                }
            });
        }

        return succeedDevice;
    }

    /**
     * True if any device reports STOP or throws while its state is being read.
     */
    private boolean existsStopedDevices(List<DataTransfer> dts) {
        return dts.stream().anyMatch(dt -> {
            try {
                int deviceState = dt.getDeviceState();
                if (deviceState == DataTransfer.TS_STOP) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
        });
    }

    /**
     * Returns an empty list unless the dialog is confirmed with OK, which makes prepareAction
     * refuse the run.
     */
    private List<BatchDownloadSocketParams> getAllIPs() {
        List<BatchDownloadSocketParams> allIPs = new ArrayList<>();
        NetworkBatchDownloadInterfacePanel panel = new NetworkBatchDownloadInterfacePanel(true, new SocketParams("", "", ""));
        SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(),
                panel, ControlPanel.OK_CANCEL_HELP);
        dlg.show();
        if (dlg.getControlPanel().getResult() == ControlPanel.OK) {
            this.copyToSDCard = panel.isCopyToSdCard();
            allIPs = panel.getAllSelectDevices();
        }

        return allIPs;
    }

    /**
     * Returns a transfer only for a device that answers and whose type is BM; other types and
     * handled failures give null. A product-CA trust failure is rethrown so the caller can record
     * it on the entry; interruption is passed on too.
     */
    private DataTransfer getDataTransfer(BatchDownloadSocketParams ipInfo) throws InterruptedException, DoesNotTrust83CAException {
        DataTransfer dataTransfer = null;
        try {
            dataTransfer = DataTransferManager.getDataTransferBatch(ipInfo.getIP(), ipInfo.getMask(),
                    "Socket");
            System.out.println("Connect to " + ipInfo.getIP() + " successfully.");
            if (dataTransfer != null && dataTransfer.getDeviceType() != DeviceType.BM) {
                dataTransfer = null;
            }
        } catch (ExceptionAlreadyHandledException e) {
            dataTransfer = null;

            if (e instanceof DoesNotTrust83CAException) {
                throw (DoesNotTrust83CAException) e;
            }
        } catch (InterruptedException e) {
            throw e;
        }

        return dataTransfer;
    }

    /**
     * Runs the connection attempts inside a modal progress bar and returns [DataTransfer,
     * LogoDevice] pairs in selection order, one for each entry that yields a transfer and is bound
     * to a device. Entries left out later show as failed in the result table.
     */
    private List<Object[]> getDataTransfer(List<BatchDownloadSocketParams> allIPs) {
        List<Object[]> dataTransfers = new ArrayList<>();
        LogoProgressBar progressBar = new LogoProgressBar(null, true);
        Callable callable = new Callable() {
            @Override
            public List<Object[]> call() throws Exception {
                List<Object[]> dts = new ArrayList<>();
                try {
                    for (int i = 0; i < allIPs.size(); i++) {
                        BatchDownloadSocketParams s = allIPs.get(i);
                        try {
                            Object[] obj = new Object[2];
                            DataTransfer dataTransfer = getDataTransfer(s);

                            //if the device is not bound, we don't do any operation on it in batch download
                            if (null != dataTransfer && null != s.getLogoDevice()) {
                                dataTransfer.setCopyToSDCard(copyToSDCard);

                                obj[0] = dataTransfer;
                                obj[1] = s.getLogoDevice();

                                dts.add(obj);
                            }
                        } catch (DoesNotTrust83CAException e) {
                            // Stored on the entry so that handleResult shows it in parentheses
                            // after the failed status.
                            s.setErrorMsg(Language.getString("extra.transfer.doesnottrust83ca", "Does not trust LOGO! 8.3 product CA, can't access the remote device."));
                        }
                    }
                } catch (InterruptedException e) {
                    // On interruption the pairs gathered so far are returned.
                    return dts;
                }

                progressBar.dispose();
                return dts;
            }
        };

        progressBar.display(callable);

        try {
            // If reading the result throws, the empty list is kept and nothing is downloaded.
            dataTransfers = (List<Object[]>) progressBar.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataTransfers;
    }

    /**
     * Runs on its own thread so the dialogs and transfers don't block the caller. If any device is
     * in RUN or parameter mode, the user must agree that devices will be stopped; declining closes
     * all ports, and every entry then shows as failed. An empty list skips the download but the
     * results are still shown.
     */
    private void handleDownload(List<Object[]> dataTransfers, List<BatchDownloadSocketParams> allIPs) {
        Thread thread = new Thread() {
            public void run() {
                List<String> succeedAddresses = new ArrayList<>();

                if (!dataTransfers.isEmpty()) {
                    if (isAllDeviceStoped(dataTransfers)) {
                        succeedAddresses = downloadNetworkBatch(dataTransfers);
                    } else {
                        int rv = JOptionPane.showConfirmDialog(null, Language.getString("onlineTestControl.runBatchDownloadQuestion", "The devices you selected will be stoped before batch download.\nDo you want to continue?"), Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
                        if (rv == JOptionPane.YES_OPTION) {
                            succeedAddresses = downloadNetworkBatch(dataTransfers);
                        } else {
                            for (Object[] dtObj : dataTransfers) {
                                ((DataTransfer) dtObj[0]).closePort();
                            }
                        }
                    }
                }

                handleResult(succeedAddresses, allIPs);
            }
        };

        thread.start();
    }

    /**
     * handle download result, for example show statistics
     *
     * @param succeedAddresses
     */
    private void handleResult(List<String> succeedAddresses, List<BatchDownloadSocketParams> allIPs) {
        // One row per selected entry with four columns: name (empty if null), IP, project file
        // name and status.
        Object[][] result = new Object[allIPs.size()][4];
        BatchDownloadResultPanel panel = new BatchDownloadResultPanel();
        for (int i = 0; i < allIPs.size(); i++) {
            final int index = i;
            BatchDownloadSocketParams address = allIPs.get(i);
            //name
            result[index][0] = null == address.getName() ? "" : address.getName();
            //ip
            result[index][1] = address.getIP();
            //project name
            result[index][2] = address.getLogoDevice().getDrawingView().getModel().getFile().getName();
            //flag
            Optional<String> successFlag = succeedAddresses.stream().filter(k -> address.getIP().equals(k.trim())).findAny();
            successFlag.ifPresentOrElse(k -> result[index][3] = Language.getString("ethernet.batchDownload.resultSucceed", "Succeed"), () -> {
                String errorMsg = null == address.getErrorMsg() ? "" : " (" + address.getErrorMsg() + ")";
                result[index][3] = Language.getString("ethernet.batchDownload.resultFailed", "Failed") + errorMsg;
            });

            panel.addRowData(result[index]);
        }

        SplittedDlg splittedDlg = SplittedDlg.create(null, panel, ControlPanel.OK);

        splittedDlg.setTitle(Language.getString("ethernet.batchDownloadResultPanel.title", "Batch Download Result"));
        splittedDlg.show();
    }

    /**
     * True unless some device reports RUN or PARAM; a device whose state can't be read counts as
     * not running.
     */
    private boolean isAllDeviceStoped(List<Object[]> dataTransfers) {
        boolean isSomeDeviceNotStoped = dataTransfers.stream().anyMatch(k -> {
            try {
                DataTransfer dt = (DataTransfer) k[0];
                return dt.getDeviceState() == DataTransfer.TS_RUN ||
                        dt.getDeviceState() == DataTransfer.TS_PARAM;
            } catch (TransmissionFailedException e) {
                return false;
            }
        });

        return !isSomeDeviceNotStoped;
    }

    @Override
    public boolean needsWaitCursor() {
        return true;
    }

    @Override
    public boolean prepareAction() {
        // Resets the shared IP-change flags and the cached network adapter before each run, so
        // answers from a previous run don't carry over.
        DataTransferManager.isAlterIpAddressPassed = false;
        DataTransferManager.isRejectAlterIpAddress = false;
        Application.getInstance().setNetworkAdapterInfo(null);

        allIPs = getAllIPs();
        if (allIPs.isEmpty()) {
            return false;
        }

        // The diagram and online-test checks cover every selected device before any connection is
        // opened.
        List<LogoDevice> logoDevices = allIPs.stream().map(k -> k.getLogoDevice()).collect(Collectors.toList());
        if (!checkWiringDiagramErrors(logoDevices)) {
            return false;
        }

        return true;
    }
}
