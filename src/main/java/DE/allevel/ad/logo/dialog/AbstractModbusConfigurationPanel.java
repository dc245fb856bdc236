/*
 * Shows a read-only table titled mapping table, wrapped in a scroll pane inside a titled raster
 * panel. Subclasses supply the column headers, the row data, the column widths and the scroll pane
 * size through abstract methods.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class AbstractModbusConfigurationPanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * initComponents calls the abstract hooks during this constructor, before a subclass's own
	 * fields are initialized, so overrides must not rely on subclass instance fields.
	 */
	public AbstractModbusConfigurationPanel(){
		initComponents();
	}
	private void initComponents(){
		this.setLayout(new BorderLayout(0,0));
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("panel.ModbusConfigurationGuide.title","mapping table",true);
		VerticalRasterPanel content = new VerticalRasterPanel();
		JScrollPane scrollContainer = new JScrollPane(this.initTable());
		this.initScrollPanePreferSize(scrollContainer);
		content.add(scrollContainer);
		titlePanel.getContentPane().add(content);
		this.add(titlePanel);
	}
	
	protected abstract void initScrollPanePreferSize(JScrollPane scrollPane);
	
	private JTable initTable(){
		TableModel model = new AbstractTableModel(){
			private static final long serialVersionUID = 1L;
			// Each cell, row count and column read calls getTableData or getTableHeader again, so
			// values follow what the subclass returns at that moment. Every data row needs at
			// least as many entries as there are headers.
			public Object getValueAt(int rowIndex, int columnIndex) {
				return getTableData()[rowIndex][columnIndex];
			}
			public int getRowCount(){
				return getTableData().length;
			}
			public int getColumnCount(){
				return getTableHeader().length;
			}
			public String getColumnName(int column){
				return getTableHeader()[column];
			}
			// No cell can be edited, so the model needs no setValueAt.
			public boolean isCellEditable(int rowIndex, int columnIndex){
				return false;
			}
		};
		RasterJTable table = new RasterJTable(model);
		this.initTableColSize(table);
		return table;
	}
	
	protected abstract String[] getTableHeader();
	
	protected abstract String[][] getTableData();
	
	protected abstract void initTableColSize(JTable table);
	
	public String getTitle(){
		return Language.getString("panel.ModbusConfigurationGuide.title","mapping table");
	}
	
	/**
	 * The settings dialog uses toString as the tree node text and as the path lookup key; this
	 * uses the NoTilde variant, while getTitle uses getString.
	 */
	public String toString(){
		return Language.getStringNoTilde("panel.ModbusConfigurationGuide.title","mapping table");
	}
}
