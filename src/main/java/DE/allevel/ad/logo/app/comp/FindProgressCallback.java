package DE.allevel.ad.logo.app.comp;

import java.io.File;

/**
 * Report progress for file and directory filtering.
 */
interface FindProgressCallback {

	/**
	 * Reports how many of bytesMax bytes of pathname the filter has read.
	 */
	public boolean reportProgress(FindFilter filter, File pathname, long bytesRead, long bytesMax);
}
