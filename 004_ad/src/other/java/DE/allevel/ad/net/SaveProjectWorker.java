/*
 * Saves a network project off the Swing event thread. It writes the project XML and one diagram
 * file per LogoDevice into a per-project temp directory, zips them into the chosen file, and then
 * either relabels the project tree root or closes the project and creates a new one. The
 * isCloseProject and isSaveAs flags are read from the progress indicator when the worker is built,
 * so that indicator must be a SaveNetProgressIndicator. doInBackground reports the outcome as the
 * string "true" or "false", and done disposes the indicator.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.SaveNetProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZipUnzip;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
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
    private LogoComfortNet netProject;
    private File projectFile;
    /**
     * When true, a successful save is followed by closeAndCreateProject instead of a tree-label
     * refresh.
     */
    private boolean isCloseProject;
    /**
     * When true, diagrams are written or copied into this project's temp device folders, and the
     * project takes the file's base name.
     */
    private boolean isSaveAs;
    
    public SaveProjectWorker(ProgressIndicator progressIndicator, 
        					 LogoComfortNet netProject, 
        					 File projectFile) {
        this.progressIndicator = progressIndicator;
        this.netProject = netProject;
        this.projectFile = projectFile;
        // The cast throws ClassCastException for any other ProgressIndicator type. Both flags are
        // read only once, here, so later changes on the indicator do not reach the worker.
        this.isCloseProject = ((SaveNetProgressIndicator)progressIndicator).isCloseProject();
        this.isSaveAs = ((SaveNetProgressIndicator)progressIndicator).isSaveAs();
    }

    /**
     * Any exception from saving or from the follow-up tree or close step is printed and turns the
     * result into "false". Nothing is rethrown, so callers of get() must check the string.
     */
    protected String doInBackground() throws Exception {
    	long start = System.currentTimeMillis();
    	System.out.println("Start save: " + start);
        progressIndicator.setMinimum(0);
        progressIndicator.setMaximum(100);
        progressIndicator.setVisible(true);
        progressIndicator.setNote(progressIndicator.getNote());
        boolean result = true;
        try {
            saveProject(netProject, projectFile);
            // saveProject may have just renamed the project. The root node's user object is
            // replaced, and nodeChanged tells the tree model so the tree redraws the new label.
            if (!isCloseProject) {
            	LogoDrawingNet netDrawing = (LogoDrawingNet)netProject.drawing();
            	WiringDiagramNet wdNet = (WiringDiagramNet)netDrawing.getWiringDiagramNet();
            	String projectName = wdNet.getProjectName();
            	NetworkProjectTreeTool netProjectTreeTool = NetworkProject.getInstance().getNetworkProjectTreeTool();
            	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)netProjectTreeTool.getNetworkProjectTree().getModel().getRoot();
            	rootNode.setUserObject(projectName);
            	((DefaultTreeModel)netProjectTreeTool.getNetworkProjectTree().getModel()).nodeChanged(rootNode);
            } else {
            	LogoDrawingNet netDrawing = (LogoDrawingNet)netProject.drawing();
            	WiringDiagramNet wdNet = (WiringDiagramNet)netDrawing.getWiringDiagramNet();
            	// The wiring diagram is passed on so the close step works on the project that was
            	// just written.
            	NetworkProject.getInstance().closeAndCreateProject(wdNet);
            }
            long end = System.currentTimeMillis();
            System.out.println("Finish save: " + end);
            System.out.println("Total cost: " + (end - start));
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
       return String.valueOf(result); 
    }

    /**
     * Builds the temp folder content, zips it to file, and only then updates the project's file,
     * name and modified flags. If any step throws, those later updates are skipped.
     */
    private void saveProject(LogoComfortNet netProject, File file) throws Exception {
        LogoDrawingNet netDrawing = (LogoDrawingNet)netProject.drawing();
        WiringDiagramNet wdNet = (WiringDiagramNet)netDrawing.getWiringDiagramNet();
        File oldProjectFile = wdNet.getProjectFile(); 
        String tempDir = Global.getProjectTempDir();
        // Everything before the last dot is kept, for example "a.b.ext" gives "a.b". A name with
        // no dot makes lastIndexOf return -1, and substring then throws.
        String projectFileName = file.getName().substring(0, file.getName().lastIndexOf("."));
        File tempProjectDir = new File(tempDir.concat(File.separator).concat(projectFileName));
        // mkdir creates only the last level, so the directory from Global.getProjectTempDir must
        // already exist.
        if (!tempProjectDir.exists()) {
            tempProjectDir.mkdir();
        } else {
        	// The existing folder is reused. Only subdirectories are examined, and a subdirectory
        	// is kept when some LogoDevice in the project has exactly its name. Plain files are
        	// left in place.
        	File[] files = tempProjectDir.listFiles();
            // remove directories that no longer match a LOGO! device of the project
            if(files != null) {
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
        // output the project xml file
        INetworkProjectXMLHandler projectXMLHandler = new OBA8NetworkProjectXMLHandler();
        // For the base name "a.b" this gives <tempDir>/a.b/a.b.xml.
        String projectXmlFileName = tempProjectDir.getAbsolutePath().concat(File.separator).concat(projectFileName).concat(".xml");
        projectXMLHandler.storeNetworkProject(netProject, projectXmlFileName);
        // The diagram list comes back as a mutable ArrayList, so the XML file can be appended to
        // it before zipping.
        List<File> projectFiles = saveDiagramFiles(wdNet, tempProjectDir, isSaveAs);
        projectFiles.add(new File(projectXmlFileName));
        // zip the project files
        ZipUnzip.zipNetworkProject(projectFiles, file.getAbsolutePath(), false);
        // This is reached only if zipping did not throw. Otherwise wdNet keeps its previous file
        // and the drawing stays modified.
        wdNet.setProjectFile(file);
        // The project is renamed after the file in two cases: a first save of an untitled project
        // still called "Project", or any save-as. For example, saving an untitled "Project" as
        // "a.b.ext" renames it to "a.b", while an untitled project already renamed to "Line1"
        // keeps that name.
        if ((oldProjectFile instanceof UntitledFile &&
                "Project".equals(wdNet.getProjectName())) || isSaveAs) {
            wdNet.setProjectName(projectFileName);
        }
        netDrawing.setModified(false);
        // Every view held by the "Project" MDI manager is marked unmodified too. Each one must be
        // a LogoDrawingView or the cast fails.
        Vector views = (Vector)Application.getInstance().getMDIManager("Project").getViews();
        Iterator iterator = views.iterator();
        while (iterator.hasNext()) {
            LogoDrawingView view = (LogoDrawingView)iterator.next();
            view.drawing().setModified(false);
        }
    }
    
    /**
     * Devices that are not LogoDevice are skipped. Each LogoDevice gets a folder named by its ID,
     * and its diagram is resolved differently depending on whether the diagram is loaded in
     * memory. A null file is left out of the list.
     */
    private List<File> saveDiagramFiles(WiringDiagramNet wdNet, File tempProjectDir, boolean isSaveAs) {
        List<File> projectFiles = new ArrayList<File>();
        // output the diagram files of all LOGO! devices
        Iterator<EthernetDevice> deviceIter = wdNet.getInProjectDeviceList().iterator();
        while (deviceIter.hasNext()) {
            EthernetDevice device = deviceIter.next();
            if (device instanceof LogoDevice) {
            	LogoDevice logoDevice = (LogoDevice)device;
            	String deviceDirPath = tempProjectDir.getAbsolutePath().concat(File.separator).concat(device.getID());
	            File deviceDir = new File(deviceDirPath);
	            // The result of mkdir is ignored, so an existing device folder is simply reused.
	            deviceDir.mkdir();
	            File diagramFile = null;
	            if (((LogoDevice)device).isDiagramLinkInitialed()) {
	            	diagramFile = getLoadedDiagramFile(logoDevice, deviceDirPath, isSaveAs);
	            } else {
        			diagramFile = getNotLoadedDiagramFile(logoDevice, deviceDirPath, isSaveAs);
	            }
	            if (diagramFile != null) projectFiles.add(diagramFile);
            }
        }
        return projectFiles;
    }

    /**
     * There are three cases. An untitled diagram is saved into the device folder with ".lsc"
     * appended. An existing diagram on a plain save is written in place, and only if modified. On
     * save-as, the diagram is saved into the device folder under its current name and its model is
     * pointed at that new file.
     */
    private File getLoadedDiagramFile(LogoDevice logoDevice, String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
        File loadedDiagramFile = logoDevice.getDiagramLink().getModel().getFile();
    	if (loadedDiagramFile instanceof UntitledFile) {
    		// New, never saved diagram file
	        String diagramPath = deviceDirPath.concat(File.separator).concat(loadedDiagramFile.getName()).concat(".lsc");
	        loadedDiagramFile = new File(diagramPath);
	        // The progress note shows the file name only when the application is not in project
	        // model.
	        if (!Application.getInstance().isProjectModel()) {
	        	progressIndicator.setNote(loadedDiagramFile.getName());
	        }
    		Application.getInstance().saveDocument(logoDevice.getDiagramLink(), loadedDiagramFile, false);
    		diagramFile = loadedDiagramFile;
    	} else if (!isSaveAs) {
    		// Exist diagram file and no save as operation
    		if (logoDevice.getDiagramLink().getModel().isModified()) {
    			if (!Application.getInstance().isProjectModel()) {
    				progressIndicator.setNote(loadedDiagramFile.getName());
    			}
    			Application.getInstance().saveDocument(logoDevice.getDiagramLink(), loadedDiagramFile, false);
    		}
    		diagramFile = loadedDiagramFile;
    	} else {
    		// Exist diagram file and save as operation
    		String diagramPath = deviceDirPath.concat(File.separator).concat(loadedDiagramFile.getName());
    		diagramFile = new File(diagramPath);
    		if (!Application.getInstance().isProjectModel()) {
    			progressIndicator.setNote(loadedDiagramFile.getName());
    		}
			Application.getInstance().saveDocument(logoDevice.getDiagramLink(), diagramFile, false);
			// Repointing the model means later saves of this diagram go to the copy in the device
			// folder.
			logoDevice.getDiagramLink().getModel().setFile(diagramFile);
    	}
    	return diagramFile;
    }

    /**
     * For an unloaded diagram only the stored path is used. A plain save returns that path
     * unchanged, and its existence is not checked. Save-as copies the file into the device folder
     * unless it is already there. A copy error is printed, and the target path is still returned.
     */
    private File getNotLoadedDiagramFile(LogoDevice logoDevice, String deviceDirPath, boolean isSaveAs) {
        File diagramFile = null;
    	String fileName = logoDevice.getDiagramFileName();
    	if (!isSaveAs) {
			diagramFile = new File(fileName);
	    } else {
	    	// The text after the last File.separator is taken, for example <sep>x<sep>b.lsc gives
	    	// "b.lsc". A path with no separator is kept whole.
	    	String diagramName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
	    	String diagramPath = deviceDirPath.concat(File.separator).concat(diagramName);
	    	diagramFile = new File(diagramPath);
	    	if (!fileName.equals(diagramPath)) {
				try {
					Util.copyFile(new File(fileName), diagramFile);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
	    	}
	    }
    	
    	return diagramFile;
    }

    /**
     * SwingWorker calls this on the event thread after doInBackground returns, whatever the
     * result.
     */
    protected void done() {
        progressIndicator.dispose();
    }
}
