/*
 * Inserts characters typed with Alt and Shift held into the field, replacing any selection.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AltShiftKeyAdapter extends KeyAdapter {
	private final LengthRestrictedJTextField textField;

	AltShiftKeyAdapter(LengthRestrictedJTextField textField) {
		this.textField = textField;
	}

	public void keyTyped(KeyEvent evt) {
		if (evt.isAltDown() && evt.isShiftDown()) {
			textField.replaceSelection(String.valueOf(evt.getKeyChar()));
			// Consuming marks the keystroke as handled, so later handlers skip it.
			evt.consume();
			return;
		} //if

	}
}
