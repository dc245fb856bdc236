package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Raster2TitlePanel with a small space at the top.
 */

public class TopRaster2TitlePanel extends Raster2TitlePanel {

    /**
     * @param propertyName
     *            -
     * @param DefaultTitle
     *            -
     */
    public TopRaster2TitlePanel(String propertyName, String DefaultTitle) {

        super(propertyName, DefaultTitle);
    }

    
    @Override
    protected void initTitlePane() {

        super.initTitlePane();
        // Runs after super so the title pane exists; the 12 px strut in the NORTH slot leaves a
        // gap above the title.
        titleContainerPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
    }
}
