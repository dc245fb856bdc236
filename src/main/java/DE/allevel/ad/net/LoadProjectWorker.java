/*
 * Loads a network project file on a SwingWorker background thread while a progress window is
 * shown. doInBackground clears a temp directory, extracts the file into it, gives the editor a new
 * document and parses the extracted project into that document's model. Known failures either show
 * their own dialog or become a LoadProjectErrorInfo result. done then closes the progress window
 * and either refreshes the project tree and view or, if get() throws, rebuilds an empty project.
 * Closing the progress window cancels the work, and the isCancel flag lets done tell a cancel
 * apart.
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

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class LoadProjectWorker extends SwingWorker<LoadProjectErrorInfo, Object> {
	//progress indicator
	private ProgressIndicator progressIndicator;
	private File projectFile;
	private NetworkDrawingEditor comfortNet;
	/**
	 * Error code 1 with no message means success; done compares result codes against this to
	 * decide whether to show an error dialog.
	 */
	private static final LoadProjectErrorInfo SUCCESS = new LoadProjectErrorInfo(1, null);
	/**
	 * Code returned for any exception that no more specific catch handles.
	 */
	public static final int UNKOWN_ERROR = -100;
	public static final int UNSUPPORT_DEVICE = -1;
	
	/**
	 * Written from the window-closing handler and from the worker thread, and read in done, so it
	 * is atomic.
	 */
	private AtomicBoolean isCancel = new AtomicBoolean(false);
	
	public LoadProjectWorker(ProgressIndicator progressIndicator, File projectFile, NetworkDrawingEditor comfortNet) {
		this.progressIndicator = progressIndicator;
		this.projectFile = projectFile;
		this.comfortNet = comfortNet;
		
		// Closing the progress window cancels the load instead of leaving it running unseen.
		this.progressIndicator.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
	}
	
	private void cancel() {
		isCancel.set(true);
		// The flag is set before cancel(true), which interrupts the background thread if it is
		// running.
		this.cancel(true);
	}

	@Override
	protected LoadProjectErrorInfo doInBackground() throws Exception {
		NetworkProjectXMLHandlerProxy projectXMLHandlerProxy = null;
		LoadProjectErrorInfo result = SUCCESS;
		long start = System.currentTimeMillis();
		System.out.println("Start Load: " + start);
		progressIndicator.setMinimum(0);
		progressIndicator.setMaximum(100);
		progressIndicator.setVisible(true);
		try  {
			String tempDir = Global.getProjectTempDir().concat(File.separator)
					.concat(Util.stripFileExtension(projectFile.getName()));
			if (!Util.isLegalPath(tempDir)) {
				System.err.println("illegal project path: " + tempDir);
				throw new LogoIOException();
			}
			File tempProjectFile = new File(tempDir);
			// Clears leftovers from an earlier load of a project with the same name, so old files
			// are not mixed in.
			if (tempProjectFile.exists()) {
				Util.deleteFiles(tempProjectFile);
			}
			
			// The loader chosen for this file extracts it into tempDir; its password is copied
			// into the drawing properties after parsing.
			LoadNetworkProject loadNetworkProject = LoadNetworkProjectFactory.getLoadNetworkProject(projectFile);
			loadNetworkProject.loadNetworkProject(projectFile,tempDir);
			
			// newDocument must run before drawing() is read, so the model being filled belongs to
			// the fresh document.
			comfortNet.newDocument();
			projectXMLHandlerProxy = new NetworkProjectXMLHandlerProxy();
			NetworkDrawing netDrawing =  comfortNet.drawing();
			NetworkModel wdNet = netDrawing.getNetworkModel();		
			wdNet.setProjectFile(projectFile);
			
			// Reads the directory the loader has just filled and reports progress through the
			// indicator.
			projectXMLHandlerProxy.loadNetworkProject(tempProjectFile, comfortNet, progressIndicator);
			wdNet.getDrawingProperties().setPassword(loadNetworkProject.getPassword());
			
			NetworkProject.getInstance().setNetEditor(comfortNet);
			NetworkProject.getInstance().enableDisableActions();
			// Marks the loaded project as unmodified so it is not treated as having unsaved edits.
			netDrawing.setModified(false);
			
			long end = System.currentTimeMillis();
			System.out.println("Finish Load: " + end);
			System.out.println("Total Loading cost: " + (end - start));
		} catch (LogoPasswordException e) {
			e.showError();
		} catch (LogoIOException e) {
			LogoError logoError = new LogoError(Application.getInstance()
					.getApplicationSurface(), "error.openNetworkProject",
					"Loading " + projectFile.getPath() + " failed", new String[] { projectFile
							.getPath() }, JOptionPane.ERROR_MESSAGE, LogoError.OK);
			logoError.display();
		} catch (final LoadProjectException exp) {
			exp.printStackTrace();
			int errorCode = exp.getErrorCode();
			String lscVersion = exp.getLSCVersion();
			// The message text takes the LSC version from the exception as its argument.
			String errorMsg = Language.getString("loadproject.exp.UnsupportDevice", "The project contains unsupport device, please use LSC % to open it.", lscVersion);
			result = new LoadProjectErrorInfo(errorCode, errorMsg);
		} catch (CancellationException e) {
			isCancel.set(true);
			// Rethrown so the worker ends as cancelled rather than returning a result.
			throw e;
		} catch (Exception exp) {
			exp.printStackTrace();
			int errorCode = UNKOWN_ERROR;
			String errorMsg = Language.getString("loadproject.exp.UnknownError", "Unkonwn Error.");
			result = new LoadProjectErrorInfo(errorCode, errorMsg);
		} 
		
		return result;
	}

	@Override
	protected void done() {
		LoadProjectErrorInfo result = null;
		try {
			// get() throws if the worker was cancelled or doInBackground threw, which sends
			// control to the catch below that resets the project.
			result = get();
			if (!isCancel.get()) {
				final NetworkDrawingView netView = comfortNet.getView();
				final NetworkDrawing netDrawing =  comfortNet.drawing();
				final NetworkModel wdNet = netDrawing.getNetworkModel();
				
				// done already runs on the event dispatch thread; invokeLater queues these updates
				// after the current event.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						progressIndicator.dispose();
						NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTree(wdNet);
						if (netView != null) {
							Application.getInstance().getActiveMDIManager().changeToView(netView);
						}
					}
					
				});
			}
		} catch (Exception e) {
			// After a cancel or failure the editor is given an empty project instead of a
			// half-loaded one.
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					progressIndicator.dispose();
					resetNetworkProject();
					
				}
			});
		}
		
		// result stays null when get() threw, so a dialog appears only for a returned code other
		// than SUCCESS's 1.
		if (null != result && SUCCESS.getErrorCode() != result.getErrorCode()) {
			LogoError logoError = new LogoError(Application.getInstance()
					.getApplicationSurface().getWindow(), result.getErrorMessage());
			logoError.display();
		}
	}
	
	/**
	 * Creates and installs a new empty drawing, registers the editor with NetworkProject, then
	 * shows the view and refreshes the tree.
	 */
	private void resetNetworkProject() {
		NetworkDrawingView netView = (NetworkDrawingView) comfortNet.newDocument();
		NetworkDrawing netDrawing = comfortNet.createDrawing();
		comfortNet.setDrawing(netDrawing);
		NetworkModel wdNet = netDrawing.getNetworkModel();
		NetworkProject.getInstance().setNetEditor(comfortNet);
		NetworkProject.getInstance().enableDisableActions();
		Application.getInstance().getActiveMDIManager().changeToView(netView);
		NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTree(wdNet);
		netDrawing.setModified(false);
	}

}
