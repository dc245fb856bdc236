/*
 * Window manager whose view panel is one BorderLayout JPanel, created in the constructor and
 * returned by every getViewPanel call.
 */
package DE.allevel.ad.logo.app;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class InternWindowManager extends WindowManager {

    private JPanel viewPanel;

    public InternWindowManager() {
        viewPanel = new javax.swing.JPanel(new BorderLayout());
    }

    @Override
    public JComponent getViewPanel() {
        return viewPanel;
    }
}
