/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.util;

import java.awt.Color;

/**
 * A named color of the ColorMap.
 */
class ColorEntry {

	public String fName;
	public Color fColor;

	ColorEntry(String name, Color color) {
		fName = name;
		fColor = color;
	}
}
