/*
 * Resolves which hardware model classes exist and turns their simple names into shared Hardware
 * instances. Names come from two scans of the hardware package, one inside classes.jar or
 * comfort.jar and one on the file system, merged into a set. getAvailableHardware instantiates
 * each name through the factory singleton, drops the ones that fail, sorts the rest and caches the
 * array in a static field for all later calls. createInstance loads a class by reflection from its
 * simple name and keeps each instance in a static pool, so repeated requests for a name get the
 * same object. getHardware and getHardwareFromFirmwareID map a numeric ID onto that list and fall
 * back to an Unknown hardware built by reflection.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Creates and caches the Hardware instances
 */
public class LogoHardwareFactory extends HardwareFactory
{
    // Resource names for hardware
    private final String[] fResourceNames =
        {
            "ProgramLines",
            "RAM",
            "REM",
            "Parameter",
            "Timer",
            "Stack",
            "DigitalInput",
            "DigitalOutput",
            "DigitalInputASi",
            "DigitalOutputASi",
            "Marker",
            "AnalogInput",
            "MessageBox",
            "AnalogOutput",
            "ProgramMemory",
            "Blocknames",
            "AnalogMarker",
            "KeyInput",
            "ShiftRegister",
            "ShiftRegisterInput",
            "VirtualOutput",
            "TDFunctionKeyInput",
            "NetworkNode",
            "AnalogNetworkNode",
            "UDFType",
            "UDFInstance",
            "DataLog",
            "SOutput",
            "SAnalogOutput",
            "AnalogFilter",
            "LayoutMemory" };

    /* Erzeugte Hardwarestrukturen */
    private static transient Hardware[] fHardwareClasses;
    /**
     * Static, so it is shared by every factory instance: maps a simple hardware class name to the
     * one Hardware object created for it, which createInstance(String) returns on every later
     * request for that name.
     */
    private static transient Hashtable fHardwarePool = new Hashtable();
    // File name suffix of test class files
    private static final String TEST_CLASS_SUFFIX = "Test.class";

    /**
     * Picks the hardware named by the "hardware" property. An unset or empty property, or a name
     * that createInstance(String) rejects, falls back to getMaxHardware(). Only a non-empty name
     * is passed on, so the two overloads never call each other in a loop.
     */
    public Hardware createInstance()
    {
        Hardware result = null;
        String defaultHardware =
            LogoProperties.instance().getProperty("hardware", ""); //$NON-NLS-1$

        // default not defined? -> return maximum hardware
        if (defaultHardware.equals("")) //$NON-NLS-1$
        {
            result = getMaxHardware();
        }
        else
        {
            try
            {
                result = createInstance(defaultHardware);
            }
            catch (IllegalArgumentException e)
            {
                // The failure is printed rather than rethrown, so this overload answers with the
                // fallback instead of passing the exception on.
                e.printStackTrace();
                // return maximum hardware due to error case
                result = getMaxHardware();
            }
        }
        return result;
    }

    /**
     * hardwareName must not be null, since equals is called on it. An empty name means the
     * configured default, so it is handed to createInstance().
     */
    public Hardware createInstance(String hardwareName)
        throws IllegalArgumentException
    {
        if (hardwareName.equals(""))
        {
            return createInstance();
        }

        // A cached instance is returned first, so every caller asking for the same name shares one
        // object and the class is not loaded again.
        if (fHardwarePool.containsKey(hardwareName))
        {
            return (Hardware)fHardwarePool.get(hardwareName);
        }
        // The name must be a simple class name in the hardware package, e.g. "Logo6" gives
        // "DE.allevel.ad.logo.model.hardware.Logo6".
        String className =
            "DE.allevel.ad.logo.model.hardware." + hardwareName; //$NON-NLS-1$
        try
        {
            Class cl = Class.forName(className);
            // newInstance needs an accessible no-arg constructor; the object is put in the pool
            // only after it has been created and cast to Hardware.
            Hardware hardware = (Hardware)cl.newInstance();
            fHardwarePool.put(hardwareName, hardware);
            return hardware;
        }
        catch (NoSuchMethodError e)
        {
            // Each reflection failure is turned into IllegalArgumentException, the exception that
            // createInstance() and getHardware catch from this method.
            throw new IllegalArgumentException(
                "Class " + className + " does not seem to have a no-arg constructor");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException("No class: " + className);
        }
        catch (InstantiationException e)
        {
            throw new IllegalArgumentException(
                "Cannot instantiate: " + className);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalArgumentException(
                "Class (" + className + ") not accessible");
        }
    } // createInstance

