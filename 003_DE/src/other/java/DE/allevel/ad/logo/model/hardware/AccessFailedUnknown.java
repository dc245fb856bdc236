package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.util.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/** This class represents the unknown hardware. (if died). */
public class AccessFailedUnknown extends Unknown {

  // ---------------------------------------------------------------
  // - Variables Declaration
  // ---------------------------------------------------------------

  static final long serialVersionUID = 1L;
  /** The unknownSerializedDataVersion is also for constructors with no "objects to copy" */
  private int unknownSerializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    // Registered when the class is initialized. The entry is Logo4's system info with
    // clockOneProtection set to false.
    cSystemInfoDict.put("AccessFailedUnknown", getSystemInfo());
  }


  /**
   * Lists block classes from an unpacked class directory. If the package resource is inside a jar,
   * the File cannot be listed and the result is empty. Any exception also yields an empty Vector.
   */
  private static Vector getBlockClassNamesFromDirectory() {
    Vector blockNames = new Vector();

    try {

      String blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');

      File directory = new File(Class.class.getResource("/" + blockPath).getFile());
      String[] classNames = directory.list();
      if (classNames != null) {
        for (int i = 0; i < classNames.length; i++) {
          if (classNames[i].endsWith(".class")) {
            // Keeps the text before the first dot, e.g. "And.class" gives "And", so the class name
            // is the package plus "And".
            StringTokenizer strTok = new StringTokenizer(classNames[i], ".");
            String className = "DE.allevel.ad.logo.model.block." + strTok.nextToken();

            blockNames.add(className);
          }
        }
      }
    } catch (Exception e) { /* Directory could not be found */
    }

    return blockNames;
  }

  /**
   * Gets a Vector of Strings that are the Class names of all block classes that are located in the
   * block package of classes.jar (or comfort.jar if classes.jar is not found).
   *
   * @return containing the class names for a class.forName() call
   */
  private static Vector getBlockClassNamesFromJar() {
    Vector blockClassNames = new Vector();

    try {
      // get the classes from classes.jar
      URL jarFileUrl = Class.class.getResource("/classes.jar");
      if (Global.debug) {
        System.out.print("Blocks from jar " + jarFileUrl + "\n");
      }
      // The fallback comes after the debug print, so debug output shows null when classes.jar is
      // absent.
      if (jarFileUrl == null) {
        jarFileUrl = Class.class.getResource("/comfort.jar");
      }
      // If neither jar is found, the URL is null. The resulting exception is caught and the Vector
      // stays empty.
      JarInputStream classesInputStream =
          new JarInputStream(new BufferedInputStream(jarFileUrl.openStream()));

      // search for block classe names
      String blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');
      JarEntry jarEntry;
      String entryName = null;
      while ((jarEntry = classesInputStream.getNextJarEntry()) != null) {
        entryName = jarEntry.getName();
        // The prefix match also takes subpackages: ".../block/x/Y.class" becomes
        // "DE.allevel.ad.logo.model.block.x.Y".
        if (entryName.startsWith(blockPath) && entryName.endsWith(".class")) {
          // entry path without ".class" turned into a class name
          String className =
              entryName.substring(0, entryName.lastIndexOf(".")).replace('/', '.');
          if (Global.debug) {
            System.out.println(className);
          }
          blockClassNames.add(className);
        }

      }
    } catch (Exception e) { /* Directory or archive not found (jar file) */
    }

    return blockClassNames;
  }

  @Override
  protected String getIconName() {
    return "UnknownIcon.gif";
  }

  @Override
  public int getOrder() {
    // Higher than every other order in these hardware classes, so this sorts last.
    return 10001;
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
