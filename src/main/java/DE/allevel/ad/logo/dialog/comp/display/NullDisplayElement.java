/*
 * Represents an empty, non-editable display element that holds only a width and a height. It
 * writes and reads these two ints in the same order, shows as empty text and dispatches to
 * visitNullDisplayElement.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Point;
import java.io.IOException;

public class NullDisplayElement extends AbstractDisplayElement {
	private int fWidth;
	private int fHeight;

	public NullDisplayElement(int w, int h) {
		this.fWidth = w;
		this.fHeight = h;
	}

	/**
	 * Must read in the order write uses: width first, then height.
	 */
	public void read(StorableInput dr) throws IOException {
		this.fWidth = dr.readInt();
		this.fHeight = dr.readInt();
	}

	public void write(StorableOutput dw) {
		dw.writeInt(this.fWidth);
		dw.writeInt(this.fHeight);
	}

	public int getWidth() {
		return this.fWidth;
	}

	public int getHeight() {
		return this.fHeight;
	}

	public boolean isEditable() {
		return false;
	}

	/**
	 * Equal only to another NullDisplayElement with the same width, the same height and the same
	 * toString text.
	 */
	public boolean isContentsEquals(Object value) {
		if (value == null || !(value instanceof NullDisplayElement))
			return false;

		if (this.fWidth == ((NullDisplayElement) value).fWidth &&
			this.fHeight == ((NullDisplayElement) value).fHeight &&
			this.toString().equals(value.toString()))
			return true;
		else
			return false;
	}

	public String getContentsString() {
		return "";
	}
	
	public String toString() {
		return getContentsString();
	}
	
	public void accept(DisplayElementVisitor visitor, Point location) {
		visitor.visitNullDisplayElement(this, location);
	}

	/**
	 * The default null element is one cell wide and one cell high.
	 */
	public static DisplayElement creatDefaultNull() {
		return new NullDisplayElement(1, 1);
	}
	
	public boolean isNull(){
		return true;
	}
}
