/*
 * Configures a batch download over Ethernet to several LOGO devices of the current network
 * project. The constructor drops the cable and DDNS choices, leaving Ethernet. loadFieldContents
 * selects Ethernet and fills the device table from handleLogoDevice, which keeps only LOGO devices
 * whose diagram is open or loads and has no errors, and stores them in logoDeviceList.
 * getAllSelectDevices later turns the checked table rows into BatchDownloadSocketParams and
 * attaches the matching LOGO device by IP address, so it needs loadFieldContents to have run
 * first. checkConnection probes the IP in the target panel over a socket and updates the table and
 * the connection status.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.BatchDownloadSocketParams;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.DefaultTableModel;

public class NetworkBatchDownloadInterfacePanel extends AbstractInterfacePanel {
    private static final long serialVersionUID = 1L;
    private final int INDEX_NAME = 0;
    private final int INDEX_IP = 1;
    private final int INDEX_MASK = 2;
    private final int INDEX_GATE = 3;
    private final int INDEX_DEVICETYPE = 4;
    private final int INDEX_DIAGRAM_NAME = 5;
    private ConnectTypePanel connectTypePanel;
    private TargetPanel targetPanel;
    private List<LogoDevice> logoDeviceList;
    /**
     * The panels are fetched only after the superclass constructor has built them, and the two
     * channel items are removed before any selection is loaded.
     */
    public NetworkBatchDownloadInterfacePanel(boolean displayCopy2SD, SocketParams socketParams) {
        super(displayCopy2SD, socketParams, null);
        //remove other channel types
        super.getConnectTypePanel().getCbConnectType().removeItem(CHANLE_CABLE);
        super.getConnectTypePanel().getCbConnectType().removeItem(CHANLE_DDNS);
        this.targetPanel = super.getTargetPanel();
        this.connectTypePanel = super.getConnectTypePanel();
    }
    
    @Override
    protected TargetPanel initTargetPanel(SocketParams socketParams) {
        return new TargetPanel(this, false, socketParams,DownloadTransferType.MULTI_TO_MULTI);
    }

    public List<BatchDownloadSocketParams> getAllSelectDevices(){
        List<BatchDownloadSocketParams> allIPs = new ArrayList<>();
        TargetPanel targetPanel = getTargetPanel();
        AccessibleDeviceTablePanel deviceTablePanel = targetPanel.getDeviceTablePanel();
        // Only rows whose checkbox is set are converted, in the order the table returns them; with
        // nothing checked the result is an empty list.
        Object[][] selectedDevices = deviceTablePanel.getCheckedRows();
        for(int i=0;i<selectedDevices.length;i++){
            //name,ip,mask,gate
            String name = (String)selectedDevices[i][0];
            String ip = (String)selectedDevices[i][1];
            String mask = (String)selectedDevices[i][2];
            String gateway = (String)selectedDevices[i][3];
            BatchDownloadSocketParams socketParams = new BatchDownloadSocketParams(name,ip,mask,gateway);
            // The first LOGO device with the same IP is attached, and with no match the params
            // carry no device. logoDeviceList is null until handleLogoDevice has run.
            logoDeviceList.stream().filter(k->k.getIpAddress().equals(ip)).findFirst().ifPresent(k->socketParams.setLogoDevice(k));
            allIPs.add(socketParams);
        }
        return allIPs;
    }
    @Override
    public void loadFieldContents() throws ProgramException {
        // Clearing the selection first makes selecting Ethernet a change of the selected item even
        // when Ethernet was selected before.
        connectTypePanel.getCbConnectType().setSelectedItem(null);
        connectTypePanel.getCbConnectType().setSelectedItem(CHANLE_ETHERNET);
        loadEthernetInfo();
    }
    
    @Override
    public void closeEvent() {
    
    }

    /**
     * Maps a stored channel code to a combo box item; any code other than the two checked,
     * including null, gives Ethernet.
     */
    private String getConnectType(String connectTypeCode) {
        String connectType = CHANLE_ETHERNET;
        if("SerialPortType".equals(connectTypeCode)){
            connectType = CHANLE_CABLE;
        }else if ("DynDNSType".equals(connectTypeCode)) {
            connectType = CHANLE_DDNS;
        }
        return connectType;
    }
    //load network table
    private void loadEthernetInfo() {
        // The detect button is enabled only when at least one error-free LOGO device exists; each
        // row is then passed to addRowData.
        Object[][] rows = handleLogoDevice();
        if(rows.length > 0){
            targetPanel.getDetectButton().setEnabled(true);
            for(int i=0;i<rows.length;i++){
                targetPanel.getDeviceTablePanel().addRowData(rows[i]);
            }
        }else {
            targetPanel.getDetectButton().setEnabled(false);
        }
    }
    /**
     * Builds the table rows for all error-free LOGO devices of the project.
     *
     * name,ip,mask,gate,device type,diagram name
     * @return
     */
    private Object[][] handleLogoDevice(){
        List<EthernetDevice> devices = NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList();
        // A device passes if it is a LogoDevice, its drawing view exists or loadDiagram(true)
        // reports success, and its wiring diagram has no errors. Because || short-circuits, a
        // diagram is loaded only for devices without a view.
        logoDeviceList = devices.stream().filter(d -> d instanceof LogoDevice).map(d -> (LogoDevice) d)
                .filter(d -> (null != d.getDrawingView() || (d.loadDiagram(true)))).filter(d -> d.getDrawing().getWiringDiagram().getErrors().isEmpty()).collect(Collectors.toList());
        Object[][] result = new Object[0][0];
        if(!logoDeviceList.isEmpty()){
            //[name,ip,mask,gate,device type,diagram name]
            result = new Object[logoDeviceList.size()][7];
            for(int i=0;i<logoDeviceList.size();i++){
                LogoDevice logoDevice = logoDeviceList.get(i);
                // The diagram name is the file name of the drawing open in the device's editor
                // view.
                result[i][5] = logoDevice.getDrawingView().getEditor().drawing().getFile().getName();
                NetworkConfiguration networkConfiguration = logoDevice.getNetworkConfiguration();
                result[i][0] = logoDevice.getName();
                result[i][1] = networkConfiguration.getIPAddress();
                result[i][2] = networkConfiguration.getSubnetMask();
                result[i][3] = networkConfiguration.getGateWay();
                // Every row gets the same device type, DeviceType.BM.
                result[i][4] = DeviceType.BM.toString();
            }
        }
        if(!devices.isEmpty()){
            // The error count covers every LOGO device that was dropped, whether its diagram
            // failed to load or has errors. With 5 LOGO devices and 3 kept, the message reports 2.
            long logoCount = devices.stream().filter(d -> d instanceof LogoDevice).count();
            int errors = (int)logoCount - logoDeviceList.size();
            if(errors > 0){
                new LogoError(Language.getString("error.import.errorFoundInDiagram",
                        "Circuit diagrams with errors found", String.valueOf(errors))).display();
            }
        }
        return result;
    }

    public List<LogoDevice> getLogoDeviceList() {
        return logoDeviceList;
    }

    @Override
    void checkConnection(int channelIndex) {
        DataTransfer dt = null;
        // IP and mask come from the target panel's fields, not from the checked table rows.
        String selectIp = targetPanel.getTfIpAddress().getIP();
        String selectMsk = targetPanel.getTfMaskAddress().getIP();
        try {
            // Channel 0 is the only case handled; for any other index dt stays null, so the table
            // and status are updated as a failed connection.
            switch (channelIndex){
                case 0:{
                    // A null or empty IP returns before any table refresh or status update; the
                    // finally block still runs but has no port to close.
                    if(selectIp==null||selectIp.equals(""))
                        return;
                    // Opens a socket transfer to the address; when a table row is selected, the
                    // device type reported by the transfer is written into column 5 of that row.
                    dt = DataTransferManager.getDataTransfer(selectIp, selectMsk,"Socket");
                    DefaultTableModel defaultTableModel = (DefaultTableModel) targetPanel.getDeviceTablePanel().getfTable().getModel();
                    int selectedRow = targetPanel.getDeviceTablePanel().getfTable().getSelectedRow();
                    if(selectedRow != -1){
                        defaultTableModel.setValueAt(dt.getDeviceType(),selectedRow,5);
                    }
                }
                break;
            }
            refreshAccessibleDeviceTable(selectIp,DownloadTransferType.MULTI_TO_MULTI,(dt != null));
            updateConnectionStatus((dt != null));
        } catch (ExceptionAlreadyHandledException e) {
            // An ExceptionAlreadyHandledException becomes a failed status and a table refresh with
            // false, with no further message here.
            updateConnectionStatus(false);
            refreshAccessibleDeviceTable(selectIp,DownloadTransferType.MULTI_TO_MULTI,false);
        }finally {
            // Once a transfer was opened, its port is closed on success and on failure alike.
            if(dt != null){
                dt.closePort();
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // The size is 40 by 26 raster units, so it scales with RasterConstants.RASTER_SIZE.
        return new Dimension(RasterConstants.RASTER_SIZE *40,
                RasterConstants.RASTER_SIZE *26);
    }
    
    @Override
    public String getHelpIdString() {
        return "extra.transfer.networkBatchDownload";
    }
}
