/*
 * Replaces the Windows table header's default cell renderer with one that wraps each column title
 * in a fresh light-grey panel with a one-pixel white right edge. createUI gives Swing a new
 * instance for each header. installUI first lets the Windows delegate set up the header, then
 * swaps in the renderer.
 */
package DE.allevel.ad.logo.app.plaf;

import com.sun.java.swing.plaf.windows.WindowsTableHeaderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class LogoTableHeaderUI extends WindowsTableHeaderUI {

    /**
     * One instance is shared by every header cell panel, drawing only a right edge so neighbouring
     * columns are split by a white line.
     */
    private static final MatteBorder RIGHT_BORDER = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE);


    public static ComponentUI createUI (JComponent h) {
        return new LogoTableHeaderUI();
    }


    public void installUI(JComponent c) {
        super.installUI(c);

        // Set after super.installUI, so this renderer replaces any default the Windows delegate
        // installed.
        header.setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                JPanel headerPanel = new JPanel();
                GridBagLayout layout = new GridBagLayout();
                headerPanel.setLayout(layout);
                GridBagConstraints cons = new GridBagConstraints();
                cons.fill = GridBagConstraints.BOTH;
                cons.anchor = GridBagConstraints.CENTER;;

                headerPanel.setBackground(new Color(226, 226, 226));

                // The cast expects each header value to be a String or null; any other type throws
                // ClassCastException.
                JLabel comp = new JLabel((String)value);

                headerPanel.setBorder(LogoTableHeaderUI.RIGHT_BORDER);
                headerPanel.add(comp, cons);
                return headerPanel;
            }
        });
    }
}
