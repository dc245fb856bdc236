package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.LinkedLabel;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.DefaultLookup;

/**
 * AddressValueTableWindow used in local address mapping
 */
public class AddressVauleTableWindow extends AbstractLocalAddressValueTableWindow {


	private static final long serialVersionUID = 1L;

	/**
	 * AddressValueTableWindow coustructor
	 * @param parentTable 
	 * 					--parent AbstractDataTransferTable
	 * @param range 
	 * 					--LOGO resource range
	 * @param currentAddress 
	 * 					--current address index
	 * @param maxAddress 
	 * 					--max address index for this resource range
	 * @param addressRow 
	 * 					--AbstractDataTransferTable current edit row
	 * @param addressColumn 
	 * 					--AbstractDataTransferTable current edit column
	 */
	public AddressVauleTableWindow(AbstractDataTransferTable parentTable, String range, int currentAddress, int maxAddress, int addressRow, int addressColumn) {
		super(parentTable, range, currentAddress, maxAddress, addressRow, addressColumn);
	}

	@Override
	protected void initAddressTable(String[] columnNames) {
		// Only the first column name is used; this table has a single column.
		String[] column = new String[]{columnNames[0]};
		DefaultTableModel dataTableModel = new DefaultTableModel(getAddressTableData(), column);
		addressValueTable.setModel(dataTableModel);
		addressValueTable.getColumnModel().getColumn(0).setPreferredWidth(165);
		addressValueTable.getColumnModel().getColumn(0).setCellRenderer(new AddressCellRenderer());
	}
	
	/**
	 * get the all address data to build addressTable，namely build default table data
	 * @return
	 * 		--address table data
	 */
	private Object[][] getAddressTableData() {
		// One row per address index from 0 to maxResourceCount - 1. The row number therefore
		// equals the address index, which is what lets the renderer compare the row with
		// addressValue.
		Object[][] addressData = new Object[maxResourceCount][1];
		AddressConverter converter = new AddressConverter();
		for(int index = 0; index < maxResourceCount; index ++) {
			addressData[index][0] = converter.convertValueToDisplayText(range, index);
		}
		return addressData;
	}

	@Override
	protected LinkedLabel initVMMappingLink() {
		// This window shows no VM mapping link, so the label stays hidden.
		LinkedLabel label = new LinkedLabel(""); //$NON-NLS-1$
		label.setVisible(false);
		return label;
	}
	
	/**
	 * Abstract cellrenderer
	 *
	 */
	private abstract class AbsCellrenderer extends JPanel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The same panel renders every cell, so the previous cell's children are removed
			// before new ones are added.
			removeAll();
			setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
			if(isSelected){//to paint selected row
				// A selected row takes precedence over the current-address highlight. The
				// look-and-feel drop-cell colour is used if it is set; otherwise the table's
				// selection background is used.
				Color bg = DefaultLookup.getColor(this,  ui, "Table.dropCellBackground"); //$NON-NLS-1$
                setBackground(bg == null ? table.getSelectionBackground() : bg);
			} else if(row == addressValue){//to paint the row of the current address
                // Highlight colour for the current address: RGB 196/206/233, drawn at 60% opacity.
                float r = 196/255f;
                float g = 206/255f;
                float b = 233/255f;
                float alpha = 0.6f;
                setBackground(new Color(r, g, b, alpha));
			} else { //else paint this row as default
				setBackground(LogoTableUI.TABLE_BACKGROUND);
			}
			// 10 px left gap before the cell text.
			add(Box.createRigidArea(new Dimension(10, 0)));
			add(getRenderComponent(table, value, isSelected, hasFocus, row, column));//add the cell content after the left gap
			return this;
		}
		/*helper method of getTableCellRendererComponent(), which will set the component of specified cell*/
		public abstract JComponent getRenderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
	}
	
	/**
	 * Address cellrender using for render address table datas
	 *
	 */
	private class AddressCellRenderer extends AbsCellrenderer {
		private static final long serialVersionUID = 1L;
		
		/**
		 * One label is reused for every cell, and its text is reset on each call.
		 */
		JLabel render = new JLabel("");
		
		@Override
		public JComponent getRenderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			render.setText(value.toString());
			return render;
		}
	}
}
