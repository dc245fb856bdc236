/*
 * Adapts FileType into a chooser filter built from nothing but an extension and a description.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.FileType;

/**
 * File chooser filter for one extension, e.g. "luf": a file type without icon that is not kept
 * in the registry of the application's file types.
 */
public class LogoFileFilter extends FileType {

	/**
	 * @param extension   file suffix to accept
	 * @param description description shown in the file chooser
	 */
	public LogoFileFilter(String extension, String description) {
		// Null goes in as the icon, so only the extension and description reach FileType.
		super(extension, description, null);
	}
}
