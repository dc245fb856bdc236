/*
 * Shows a one-column, single-selection table of IP addresses, handed to IndexedJTablePanel with a
 * row count of LOGO_IP_SETTING_NUMBER, in which the entry equal to the default address starts
 * selected. The caller supplies the list and the default at construction. loadFieldContents fills
 * the table from them and adds one blank row for a new entry. The caller then reads the result
 * through getIPList and getSelectedIPString. A cell is edited with an IP address text field after
 * a double click, and storeFieldContents only commits an edit that is still open.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class IPSettingViewPanel extends DataInputPanel
{
	private static final long serialVersionUID = 1L;

	private RasterJTable fTable;
	private IndexedJTablePanel fTablePanel;

	private ArrayList<String> ipList;
	private String defalutIP;

	private static final int LOGO_IP_SETTING_NUMBER = 16;

	public IPSettingViewPanel(ArrayList<String> ipList, String defaultIP)
	{
		// initComponents runs before ipList and defalutIP are assigned, so it must not read them;
		// they are first used in loadFieldContents.
		initComponents();
		this.ipList = ipList;
		this.defalutIP = defaultIP;
	}

	private void initComponents()
	{
		String[] fColumnName = { Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address")};
		DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
		fTable = new RasterJTable(model);
		fTablePanel = new IndexedJTablePanel(fTable, LOGO_IP_SETTING_NUMBER);
		fTablePanel.setRowHeight(RasterConstants.TABLE_HEIGHT);
		fTable.setCellSelectionEnabled(false);
		fTable.setRowSelectionAllowed(true);
		fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		TableColumnModel columnModel = fTable.getColumnModel();

		// IP column
		columnModel.getColumn(0).setPreferredWidth(55);
		DefaultCellEditor ipEditor = new DefaultCellEditor(new IPAddressJTextField());
		// Two clicks are required to start editing, so a single click only selects the row that
		// getSelectedIPString reads.
		ipEditor.setClickCountToStart(2);
		columnModel.getColumn(0).setCellEditor(ipEditor);

		this.setLayout(new GridBagLayout());

		// create LHS panel
		GridBagConstraints gbc_top = new GridBagConstraints();
		gbc_top.anchor = GridBagConstraints.NORTHWEST;
		gbc_top.fill = GridBagConstraints.NONE;
		gbc_top.gridx = 0;
		gbc_top.gridy = 0;
		this.add(fTablePanel, gbc_top);
	}

	@Override
	public void loadFieldContents()
	{
		// Earlier rows are cleared first, so calling this again does not append duplicates.
		fTablePanel.clearData();
		for (String ip : ipList)
		{
			Object[] rowData = { ip };
			fTablePanel.addRowIntoJTable(-1, rowData);
			if (ip.equals(defalutIP))
			{
				// The row just added is the last one, so its index is getRowCount()-1. If several
				// entries equal the default, the later one stays selected because each call
				// replaces the selection.
				fTable.setRowSelectionInterval(fTable.getRowCount()-1, fTable.getRowCount()-1);
			}
		}
		if (fTable.isEditing())
		{
			fTable.getCellEditor().stopCellEditing();
		}
		
		// At most one blank row is added, and only while there is room: for example 3 addresses
		// give 4 rows, while 16 addresses give no blank row.
		if(fTable.getRowCount() < LOGO_IP_SETTING_NUMBER)
		{
			fTablePanel.addRowIntoJTable(-1, null);
		}
	}

	@Override
	public void storeFieldContents()
	{
		if (fTable.isEditing())
		{
			fTable.getCellEditor().stopCellEditing();
		}
	}

	public void setTablePanelSize(Dimension size)
	{
		fTablePanel.setPreferredSize(size);
	}

	public ArrayList<String> getIPList()
	{
		ArrayList<String> newipList = new ArrayList<>();
		for (int i = 0; i < fTable.getRowCount(); i++)
		{
			// Spaces are removed before the legality check and before storing. A row whose value
			// is null, blank or rejected by isIPAddressLegal is left out, and each call returns a
			// new list.
			if(fTable.getValueAt(i, 0) != null && IPAddressJTextField.isIPAddressLegal(fTable.getValueAt(i, 0).toString().replace(" ", "")))
			{
				newipList.add(fTable.getValueAt(i, 0).toString().replace(" ", ""));
			}
		}
		return newipList;
	}
	
	public String getSelectedIPString()
	{
		String selectedIP = "";
		// Returns "" when no row is selected (getSelectedRow is -1) or when the selected cell is
		// null, such as the blank row. Unlike getIPList, the text is returned without removing
		// spaces or checking it.
		if(fTable.getSelectedRow() > -1 && fTable.getValueAt(fTable.getSelectedRow(), 0) != null)
		{
			selectedIP = fTable.getValueAt(fTable.getSelectedRow(), 0).toString();
		}
		return selectedIP;
	}

	@Override
	public boolean isResizable()
	{
		return false;
	}
}
