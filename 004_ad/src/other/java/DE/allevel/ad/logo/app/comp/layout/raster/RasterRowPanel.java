package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

/**
 * Panel that distributes the element horizontal
 * 
 */
@Deprecated
public class RasterRowPanel extends AbstractRasterPanel {

	/** The rule. */
	private LayoutRule rule = new DefaultHorizontalRule();

	/**
	 * Creates a new instance of RasterRowPanel
	 */
	public RasterRowPanel() {

		super();
		// Field initialisers have already run here, so getRule() returns the horizontal rule, not
		// null.
		this.setLayout(new RasterFlowLayout(this.getRule()));
	}

	/**
	 * Getter for member variable rule 
	 * @return member variable rule. 
	 */
	@Override
	protected LayoutRule getRule() {

		return this.rule;
	}

	/**
	 * Adds an aligned horizontal gap.
	 */
	public void addHorizontalRasterGap() {

		// One raster step is 24 px.
		this.add(Box.createHorizontalStrut(24));
	}

	/**
	 * Adds aligned horizontal gaps.
	 *
	 * @param rows -
	 *            number of rows
	 */
	public void addHorizontalRasterGaps(int rows) {

		// For example, 3 rows give a 72 px strut; 0 gives a zero-width strut.
		this.add(Box.createHorizontalStrut(rows * 24));
	}

}
