/*
 * Swing UI delegate for JTable that keeps the basic table behaviour. When defaults are installed
 * it sets the row height from RasterConstants, a light grey background and white grid lines.
 * createUI returns a new delegate for each table.
 */
package DE.allevel.ad.logo.app.plaf;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Logo Application UI for JTable.
 *
 */
public class LogoTableUI extends BasicTableUI {
    public static final Color TABLE_BACKGROUND = new Color(240, 240, 240);
    public static final Color TABLE_BACKGROUND_DISABLE = new Color(225, 225, 225);

    public static ComponentUI createUI(JComponent h) {
        return new LogoTableUI();
    }

    @Override
    protected void installDefaults() {
        // The superclass runs first, so these values replace the basic defaults it has just
        // installed.
        super.installDefaults();
        table.setRowHeight(RasterConstants.TABLE_HEIGHT);
        table.setBackground(TABLE_BACKGROUND);
        table.setGridColor(Color.WHITE);
    }
}
