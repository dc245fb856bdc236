/*
 * An installer action that looks in the chosen install directory for an earlier uninstaller and
 * publishes it in PREV_DEINSTALLER. The variable is first cleared to an empty string. Two known
 * files are then checked in turn, and the first one found is stored as a File object. Errors are
 * turned into non-fatal install exceptions.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class VerifyInstallfolder extends CustomCodeAction
{

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return "Test install folder";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		String sInstallDir = ip.substitute( "$USER_INSTALL_DIR$");
		
		// Reset first, so later steps see an empty value rather than one left over from an earlier
		// run when nothing is found.
		ip.setVariable("PREV_DEINSTALLER", "");  // as default don't found 
		
		File dir = new File( sInstallDir +"/DeIsL1.isu");
		
		try
		{

			if ( dir.exists() )
			{
				System.err.println("Test: "+dir.getPath());
				// Stores the File itself rather than its path string, and skips the second check.
				ip.setVariable("PREV_DEINSTALLER", dir);
			}
			else
			{
				// Test for deiso
				dir = new File( sInstallDir +"/UninstallerData/Uninstall LogoComfort_V2.exe");
				// Checked only when DeIsL1.isu is absent, so this file never overrides it.
				if ( dir.exists() )
				{
					System.err.println("Found: "+dir.getPath());
					ip.setVariable("PREV_DEINSTALLER", dir);
				}	
			}
		}
		catch ( Exception ex)
		{
			ex.printStackTrace();
			// Non-fatal, so the installer can carry on after a failed check.
			throw new NonfatalInstallException( ex.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
 
	}
}
