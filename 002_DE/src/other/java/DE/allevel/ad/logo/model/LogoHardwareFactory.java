/*
 * Builds hardware models by reflection from simple class names in the hardware package. The names
 * are found either inside a bundled jar or in the class directory on disk, merged, and filtered by
 * product. Instances are held in a static pool keyed by simple name, so every caller asking for
 * the same name gets the same object. The sorted list from getAvailableHardware is computed once
 * and reused. getHardware and getHardwareFromFirmwareID search that list by numeric ID and fall
 * back to an Unknown hardware object when nothing matches.
 */
package DE.allevel.ad.logo.model;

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
 * Builds Hardware objects by reflection from simple class names in package
 * DE.allevel.ad.logo.model.hardware, and keeps one shared instance per name in a static pool.
 */
public class LogoHardwareFactory  extends HardwareFactory
{
    /**
     * getResourceNames returns this same array to callers, not a copy.
     */
    private final String[] fResourceNames = {
        "ProgramLines", "RAM", "REM", "Parameter", "Timer", "Stack",
        "DigitalInput", "DigitalOutput", "DigitalInputASi", "DigitalOutputASi", 
        "Marker", "AnalogInput", "MessageBox", "AnalogOutput", "ProgramMemory", 
        "Blocknames", "AnalogMarker", "KeyInput", "ShiftRegister", "ShiftRegisterInput",
        "VirtualOutput", "TDFunctionKeyInput", "NetworkNode", "AnalogNetworkNode",
        "UDFType", "UDFInstance", "DataLog", "SOutput", "SAnalogOutput", "AnalogFilter", 
        "LayoutMemory"};
    
    /**
     * Static and filled only on the first getAvailableHardware call, so all factory instances
     * share one sorted list.
     */
    private static transient Hardware[]   fHardwareClasses;
    /**
     * Maps simple class names to the single instance created for each name; it is filled lazily by
     * createInstance(String) and never cleared here.
     */
    private static transient Hashtable    fHardwarePool = new Hashtable();
    /**
     * Both name scanners skip class files ending with this suffix, so test classes never become
     * hardware choices.
     */
    private static final String TEST_CLASS_SUFFIX = "Test.class";

    public LogoHardwareFactory()
    {
        super();
    }
    
    @Override
    public Hardware createInstance()
    {
        Hardware result = null;
        // An absent or empty hardware property means the largest model from getMaxHardware is
        // used.
        String defaultHardware = LogoProperties.instance().getProperty("hardware", "");
        
        if (defaultHardware.equals(""))
           result = (Hardware)getMaxHardware();
        else try
        {
           // A bad name in the property is reported with a stack trace, and the largest model is
           // used instead of failing.
           result = (Hardware)createInstance(defaultHardware);
        }
        catch (IllegalArgumentException e) 
        {
            e.printStackTrace();
            result = (Hardware)getMaxHardware();
        }
        return result;

    }
    
    @Override
    public Hardware createInstance(String hardwareName) throws IllegalArgumentException
    {
      // An empty name is treated as a request for the default model, which may itself come from
      // the property.
      if (hardwareName.equals(""))
         return createInstance();
      // The pool is checked first, so repeated names return the identical shared instance.
      if (fHardwarePool.containsKey(hardwareName))
         return (Hardware)fHardwarePool.get(hardwareName);
      // Only simple names are accepted; for example, Basic1 becomes
      // DE.allevel.ad.logo.model.hardware.Basic1.
      String className = "DE.allevel.ad.logo.model.hardware." + hardwareName;
      try
      {
         Class cl = Class.forName(className);
         Hardware hardware = (Hardware)cl.newInstance();
         // An instance is pooled only after construction succeeds, so a failing name is tried
         // again on each later call.
         fHardwarePool.put(hardwareName, hardware);
         return hardware;
      }
      catch (NoSuchMethodError e)   
      {
         // Each reflection failure becomes IllegalArgumentException, which is what
         // createInstance() and getHardware catch.
         throw new IllegalArgumentException("Class " + className + " does not seem to have a no-arg constructor");
      }
      catch (ClassNotFoundException  e)
      {
         throw new IllegalArgumentException("No class: " + className);
      }
      catch (InstantiationException  e)
      {
         throw new IllegalArgumentException("Cannot instantiate: " + className);
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalArgumentException("Class (" + className + ") not accessible");
      }
    }
    
