package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;

/**
 * contains central information about the help system.
 * Implements as a singleton
 */
public class LogoHelp {

    /** the name of the jar file that contains the helptexts for the
     * current locale
     */
    String fHelpJarName =
        "Help_" + Language.getLocale() + ".jar";

    /** the name of the default jar file containing the helptxt */
    static String DEFAULT_HELP_FILE_NAME = "Help_en_US.jar";

    /** Singleton reference */
    protected static LogoHelp cSingeltonInstanz = null;

    /**
     * the name of the jar archivs helpset.hs
     */
    static String fHsName = null;

    /** the path to the jar file */
    static String fHsPath = null;

    /** the HelpSet contains all necessary infos for the help system */
    static HelpSet fMainHelpSet = null;

    /**  the main HelpBroker */
    static HelpBroker fMainHelpBroker = null;

    /**
     *  the InstantHelpService is a very simple helpservice. The actual
     *  HelpContext is displayed in the Statusbar. the Helpbroker isn't called
     *  then.
     */
    protected static boolean fInstantHelp = false;

    /** if no valid hs-file is found all help services are deactivated */
    protected static boolean fHelpAvailable = true;

    /**
     * private constructor
     * initializes the Helpstatus and loads the Helpsets
     * @throws ProgramException If no helpJarFile could be found
     */
    private LogoHelp() throws ProgramException {
        // Runs before the instance is published; if it throws, the singleton reference stays null.
        initialize();

        cSingeltonInstanz = this;
    }

    /**
     *  You get an already initialized HelpBroker. The HelpBroker should
     *  be shared between all threads.
     *  @throws ProgramException If HelpBroker could not be found
     */
    public static DefaultHelpBroker getHelpBroker() throws ProgramException {
        if (fMainHelpBroker == null)
            getInstance();

        // The cast relies on createHelpBroker returning a DefaultHelpBroker.
        return (DefaultHelpBroker) fMainHelpBroker;
    }

    /**
     *  @return the Default HelpSet
     *  @throws ProgramException If HelpSet could not be found
     */
    public static HelpSet getHelpSet() throws ProgramException {
        if (fMainHelpSet == null)
            getInstance();

        return fMainHelpSet;
    }

    /** @return the Singleton-Instance of LogoHelp */
    public static LogoHelp getInstance() throws ProgramException {

        // Construction is tried once. After a failure fHelpAvailable stays false and every later
        // call throws a new ProgramException without retrying.
        if (cSingeltonInstanz == null) {
            if (! fHelpAvailable)
                // no need to try to reconnect
                throw new ProgramException();
            try {
                new LogoHelp();
            } catch (ProgramException pe) {
                fHelpAvailable = false;
                throw pe;
            }
        }
        return cSingeltonInstanz;
    }

    /** wraps the given url string into a one-element URL array */
    protected URL[] getUrlArray(String url) {
        // On a malformed url the only slot stays null and the error is just printed; the array is
        // still returned.
        URL[] result = new URL[1];
        try {
            result[0] = new URL(url);
        } catch (Exception ex) {
            System.err.println("cannot create URL for "+url);
        }
        return result;
    }

    /**
     * loads the helpset and creates the help broker
     * @throws ProgramException if the helpset could not be created
     */
    protected void initialize() throws ProgramException {

        // Sets fHsPath and fHsName, which the next lines read.
        loadHSFile();

        HelpSet hs = null;
        String path = fHsPath;
        String name = fHsName;

        // create a classloader for the URL
        URL[] x = getUrlArray(path);

        // The class loader covers only the help jar, so the helpset is searched for inside it.
        ClassLoader cl = new URLClassLoader(x);

        // find the locale sensitive right helpset bundle
        URL url = HelpSet.findHelpSet(cl,name, Language.getLocale());

        if (url!=null) {
            try {
                fMainHelpSet = new HelpSet(cl, url);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ProgramException(Language.getString("error.couldNotCreateHS",
                        "Could not create Helpset", fHelpJarName));
            }
        }
        // Also covers the case where no helpset URL was found above.
        if (fMainHelpSet == null) {
            throw new ProgramException(Language.getString("error.couldNotCreateHS",
                    "Could not create Helpset", fHelpJarName));
        }

        fMainHelpBroker = fMainHelpSet.createHelpBroker();
        LogoProperties props = LogoProperties.instance();

        // read detailed help properties
        try {
            // Window size and position come from helpWin.* properties, defaulting to 640 x 420 at
            // 0,0. Any failure here is reported as the same helpset error.
            fMainHelpBroker.setSize(new java.awt.Dimension(props.getIntProperty("helpWin.width", 640),
                                    props.getIntProperty("helpWin.height", 420)));
            fMainHelpBroker.setLocation(new java.awt.Point(props.getIntProperty("helpWin.posX", 0),
                                        props.getIntProperty("helpWin.posY", 0)));
            fMainHelpBroker.setIconImage(Global.getImage("HelpContextIcon.gif"));
            fMainHelpBroker.setLocale(Language.getLocale());
        } catch (Exception ex) {
            throw new ProgramException(Language.getString("error.couldNotCreateHS",
                                       "Could not create Helpset", fHelpJarName));
        }
    }