    public Hardware[] getAvailableHardware()
    {
        // Built once: after the first call the static array is returned as it is, so the name
        // scans, the Comfort check and instance creation run only the first time.
        if (fHardwareClasses == null)
        {
            Collection hwNames = getNames();
            Version v = Version.getCurrentVersion();

            // Logo6 is offered only when the running application file is LOGOComfort, compared
            // without regard to case.
            if (!v.getApplicationFileName().equalsIgnoreCase("LOGOComfort")) //$NON-NLS-1$
            {
                // Remove "Logo 6" if Comfort does not run
                hwNames.remove("Logo6");
            }

            // Get all the instances of hardware available
            Hardware[] result = new Hardware[hwNames.size()];
            // Instances are created through HardwareFactory.getInstance(), not through this
            // object, so they come from whatever factory that call returns.
            HardwareFactory hwFactory = HardwareFactory.getInstance();
            int i = 0;
            for (Iterator hardwareIterator = hwNames.iterator();
                hardwareIterator.hasNext();
                )
            {
                String hwName = (String)hardwareIterator.next();
                try
                {
                    // The index is advanced only when creation succeeds, so no slot stays null.
                    result[i] = hwFactory.createInstance(hwName);
                    i++;
                }
                catch (IOException e)
                {
                    // A failed name is logged and skipped; with 5 names and one failure, i ends at
                    // 4 and copyOf below trims the array to those 4 instances before sorting.
                    Log.println(
                        Language.getString(
                            "error.model.hardware.create",
                            "Cannot create Hardware ")
                            + hwName);
                }
                catch (IllegalArgumentException e)
                {
                    Log.println(
                        Language.getString(
                            "error.model.hardware.create",
                            "Cannot create Hardware ")
                            + hwName);
                }

            }

            // Sort the hardware
            fHardwareClasses = sort(java.util.Arrays.copyOf(result, i));
        }
        return fHardwareClasses;
    }

    public Collection getNames()
    {
        HashSet hardware = new HashSet();

        // A HashSet removes a name found both in the jar and in the directory and has no defined
        // order, which is why getAvailableHardware sorts afterwards. Either scan may come back
        // empty; hardware is found as long as one of them yields names.
        hardware.addAll(getNamesFromJar()); // get names in jar
        hardware.addAll(getNamesFromDirectory()); //get names in directory (no specific order) => may return nothing!

        return hardware;
    }

    public String[] getResourceNames()
    {
        // The field array itself is returned, not a copy, so a change made by one caller is seen
        // by every later caller.
        return (fResourceNames);
    }

    /**
     * Return class names in directory
     *
     * @return java.util.Vektor mit Klassennamen
     */
    private static Vector getNamesFromDirectory()
    {
        Vector result = new Vector();

        try
        {
            // Locates the hardware package folder as a resource and takes the path part of its
            // URL. If the resource is missing, getResource gives null, and the resulting
            // NullPointerException lands in the catch below with an empty result.
            String hwPath =
                Class
                    .class
                    .getResource(
                        '/'
                            + "DE.allevel.ad.logo.model.hardware.".replace('.', '/'))
                    .getFile();

            // Decode URL-encoded spaces in the path
            for (int index = hwPath.indexOf("%20");
                      index > -1;
                      index = hwPath.indexOf("%20"))
            {
                // Only %20 is decoded: "/C:/My%20Apps/" becomes "/C:/My Apps/", while other
                // percent escapes stay as they are.
                hwPath =
                    hwPath.substring(0, index) + ' ' + hwPath.substring(index + 3);
            }

            File directory = new File(hwPath);

            // list() returns null when the path is not a readable directory, for example when the
            // classes sit inside a jar; the scan then yields nothing.
            String[] classNames = directory.list();

            if (classNames != null)
            {
                for (int i = 0; i < classNames.length; i++)
                {
                    // Only .class files without '$' (inner classes) and no test classes
                    if (classNames[i].endsWith(".class")
                        && classNames[i].indexOf('$') < 0
                        && !classNames[i].endsWith(TEST_CLASS_SUFFIX))
                    {
                        // The name is the text before the first dot: "Logo6.class" gives "Logo6".
                        StringTokenizer strTok =
                            new StringTokenizer(classNames[i], "."); //$NON-NLS-1$
                        String className = strTok.nextToken();
                        result.addElement(className);
                    }
                } // for
            } // if classNames != null
        }
        catch (Exception e)
        {
            System.out.println(
                "Fehler beim lesen der Blocknamen aus dem Directory: "
                    + e); //$NON-NLS-1$
        }

        return result;
    } // getNamesFromDirectory

