package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A model for the Update-Wizard, contains all the updated-options a user chose in the panels of the wizard, keeps info nessessary for performing the
 * update.
 */
public class UpdateWizardModel extends WizardModel
{
	/** a List of all the Files that were installend during the previous update-process */
	protected List fInstalledFiles;
	
	/** is used to define the filename of the catalog-file on the server. */
	public static final String CATALOG_FILE_NAME="/catalog.dat";
	/** current catalog-file */
	protected String catalogFile;
	/** vector of all the modules (=contents of the catalog-file) that could be added */
	protected Vector availableModules;
	/** vector of all the modules the user wants to install */
	protected Vector selectedModules;
	/** the hostname of the internet-proxy-host, empty if not used */
	protected String proxyHost;
	/** port the proxy is conected to (see <code>proxyHost</code> */
	protected String proxyPort;
	/** set true if proxy is used */
	protected boolean useProxy;
	/** the URL to download from */
	protected String URL;
	
	/** true if finishing is possible */
	public boolean finishable=false;
	
	/** holds the modules' files which are nessecary to updatethe LOGOComfort -program */
	protected Vector selectedUpdateFiles;
	
	/** the selected update-mode */
	protected int fUpdateMode;
	
//******************************************************************************
//* Constants
//******************************************************************************

	/** prefix of the files that are temporarly created during the update-process */
	public static final String RENAME_PREFIX="update_"; 
	
//******************************************************************************
//* Konstruktoren
//******************************************************************************

	public UpdateWizardModel()
	{
		//********************************************
		//*  Modell der neuen Panels einrichten
		//********************************************
		title="Update";
		
		// Only slot 0 is filled here. It is the start panel and setStartPanelModel() can replace
		// it.
		panelModels=new WizardPanelModel[20];
 		panelModels[0]=new UpdateInfoModel(this);
	}

	/**
	 * sets the default start-model
	 * @param newStartModel new default-start-panel-model
	 */
	public void setStartPanelModel(WizardPanelModel newStartModel)
	{
		// Overwrites slot 0, which replaces the UpdateInfoModel created in the constructor.
		panelModels[0]=newStartModel;
	}

	/**
	 * Cancelling is only possible as long as the update can't be finished
	 */
	public boolean canCancel()
	{
		// Cancel and Finish never both apply: once the model is finishable, Cancel is disabled.
		return !canFinish();
	}

	/**
	 * finishing is possible only after the model has been set finishable
	 */
	public boolean canFinish()
	{
		return finishable;
	}
	
	/**
	 * adds another file to the list of files that were installed during the update-process
	 * @param file the file that was installed
	 */
	public void addInstalledFile(File file)
	{
		// The list is created lazily, so this never sees null.
		List files=getInstalledFiles();
		// Duplicates are ignored. File.equals compares path names, so one file reached through two
		// different paths is added twice.
		if(!files.contains(file)) files.add(file);
	}

	/**
	 * returns a list of all the files that were installed during the update-process
	 * @return A list of <code>File</code> -objects of all the files, installed during the last update-process
	 */
	public List getInstalledFiles()
	{
		if(fInstalledFiles==null)
		{
			fInstalledFiles=new ArrayList();
		}
		return fInstalledFiles;
	}

	/**
	 * Going back is not possible once the update can be finished
	 */
	public boolean canPrevious()
	{
		// While finishable, going back is refused without asking the superclass.
		if (canFinish())
			return false;
			
		return super.canPrevious();
	}
	
	/**
	 * Nach dem Drücken von 'Finish', wird die Applikation neu gestartet
	 */
	public Object finish()
	{
		super.finish();
	
		// The application gets this model before restart() is called.
		Application theApplication = Application.getInstance();
		
		theApplication.setUpdateWizardModel(this);
		theApplication.restart();
		
		// Always TRUE once the restart call returns.
		return Boolean.TRUE;
	}

