/*
 * Saves a network project on a SwingWorker thread and then either refreshes the project tree or
 * closes the project and opens a new one. doInBackground calls saveProject, which prepares a
 * temporary directory for the project file name and writes the project XML there. It then gathers
 * one diagram file per LOGO! device and hands all files to the saver from
 * SaveNetworkProjectFactory. After that it clears the modified flags. A DeviceNotSupportException
 * either falls back to Save As or is rethrown when closing, while I/O errors show an error dialog.
 * The progress indicator is shared by every step and is disposed by done, which the error paths
 * also call directly.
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
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;
import DE.allevel.ad.net.security.SaveNetworkProjectFactory;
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

/**
 * The worker's result is the string "true" or "false", produced by String.valueOf on the outcome
 * of the save.
 */
public class SaveProjectWorker extends
        SwingWorker<String, Object> {

    /**
     * the instance of the current progress indicator.
     */
    private ProgressIndicator progressIndicator;

    /**
     * the instance of the network drawing editor.
     */
    private NetworkDrawingEditor netProject;

    /**
     * the instance of the project file.
     */
    private ProjectFile projectFile;

    /**
     * flag of whether the saving operation is for closing the project.
     */
    private boolean isCloseProject;

    /**
     * flag of whether the saving operation is for 'Save As'.
     */
    private boolean isSaveAs;

    /**
     * @param theProgressIndicator
     *            current project progress indicator.
     * @param theNetProject
     *            network drawing editor.
     * @param theProjectFile
     *            the project file to save to.
     */
    public SaveProjectWorker(ProgressIndicator theProgressIndicator,
            NetworkDrawingEditor theNetProject, ProjectFile theProjectFile) {
        progressIndicator = theProgressIndicator;
        netProject = theNetProject;
        projectFile = theProjectFile;
        // The indicator must be a SaveNetProgressIndicator, or this cast throws
        // ClassCastException; the close and Save As flags are read once here and fixed for the
        // whole run.
        isCloseProject = ((SaveNetProgressIndicator) theProgressIndicator)
                .isCloseProject();
        isSaveAs = ((SaveNetProgressIndicator) theProgressIndicator)
                .isSaveAs();
    }

    protected String doInBackground() throws Exception {
        long start = System.currentTimeMillis();
        System.out.println("Start save: " + start);
        // The progress range is set to 0..100 before the indicator is shown.
        progressIndicator.setMinimum(0);
        progressIndicator.setMaximum(100);
        progressIndicator.setVisible(true);
        progressIndicator.setNote(progressIndicator.getNote());

        boolean result = true;
        try {
            saveProject(netProject, projectFile);

            // saveProject may have renamed the project on Save As or on the first save of an
            // untitled project, so the tree's root label is reset from the model.
            if (!isCloseProject) {
                NetworkDrawing netDrawing = netProject
                        .drawing();
                NetworkModel wdNet = netDrawing
                        .getNetworkModel();
                String projectName = wdNet.getProjectName();
                NetworkProjectTreeTool netProjectTreeTool = (NetworkProject
                        .getInstance()).getNetworkProjectTreeTool();
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) ((netProjectTreeTool
                        .getNetworkProjectTree()).getModel()).getRoot();
                // Changing the user object alone does not repaint the tree; nodeChanged tells the
                // DefaultTreeModel to refresh the root's label.
                rootNode.setUserObject(projectName);
                ((DefaultTreeModel) (netProjectTreeTool
                        .getNetworkProjectTree()).getModel())
                        .nodeChanged(rootNode);
            } else {
                // close old project and create a new one
                NetworkDrawing netDrawing = netProject
                        .drawing();
                NetworkModel wdNet = netDrawing
                        .getNetworkModel();
                (NetworkProject.getInstance())
                        .closeAndCreateProject(wdNet);
            }
            long end = System.currentTimeMillis();
            System.out.println("Finish save: " + end);
            
            System.out.println("Total cost: " + (end - start));
        } catch (Exception exp) {
            exp.printStackTrace();
            result = false;
            if (exp instanceof DeviceNotSupportException) {
                handleDeviceNotSupportException((DeviceNotSupportException) exp);
            } else if(exp instanceof FileNotFoundException
        	    || exp instanceof IOException) {
        	String errorMsg = Language.getString(
                        "error.saveFile", "Error saving file: ")
                        + "\n" + exp.getMessage();
    		// The worker is cancelled and the indicator disposed before the error dialog is shown.
    		cancel(true); 
    		done();
                new LogoError(Application.getInstance()
                        .getApplicationSurface(), errorMsg).display();
            }
        }
        // A DeviceNotSupportException rethrown while closing leaves this method without reaching
        // this return.
        return String.valueOf(result);

    }

    /**
     * when old version model is not supported.
     * 
     * @param exp
     *            -the exception.
     * @throws Exception
     *             the exception itself when the project is being closed.
     */
    private void handleDeviceNotSupportException(DeviceNotSupportException exp)
            throws Exception {
        // The exception is rethrown from inside doInBackground's catch block, so it propagates out
        // of the worker.
        if (isCloseProject) {
            throw exp;
        }
        // Otherwise the worker is cancelled, the indicator disposed and the drawing editor's Save
        // As action run, so the user can pick another file.
        cancel(true); 
        done();    
        LogoAction netPropertyAction = netProject
                .getActionFactory().getAction(
                        "DE.allevel.ad.pdraw.action.SaveDrawingAsAction");
        netPropertyAction.doIt();
    }

    /**
     * store project.
     * 
     * @param netProject
     *            the network project.
     * @param projectFile
     *            the project file.
     * @throws Exception
     *             when storing project error.
     */

    private void saveProject(NetworkDrawingEditor netProject,
            ProjectFile projectFile) throws Exception {
        NetworkDrawing netDrawing = netProject.drawing();
        NetworkModel wdNet = netDrawing.getNetworkModel();
        // The previous project file is captured before the later setProjectFile call replaces it;
        // the rename check below needs it.
        File oldProjectFile = wdNet.getProjectFile();
        String projectFileName = projectFile.getProjectFileName();
        File tempProjectDir = ProjectFile.getProjectTmpDir(projectFileName);
        // This must run before the existence check, because it is what creates the temporary
        // directory.
        prepareDiskFiles(tempProjectDir, wdNet);
        // If the directory could not be created, nothing is written. The method throws, so the
        // caller does not treat the project as saved.
        if (!tempProjectDir.exists()) {
            String errorMsg = Language.getString(
                    "msg.rename.invalidFileName",
                    "The file name is invalid.");
            new LogoError(Application.getInstance()
                    .getApplicationSurface(), errorMsg).display();
            throw new Exception(errorMsg);
        }

        NetworkProjectXMLHandlerProxy projectXMLHandlerProxy = new NetworkProjectXMLHandlerProxy();
        String projectXmlFileName = ProjectFile.getProjectXMLFileName(
                tempProjectDir, projectFileName);
        projectXMLHandlerProxy.storeNetworkProject(netProject,
                projectFile.getProjectVersion(), projectXmlFileName);
        // Diagram files come first in the list and the project XML is appended last, then the
        // whole list is passed to the saver.
        List<File> projectFiles = saveDiagramFiles(wdNet, tempProjectDir,
                isSaveAs);

        projectFiles.add(new File(projectXmlFileName));
        // save the projectFiles to the projectFile
        SaveNetworkProjectFactory.getSaveNetworkProject(wdNet,
                projectFile.getProjectFile()).saveProject(projectFiles,
                projectFile, wdNet);

        wdNet.setProjectFile(projectFile.getProjectFile());

        // For example, an untitled project still named "Project" and saved as "Plant1" takes the
        // name "Plant1"; a project renamed earlier keeps its name unless this is Save As.
        if ((oldProjectFile instanceof UntitledFile && "Project"
                .equals(wdNet.getProjectName()))
                || isSaveAs) {
            wdNet.setProjectName(projectFileName);
        }
        // The network drawing and every view held by the "Project" MDI manager are marked
        // unmodified; each view must be a LogoDrawingView or the cast fails.
        netDrawing.setModified(false);
        Vector views = (Vector) Application.getInstance()
                .getMDIManager("Project").getViews();
        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            LogoDrawingView view = (LogoDrawingView) iterator.next();
            view.drawing().setModified(false);
        }
        // Only Save As updates the application's last opened file.
        if (isSaveAs) {
        	Application.getInstance().setLastOpenedFile(projectFile
                    .getProjectFile());
        }
    }
    
    /**
     * A missing directory is created with mkdir, which makes only the last path segment and whose
     * result is not checked here; saveProject checks existence afterwards. For an existing
     * directory, each subdirectory is deleted unless some LogoDevice in the project has a name
     * equal to the subdirectory's name. Plain files and devices that are not LogoDevices are
     * ignored.
     */
    private void prepareDiskFiles(File tempProjectDir, NetworkModel wdNet) {
        if (!tempProjectDir.exists()) {
            tempProjectDir.mkdir();
        } else {
            File[] files = tempProjectDir.listFiles();
            // listFiles returns null on an I/O error, and then nothing is pruned.
            if (files != null) {
                for (File eachFile : files) {
                    if (eachFile.isDirectory()) {
                        boolean toDelete = true;
                        for (EthernetDevice device : wdNet
                                .getInProjectDeviceList()) {
                            if (!(device instanceof LogoDevice)) {
                                continue;
                            }
                            LogoDevice logoDevice = (LogoDevice) device;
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
     * Each LogoDevice gets a subdirectory named by its ID, such as <temp>/D1 for ID "D1". The
     * loaded or not-loaded branch then chooses its diagram file, and a null result is skipped.
     * Other device types add no files.
     */
    private List<File> saveDiagramFiles(NetworkModel wdNet, File tempProjectDir,
            boolean isSaveAs) {
        List<File> projectFiles = new ArrayList<File>();
        for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
            // device type is LogoDevice
            if (device instanceof LogoDevice) {
                LogoDevice logoDevice = (LogoDevice) device;
                String deviceDirPath = tempProjectDir.getAbsolutePath()
                        .concat(File.separator).concat(device.getID());
                File deviceDir = new File(deviceDirPath);
                // The mkdir result is ignored, so an already existing device directory is reused.
                deviceDir.mkdir();
                File diagramFile = null;
                if (((LogoDevice) device).isDrawingSet()) {
                    // PDraw drawing is loaded
                    diagramFile = getLoadedDiagramFile(logoDevice,
                            deviceDirPath, isSaveAs);
                } else {
                    // PDraw drawing is not loaded
                    diagramFile = getNotLoadedDiagramFile(logoDevice,
                            deviceDirPath, isSaveAs);
                }
                if (diagramFile != null) {
                    projectFiles.add(diagramFile);
                }
            }
        }
        return projectFiles;
    }
    
    /**
     * There are three cases. An untitled drawing is saved into the device directory as its name
     * plus ".lsc". For a normal save, the existing file is rewritten in place only when the
     * drawing or wiring diagram is modified. For Save As, a copy is written into the device
     * directory and the drawing is pointed at it.
     */
    private File getLoadedDiagramFile(LogoDevice logoDevice,
            String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
        File loadedDiagramFile = logoDevice.getDrawing().getFile();
        if (loadedDiagramFile instanceof UntitledFile) {
            // a new diagram, needs to be saved first
            String diagramPath = deviceDirPath.concat(File.separator)
                    .concat(loadedDiagramFile.getName()).concat(".lsc");
            loadedDiagramFile = new File(diagramPath);
            // save the diagram file into the temp project directory
            if (!Application.getInstance().isProjectModel()) {
                progressIndicator.setNote(loadedDiagramFile.getName());
            }
            Application.getInstance().saveDocument(logoDevice.getDrawingView(),
                    loadedDiagramFile, false);
            diagramFile = loadedDiagramFile;
        } else if (!isSaveAs) {
            if (logoDevice.getDrawing().isModified()
                    || logoDevice.getWiringDiagram().isModified()) {
                // the diagram is loaded but modified
                // save it to its location
                if (!Application.getInstance().isProjectModel()) {
                    progressIndicator.setNote(loadedDiagramFile.getName());
                }
                Application.getInstance().saveDocument(
                        logoDevice.getDrawingView(), loadedDiagramFile, false);
            }
            diagramFile = loadedDiagramFile;
        } else {
            // need to save to the disk
            String diagramPath = deviceDirPath.concat(File.separator).concat(
                    loadedDiagramFile.getName());
            diagramFile = new File(diagramPath);
            if (!Application.getInstance().isProjectModel()) {
                progressIndicator.setNote(loadedDiagramFile.getName());
            }
            Application.getInstance().saveDocument(logoDevice.getDrawingView(),
                    diagramFile, false);
            // Repointing the drawing means later saves of this diagram go to the new project's
            // copy.
            logoDevice.getDrawing().setFile(diagramFile);
        }
        return diagramFile;
    }

    /**
     * A diagram that was never loaded is not rewritten. A normal save lists its stored file name
     * as is. Save As copies the file into the device directory under its last path segment, so
     * "/old/P/D1/a.lsc" with device directory "/tmp/Q/D1" becomes "/tmp/Q/D1/a.lsc".
     */
    private File getNotLoadedDiagramFile(LogoDevice logoDevice,
            String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
        String fileName = logoDevice.getDiagramFileName();
        if (!isSaveAs) {
            // the diagram has not been loaded
            diagramFile = new File(fileName);
        } else {
            // When the name has no separator, lastIndexOf returns -1, so the substring starts at 0
            // and the whole name is kept.
            String diagramName = fileName.substring(fileName
                    .lastIndexOf(File.separator) + 1);
            String diagramPath = deviceDirPath.concat(File.separator).concat(
                    diagramName);
            diagramFile = new File(diagramPath);
            // The copy is skipped when source and target are the same path, so a file is never
            // copied onto itself.
            if (!fileName.equals(diagramPath)) {
                try {
                    Util.copyFile(new File(fileName), diagramFile);
                } catch (IOException e) {
                    // A failed copy is only printed, and the target file is still returned and
                    // included in the saved project.
                    e.printStackTrace();
                }
            }
        }
        return diagramFile;
    }

    /**
     * SwingWorker calls this on the event thread after doInBackground finishes; the error paths
     * also call it directly to dispose the indicator early.
     */
    protected void done() {
        progressIndicator.dispose();
    }
}
