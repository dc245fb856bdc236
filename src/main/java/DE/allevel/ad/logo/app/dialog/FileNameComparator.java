/*
 * Compares File objects by their last path element only; parent directories play no part in the
 * order.
 */
package DE.allevel.ad.logo.app.dialog;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case, so a directory tree lists its entries alphabetically.
 */
public class FileNameComparator implements Comparator<File> {

    public int compare(File file1, File file2) {
        int result = file1.getName().compareToIgnoreCase(file2.getName());
        // The case-sensitive tie-break keeps names that differ only in case apart, so 0 is
        // returned only for identical names.
        return result != 0 ? result : file1.getName().compareTo(file2.getName());
    }
}
