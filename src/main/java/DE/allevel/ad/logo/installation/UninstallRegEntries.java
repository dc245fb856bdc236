/*
 * Writes and removes Windows registry entries for the product. install stores the chosen install
 * directory as the InstallPath value under the product key. uninstall deletes the .lsc key, the
 * lsc_auto_file key, the product key and then its two values, and prints each boolean result to
 * stdout. Both methods get the SimpleRegistryManager service from the proxy passed in, so neither
 * keeps any state.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

public class UninstallRegEntries extends CustomCodeAction
{
		
	
    public String getInstallStatusMessage()
	{
		return "Checking Update";
	}

	public String getUninstallStatusMessage()
	{
		return "Uninstall UserReg";
	}

	public void install(InstallerProxy ip) throws InstallException
	{
       	// Writes the user's install directory to InstallPath under the product key.
       	SimpleRegistryManager mgr = (SimpleRegistryManager)ip.getService(SimpleRegistryManager.class);
		// substitute resolves $USER_INSTALL_DIR$ to the directory chosen at install time. Each
		// doubled backslash is a Java escape for one backslash in the key path.
		mgr.setRegistryKeyValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort","InstallPath",ip.substitute("$USER_INSTALL_DIR$"));
    }

    public void uninstall(UninstallerProxy up) throws InstallException
	{
        // Each delete result is printed, and a false result does not stop later deletions. The
        // product key is deleted before its CurrentVersion and InstallPath values.
        SimpleRegistryManager mgr = (SimpleRegistryManager)up.getService(SimpleRegistryManager.class);
        // The .lsc key under HKEY_CLASSES_ROOT is the Windows file-extension association, and
        // lsc_auto_file is deleted next.
        boolean blRetVal = mgr.deleteRegistryKey("HKEY_CLASSES_ROOT\\.lsc");
        System.out.println(".lsc "+blRetVal);
        blRetVal = mgr.deleteRegistryKey("HKEY_CLASSES_ROOT\\lsc_auto_file");
        System.out.println("lsc_auto_file "+blRetVal);
        blRetVal = mgr.deleteRegistryKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort");
        System.out.println("LOGO!Soft Comfort "+blRetVal);
        blRetVal = mgr.deleteRegistryKeyValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort","CurrentVersion");
        System.out.println("CurrentVersion "+blRetVal);
        blRetVal = mgr.deleteRegistryKeyValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Siemens\\LOGO!Soft Comfort","InstallPath");
        System.out.println("InstallPath "+blRetVal);
	}

}
