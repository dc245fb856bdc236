/*
 * Saves a network project on a Swing background thread. It clears a temporary project directory,
 * writes the project XML and each Logo device's diagram file into it, and zips them to the target
 * path. After a successful save it either renames the project tree's root node or, when closing,
 * hands the model to closeAndCreateProject. The close and save-as flags are read once from the
 * progress indicator. Any exception turns the result string into "false"; I/O errors show a
 * dialog, and unsupported devices either rethrow or start the save-as action.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.SaveNetProgressIndicator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZipUnzip;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SaveProjectWorker extends SwingWorker<String, Object> {
    private ProgressIndicator progressIndicator;
    private NetworkDrawingEditor netProject;
    private ProjectFile projectFile;
    /**
     * When true, a successful save hands the model to closeAndCreateProject instead of updating
     * the tree, and a DeviceNotSupportException is rethrown rather than handled.
     */
    private boolean isCloseProject;
    /**
     * When true, diagrams are written or copied into the temporary device directories, the project
     * takes the file name as its name, and the file is recorded as last opened.
     */
    private boolean isSaveAs;

    public SaveProjectWorker(ProgressIndicator progressIndicator, NetworkDrawingEditor netProject,
            ProjectFile projectFile) {
        this.progressIndicator = progressIndicator;
        this.netProject = netProject;
        this.projectFile = projectFile;
        // The indicator must be a SaveNetProgressIndicator; any other ProgressIndicator makes this
        // cast throw ClassCastException before the worker exists.
        this.isCloseProject = ((SaveNetProgressIndicator)progressIndicator).isCloseProject();
        this.isSaveAs = ((SaveNetProgressIndicator)progressIndicator).isSaveAs();
    }

    @Override
    protected String doInBackground() throws Exception {
        long start = System.currentTimeMillis();
        System.out.println("Start save: " + start);

        progressIndicator.setMinimum(0);
        progressIndicator.setMaximum(100);
        this.progressIndicator.setVisible(true);

        progressIndicator.setNote(progressIndicator.getNote());
        boolean result = true;
        try {
            // saveProject throws on every failure it detects, so the tree update or project close
            // below runs only after the zip has been written.
            this.saveProject(netProject, projectFile);

            if (!this.isCloseProject) {
                NetworkDrawing netDrawing = netProject.drawing();
                NetworkModel wdNet = netDrawing.getNetworkModel();
                String projectName = wdNet.getProjectName();
                NetworkProjectTreeTool netProjectTreeTool = NetworkProject.getInstance().getNetworkProjectTreeTool();
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)netProjectTreeTool.getNetworkProjectTree()
                        .getModel().getRoot();
                // Setting the user object alone does not refresh the tree; nodeChanged notifies
                // the model's listeners so the root label is redrawn with the new name.
                rootNode.setUserObject(projectName);
                ((DefaultTreeModel)netProjectTreeTool.getNetworkProjectTree().getModel()).nodeChanged(rootNode);
            } else {
                NetworkDrawing netDrawing = netProject.drawing();
                NetworkModel wdNet = netDrawing.getNetworkModel();
                NetworkProject.getInstance().closeAndCreateProject(wdNet);
            }

            long end = System.currentTimeMillis();
            System.out.println("Finish save: " + end);
            System.out.println("Total cost: " + (end - start));
        } catch (Exception exp) {
            result = false;
            if (exp instanceof DeviceNotSupportException) {
                handleDeviceNotSupportException((DeviceNotSupportException)exp);
            } else if ((exp instanceof FileNotFoundException) || (exp instanceof IOException)) {
                String errorMsg = Language.getString("error.saveFile", "Error saving file: ") + "\n" + exp.getMessage();
                cancel(true);
                // done() is called directly so the progress indicator is disposed before the modal
                // error dialog appears.
                done();
                new LogoError(Application.getInstance().getApplicationSurface(), errorMsg).display();
            }
        }
        // The result reaches get() as the string "true" or "false".
        return String.valueOf(result);
    }

    /**
     * When closing, the exception is rethrown out of doInBackground, so get() reports it as an
     * ExecutionException. Otherwise the save is cancelled, the indicator disposed, and the save-as
     * action run so another target can be chosen.
     */
    private void handleDeviceNotSupportException(DeviceNotSupportException exp) throws Exception {
        if (this.isCloseProject) {
            throw exp;
        } else {
            cancel(true);
            done();
            LogoAction netPropertyAction = netProject.getActionFactory().getAction(
                    "DE.allevel.ad.pdraw.action.SaveDrawingAsAction");
            netPropertyAction.doIt();
        }
    }

    /**
     * The steps run in a fixed order: prepare the temporary directory, store the XML, save
     * diagrams, zip, then update the model. The model's file, name and modified flags change only
     * after the zip call returns.
     */
    private void saveProject(NetworkDrawingEditor netProject, ProjectFile projectFile) throws Exception {
        NetworkDrawing netDrawing = netProject.drawing();
        NetworkModel wdNet = netDrawing.getNetworkModel();
        // Read before setProjectFile replaces it, because the rename test below needs the previous
        // file.
        File oldProjectFile = wdNet.getProjectFile();

        String projectFileName = projectFile.getProjectFileName();
        File tempProjectDir = ProjectFile.getProjectTmpDir(projectFileName);
        this.prepareDiskFiles(tempProjectDir, wdNet);

        // mkdir may have failed. Nothing is written, and the method throws so the caller does not
        // treat the project as saved.
        if (!tempProjectDir.exists()) {
            String errorMsg = Language.getString("msg.rename.invalidFileName", "The file name is invalid.");
            new LogoError(Application.getInstance().getApplicationSurface(), errorMsg).display();
            throw new Exception(errorMsg);
        }

        NetworkProjectXMLHandlerProxy projectXMLHandlerProxy = new NetworkProjectXMLHandlerProxy();
        String projectXmlFileName = ProjectFile.getProjectXMLFileName(tempProjectDir, projectFileName);
        projectXMLHandlerProxy.storeNetworkProject(netProject, projectFile.getProjectVersion(), projectXmlFileName);

        List<File> projectFiles = this.saveDiagramFiles(wdNet, tempProjectDir, this.isSaveAs);
        // The XML is added after the diagram files, so it is part of the same zip.
        projectFiles.add(new File(projectXmlFileName));
        ZipUnzip.zipNetworkProject(projectFiles, projectFile.getProjectAbsolutePath(), false);

        wdNet.setProjectFile(projectFile.getProjectFile());
        // An untitled project still named "Project" takes the file name, for example "Plant" after
        // saving as Plant. Save-as always renames. A named project saved in place keeps its name.
        if (((oldProjectFile instanceof UntitledFile) && ("Project".equals(wdNet.getProjectName()))) || this.isSaveAs) {
            wdNet.setProjectName(projectFileName);
        }
        
        
		// Clears the modified flag on the network drawing and on every view of the "Project" MDI
		// manager. Each view is cast to LogoDrawingView.
		netDrawing.setModified(false);
		Vector views = (Vector) Application.getInstance().getMDIManager("Project").getViews();
		for (Iterator iterator = views.iterator(); iterator.hasNext();) {
			LogoDrawingView view = (LogoDrawingView) iterator.next();
			view.drawing().setModified(false);
		}

        if (this.isSaveAs) {
            Application.getInstance().setLastOpenedFile(projectFile.getProjectFile());
        }
    }

    /**
     * Creates the temporary directory if it is missing. Otherwise it deletes each subdirectory
     * whose name matches no LogoDevice name. Plain files at the top level are left alone, and
     * File.delete removes only empty directories.
     */
    private void prepareDiskFiles(File tempProjectDir, NetworkModel wdNet) {
        if (!tempProjectDir.exists()) {
            // mkdir does not create parent directories, and its result is ignored here;
            // saveProject checks exists() afterwards.
            tempProjectDir.mkdir();
        } else {
            File[] files = tempProjectDir.listFiles();
            if (files != null) {
                for (File eachFile : files) {
                    if (eachFile.isDirectory()) {
                        boolean toDelete = true;
                        for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
                            if (!(device instanceof LogoDevice)) {
                                continue;
                            }
                            LogoDevice logoDevice = (LogoDevice)device;
                            if (logoDevice.getName().equals(eachFile.getName())) {
                                toDelete = false;
                                break;
                            }
                        }
                        if (toDelete) {
                            eachFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each LogoDevice gets a directory named by its ID under the temporary directory. Its diagram
     * path comes from the loaded drawing if one is set, or from the stored file name if not.
     * Devices of other types add no files.
     */
    private List<File> saveDiagramFiles(NetworkModel wdNet, File tempProjectDir, boolean isSaveAs) {
        List<File> projectFiles = new ArrayList<File>();
        for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
            if (device instanceof LogoDevice) {
                LogoDevice logoDevice = (LogoDevice)device;
                String deviceDirPath = tempProjectDir.getAbsolutePath().concat(File.separator).concat(device.getID());
                File deviceDir = new File(deviceDirPath);
                deviceDir.mkdir();

                File diagramFile = null;
                if (((LogoDevice)device).isDrawingSet()) {
                    diagramFile = this.getLoadedDiagramFile(logoDevice, deviceDirPath, isSaveAs);
                } else {
                    diagramFile = this.getNotLoadedDiagramFile(logoDevice, deviceDirPath, isSaveAs);
                }

                if (diagramFile != null) {
                    projectFiles.add(diagramFile);
                }
            }
        }
        return projectFiles;
    }

    /**
     * Handles three cases. An untitled drawing is saved into the device directory with ".lsc"
     * appended, for example Untitled1 becomes <dir>/Untitled1.lsc. A titled drawing outside
     * save-as is rewritten in place only if the drawing or wiring diagram is modified. Save-as
     * writes a copy under the same name in the device directory and points the drawing at it.
     */
    private File getLoadedDiagramFile(LogoDevice logoDevice, String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
        File loadedDiagramFile = logoDevice.getDrawing().getFile();
        if (loadedDiagramFile instanceof UntitledFile) {
            String diagramPath = deviceDirPath.concat(File.separator).concat(loadedDiagramFile.getName())
                    .concat(".lsc");
            loadedDiagramFile = new File(diagramPath);
            // The progress note shows the diagram name only when the application is not in project
            // model mode.
            if (!Application.getInstance().isProjectModel()) {
                this.progressIndicator.setNote(loadedDiagramFile.getName());
            }
            Application.getInstance().saveDocument(logoDevice.getDrawingView(), loadedDiagramFile, false);
            diagramFile = loadedDiagramFile;
        } else {
            if (!isSaveAs) {
                if (logoDevice.getDrawing().isModified() || logoDevice.getWiringDiagram().isModified()) {
                    if (!Application.getInstance().isProjectModel()) {
                        this.progressIndicator.setNote(loadedDiagramFile.getName());
                    }
                    Application.getInstance().saveDocument(logoDevice.getDrawingView(), loadedDiagramFile, false);
                }
                diagramFile = loadedDiagramFile;
            } else {
                String diagramPath = deviceDirPath.concat(File.separator).concat(loadedDiagramFile.getName());
                diagramFile = new File(diagramPath);
                if (!Application.getInstance().isProjectModel()) {
                    this.progressIndicator.setNote(loadedDiagramFile.getName());
                }
                Application.getInstance().saveDocument(logoDevice.getDrawingView(), diagramFile, false);
                logoDevice.getDrawing().setFile(diagramFile);
            }
        }
        return diagramFile;
    }

    /**
     * Outside save-as, the stored path is returned unchanged and nothing is written. In save-as,
     * the file is copied into the device directory under its base name, unless it is already
     * there. A failed copy is only printed, and the target path is still returned.
     */
    private File getNotLoadedDiagramFile(LogoDevice logoDevice, String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
        String fileName = logoDevice.getDiagramFileName();
        if (!isSaveAs) {
            diagramFile = new File(fileName);
        } else {
            // lastIndexOf returns -1 when there is no separator, so +1 keeps the whole name;
            // "/old/3/a.lsc" yields "a.lsc".
            String diagramName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            String diagramPath = deviceDirPath.concat(File.separator).concat(diagramName);
            diagramFile = new File(diagramPath);
            if (!fileName.equals(diagramPath)) {
                try {
                    Util.copyFile(new File(fileName), diagramFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return diagramFile;
    }

    @Override
    protected void done() {
        this.progressIndicator.dispose();
    }
}
