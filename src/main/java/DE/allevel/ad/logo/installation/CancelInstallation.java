/*
 * An installer custom action whose install step asks the installer proxy to abort the installation
 * and then logs that it did so. Its uninstall step does nothing.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CancelInstallation extends CustomCodeAction {
	
    public String getInstallStatusMessage() {
        return  "Abort";
    }

    public String getUninstallStatusMessage() {
        return  "Abort";
    }

    public void install (InstallerProxy ip) throws InstallException {
		// The abort request goes first, so the log line is written only after the proxy call has
		// returned normally.
		ip.abortInstallation(3);
		System.out.println("Cancel Installation");

    }

    public void uninstall (UninstallerProxy up) throws InstallException {}
}
