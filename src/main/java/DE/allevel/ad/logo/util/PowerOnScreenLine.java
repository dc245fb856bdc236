/*
 * Holds one line of a power-on screen as a MessageLineRTF of given character set, line number and
 * width, and moves its contents to and from int arrays for memory transfer. Display elements are
 * placed into and read from the wrapped line. Ticker, bar graph, IO name and unicode data are not
 * provided and report false or null.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.model.MemoryMessageLine;

import java.awt.Point;
import java.util.Map;

//One line of the power on screen
public class PowerOnScreenLine implements MemoryMessageLine {

	private MessageLineRTF fMessageLineRTF;

	public PowerOnScreenLine(int charSet, int lineNum, int lineWidth) {
		fMessageLineRTF = new MessageLineRTF(null, lineNum, charSet, lineWidth);

	}

	/**
	 * The usable width is the column sum of the wrapped line, which can be shorter than its
	 * backing content array.
	 */
	public int getLineWidth() {
		return fMessageLineRTF.getColumnSum();
	}

	public void setDisplayElement(DefaultDisplayElement displayElement, Point point) {
		displayElement.accept(fMessageLineRTF, point);
	}

	public DefaultDisplayElement getDisplayElement(int position) {
		DisplayElement ret = fMessageLineRTF.getDisplayElement(position);
		// A null or non-default element is returned as a single blank element of size 1 by 1.
		if (ret instanceof DefaultDisplayElement) {
			return (DefaultDisplayElement) ret;
		} else {
			return new DefaultDisplayElement(" ", 1, 1);
		}
	}

	/**
	 * @return int[] a copy of the first line-width values of the content
	 */
	public int[] getContentsBytes() {
		// Copies only the first getLineWidth values, so any trailing slots of the backing array
		// are left out.
		int[] ret = new int[getLineWidth()];
		System.arraycopy(fMessageLineRTF.getContentsBytes(), 0, ret, 0, ret.length);
		return ret;
	}

	/**
	 * @param bytes
	 *            bytes to parse
	 * @param offset
	 *            the offset in globalmemory
	 */
	public void setContentsBytes(int[] bytes, int offset) {

		int[] dest = fMessageLineRTF.getContentsBytes();
		// bytes must hold at least offset+width values or arraycopy throws
		// IndexOutOfBoundsException. Slots past the width are cleared to 0.
		System.arraycopy(bytes, offset, dest, 0, getLineWidth());
		for (int i = getLineWidth(); i < dest.length; i++) {
			dest[i] = 0;
		}
	}

	/**
	 * 
	 * @see DE.allevel.ad.logo.model.MemoryMessageLine#isTickerLine()
	 */
	public boolean isTickerLine() {
		return false;
	}

	/**
	 * @see DE.allevel.ad.logo.model.MemoryMessageLine#getBarGraphMap()
	 */
	public Map getBarGraphMap() {
		return null;
	}

	/**
	 * @see DE.allevel.ad.logo.model.MemoryMessageLine#getIONameMap()
	 */
	public Map getIONameMap() {
		return null;
	}

	/**
	 * @see DE.allevel.ad.logo.model.MemoryMessageLine#getUnicodeArray()
	 */
	public int[] getUnicodeArray() {
		return null;
	}

}
