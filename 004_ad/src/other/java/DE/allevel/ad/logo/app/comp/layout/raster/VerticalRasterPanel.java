package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

/**
 * Panel that distributes the element vertical
 *
 */
public class VerticalRasterPanel extends AbstractRasterPanel {

	/** rule. */
	private LayoutRule rule = new DefaultVerticalRule();

	/**
	 * Creates a new instance of VerticalRasterPanel
	 */
	public VerticalRasterPanel() {

		super();
		// Field initialisers have already run, so the vertical rule is in place when the layout is
		// built.
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}

	/** Getter of member variable rule.
	 * @return rule is returned
	 */
	@Override
	protected LayoutRule getRule() {

		return this.rule;
	}

	/**Adds aligned vertical gaps.
	 * @param amountOfRaster -
	 */
	public void addVerticalRasterGaps(int amountOfRaster) {

		// Each raster step is 24 px; for example, 2 gives 48 px.
		this.add(Box.createVerticalStrut(amountOfRaster * 24));
	}

	/**Adds an aligned vertical gap.
	 */
	public void addVerticalRasterGap() {

		// One raster step: 24 px.
		this.addVerticalRasterGaps(1);
	}

}
