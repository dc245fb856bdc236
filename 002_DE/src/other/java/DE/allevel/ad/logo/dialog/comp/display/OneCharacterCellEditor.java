/*
 * Provides an editor that replaces one display cell with a single typed character. The label
 * returned by getDisplayCellEditorComponent listens for keys. A typed character that passes the
 * charset filters becomes the value, editing stops and moveFocus(1, 0, false) is called on the
 * display. getCellEditorValue then wraps the value in a DefaultDisplayElement whose width depends
 * on the charset.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;

public class OneCharacterCellEditor extends AbstractCellEditor implements
		DisplayCellEditor {
	private Object fValue;
	private JLabel fLabel;
	protected LogoDisplay fLogoDisplay;

	protected int fCharSet = 1;

	protected class KeyHandler extends KeyAdapter {
		public void keyTyped(KeyEvent e) {
			super.keyTyped(e);

			char c = e.getKeyChar();
			if (c < 0x20) // filter unprintable char, especially cursor move
				// command
				return;
			// Charset 0 accepts only characters up to 0x7f. Every other character must also have
			// an encoding from MessageGlobalInfo in the current charset.
			if (fCharSet == 0 && c > 0x7f)
				return;
			if (MessageGlobalInfo.getCharsetEncoding(fCharSet, c) == null)
				return;

			fValue = Character.toString(e.getKeyChar());
			stopCellEditing();

			fLogoDisplay.moveFocus(1, 0, false);
		}
	}

	public OneCharacterCellEditor() {
		fLabel = new JLabel();
		fLabel.setFocusable(false);
		fLabel.addKeyListener(new KeyHandler());
	}

	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay,
			Object value, boolean isSelected, int row, int column) {
		fLogoDisplay = logoDisplay;
		fValue = value;
		return fLabel;
	}

	public Object getCellEditorValue() {
		if (fValue == null)
			return null;

		// An empty string is replaced by a single space, so that charAt(0) below has a character
		// to read.
		if (fValue.toString().length() == 0) {
			fValue = " ";
			System.out.println("getCellEditorValue: string len = 0");
		}

		return new DefaultDisplayElement(fValue, getCellWidth(fValue.toString().charAt(0)), 1);
	}

	
	public boolean isCellEditable(EventObject anEvent) {

		return true;
	}

	public void setCharSet(int charSet){
		fCharSet = charSet;
	}

	/**
	 * Width is 2 only for a character above 0x7f in a charset that isBiWidthCharSet reports. For
	 * example, 'A' is always width 1.
	 */
	protected int getCellWidth(char ch) {
		if (MessageGlobalInfo.isBiWidthCharSet(fCharSet) && ch > 0x7f)
			return 2;
		return 1;
	}
}
