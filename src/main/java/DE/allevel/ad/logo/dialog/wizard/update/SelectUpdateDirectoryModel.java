/*
 * Wizard step model that turns a chosen update directory into the update wizard's module list.
 * process uses a catalog.dat file in the directory if there is one, handing its text to the wizard
 * model to parse. Without a catalog, it scans the directory for .luf and .luf.zip archives, reads
 * each archive's module info and keeps only the modules that fit the running program. loadData and
 * storeData keep the chosen directory in the program properties, and the constructor makes the
 * module selection model the next step.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SelectUpdateDirectoryModel extends WizardPanelModel {
	/**
	 * Created during field initialization with this, so the panel gets its model before the
	 * constructor body runs.
	 */
	protected SelectUpdateDirectoryPanel selectUpdateDirectoryPanel = new SelectUpdateDirectoryPanel(this);
	protected String lastDirectory;
	protected String updateDirectory;
	/**
	 * Type given to the LogoIOException raised when the directory holds neither a catalog nor any
	 * update archive.
	 */
	public static final String NO_CATALOG_FILE_FOUND = "not catalog file found";

	protected SelectUpdateFilesModel selectUpdateFileModel;
	protected SelectModulesModel selectModulesModel;

	/**
	 * Creates a new SelectUpdateDirectoryModel object.
	 */
	public SelectUpdateDirectoryModel(WizardModel wizardModel) {
		super(wizardModel);

		selectModulesModel = new SelectModulesModel(wizardModel);
		selectUpdateFileModel = new SelectUpdateFilesModel(wizardModel);

		nextPanelModel = selectModulesModel;
	}

	/**
	 * Suffixes are matched ignoring case; subdirectories are not searched. If the path is not a
	 * readable directory, no file is found.
	 */
	protected Vector findLufFiles(File updateDirectory) {
		Vector lufFiles = new Vector();
		// listFiles returns files in no guaranteed order, so the result keeps that order.
		File[] files = updateDirectory.listFiles();
		if (files == null)
			return lufFiles;

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().toLowerCase().endsWith(".luf")
				|| files[i].getName().toLowerCase().endsWith(".luf.zip")) {
				lufFiles.add(files[i]);
			}
		}

		return lufFiles;
	}

	public String getLastDirectory() {
		return lastDirectory;
	}

	/**
	 * Parses every archive and keeps a module only when all of these hold: the running version
	 * lies between validFromVersion and validToVersion inclusive, applicableToVersion accepts it,
	 * its processor architecture equals the JVM's sun.arch.data.model value or "all", and its
	 * product name matches the app.fileName text, ignoring case. Any archive that fails to parse
	 * or to check is skipped silently.
	 */
	public Vector getModules(Vector lufFiles) {

		Enumeration e = lufFiles.elements();
		Vector modules = new Vector();
		ModuleInfo module = null;
		File lufFile = null;

		while (e.hasMoreElements()) {
			lufFile = (File) e.nextElement();

			try {
				module = parseFile(lufFile);
				module.setFilename(lufFile.getName());

				Version currentProgramVersion = Version.getCurrentVersion();

				// Compare Physical Version with distribution Version
				if (module.validFromVersion.compareTo(currentProgramVersion)<1 && module.validToVersion.compareTo(currentProgramVersion)>-1 && module.applicableToVersion(currentProgramVersion) && (module.processorArchitecture.compareTo(System.getProperty("sun.arch.data.model")) == 0 || module.processorArchitecture.compareTo("all") == 0)) {
					if (Language.getString("app.fileName", "LOGOComfort").equalsIgnoreCase(module.productName)) {
						modules.add(module);
					}
				}
				// The size is set on the same object that may already be in the list, so kept
				// modules carry it; the long file length is cast to int.
				module.setSize((int)lufFile.length());
			} catch (Exception ex) {
			}
		}

		return modules;
	}

	public String getUpdateDirectory() {
		return updateDirectory;
	}

	public WizardInputPanel getWizardInputPanel() {
		return selectUpdateDirectoryPanel;
	}

	public void loadData() {
		LogoProperties props = LogoProperties.instance();
		lastDirectory = props.getProperty("update.selectUpdateFile.lastDirectory");
	}

	/**
	 * Every archive is opened as a zip, even one with a plain .luf suffix. The first line of
	 * moduleinfo.dat that does not start with '#' is passed to ModuleInfo, and a file holding only
	 * comment lines raises an IOException. The reader and the zip are closed in finally, whether
	 * parsing succeeds or fails.
	 */
	protected ModuleInfo parseFile(File file) throws Exception {
		ModuleInfo moduleInfo = null;
		BufferedReader br = null;
		ZipFile zipFile = null;

		try {
			//open up the file
			zipFile = new ZipFile(file);

			ZipEntry moduleInfoEntry = zipFile.getEntry("moduleinfo.dat");

			//create a reader around the module info
			br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(moduleInfoEntry)));

			//skip comment lines
			String line = null;

			while (((line = br.readLine()) != null) && line.startsWith("#")) {
			}

			if (line == null) {
				throw new IOException("No moduleinfo found.");
			} else {
				moduleInfo = new ModuleInfo(line);
				moduleInfo.setLocalSourceDirectory(file.getAbsolutePath());
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (br != null) {
				br.close();
			}
			if (zipFile != null) {
				zipFile.close();
			}
		}

		return moduleInfo;
	}

	public Object process() throws Exception {
		File updateDirectoryFile = new File(updateDirectory);
		File catalogFile = new File(updateDirectory, "/catalog.dat");

		if (!catalogFile.exists()) {

			// catalog-File not found
			// Alle Dateien mit .luf im update-Directory aufspüren
			Vector lufFiles = findLufFiles(updateDirectoryFile);

			// A directory with no catalog and no archives is an error. If archives exist but every
			// module is filtered out, the step still succeeds with an empty module list.
			if (lufFiles.isEmpty()) {
				throw new LogoIOException(NO_CATALOG_FILE_FOUND, "No catalog file with update information found");
			} else {
				((UpdateWizardModel) wizardModel).setURL(updateDirectoryFile.toURL().toString());
				((UpdateWizardModel) wizardModel).setAvailableModules(getModules(lufFiles));
			}
		} else {
			BufferedReader br = new BufferedReader(new FileReader(catalogFile));
			StringBuffer catalogInformation = new StringBuffer();
			String currentLine = "";

			// Each line is followed by "\n" when rejoined, so for example the lines a and b become
			// "a\nb\n"; an empty file yields an empty string.
			while ((currentLine = br.readLine()) != null) {
				catalogInformation.append(currentLine);
				catalogInformation.append("\n");
			}
			br.close();

			((UpdateWizardModel) wizardModel).setURL(updateDirectoryFile.toURL().toString());
			((UpdateWizardModel) wizardModel).setCatalogFile(catalogInformation.toString());
			((UpdateWizardModel) wizardModel).parseCatalogFile();
		}

		return Boolean.TRUE;
	}

	/**
	 * Also updates lastDirectory, so the next storeData saves the directory just chosen.
	 */
	public void setUpdateDirectory(String updateDirectory) {
		this.updateDirectory = updateDirectory;
		this.lastDirectory = updateDirectory;
	}

	public void storeData() {
		LogoProperties props = LogoProperties.instance();
		props.setProperty("update.selectUpdateFile.lastDirectory", lastDirectory);
		props.saveProperties();
	}
}
