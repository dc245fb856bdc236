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
 * Wizard step that copies the selected module files into updateTemp under Global.PATHBASE. It is
 * followed by ExtractingFilesModel.
 */
public class SelectUpdateFilesModel extends WizardPanelModel
{
  protected SelectUpdateFilesPanel selectUpdateFilePanel = new SelectUpdateFilesPanel(this);
  protected ProgressInfo progressInfo;
  protected Vector selectedModules;

  /**
   * Message of the exception thrown when a destination file cannot be written.
   */
  public static final String CANT_WRITE = "cantWrite";

  protected String lastDirectory;

  public static final String MODULE_INFO_FILENAME = "moduleinfo.dat";
  public SelectUpdateFilesModel(WizardModel wizardModel)
  {
    super(wizardModel);
    nextPanelModel = new ExtractingFilesModel(wizardModel);

  }
  /**
   * Gets the lastDirectory property (java.lang.String) value.
   * @return The lastDirectory property value.
   * @see #setLastDirectory
   */
  public String getLastDirectory()
  {
    return lastDirectory;
  }
  /**
   * Sets up the progressInfo property for copying the selected modules.
   * @return always null.
   */
  public ProgressInfo getProgressInfo()
  {
    // process writes to the progressInfo created here, so this has to run first. The maximum is
    // the sum of getSize() over the selected modules, e.g. 1200 + 800 gives 2000.
    progressInfo = new ProgressInfo();
    Enumeration e = ((UpdateWizardModel) wizardModel).getSelectedModules().elements();
    int transferSize = 0;
    while (e.hasMoreElements())
    {
      transferSize += ((ModuleInfo) e.nextElement()).getSize();
    }
    progressInfo.setTitle(Language.getString("wizard.update.selectModulesPanel.copying", "copying files..."));
    progressInfo.setMin(0);
    progressInfo.setMax(transferSize);
    return null;
  }
  /**
   * Gets the selectedModules property (java.util.Vector) value.
   * @return The selectedModules property value.
   * @see #setSelectedModules
   */
  public Vector getSelectedModules()
  {
    return selectedModules;
  }
  /**
   * Gets the wizardInputPanel property (DE.allevel.ad.logo.dialog.wizard.WizardInputPanel) value.
   * @return The wizardInputPanel property value.
   */
  public WizardInputPanel getWizardInputPanel()
  {
    return selectUpdateFilePanel;
  }
  /**
   * Handles the typical exceptions which might occur during process() call in panel model.
   * They are ignored here.
   */
  public void handleProcessException(Exception e)
  {

  }
  public void loadData()
  {
    LogoProperties props = LogoProperties.instance();
    // Same property key as SelectUpdateDirectoryModel, so both share one remembered directory.
    lastDirectory = props.getProperty("update.selectUpdateFile.lastDirectory");
  }
  /** 
   * Reads relevant informations from a file into a ModuleInfo object.
   * @param file parmeter must be an ZIP file containing the module information (moduleinfo.dat).
   * The first line of that entry which is not a comment holds the module information.
   */
  public ModuleInfo parseFile(File file) throws Exception
  {
    ModuleInfo moduleInfo = null;
    BufferedReader br = null;
    try
    {
      ZipFile zipFile = new ZipFile(file);
      ZipEntry moduleInfoEntry = zipFile.getEntry(SelectUpdateFilesModel.MODULE_INFO_FILENAME);
      br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(moduleInfoEntry)));
      String line = null;
      // skip comments
      while ((line = br.readLine()) != null && line.startsWith("#"))
      {
      }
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
      if (br != null)
        br.close();
    }
    return moduleInfo;
  }
  public void prepareData()
  {
    // get list of selected luf files
    Vector lufFiles = ((UpdateWizardModel) wizardModel).getSelectedUpdateFiles();
    // A null or empty list leaves any previous selectedModules untouched.
    if (lufFiles == null || lufFiles.isEmpty())
      return;
    // Files that fail to parse are skipped, so this can end up shorter than lufFiles.
    selectedModules = new Vector();
    Enumeration e = lufFiles.elements();
    while (e.hasMoreElements())
    {
      try
      {
        selectedModules.add(this.parseFile((File) e.nextElement()));
      }
      catch (Exception ex)
      {
      }
    }
  }
  /** 
   * Copies the files of the selected modules into the temporary update directory and keeps the
   * progress info up to date. Afterwards the modules refer to that directory.
   * @return Boolean.TRUE when all files were copied.*/
  public Object process() throws Exception
  {
    UpdateWizardModel updateWizardModel = (UpdateWizardModel) wizardModel;
    File destinationPath = new File(Global.PATHBASE + "/updateTemp/");
    // A running total across all modules, never reset per file. Progress therefore climbs toward
    // the summed maximum.
    int transferredData = 0;

    BufferedInputStream bis = null;
    FileOutputStream fos = null;
    try
    {
      Enumeration e = updateWizardModel.getSelectedModules().elements();
      while (e.hasMoreElements())
      {
        ModuleInfo moduleInfo = (ModuleInfo) e.nextElement();
        File sourceFile = new File(moduleInfo.getLocalSourceDirectory());
        FileInputStream fis = new FileInputStream(sourceFile);
        bis = new BufferedInputStream(fis);
        // The destination keeps the source file name. Two modules with the same name write to the
        // same file.
        File destinationFile = new File(destinationPath.getPath() + "/" + moduleInfo.getFilename());
        // create directories if necessary
        destinationPath.mkdirs();
        try
        {
          fos = new FileOutputStream(destinationFile);
        }
        // report a destination file that cannot be written
        catch (java.io.IOException ioe)
        {
          // Any failure to open the destination becomes an IOException with message CANT_WRITE,
          // and the original cause is not kept.
          throw new java.io.IOException(CANT_WRITE);
        }
        byte[] data = new byte[8192];
        int readBytes = 0;

        progressInfo.setNote(Language.getString("wizard.update.selectModulesPanel.copying", "copying") +
            moduleInfo.getFilename());

        while ((readBytes = bis.read(data)) != -1)
        {
          fos.write(data, 0, readBytes);
          transferredData += readBytes;
          progressInfo.setCurrent(transferredData);
        }
        // Streams are closed and set to null so the finally block only closes streams left open by
        // a failure.
        bis.close();
        bis = null;
        fos.close();
        fos = null;
        // From here on the module refers to the updateTemp directory rather than its source file.
        moduleInfo.setLocalSourceDirectory(destinationPath.getAbsolutePath());
      }
    }
    catch (Exception e)
    {
      throw(e); 
    }
    finally
    {
      if (bis != null)
        bis.close();
      if (fos != null)
        fos.close();
    }
    return Boolean.TRUE;
  }
  /**
   * Sets the lastDirectory property (java.lang.String) value.
   * @param newLastDirectory The new value for the property.
   * @see #getLastDirectory
   */
  public void setLastDirectory(String newLastDirectory)
  {
    lastDirectory = newLastDirectory;
  }
  /**
   * Sets the selectedModules property (java.util.Vector) value, also in the wizard model.
   * @param newSelectedModules The new value for the property.
   * @see #getSelectedModules
   */
  public void setSelectedModules(Vector newSelectedModules)
  {
    // Keeps this field and the wizard model's selection in sync.
    selectedModules = newSelectedModules;
    ((UpdateWizardModel) wizardModel).setSelectedModules(newSelectedModules);
  }
  public void storeData()
  {
    LogoProperties props = LogoProperties.instance();
    props.setProperty("update.selectUpdateFile.lastDirectory", lastDirectory);
    props.saveProperties();
  }
}
