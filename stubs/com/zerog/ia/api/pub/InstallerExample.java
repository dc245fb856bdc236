/*
 * Example of the installer host's part (the installer itself is not rebuilt): it creates the
 * stand-in proxies, sets the variables that each custom-code class of the program's installation
 * package reads, runs each action, rule and panel as the installer would and prints what each
 * computed. Argument: the install folder to inspect (the rule looks for processes whose command line
 * holds its canonical path).
 */
package com.zerog.ia.api.pub;

import DE.allevel.ad.logo.installation.CancelInstallation;
import DE.allevel.ad.logo.installation.CancelInstallationWithMessage;
import DE.allevel.ad.logo.installation.CheckComfortRunningRule;
import DE.allevel.ad.logo.installation.CustomLicenseAgreementPanel;
import DE.allevel.ad.logo.installation.RepairPath;
import DE.allevel.ad.logo.installation.UninstallRegEntries;
import DE.allevel.ad.logo.installation.UpdateIniFile;
import DE.allevel.ad.logo.installation.VerifyInstallfolder;
import DE.allevel.ad.logo.installation.VerifyUpdate;

import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;

import java.io.File;
import java.util.Properties;

public class InstallerExample {

	public static void main(String[] args) throws Exception {
		String installDir = new File(args[0]).getCanonicalPath();
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", installDir);
		ip.setVariable("APP_FILENAME", "ControllerEditor");
		ip.setVariable("APP_MAJOR_VERSION", "8.4");
		ip.setVariable("INSTALLER_LOCALE", "en");

		ip.install(new VerifyInstallfolder());
		System.out.println("VerifyInstallfolder: PREV_DEINSTALLER=" + ip.getVariable("PREV_DEINSTALLER"));

		ip.setVariable("PREV_PATH", installDir);
		ip.install(new VerifyUpdate());
		System.out.println("VerifyUpdate: PREV_FOUND=" + ip.getVariable("PREV_FOUND") + " PREV_VERSION="
				+ ip.getVariable("PREV_VERSION") + " AUTHORIZATION=" + ip.getVariable("AUTHORIZATION"));

		ip.install(new UpdateIniFile());

		ip.setVariable("USER_MAGIC_FOLDER_1", args[0]);
		ip.setVariable("REPAIR_PATH_VAR_NAME", "$USER_MAGIC_FOLDER_1$");
		ip.install(new RepairPath());
		System.out.println("RepairPath: USER_MAGIC_FOLDER_1=" + ip.getVariable("USER_MAGIC_FOLDER_1"));

		UninstallRegEntries regEntries = new UninstallRegEntries();
		ip.install(regEntries);
		new UninstallerProxy().uninstall(regEntries);

		System.out.println("CheckComfortRunningRule: " + ip.evaluate(new CheckComfortRunningRule()));

		Properties texts = new Properties();
		texts.setProperty("LicenseAgrAction.title", "License agreement");
		texts.setProperty("UserDefined.LicenseAgrUI.headInfo", "Please read the license agreement.");
		texts.setProperty("UserDefined.LicenseAgrUI.footInfo", "Do you accept it?");
		texts.setProperty("UserDefined.LicenseAgrUI.yesCb", "Yes");
		texts.setProperty("UserDefined.LicenseAgrUI.noCb", "No");
		texts.setProperty("UserDefined.LicenseAgrUI.licenseFilePath", installDir + "/license.txt");
		texts.setProperty("Update.cancel.title", "Update");
		CustomCodePanelProxy panelProxy = new CustomCodePanelProxy(texts);
		panelProxy.setVariable("TESTVERION", "false");
		GUIAccess gui = (GUIAccess) panelProxy.getService(GUIAccess.class);
		CustomLicenseAgreementPanel license = new CustomLicenseAgreementPanel();
		System.out.println("CustomLicenseAgreementPanel shown: " + panelProxy.show(license) + " title=" + license.getTitle()
				+ " next=" + gui.isNextButtonEnabled() + " okToContinue=" + license.okToContinue());
		CancelInstallationWithMessage cancelPanel = new CancelInstallationWithMessage();
		System.out.println("CancelInstallationWithMessage shown: " + panelProxy.show(cancelPanel) + " title="
				+ cancelPanel.getTitle() + " next=" + gui.isNextButtonEnabled() + " okToContinue=" + cancelPanel.okToContinue());

		ip.install(new CancelInstallation());
		System.out.println("CancelInstallation: aborted=" + ip.isAborted());

		AppletResourceBundle.initialize("en");
		System.out.println("Gestalt: platform=" + Gestalt.getPlatform() + " vm=" + Gestalt.getVMVendor() + " supported="
				+ Gestalt.isSupportedVM() + " unix=" + Gestalt.isThisPlatformUnix());
	}
}
