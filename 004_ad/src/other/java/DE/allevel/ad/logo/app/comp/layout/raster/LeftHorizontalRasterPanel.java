package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class LeftHorizontalRasterPanel extends AbstractRasterPanel {

	private static final long serialVersionUID = 1L;
	private LayoutRule rule = new DefaultHorizontalRule();

	public LeftHorizontalRasterPanel() {
		super();
		// Uses LeftRasterFlowLayout, which places components at their preferred width and
		// left-aligns labels.
		setLayout(new LeftRasterFlowLayout(this.getRule()));
	}

	protected LayoutRule getRule() {
		return this.rule;
	}

	/**
	 * Adds a gap component one raster unit wide
	 */
	public void addHorizontalRasterGap() {
		this.add(Box.createHorizontalStrut(24));
	}
	
	/**
     * Adds a gap component several raster units wide
     * @param num number of raster units
     */
    public void addHorizontalRasterGaps(int num) {
        // The gap is num times 24 pixels wide, e.g. 2 gives 48 pixels.
        this.add(Box.createHorizontalStrut(num * 24));
    }
}
