/*
 * Table header delegate that replaces the header's default renderer right after the standard
 * installation. Each header cell renders as a new light gray panel that holds the cell value in a
 * centered label. A one-pixel white right edge separates the columns.
 */
package DE.allevel.ad.logo.app.plaf;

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
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;

public class LogoBasicTableHeaderUI extends BasicTableHeaderUI {
	/**
	 * The border holds no per-cell state, so one instance is shared by every header cell.
	 */
	private static final MatteBorder RIGHT_BORDER = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.WHITE);

	public static ComponentUI createUI(JComponent h) {
		return new LogoBasicTableHeaderUI();
	}
	
	public void installUI(JComponent c) { 
		super.installUI(c);
		// Set after super.installUI, so it replaces whatever default renderer the header had
		// before.
		header.setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				// A new panel is built for each call, so no renderer state is shared between
				// cells.
				JPanel headerPanel = new JPanel();

				GridBagLayout layout = new GridBagLayout();
				headerPanel.setLayout(layout);

				GridBagConstraints cons = new GridBagConstraints();
				cons.fill = GridBagConstraints.BOTH;
				cons.anchor = GridBagConstraints.CENTER;

				headerPanel.setBackground(new Color(226,226,226));
				// The value is cast to String. A non-String value throws ClassCastException, and
				// null gives an empty label.
				JLabel comp = new JLabel((String)value);
				headerPanel.setBorder(RIGHT_BORDER);
				headerPanel.add(comp, cons);
				return headerPanel;
			}
		});
	}
}
