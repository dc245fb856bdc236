/*
 * Replacement for the JDK-internal helper of the same name, which JDK 17 no longer has.
 */
package com.sun.xml.internal.fastinfoset.stax.events;

public class Util {

	/** True for null and for the empty string. */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
}
