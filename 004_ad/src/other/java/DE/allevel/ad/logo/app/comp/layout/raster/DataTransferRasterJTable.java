/*
 * Table whose two row-height getters both report a fixed 21 pixels, ignoring any configured row
 * height.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

public class DataTransferRasterJTable extends RasterJTable {
	private static final long serialVersionUID = -1170050514605514846L;
	
	@Override
	public int getRowHeight() {
		return 21;
	}
	
	@Override
	public int getRowHeight(int row) {
		return 21;
	}

}
