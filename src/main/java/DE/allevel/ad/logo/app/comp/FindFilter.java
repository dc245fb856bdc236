package DE.allevel.ad.logo.app.comp;

import java.io.File;

/**
 * Interface for components, which could filter files and directories
 * and show the progress of the file examination.
 * 
 * @see java.io.FileFilter
 */
interface FindFilter {

	/**
	 * Like FileFilter.accept, but may report progress through the callback.
	 */
	public boolean accept(File pathname, FindProgressCallback progressCallback);
}
