/*
 * Downloads the files of the modules selected in the update wizard into a temporary folder under
 * Global.PATHBASE, showing byte progress. getProgressInfo builds the progressInfo field that
 * process writes notes and counts into, so it must be called before process. process sets the
 * JVM-wide HTTP proxy properties from the wizard settings, creates the folder, then streams each
 * module's file from the wizard's URL. It also records the folder on each ModuleInfo for later
 * steps. It hands back either Boolean.TRUE or the exception that stopped the download.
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

/**
 * Model, um alle benoetigten Dateien der ausgewaehlten Module vom Server
 * runterzuladen.
 *
 */
public class SelectModulesModel extends WizardPanelModel {

  public static final String UPDATE_TEMP="/updateTemp/";
  public static final String CANT_WRITE="cantWrite";

  protected SelectModulesPanel	selectModulesPanel = new SelectModulesPanel(this);
  protected ProgressInfo     progressInfo;

  /**
   * Erzeuge ein neues SelectModulesModel.
   * @param wizardModel
   */
  public SelectModulesModel(WizardModel wizardModel) {
    super(wizardModel);
    // The integrity check step follows this one in the wizard.
    nextPanelModel = new IntegrityVerificationModel(wizardModel);
  }


  public ProgressInfo getProgressInfo(){
    // Replaces any earlier ProgressInfo on every call, so process reports into the newest one.
    progressInfo = new ProgressInfo();

    Enumeration e = ((UpdateWizardModel)wizardModel).getSelectedModules().elements();
    ModuleInfo modulInfo;

    //Die Größe aller Updatedateien bestimmen
    int overallSize = 0;
    while(e.hasMoreElements()) {
      modulInfo = (ModuleInfo)e.nextElement();
      // The maximum is the sum of the declared sizes; for example, modules of 1000 and 2500 bytes
      // give 3500. A module whose size text could not be parsed adds 0.
      overallSize += modulInfo.getSize();
    }

    progressInfo.setTitle(Language.getString("wizard.update.selectModulesPanel.transferringFiles", "Transferring files"));
    progressInfo.setMin(0);
    progressInfo.setMax(overallSize);

    return progressInfo;
  }


  public WizardInputPanel getWizardInputPanel() {
    return selectModulesPanel;
  }


  public void loadFieldContents() {
    /* tut noch nichts */
  }


  public Object process() throws Exception{
    UpdateWizardModel updateWizardModel = (UpdateWizardModel)wizardModel;

    Properties props = System.getProperties();

    if (updateWizardModel.isUseProxy()) {
      props.setProperty("http.proxyHost", updateWizardModel.getProxyHost());
      props.setProperty("http.proxyPort", updateWizardModel.getProxyPort());
    }
    else {
      // Empty values replace a proxy left over from an earlier run; these system properties apply
      // to the whole JVM.
      props.setProperty("http.proxyHost", "");
      props.setProperty("http.proxyPort", "");
    }

    File destinationPath = new File(Global.PATHBASE+UPDATE_TEMP);

    try {
      destinationPath.mkdirs();
    }
    catch(Exception e) {
      throw new LogoIOException("general IOException", e.getMessage(), destinationPath);
    }

    // counts the bytes of all modules, matching the progress maximum
    int transferredData = 0;

    try {
      // The trailing separator stops a sibling folder whose name merely starts the same way from
      // passing the prefix test below.
      String destinationBase = destinationPath.getCanonicalPath() + File.separator;
      Enumeration e = updateWizardModel.getSelectedModules().elements();
      ModuleInfo moduleInfo;
      while(e.hasMoreElements()) {
        moduleInfo = (ModuleInfo)e.nextElement();

        File destinationFile = new File(destinationPath.getPath()+"/"+moduleInfo.getFilename());
        // A filename such as "../x.jar" resolves outside the temporary folder and is refused
        // before anything is fetched or written.
        if (!destinationFile.getCanonicalPath().startsWith(destinationBase)) {
          throw new LogoIOException(CANT_WRITE,
                                    "Can't write:\n"+destinationFile.getPath(),
                                    destinationFile);
        }

        URL sourceURL = new URL(updateWizardModel.getURL()+"/"+moduleInfo.getFilename());
        BufferedInputStream bis = new BufferedInputStream(sourceURL.openStream());


        FileOutputStream fos   = null;

        try {
          fos = new FileOutputStream(destinationFile);
        }
        catch (IOException ioe) {
          throw new LogoIOException(CANT_WRITE,
                                    "Can't write:\n"+destinationFile.getPath(),
                                    destinationFile);
        }

        byte[] data = new byte[8192];
        int readBytes = 0;


        progressInfo.setNote(Language.getString("wizard.update.selectModulesPanel.copying", "copying")+" "+moduleInfo.getFilename());

        while ((readBytes = bis.read (data)) != -1) {
          fos.write(data, 0, readBytes);
          // Counts bytes actually read, so the progress bar can end above or below the maximum
          // when declared sizes differ from real ones.
          transferredData += readBytes;
          progressInfo.setCurrent(transferredData);
        }

        // set the source diretory of the downloaded files
        moduleInfo.setLocalSourceDirectory(destinationPath.getAbsolutePath());

        fos.close();
        bis.close();
      }
    }
    catch(Exception e) {
      // Failures are handed back as the result rather than thrown, so the caller must check
      // whether it got Boolean.TRUE.
      return e;
    }
    return Boolean.TRUE;
  }
}
