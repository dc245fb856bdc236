/*
 * An installer action that rewrites the path held in an installer variable into an absolute,
 * platform-style path. The name of the variable to fix is itself read from REPAIR_PATH_VAR_NAME.
 * That name is resolved through substitute, and the result is written back under the same name. If
 * either the name or its value is missing or empty, diagnostics go to stderr and nothing is
 * changed.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class RepairPath extends CustomCodeAction
{

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage()
	{
		return "Repair Path";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage()
	{
		return "Repair Path";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException
	{
		// Holds the name of the variable to repair, not the path itself.
		String varName = (String) ip.getVariable("REPAIR_PATH_VAR_NAME");
		String oldPath = ip.substitute( varName);
		
		// The null checks come before the length checks, so a missing variable cannot throw here.
		if ((varName != null) && (oldPath != null) && (varName.length()!=0) && (oldPath.length()!=0) )
		{
			File f1 = new File( oldPath);
			// java.io.File turns separators into the platform's own. On Windows, "C:/Apps/Logo"
			// becomes "C:\Apps\Logo", and a relative "data" run from /opt becomes "/opt/data".
			String sRepairedPath = f1.getAbsolutePath();
			ip.setVariable(varName,sRepairedPath);
			System.out.println("Converted: "+oldPath+"-->"+sRepairedPath);
		}
		else
		{
			// Diagnostic output only, so the variable keeps whatever value it already had.
			System.err.println("*** Error converting path to plattformSpecific form");
			System.err.println("REPAIR_PATH_VAR_NAME: "+varName);
			System.err.println("Oldpath             : "+oldPath);
			System.err.println("Oldpath direkt      : "+ ip.substitute( "$USER_MAGIC_FOLDER_1$"));
			System.err.println("Oldpath direkt      : "+ ip.substitute( "USER_MAGIC_FOLDER_1"));
			System.err.println("Oldpath direkt      : "+ ip.substitute( "$USER_MAGIC_FOLDER_!$"));
		}
			
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		// no code
	}

}
