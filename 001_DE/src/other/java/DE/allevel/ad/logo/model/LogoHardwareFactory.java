/*
 * Finds, creates and caches hardware model objects by class name. Names come from two sources,
 * class entries in a classes.jar or comfort.jar on the classpath and class files in the hardware
 * package directory, and are merged into one set; getAvailableHardware turns them into instances
 * once and keeps the sorted array in a static field. createInstance(String) loads
 * DE.allevel.ad.logo.model.hardware.<name> by reflection and keeps each instance in a static pool,
 * so later requests for that name return the same object. getHardware and
 * getHardwareFromFirmwareID match a numeric ID against the available hardware and fall back to the
 * Unknown class.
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
 * Implementationsklasse fuer HardwareFactory.
 */
public class LogoHardwareFactory extends HardwareFactory {

	/**
	 * Namen der Ressourcen.
	 */
	private final String[] fResourceNames = {
		"ProgramLines", "RAM", "REM", "Parameter", "Timer", "Stack", "DigitalInput", "DigitalOutput",
		"DigitalInputASi", "DigitalOutputASi", "Marker", "AnalogInput", "MessageBox", "AnalogOutput",
		"ProgramMemory", "Blocknames", "AnalogMarker", "KeyInput", "ShiftRegister",  "ShiftRegisterInput",
		"VirtualOutput", "TDFunctionKeyInput"
	};

	/**
	 * Cache-Speicher fuer vorhandene Hardware.
	 */
	private static transient Hardware[] fHardwareClasses = null;

	/**
	 * Hashtable mit allen bereits einmal erzeugten Hardware-Exemplaren 
	 */
	private static transient Hashtable fHardwarePool = new Hashtable();

	/*
	 * Suffix fuer Test-Hardware-Klassen, die nicht aufgelistet werden
	 */
	private static final String TEST_CLASS_SUFFIX = "Test.class";
	

	/**
	 * Liefert ein Hardware-Exemplar der moeglichst aktuellen Hardware.
	 * 
	 * @return ein Hardware-Exemplar.
	 */
	public Hardware createInstance() {
		// With no "hardware" property, or one naming a class that cannot be loaded, the result is
		// getMaxHardware(); the stack trace is printed but not rethrown.
		Hardware result = null;
		String defaultHardware = LogoProperties.instance().getProperty("hardware", "");
		if (defaultHardware.equals("")) {
			result = getMaxHardware();
		} else {
			try {
				result = createInstance(defaultHardware);
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
				result = getMaxHardware();
			}
		}
		return result;
	}

