/*
 * Reads the VM vendor, version and operating system from system properties, reduces each to one of
 * the name constants, and answers capability questions from them. Each result is cached in a
 * static field after the first call. When the Netscape privilege model applies, the static
 * initializer asks for execute, file and property-read privileges up front, and later calls reuse
 * the cached answers. checkPathForVM, on Unix-like systems, requests privileges, reads PATH and
 * looks for a Java installation in its directories, caching the outcome.
 */
package com.zerog.ia.download.utility;

import com.zerog.ia.download.utility.nativelib.unix.Environment;

import java.io.File;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

public class Gestalt{
	
	public static String NETSCAPE_VM = "netscape";
	public static String MICROSOFT_VM = "microsoft";
	public static String SUN_VM = "sun";
	public static String APPLE_VM = "apple";
	public static String IBM_VM = "ibm";
	
	public static String WINDOWS_PLATFORM = "windows";
	public static String MAC_OS_PLATFORM = "mac os";
	public static String MAC_OS_X_PLATFORM = "mac os x";
	public static String SOLARIS_PLATFORM = "solaris";
	public static String HPUX_PLATFORM = "hp-ux";
	public static String LINUX_PLATFORM = "linux";
	public static String DGUX_PLATFORM = "dg-ux";
	public static String IRIX_PLATFORM = "irix";
	public static String AIX_PLATFORM = "aix";
	public static String OS2_PLATFORM = "os/2";
	
	public static String NETSCAPE_FILE_ACCESS = "UniversalFileAccess";
	public static String NETSCAPE_EXEC_ACCESS = "UniversalExecAccess";
	public static String NETSCAPE_PROPERTY_READ = "UniversalPropertyRead";
	
	private static String vmVendor;
	private static String platform;
	private static String vmVersion;
	private static String mrjVersion;
	private static boolean determinedAbleToCreateFiles = false;
	private static boolean determinedAbleToExecuteFiles = false;
	private static boolean determinedAbleToReadSystemProperties = false;
	private static boolean ableToCreateFiles = false;
	private static boolean ableToExecuteFiles = false;
	private static boolean ableToReadSystemProperties = false;
	private static boolean ableToBeSuperUser = false;
	private static boolean pathChecked;
	private static boolean checkPathResult;
	
	
	
	static{
		// Running the three probes at class load sets their cached flags before other code asks.
		if (isNetscapeSecurityModelAvailable()){
			isAbleToExecuteFiles();
			isAbleToCreateFiles();
			isAbleToReadSystemProperties();
		}	//if
		
		pathChecked = false;
		checkPathResult = false;
	}	//static
	
	/**
	 * The first matching substring wins, and any vendor string containing "java" maps to SUN_VM. A
	 * vendor matching nothing, such as "oracle corporation", is cached as that lowercased string.
	 */
	public static String getVMVendor(){
		if (vmVendor == null){
			String tmp = System.getProperty("java.vendor").toLowerCase();
			if (tmp.indexOf("netscape") >= 0){
				vmVendor = NETSCAPE_VM;
			}else if (tmp.indexOf("microsoft") >= 0) {
				vmVendor = MICROSOFT_VM;
			}else if ((tmp.indexOf("sun") >= 0) || (tmp.indexOf("java") >= 0)) {
				vmVendor = SUN_VM;
			}else if ((tmp.indexOf("apple") >= 0) || (tmp.indexOf("mac") >= 0)){
				vmVendor = APPLE_VM;
			}else if (tmp.indexOf("ibm") >= 0) {
				vmVendor = IBM_VM;
			}else{
				vmVendor = tmp.toLowerCase();
			}	//if
		}	//if

		return vmVendor;
	}	//getVMVendor()
	
	public static String getVMVersion(){
		if (vmVersion == null){
			vmVersion = System.getProperty("java.version").toLowerCase(); 			
		}	//if
		return vmVersion;
	}	//getVMVersion()

	public static String getMRJVersion(){
		if (mrjVersion == null){
			// The empty default gives VMs without this property "" rather than null.
			mrjVersion = System.getProperty("mrj.version", "").toLowerCase(); 			
		}	//if
		return mrjVersion;
	}	//getMRJVersion()

