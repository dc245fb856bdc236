/*
 * A Windows table header delegate that replaces the header's default renderer with a flat
 * light-grey panel holding the column title as a label, with a one-pixel white line at its right
 * edge.
 */
package DE.allevel.ad.logo.app.plaf.windows;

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

public class LogoTableHeaderUI extends WindowsTableHeaderUI
{
    /**
     * A one-pixel white line on the right edge only, so adjacent header cells appear separated by
     * a single vertical line.
     */
    private static final MatteBorder RIGHT_BORDER = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE);

    @SuppressWarnings("unused" )
    public static ComponentUI createUI(JComponent jComponent)
    {
        return new LogoTableHeaderUI();
    }

    @Override
    public void installUI(JComponent jComponent)
    {
        super.installUI(jComponent);
        // Set after super.installUI so it replaces the renderer the parent installed, and it is
        // set again each time the delegate is installed.
        super.header.setDefaultRenderer(new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected,
                    boolean hasFocus, int row, int col)
            {

                // A new panel and label are built on every call; isSelected, hasFocus, row and col
                // do not affect the result.
                JPanel headerPanel = new JPanel();
                GridBagLayout layout = new GridBagLayout();
                headerPanel.setLayout(layout);
                GridBagConstraints cons = new GridBagConstraints();
                cons.fill = GridBagConstraints.BOTH;
                cons.anchor = GridBagConstraints.CENTER;
                headerPanel.setBackground(new Color(226, 226, 226));

                // The header value is cast to String, so header values must be Strings or null.
                JLabel comp = new JLabel((String) value);
                headerPanel.setBorder(RIGHT_BORDER);
                headerPanel.add(comp, cons);
                return headerPanel;
            }
        });
    }
}
