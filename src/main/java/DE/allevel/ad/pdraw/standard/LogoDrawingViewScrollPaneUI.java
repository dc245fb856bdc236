/*
 * A scroll pane look-and-feel delegate that behaves like BasicScrollPaneUI, and whose static
 * createUI gives Swing a new instance for each component.
 */
package DE.allevel.ad.pdraw.standard;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class LogoDrawingViewScrollPaneUI extends BasicScrollPaneUI {
    public static ComponentUI createUI(JComponent x){
        return new LogoDrawingViewScrollPaneUI();
    }

}
