/*
 * Keeps one lazily created shared instance whose getId call returns a fresh random UUID string
 * each time.
 */
package DE.allevel.ad.logo.model;

import java.util.UUID;

public class LogoDrawingViewIdGenerator {

	private static LogoDrawingViewIdGenerator instance = null;

	private LogoDrawingViewIdGenerator() {
	}

	public static LogoDrawingViewIdGenerator getInstance() {
		if (instance == null) {
			instance = new LogoDrawingViewIdGenerator();
		}
		return instance;
	}

	public synchronized String getId() {
		// Random UUIDs come from a secure random source, and their text form is 36 characters
		// including hyphens.
		UUID uuId = UUID.randomUUID();
		return uuId.toString();
	}

}
