/*
 * Gives this panel and every child added to it the raster component background color, and gives
 * each child the scaled font at the moment it is added.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * JPanel with the raster background color; added components get the same background color and the scaled font.
 */
public class RasterBackgroundPanel extends JPanel
{
    public RasterBackgroundPanel()
    {
        super();
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    public RasterBackgroundPanel(final LayoutManager layout)
    {
        super(layout);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    public RasterBackgroundPanel(final boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    public RasterBackgroundPanel(final LayoutManager layout, final boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * Container sends every add overload through addImpl, so children get the color and font
     * before the superclass inserts them. A later change to the scaled font does not reach
     * children that are already added.
     */
    @Override
    protected void addImpl(final Component comp, final Object constraints, final int index)
    {
        comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        comp.setFont(FontScaleUtil.getScaleFont()); // 设置字体
        super.addImpl(comp, constraints, index);
    }
}