	public static String getPlatform(){
		if (platform == null){
			String temp = System.getProperty("os.name").toLowerCase();
			
			// Tests run in order. "mac os x" contains "mac" and "x" and becomes MAC_OS_X_PLATFORM,
			// while "mac os" becomes MAC_OS_PLATFORM.
			if (temp.indexOf("win") != -1){
				platform = WINDOWS_PLATFORM;
			}else if ((temp.indexOf("apple") != -1) || (temp.indexOf("mac") != -1)){
				if ((temp.indexOf("x") != -1))
					platform = MAC_OS_X_PLATFORM;
				else
					platform = MAC_OS_PLATFORM;
			}else if ((temp.indexOf("sun")!= -1) || (temp.indexOf("solaris") != -1)){
				platform = SOLARIS_PLATFORM;
			}else if (temp.indexOf("linux") !=-1 ){
				platform = LINUX_PLATFORM;			
			}else if (temp.indexOf("hp") != -1){
				platform = HPUX_PLATFORM;
			}else if (temp.indexOf("aix") != -1){
				platform = AIX_PLATFORM;
			}else{
				// An unmatched name is cached as-is, so exact names like "irix" or "os/2" still
				// equal the matching constants.
				platform = temp.toLowerCase(); 		
			}	//if
		}	//if
		return platform;
	}	//getPlatform
	
	/**
	 * IRIX, DG-UX and OS/2 have no branch in getPlatform. They match only through the raw-name
	 * fallback, and any other unmatched name containing "unix" also counts.
	 */
	public static boolean isThisPlatformUnix(){
		if (getPlatform().equals(SOLARIS_PLATFORM))
			return true;
		else if (getPlatform().equals(HPUX_PLATFORM))
			return true;
		else if (getPlatform().equals(LINUX_PLATFORM))
			return true;
		else if (getPlatform().equals(IRIX_PLATFORM))
			return true;
		else if (getPlatform().equals(AIX_PLATFORM))
			return true;
		else if (getPlatform().equals(DGUX_PLATFORM))
			return true;		
		else if (getPlatform().equals(MAC_OS_X_PLATFORM))
			return true;		
		else if (getPlatform().indexOf("unix") >= 0)
			return true;
		
		return false;
	}	//isThisPlatformUnix
	
	/**
	 * Returns false only for four exact platform, vendor and version combinations. Everything
	 * else, including unknown platforms, counts as supported.
	 */
	public static boolean isSupportedVM(){
		if (getPlatform().equals(MAC_OS_PLATFORM)){
			if ((getVMVendor().equals(MICROSOFT_VM)) ){
				if (getVMVersion().equals("1.1.4")){
					return false;
				}	//if
			}
		}else if (getPlatform().equals(SOLARIS_PLATFORM)){
			if ((getVMVendor().equals(NETSCAPE_VM)) ){
				if (getVMVersion().equals("1.02")){
					return false;
				}	//if
			}
		}else if (getPlatform().equals(OS2_PLATFORM)){
			if ((getVMVendor().equals(IBM_VM)) ){
				if (getVMVersion().equals("1.1.6")){
					return false;
				}	//if
			}
		}else if (getPlatform().equals(MAC_OS_X_PLATFORM)){
			if (getMRJVersion().equals("3.0")){
				return false;
			}	//if
		}	//if
		
		return true;
	}	//isSupportedVM
	
	/**
	 * True only for NETSCAPE_VM on a platform other than classic Mac OS.
	 */
	public static boolean isNetscapeSecurityModelAvailable(){
		if (getVMVendor().equals(NETSCAPE_VM)){
			if (getPlatform().equals(MAC_OS_PLATFORM))
				return false;
			else
				return true;
		}	//if
		return false;
	}	//isNetscapeSecurityModelAvailable
	
	public static boolean vmCanSupportUnsecureActivities(){
		if (getVMVendor().equals(MICROSOFT_VM)){
			return getPlatform().equals(WINDOWS_PLATFORM);
		}else if (getVMVendor().equals(NETSCAPE_VM)){
			if (getPlatform().equals(WINDOWS_PLATFORM))
				return true;
			else if (getPlatform().equals(SOLARIS_PLATFORM))
				return true;
		}else if (getVMVendor().equals(APPLE_VM)){
			return (getPlatform().equals(MAC_OS_PLATFORM) || getPlatform().equals(MAC_OS_X_PLATFORM));
		}	//if
		
		return false;
	}	//vmCanSupportUnsecureActivities
	
	/**
	 * Computed once. Under the Netscape model it asks for the privilege. Under MICROSOFT_VM or
	 * APPLE_VM it probes by reading a property. Any other VM keeps false without trying.
	 */
	public static boolean isAbleToReadSystemProperties(){
		if (! determinedAbleToReadSystemProperties){
			if (isNetscapeSecurityModelAvailable()){
				try{
					PrivilegeManager.enablePrivilege(NETSCAPE_PROPERTY_READ);
					ableToReadSystemProperties = true;
				}catch (Exception e) {
					ableToReadSystemProperties = false;
				} //try
			}else{
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)){
					try{
						// The value is discarded; only whether the read throws matters.
						System.getProperty("user.home");
						ableToReadSystemProperties = true;
					}catch (Throwable t){
						ableToReadSystemProperties = false;
					} 	//try
				}	//if
			}	//if

