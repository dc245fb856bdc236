/*
 * Reports whether the file at a path carries a password. Reading it may throw IOException.
 */
package DE.allevel.ad.net.node;

import java.io.IOException;

/**
 * HasPassword interface
 */
public interface HasPasswordChecked {
	public boolean isHasPassword(String filePath) throws IOException;
}
