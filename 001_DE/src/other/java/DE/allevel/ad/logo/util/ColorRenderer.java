package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.ColorMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renders a color key as a small color rectangle followed by its name.
 *
 */
public class ColorRenderer extends JPanel implements ListCellRenderer {
	//	 key for the list item of 'additional colors...'
	public static final String ADDITIONAL_COLORS = "additionalColors";
	/**
	 * One renderer instance paints every cell, so every property has to be set again on each call.
	 */
	protected JPanel fColorPreviewPanel;
	public JLabel fColorNameLabel;

	public ColorRenderer() {
		super();

		setLayout(new GridBagLayout());
		// Das kleine Rechteck
		fColorPreviewPanel = new JPanel(null);
		fColorPreviewPanel.setPreferredSize(new Dimension(20, 13));
		fColorPreviewPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(fColorPreviewPanel, gbc);

		// Der Text
		fColorNameLabel = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		add(fColorNameLabel, gbc);
	}

	/**
	 * Look up of the i18n ColorName of a color key
	 */
	public String getColorName(String colorKey) {
		// Unknown keys fall back to the key itself as the display text.
		if (colorKey.equals(ADDITIONAL_COLORS)) {
			return Language.getString("color.additionalColors", "Additional colors...");
		} else if (ColorMap.isUserdefinedColor(colorKey)) {
			return Language.getString("color.userDefined", "Userdefined color");
		} else {
			return Language.getString(colorKey, colorKey);
		}
	}

	public Component getListCellRendererComponent(
		JList list,
		Object value, // value to display
		int index, // cell index
		boolean isSelected, // is the cell selected
		boolean hasFocus) { // the list and the cell have the focus
		String colorKey = (String) value;

		// Das kleine bunte Rechteck
		Color selectedColor = ColorMap.color(colorKey);

		fColorPreviewPanel.setForeground(selectedColor);
		fColorPreviewPanel.setBackground(selectedColor);
		// The "additional colors" entry has no color, so its swatch is hidden. The label still
		// occupies the second column.
		fColorPreviewPanel.setVisible(!colorKey.equals(ADDITIONAL_COLORS));

		// Der Text
		String farbName = getColorName(colorKey);
		fColorNameLabel.setText(farbName);

		// Die Auswahlfarben
		Color colorSelectionBackground = (Color) UIManager.get("List.selectionBackground");
		Color colorSelectionForeground = (Color) UIManager.get("List.selectionForeground");

		// The swatch keeps its own color whatever the selection state. Only the panel and label
		// follow the selection colors.
		if (isSelected) {
			setBackground(colorSelectionBackground);
			setForeground(list.getSelectionForeground());
			fColorNameLabel.setBackground(colorSelectionBackground);
			fColorNameLabel.setForeground(colorSelectionForeground);
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			fColorNameLabel.setBackground(list.getBackground());
			fColorNameLabel.setForeground(list.getForeground());
		}
		return this;
	}

	@Override
	public void paintComponent(Graphics g) {
		// The label text changes per cell, so layout is redone before painting.
		validate();
		super.paintComponent(g);
	}
}