			determinedAbleToReadSystemProperties = true;		
		}
		return ableToReadSystemProperties;
	}
	
	public static boolean isAbleToSendEmail(){
		if (getVMVendor() == NETSCAPE_VM){
			return false;
		}	//if
		
		return true;
	}	//isAbleToSendEmail

	/**
	 * Mac OS X returns true with no checks. Another Unix-like platform is checked once, and a
	 * failure to get either privilege or to read PATH returns and caches false. Later calls return
	 * the cached result, and a non-Unix platform returns the initial false.
	 */
	public static boolean checkPathForVM()
	{
		if (getPlatform() == MAC_OS_X_PLATFORM)
		{
			pathChecked = true;
			checkPathResult = true;
		}

		if (!pathChecked && isThisPlatformUnix())
		{
				// Set before the checks so that a failing step is not retried on later calls.
				pathChecked = true;
				try{
					PrivilegeManager.getPrivilegeManager();
					PrivilegeManager.enablePrivilege(NETSCAPE_FILE_ACCESS);
				}catch (Throwable t){
					System.err.println("Not permitted to access system files:\n" + "   "+t);
					checkPathResult = false;
					return checkPathResult;
				}	//try

				try{
					PrivilegeManager.getPrivilegeManager();
					PrivilegeManager.enablePrivilege(NETSCAPE_EXEC_ACCESS);

					Object obj = null;
					int num = 0;
				}catch (Throwable t){
					System.err.println("Not permitted to exec files:\n" + "   "+t);
					checkPathResult = false;
					return checkPathResult;
				}	//try

				String pathVariable = null;
				try{
					Environment env = Environment.getInstance();
					pathVariable = env.getValue("PATH");
				}catch (Throwable t){
					System.err.println("Unable to verify system PATH:\n" + "   "+t);
					checkPathResult = false;
					return checkPathResult;
				}	//try

				// A missing or blank PATH returns false, and since checkPathResult stays false,
				// later calls also give false.
				if ((pathVariable == null) || (pathVariable.trim().equals(""))){
					return false;
				}	//if

				System.err.println("PATH = " + pathVariable);

				// PATH is split on ":". For "/usr/bin:/opt/jdk/bin" the loop checks /usr/bin/jre
				// and /usr/bin/java, then the same names under /opt/jdk/bin. It stops at the first
				// directory holding either one.
				StringTokenizer st = new StringTokenizer(pathVariable, ":");
				while (!checkPathResult && st.hasMoreTokens())
				{
					String currentToken = st.nextToken();
					File java_dir = new File(currentToken, "jre");
					File java = new File(currentToken, "java");
					if(java_dir.exists() || java.exists())
					{
						System.err.println("Java has been found on the system PATH");
						checkPathResult = true;
					}
				}

				if(! checkPathResult)
					System.err.println("Java could not be found on the system PATH");

		}	//if

		return checkPathResult;

	}

	/**
	 * Follows the same pattern as isAbleToReadSystemProperties, using the file-access privilege
	 * under Netscape and the user.home probe for MICROSOFT_VM or APPLE_VM.
	 */
	public static boolean isAbleToCreateFiles(){
		if (! determinedAbleToCreateFiles){
			if (isNetscapeSecurityModelAvailable()){
				try{
					PrivilegeManager.enablePrivilege(NETSCAPE_FILE_ACCESS);
					ableToCreateFiles = true;
				}catch (Exception e) {
					ableToCreateFiles = false;
				} //try
			}else{
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)){
					try{
						System.getProperty("user.home");
						ableToCreateFiles = true;
					}catch (Throwable t){
						ableToCreateFiles = false;
					} 	//try
				}	//if
			}	//if

			determinedAbleToCreateFiles = true;
		}
		return ableToCreateFiles;
	}
	
	public static boolean isAbleToExecuteFiles(){
		if (! determinedAbleToExecuteFiles){
			if (isNetscapeSecurityModelAvailable()){
				try{
					PrivilegeManager.enablePrivilege(NETSCAPE_EXEC_ACCESS);
					ableToExecuteFiles = true;
				}catch (Exception e) {
					ableToExecuteFiles = false;
				} //try
			}else{
				// Unlike the file and property checks, SUN_VM also qualifies for the user.home
				// probe here.
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM) || getVMVendor().equals(SUN_VM)){
					try{
						System.getProperty("user.home");
						ableToExecuteFiles = true;
					}catch (Throwable t){
						System.err.println("failed to resolve user.home, assuming unsigned and cannot execute");
						ableToExecuteFiles = false;
					} 	//try
				}	//if
			}	//if

			determinedAbleToExecuteFiles = true;
		}
		return ableToExecuteFiles;
	}

}	//Gestalt
