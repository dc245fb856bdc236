/*
 * Same raster row as HorizontalRasterPanel but laid out by a LeftRasterFlowLayout, with helpers
 * that add gaps one or n rasters wide.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import javax.swing.Box;

public class LeftHorizontalRasterPanel extends AbstractRasterPanel
{
    private static final long serialVersionUID = 1L ;

    /**
     * Initialized before the constructor body runs, so getRule returns it when the layout is
     * built.
     */
    private LayoutRule rule = new DefaultHorizontalRule() ;

    /**
     * Create the panel.
     */
    public LeftHorizontalRasterPanel()
    {
        this.setLayout(new LeftRasterFlowLayout(getRule())) ;
    }
    
    protected LayoutRule getRule()
    {
        return rule ;
    }
    
    public void addHorizontalRasterGap()
    {
        this.add(Box.createHorizontalStrut(RasterConstants.RASTER_SIZE)) ;
    }
    
    public void addHorizontalRasterGaps(int n)
    {
        this.add(Box.createHorizontalStrut(n * RasterConstants.RASTER_SIZE)) ;
    }
}
