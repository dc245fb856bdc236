/*
 * Detects a previous installation of the application and reports it to the installer through the
 * variables PREV_FOUND, PREV_VERSION, PREV_PATH and AUTHORIZATION. install clears these variables
 * and then tries three generations in turn, each only while the earlier ones returned false.
 * Generation 1 is found through a registry path and a marker class file, and its file date is
 * checked. Generation 2 is found through a registry path and a jar. Generation 3 is found either
 * from a preset PREV_PATH or from hidden per-user application directories whose Application.ini
 * names the jar. Every jar check loads classes from the jar in a fresh class loader to ask whether
 * it is a full version.
 */
package DE.allevel.ad.logo.installation;

import DE.allevel.ad.logo.util.CodeBlock;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class VerifyUpdate extends CustomCodeAction {
    /**
     * Gates only some diagnostic output, since most Check lines print unconditionally.
     */
    private boolean debug = true;
    /**
     * Lazily filled by getProperties with one entry per Application.ini found, and stays null
     * until the first call.
     */
    private Properties[] fProperties;

    /**
     * Builds an integer from the deprecated Date getters, where the year counts from 1900 and the
     * month is zero-based, so year index 101, month index 2 and day 15 give 1010215. The result is
     * true only for two fixed values. A missing file has lastModified 0 and therefore the epoch
     * date.
     */
    private boolean checkDate(String filename) {
        boolean compatible=false;
        try {
            File f = new File(filename);
            long version = new File(filename).lastModified();
            Date filedate = new Date(version);
            int filedateint = filedate.getYear() * 10000 + filedate.getMonth() * 100 + filedate.getDate();
            if (filedateint == 990328) {
                compatible = true;
            } else if (filedateint == 990606) {
                compatible = true;
            }
        } catch (Exception e) {
            System.out.println("UpdateCheck");
            e.printStackTrace();
        }
	return compatible;
    }

    /**
     * Returns whether the jar reports a full version. A class that is missing or unreadable ends
     * in the outer catch, which returns false without touching any installer variable.
     */
    private boolean checkVersion(File versionFile) {
	boolean isFullVersion = false;

	try {
	    URL[] url = new URL[1];
	    url[0] = versionFile.toURL();
	    URLClassLoader cl = new URLClassLoader(url);

	    // versuche die Versionsnr zu lesen
	    Object ver = null;
	    try {
		System.out.println("Try to create instance of 'Version' by calling the CONSTRUCTOR...");
		// Only IllegalAccessException triggers the reflection fallback below, and any other
		// instantiation failure goes straight to the outer catch.
		ver = (Object)cl.loadClass("DE.allevel.ad.logo.util.Version").newInstance();
		System.out.println("...instatiation of 'Version' successfull!");
	    } catch (java.lang.IllegalAccessException e) {
		System.out.println("...instantiation failed! No access to constructor. Maybe private.");
	    }

	    // versuche die Vollversion zu ermitteln
	    Object isFull = null;
	    if (ver==null) {
		System.out.println("Directly testing the field Congiguration.ID per reflection:");
		// Fallback path: reads the public static int Configuration.ID, where -1 means full
		// version, and records the placeholder label as the version.
		Class conf = cl.loadClass("DE.allevel.ad.logo.util.Configuration");
		// access to field ID in class Configuration
		Field idField = conf.getField("ID");
		// reading ID value
		int id = idField.getInt(null);
		System.out.println("ID=" + id);
		ver = "Vx.y.z";
		if (id==-1) {
		    isFull = Boolean.TRUE;
		    System.out.println("Vollversion");
		} else {
		    isFull = Boolean.FALSE;
		    System.out.println("KEINE Vollversion");
		}
	    } else {
		// create CodeBlock
		CodeBlock block = new CodeBlock(ver, "isFullVersion");
		isFull = block.execMethod();
	    }

	    if (debug) System.out.println("Check " + ver.toString() + ":\t" + versionFile);
	    if (debug) System.out.println("\tisFull:   \t" + isFull.toString());

	    installerProxy.setVariable("PREV_FOUND", "true");
	    installerProxy.setVariable("PREV_VERSION", ver.toString());
	    installerProxy.setVariable("AUTHORIZATION", isFull.toString());

	    return ((Boolean)isFull).booleanValue();
	} catch (Exception e) {
	    System.out.println("Check Version: Exception");
	    System.out.println(e.getClass().getName());
	    e.printStackTrace();
	}
	return isFullVersion;
    }

    /**
     * The jar path is install.path concatenated directly with install.jar, with no separator
     * added, so "C:/app/" plus "classes.jar" works but "C:/app" does not. Because found is the
     * full-version result and not mere existence, PREV_PATH is set only for full versions.
     * PREV_VERSION is then overwritten with install.version.major, or empty if that key is
     * missing.
     */
    private boolean checkVersion(Properties props) {
	boolean found = false;
	String versionFilePath = "";

	String versionFilename = props.getProperty("install.jar");
	if (versionFilename != null) {
	    versionFilePath = props.getProperty("install.path", "");
	    String versionFile = versionFilePath + versionFilename;
	    File f = new File(versionFile);
	    System.out.println("Check V3:  \t" + f);
	    if (f.exists()) {
		found =  checkVersion(f);
	    }
	}

	if (found) {
	    installerProxy.setVariable("PREV_PATH",versionFilePath);
	    installerProxy.setVariable("PREV_VERSION",props.getProperty("install.version.major",""));
	}
   
	return found;
    }


    /**
     * Tries the lowercase prog directory and then Prog, because file systems may be
     * case-sensitive. PREV_FOUND and PREV_VERSION 1 are set whenever the marker exists, while
     * AUTHORIZATION depends only on the file date.
     */
    private boolean checkVersion1(String path) {
	File f = new File(path + "/prog/bin/DE/allevel/ad/logo/util/Global.class");
	if( !f.exists() ) {
	    f = new File(path + "/Prog/bin/DE/allevel/ad/logo/util/Global.class");
	}
	if( debug ) System.out.println("Check V1:  \t" + f.getAbsolutePath() );

	boolean isFullVersion = false;

	if( f.exists() ) {
	    installerProxy.setVariable("PREV_FOUND", "true");
	    installerProxy.setVariable("PREV_VERSION", "1");

	    // Version 1 is only a full version for specific file dates
	    isFullVersion = checkDate(f.getAbsolutePath());
	    String fv1 = (isFullVersion)? "true":"false";
	    installerProxy.setVariable("AUTHORIZATION", fv1);
	    if( debug ) System.out.println("\tisFull:    \t" + fv1);

	    return isFullVersion;
	} else {
	    if( debug ) System.out.println("\tFile doesn't exist");
	}
	
	return isFullVersion;
    }

    private boolean checkVersion2(String path) {
	File f1 = new File(path + "/comfort.jar");
	File f2 = new File(path + "/windlgc.jar");
	File f = null;
	// comfort.jar takes precedence when both jars exist.
	if( f1.exists() ) f = f1;
	else if( f2.exists() ) f = f2;

	boolean isFullVersion = false;

	if( f!=null ) {
	    System.out.println("Check V2:  \t" + f);
	    isFullVersion = checkVersion(f);
	} else {
	    System.out.println("Check V2: \t" + f);
	    System.out.println("\tFile doesn't exist");
	}

	return isFullVersion;
    }

    /**
     * Used only when PREV_PATH was preset, and expects the jar under lib inside that directory.
     */
    private boolean checkVersion3(String path) {
	File f = new File(path + "/lib/classes.jar");
	System.out.println("CheckVersion V3:  \t" + f);
	boolean isFullVersion = false;

	if( f.exists() ) {
	    isFullVersion = checkVersion(f);
	} else {
	    System.out.println("\tFile doesn't exist");
	}
	
	return isFullVersion;
    }


    /**
     * Keeps entries in the home directory that start with a dot plus APP_FILENAME, so an app named
     * Foo matches .Foo and .Foo2, and then only those containing Application.ini.
     */
    private ArrayList getApplicationFiles() {
	String userDir = System.getProperty("user.home", "");
	final String appName = installerProxy.substitute("$APP_FILENAME$");
	ArrayList appFiles = new ArrayList();

	if (debug) System.out.println("AppName: \t" + appName);

	FilenameFilter filter = new FilenameFilter() {
	    public boolean accept(File f, String name) {
		if(  name.startsWith("." + appName)   ) 
		    return true;
		return false;
	    }
	};

	// File.list returns null if the home directory cannot be listed; the loop then throws, and
	// install's catch absorbs it.
	String[] appFilePaths = new File(userDir).list(filter);
	for(int i=0; i<appFilePaths.length; i++) {
	    File appFile = new File(userDir + "/" +appFilePaths[i] + "/" + "Application.ini");
	    if( debug ) System.out.println("AppFileCheck:\t" + appFile.getPath());
	    if( appFile.exists() ) {
		appFiles.add(appFile);
	    }
	}
	return appFiles;
    }

    public String getInstallStatusMessage() {
	return "Get previous Version";
    }

    /**
     * Resolved once and shared by both registry lookups.
     */
    static Class simpleRegistryManagerClass;

    /**
     * Reads the Path value under the App Paths key. On success it records the path and version 1
     * before the marker file has been checked. It returns null when the value is absent or any
     * error occurs.
     */
    private String getV1PathFromRegistry() {
	SimpleRegistryManager regManager = null;
        String path = null;
	try {
	    regManager = (com.zerog.ia.api.pub.SimpleRegistryManager)installerProxy.getService((simpleRegistryManagerClass == null) ? simpleRegistryManagerClass = classForName("com.zerog.ia.api.pub.SimpleRegistryManager") : simpleRegistryManagerClass);
	    // HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\App Paths\LOGOComfort.exe
	    String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\LOGOComfort.exe";
	    String name = "Path";
	    Object value = regManager.getRegistryKeyValue(key, name);
	    if (value==null) return null;
	    installerProxy.setVariable("PREV_PATH",(String)value);
	    installerProxy.setVariable("PREV_VERSION","1");
	    return (String)value;
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Same pattern as the version 1 lookup, reading InstallPath and recording version 2.
     */
    private String getV2PathFromRegistry() {
	SimpleRegistryManager regManager = null;
        String path = null;
	try {
	    regManager = (com.zerog.ia.api.pub.SimpleRegistryManager)installerProxy.getService((simpleRegistryManagerClass == null) ? simpleRegistryManagerClass = classForName("com.zerog.ia.api.pub.SimpleRegistryManager") : simpleRegistryManagerClass);
	    // HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort
	    String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort";
	    String name = "InstallPath";
	    Object value = regManager.getRegistryKeyValue(key, name);
	    if (value==null) return null;
	    installerProxy.setVariable("PREV_PATH",(String)value);
	    installerProxy.setVariable("PREV_VERSION","2");
	    return (String)value;
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Loads each Application.ini found once and caches the array, so later calls reuse it even if
     * the disk has changed.
     */
    public Properties[] getProperties() {
	if (fProperties == null) {
	    ArrayList appFiles = getApplicationFiles();
	    int size = appFiles.size();
	    fProperties = new Properties[size];
	    for(int i=0; i<size; i++) {
		File f = (File)appFiles.get(i);
		if (debug) System.out.println("load prop: \t" + f.getPath());
		fProperties[i] = loadPropertyFile(f.getPath());
	    }
	}
	return fProperties;
    }


    public String getUninstallStatusMessage() {
	return "";
    }

    public void install(InstallerProxy proxy) throws InstallException {
	try {
	    boolean versionChecked = false;
	    Properties[] props = null;
	  
	    // Resets the outputs so that values from earlier runs cannot leak into this one.
	    proxy.setVariable("PREV_VERSION", "");
	    proxy.setVariable("PREV_FOUND", "false");
	    proxy.setVariable("AUTHORIZATION", "false");

	    String prevPath = proxy.substitute("$PREV_PATH$");
	    boolean find = false;
	    // An empty PREV_PATH means paths must be discovered through the registry and home
	    // directory; otherwise the given path is reused by every stage.
	    if (prevPath.length()==0) find=true;
	    System.out.println("\nprevPath:\t" + prevPath);

	    if(!versionChecked) {
		if (find) prevPath = getV1PathFromRegistry();
		if (prevPath!=null) versionChecked = checkVersion1(prevPath); 
	    }
	  
	    if(!versionChecked) {
		if (find) prevPath = getV2PathFromRegistry();
		if (prevPath!=null) versionChecked = checkVersion2(prevPath); 
	    }

	    if(!versionChecked) {
		if(debug) System.out.println("Check V3 - findPath: " + find);

		if(find) {
		    props = getProperties();
		    // Stops at the first Application.ini whose jar reports a full version.
		    for(int i=0; i < props.length; i++) {
			if( checkVersion(props[i]) )
			    break;
		    }
		} else {
		    if(debug) System.out.println("Check V3 - path: " + prevPath);
		    versionChecked = checkVersion3(prevPath);
		}
	    }
	} catch(Exception e) {
	    System.out.println("Exception in VerifyUpdate.install - " + e.getMessage());
	    e.printStackTrace();
	}
    }

  /**
   * Manual harness: asks for a directory through a Swing chooser and then runs install with the
   * supplied proxy.
   */
  public void test(InstallerProxy installerProxy) {
    this.installerProxy = installerProxy;
    JFileChooser  fc = new JFileChooser();
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.showOpenDialog(new JFrame());
    installerProxy.setVariable("$PREV_PATH$", fc.getSelectedFile().getAbsolutePath() );
    try {
      install(installerProxy);
    } catch(InstallException e) {}
  }

    /**
     * Always returns a Properties object, which is empty or partly filled if reading fails, never
     * null.
     */
    public Properties loadPropertyFile(String path) {
	Properties props = null;
	Object packer = null;
	try {
	    props = new Properties();
	    FileInputStream input = new FileInputStream(path);
	    props.load(input);
	    input.close();
	} catch (IOException ioex) {
	    System.out.println("loading " + path + " failed");
	}
	return props;
    }

    public void uninstall(UninstallerProxy proxy) throws InstallException {
    }

    /**
     * Wraps the checked ClassNotFoundException in an Error so the lookup can sit inside the
     * conditional expression used by the registry methods.
     */
    static Class classForName(String className)
    {
	try
	    {
		return Class.forName(className);
	    }
	catch (ClassNotFoundException e)
	    {
		throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
