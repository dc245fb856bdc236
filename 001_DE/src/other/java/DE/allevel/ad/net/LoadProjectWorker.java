/*
 * Loads a network project file on a SwingWorker background thread while a progress indicator is
 * shown. doInBackground unpacks the file into a per-project temp directory, resets the editor, and
 * reads the project from that directory into the drawing and its model. It then hands the editor
 * to NetworkProject, refreshes the actions and the project tree, and returns a
 * LoadProjectErrorInfo. done, run on the event thread, disposes the indicator and shows an error
 * dialog when the returned code differs from SUCCESS's.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.security.LoadNetworkProject;
import DE.allevel.ad.net.security.LoadNetworkProjectFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class LoadProjectWorker extends SwingWorker<LoadProjectErrorInfo, Object> {

    private ProgressIndicator progressIndicator;

    private File projectFile;

    private NetworkDrawingEditor comfortNet;

    /**
     * Shared success marker with code 1. done compares error codes against it, not object
     * identity.
     */
    private static final LoadProjectErrorInfo SUCCESS = new LoadProjectErrorInfo(1, null);

    public static final int UNKOWN_ERROR = -100;

    public static final int UNSUPPORT_DEVICE = -1;
    
    
    
	public LoadProjectWorker(ProgressIndicator progressIndicator,
			File projectFile, NetworkDrawingEditor comfortNet) {
		this.progressIndicator = progressIndicator;
		this.projectFile = projectFile;
		this.comfortNet = comfortNet;
	}



	@Override
	protected LoadProjectErrorInfo doInBackground() throws Exception {
		LoadProjectErrorInfo result = SUCCESS;
		long start = System.currentTimeMillis();
		System.out.println("Start Load: " + start);

		progressIndicator.setMinimum(0);

		progressIndicator.setMaximum(100);

		progressIndicator.setVisible(true);

		try {
			// temp project directory
			String tempDir = Global.getProjectTempDir()
					.concat(File.separator).concat(
							Util.stripFileExtension(projectFile.getName()));
			File tempProjectFile = new File(tempDir);
			// delete it if it exists
			if (tempProjectFile.exists()) {
				// Removes anything left there from an earlier load of a file with the same name
				// before unpacking again.
				Util.deleteFiles(tempProjectFile);
			}

			LoadNetworkProject loadNetworkProject = LoadNetworkProjectFactory
					.getLoadNetworkProject(projectFile);

			// load network project
			loadNetworkProject.loadNetworkProject(projectFile, tempDir);
			// The editor gets a fresh document only after unpacking has succeeded, so an unpacking
			// failure leaves the current drawing in place.
			this.comfortNet.newDocument();

			NetworkProjectXMLHandlerProxy projectXMLHandlerProxy = new NetworkProjectXMLHandlerProxy();

			NetworkDrawing netDrawing = comfortNet.drawing();
			NetworkModel wdNet = netDrawing.getNetworkModel();

			wdNet.setProjectFile(projectFile);

			projectXMLHandlerProxy.loadNetworkProject(tempProjectFile, comfortNet,
					progressIndicator);
			// The password read by the unpacker is stored on the loaded model's drawing
			// properties.
			wdNet.getDrawingProperties().setPassword(loadNetworkProject.getPassword());
			
			NetworkProject.getInstance().setNetEditor(comfortNet);
			//Enable /Disable actions and menuitems
			NetworkProject.getInstance().enableDisableActions();
			
			// Restore the network project tree 
			NetworkProject.getInstance().getNetworkProjectTreeTool()
					.updateNetworkProjectTree(wdNet);
			
			// Loading itself changes the drawing, so the flag is reset to show the freshly loaded
			// project as unmodified.
			netDrawing.setModified(false);
			
			long end = System.currentTimeMillis();
			System.out.println("Finish Load: " + end);
			System.out.println("Total Loading cost: " + (end - start));
		} catch (LogoPasswordException e) {
			// Password and IO failures show their own dialog and return SUCCESS, so done shows no
			// second message.
			e.showError();
			return result;
		} catch (LogoIOException e) {
			String[] arr = new String[1];
			arr[0] = projectFile.getPath();
			String errorKey = "error.openNetworkProject";
			String defaultErrorMessage = "Loading " + projectFile.getPath()
					+ " failed";
			new LogoError(Application.getInstance()
					.getApplicationSurface(), errorKey, defaultErrorMessage, arr, 0, 0)
					.display();
			return result;
		} catch (LoadProjectException exp) {
			exp.printStackTrace();

			// The message for this case carries the version taken from the exception.
			int errorCode = exp.getErrorCode();
			String lscVersion = exp.getLSCVersion();
			String errorMsg = Language.getString("loadproject.exp.UnsupportDevice",
					"The project contains unsupport device, please use LSC % to open it.",
					lscVersion);
			result = new LoadProjectErrorInfo(errorCode, errorMsg);
			return result;
		} catch (Exception exp) {
			exp.printStackTrace();

			// Any other failure is reported with the generic UNKOWN_ERROR code.
			int errorCode = UNKOWN_ERROR;
			String errorMsg = Language.getString("loadproject.exp.UnknownError",
					"Unkonwn Error.");
			result = new LoadProjectErrorInfo(errorCode, errorMsg);
			return result;
		}finally {
			// return to network view
			NetworkDrawingView netView = comfortNet.getView();
			if (netView != null) {
				Application.getInstance().getActiveMDIManager().changeToView(netView);
			}
		}
		
		return result;
	}
	
	@Override
	protected void done() {
		LoadProjectErrorInfo result = null;
		try {
			// An exception from get leaves result null here.
			result = get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		progressIndicator.dispose();
		
		// SUCCESS itself, or any result with code 1, shows nothing. Other codes show the result's
		// message.
		if (SUCCESS.getErrorCode() != result.getErrorCode()) {
			LogoError logoError = new LogoError(
					Application.getInstance().getApplicationSurface().getWindow(),
					result.getErrorMessage());
			logoError.display();
		}
	}


	

    
}
