/*
 * Loads a zipped project file in the background while a progress indicator is shown.
 * doInBackground clears and refills a temp folder named after the file, and
 * NetworkProjectXMLHandlerProxy loads the unpacked project into the editor's drawing. It then
 * refreshes the project singleton's editor, actions and tree and marks the drawing unmodified. The
 * result string is "true" or "false", and done disposes the indicator either way.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZipUnzip;

import java.io.File;

import javax.swing.SwingWorker;

public class LoadProjectWorker extends SwingWorker<String, Object> {

	private ProgressIndicator progressIndicator;
			
	private File projectFile;
			
	private NetworkDrawingEditor comfortNet;
			
	public LoadProjectWorker(ProgressIndicator progressIndicator, File projectFile, NetworkDrawingEditor comfortNet) {
		this.progressIndicator = progressIndicator;
		this.projectFile = projectFile;
		this.comfortNet = comfortNet;
	}

	@Override
	protected String doInBackground() throws Exception {
		boolean result = true;
		long start = System.currentTimeMillis();
		System.out.println("Start Load: " + start);
		progressIndicator.setMinimum(0);
		progressIndicator.setMaximum(100);
		progressIndicator.setVisible(true);
		try {
			// The temp folder is the project temp dir plus the file name without its extension; a
			// leftover from an earlier load is deleted first.
			String tempDir = Global.getProjectTempDir().concat(File.separator)
			.concat(Util.stripFileExtension(projectFile.getName()));
			File tempProjectFile = new File(tempDir);
			if(tempProjectFile.exists()){
				Util.deleteFiles(tempProjectFile);
			}
			// unzip the file to the temp directory
			ZipUnzip.unzip(projectFile.getAbsolutePath(), tempDir);
			// load project
			NetworkProjectXMLHandlerProxy projectXMLHandlerProxy = new NetworkProjectXMLHandlerProxy();
			NetworkDrawing netDrawing= comfortNet.drawing();
			NetworkModel wdNet = netDrawing.getNetworkModel();
			wdNet.setProjectFile(projectFile);
			// The project file is recorded on the model before the unpacked folder is loaded.
			projectXMLHandlerProxy.loadNetworkProject(tempProjectFile, comfortNet, progressIndicator);
			NetworkProject.getInstance().setNetEditor(comfortNet);
			NetworkProject.getInstance().enableDisableActions();
			NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTree(wdNet);
			netDrawing.setModified(false);
			long end = System.currentTimeMillis();
			System.out.println("Finish Load: " + end);
			System.out.println("Total Loading cost: " + (end - start));
		} catch (Exception exp) {
			exp.printStackTrace();
			result = false;
		}
		
		return String.valueOf(result);
	}
	
	@Override
	protected void done() {
		progressIndicator.dispose();
	}
}
