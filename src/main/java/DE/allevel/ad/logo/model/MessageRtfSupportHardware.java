/*
 * Registers its system info under its own name when the class is initialized. Otherwise it behaves
 * as Logo8Update4.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo8Update4;

/**
 * Hardware that a rich-text message line uses when it belongs to no message parameter (e.g. a
 * line of the power-on screen): the newest generation, whose line layout holds every column and
 * the flag bytes after them. It has the properties of that generation.
 */
public class MessageRtfSupportHardware extends Logo8Update4 {
	private static final long serialVersionUID = 1L;

	static {
		// Runs once at class initialization. The entry is missing until something loads this
		// class.
		cSystemInfoDict.put("MessageRtfSupportHardware", getSystemInfo());
	}
}
