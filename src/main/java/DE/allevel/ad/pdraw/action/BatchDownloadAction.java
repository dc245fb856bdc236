/*
 * Downloads the open diagram to several devices picked in a dialog and reports a result for each
 * chosen device. prepareAction clears earlier transfer state, rejects a diagram with wiring errors
 * and stores the chosen addresses in allIPs, which doIt then needs. doIt opens a connection to
 * each address under a progress bar, keeping only connections whose device type is BM. It then
 * starts a background thread that checks device states, asks before stopping running devices, runs
 * the batch download through the owner and shows a result table.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.comp.BatchDownloadInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.BatchDownloadResultPanel;
import DE.allevel.ad.logo.util.DoesNotTrust83CAException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.BatchDownloadSocketParams;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Diagram batch download.
 *
 */
public class BatchDownloadAction extends LogoAction {

    public static final String ACTION_NAME="Diagram Batch Download";

    /**
     * Set from the selection dialog when it is confirmed and copied onto each connection before
     * the download; reset to false in prepareAction.
     */
    private boolean copyToSDCard=false;

    /**
     * Addresses chosen in the dialog, filled by prepareAction and read by doIt, so prepareAction
     * has to run first; also the row source for the result table.
     */
    List<BatchDownloadSocketParams> allIPs;

    public BatchDownloadAction() {
        super();
        putValue(Action.NAME, ACTION_NAME);

        putValue("textKey", "extra.transfer.diagramBatchDownload");
        putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Download.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    public boolean prepareAction() {
        // Clears shared transfer flags, the stored SD-card setting and the adapter info so state
        // from a previous transfer does not carry into this run.
        DataTransferManager.isAlterIpAddressPassed = false;
        DataTransferManager.isRejectAlterIpAddress = false;
        LogoProperties.instance().setBooleanProperty("CopyToSDCard", false);
        Application.getInstance().setNetworkAdapterInfo(null);
        this.copyToSDCard = false;
        LogoComfort logo = (LogoComfort)getOwner();
        // A diagram with wiring errors stops the action before the selection dialog opens.
        boolean result =logo.checkWiringDiagramErrors();
        if (!result) {return false;}
        this.allIPs = getAllIPs();
        // The list is empty when the dialog was cancelled or nothing was selected; returning false
        // ends the action there.
        if (this.allIPs.isEmpty()) {return false;}
        return true;
    }

    public boolean doIt() {
        // Connecting happens here under the progress bar, but the download itself runs on its own
        // thread, so doIt returns before it finishes.
        List<DataTransfer> dataTransfers = getDataTransfer(allIPs);
        handleDownload(dataTransfers, allIPs);

        return true;
    }

    private void handleDownload(final List<DataTransfer> dataTransfers, final List<BatchDownloadSocketParams>allIPs) {
        Thread downloadCommon = new Thread() {
            public void run() {
                List<String> succeedAddresses = new ArrayList<String>();
                // With no usable connection the download is skipped, and handleResult then reports
                // every address as failed.
                if (!dataTransfers.isEmpty()) {
                    if (isAllDeviceStoped(dataTransfers)) {
                        succeedAddresses = ((LogoComfort) getOwner()).downloadBatch(dataTransfers);
                    } else {
                        // At least one device is running or in parameter mode, so the user must
                        // confirm first; answering No leaves the success list empty and every row
                        // is reported failed.
                        int rv = JOptionPane.showConfirmDialog(
                                null,
                                Language.getString("onlineTestControl.runBatchDownloadQuestion",
                                        "The devices you selected will be stoped before batch download.\nDo you want to continue?"),
                                Language.getString("hardware.family.name", "Device"),
                                JOptionPane.YES_NO_OPTION);
                        if (rv == JOptionPane.YES_OPTION) {
                            succeedAddresses = ((LogoComfort) getOwner()).downloadBatch(dataTransfers);
                        }
                    }
                }
                handleResult(succeedAddresses, allIPs);
            }
        };
        downloadCommon.start();
    }

    private boolean isAllDeviceStoped(List<DataTransfer> dataTransfers) {
        // True when no device reports TS_RUN or TS_PARAM, including for an empty list; a device
        // whose state query fails counts as stopped.
        return !dataTransfers.stream().anyMatch(k -> {
            try {
                return k.getDeviceState() == DataTransfer.TS_RUN || k.getDeviceState() == DataTransfer.TS_PARAM;
            } catch (TransmissionFailedException e) {
                return false;
            }
        });
    }

    private List<BatchDownloadSocketParams> getAllIPs() {
        List<BatchDownloadSocketParams> allIPs = new ArrayList<BatchDownloadSocketParams>();
        final BatchDownloadInterfacePanel panel = new BatchDownloadInterfacePanel(true, new SocketParams("", "", ""));
        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL_HELP);
        dlg.show();
        // Only an OK result reads the panel; any other result keeps the empty list and leaves
        // copyToSDCard false, as prepareAction set it.
        if (dlg.getControlPanel().getResult() == ControlPanel.OK) {
            copyToSDCard = panel.isCopyToSdCard();
            allIPs = panel.getAllSelectDevices();
        }
        return allIPs;
    }

