package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class HorizontalRasterPanel extends AbstractRasterPanel {

    /**
     * Field initializers run before the constructor body, so getRule() in the constructor sees
     * this rule.
     */
    private LayoutRule rule = new DefaultHorizontalRule();

    public HorizontalRasterPanel() {
        super();
        setLayout(new RasterFlowLayout(this.getRule()));
    }

    protected LayoutRule getRule() {
        return this.rule;
    }

    /**
     * Adds a gap component several raster units wide
     * @param num number of raster units
     */
    public void addHorizontalRasterGaps(int num) {
        // The gap is num times 24 pixels wide, e.g. 3 gives 72 pixels.
        this.add(Box.createHorizontalStrut(num * 24));
    }

    
    /**
     * Adds a gap component one raster unit wide
     */
    public void addHorizontalRasterGap() {
        this.add(Box.createHorizontalStrut(24));
    }
}
