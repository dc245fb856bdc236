/*
 * Row panel laid out by a RasterFlowLayout with a DefaultHorizontalRule, plus helpers that add
 * empty gaps measured in whole rasters.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class HorizontalRasterPanel extends AbstractRasterPanel
{
    /**
     * Field initializers run before the constructor body, so getRule already returns this rule
     * when the layout is created.
     */
    private LayoutRule rule = new DefaultHorizontalRule() ;
    
    /**
     * Create the panel.
     */
    public HorizontalRasterPanel()
    {
        this.setLayout(new RasterFlowLayout(getRule())) ;
    }

    protected LayoutRule getRule()
    {
        return rule ;
    }

    public void addHorizontalRasterGaps(int n)
    {
        // A strut n rasters wide; n of 0 adds a zero-width strut.
        this.add(Box.createHorizontalStrut(n * RasterConstants.RASTER_SIZE)) ;
    }

    public void addHorizontalRasterGap()
    {
        this.add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE)) ;
    }

}