    public boolean needsWaitCursor() {
        return true;
    }

    private DataTransfer getDataTransfer(BatchDownloadSocketParams ipInfo) throws InterruptedException, DoesNotTrust83CAException {
        DataTransfer dataTransfer = null;
        try {
            // Connects through the socket transport; the connection is replaced by null when the
            // device type is not BM, so the caller skips it.
            dataTransfer=DataTransferManager.getDataTransferBatch(ipInfo.getIP(),ipInfo.getMask(),"Socket");
            System.out.println("Connect to " + ipInfo.getIP() + " successfully.");
            // we only support BM s
            if (dataTransfer != null && dataTransfer.getDeviceType() != DeviceType.BM) {
                dataTransfer = null;
            }
        } catch (ExceptionAlreadyHandledException e) {
            e.printStackTrace();
            dataTransfer=null;
            // Other already-handled failures yield null so the address is skipped, while the trust
            // failure is rethrown so the caller can attach its message to that address.
            if (e instanceof DoesNotTrust83CAException) {
                throw (DoesNotTrust83CAException) e;
            }
        } catch (InterruptedException e) {
            // Interruption is passed up, so the caller's loop stops and returns the connections
            // made so far.
            throw e;
        }
        return dataTransfer;
    }

    private List<DataTransfer> getDataTransfer(final List<BatchDownloadSocketParams> ipInfos) {
        List<DataTransfer>dataTransfers = new ArrayList<DataTransfer>();
        if (ipInfos.isEmpty()) { return dataTransfers; }
        // Connections are opened inside the callable that the progress bar runs, and its result is
        // read back below with getResult.
        LogoProgressBar progressBar = new LogoProgressBar(null, true);
        Callable<Object> generateDiffStr = new Callable<Object>() {
            @SuppressWarnings("unchecked")
            public List<DataTransfer> call() throws Exception {
                List<DataTransfer> dts = new ArrayList<DataTransfer>();
                try {
                    for (int i = 0; i < ipInfos.size(); i++) {
                        BatchDownloadSocketParams socketParams = ipInfos.get(i);
                        try {
                            DataTransfer dataTransfer = getDataTransfer(socketParams);
                            if (null != dataTransfer) {
                                dataTransfer.setCopyToSDCard(copyToSDCard);
                                dts.add(dataTransfer);
                            }
                        } catch (DoesNotTrust83CAException e) {
                            // The message is stored on the address so the result table shows it
                            // after the Failed status.
                            socketParams.setErrorMsg(Language.getString("extra.transfer.doesnottrust83ca",
                                    "Does not trust LOGO! 8.3 product CA, can't access the remote device."));
                        }
                    }
                } catch (InterruptedException e) {
                    return dts;
                }
                progressBar.dispose();
                return dts;
            }
        };
        progressBar.display(generateDiffStr);
        try {
            // If getResult throws, the exception is printed and the empty list stays the result,
            // so no device is downloaded.
            dataTransfers = (List<DataTransfer>) progressBar.getResult();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return dataTransfers;
    }

    private void handleResult(List<String> succeedAddresses, List<BatchDownloadSocketParams> allIPs) {
        // One row per chosen address, with columns for name, IP, diagram file name and status; a
        // missing name becomes empty text.
        Object[][] result = new Object[allIPs.size()][4];
        BatchDownloadResultPanel panel = new BatchDownloadResultPanel();
        String diagramName = ((LogoComfort)getOwner()).getView().getModel().getFile().getName();
        for (int i = 0; i < allIPs.size(); i++) {
            int index = 0;
            BatchDownloadSocketParams address = allIPs.get(index = i);
            result[index][0] = null == address.getName() ? "" : address.getName();
            result[index][1] = address.getIP();
            result[index][2] = diagramName;
            Optional<String> successFlag = succeedAddresses.stream().filter(k -> {
                return address.getIP().equals(k.trim());
            }).findAny();
            if (successFlag.isPresent()) {
                result[index][3] = Language.getString("ethernet.batchDownload.resultSucceed", "Succeed");
            } else {
                // The failure text appends any stored error in parentheses, giving for example
                // Failed (message).
                String errorMsg = null == address.getErrorMsg() ? "" : (" (" + address.getErrorMsg() + ")");
                result[index][3] = Language.getString("ethernet.batchDownload.resultFailed", "Failed") + errorMsg;
            }
            panel.addRowData(result[index]);
        }

        // Shown from the download thread once the batch step has finished or been skipped.
        SplittedDlg splittedDlg = SplittedDlg.create(null, panel, ControlPanel.OK);
        splittedDlg.setTitle(Language.getString("ethernet.batchDownloadResultPanel.title", "Batch Download Result"));
        splittedDlg.show();
    }

}
