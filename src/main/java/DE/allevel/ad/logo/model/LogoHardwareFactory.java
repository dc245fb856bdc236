package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Read Hardware Descriptions from all Jar-File or the Directory
 * DE/allevel/ad/logo/model/hardware.
 */
public class LogoHardwareFactory extends HardwareFactory {
  /**
   * Names of the resource blocks of a hardware.
   */
  private final String fResourceNames[] = { "ProgramLines", "RAM", "REM",
          "Parameter", "Timer", "Stack", "DigitalInput", "DigitalOutput",
          "DigitalInputASi", "DigitalOutputASi", "Marker", "AnalogInput",
          "MessageBox", "AnalogOutput", "ProgramMemory", "Blocknames",
          "AnalogMarker", "KeyInput", "ShiftRegister", "ShiftRegisterInput",
          "VirtualOutput", "TDFunctionKeyInput", "NetworkNode",
          "AnalogNetworkNode", "UDFType", "UDFInstance", "DataLog", "SOutput",
          "SAnalogOutput", "AnalogFilter", "LayoutMemory"};

  /**
   * Built once on the first call to getAvailableHardware and shared by all factories, so the
   * product and version filtering there is applied only once per run.
   */
  private static transient Hardware fHardwareClasses[] = null;

  /**
   * Maps a simple hardware class name to its single instance, so repeated createInstance(name)
   * calls return the same object.
   */
  private static transient Hashtable fHardwarePool = new Hashtable();

  /**
   * Both the jar scan and the directory scan skip classes ending in this suffix.
   */
  private static final String TEST_CLASS_SUFFIX = "Test.class";

  /**
   * Creates a default instance of a hardware class. The default is either the
   * value of the hardware property stored within the properties of the LOGO
   * application or the maximum hardware. If the property names a hardware that
   * cannot be created, the maximum hardware is returned.
   *
   * see Hardware#createInstance()
   */
  public Hardware createInstance() {
    Hardware result = null;
    String defaultHardware = LogoProperties.instance().getProperty("hardware",
            "");
    // An unset or empty "hardware" property falls back to the maximum hardware.
    if (defaultHardware.equals("")) {
      result = getMaxHardware();
    } else {
      try {
        result = createInstance(defaultHardware);
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
        // A property naming a class that cannot be created also falls back to the maximum
        // hardware.
        result = getMaxHardware();
      }
    }
    return result;
  }

  /**
   * Creates a instance of a hardwareobject with the name hardwareName output
   * Hardware
   *
   * @see Hardware#createInstance(String)
   */
  public Hardware createInstance(String hardwareName)
          throws IllegalArgumentException {
    // An empty name delegates to the default. That call passes only non-empty names back here, so
    // the two methods cannot recurse endlessly.
    if (hardwareName.equals("")) {
      return createInstance();
    }
    if (fHardwarePool.containsKey(hardwareName)) {
      return (Hardware) fHardwarePool.get(hardwareName);
    }

      // The name must be a simple class name in the hardware package, as returned by getNames,
      // e.g. "Logo8" gives "DE.allevel.ad.logo.model.hardware.Logo8".
      String className = "DE.allevel.ad.logo.model.hardware." + hardwareName;
      try {
        // load the hardware class by its name and cache the new instance
        Class cl = Class.forName(className);
        Hardware hardware = (Hardware) cl.newInstance();
        fHardwarePool.put(hardwareName, hardware);
        return hardware;
      }
      catch (NoSuchMethodError e) {
        throw new IllegalArgumentException("Class " + className
                + " does not seem to have a no-arg constructor");
      }
      catch (ClassNotFoundException e) {
        throw new IllegalArgumentException("No class: " + className);
      }
      catch (InstantiationException e) {
        throw new IllegalArgumentException("Cannot instantiate: " + className);
      }
      catch (IllegalAccessException e) {
        throw new IllegalArgumentException("Class (" + className
                + ") not accessible");
      }
  }

