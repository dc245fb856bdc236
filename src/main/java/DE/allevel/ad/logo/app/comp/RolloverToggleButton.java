package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * We extend javax.swing.JToggleButton in order to give
 * toggle buttons the rollover behavior, which is present
 * with normal buttons already.
 */
public class RolloverToggleButton extends javax.swing.JToggleButton {
/**
 * The button's background color, while it's selected.
 */
protected final Color SELECTED_BACKGROUND = UIManager.getColor("Button.background").brighter();
/**
 * The button's background color, while it's selected and the mouse is over it.
 */
protected final Color SELECTED_MOUSEOVER_BACKGROUND = UIManager.getColor("Button.background").darker();
/**
 * The button's default background color, while it's not selected.
 */
protected final Color UNSELECTED_BACKGROUND = UIManager.getColor("Button.background");
/**
 * Constructor RolloverToggleButton.
 * @see JToggleButton#JToggleButton()
 */
public RolloverToggleButton() {
	super();
	init();
}
/**
 * Constructor RolloverToggleButton.
 * @see JToggleButton#JToggleButton(String)
 */
public RolloverToggleButton(String text) {
	super(text);
	init();
}
/**
 * Constructor RolloverToggleButton.
 * @see JToggleButton#JToggleButton(String, Icon)
 */
public RolloverToggleButton(String text, Icon icon) {
	super(text, icon);
	init();
}
/**
 * Constructor RolloverToggleButton.
 * @see JToggleButton#JToggleButton(Icon)
 */
public RolloverToggleButton(Icon icon) {
	super(icon);
	init();
}
/**
 * Adds a MouseListener to us in order to catch MOUSE_ENTERED/EXITED
 * events.
 * <p>Also sets false in <code>super.setFocusPainted(...)</code>.
 *
 * @see JToggleButton#setFocusPainted(boolean)
 */
public void init() {
	// The border stays hidden until the mouse enters. While hovered, a selected button gets the
	// darker background.
	final JToggleButton button = this;
	button.setBorderPainted(false);
	button.setFocusPainted(false);
	button.addMouseListener(new MouseAdapter() {
		public void mouseEntered(MouseEvent me) {
			button.setBorderPainted(true);
			if (isSelected())
				setBackground(SELECTED_MOUSEOVER_BACKGROUND);
		}
	
		// On exit, an unselected button loses its border, and a selected one keeps its border and
		// returns to the lighter selected background.
		public void mouseExited(MouseEvent me) {
			if (!isSelected()) {
				button.setBorderPainted(false);
				setBackground(UNSELECTED_BACKGROUND);
			} else
				setBackground(SELECTED_BACKGROUND);
		}
	});
}
/**
 * Overrides the super definition in order to be able to care about
 * the background color.  The color changes with changes
 * in the selection state.
 *
 * @param value the value what selected should be
 * @see JToggleButton#setSelected(boolean)
 */
public void setSelected(boolean value) {
	// The border follows the selection, so a selected button stays outlined while the mouse is
	// elsewhere, and an unselected one loses its outline even under the mouse.
	super.setSelected(value);
	if (value) {
		setBackground(SELECTED_BACKGROUND);
	} else {
		setBackground(UNSELECTED_BACKGROUND);
	}
	setBorderPainted(isSelected());
}
}
