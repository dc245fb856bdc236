/*
 * A deprecated horizontal row panel laid out by a RasterFlowLayout with a DefaultHorizontalRule.
 * Its helpers add horizontal struts measured in whole raster units.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

@Deprecated
public class RasterRowPanel extends AbstractRasterPanel {
	/**
	 * @uml.property  name="rule"
	 * @uml.associationEnd  
	 */
	private LayoutRule rule = new DefaultHorizontalRule();

	public RasterRowPanel() {
		super();
		// The rule field is initialized before the constructor body runs, so getRule is non-null
		// here.
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}

	@Override
	protected LayoutRule getRule() {
		return this.rule;
	}

	public void addHorizontalRasterGap() {
		this.add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE));
	}

	/**
	 * Adds one strut n rasters wide; for example, n = 3 gives 3 × RASTER_SIZE.
	 */
	public void addHorizontalRasterGaps(int n) {
		this.add(Box.createHorizontalStrut(n * RasterConstants.RASTER_SIZE));

	}
}