    @Override
    public Hardware[] getAvailableHardware()
    {
       if (fHardwareClasses == null)
       {
          Collection hwNames = getNames();
          
          Version v = Version.getCurrentVersion();
          // The comparison ignores case, so any spelling of LOGOComfort keeps Logo6 in the list.
          if (!v.getApplicationFileName().equalsIgnoreCase("LOGOComfort")) 
             hwNames.remove("Logo6"); // Logo6 only in LOGO! Soft Comfort.

          if(Global.isIDECProduct())
          {
             // For IDEC products the names are replaced by a filtered copy.
             hwNames = determineHwNames(hwNames, v);
          }
          
          Hardware[] result = new Hardware[hwNames.size()];
          
          // Creation goes through HardwareFactory.getInstance() rather than this object, so
          // whichever factory is registered there supplies the instances.
          HardwareFactory hwFactory = HardwareFactory.getInstance();
          Iterator hardwareIterator = hwNames.iterator();
          int i = 0;
          while (hardwareIterator.hasNext())
          {
              String hwName = (String)hardwareIterator.next();
              try 
              {
                 result[i++] = hwFactory.createInstance(hwName); 
              } 
              catch (IOException e) 
              {
                 // A failed name is logged with a localized message, and the loop continues with
                 // the next name.
                 Log.println(Language.getString("error.model.hardware.create", "Cannot create Hardware ") + hwName);
              } 
          }
          fHardwareClasses = sort(result);
       }
       return fHardwareClasses;
    }
    
    /**
     * Returns a new list of every name that does not contain the substring Logo7, leaving the
     * input untouched. For example, Basic1 and Logo7Basic yield just Basic1.
     */
    protected Collection determineHwNames(Collection hwNames, Version v)
    {
       Collection col = new ArrayList();
       Iterator hardwareIterator = hwNames.iterator();
       // Remove Logo7 and copy to another collection
       while (hardwareIterator.hasNext())
       {
           String hwName = (String)hardwareIterator.next();
           if(!hwName.contains("Logo7"))
           {
              col.add(hwName);
           }
       }
       return col;
    }
    
    @Override
    public Collection getNames() 
    {
       // The HashSet merges both sources, so a class found both in the jar and on disk appears
       // only once; iteration order is unspecified.
       HashSet hardware = new HashSet();

       hardware.addAll(getNamesFromJar());
       hardware.addAll(getNamesFromDirectory());
       
       return hardware;
    }
    
    @Override
    public String[] getResourceNames()
    {
        return fResourceNames;
    }
    
    /**
     * Finds hardware classes that are not packed in a jar. Any exception is printed, and the names
     * gathered so far are returned.
     */
    private static Vector getNamesFromDirectory()
    {
       Vector result = new Vector();
       
       try 
       {
          String hwPath = Class.class.getResource("/" + "DE.allevel.ad.logo.model.hardware.".replace('.','/')).getFile();
          // Blank wurde lt. RFC1630 zu %20 kodiert, hex 0x20 = char 32 = blank
          // Umwandeln zurück in Blanks
          int index = hwPath.indexOf("%20");
          // Each pass turns one %20 into a space in two steps. For a%20b, the first step gives a
          // 20b and the second drops the two digits to give a b. Other percent escapes are left as
          // they are.
          while (index > -1)
          {
             hwPath = hwPath.substring(0, index) + ' ' + hwPath.substring(index + 1);
             // % durch Blank und 2 darauf folgende Zeichen detetieren
             hwPath = hwPath.substring(0, index + 1) + hwPath.substring(index + 3);
             index = hwPath.indexOf("%20");   
          }
          
          File directory = new File(hwPath);
          // list returns null when the path is not a readable directory, and the next check turns
          // that into an empty result.
          String[] classNames = directory.list();

          if (classNames != null) 
          {
            for (int i = 0; i < classNames.length; i++) 
            {
               // Keeps only top-level class files: names containing $ are inner classes, and names
               // ending in Test.class are tests.
               if (classNames[i].endsWith(".class") && classNames[i].indexOf('$') < 0 && !classNames[i].endsWith(TEST_CLASS_SUFFIX))
               {
                  // The first dot-separated token is the simple name; for example, Basic1.class
                  // gives Basic1.
                  StringTokenizer strTok = new StringTokenizer(classNames[i], ".");
                  String className = strTok.nextToken();
                  result.addElement(className);
               }
            }
          }
       }
       catch (Exception e)
       {
           System.out.println("Fehler beim lesen der Blocknamen aus dem Directory: " + e);  
       }
       
       return result;
    }
    
