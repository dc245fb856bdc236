package CH.ifa.draw.util;

import java.awt.Color;

/**
 * A set of utility methods to map color ints to
 * <code>Color</code> objects and vice versa.
 */

public class ColorMap {

	/**
	 * Order fixes the color indices used by color(int), name(int) and colorIndex, so inserting or
	 * reordering entries shifts every index. The names double as the keys returned by colorKeys.
	 */
	static ColorEntry[] fMap = {
		new ColorEntry("color.black", Color.black),
		new ColorEntry("color.blue", Color.blue),
		new ColorEntry("color.green", Color.green),
		new ColorEntry("color.red", Color.red),
		new ColorEntry("color.pink", Color.pink),
		new ColorEntry("color.magenta", Color.magenta),
		new ColorEntry("color.orange", Color.orange),
		new ColorEntry("color.yellow", Color.yellow),
		new ColorEntry("color.aquamarina", new Color(0x70db93)),
		new ColorEntry("color.seagreen", new Color(0x238e68)),
		new ColorEntry("color.darkgray", Color.darkGray),
		new ColorEntry("color.lightgray", Color.lightGray),
		new ColorEntry("color.white", Color.white),
		new ColorEntry("color.none", new Color(0xFFc79e)) // used as "transparent" color
	};
	
	/**
	 * Prefix for colors outside the map. The rest is the decimal value of Color.getRGB, e.g.
	 * opaque black is "RGB=-16777216".
	 */
	public final static String USER_DEFINED = "RGB="; 

	public static Color color(int colorIndex) {
		if (colorIndex >= size() || colorIndex < 0) {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("Color index: ").append(colorIndex).toString());
		}

		return fMap[colorIndex].fColor;
	}

	/**
	 * Gets the color object associated with the given color name
	 * in the color map. If the color name isn't found,
	 * it returns <code>Color.black</code>.
	 * <br>Give "RGB=xyz" the RGB-values of the color
	 * 
	 * @param colorName  the value used to look up the color
	 */
	public static Color color(String colorName) {
		//give "RGB=xyz" the RGB-values of the color
		if (colorName.startsWith(USER_DEFINED)) {
			return getUserDefinedColor(colorName);
		}
		for (int i = 0; i < fMap.length; i++) {
			if (fMap[i].fName.equals(colorName)) {
				return fMap[i].fColor;
			}
		}
		// Unknown names fall back to black instead of failing.
		return Color.black;
	}

	public static int colorIndex(Color color) {
		for (int i = 0; i < fMap.length; i++) {
			// Color.equals compares the packed ARGB value, so the first entry with equal RGB and
			// alpha wins.
			if (fMap[i].fColor.equals(color)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Supports the properties panel; returns all color keys
	 */
	public static String[] colorKeys() {
		String keys[] = new String[fMap.length];
		for (int i = 0; i < fMap.length; i++) {
			keys[i] = fMap[i].fName;
		}
		return keys;
	}

	public static Color getUserDefinedColor(String colorName) {
		// new Color(int) keeps only the low 24 bits, so the result is opaque. A malformed suffix
		// throws NumberFormatException.
		return new Color(Integer.parseInt(colorName.substring(USER_DEFINED.length())));
	}

	public static boolean isTransparent(Color color) {
		// Transparency is the RGB value of the "color.none" entry, so a user color with that same
		// RGB also counts as transparent.
		return color.equals(color("color.none"));
	}

	/**
	 * Checks if the colorName invoques an user defined color
	 * 
	 * @return true if the name starts with the user defined prefix
	 */
	public static boolean isUserdefinedColor(String colorName) {
		return colorName.startsWith(USER_DEFINED);
	}

	public static String name(int colorIndex) {
		if (colorIndex >= size() || colorIndex < 0) {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("Color index: ").append(colorIndex).toString());
		}

		return fMap[colorIndex].fName;
	}

	public static String name(Color color) {
		int index = colorIndex(color);
		// Colors not in the map are written in the user-defined form, which color(String) parses
		// back.
		if (index == -1) {
			//give "RGB=xyz" the RGB-values of the color
			return new StringBuffer().append(USER_DEFINED).append(color.getRGB()).toString();
		}
		if (index >= size() || index < 0) {
			throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("Color index: ").append(index).toString());
		}

		return fMap[index].fName;
	}

	public static int size() {
		return fMap.length;
	}
}
