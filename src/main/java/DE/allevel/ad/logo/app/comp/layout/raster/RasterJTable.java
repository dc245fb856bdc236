/*
 * A JTable whose rows all have the fixed height TABLE_HEIGHT, whatever setRowHeight was given.
 * Column preferred widths and the viewport size are snapped through LayoutUtils.getRasterSize. Its
 * header is one row tall and uses the component background. When a column margin changes, the
 * table fires a "RasterTableChanged" property change so listeners can lay out again.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RasterJTable extends JTable implements RasterConstants {


	public RasterJTable(TableModel model) {
		super(model);
	}

	public RasterJTable() {
		super();
	}

	/**
	 * Both getRowHeight variants ignore the stored row height, so every row and the header share
	 * one height.
	 */
	@Override
	public int getRowHeight() {
		return RasterConstants.TABLE_HEIGHT;
	}

	@Override
	public int getRowHeight(int row) {
		return RasterConstants.TABLE_HEIGHT;
	}
	
	@Override
	protected JTableHeader createDefaultTableHeader() {
        // Snaps the preferred widths of the columns present when the header is created. Columns
        // added later are not adjusted here.
        int count = this.columnModel.getColumnCount();
        for(int i = 0; i < count; i++){
        	TableColumn column =  this.columnModel.getColumn(i);
        	int preferredWidth = column.getPreferredWidth();
        	column.setPreferredWidth(LayoutUtils.getRasterSize(preferredWidth));
        }
        return new RasterJTableHeader(this.columnModel);
    }
	
	@Override
	public void setPreferredScrollableViewportSize(Dimension size) {
		// The size is passed through LayoutUtils.getRasterSize before JTable stores it.
		super.setPreferredScrollableViewportSize(LayoutUtils.getRasterSize(size));
	}
	
	private class RasterJTableHeader extends JTableHeader {
		// The header is one row tall; its width follows the current total column width.
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(getColumnModel().getTotalColumnWidth(), RasterJTable.this.getRowHeight());
		}

		public RasterJTableHeader(TableColumnModel columnModel) {
			super(columnModel);
			this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			columnModel.addColumnModelListener(new TableColumnModelListener() {
				@Override
				public void columnAdded(TableColumnModelEvent e) {
				}
				@Override
				public void columnRemoved(TableColumnModelEvent e) {
				}
				@Override
				public void columnMoved(TableColumnModelEvent e) {
				}

				@Override
				public void columnMarginChanged(ChangeEvent e) {
					// Old and new values are both null, so Component does not suppress the event
					// as an unchanged value. Every margin or width change reaches listeners.
					RasterJTable.this.firePropertyChange("RasterTableChanged", null, null);
				}

				@Override
				public void columnSelectionChanged(ListSelectionEvent e) {
				}
			});
		}
	}
}
