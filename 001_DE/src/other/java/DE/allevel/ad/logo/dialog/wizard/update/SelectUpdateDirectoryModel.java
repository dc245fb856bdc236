package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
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

/**
 * Wizard step that reads the chosen update directory into the UpdateWizardModel, either from a
 * catalog file or from the .luf files found in that directory.
 */
public class SelectUpdateDirectoryModel extends WizardPanelModel
{
  protected SelectUpdateDirectoryPanel selectUpdateDirectoryPanel = new SelectUpdateDirectoryPanel(this);
  protected String lastDirectory;
  protected String updateDirectory;
  public static final String NO_CATALOG_FILE_FOUND = "not catalog file found";  
  protected SelectUpdateFilesModel selectUpdateFileModel;
  protected SelectModulesModel selectModulesModel;

  public SelectUpdateDirectoryModel(WizardModel wizardModel)
  {
    super(wizardModel);
    selectModulesModel = new SelectModulesModel(wizardModel);
    selectUpdateFileModel = new SelectUpdateFilesModel(wizardModel);
    // Both follow-up models are built here, but only the modules step is chained as the next
    // panel.
    nextPanelModel = selectModulesModel;
  }
  /**
   * Directory is scanned for all .LUF files and these files are returned as Vector of File objects.
   */
  protected Vector findLufFiles(File updateDirectory)
  {
    Vector lufFiles = new Vector();
    File[] files = updateDirectory.listFiles();
    if (files == null)
      return lufFiles;
    for (int i = 0; i < files.length; i++)
    {
      // Names are compared in lower case, so "A.LUF" and "b.Luf.Zip" both match. The test looks
      // only at the name, so an entry of any kind with such an ending is collected.
      if (files[i].getName().toLowerCase().endsWith(".luf") || files[i].getName().toLowerCase().endsWith(".luf.zip"))
        lufFiles.add(files[i]);
    }
    return lufFiles;
  }
  /**
   * Gets the lastDirectory property (java.lang.String) value.
   * @return The lastDirectory property value.
   */
  public String getLastDirectory()
  {
    return lastDirectory;
  }
  /** 
   * For all .LUF files given as argument all relevant module informations are read and
   * collected into a vector of ModuleInfo objects. Only modules applicable to the current
   * program version are kept; unreadable files are skipped.
   * This vector is returned.
   */
  public Vector getModules(Vector lufFiles)
  {
    Enumeration e = lufFiles.elements();
    Vector modules = new Vector();
    ModuleInfo module = null;
    File lufFile = null;
    while (e.hasMoreElements())
    {
      lufFile = (File) e.nextElement();
      // Any exception while reading or checking one file drops only that file. The returned vector
      // may therefore be empty.
      try
      {
        module = this.parseFile(lufFile);
        module.setFilename(lufFile.getName());        
        Version currentProgramVersion = Version.getCurrentVersion();
        // compareTo below 1 means "not after" and above -1 means "not before". A module is kept
        // when validFrom <= current <= validTo, with both bounds inclusive, and
        // applicableToVersion also accepts it. Example: from 2.0 to 3.0 keeps the module at
        // current 3.0.
        if (module.validFromVersion.compareTo(currentProgramVersion) < 1 && 
            module.validToVersion.compareTo(currentProgramVersion) > -1 &&
            module.applicableToVersion(currentProgramVersion) )
          modules.add(module);
      }
      catch (Exception ex)
      {
      }
    }
    
    return modules;
  }
  /**
   * Gets the updateDirectory property (java.lang.String) value.
   * @return The updateDirectory property value.
   * @see #setUpdateDirectory
   */
  public String getUpdateDirectory()
  {
    return updateDirectory;
  }
  /**
   * Gets the wizardInputPanel property (DE.allevel.ad.logo.dialog.wizard.WizardInputPanel) value.
   * @return The wizardInputPanel property value.
   */
  public WizardInputPanel getWizardInputPanel()
  {
    return selectUpdateDirectoryPanel;
  }
  public void loadData()
  {
    LogoProperties props = LogoProperties.instance();
    lastDirectory = props.getProperty("update.selectUpdateFile.lastDirectory");
  }
  /** 
   * Reads relevant informations from a file into a ModuleInfo object.
   * @param file parameter must be an ZIP file containing the module information (moduleinfo.dat).
   * The first line of that entry which is not a comment holds the module information.
   */
  protected ModuleInfo parseFile(File file) throws Exception
  {
    ModuleInfo moduleInfo = null;
    BufferedReader br = null;
    ZipFile zipFile = null;
    try
    {
      zipFile = new ZipFile(file);
      ZipEntry moduleInfoEntry = zipFile.getEntry(SelectUpdateFilesModel.MODULE_INFO_FILENAME);
      br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(moduleInfoEntry)));
      String line = null;
      // skip comments
      while ((line = br.readLine()) != null && line.startsWith("#"))
      {
      }
      // Reached when the entry is empty or holds only "#" lines.
      if (line == null)
        throw new IOException("No moduleinfo found.");
      moduleInfo = new ModuleInfo(line);
      moduleInfo.setLocalSourceDirectory(file.getAbsolutePath());
    }
    catch (Exception e)
    {
      throw(e);
    }
    finally
    {
      // The reader is closed before the zip file whose entry stream it wraps.
      if (br != null)
        br.close();
      if (zipFile != null)
        zipFile.close();
    }
    
    return moduleInfo;
  }
  public Object process() throws Exception
  {
    File updateDirectoryFile = new File(updateDirectory);
    // File(parent, child) resolves the leading slash inside updateDirectory, so this names
    // catalog.dat in that directory.
    File catalogFile = new File(updateDirectory, "/catalog.dat");
    
    // if there is a catalog file, we assume that this is something new
    // and handle it properly. otherwise, we will use the "classic" way
    // of reading in all the files.
    // catalog file is expected as text file
    if (catalogFile.exists())
    {
      BufferedReader br = new BufferedReader(new FileReader(catalogFile));
      StringBuffer catalogInformation = new StringBuffer();
      String currentLine = "";
      while ((currentLine = br.readLine()) != null)
      {
        catalogInformation.append(currentLine);
        catalogInformation.append("\n");
      }
      br.close();
      // set URL in modal input model
      ((UpdateWizardModel) wizardModel).setURL(updateDirectoryFile.toURL().toString());
      ((UpdateWizardModel) wizardModel).setCatalogFile(catalogInformation.toString());
      ((UpdateWizardModel) wizardModel).parseCatalogFile();
    }
    else
    {
      Vector lufFiles = this.findLufFiles(updateDirectoryFile);
      // The NO_CATALOG_FILE_FOUND type is what SelectUpdateDirectoryPanel.handleProcessException
      // matches to show its "no updates" message. It is thrown only when there is neither a
      // catalog nor any .luf file.
      if (lufFiles.isEmpty())
        throw new LogoIOException(NO_CATALOG_FILE_FOUND, "No catalog file with update information found");
      // set URL in modal input model
      ((UpdateWizardModel) wizardModel).setURL(updateDirectoryFile.toURL().toString());
      // set modules in modal input model
      ((UpdateWizardModel) wizardModel).setAvailableModules(this.getModules(lufFiles));
    }

    return Boolean.TRUE;
  }
  /** 
   * Sets the updateDirectory property (java.lang.String) value, which also becomes the last directory.
   * @param newUpdateDirectory The new value for the property.
   * @see #getUpdateDirectory
   */
  public void setUpdateDirectory(String newUpdateDirectory)
  {
    updateDirectory = newUpdateDirectory;
    // Keeps lastDirectory in step, so storeData persists the directory just used.
    lastDirectory = newUpdateDirectory;
  }
  public void storeData()
  {
    LogoProperties props = LogoProperties.instance();
    // SelectUpdateFilesModel uses the same key, so both models share one remembered directory.
    props.setProperty("update.selectUpdateFile.lastDirectory", lastDirectory);
    props.saveProperties();
  }
}
