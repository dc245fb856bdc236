/*
 * Builds the system-info dictionary for the "Unknown" hardware type and registers it under that
 * key when the class loads. The dictionary is Logo4's, with clockOneProtection set to false. Two
 * private helpers list the class names in the block package, one from a directory on the class
 * path and one from the entries of a jar. On any exception, each helper returns whatever it has
 * collected so far.
 */
package DE.allevel.ad.logo.model.hardware;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class Unknown extends Logo4 {
    static final long serialVersionUID = 1L;
    private int unknownSerializedDataVersion = 1;

    static {
        cSystemInfoDict.put("Unknown", getSystemInfo());
    }

    private static Vector getBlockClassNamesFromDirectory() {
        String blockPath, className, classNames[];
        StringTokenizer strTok;

        Vector blockNames = new Vector();

        try {
            blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');

            // A file URI is needed here; when the package sits inside a jar, the File constructor
            // throws and the result stays empty.
            File directory = new File(Class.class.getResource("/" + blockPath).toURI());

            classNames = directory.list();

            if (classNames != null) {
                for (int i = 0; i < classNames.length; i++) {
                    if (classNames[i].endsWith(".class")) {
                        // Only the text before the first dot is kept, so "PIDBlock.class" becomes
                        // "DE.allevel.ad.logo.model.block.PIDBlock".
                        strTok = new StringTokenizer(classNames[i], ".");
                        className = "DE.allevel.ad.logo.model.block." + strTok.nextToken();
                        blockNames.add(className);
                    }
                }
            }
        } catch (Exception ex) {
        }

        return blockNames;
    }

    private static Vector getBlockClassNamesFromJar() {
        JarInputStream classesInputStream;
        JarEntry jarEntry;
        URL jarFileUrl;
        String blockPath, entryName, className;

        Vector blockClassNames = new Vector();

        try {
            jarFileUrl = Class.class.getResource("/classes.jar");

            // If neither jar resource exists, openStream fails on null and the catch returns an
            // empty Vector.
            if (jarFileUrl == null) jarFileUrl = Class.class.getResource("/comfort.jar");

            classesInputStream = new JarInputStream(new BufferedInputStream(jarFileUrl.openStream()));

            blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');
            entryName = null;

            while ((jarEntry = classesInputStream.getNextJarEntry()) != null) {
                entryName = jarEntry.getName();
                if ((entryName.startsWith(blockPath)) && (entryName.endsWith(".class"))) {
                    // For example, "DE/allevel/ad/logo/model/block/PIDBlock.class" becomes
                    // "DE.allevel.ad.logo.model.block.PIDBlock"; entries in subfolders of that
                    // path also match.
                    className = entryName.substring(0, entryName.lastIndexOf(".")).replace('/', '.');
                    blockClassNames.add(className);
                }
            }
        } catch (Exception ioe) {
            // No jar file but run from class files
        }

        return blockClassNames;
    }

    protected String getIconName() {
        return "UnknownIcon.gif";
    }

    public int getOrder() {
        return 10000;
    }

    protected static Dictionary getSystemInfo() {
        return getSystemInfoDefault();
    }

    public static Dictionary getSystemInfoDefault() {
        Dictionary dict = Logo4.getSystemInfo();

        dict.put("clockOneProtection", Boolean.FALSE);

        return dict;
    }
}
