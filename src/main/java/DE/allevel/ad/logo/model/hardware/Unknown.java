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

/**
 * Hardware without a fixed ID: getID returns 0 until setHardwareID is called.
 */
public class Unknown extends Logo4
{
  // constructing and initializing ----------------------------------

  /**
   * public constructor.
   */
  public Unknown ()
  {
    super();
  }

  // accessing ------------------------------------------------------

  private static Vector getBlockClassNamesFromDirectory() {
    Vector blockNames = new Vector();
    try {
      String blockPackageName = "DE.allevel.ad.logo.model.block";
      String blockPath = (blockPackageName + ".").replace('.', '/');
      // If the block package is not a plain directory, the result stays empty. A missing
      // resource ends in the catch below.
      File blockDir = new File(Unknown.class.getResource("/" + blockPath).toURI());
      String[] blockFileNames = blockDir.list();
      if (blockFileNames != null) {
        for (int i = 0; i < blockFileNames.length ; i++) {
          if (blockFileNames[i].endsWith(".class")) {

            // The first token drops the extension: "AndBlock.class" becomes
            // "DE.allevel.ad.logo.model.block.AndBlock".
            StringTokenizer strTok = new StringTokenizer (blockFileNames[i], ".");
            String className = blockPackageName +".";
            className += strTok.nextToken();
            blockNames.add(className);
          }
        }
      }
    }
    catch (Exception e) {
    }
    // Every exception is swallowed, so callers get a partial or empty Vector and never an
    // exception.
    return blockNames;
  }

  private static Vector getBlockClassNamesFromJar() {
    Vector blocks = new Vector();
    try {
      URL jarUrl = Unknown.class.getResource("/classes.jar");
      // This prints before the fallback, so it shows null when classes.jar is missing. If neither
      // jar is found, openStream fails and an empty Vector is returned.
      if (Global.debug) {
        System.out.print("Blocks from jar "+jarUrl +"\n");
      }
      if (jarUrl == null) {
        jarUrl = Unknown.class.getResource("/comfort.jar");
      }
      JarInputStream classesJar = new JarInputStream(new BufferedInputStream(jarUrl.openStream()));
      String blocksPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');

      JarEntry entry = null;
      String name = null;
      while ((entry = classesJar.getNextJarEntry()) != null) {
        name = entry.getName();
        if (name.startsWith(blocksPath) && name.endsWith(".class")) {
          name = name.substring(0, name.lastIndexOf(".")).replace('/', '.');
          if (Global.debug) {
            System.out.println(name);
          }
          blocks.add(name);
        }
      }
    }
    catch (Exception e) {
    }
    return blocks;
  }


    // PUBLIC =========================================

  // <editor-fold defaultstate="collapsed" desc=" getter block ">
    // getter ---------------------------------------------------------
  /**
   * Returns the name of the icon file of this hardware.
   *
   * @return The icon file name as String.
   */
  protected String getIconName()
  {
      return "UnknownIcon.gif";
  }

  public int getOrder()
  {
      return 10000;
  }
  // </editor-fold>


  
  /**
   * static method
   *
   * @return a dictionary, which is used for system information
   */
  protected static Dictionary getSystemInfo ()
  {
      return getSystemInfoDefault();
  }

  public static Dictionary getSystemInfoDefault()
  {
      Dictionary dict = Logo4.getSystemInfo();

      // Put after Logo4's entries, so FALSE replaces any clockOneProtection value that
      // Logo4.getSystemInfo() supplied.
      dict.put("clockOneProtection", Boolean.FALSE);

      return dict;
  }

    // member variables ===============================================
  private int hardwareID = 0;
    /**
     * The serial version uid.
     */
    static final long serialVersionUID = 1L;

    /** serialisation version */
  private int unknownSerializedDataVersion = 1;

    // static initializer ============================================
    static
    {
  	// store the information to the class cSystemInfoDict
  	cSystemInfoDict.put ("Unknown", getSystemInfo());
    }

  public int getID() {
    return hardwareID;
  }
  
  public void setHardwareID(int id) {
    hardwareID = id;
  }
} // class Unknown
