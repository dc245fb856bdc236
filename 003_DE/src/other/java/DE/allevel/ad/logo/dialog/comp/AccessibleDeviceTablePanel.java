/*
 * Shows devices found by a network scan in a read-only, single-selection table, and feeds the
 * chosen device's IP address and subnet mask into the parent panel's target fields.
 * detectAllDevices empties the table and then runs the scan through a progress bar, turning each
 * returned DeviceInfo into one row whose status column is the localized "Yes". The parent panel is
 * also used by the selection listener, which sets its connection status to false before copying
 * the addresses. getTableDatas, addRowData and the two clear methods let the parent read, append
 * and reset rows directly.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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

/**
 * Table for display data of accessible devices
 */
public class AccessibleDeviceTablePanel extends LeftHorizontalRasterPanel {
	
	/**
	 * Column positions in the model built by initComponents. The header array there must keep this
	 * order, because these indices set the column widths and are used by the selection listener to
	 * read IP and mask.
	 */
	private final int INDEX_NAME = 0;
	private final int INDEX_IP = 1;
	private final int INDEX_MASK = 2;
	private final int INDEX_GATE = 3;
	private final int INDEX_MAC = 4;
	private final int INDEX_DEVICETYPE = 5;
	private final int INDEX_STATUS = 6;
	
	
	private RasterJTable fTable;
	
	private AbstractInterfacePanel parentPanel = null;

	AccessibleDeviceTablePanel(AbstractInterfacePanel parentPanel) {
		this.parentPanel = parentPanel;
		initComponents();
	}

	
	private void initComponents() {
		String[] fColumnName = new String[] {	
				Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
				Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
				Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),
				Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),
				Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),
				Language.getString("ethernet.tcpSettingPanel.columnDeviceType", "Device Type"),
				Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")
		};

		// Every cell reports itself as not editable, so the table only displays scan results and
		// rows added through addRowData.
		DefaultTableModel model  = new DefaultTableModel(fColumnName, 0) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		fTable = new RasterJTable(model);

		// The visible area is 25 raster units wide and seven units plus 12 high. The scroll pane
		// below is given the same size.
		Dimension preferedSize = new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 7 + 12);
		fTable.setPreferredScrollableViewportSize(preferedSize);
		fTable.setFillsViewportHeight(true);
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fTable.setEnabled(true);

		TableColumnModel columnModel = fTable.getColumnModel();
		columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
		columnModel.getColumn(INDEX_IP).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
		columnModel.getColumn(INDEX_MASK).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
		columnModel.getColumn(INDEX_GATE).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
		columnModel.getColumn(INDEX_MAC).setPreferredWidth(RasterConstants.RASTER_SIZE * 19);
		columnModel.getColumn(INDEX_DEVICETYPE).setPreferredWidth(RasterConstants.RASTER_SIZE * 11);
		columnModel.getColumn(INDEX_STATUS).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
		
		// Column dragging is disabled so that view column indices stay equal to the INDEX_
		// constants passed to getValueAt in the listener.
		fTable.getTableHeader().setReorderingAllowed(false);
		
		fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events are skipped while a selection is still changing, so the
				// target fields are set once per final selection. A cleared selection gives -1 and
				// changes nothing.
				if (e.getValueIsAdjusting()) {
					return;
				}
				int selectedRow = fTable.getSelectedRow();
				if (selectedRow >= 0) {
					parentPanel.updateConnectionStatus(false);
					parentPanel.getTargetPanel().getTfIpAddress().setIP((String) fTable.getValueAt(selectedRow, INDEX_IP));
					parentPanel.getTargetPanel().getTfMaskAddress().setIP((String) fTable.getValueAt(selectedRow, INDEX_MASK));				
				}
			}
		});

		JScrollPane container = new JScrollPane(fTable);
		container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 7 + 12));

		add(container);
	}

	void detectAllDevices() {
		clearTableDatas();
		detectDevicesV8();
	}
	
	/**
	 * The callable runs the scan and disposes the progress bar once scan returns, and the list is
	 * then fetched from bar.getResult. If that throws InterruptedException or ExecutionException,
	 * the trace is printed and the table stays empty, because detectAllDevices cleared it first.
	 * Each device becomes one row in column order, and getDeviceType must be non-null because
	 * toString is called on it.
	 */
	private void detectDevicesV8() {
		final LogoProgressBar bar = new LogoProgressBar(this, true);

		Callable<Object> callable = new Callable<Object>() {
			public Object call() throws Exception {
				List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
				bar.dispose();
				return list_devicesV8;
			}
		};

		bar.display(callable); 
		List<DeviceInfo> list_devicesV8 = null;
		try {
			list_devicesV8 = (List<DeviceInfo>) bar.getResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// no result when the scan failed or was interrupted
		if (list_devicesV8 == null) {
			return;
		}

		for (DeviceInfo di : list_devicesV8) {
			Object[] rowData = new Object[] { 
						di.getDeviceName(), 
						di.getIp(), 
						di.getMask(), 
						di.getGateway(),
						di.getMac(), 
						di.getDeviceType().toString(), 
						Language.getString("dialog.error.yes", "Yes") };
			((DefaultTableModel) fTable.getModel()).addRow(rowData);
		}		
	}
	
	/**
	 * Copies only the first five columns, name through MAC, of every row into a new array, leaving
	 * out device type and status. An empty table gives a zero-length array.
	 */
	Object[][] getTableDatas() {
		int dataCount = fTable.getRowCount();
		Object[][] datas = new Object[dataCount][5];
		for (int i = 0; i < dataCount; i++) {
			for (int j = 0; j < 5; j++) {
				datas[i][j] = fTable.getValueAt(i, j);
			}
		}
		return datas;
	}

	void addRowData(Object[] rowdata) {
		((DefaultTableModel) fTable.getModel()).addRow(rowdata);
	}
	
	/**
	 * The selection is cleared before removal. Otherwise, removing rows above a selected row would
	 * move the selection onto another device, and the listener would copy that device's addresses
	 * into the target panel. Rows are then removed from the front until none remain.
	 */
	void clearTableDatas() {
		fTable.clearSelection();
		while (fTable.getRowCount() > 0) {
			((DefaultTableModel) fTable.getModel()).removeRow(0);
		}
	}
	
	void clearTableSelection() {
		fTable.clearSelection();
	}
}
