package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The default implementation for DisplayCellRenderer.
 * <p>
 * Displays items as text.
 */
public class DefaultDisplayCellRenderer extends JLabel implements
		DisplayCellRenderer {
	/**
	 * default background color for table cells
	 */
	protected Color fDefaultBackground;
	/**
	 * Font used for text that should be presented as a single character.
	 */
	protected Font fOneCharacterFont;
	/**
	 * Font used for text that should be presented as a special character.
	 */
	protected Font fTwoCharactersFont;
	/**
	 * to keep the alignment the same for focused and non focused cells
	 */
	protected Border fNoFocusBorder;

	/**
	 * Constructor.
	 */
	public DefaultDisplayCellRenderer() {
		super();
		fDefaultBackground = Global.LOGO_DISPLAY_COLOR;
		fNoFocusBorder = new EmptyBorder(0, 0, 0, 0);
		// Both fonts derive from the label's default font: 20pt for ordinary elements and 16pt
		// bold for special characters.
		fOneCharacterFont = getFont().deriveFont(20f);
		fTwoCharactersFont = getFont().deriveFont(16f).deriveFont(Font.BOLD);
		setVerticalTextPosition(SwingConstants.BOTTOM);
	}

	/**
	 * @see DisplayCellRenderer#getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object displayElement, boolean isSelected, boolean hasFocus, int row,
			int column) {

		String text = null;
		if (displayElement == null) {
			// A null element renders as empty text.
			text = "";
		}
		else {
			text = displayElement.toString();
		}
		setText(text);

		if (displayElement instanceof SpecialCharacterDisplayElement) {
			setFont(fTwoCharactersFont);
		}
		else {
			setFont(fOneCharacterFont);
		}

		if (isSelected) {
			// Selection colors come from the look and feel's tree keys.
			super.setForeground(UIManager.getColor("Tree.selectionForeground"));
			super.setBackground(UIManager.getColor("Tree.selectionBackground"));
		}
		else {
			super.setForeground(UIManager.getColor("Tree.textForeground"));
			if (displayElement != null) {
				super.setBackground(fDefaultBackground);
			}
			else {
				super.setBackground(fDefaultBackground);
			}
		}
		setHorizontalAlignment(SwingConstants.CENTER);

		// Without opaque, a JLabel paints no background and the colors set above would not show.
		setOpaque(true);

		if (hasFocus) {
			// The display is used only for focused cells.
			setBorder(display.getFocusBorder());
		}
		else {
			setBorder(fNoFocusBorder);
		}

		// The same label is returned for every cell, so every property it uses must be set again
		// on each call.
		return this;
	}

	/**
	 * Getter for default background color.
	 * 
	 * @return Color
	 */
	public Color getDefaultBackground() {
		return fDefaultBackground;
	}

	/**
	 * Setter for default background color
	 * 
	 * @param defaultBackground
	 *            background color
	 */
	public void setDefaultBackground(Color defaultBackground) {
		fDefaultBackground = defaultBackground;
	}

}
