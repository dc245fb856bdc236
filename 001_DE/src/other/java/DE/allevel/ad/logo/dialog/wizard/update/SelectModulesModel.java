/*
 * Downloads each module the user selected in the update wizard from the update URL into a
 * temporary folder and reports byte progress while doing so. getProgressInfo totals the selected
 * module sizes into a fresh ProgressInfo. process then uses that same object for its progress, so
 * getProgressInfo must run first. Each saved file's directory is recorded on its ModuleInfo, which
 * the next step, ExtractingFilesModel, receives through the shared wizard model.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class SelectModulesModel extends WizardPanelModel {

	protected SelectModulesPanel selectModulesPanel = new SelectModulesPanel(this);
	protected ProgressInfo progressInfo;

	/**
	 * Download directory for the selected modules, relative to Global.PATHBASE.
	 */
	public static final String UPDATE_TEMP = "/updateTemp/";
	public static final String CANT_WRITE = "cantWrite";

	public SelectModulesModel(WizardModel wizardModel) {
		super(wizardModel);
		nextPanelModel = new ExtractingFilesModel(wizardModel);
	}

	/**
	 * Creates a new ProgressInfo on each call, replacing the object that process updates.
	 */
	public ProgressInfo getProgressInfo() {
		// get overall filesize of selected modules
		progressInfo = new ProgressInfo();
		Enumeration e = ((UpdateWizardModel) wizardModel).getSelectedModules().elements();
		int overallSize = 0;
		while (e.hasMoreElements()) {
			ModuleInfo modulInfo = (ModuleInfo) e.nextElement();
			// Example: modules of size 1000 and 500 give a bar range of 0 to 1500.
			overallSize += modulInfo.getSize();
		}
		
		progressInfo.setTitle(Language.getString("wizard.update.selectModulesPanel.transferringFiles", "Transferring files"));
		progressInfo.setMin(0);
		progressInfo.setMax(overallSize);
		
		return progressInfo;	
	}

	/**
	 * Returns the wizardInputPanel.
	 * @return DE.allevel.ad.logo.dialog.wizard.WizardInputPanel
	 */
	public WizardInputPanel getWizardInputPanel() {
		return selectModulesPanel;
	}

	/**
	 * Load the input panel content from model data.
	 * This implementation does nothing.
	 */
	public void loadFieldContents() {
	}

	/**
	 * Downloads the selected modules into the update directory.
	 * @return Boolean.TRUE on success, otherwise the exception that occurred
	 */
	public Object process() throws Exception {

		UpdateWizardModel updateWizardModel = (UpdateWizardModel) wizardModel;
		// These are JVM-wide system properties, so they affect later HTTP connections made
		// anywhere in the program, not just these downloads.
		Properties props = System.getProperties();
		if (updateWizardModel.isUseProxy()) {
			props.setProperty("http.proxyHost", updateWizardModel.getProxyHost());
			props.setProperty("http.proxyPort", updateWizardModel.getProxyPort());
		} else {
			props.setProperty("http.proxyHost", "");
			props.setProperty("http.proxyPort", "");
		}

		File destinationPath = new File(Global.PATHBASE + UPDATE_TEMP);
		int transferredData;
		try {
			destinationPath.mkdirs();
			transferredData = 0;
		} catch (Exception e) {
			// Problems creating the folder are thrown, unlike download errors, which process
			// returns as its result.
			throw new LogoIOException("general IOException", e.getMessage(), destinationPath);
		}
		try {

			// download each selected module
			Enumeration e = updateWizardModel.getSelectedModules().elements();
			while (e.hasMoreElements()) {
				// read file
				ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();
				// Every module is fetched from the wizard's base URL joined by "/" to the module's
				// file name.
				URL sourceURL = new URL(updateWizardModel.getURL() + "/" + moduleInfo.getFilename());
				BufferedInputStream bis = new BufferedInputStream(sourceURL.openStream());
				// write file
				File destinationFile = new File(destinationPath.getPath() + "/" + moduleInfo.getFilename());
				// The filename comes from update data, so a name like "../x.luf" could resolve
				// outside updateTemp. Such a file is refused before anything is written.
				if (!isInsideDirectory(destinationPath, destinationFile)) {
					bis.close();
					throw new LogoIOException(CANT_WRITE, "Can't write:\n" + destinationFile.getPath(), destinationFile);
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(destinationFile);
				} catch (IOException ioe) {
					throw new LogoIOException(CANT_WRITE, "Can't write:\n" + destinationFile.getPath(), destinationFile);
				}

				byte[] data = new byte[8192];
				int readBytes = 0;
				progressInfo.setNote(Language.getString("wizard.update.selectModulesPanel.copying", "copying") +" "+moduleInfo.getFilename());
				while ((readBytes = bis.read(data)) != -1) {
					fos.write(data, 0, readBytes);
					// The count keeps growing across modules, so progress matches the overall
					// total set in getProgressInfo.
					transferredData += readBytes;
					progressInfo.setCurrent(transferredData);
				}
				// Marks where the downloaded file now lives for later steps.
				moduleInfo.setLocalSourceDirectory(destinationPath.getAbsolutePath());

				fos.close();
				bis.close();
			}

 		} catch (Exception e) {
			// The exception is returned, not thrown, so callers must check whether the result is
			// Boolean.TRUE.
			return e;
		}

		return Boolean.TRUE;
	}

	/**
	 * Returns true if the file lies within the given directory.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		// The trailing separator stops a sibling such as "updateTempX" from passing the prefix
		// test against "updateTemp".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		// Canonical paths resolve ".." and links before the comparison.
		return file.getCanonicalPath().startsWith(basePath);
	}
}
