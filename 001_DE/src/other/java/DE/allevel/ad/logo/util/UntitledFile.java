package DE.allevel.ad.logo.util;

import java.io.File;

/**
 * This file is to represent an untitled file, so to the
 * file to be saved come a number which raises each time.
 *
 */
public class UntitledFile  extends File {

	static final long serialVersionUID = -3270674551216262127L;
	private int serializedDataVersion = 1;
	/**
	 * Shared counter; it only increases and is never reset.
	 */
	protected static int cUntitledFileNumber = 1;
	
	public UntitledFile() {
		// The first call yields UNTITLED_NAME + "1", the next + "2".
		super(Global.UNTITLED_NAME+(cUntitledFileNumber++));
	}

	public UntitledFile(String pathname) {
		super(pathname);
	}

}
