/*
 * Table delegate that keeps BasicTableUI behaviour but, after installing defaults, sets a fixed
 * row height, a light-grey background and white grid lines.
 */
package DE.allevel.ad.logo.app.plaf;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public class LogoTableUI extends BasicTableUI {
    public static final Color TABLE_BACKGROUND = new Color(240, 240, 240);
    public static final Color TABLE_BACKGROUND_DISABLE = new Color(225, 225, 225);


    public static ComponentUI createUI (JComponent h) {
        return new LogoTableUI();
    }


    protected void installDefaults() {
        // Runs first so the values below override what the base delegate set.
        super.installDefaults();

        table.setRowHeight(19);
        table.setBackground(TABLE_BACKGROUND);
        table.setGridColor(Color.WHITE);
    }
}
