/*
 * Classifies project files by name and checks that a project file, read as a ZIP archive, contains
 * at least one XML entry.
 */
package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.util.Util;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * Project file mgt tool
 */
public class ProjectFileUtil {

    /**
     * @return true if the file has the lnp extension.
     */
    public static boolean isProjecFile(File file) {
        String fileType = Util.getFileExtension(file.getName());
        // Keeps only what follows the first dot of the extension, so ".lnp" and "lnp" both match.
        // The comparison is case-sensitive.
        fileType = fileType.substring(fileType.indexOf(".") + 1);
        if ("lnp".equals(fileType)) {
            return true;
        }
        return false;
    }

    public static boolean isProjectFileBroken(File file) {
        // Any entry ending in .xml makes the file count as sound. No such entry, or any failure to
        // open or read the file as a ZIP, counts as broken, after the stack trace is printed.
        try (ZipFile prjFile = new ZipFile(file.getAbsolutePath())) {
            Enumeration< ? extends ZipEntry > entries = prjFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".xml")) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
