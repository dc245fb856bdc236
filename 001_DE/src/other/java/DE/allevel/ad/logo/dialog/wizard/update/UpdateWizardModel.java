/*
 * Holds the shared state of the update wizard: the catalog text, the modules it offers and the
 * ones the user picked, proxy and URL settings, the update mode and the files written during
 * installation. The wizard starts at an info panel in slot 0, and panels read and write this state
 * through the getters and setters. parseCatalogFile turns the catalog text into availableModules,
 * filtered for the running program version. finish registers this model with the Application and
 * exits it. finishUpdate moves each installed file that carries the update prefix over its target,
 * after backing the target up.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateWizardModel extends WizardModel {
	/**
	 * Files written by the update, created lazily by getInstalledFiles and read by
	 * renameUpdateFiles.
	 */
	protected List					fInstalledFiles;

	public static final String		CATALOG_FILE_NAME	=
		"/catalog.dat";
	protected String				catalogFile;
	protected Vector				availableModules;
	protected Vector				selectedModules;
	protected String				proxyHost;
	protected String				proxyPort;
	protected boolean				useProxy;
	protected String				URL;
	/**
	 * While true the wizard can finish but can neither cancel nor go back; previous() clears it
	 * again.
	 */
	public boolean finishable=false;

	protected Vector				selectedUpdateFiles;

	protected int fUpdateMode;

	public static final String		RENAME_PREFIX	= "update_";
public UpdateWizardModel() {
	super();

	title= "Update";
	// There is room for twenty panel models, but only slot 0 is filled here; the info panel model
	// links to the following panel itself.
	panelModels=new WizardPanelModel[20];
	panelModels[0]=new UpdateInfoModel(this);
}
public void setStartPanelModel(WizardPanelModel model) {
	panelModels[0]=model;
}
	public boolean canCancel() {
		return !canFinish();
	}

	public boolean canFinish() {
		return finishable;
	}
	
	public void addInstalledFile(File installedFile){
		// Duplicates are detected with File.equals, which compares abstract paths, so one file
		// reached through two different paths can still be added twice.
		List files = getInstalledFiles();
			if(!files.contains(installedFile))files.add(installedFile);
	}
	
	public List getInstalledFiles(){
		if(fInstalledFiles==null){
			fInstalledFiles = new ArrayList();
		}
		return fInstalledFiles;
	}
	
	public boolean canPrevious() {
		if(canFinish())return false;
		return super.canPrevious();
	}
	
	/**
	 * Runs the base finish, registers this model with the Application as its update wizard model,
	 * then calls exit(true) on it.
	 */
	public Object finish() {
		super.finish();
		Application app = Application.getInstance();
		app.setUpdateWizardModel(this);
		app.exit(true);
		
		return Boolean.TRUE;
	}
	
public Vector getAvailableModules() {
	return availableModules;
}
public String getProxyHost() {
	return proxyHost;
}
public String getProxyPort() {
	return proxyPort;
}
public Vector getSelectedModules() {
	return selectedModules;
}
public Vector getSelectedUpdateFiles() {
	return selectedUpdateFiles;
}
public int getUpdateMode() {
	return fUpdateMode;
}
public String getURL() {
	return URL;
}
public boolean isFinishable() {
	return finishable;
}

public boolean isUseProxy() {
	return useProxy;
}

/**
 * Rebuilds availableModules from catalogFile with one ModuleInfo per line; StringTokenizer yields
 * no empty tokens for consecutive newlines, and lines starting with # are skipped.
 */
