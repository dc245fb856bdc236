/*
 * A vertical raster panel laid out by a RasterFlowLayout with a VerticalRightRule. Vertical gaps
 * are added as struts measured in raster units.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class VerticalRightRasterPanel extends AbstractRasterPanel {
	/**
	 * @uml.property  name="rule"
	 * @uml.associationEnd  
	 */
	private LayoutRule rule = new VerticalRightRule();

	public VerticalRightRasterPanel() {
		super();
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}

	@Override
	protected LayoutRule getRule() {
		return this.rule;
	}

	public void addVerticalRasterGaps(int amountOfRaster) {
		// Adds one strut amountOfRaster × RASTER_SIZE high; for example, 3 gives three rasters.
		this.add(Box.createVerticalStrut(amountOfRaster
				* RasterConstants.RASTER_SIZE));
	}
}
