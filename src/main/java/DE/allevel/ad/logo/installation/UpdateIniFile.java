/*
 * An installer action that updates the language entry in an existing per-user Application.ini. The
 * file lives under the user's home directory, in a folder named from APP_FILENAME and
 * APP_MAJOR_VERSION. The file is loaded through VerifyUpdate.loadPropertyFile, its "language" key
 * is set or removed based on INSTALLER_LOCALE, and the file is then stored again. A two-letter
 * locale is expanded to a five-character one by getCompleteLocale, which looks for Language_ files
 * in the install directory.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class UpdateIniFile extends CustomCodeAction {
   
	/**
	 * Returns five characters starting at the abbreviation's position in the first matching file
	 * name. For "de" and "Language_de_DE.properties", the index is 9 and the result is "de_DE".
	 */
	public String getCompleteLocale( final String sLangAbbreviation) {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(
				File dir,
				String name) {
				if (name
					.startsWith("Language_" + sLangAbbreviation))
					return true;
				else
					return false;
			}
		};

		String sPath = installerProxy.substitute("$USER_INSTALL_DIR$");
		File dir = new File(sPath);
		// File.list returns null for a missing directory and does not guarantee any order, so
		// "first" means whatever entry the file system lists first.
		String files[] = dir.list(filter);
		String sLocale = null;
		try {
			int iIndex = files[0].indexOf(sLangAbbreviation);
			sLocale = files[0].substring(iIndex, iIndex+5);
			System.out.println("Locale:\t" + sLocale);
		} 
		catch (Exception ex) {
			// Reached on a null list, on no matching file, or on a name too short for five
			// characters. In each of these cases the method returns null.
			System.out.println("Language_" + sLangAbbreviation + " not found in " + sPath);
		}
		return sLocale;
	}	

  public String getInstallStatusMessage() {
      return "Writing to Application.ini";
  }

   public String getUninstallStatusMessage() {
      return "Writing to Application.ini";
   }

   public void install( InstallerProxy ip) throws InstallException {

		 try
		 {
		    String sUserHome = System.getProperty("user.home", "");
	 		String sFilename = installerProxy.substitute("$APP_FILENAME$");
		 	String sSoftwarePath;
		 		sSoftwarePath = installerProxy.substitute("$APP_MAJOR_VERSION$");
		 	System.out.println("*** Update "+sFilename+sSoftwarePath);
	    	// For APP_FILENAME "Logo" and APP_MAJOR_VERSION "2", this gives
	    	// ~/.Logo2/Application.ini.
	    	File appIni = new File(sUserHome+"/."+sFilename+sSoftwarePath+"/Application.ini");
		 	System.out.println("*** Update "+appIni.getPath());
	    
			// Nothing is created when the file is absent; the action then simply finishes.
			if ( appIni.exists() )
			{  
				VerifyUpdate verUpd = new VerifyUpdate();
				Properties properties = verUpd.loadPropertyFile( appIni.getPath());
		    
				// update language
				String sLang =installerProxy.substitute( "$INSTALLER_LOCALE$");
				// Five characters are taken as a full locale such as "de_DE". Two characters need
				// expanding, and any other length drops the setting.
				if ( sLang.length() == 5 )
				{	
					// full locale
					properties.setProperty("language",sLang);
				}
				else if ( sLang.length() == 2 )
				{
					sLang = getCompleteLocale( sLang);
					
					if ( sLang != null) 
					{	properties.setProperty("language",sLang);	}
					else 
					{	properties.remove("language");				}
				}
				else
				{	properties.remove("language");	}
				System.out.println("*** Locale "+sLang);
				
	
				try
				{
					FileOutputStream fos = new FileOutputStream(appIni);
					// Rewrites the whole file with a timestamp header, so any comments and the
					// original key order are lost.
					properties.store( fos, "Updated from Setup " + new Date( System.currentTimeMillis() ));
					fos.close();
				} 
				catch (IOException e)
				{
					System.out.println( "To store your settings the file '" + appIni + "' must be writetable");
				}
			}
	 	} 
	 	catch (Exception e)
	 	{
			// Every failure is swallowed here, so this action never stops the installation.
			e.printStackTrace();	 	 	
	 	}
    }
    
    public void uninstall(UninstallerProxy up) throws InstallException {
		// no action
    }

}