  /**
   * Give all in the JAR-File or Directory existing Hardware back. They are in a
   * alphabetic Array.
   *
   * @see Hardware#getAvailableHardware()
   */
  public Hardware[] getAvailableHardware() {
    if (fHardwareClasses == null) {
      Collection hwNames = getNames();
      /* Logo6 is only available in LOGOComfort */
      Version v = Version.getCurrentVersion();
      // The comparison ignores case, so "logocomfort" also keeps Logo6.
      if (!v.getApplicationFileName().equalsIgnoreCase("LOGOComfort")) {
        hwNames.remove("Logo6");
      }
      if (Global.isIDECProduct()) {
        // Returns a new list, leaving the collection from getNames unchanged.
        hwNames = this.determineHwNames(hwNames, v);
      }
      
      Hardware result[] = new Hardware[hwNames.size()];
      
      HardwareFactory hwFactory = HardwareFactory.getInstance();
      Iterator hardwareIterator = hwNames.iterator();
      String hwName = null;
      int i = 0;
      while (hardwareIterator.hasNext()) {
        hwName = (String) hardwareIterator.next();
        try {
          result[i++] = hwFactory.createInstance(hwName);
        }
        catch (IOException e) {
          Log
                  .println(Language.getString("error.model.hardware.create",
                          "Cannot create Hardware ")
                          + hwName);
        }
      }
      // Sorted once and cached; later calls return this same array.
      fHardwareClasses = sort(result);
    }
    return fHardwareClasses;
  }

  /**
   * 
   * @param hwNames
   * @param v
   * @return the given names without those containing "Logo7"
   */
  protected Collection determineHwNames(Collection hwNames, Version v) {
    Collection col = new ArrayList();
    Iterator hardwareIterator = hwNames.iterator();
    String hwName = null;
    while (hardwareIterator.hasNext()) {
      hwName = (String) hardwareIterator.next();
      // Matches "Logo7" anywhere in the name, so every variant with that text is dropped.
      if (hwName.contains("Logo7")) {
        continue;
      }
      col.add(hwName);
    }
    return col;
  }

  /**
   * Give a list of the classnames.
   *
   * @return Collection
   * @see Hardware#getNames()
   */
  public Collection getNames() {
    // The set merges names found both in the jar and in the directory. Its order is undefined,
    // which is why getAvailableHardware sorts.
    HashSet hardware = new HashSet();
    hardware.addAll(getNamesFromJar());
    hardware.addAll(getNamesFromDirectory());
    return hardware;
  }

  /**
   * These Name are in a Array.
   *
   * @return String-Array
   */
  public String[] getResourceNames() {
    return fResourceNames;
  }

