package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
<p>
This model is used by the wizard to show and control the data of the
SelectUpdateFilesPanel.
<p>
*/

public class SelectUpdateFilesModel extends WizardPanelModel
{
/**
 * This runs before the constructor body, so the panel gets a model whose nextPanelModel is not set
 * yet.
 */
protected SelectUpdateFilesPanel selectUpdateFilePanel = new SelectUpdateFilesPanel(this);
protected ProgressInfo progressInfo;
protected Vector selectedModules;

/**
 * Fehler, daß ein Problem beim Schreiben auftrat.
 */
public static final String CANT_WRITE = "cantWrite";

/**
 * Verzeichnis, das zuletzt ausgewählt wurde.
 */
protected String lastDirectory;

/**
 * Dateiname der Moduldatei im ZIP-Archiv
 **/
public static final String MODULE_INFO_FILENAME = "moduleinfo.dat";

public SelectUpdateFilesModel(WizardModel wizardModel)
{
    super(wizardModel);
    nextPanelModel = new IntegrityVerificationModel(wizardModel);
}


/**
 * Returns the last selected directory.
 * @return java.lang.String
 */
public String getLastDirectory()
{
  return lastDirectory;
}

/**
 * Prepares the progress info for copying the selected modules.
 */
public ProgressInfo getProgressInfo()
{
    // process() writes its progress into this field. getProgressInfo must therefore run before
    // process, or process fails on a null progressInfo.
    progressInfo = new ProgressInfo();
    Enumeration e = ((UpdateWizardModel)wizardModel).getSelectedModules().elements();
    int transferSize = 0;
    while (e.hasMoreElements())
    {
        // The maximum is the sum of all module sizes. For example, sizes 1000 and 2500 give a
        // maximum of 3500.
        transferSize += ((ModuleInfo)e.nextElement()).getSize();
    }
    // set values
    progressInfo.setTitle(Language.getString("wizard.update.selectModulesPanel.copying", "copying files..."));
    progressInfo.setMin(0);
    progressInfo.setMax(transferSize);
  return progressInfo;
}


/**
 * Returns the selectedModules.
 * @return Vector selectedModules
 */
public Vector getSelectedModules()
{
    return selectedModules;
}



/**
 * Returns the panel of this model.
 */
public WizardInputPanel getWizardInputPanel()
{
    return selectUpdateFilePanel;
}

/**
 * Process errors are not reported here.
 * @param e Exception
 */

public void handleProcessException(Exception e)
{

}

/**
 * Loads the last selected directory from the properties.
 */
public void loadData()
{
  LogoProperties props = LogoProperties.instance();
  lastDirectory = props.getProperty("update.selectUpdateFile.lastDirectory");
}




/**
 * Parst die ZIP-Datei nach dem enthaltenen ModuleInfo-file
 * und setzt das Modulinfoobjekt zusammen
 **/
public ModuleInfo parseFile(File file) throws Exception
{
    ModuleInfo moduleInfo 	= null;
    BufferedReader br    	= null;
    try
    {
        ZipFile zipFile = new ZipFile(file);
        // If the archive has no moduleinfo.dat, getEntry returns null and getInputStream throws.
        ZipEntry moduleInfoEntry = zipFile.getEntry(MODULE_INFO_FILENAME);
        br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(moduleInfoEntry)));
        String line = null;
        // skip comment lines
        while ((line = br.readLine())!= null && line.startsWith("#"));
        if (line == null)
        {
            throw new IOException("No moduleinfo found.");
        }
        moduleInfo = new ModuleInfo(line);
        // This stores the archive's own path, and process() opens that path as the source file.
        moduleInfo.setLocalSourceDirectory(file.getAbsolutePath());
    }
    catch (Exception e)
    {
        throw e;
    }
    finally
    {
        if (br != null) br.close();
    }
    return moduleInfo;
}

/**
 * Reads the module infos of the selected update files.
 */
public void prepareData()
{

    Vector lufFiles = ((UpdateWizardModel)wizardModel).getSelectedUpdateFiles();
    // With no update files the previous selectedModules stay unchanged.
    if (lufFiles == null || lufFiles.isEmpty()) return;
    selectedModules = new Vector();
    Enumeration e = lufFiles.elements();
    while (e.hasMoreElements())
    {
        try
        {
            // A file that cannot be parsed is left out without a message.
            selectedModules.add(parseFile((File)e.nextElement()));
        }
        catch (Exception ex)
        {

        }
    }
}


