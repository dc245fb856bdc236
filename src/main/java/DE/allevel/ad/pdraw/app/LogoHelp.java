/*
 * Finds a locale-specific JavaHelp jar, loads its helpset through a URLClassLoader and keeps one
 * HelpSet and one HelpBroker in static fields behind a lazily built single instance. getInstance
 * creates that instance once; the constructor runs initialize, which first calls loadHSFile (pick
 * the jar file, then openHSFile to find its .hs entry) and then builds the HelpSet and broker. If
 * construction fails, fHelpAvailable becomes false and every later getInstance call throws at once
 * without trying again. getHelpBroker, getHelpSet, isAvailable and enableHelpOnButton all go
 * through getInstance, and the help window size and position come from LogoProperties.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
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

public class LogoHelp {
	/**
	 * Built as "Help_" plus the locale plus ".jar", for example Help_de_CH.jar for locale de_CH;
	 * loadHSFile replaces it with DEFAULT_HELP_FILE_NAME when it falls back to the default jar.
	 */
	String fHelpJarName; //contains name of the helpfile, eventually de_CH or en_US
	static String DEFAULT_HELP_FILE_NAME="Help_en_US.jar";
	/**
	 * The constructor sets this only after initialize returns, so a non-null value means help
	 * loading finished without an exception.
	 */
	protected static LogoHelp cSingeltonInstanz=null;	//es darf nur eine Instanz der Klasse LogoHelp geben!
	/**
	 * Name of the first entry ending in ".hs" inside the jar, set by openHSFile and passed to
	 * HelpSet.findHelpSet.
	 */
	static String fHsName=null;
	/**
	 * File URL string of the chosen jar, the only class path entry of the URLClassLoader built in
	 * initialize.
	 */
	static String fHsPath=null;
	static HelpSet fMainHelpSet=null;
	static HelpBroker fMainHelpBroker=null;	
	protected static boolean fInstantHelp=false;
	/**
	 * Once false, getInstance throws immediately, so a failed load is not repeated on later calls.
	 */
	protected static boolean fHelpAvailable = true; // wird fuer Fehlererzeugung verwendet
	
	
	private Window activationWindow;
  
	private LogoHelp() throws ProgramException{
		initialize();
		cSingeltonInstanz = this;
	}
  
 
  /**
   * Makes sure help is loaded, then applies size and position from the properties again on every
   * call, with defaults 1000x800 at 0,0, which differ from the 640x420 defaults used in
   * initialize; an exception from getInstance passes straight to the caller.
   */
  public static DefaultHelpBroker getHelpBroker() throws ProgramException {
  	
  	if( fMainHelpBroker == null )
  		getInstance();
  	
  	//update help window size
  	LogoProperties props = LogoProperties.instance();  	
  	fMainHelpBroker.setSize(new Dimension( props.getIntProperty( "helpWin.width", 1000 ),
                                         props.getIntProperty( "helpWin.height", 800 ) ));
  	fMainHelpBroker.setLocation(new Point( props.getIntProperty( "helpWin.posX", 0 ),
                                         props.getIntProperty( "helpWin.posY", 0 ) ));

    // The cast relies on createHelpBroker returning a DefaultHelpBroker.
    return (DefaultHelpBroker) fMainHelpBroker;	  
  }
  
  public static HelpSet getHelpSet() throws ProgramException {
  	if( fMainHelpSet == null )
  		getInstance();
    return fMainHelpSet;
  }
  
  /**
   * Creates the instance only when none exists; after a failed attempt it throws an empty
   * ProgramException instead of retrying.
   */
  public static LogoHelp getInstance()throws ProgramException {
    if (cSingeltonInstanz == null) {
    	if(fHelpAvailable == false)
    		throw new ProgramException();
    	
    	try {
    		// The result of new is not kept because the constructor stores itself in
    		// cSingeltonInstanz.
    		new LogoHelp();
  		}catch (ProgramException ex) {
  			fHelpAvailable = false;  			
  			throw ex;
  		} 
    }
    return cSingeltonInstanz;
  }


  /**
   * Wraps one URL string into a one-element array for URLClassLoader; if the URL cannot be built,
   * it prints a message to stderr and returns the array with a null element.
   */
  protected URL[] getUrlArray(String url) {
      URL[] result = new URL[1];
      try {
          result[0] = new URL(url);
      } 
      catch (Exception ex) {
          System.err.println("cannot create URL for " + url);
      }
      return result;
   }
  
  
	/**
	 * fHelpJarName must be set before loadHSFile runs, because loadHSFile resolves that name and
	 * sets fHsPath and fHsName, which the following steps read.
	 */
	protected void initialize() throws ProgramException {
		fHelpJarName="Help_"+Language.getLocale()+".jar";  
		loadHSFile();

		HelpSet hs = null;  
    URL[] x = getUrlArray( fHsPath ); 

    ClassLoader cl = new URLClassLoader( x );
    // When the search finds nothing, url is null, fMainHelpSet is not set here and the check below
    // throws.
    URL url = HelpSet.findHelpSet( cl, fHsName, Language.getLocale() );
    if(url != null) {

    	try
    	{
    		fMainHelpSet = new HelpSet( cl, url );
    	} 
    	catch( Exception ex )
    	{
    		ex.printStackTrace();
        throw new ProgramException( Language.getString( "error.couldNotCreateHS", 
        																								"Could not create Helpset", 
        																								fHelpJarName ) );
    	}
    }

    if (fMainHelpSet == null) {
    	throw new ProgramException( Language.getString( "error.couldNotCreateHS", 
    																									"Could not create Helpset", 
    																									fHelpJarName ) );
    }

    // Size and position are applied after the broker exists; any exception while setting them or
    // the locale is turned into the same ProgramException as a failed helpset.
    fMainHelpBroker = fMainHelpSet.createHelpBroker();
    
    //adjust the helpWindow
    LogoProperties props = LogoProperties.instance();
    try 
    {    
    	fMainHelpBroker.setSize(new Dimension( props.getIntProperty( "helpWin.width", 640 ),
                                             props.getIntProperty( "helpWin.height", 420 ) ));
    	fMainHelpBroker.setLocation(new Point( props.getIntProperty( "helpWin.posX", 0 ),
                                             props.getIntProperty( "helpWin.posY", 0 ) ));
    	fMainHelpBroker.setLocale(Language.getLocale());
    } 
    catch (Exception ex) 
    {    	
    	ex.printStackTrace();
    	throw new ProgramException( Language.getString( "error.couldNotCreateHS", 
    																									"Could not create Helpset", 
    																									fHelpJarName ) );
    } 
	}


	/**
	 * Returns if the OnlineHelp window is avaiable.
	 * If the helppages are available, TRUE returned, and FALSE if not.
	 */
	public static boolean isAvailable() {
		// Returns true only when getInstance succeeds, so a first call may load the whole helpset.
		try {
			getInstance();
			return true;
		} catch (ProgramException e) {
			return false;
		}
	}

	
  /**
   * Enables the popup dialog for 'component' with the helptopic
   * textKey.
   * True Returned if the caller has to enable the popup menu manually
   */
   public static boolean enableHelpOnButton(Component component, String textKey) {
  	 // Returns false when help is unavailable, true when the instantHelp property is off so the
  	 // caller must add the context menu itself, and false after help is attached or after an error
  	 // has been displayed.
  	 if(!isAvailable())
  		 return false;
     try {
    	 LogoHelp logoHelp = LogoHelp.getInstance();
    	 if( logoHelp.isInstantHelp() == false )
    		 return true;  //caller has to enable the context menu
    	 
    	 LogoHelp.getHelpBroker().enableHelpOnButton(component, textKey, null);
    	 return false; //the help was enabled yet
    }catch (ProgramException programException) {
    	programException.display(null, null);      
      return false; //the help was enabled yet but with errors
    }     
  }
   
   public boolean isInstantHelp() {
   	// Reads the boolean property instantHelp, defaulting to false.
   	return LogoProperties.instance().getProperty( "instantHelp", false) ;
   }
   

  /**loads the Helpset from jarfile
   * and sets the path
   * */
	protected void loadHSFile() throws ProgramException {
		// Looks for the jar in this order: help/<fHelpJarName> under the working directory, then
		// the class path, then help/Help_en_US.jar; if none of them exists it throws, with the
		// message naming the locale file and the log naming the default file.
		String helpJarPath="help/";
		File hsFile = new File("help/"+fHelpJarName);
    hsFile = new File(hsFile.getAbsolutePath());
    if (!hsFile.exists()) {
    	//Suche auch im ClassPath
    	String fileName = LogoProperties.findFileInClassPath (fHelpJarName);
    	if(fileName != null)
    		hsFile = new File(fileName);
    	
    	// The default jar is tried only when the class path lookup gave no name or a file that
    	// does not exist.
    	if (!hsFile.exists()) {
    		hsFile = new File("help/"+DEFAULT_HELP_FILE_NAME);
    	}

    	if (!hsFile.exists()) {
    		Log.printStartSequence(Language.getString( "msg.openFile", "Open Helpfile" ));
    		ProgramException e = new ProgramException( Language.getString("error.noHelpFile", "Helpfile % not found", fHelpJarName));
    		e.setLog(Language.getString("error.noHelpFile", "Helpfile % not found", DEFAULT_HELP_FILE_NAME));
    		throw e;
    	}
    	else{
    		Log.printStartSequence(Language.getString( "msg.openFile", "Open Helpfile" ));
    		fHelpJarName=DEFAULT_HELP_FILE_NAME;
    	}
    }
    
    // openHSFile sets fHsName; the returned path is used only in the error message below.
    String path = openHSFile(hsFile);
      
    try {
    	// On a malformed URL fHsPath is set to empty and loading stops with a ProgramException.
    	fHsPath= new String(hsFile.getAbsoluteFile().toURL().toString());
    } catch (MalformedURLException mue) {
      Log.printStartSequence(Language.getString( "msg.openFile", "Open Helpfile" ));
      System.out.println(mue);
      fHsPath= "";
      throw new ProgramException( Language.getString("error.noHelpFile", "Helpfile % not found", path ));
    }
    
	}
	  

	/**
	 * Accepts only file names ending in ".jar" and takes the first jar entry ending in ".hs" as
	 * fHsName, returning the file path. A non-jar name or an unreadable jar throws
	 * helpFileCorrupt. If no entry matches, fHsName stays empty and the path is still returned.
	 */
	protected String openHSFile(File ldatei) throws ProgramException {
    //Eine (HS)-Helpsetdatei zur Anzeige kommt nur als .jar Datei
		fHsName = ldatei.getName(); 
    String path = null;
    if (ldatei.getName().endsWith(".jar")){//jarfile used
      path = ldatei.getPath();
      fHsName = "";
      try {
        JarFile jar = new JarFile(ldatei);
        Enumeration entries = jar.entries();
        while (entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry)entries.nextElement();
          String entryName = entry.getName();
          
          if (entryName.endsWith(".hs")) {
          	fHsName = entryName;
            return path;
          }
        }
      }catch ( IOException ee) {
        System.out.println(path + " doesn't have an Helpset");
        throw new ProgramException( Language.getString("error.helpFileCorrupt", "Helpfile % is corrupt", path ));
      }
    }
    else {
      System.out.println(fHsName + " Helpfile is no .jar-file");
      throw new ProgramException( Language.getString("error.helpFileCorrupt", "Helpfile % is corrupt", path ));
    }
    return path;
  }


	public Window getActivationWindow() {
		return activationWindow;
	}


	public void setActivationWindow(Window activationWindow) {
		this.activationWindow = activationWindow;
	}
	
	
}
