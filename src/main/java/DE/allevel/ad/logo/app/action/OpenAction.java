/*
 * Opens one or more files chosen by the user. prepareAction rebuilds the shared file chooser's
 * filters and file view from every editor's loadable file types and shows the open dialog. It
 * stores the selection in fFiles, records the first file as last opened and rejects the whole
 * selection if any project file is broken. doIt then walks fFiles in order and switches the
 * toolbar tab when a file's kind does not match the current mode. It stops at the diagram limit
 * and otherwise loads each file through the owning Application, so it relies on prepareAction
 * having returned true first.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.util.ProjectFileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Diese Klasse stellt die Klasse dar, die sich um die Aktion OpenAction 
 * bezueglich die Programme bemueht.
 */
public class OpenAction extends LogoAction 
{
	/**
	 * Filled only by prepareAction and read by doIt.
	 */
	protected File[] fFiles;
	
	public OpenAction() 
	{
		putValue(Action.NAME, "Öffnen");		 	//$NON-NLS-1$
		putValue(TEXT_KEY,"file.open");		//$NON-NLS-1$
		putValue(Action.SMALL_ICON,
		    ImageScaleUtil.getInstance().getScaleIcon("Open.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
	}
	
	/*
	 * This method automatically changes the model-tab(logoNet or phyNet)
	 * if a monoProjectFile has been loaded.
	 */
	public boolean doIt() 
	{
		Application application = (Application)getOwner();
		
		for(int i=0; i<fFiles.length; i++) 
		{
			String fileType = Util.getFileExtension(fFiles[i].getName());
			// Keeps the text after the first dot. For example, ".abc" gives indexOf 0 and
			// substring(1) yields "abc". With no dot, indexOf is -1 and the whole string is kept.
			fileType = fileType.substring(fileType.indexOf(".")+1);
			// A tab change is needed only when the file's kind (project or not) differs from the
			// current mode. changeMode picks the matching tab.
			if ((!ProjectFileType.isProjectFile(fileType) && application.isProjectModel()) || (ProjectFileType.isProjectFile(fileType) && !application.isProjectModel())) {
				changeMode(fileType);
			} 
			
			// If the maximum number of diagrams is reached, throw an error message.
			if (!Application.getInstance().isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
				String message = Language.getString("msg.maxDiagrams","Sorry, can not open more than 128 diagrams");
				String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
				JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			if (Application.getInstance().isProjectModel()) {
				//deactivate all "online test" and "simulation" sessions
				Util.deactivateAllOnlineTestAndSimulation();
			}
			((Application)getOwner()).loadDocument(fFiles[i],false);
		}

		return true;
	}
	/**
	 * change the model and Tab of the project
	 * 
	 * @param fileType the file type
	 */
	private void changeMode(String fileType){
		Application application = (Application)getOwner();
		WindowManager windowManager = application.getWindowManager();
		// Project files activate the Project tab and all other files activate Diagrams. If the
		// kind already matches the mode, nothing changes.
		if(ProjectFileType.isProjectFile(fileType) && !application.isProjectModel()) 
		{
			((StandardToolBarPanel)windowManager.getToolbarPanel("Standard")).activeTab("Project");
		}else if(!ProjectFileType.isProjectFile(fileType) && application.isProjectModel()) 
		{
			((StandardToolBarPanel)windowManager.getToolbarPanel("Standard")).activeTab("Diagrams");
		}
	}
	
	/**
	 * @return true if the action needs a wait cursor.
	 */
	public boolean needsWaitCursor() {
		return true;
	}
	
	/*
	 * Lets the user choose the files to open and checks them.
	 */
	public boolean prepareAction() {
		
		Application application = (Application)getOwner();
		
		JFileChooser fileChooser = application.getFileChooser();
		
		fileChooser.setMultiSelectionEnabled(true);
		// Filters left from an earlier use of the shared chooser are removed before the list is
		// rebuilt.
		fileChooser.resetChoosableFileFilters();
		
		FileTypeGroup lscTypeGroup = FileTypeGroup.getFileTypeGroup("comfortFileType", Language.getString("dialog.fileChooser.logoSoftFiles", "LOGO!Soft files"));
		// The group is filled only while it is empty, so a group that already holds file types
		// does not get them added twice.
		boolean fileTypeGroupEmpty = lscTypeGroup.isEmpty();

		LogoFileView logoFileView = new LogoFileView();
		
		Enumeration e = application.getEditorInfos().elements();
		EditorInfo editorInfo = null;
		while(e.hasMoreElements()) {
			editorInfo = (EditorInfo)e.nextElement();
			logoFileView.addFileTypes(editorInfo.getLoadableFileTypes());
			FileType fileType = null;
			Iterator loadableFileTypes = editorInfo.getLoadableFileTypes().iterator();
			while(loadableFileTypes.hasNext()) {
				fileType = (FileType)loadableFileTypes.next();
				fileChooser.addChoosableFileFilter(fileType);
				// Every loadable type gets its own filter, but only types visible in the chooser
				// join the combined group.
				if(fileTypeGroupEmpty) {
					if (fileType.isVisibleInFileChooser()) {
						lscTypeGroup.addFileType(fileType);
					}
				}
			}
		}
		if(fileTypeGroupEmpty) {
			fileChooser.addChoosableFileFilter(lscTypeGroup);
		}
		fileChooser.setFileView(logoFileView);
		// The combined group is selected as the default filter.
		fileChooser.setFileFilter(lscTypeGroup);
		fileChooser.setSelectedFile(Application.getInstance().getLastOpenFile());
		int result = fileChooser.showOpenDialog(((Application) getOwner()).getApplicationSurface());

		// Any result other than CANCEL_OPTION goes on to read the selection. An empty selection
		// still returns false below.
		if (JFileChooser.CANCEL_OPTION == result) {
			return false;
		} else {
			fFiles = fileChooser.getSelectedFiles();
			//记录上次打开文件时的路径
			if ((fFiles != null) && (fFiles.length != 0)) {
				// Only the first chosen file is remembered, even when several are selected.
				Application.getInstance().setLastOpenedFile(fFiles[0]);
				return validFilesToOpen(fFiles);
			} else {
				return false;
			}
		}
	}

	/**
	 * 验证所打开的文件是否有效
	 * 
	 * @param files
	 * @return true 所有的文件都可以打开， false 存在文件不可打开
	 */
	private boolean validFilesToOpen(File[] files) {
		String fileName = "";
		// Each broken project file adds an HTML line break, an indent and its name, so the message
		// lists one name per line.
		for (File file : files) {
			if (ProjectFileUtil.isProjecFile(file) && ProjectFileUtil.isProjectFileBroken(file)) {
			    fileName = fileName + "<br>&emsp;" + file.getName();
			}
		}
		
		// A single broken file rejects the whole selection, so none of the chosen files are
		// opened.
		if (!Util.isEmptyString(fileName)) {
        	// The collected names appear in the default text and are also passed as the message
        	// argument.
        	final String message = Language.getString(
    				"msg.open.filesBroken",
    				"<html>The following project files are broken, cannot read project information from them: " + fileName + "</html>",
    				new Object[] { fileName });
        	final String title = Language.getString("msg.open.filesBroken.title", "Fail to open files");//$NON-NLS-1$ //$NON-NLS-2$
        	JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.WARNING_MESSAGE);
        	return false;
	    }
		
		return true;
	}
}
