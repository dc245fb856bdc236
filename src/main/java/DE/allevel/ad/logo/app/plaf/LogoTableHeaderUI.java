/*
 * Windows table header UI whose installUI replaces the header's default renderer with one that
 * draws each column title as a plain label on a light gray panel with a one-pixel white right
 * edge.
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
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Swing table header UI.
 *
 */
public class LogoTableHeaderUI extends WindowsTableHeaderUI {
    /**
     * Only the right side is 1 pixel wide, so neighbouring column headers are split by a single
     * white line.
     */
    private static final MatteBorder RIGHT_BORDER = BorderFactory.createMatteBorder(
        0, 0, 0, 1, Color.WHITE);

    /**
     * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
     */
    public static ComponentUI createUI(JComponent h) {
        // Swing calls this factory through UIManager; each header gets its own instance, and the
        // argument is not used.
        return new LogoTableHeaderUI();
    }

    /**
     * @see com.sun.java.swing.plaf.windows.WindowsTableHeaderUI#
     *      installUI(javax.swing.JComponent)
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        // Set after super.installUI so that it replaces the default renderer the Windows UI
        // installed.
        header.setDefaultRenderer(new DefaultTableCellRenderer() {
            /**
             * @see
             * javax.swing.table.TableCellRenderer#getTableCellRendererComponent
             * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
             */
            public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
                
                // A new panel is built on every call; the selection, focus, row and column
                // arguments leave the look unchanged.
                JPanel headerPanel = new JPanel();
                GridBagLayout layout = new GridBagLayout();
                headerPanel.setLayout(layout);
                GridBagConstraints cons = new GridBagConstraints();
                cons.fill = GridBagConstraints.BOTH;
                cons.anchor = GridBagConstraints.CENTER;
                headerPanel.setBackground(new Color(226, 226, 226));
                // The value must be a String or null; any other type fails the cast with a
                // ClassCastException.
                JLabel comp = new JLabel((String) value);
                headerPanel.setBorder(RIGHT_BORDER);
                headerPanel.add(comp,cons);
                return headerPanel;
            }
        });
    }
}
