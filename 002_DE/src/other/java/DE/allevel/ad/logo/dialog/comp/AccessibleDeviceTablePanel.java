/*
 * Shows devices found by a network scan in a read-only, single-selection table with columns for
 * name, IP, mask, gateway, MAC, device type and status. detectAllDevices clears the table, runs
 * the scan behind a progress bar and adds one row per device found. Selecting a row calls
 * updateConnectionStatus(false) on the parent panel and then copies the row's IP and mask into the
 * parent's target fields. The package-private methods let the parent read the first five columns,
 * add rows, and clear rows or the selection.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class AccessibleDeviceTablePanel
    extends LeftHorizontalRasterPanel
{

    /**
     * These are the column positions in the model. The same indices fill the header names, set
     * widths and read cells, so they must stay in step with rowData in detectDevicesV8.
     */
    private final int               INDEX_NAME       = 0;
    private final int               INDEX_IP         = 1;
    private final int               INDEX_MASK       = 2;
    private final int               INDEX_GATE       = 3;
    private final int               INDEX_MAC        = 4;
    private final int               INDEX_DEVICETYPE = 5;
    private final int               INDEX_STATUS     = 6;

    private RasterJTable            fTable;

    /**
     * Receives the IP and mask of the selected row and is told through updateConnectionStatus that
     * the connection status changed.
     */
    private AbstractInterfacePanel parentPanel;

    /**
     * Hidden constructor.
     * 
     * @param parentPanel
     */
    AccessibleDeviceTablePanel(AbstractInterfacePanel parentPanel){
        this.parentPanel = parentPanel;
        initComponents();
    }

    private void initComponents(){

        String[] fColumnName = new String[7];

        fColumnName[INDEX_NAME] = Language.getString("ethernet.tcpSettingPanel.columnName", "Name");
        fColumnName[INDEX_IP] = Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address");
        fColumnName[INDEX_MASK] = Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask");
        fColumnName[INDEX_GATE] = Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway");
        fColumnName[INDEX_MAC] = Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr");
        fColumnName[INDEX_DEVICETYPE] = Language.getString("ethernet.tcpSettingPanel.columnDeviceType",
            "Device Type");
        fColumnName[INDEX_STATUS] = Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status");

        // Returning false here keeps every cell read-only while rows can still be selected.
        DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {
            public boolean isCellEditable(int row,int col){
                return false;
            }
        };

        fTable = new RasterJTable(model);

        Dimension preferedSize = new Dimension(600, 180);
        fTable.setPreferredScrollableViewportSize(preferedSize);
        fTable.setFillsViewportHeight(true);
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setEnabled(true);

        TableColumnModel columnModel = fTable.getColumnModel();
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(30);
        columnModel.getColumn(INDEX_IP).setPreferredWidth(90);
        columnModel.getColumn(INDEX_MASK).setPreferredWidth(90);
        columnModel.getColumn(INDEX_GATE).setPreferredWidth(90);
        columnModel.getColumn(INDEX_MAC).setPreferredWidth(105);
        columnModel.getColumn(INDEX_DEVICETYPE).setPreferredWidth(65);
        columnModel.getColumn(INDEX_STATUS).setPreferredWidth(25);

        fTable.getTableHeader().setReorderingAllowed(false);
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e){

                // Skips intermediate events during a drag, so the target fields are updated once
                // per final selection.
                if (e.getValueIsAdjusting()){
                    return;
                }

                int selectedRow = fTable.getSelectedRow();
                // A cleared selection gives -1 and is skipped, so clearing the selection leaves
                // the target fields unchanged.
                if (selectedRow >= 0){
                    parentPanel.updateConnectionStatus(false);
                    // The IP and mask cells are cast to String, so rows added through addRowData
                    // must hold Strings in those columns.
                    parentPanel.getTargetPanel().getTfIpAddress().setIP((String) fTable.getValueAt(selectedRow, INDEX_IP));
                    parentPanel.getTargetPanel().getTfMaskAddress()
                        .setIP((String) fTable.getValueAt(selectedRow, INDEX_MASK));
                }
            }
        });

        JScrollPane container = new JScrollPane(fTable);

        container.setPreferredSize(new Dimension(600, 180));
        add(container);
    }

    void detectAllDevices(){
        clearTableDatas();

        // currently only find V8 devices
        detectDevicesV8();
    }

    private void detectDevicesV8(){
        // scan device
        final LogoProgressBar bar = new LogoProgressBar(this, true);
        // The scan runs inside the Callable given to the progress bar, and the Callable disposes
        // the bar itself once the list is ready.
        Callable<Object> callable = new Callable<Object>() {
            public Object call() throws Exception{
                List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
                bar.dispose();
                return list_devicesV8;
            }
        };
        bar.display(callable);

        List<DeviceInfo> list_devicesV8 = null;
        // If getResult is interrupted or the scan fails, the stack trace is printed and the list
        // stays null, which leaves the table empty.
        try {
            list_devicesV8 = (List<DeviceInfo>) bar.getResult();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (list_devicesV8 == null){
            return;
        }
        for (DeviceInfo di: list_devicesV8){
            // Status is always the localized "Yes" for scanned devices, and the device type is
            // stored as its string form.
            Object[] rowData = new Object[] { di.getDeviceName(), di.getIp(), di.getMask(), di.getGateway(),
                    di.getMac(), di.getDeviceType().toString(), Language.getString("dialog.error.yes", "Yes") };
            ((DefaultTableModel) fTable.getModel()).addRow(rowData);
        }
    }

    Object[][] getTableDatas(){
        int dataCount = fTable.getRowCount();
        // Copies only the first five columns, name through MAC, so device type and status are left
        // out. For example, three rows give a 3 by 5 array.
        Object[][] datas = new Object[dataCount][5];
        for (int i = 0; i < dataCount; i++){
            for (int j = 0; j < 5; j++){
                datas[i][j] = fTable.getValueAt(i, j);
            }
        }
        return datas;
    }

    /**
     * DefaultTableModel sizes the row to the seven columns, padding a short array with nulls and
     * dropping extra entries.
     */
    void addRowData(Object[] rowdata){
        ((DefaultTableModel) fTable.getModel()).addRow(rowdata);
    }

    void clearTableDatas(){
        // Clearing the selection first keeps the listener from firing for shifted row indices
        // while rows are removed. Otherwise the listener could copy another row's IP and mask into
        // the target fields.
        fTable.clearSelection();
        while (fTable.getRowCount() > 0){
            ((DefaultTableModel) fTable.getModel()).removeRow(0);
        }
    }

    void clearTableSelection(){
        fTable.clearSelection();
    }
}
