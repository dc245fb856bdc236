/*
 * Mirrors the four JPanel constructors, each setting the raster background once the superclass is
 * built, and gives every component the raster background and font just before it is added.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel that gives itself and every added component the raster background and font.
 */
public class RasterBackgroundPanel extends JPanel {

    public RasterBackgroundPanel() {

        super();
        // This runs after super(), so it replaces the default background the look and feel gave
        // the panel.
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * @param layout
     *            -
     */
    public RasterBackgroundPanel(LayoutManager layout) {

        super(layout);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * @param isDoubleBuffered
     *            -
     */
    public RasterBackgroundPanel(boolean isDoubleBuffered) {

        super(isDoubleBuffered);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * @param layout
     *            -
     * @param isDoubleBuffered
     *            -
     */
    public RasterBackgroundPanel(LayoutManager layout, boolean isDoubleBuffered) {

        super(layout, isDoubleBuffered);
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
    }

    /**
     * @param    comp
     *            -
     * @param constraint
     *            -
     * @param index
     *            -
     */
    @Override
    protected void addImpl(Component comp, Object constraint, int index) {

        // Background and font are set before the superclass adds the component, so any colour or
        // font it carried earlier is overwritten, nested panels included.
        comp.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        comp.setFont(LayoutUtils.RASTER_FONT);
        super.addImpl(comp, constraint, index);
    }
}
