/*
 * A vertical raster panel laid out by a RasterFlowLayout with a DefaultVerticalRule. Its gap
 * helpers add vertical struts measured in whole raster units.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class VerticalRasterPanel extends AbstractRasterPanel {
	/**
	 * @uml.property  name="rule"
	 * @uml.associationEnd  
	 */
	private LayoutRule rule = new DefaultVerticalRule();

	public VerticalRasterPanel() {
		super();
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}

	@Override
	protected LayoutRule getRule() {
		return this.rule;
	}

	public void addVerticalRasterGaps(int amountOfRaster) {
		// For example, 2 gives a strut 2 × RASTER_SIZE high. A value of 0 still adds a strut, just
		// zero high.
		this.add(Box.createVerticalStrut(amountOfRaster
				* RasterConstants.RASTER_SIZE));
	}

	public void addVerticalRasterGap() {
		this.addVerticalRasterGaps(1);
	}
}