	/**
	 * Liefert ein Hardware-Exemplar der uebergebenen Hardwaretype.
	 * 
	 * @param hardwareName Hardwarename aus dem Hardwarepaket.
	 * @return ein Hardware-Exemplar.
	 */
	public Hardware createInstance(String hardwareName) 
		throws IllegalArgumentException
	{
		// An empty name delegates to createInstance(), which calls back here only with a non-empty
		// property value, so the two methods cannot loop.
		if (hardwareName.equals("")) {
			return createInstance();
		}

		// Pooled instances are shared: every caller asking for the same name gets the same object,
		// so state set on it is seen by all.
		if (fHardwarePool.containsKey(hardwareName)) {
			return (Hardware) fHardwarePool.get(hardwareName);
		}
		
		// For example, "Foo" becomes "DE.allevel.ad.logo.model.hardware.Foo".
		String className = "DE.allevel.ad.logo.model.hardware." + hardwareName; 
		Hardware hardware;
		try {
			Class cl = Class.forName(className);
			// Class.newInstance needs an accessible no-argument constructor. The instance enters
			// the pool only after construction succeeds, so a failing name is tried again on the
			// next call.
			hardware = (Hardware) cl.newInstance();
			fHardwarePool.put(hardwareName, hardware);
			return hardware;
		} catch (NoSuchMethodError e) {
			// Each reflective failure becomes an IllegalArgumentException, which createInstance()
			// and getHardware catch in order to fall back.
			throw new IllegalArgumentException("Class " + className +
											   " does not seem to have a no-arg constructor");
		}
		catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No class: "+ className);
		}
		catch (InstantiationException e) {
			throw new IllegalArgumentException("Cannot instantiate: " + className);
		}
		catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Class (" + className +
											   ") not accessible");
		}
	}

	/**
	 * Liefert ein Array mit allen vorhandenen Hardwareexemplaren.
	 * Das erste Element enthaelt dabei die aeltestehardware, 
	 * das letzte Element die aktuellsehardware.
	 * 
	 *  @return ein Array mit allen vorhandenen Hardwareexemplaren.
	 */
	public Hardware[] getAvailableHardware() {

		// Because the field is static, the array is built once per JVM, and later calls return the
		// cached array.
		if (fHardwareClasses == null) {
			Collection hwNames = getNames();
			/* Im Logo!Soft Handy Applet keine Hardware-Klasse enthalten, die nur von Comfort benutzt wird */
			Version v = Version.getCurrentVersion();
			// The name Logo6 is dropped unless the running application's file name equals,
			// ignoring case, the one name checked here.
			if ( ! v.getApplicationFileName().equalsIgnoreCase("LOGOComfort")) {
				hwNames.remove("Logo6");
			}

			Hardware[] result = new Hardware[hwNames.size()];
			
			HardwareFactory hwFactory = HardwareFactory.getInstance();
			
			Iterator hardwareIterator = hwNames.iterator();
			int i=0;
			while (hardwareIterator.hasNext()) {
				String hwName = (String) hardwareIterator.next();
				try {
					result[i++] = hwFactory.createInstance(hwName);
				} 
				catch (IOException e) {
					Log.println(Language.getString("error.model.hardware.create", "Cannot create Hardware ") + hwName);
				}
			}
			fHardwareClasses = sort(result);
		}
		return fHardwareClasses;
	}


	public Collection getNames() {

		// The HashSet drops a name found both in the jar and in the directory. Its iteration order
		// is unspecified, which is why getAvailableHardware sorts afterwards.
		HashSet hardware = new HashSet();

		hardware.addAll(getNamesFromJar());
		hardware.addAll(getNamesFromDirectory());
	
		return hardware; 
	}


	/**
	 * Liefert die Namen der Ressourcen der moeglichst aktuellen Hardware.
	 * 
	 * @return die Namen der Ressourcen der moeglichst aktuellen Hardware.
	 */
	public String[] getResourceNames() {
		// Position i holds the name for the RES_ constant whose value is i, e.g. index 12 is
		// "MessageBox" for RES_MESSAGE.
		return fResourceNames;
	}
	
	/*
	 * Enumeriert die Dateinamen der Hardware-Klassen im Directory.
	 */
	private static Vector getNamesFromDirectory() {

		Vector result = new Vector();
		
		try 
		{
			String hwPath = null; 
			// Hole aktuelles Directory aus der URL der Hardware Klasse
			hwPath = Class.class.getResource("/" + "DE.allevel.ad.logo.model.hardware.".replace('.', '/')).getFile();
			// Turns each "%20" into a space. Example: for "/a%20b/" the index is 2; replacing '%'
			// gives "/a 20b/", then substring(0, 3) plus substring(5) gives "/a b/". The loop
			// repeats until no "%20" is left.
			for(int index=hwPath.indexOf("%20"); index>-1; index = hwPath.indexOf("%20")) {
				hwPath = hwPath.replace('%', ' ');
				hwPath = hwPath.substring(0, index+1) + hwPath.substring(index+3);
			}
	
			File directory = new File(hwPath);
			// File.list() returns null when the path is not a directory, for example when the
			// classes come from a jar, so this source then adds nothing.
			String[] classNames = directory.list();
			if ( classNames != null) {
				for (int i = 0; i < classNames.length; i++) {
					// Keine Innere- und Inner-Anonymous-Klassen, Inner-Inner-Klassen !!!
					if ((classNames[i].endsWith(".class")) && 
					    ( (classNames[i].indexOf('$') < 0 ) && (! classNames[i].endsWith(TEST_CLASS_SUFFIX) ) ) ) {
						// The first token before a dot is the class name, so "Foo.class" gives
						// "Foo".
						StringTokenizer strTok = new StringTokenizer(classNames[i], ".");
						String className = strTok.nextToken();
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
		try {

			String hardwarePath   = "DE.allevel.ad.logo.model.hardware.".replace('.', '/');

			// classes.jar is tried first; comfort.jar is read only when classes.jar is not found
			// as a resource.
			URL jarFileUrl = Class.class.getResource("/classes.jar");
			if(jarFileUrl == null) {
				jarFileUrl = Class.class.getResource("/comfort.jar");
			}

			if(jarFileUrl != null) {
				JarInputStream classesInputStream = new JarInputStream(new BufferedInputStream(jarFileUrl.openStream()));
				JarEntry jarEntry;
				String entryName = null;
				while ( (jarEntry = classesInputStream.getNextJarEntry()) != null) {
					entryName = jarEntry.getName();
					// Uses the same filter as the directory scan, limited to entries under the
					// hardware package path. "DE/allevel/ad/logo/model/hardware/Foo.class" yields
					// "Foo", the text between the last slash and the last dot.
					if ((entryName.startsWith(hardwarePath))  && 
						(entryName.endsWith(".class")) && 
					    ( (entryName.indexOf('$') < 0 ) &&
						  (! entryName.endsWith(TEST_CLASS_SUFFIX) ) ) ) {
						// Keine Innere- und Inner-Anonymous-Klassen, Inner-Inner-Klassen
						String className = entryName.substring(entryName.lastIndexOf("/")+1, entryName.lastIndexOf("."));
						result.addElement(className);
					}
				}
			}
			
		} catch (Exception ioe) {
			// Names collected before the exception are still returned.
			System.out.println("Warning: Lesen der Hardware aus .jar-File nicht m\u00f6glich: " + ioe);
		}
		return result;
	}


	/**
	 * Liefert die Hardware, die zur angegebenen HardwareID passt.
	 */
	public Hardware getHardware(int hardwareID) {
		Hardware retValue = null;
		// The two prommer types are checked first. They are built fresh on each call, outside both
		// the pool and getAvailableHardware.
		Hardware prommer = new LogoProm();
		Hardware prommer1 = new LogoProm1();

	    if (hardwareID == prommer.getID()) {
	        retValue = prommer;     
	    } else if (hardwareID == prommer1.getID()) {
	        retValue = prommer1;    
	    } else {
	    	
		    Hardware[] knownHardware = getAvailableHardware();
	

	        int foundHardwareID = 0;
	        for (int i = 0; i < knownHardware.length; i++) {
	        	foundHardwareID = knownHardware[i].getID();
	            if (hardwareID == foundHardwareID) {
	                try {
	                    // A match is fetched again by name through createInstance, which returns
	                    // the pooled object.
	                    retValue = createInstance(knownHardware[i].getName());
	                } catch (IllegalArgumentException e) {
	                    System.out.println("Internal Error! Hardware.getHardware(int)");
	                }
	                
	                break;
	            }
	        }
	        // With no match, an Unknown instance is built by reflection; if that fails too, the
	        // error is logged and null is returned.
	        if (retValue == null) { 
	            // no suitable hardware found for this Hardware ID 
	            try {
	                CodeBlock codeBlock = new CodeBlock(
						"DE.allevel.ad.logo.model.hardware.Unknown");
	                retValue = (Hardware) codeBlock.execConstructor();
	            } catch (NoSuchMethodException e) {
	            	Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
	            }
	        }
	    }
	    return retValue;
	}
		
	/**
	 * Returns the Hardware related to the given LOGO! FirmwareID.
	 * Subclasses of Hardware needed the getFirmwareID() implementation. 
	 */
	public static final Hardware getHardwareFromFirmwareID(int firmwareID) {
	    Hardware retValue = null;

	    // The do/while(false) body runs exactly once; break leaves only the inner for loop.
	    do {
		    Hardware[] knownHardware = HardwareFactory.getInstance().getAvailableHardware();
	
	        int foundFirmwareID = 0;
	        for (int i = 0; i < knownHardware.length; i++) {
	        	// Every entry must be a Logo for this cast to hold.
	        	Logo hw = (Logo) knownHardware[i];
	            try {
	                foundFirmwareID = hw.getFirmwareID();                               
	            } catch (UnsupportedOperationException e) {
	            	Log.error(e, "Missing class or method getFirmwareID() in class: "+hw);
	                e.printStackTrace();                
	            }
	            // The first entry in sorted order whose firmware ID matches is returned, and it is
	            // the cached object itself.
	            if (firmwareID == foundFirmwareID) {
	                retValue = hw;
	                break;
	            }
	        }
	        // Same Unknown fallback as getHardware: null comes back only if that class cannot be
	        // built either.
	        if (retValue == null) { 
	            // no suitable hardware found for this FirmwareID 
	            try {
	                CodeBlock codeBlock = new CodeBlock(
	                        "DE.allevel.ad.logo.model.hardware.Unknown");
	                retValue = (Hardware) codeBlock.execConstructor();
	            } catch (NoSuchMethodException e) {
	            	Log.error(e, "Wrong classdescription or no Constructor in class: Unknown");
	            }
	        }
	    } while (false);
	    return retValue;
	}
}
