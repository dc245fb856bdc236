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

/**
 * Table whose column widths and viewport size are aligned to the raster.
 */
public class RasterJTable extends JTable implements RasterConstants {

	public RasterJTable() {
		super();
	}

	/**
	 * @param model the table model
	 */
	public RasterJTable(TableModel model) {
		super(model);
	}

	@Override
	public int getRowHeight() {

		// Row height is fixed at 19 px, so setRowHeight has no effect here; the header height at
		// line 86 relies on the same value.
		return 19;
	}

	@Override
	public int getRowHeight(int row) {

		// Returns the same 19 px as getRowHeight() so per-row heights never differ from the
		// table-wide height.
		return 19;
	}

	/**
	 * Creates the default table header. 
	 * @return The default table header. 
	 */
	@Override
	protected JTableHeader createDefaultTableHeader() {

		TableColumn column;
		int columnCount = columnModel.getColumnCount();
		int rasterWidth;

		// Only columns present when the header is created are snapped; columns added later keep
		// their preferred width.
		for (int i = 0; i < columnCount; i++) {

			column = columnModel.getColumn(i);
			rasterWidth = column.getPreferredWidth();
			// Snaps each column's preferred width to the raster.
			column.setPreferredWidth(LayoutUtils.getRasterSize(rasterWidth));
		}

		RasterJTableHeader rasterTableHeader = new RasterJTableHeader(columnModel);
		return rasterTableHeader;
	}

	/**
	 * @param size the requested size, aligned to the raster
	 * 
	 */
	@Override
	public void setPreferredScrollableViewportSize(Dimension size) {

		// The requested size is snapped to the raster before it is stored.
		super.setPreferredScrollableViewportSize(LayoutUtils.getRasterSize(size));
	}
	
	/**
	 * Create Header of RasterJTable
	 *
	 */
	private class RasterJTableHeader extends JTableHeader {

		@Override
		public Dimension getPreferredSize() {

			return new Dimension(getColumnModel().getTotalColumnWidth(), RasterJTable.this.getRowHeight());
		}

		public RasterJTableHeader(TableColumnModel columnModel) {

			super(columnModel);
			this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			// Header height equals one table row (19 px); width follows the current column
			// total.
			this.setPreferredSize(new Dimension(columnModel.getTotalColumnWidth(), RasterJTable.this.getRowHeight()));
			//$JL-ANON_CLASS$
			columnModel.addColumnModelListener(new TableColumnModelListener() {

				public void columnAdded(TableColumnModelEvent e) {

				}

				public void columnRemoved(TableColumnModelEvent e) {

				}

				public void columnMoved(TableColumnModelEvent e) {

				}

				/**
				 * Notifies listeners of the table that a column width changed.
				 * @param ce 
				 * 
				 */
				public void columnMarginChanged(ChangeEvent ce) {

					// Old and new values are both null, so the event is never suppressed as
					// unchanged; listeners get only the notice, not a value.
					RasterJTable.this.firePropertyChange("RasterTableChanged", null, null);

				}

				public void columnSelectionChanged(ListSelectionEvent e) {

				}
			});
		}
	}

}