	public Vector getAvailableModules()
	{
		return availableModules;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public String getProxyPort()
	{
		return proxyPort;
	}

	public Vector getSelectedModules()
	{
		return selectedModules;
	}
	/**
	 * returns a vector of <code>Filedownloadinfo</code>-objects, regarding the files to install for the new selected modules.
	 * @return a vector of <code>Filedownloadinfo</code>-objects, regarding the files to install for the new selected modules.
	 */
	public Vector getSelectedUpdateFiles()
	{
		return selectedUpdateFiles;
	}
	/**
	 * returns the selected update-mode
	 * @return the selected update-mode
	 */
	public int getUpdateMode()
	{
		return fUpdateMode;
	}

	public String getURL()
	{
		return URL;
	}

	public boolean isFinishable()
	{
		return finishable;
	}

	public boolean isUseProxy()
	{
		return useProxy;
	}
	/**
	 * parses the contents of the catalog-file and collects the modules applicable to the current program-version
	 * @throws Exception
	 */
	public void parseCatalogFile() throws Exception
	{
		//Catalog auslesen:
		//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

		availableModules=new Vector();
		
		// availableModules was just replaced, so modules from an earlier parse are dropped.
		// catalogFile must be set first: a null catalog throws here, and an empty one yields no
		// modules.
		StringTokenizer tokenizer=new StringTokenizer(	catalogFile, "\n");
		String line;
		ModuleInfo info;
		// Read once, so every catalog line is checked against the same version.
		Version currentProgramVersion = Version.getCurrentVersion();
		while(tokenizer.hasMoreTokens())
		{
			line=tokenizer.nextToken();
			// StringTokenizer never returns empty tokens, so only lines starting with '#' need
			// skipping.
			if(line.startsWith("#"))
			{
				continue;
			}
			
			// Any exception from parsing a line ends the whole parse, and modules added so far
			// stay in the list.
			info=new ModuleInfo(line);
			//überprüfen ob Modul in dieser Version aktualisiert werden kann:
			//-------------------------------------------------------
			if
			(
				info.validFromVersion.compareTo(currentProgramVersion)<1 &&
				info.validToVersion.compareTo(currentProgramVersion)>-1 &&
				info.applicableToVersion(currentProgramVersion) &&
				(info.processorArchitecture.compareTo(System.getProperty("sun.arch.data.model"))==0 || info.processorArchitecture.compareTo("all")==0)
				&& Language.getString("app.fileName","LOGOComfort").equalsIgnoreCase(info.productName) //nur Module die zum aktuellen Produkt gehören
			)
				{
				// Reached only if validFrom <= current (compareTo < 1), validTo >= current
				// (compareTo > -1), the architecture equals "sun.arch.data.model" or "all", and
				// the product name matches app.fileName (default "LOGOComfort"), ignoring case.
				availableModules.add(info);
				}
			
		}
	}

	/**
	 * Das vorherige Panel wird gestartet,
	 * die Finish-Möglichkeit wird deshalb wieder unterbunden
	 */
	public WizardPanelModel previous()
	{
		// Going back makes Finish unavailable and Cancel available again.
		finishable=false;
		return super.previous();
	}
	
	public void setAvailableModules(Vector vector)
	{
		availableModules = vector;
	}

	public void setCatalogFile(String catalog)
	{
		catalogFile = catalog;
	}

	public void setFinishable(boolean b)
	{
		finishable = b;
	}

	public void setProxyHost(String string)
	{
		proxyHost = string;
	}

	public void setProxyPort(String string)
	{
		proxyPort = string;
	}

	public void setSelectedModules(Vector vector)
	{
		selectedModules = vector;
	}

	/**
	 * sets the new vector of files to download.
	 * @param newSelectedUpdateFiles the new vector of files to download. Must be a vector of <code>Filedownloadinfo</code>-objects, regarding the files to install for the new selected modules.
	 */
	public void setSelectedUpdateFiles(Vector newSelectedUpdateFiles)
	{
		selectedUpdateFiles=newSelectedUpdateFiles;
	}
	/**
	 * sets the update-mode
	 * @param newUpdateMode the new update-mode
	 */
	public void setUpdateMode(int newUpdateMode)
	{
		fUpdateMode=newUpdateMode;
	}
	
	public void setURL(String string)
	{
		URL = string;
	}

	public void setUseProxy(boolean b)
	{
		useProxy = b;
	}

	/**
	 * for every installed file with the prefix RENAME_PREFIX: copies the original file to a backup with suffix ".bak" (plus a number if that
	 * already exists), copies the prefixed file over the original file and deletes the prefixed file
	 */
	protected void renameUpdateFiles()
	{
		File F;
		Iterator iterator=getInstalledFiles().iterator();
		String name, oldName;
		// Only printed and never decides anything.
		boolean success=false;
		while(iterator.hasNext())
		{
			F=(File)iterator.next();
			// The prefix check ignores case. Files without the "update_" prefix are left alone.
			if(!F.getName().toLowerCase().startsWith(RENAME_PREFIX.toLowerCase())) continue;
			//wenn wir bis jetzt gekommen sind, dann ist F eine Temporaer-Datei:
			name=F.getName();
			// For example, "update_foo.jar" becomes "foo.jar".
			name=name.substring(RENAME_PREFIX.length()); //präfix entfernen
			oldName=name+".bak";
			File newFile=new File(F.getParentFile(), name);
			File oldFile=new File(F.getParentFile(), oldName);
			int bakID=0;
			while(oldFile.exists()) oldFile=new File(F.getParentFile(), oldName+String.valueOf(++bakID));
			System.out.print("backupFileName: "+oldFile.getPath());
			try
			{
				System.out.print("copying " +newFile.getPath()+" to "+oldFile.getPath()+"...");
				// The order matters: back up the current file, then overwrite it, then delete the
				// temporary one. An IOException skips the rest of the steps for this file only,
				// and the loop goes on with the next file.
				Util.copyFile(newFile, oldFile);
				System.out.println("ok");
				System.out.print("copying " +F.getPath()+" to "+newFile.getPath()+"...");
				Util.copyFile(F, newFile);
				System.out.println("ok");
				System.out.print("deleting " +F.getPath()+"...");
				success=F.delete();
				System.out.println(success);
			}
			catch (IOException e)
			{
				System.out.println("Exeption while renaming update-files in finishing update:");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * copies the current files with temporary filenames to final filenames
	 */
	public void finishUpdate()
	{
		// Renaming is the whole finishing step.
		renameUpdateFiles();
	}
	
}