    /**
     * Reads names from classes.jar, or from comfort.jar when classes.jar is not found; with
     * neither present the result is empty. On an exception the names read so far are returned, and
     * the finally block closes the stream in every case.
     */
    private static Vector getNamesFromJar()
    {
       Vector result = new Vector();
       JarInputStream classesInputStream = null;
       try
       {
          String hardwarePath = "DE.allevel.ad.logo.model.hardware.".replace('.','/');
          URL jarFileUrl = Class.class.getResource("/classes.jar");
          if (jarFileUrl == null)
          	jarFileUrl = Class.class.getResource("/comfort.jar");
          if (jarFileUrl != null)
          {
             classesInputStream = new JarInputStream(new BufferedInputStream(jarFileUrl.openStream()));
					 
             String entryName = null;
             JarEntry jarEntry;
             while ((jarEntry = classesInputStream.getNextJarEntry()) != null) 
             {
                entryName = jarEntry.getName();
                // Uses the same filter as the directory scan, and additionally requires the entry
                // to lie under the hardware package path.
                if (entryName.startsWith(hardwarePath) && entryName.endsWith(".class") && entryName.indexOf('$') < 0 && !entryName.endsWith(TEST_CLASS_SUFFIX))
                {
                   // Example: "DE/allevel/ad/logo/model/hardware/Basic1.class" yields "Basic1".
                   String className = entryName.substring(entryName.lastIndexOf("/")+1,entryName.lastIndexOf("."));
                	 result.addElement(className);
                }
             }
          }
       } 
       catch (Exception ioe)
       {
           System.out.println("Warning: Lesen der Hardware aus .jar-File nicht möglich: " + ioe);  
           return result;
       }
       finally
       {
          if (classesInputStream != null)
          {
             // Close failures are ignored so they cannot replace the result of the try block.
             try { classesInputStream.close(); } catch(IOException e) {}
             classesInputStream = null;
          }
       }
       
       return result;
    }
    
    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.HardwareFactory#getHardware(int)
     */
    @Override
    public Hardware getHardware(int hardwareID)
    {
       Hardware retValue = null;
       // Fresh prommer objects are built on every call, only so their IDs can be compared;
       // LogoProm reports ID 2.
       Hardware prommer  = new LogoProm();
       Hardware prommer1 = new LogoProm1();

       if (hardwareID == prommer.getID())
          retValue = prommer;
       else if (hardwareID == prommer1.getID())
          retValue = prommer1;
       else
       {
          // Any other ID is searched for linearly in the cached list, and the first match wins.
          Hardware[] knownHardware = getAvailableHardware();
          
          int i = 0;
          int foundHardwareID = 0;
          while (i < knownHardware.length)
          {
             foundHardwareID = knownHardware[i].getID();
             if (hardwareID == foundHardwareID)
             {
                try
                {
                   retValue = (Hardware)createInstance(knownHardware[i].getName());
                }
                catch(IllegalArgumentException e)
                {
                   System.out.println("Internal Error! Hardware.getHardware(int)");
                }
                // The loop stops at the first ID match even if creation failed; retValue then
                // stays null and leads to the Unknown fallback.
                break;
             }
             i++;
          }
          if ( retValue == null)
          {
             try 
             {
                // Unknown is built through CodeBlock for an unmatched ID; if that also fails, the
                // error is logged and null is returned.
                retValue = (Hardware) (new CodeBlock("DE.allevel.ad.logo.model.hardware.Unknown")).execConstructor();
             } 
             catch (NoSuchMethodException e) 
             {
                 Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
             } 
          }
       } 
       return retValue;
    }
    
    /**
     * Searches all known hardware for device with id == firmwareID and
     * returns that device.
     * 
     * @param firmwareID
     * @return device if found, otherwise Unknown
     */
    public static final Hardware getHardwareFromFirmwareID(int firmwareID)
    {
       Hardware retValue = null;
       
       Hardware[] knownHardware = 
          HardwareFactory.getInstance().getAvailableHardware();
       
       int i = 0;
       int foundFirmwareID = 0;
       while (i < knownHardware.length)
       {
          // Every listed entry is cast to Logo. A match returns the listed object itself rather
          // than looking it up in the pool by name.
          Logo hw = (Logo)knownHardware[i];
          try
          {
             foundFirmwareID = hw.getFirmwareID();
          }
          catch (UnsupportedOperationException e)
          {
              Log.error(e, "Missing class or method getFirmwareID() in class: " + hw);
              e.printStackTrace();
          }
          if (firmwareID == foundFirmwareID)
          {
             retValue = hw;
             break;
          }
          i++;
       }
       if (retValue == null)
       {
          try 
          {
             // Unknown is returned as the fallback when no firmware ID matches.
             retValue = (Hardware) (new CodeBlock("DE.allevel.ad.logo.model.hardware.Unknown")).execConstructor();
          } 
          catch (NoSuchMethodException e) 
          {
              Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
          }
       }
       return retValue;
    }
    
}