public void parseCatalogFile() throws Exception {

	availableModules=new Vector();
	StringTokenizer lineST=new StringTokenizer(catalogFile,"\n");
	String lineString=null;
	ModuleInfo moduleInfo=null;
	Version currentProgramVersion=Version.getCurrentVersion();
	while(lineST.hasMoreTokens()) {
		lineString=lineST.nextToken();
		if(lineString.startsWith("#"))continue;

		moduleInfo=new ModuleInfo(lineString);


		// Keeps a module only if validFrom <= current <= validTo and the module itself accepts the
		// version. compareTo < 1 means at most 0, and > -1 means at least 0. For example, current
		// 2.1 with a range of 2.0 to 2.1 passes, while 2.2 fails.
		if(	moduleInfo.validFromVersion.compareTo(currentProgramVersion)<1
			&&
			moduleInfo.validToVersion.compareTo(currentProgramVersion)>-1
			&&
			moduleInfo.applicableToVersion(currentProgramVersion)) {
			availableModules.add(moduleInfo);
		}
	}
}
	public WizardPanelModel previous() {
		finishable=false;
		return super.previous();
	}

public void setAvailableModules(Vector availableModules) {
	this.availableModules = availableModules;
}
public void setCatalogFile(String catalogFile) {
	this.catalogFile = catalogFile;
}
public void setFinishable(boolean finishable) {
	this.finishable = finishable;
}

public void setProxyHost(String proxyHost) {
	this.proxyHost = proxyHost;
}
public void setProxyPort(String proxyPort) {
	this.proxyPort = proxyPort;
}
public void setSelectedModules(Vector selectedModules) {
	this.selectedModules = selectedModules;
}
public void setSelectedUpdateFiles(Vector selectedUpdateFiles) {
	this.selectedUpdateFiles = selectedUpdateFiles;
}
public void setUpdateMode(int updateMode) {
	this.fUpdateMode = updateMode;
}
public void setURL(String uRL) {
	URL = uRL;
}
public void setUseProxy(boolean useProxy) {
	this.useProxy = useProxy;
}

	/**
	 * For each installed file whose name starts with update_, ignoring case, the file of the same
	 * name without the prefix in the same folder is copied to a backup. That target is then
	 * overwritten with the update file, and the update file is deleted.
	 */
	protected void renameUpdateFiles(){
		Iterator iter = getInstalledFiles().iterator();
		File installedFile = null;
		boolean deletedSuccess = false;
		while(iter.hasNext()){
			installedFile = (File) iter.next();
			if(installedFile.getName().toLowerCase().startsWith(RENAME_PREFIX.toLowerCase())){
				String targetFileName = installedFile.getName().substring(RENAME_PREFIX.length());
				
				// The backup name is the target name plus .bak; while that name is taken a counter
				// is appended, giving foo.jar.bak, then foo.jar.bak1, foo.jar.bak2 and so on.
				String backupFileName = targetFileName+".bak";
				File target = new File(installedFile.getParentFile(),targetFileName);
				File backupFileTarget = new File(installedFile.getParentFile(),backupFileName);
				int renamePostfixNr = 0;
				// append a number until the backup name is not taken yet
				while(backupFileTarget.exists()){
					backupFileTarget = new File(installedFile.getParentFile(),backupFileName+(++renamePostfixNr));
				}
				
				System.out.print("backupFileName: "+backupFileTarget.getPath());
				// An IOException stops the steps for this file only, so a failed backup copy
				// leaves both the target and the update file untouched, and the loop goes on with
				// the next file.
				try {
					System.out.print("copying "+target.getPath()+" to "+backupFileTarget.getPath()+"...");
					Util.copyFile(target,backupFileTarget);
					System.out.println("ok");
					System.out.print("copying "+installedFile.getPath()+" to "+target.getPath()+"...");
					Util.copyFile(installedFile,target);
					System.out.println("ok");
					System.out.print("deleting "+installedFile.getPath()+"...");
					// A failed delete is only printed and does not stop the loop.
					deletedSuccess = installedFile.delete();
					System.out.println(deletedSuccess);
				} catch (IOException ioe) {
					System.out.println("Exeption while renaming update-files in finishing update:");
					ioe.printStackTrace();
				}
			}
		}
	}
	
	
	public void finishUpdate() {
		renameUpdateFiles();
	}
}
