/*
 * Base for text display elements whose content is one user object plus a width, height and
 * editable flag. The user object's string form serves as display text and contents string. Storage
 * keeps only the first character of that text, written as its character code in hexadecimal, then
 * width, height and editable flag, and read must consume them in that same order.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public abstract class AbstractDefaultDisplayElement extends
		TextDisplayElement {

	protected int fWidth;

	protected int fHeight;

	protected boolean fEditable;

	public AbstractDefaultDisplayElement() {
		super();
	}

	/**
	 * @param userObject -
	 *            user object
	 */
	public AbstractDefaultDisplayElement(Object userObject, int width, int height) {
		super();
		fUserObject = userObject;
		fWidth = width;
		fHeight = height;
		fEditable = true;
	}

	public int getHeight() {
		return fHeight;
	}

	public int getWidth() {
		return fWidth;
	}

	public void setUserObject(Object userObject) {
		fUserObject = userObject;
	}

	public void setHeight(int height) {
		fHeight = height;
	}

	public void setWidth(int width) {
		fWidth = width;
	}

	/**
	 * string representation
	 */
	public String toString() {
		if (fUserObject != null) {
			return fUserObject.toString();
		}

		return "-";
	}

	public boolean isEditable() {
		return fEditable;
	}

	public void setEditable(boolean editable) {
		fEditable = editable;
	}

	/**
	 * read
	 */
	public void read(StorableInput dr) throws IOException {
		// we store char elements as hex letters
		fUserObject = Character.toString((char)Integer.parseInt(dr.readString(), 16));
		// The line before turns the stored hex text back into one character, e.g. "41" parses to
		// code 65, giving "A", so any longer user text is reduced to its first character.
		fWidth = dr.readInt();
		fHeight = dr.readInt();
		fEditable = dr.readBoolean();
	}

	/**
	 * write
	 */
	public void write(StorableOutput dw) {
		// we store char elements as hex letters
		dw.writeString(Integer.toHexString(fUserObject.toString().charAt(0)));
		dw.writeInt(fWidth);
		dw.writeInt(fHeight);
		dw.writeBoolean(fEditable);
	}

	public boolean isContentsEquals(Object value) {

		if (value == null) {
			return false;
		}

		// compare values
		if (!(value instanceof AbstractDefaultDisplayElement)) {
			return false;
		}

		// Any two elements of this family with the same text match, whatever their size, flag or
		// subclass.
		return toString().equals(value.toString());

	}

	public String getContentsString() {
		return toString();
	}
}
