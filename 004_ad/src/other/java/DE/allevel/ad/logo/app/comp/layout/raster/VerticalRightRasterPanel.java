package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

/**
 * Panel that distributes the element vertical
 *
 */
public class VerticalRightRasterPanel extends AbstractRasterPanel {

	/** rule. */
	private LayoutRule rule = new VerticalRightRule();

	/**
	 * Creates a new instance of VerticalRightRasterPanel
	 */

	public VerticalRightRasterPanel() {

		// The rule field is initialised before this body runs, so the layout receives the
		// right-aligned rule.
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}
	
	/** Getter of member variable rule.
	 * @return rule.
	 */
	@Override
	protected LayoutRule getRule() {

		return this.rule;
	}

	/** Adds aligned vertical gaps.
	 * @param amountOfRaster -
	 */
	public void addVerticalRasterGaps(int amountOfRaster) {

		// Each raster step is 24 px; for example, 3 gives 72 px.
		this.add(Box.createVerticalStrut(amountOfRaster * 24));
	}
}