    /**
     * Return class names in .jar-file
     * Attention! If this method returns nothing, the Hardware was not found.
     * The coding of a hardware to the "hardware"-packet is therefore very important
     * @return java.util.Vector of Classnames
     */
    private static Vector getNamesFromJar()
    {
        // Es werden alle Klassen im Unterverzeichnis Hardware gesammelt, die .class als Endung besitzen
        Vector result = new Vector();
        // Declared outside the try so the finally block can close it whatever happens.
        JarInputStream classesInputStream = null;
        try
        {
            String hardwarePath =
                "DE.allevel.ad.logo.model.hardware.".replace('.', '/');
            // classes.jar is tried first, and comfort.jar only when classes.jar is not found at
            // the classpath root. If neither exists, no entries are read and the result stays
            // empty.
            URL jarFileUrl = Class.class.getResource('/' + "classes.jar");

            if (jarFileUrl == null)
            {
                jarFileUrl = Class.class.getResource('/' + "comfort.jar");
            }

            if (jarFileUrl != null)
            {
                classesInputStream =
                    new JarInputStream(
                        new BufferedInputStream(jarFileUrl.openStream()));
                String entryName = null;
                JarEntry jarEntry;

                // Entries are read one after another from the stream. Only top-level, non-test
                // class files under the hardware package path pass the filter.
                while ((jarEntry = classesInputStream.getNextJarEntry()) != null)
                {
                    entryName = jarEntry.getName();

                    if (entryName.startsWith(hardwarePath)
                        && entryName.endsWith(".class")
                        && entryName.indexOf('$') < 0
                        && !entryName.endsWith(TEST_CLASS_SUFFIX))
                    {
                        // "DE/allevel/ad/logo/model/hardware/Logo6.class" gives "Logo6".
                        String className =
                            entryName.substring(
                                entryName.lastIndexOf("/") + 1,
                                entryName.lastIndexOf("."));
                        result.addElement(className);
                    } // if
                } // while
            } // if jarFileUrl != null
        }
        catch (Exception ioe)
        {
            // Names gathered before the failure are kept and returned.
            System.out.println(
                "Warning: Lesen der Hardware aus .jar-File nicht möglich: "
                    + ioe);
            return result;
        }
        finally
        {
            // Errors while closing are ignored so they cannot replace the result or an earlier
            // exception.
            if (classesInputStream != null)
            {
                try
                {
                    classesInputStream.close();
                }
                catch (IOException e)
                {
                }
                classesInputStream = null;
            }
        } // finally

        return result;
    } // getNamesFromJar

    public Hardware getHardware(int hardwareID)
    {
        Hardware retValue = null;
        // Both programmer modules are created anew on every call just to read their IDs. A match
        // returns that fresh object, which is not in the pool.
        Hardware prommer = new LogoProm();
        Hardware prommer1 = new LogoProm1();

        if (hardwareID == prommer.getID())
        {
            retValue = prommer; //if prommer, return prommer
        }
        else if (hardwareID == prommer1.getID())
        {
            retValue = prommer1; //if prommer1, return prommer1
        }
        else
        {
            //all other cases
            Hardware[] knownHardware = getAvailableHardware();
            int foundHardwareID = 0;
            // The first available hardware with the same ID is requested again by name through
            // createInstance, so the result is the pooled instance for that name.
            for (int i = 0; i < knownHardware.length; i++)
            {
                foundHardwareID = knownHardware[i].getID();
                if (hardwareID == foundHardwareID)
                {
                    try
                    {
                        retValue =
                            this.createInstance(knownHardware[i].getName());
                    }
                    catch (IllegalArgumentException e)
                    {
                        System.out.println("Internal Error! Hardware.getHardware(int)");
                    }
                    // Even when that creation fails, the loop stops here and the Unknown fallback
                    // below takes over.
                    break;
                }
            }

            // no hardware found, create unknown hardware from factory
            if (retValue == null) {
            	try {
					// Unknown is built by reflection through CodeBlock. If it has no suitable
					// constructor, the error is logged and null is returned.
					retValue = (Hardware) new CodeBlock("DE.allevel.ad.logo.model.hardware.Unknown").execConstructor();
				} catch (NoSuchMethodException e) {
					Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
				}
            }
        }
        return retValue;
    } // getHardware

    /**
     * Static lookup over the available hardware by firmware ID. Every entry is cast to Logo, so
     * the list must hold only Logo subclasses.
     */
    public final static Hardware getHardwareFromFirmwareID(int firmwareID)
    {
        Hardware retValue = null;

        Hardware[] knownHardware =
            HardwareFactory.getInstance().getAvailableHardware();
        int foundFirmwareID = 0;
        for (int i = 0; i < knownHardware.length; i++)
        {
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
                // Unlike getHardware, the entry of the cached array is returned directly, without
                // another createInstance call.
                retValue = hw;
                break;
            }
        }

        // no hardware found, create unknown hardware from factory
        if (retValue == null) {
        	try {
				// Same fallback as in getHardware: Unknown, or null when it cannot be constructed.
				retValue = (Hardware) new CodeBlock("DE.allevel.ad.logo.model.hardware.Unknown").execConstructor();
			} catch (NoSuchMethodException e) {
				Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
			}
        }
        
        return retValue;
    } // getHardwareFromFirmwareID
}
