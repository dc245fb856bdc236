/*
 * Placeholder display element that has only a width and height: it shows no text, cannot be
 * edited, and stores just the two sizes, which read restores in the order write saved them.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class NullDisplayElement implements DisplayElement {

	private int fWidth;

	private int fHeight;

	public NullDisplayElement(int w, int h) {
		fWidth = w;
		fHeight = h;

	}

	public void read(StorableInput dr) throws IOException {
		fWidth = dr.readInt();
		fHeight = dr.readInt();
	}

	public void write(StorableOutput dw) {
		dw.writeInt(fWidth);
		dw.writeInt(fHeight);
	}

	public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeight;
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isContentsEquals(Object value) {

		// Two instances match only when both sizes are equal; as written here, the string check
		// compares two empty contents strings.
		if (value != null && (value instanceof NullDisplayElement)) {
			if (fWidth == ((NullDisplayElement) value).fWidth
					&& fHeight == ((NullDisplayElement) value).fHeight && this.toString().equals(value.toString())) {
				return true;
			}
			else {
				return false;
			}
		}

		return false;
	}

	public String getContentsString() {
		return "";
	}

	public String toString() {
		return getContentsString();
	}

}