  private static Vector getNamesFromDirectory() {
    Vector result = new Vector();
    try {
      URL hwPathU = null;
      String hwPath = null;
      String className = null;
      // If the package is not found as a resource, the exception is caught below and an empty list
      // is returned.
      hwPathU = LogoHardwareFactory.class.getResource("/" +
          "DE.allevel.ad.logo.model.hardware.".replace('.', '/'));
      hwPath = hwPathU.getFile();
      // the program will crash if the path has a space in the file name
      int index = hwPath.indexOf("%20");
      while (index > -1) {
        hwPath = hwPath.substring(0, index) + " " + hwPath.substring(index + 3);
        index = hwPath.indexOf("%20");
      }
      File f = new File(hwPath);
      String cl[] = f.list();
      if (cl != null) {
        for (int i = 0; i < cl.length; i++) {
          // A '$' marks a nested or anonymous class, which is never a hardware type of its own.
          if (cl[i].endsWith(".class") && cl[i].indexOf((int) '$') < 0 &&
            !cl[i].endsWith(TEST_CLASS_SUFFIX)
          ) {
            // The first token is the class name, e.g. "Logo8.class" gives "Logo8".
            StringTokenizer strTok = new StringTokenizer(cl[i], ".");
            className = strTok.nextToken();
            result.addElement(className);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("Fehler beim lesen der Blocknamen aus dem Directory: " + e);
    }
    return result;
  }

  private static Vector getNamesFromJar() {
    Vector result = new Vector();
    JarInputStream classesInputStream = null;
    
    try {
      String hardwarePath = "DE.allevel.ad.logo.model.hardware.".replace('.','/');
      // classes.jar is preferred. If neither jar is found, this returns an empty list.
      URL jarFileUrl = LogoHardwareFactory.class.getResource("/classes.jar");
      if (jarFileUrl == null) { // alternative deployment
        jarFileUrl = LogoHardwareFactory.class.getResource("/comfort.jar");
      }
      if (jarFileUrl != null) {
        classesInputStream = new JarInputStream(
                new BufferedInputStream(jarFileUrl.openStream()));
        String entryName = null;
        JarEntry jarEntry = null;
        while ((jarEntry = classesInputStream.getNextJarEntry()) != null) {
          entryName = jarEntry.getName();
          if (entryName.startsWith(hardwarePath) &&
            entryName.endsWith(".class") && 
            entryName.indexOf('$') < 0 &&
            !entryName.endsWith(TEST_CLASS_SUFFIX)
          ) {
            // The text between the last '/' and the last '.' is used, e.g.
            // ".../hardware/Logo8.class" gives "Logo8".
            String className = entryName.substring(
                    entryName.lastIndexOf("/") + 1, entryName.lastIndexOf("."));
            result.addElement(className);
          }
        }     
      }
    } catch (Exception ioe) {
      System.out.println("Warning: Lesen der Hardware aus .jar-File nicht möglich: " + ioe);
      // Names read before the failure are kept, and finally still closes the stream.
      return result;
    } finally {
      if (classesInputStream != null) {
        try {
          classesInputStream.close();
        }
        catch (IOException e) {
        }
        classesInputStream = null;
      }
    }

    return result;
  }


  public Hardware getHardware(int hardwareID) {
    Hardware retValue = null;

    // The two PROM types are checked first and a new object is created on each call.
    Hardware prom = new LogoProm();
    Hardware prom1 = new LogoProm1();
    if (hardwareID == prom.getID()) {
        retValue = prom;
    } else if (hardwareID == prom1.getID()) {
        retValue = prom1;
    }
    else {
      // get all known hardware
      Hardware[] knownHardware = this.getAvailableHardware();
      // prepare to get the hardware ID of the known hardware
      int foundHardwareID = 0;
      for(int i=0; i<knownHardware.length; i++){
        // if the hardware ID is known create an instance of that hardware
        foundHardwareID = (knownHardware[i]).getID();
        if (hardwareID == foundHardwareID){
          try {
            // Returns the pooled instance for that name, not the array element.
            retValue = this.createInstance(knownHardware[i].getName());
          }
          catch (IllegalArgumentException e) {
            // retValue stays null, so an Unknown is created below.
            System.out.println("Internal Error! Hardware.getHardware(int)");
          }
          break;
        }
      }    
      // if the hardwareID is not known create an object of class Unknown 
      // (as unknown Hardware) and set the hardwareID
      if (retValue == null) {
        try {
          retValue = (Hardware) new CodeBlock(
            "DE.allevel.ad.logo.model.hardware.Unknown").execConstructor();
        } catch (NoSuchMethodException e){
          Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
        }
      }
    }
    // An Unknown carries the requested ID so callers can still see which ID was asked for.
    if (retValue instanceof Unknown) {
      ((Unknown)retValue).setHardwareID(hardwareID);
    }
    return retValue;
  }

  /**
   * Give a hardwareobject <code>Hardware</code> back. This objcet depends on
   * the id that is read over the hardware.
   *
   * @return Hardware
   */
  public final static Hardware getHardwareFromFirmwareID(int firmwareID) {
    Hardware retValue = null;
    int foundFirmwareID = 0;
    // get all known hardware
    Hardware[] knownHardware = HardwareFactory.getInstance().
      getAvailableHardware();
    
    for (int i = 0; i < knownHardware.length; i++) {
      // Every available hardware must be a Logo, otherwise a ClassCastException is thrown.
      Logo hw =  (Logo) knownHardware[i];
      try {
        foundFirmwareID = hw.getFirmwareID();
      } catch (UnsupportedOperationException e) {
        Log.error(e, "Missing class or method getFirmwareID() in class: " +  hw );
        e.printStackTrace();
      }
      if (firmwareID == foundFirmwareID) {
        // Returns the shared element of the cached array. A new Unknown gets no firmware ID.
        retValue = hw;
        break;
      }
    }
    // if the firmwareID is not known create an object of class Unknown 
    // (as unknown Hardware)
    if (retValue == null) {
      try {
        retValue = (Hardware) new CodeBlock(
          "DE.allevel.ad.logo.model.hardware.Unknown").execConstructor();
      } catch (NoSuchMethodException e){
        Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
      }
    }
    return retValue;
  }
}
