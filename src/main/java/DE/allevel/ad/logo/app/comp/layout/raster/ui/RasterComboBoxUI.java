/*
 * Gives table-cell combo boxes a flat look. It creates a raster arrow button, fills the current
 * value area with the table background (the disabled variant when the box is disabled), and always
 * paints the value as if the box had no focus.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterArrowButton;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Flat combo box for the cells of the raster tables: the box takes the table background, has no
 * focus frame and opens with a flat raster arrow button.
 */
public class RasterComboBoxUI extends BasicComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new RasterComboBoxUI();
    }

    protected JButton createArrowButton() {
        // The arrow points down.
        JButton button = new RasterArrowButton(SwingConstants.SOUTH);
        button.setName("ComboBox.arrowButton");
        return button;
    }

    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        // A disabled box uses the disabled table background.
        g.setColor(comboBox.isEnabled() ? LogoTableUI.TABLE_BACKGROUND : LogoTableUI.TABLE_BACKGROUND_DISABLE);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * The selected value is painted without the focus highlight.
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        // Passing false makes the superclass paint the value without focus colours, whatever the
        // real focus state.
        super.paintCurrentValue(g, bounds, false);
    }
}