    /**
     * @return true if we have a helpfile, otherwise false
     */
    public static boolean isAvailable() {
        // The first call loads the help jar; after one failure this returns false for the rest of
        // the run.
        boolean result;
        try {
            LogoHelp.getInstance();
            result = true;
        } catch (ProgramException pex) {
            result = false;
        }
        return result;
    }

    /**
     * helps to enableHelp on buttons, menuItems ......
     * @return false if you SHOULDN'T call addActionListener, true otherwise
     */
    public static boolean enableHelpOnButton(java.awt.Component component, String helpID) {
        // Returns true when the caller should attach its own listener (instant help off). With
        // instant help on, the broker is wired to the component and false is returned. Errors are
        // displayed and also give false.
        if (!isAvailable())
            return false;
        try {
            LogoHelp instance = LogoHelp.getInstance();

            if (!instance.isInstantHelp()) {
                // no instant help, provide normal help
                return true;
            }

            getHelpBroker().enableHelpOnButton(component, helpID, null);
            return false;
        } catch (ProgramException pex) {
            pex.display(null, null);
        }
        return false;
    }

    /**
     *  check for instant help activation.
     *  @return true : InstantHelp activated, false otherwise
     */
    public boolean isInstantHelp() {
        // Read on every call, so changing the property takes effect immediately; defaults to
        // false.
        return LogoProperties.instance().getProperty("instantHelp", false);
    }

    /**
     * Helpfile laden und HelpSet merken
     * @throws ProgramException if no help file could be found
     */
    protected void loadHSFile() throws ProgramException {
        // create help jar with default ("help") path
        String helpJarPath = "help/";
        // Search order: help/ plus the locale jar name relative to the working directory, then the
        // same name on the class path, then help/Help_en_US.jar.
        File hsFile = new File(helpJarPath+fHelpJarName);
        hsFile = new File(hsFile.getAbsolutePath());
        if (!hsFile.exists()) {
            String fileName = LogoProperties.findFileInClassPath(fHelpJarName);
            // A null lookup keeps the help/ path, which the next check finds missing.
            if (fileName != null)
                hsFile = new File(fileName);
            if (!hsFile.exists()) {
                // fall back to the default (english) help file
                hsFile = new File(helpJarPath+DEFAULT_HELP_FILE_NAME);
            }
            if (!hsFile.exists()) {
                ProgramException pex = null;
                Log.printStartSequence(Language.getString("msg.openFile", "Open Helpfile"));
                pex = new ProgramException(Language.getString("error.noHelpFile", "Helpfile % not found", fHelpJarName));
                pex.setLog(Language.getString("error.noHelpFile", "Helpfile % not found", DEFAULT_HELP_FILE_NAME));
                throw pex;
            } else {
                Log.printStartSequence(Language.getString("msg.openFile", "Open Helpfile"));
                fHelpJarName = DEFAULT_HELP_FILE_NAME;
            }
        }

        // Sets fHsName and rejects non-jar files; the returned path is only used in the error
        // message below.
        String path = openHSFile(hsFile);

        try {
            // Stored as a file URL string for the URLClassLoader in initialize.
            fHsPath = new String (hsFile.getAbsoluteFile().toURL().toString());
        } catch (MalformedURLException mue) {
            Log.printStartSequence(Language.getString("msg.openFile", "Open Helpfile"));
            System.out.println(mue);
            fHsPath = "";
            throw new ProgramException(Language.getString("error.noHelpFile", "Helpfile % not found", path));
        }
    }

    /**
     * determines the name of the helpset contained in the given jar file
     * @param hsFile the help jar file
     * @return the path of the help jar file
     * @throws ProgramException if the file is no jar file or can't be read
     */
    protected String openHSFile(File hsFile) throws ProgramException{

        // Starts as the file name and is replaced by the first ".hs" entry in the jar; a jar
        // without one leaves it empty without error.
        fHsName = hsFile.getName();

        String path = null;

        // pruefen ob das File richtig geoeffnet werden kann
        if (fHsName.endsWith(".jar") ) {
            path = hsFile.getPath();
            fHsName = "";
            try {
                // determine the name of the helpset to fHsName
                JarFile jar= new JarFile(hsFile);
                Enumeration entries = jar.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    // The first ".hs" entry in enumeration order wins.
                    if (entryName.endsWith(".hs")) {
                        fHsName = entryName;
                        break;
                    }
                }
            } catch(IOException ee) {
                System.out.println(path + " doesn't have an Helpset");
                throw new ProgramException(Language.getString("error.helpFileCorrupt", "Helpfile % is corrupt", path));
            }
        } else {
            System.out.println(fHsName + " Helpfile is no .jar-file");
            throw new ProgramException(Language.getString("error.helpFileCorrupt", "Helpfile % is corrupt", path));
        }
        return path;
    }
}