/**
 * Verarbeitet die Daten des Panels
 */
public Object process() throws Exception
{
    UpdateWizardModel updateWizardModel = (UpdateWizardModel)wizardModel;
    // get directory for storing the files
    File destinationPath = new File(Global.PATHBASE + "/updateTemp/");
    //  Dateien kopieren
    int transferredData 			= 0;
    BufferedInputStream bis			= null;
    FileOutputStream fos			= null;
    try
    {
		Enumeration e = updateWizardModel.getSelectedModules().elements();
		while (e.hasMoreElements())
		{
			ModuleInfo moduleInfo = (ModuleInfo)e.nextElement();
			File sourceFile = new File(moduleInfo.getLocalSourceDirectory());
			FileInputStream fis = new FileInputStream(sourceFile);
			bis = new BufferedInputStream(fis);
			File destinationFile = new File(destinationPath.getPath() + "/" +
					moduleInfo.getFilename());
			// The module file name comes from the archive. A name such as "../x" that resolves
			// outside updateTemp is rejected before anything is written.
			if (!isInsideDirectory(destinationPath, destinationFile))
			{
				throw new IOException("Invalid module file name: " + moduleInfo.getFilename());
			}
			// Create directory
		    destinationPath.mkdirs();
			try
			{
				// This stream is replaced for every module. The close below must happen before the
				// next one is opened.
				fos = new FileOutputStream(destinationFile);
			}
		    catch (IOException ioe)
			{
		        // The message is the CANT_WRITE constant, so a caller can recognise a write
		        // failure by comparing the text.
		        throw new IOException(CANT_WRITE);
			}
		    byte[] data = new byte[8192];
		    int readBytes = 0;
			// Aktualisiere den Progressbalken
			progressInfo.setNote(Language.getString("wizard.update.selectModulesPanel.copying",
																			"copying") + moduleInfo.getFilename());
			while ((readBytes = bis.read(data)) != -1)
			{
				fos.write(data, 0, readBytes);
				transferredData += readBytes;

				// Aktualisiere den Progressbalken
				progressInfo.setCurrent(transferredData);
			}
			bis.close();
			// The streams are set to null so the finally block does not close them a second time.
			bis = null;
			fos.close();
			fos = null;
			// Weise das neue Verzeichnis der Datei zu
			moduleInfo.setLocalSourceDirectory(destinationPath.getAbsolutePath());
		}
    }
    catch (Exception e)
    {
    	throw e;
    }
    finally
    {
		// die FileStreams schließen
		if (bis != null) bis.close();
		if (fos != null) fos.close();
	}
	// Say "everything is ok"
    return Boolean.TRUE;
}


/**
 * Checks whether the given file lies inside the given directory.
 */
private static boolean isInsideDirectory(File directory, File file) throws IOException
{
    String base = directory.getCanonicalPath();
    // The trailing separator keeps a sibling directory from matching. "/a/updateTempX" must not
    // pass as inside "/a/updateTemp".
    if (!base.endsWith(File.separator)) base = base + File.separator;
    // Canonical paths resolve ".." and links before the prefix is compared.
    return file.getCanonicalPath().startsWith(base);
}


/**
 * Sets the last selected directory.
 */
public void setLastDirectory(String newLastDirectory)
{
  lastDirectory = newLastDirectory;
}


/**
 * Sets the selectedModules here and in the wizard model.
 * @param newSelectedModules The selectedModules to set
 */
public void setSelectedModules(Vector newSelectedModules)
{
	// This keeps this model and the wizard model pointing at the same list.
	selectedModules = newSelectedModules;
    ((UpdateWizardModel)wizardModel).setSelectedModules(newSelectedModules);
}


/**
 * Stores the last selected directory in the properties.
 */
public void storeData()
{
  LogoProperties props = LogoProperties.instance();
  props.setProperty("update.selectUpdateFile.lastDirectory", lastDirectory);
  props.saveProperties();
}
}
