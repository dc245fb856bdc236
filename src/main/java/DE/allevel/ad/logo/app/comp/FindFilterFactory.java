package DE.allevel.ad.logo.app.comp;

/**
 * Factory for FindFilter construction.
 */
interface FindFilterFactory {

	/**
	 * Creates a FindFilter used to examine files and directories.
	 */
	public FindFilter createFindFilter();
}
