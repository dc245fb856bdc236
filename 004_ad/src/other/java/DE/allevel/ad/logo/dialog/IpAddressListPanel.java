/*
 * Lists, read-only, each IP address set on a NetworkNodeParameter or SOutputParameter block in the
 * active editor's wiring diagram, together with the names of the blocks that use it, and lets the
 * user pick one. The table is built from the blocks once, on first request. The selected address
 * is copied into selectedIPAddress on store or on a double click, and the double click also
 * presses the dialog's OK button.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * shows all ip addresses in the current wiring diagram.
 */
public class IpAddressListPanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;

	private JTable fTable;
	private LogoDrawing fLogoDrawing;
	private String selectedIPAddress;

	/**
	 * Creates the panel.
	 */
	public IpAddressListPanel() {
		// Casts the active editor view's model to a drawing, so construction requires an active
		// surface whose model is a LogoDrawing.
		fLogoDrawing = (LogoDrawing) Application.getInstance().getActiveApplicationSurface().getEditor().getView().getModel();
		initComponents();
	}

	private void initComponents() {

		JPanel pane = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(pane);

		setLayout(new BorderLayout());
		add(scrollPane);

		JScrollPane tablePanel = new JScrollPane(getTable());
		tablePanel.setPreferredSize(new Dimension(100, 100));
		pane.add(tablePanel, BorderLayout.CENTER);
	}

	private JTable getTable() {
		if (fTable == null) {
			// Column 0 holds block names and column 1 the address; setCurrentIpAddress reads
			// column 1.
			String[] fColumnName = { Language.getString("global.blockname",
					"Block name"),
					Language.getString("ethernet.tcpSettingPanel.columnIPAddress",
							"IP Address") };

			DefaultTableModel model = new DefaultTableModel(fColumnName, 0);

			Vector<Block> bList = fLogoDrawing.getWiringDiagram().getBlocks();

			/* datamap key=address value=blockname, in case a address is used more than once */
			Map<String, String> dataMap = new HashMap<String, String>();

			for (Block b : bList) {
				String address = "";
				// A block with prefix "B" and number 3 is shown as "B3".
				String blockname = b.getNumberPrefix() + b.getNumber();

				if (b.getParameter() instanceof NetworkNodeParameter) {
					NetworkNodeParameter nParameter = (NetworkNodeParameter) b
							.getParameter();
					address = nParameter == null ? "" : nParameter.getIPAddress();

					// Blocks with an empty address are left out. If blocks B1 and then B4 use the
					// same address, that address gets a single row "B1, B4".
					if (!"".equals(address)) {
						if (dataMap.containsKey(address)) {
							dataMap.put(address, dataMap.get(address) + ", "+ blockname);
						} else {
							dataMap.put(address, blockname);
						}
					}
				}

				if (b.getParameter() instanceof SOutputParameter) {
					SOutputParameter sParameter = (SOutputParameter) b
							.getParameter();
					address = sParameter == null ? "" : sParameter.getIPAddress();

					if (! "".equals(sParameter.getIPAddress())) {
						if (dataMap.containsKey(address)) {
							dataMap.put(address, dataMap.get(address) + ", "+ blockname);
						} else {
							dataMap.put(address, blockname);
						}
					}
				}
			}

			int i = 0;
			// Rows follow HashMap iteration order, not the order of the blocks in the diagram.
			for (Map.Entry<String, String> entry : dataMap.entrySet()) {
			    model.insertRow(i, new Object[] { entry.getValue(), entry.getKey() });
			    i++;
			}

			fTable = new JTable(model) {
				private static final long serialVersionUID = 1L;

				/**
				 * @see javax.swing.JTable#isCellEditable(int, int)
				 */
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};

			// Only one whole row can be selected at a time.
			fTable.setColumnSelectionAllowed(false);
			fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Acts only when a dialog OK button exists: it records the clicked row's
					// address and then presses OK.
					if (e.getClickCount() == 2 && null != getOkButton()) {
						setCurrentIpAddress();
						getOkButton().doClick();
					}
				}
			});
		}

		return fTable;
	}

	@Override
	public void storeFieldContents() {
		setCurrentIpAddress();
	}

	/**
	 * With no selection (row -1), the previous value is kept.
	 */
	private void setCurrentIpAddress() {
		int selectedRow = getTable().getSelectedRow();
		if (selectedRow >= 0
				&& selectedRow < getTable().getModel().getRowCount()) {
			selectedIPAddress = (String) getTable().getModel().getValueAt(
					selectedRow, 1);
		}
	}

	/**
	 * Returns "" instead of null when nothing has been selected.
	 */
	public String getSelectedIPAddress() {
		if (selectedIPAddress == null) {
			selectedIPAddress = "";
		}
		return selectedIPAddress;
	}
}
