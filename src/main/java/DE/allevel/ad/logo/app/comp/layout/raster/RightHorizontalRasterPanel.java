/*
 * Lays out children with a RightRasterFlowLayout driven by a RightHorizontalRule. The gap helpers
 * add horizontal struts that are whole multiples of RASTER_SIZE.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

/**
 * 水平栅格布局管理
 *
 */
public class RightHorizontalRasterPanel extends AbstractRasterPanel {
    private LayoutRule rule = new RightHorizontalRule();

    /**
     * 默认构造函数
     */
    public RightHorizontalRasterPanel() {
	super();
	setLayout(new RightRasterFlowLayout(getRule()));
    }

    /**
     * 获得本Panel的栅格布局规则
     */
    @Override
    protected LayoutRule getRule() {
	return this.rule;
    }

    public void addHorizontalRasterGap() {
	// Adds an empty horizontal strut exactly one raster wide.
	this.add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE));
    }

    public void addHorizontalRasterGaps(int n) {
	// With n = 3, the strut is 3 * RASTER_SIZE wide.
	this.add(Box.createHorizontalStrut(n * RasterConstants.RASTER_SIZE));
    }
}
