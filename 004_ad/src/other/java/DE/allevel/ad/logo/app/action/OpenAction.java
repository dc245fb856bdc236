package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.util.ProjectFileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File opening in two steps: prepareAction shows a multi-selection file chooser whose filters come
 * from every EditorInfo, stores the choice in fFiles and rejects the whole selection if any
 * project file is broken. doIt then loads each file in turn, switching between the Project and
 * Diagrams tabs whenever a file's kind does not match the current mode. prepareAction must succeed
 * before doIt, which reads fFiles.
 */
public class OpenAction extends LogoAction
{
	/**
	 * Set only by prepareAction; doIt expects it to be non-null.
	 */
	protected	File[]			fFiles;

public OpenAction()
{
	super();
	putValue(NAME, "Öffnen");
	putValue(TEXT_KEY, "file.open");
	putValue(SMALL_ICON, Global.getIcon("Open.png"));
}


/**
 * Open a file...
 */
public boolean doIt()
{
	Application	application 	= (Application)getOwner();
	File		file			= null;
	
	for (int i=0;i<fFiles.length;i++)
	{
		file	=	fFiles[i];
		String fileType = Util.getFileExtension(file.getName());
		// Keeps the part after the first dot; if there is no dot, indexOf gives -1, so the
		// substring starts at 0 and the string is unchanged.
		fileType = fileType.substring((fileType.indexOf(".") + 1));
		
		// An "lnp" file while not in project mode, or any other file while in project mode,
		// triggers a tab switch.
		if(("lnp".equals(fileType))&&(!application.isProjectModel())||
			(!("lnp".equals(fileType))&&(application.isProjectModel()))
		)
		{
			changeMode(fileType);
		}
		
		// Checked per file after any tab switch: once the diagram limit is reached, files before
		// this one stay loaded, the rest are skipped, and false is returned.
		if(!Application.getInstance().isProjectModel()
			&&NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()){
				String message = Language.getString("msg.maxDiagrams","Sorry, can not open more than 128 diagrams");
				String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
				JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(),
							message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		((Application)getOwner()).loadDocument( file, false);
 	}
	return true;
}   

/**
 * Rechecks the mismatch itself, so calling it when file and mode already agree does nothing.
 */
private void changeMode(String fType){
	Application	application 		= (Application)getOwner();
	WindowManager windowManager		= application.getActiveApplicationSurface().getWindowManager();
	if(("lnp".equals(fType))&&(!application.isProjectModel())){
		((StandardToolBarPanel)windowManager.getToolbarPanel("Standard", "North")).activeTab("Project");
	}else{
		if((!("lnp".equals(fType)))&&(application.isProjectModel())){
			((StandardToolBarPanel)windowManager.getToolbarPanel("Standard", "North")).activeTab("Diagrams");	
		}		
	}
}

/**
 * Set wait cursor.
 * @return boolean
 */
public boolean needsWaitCursor()
{
	return true;
}

/**
 * Pop up file chooser.
 */
 public boolean prepareAction()
{
	Application		application = (Application)getOwner();
	JFileChooser	fChooser 	= application.getFileChooser();
	int rw=0;		
		// Filters are reset on every open, because the chooser is shared through the application.
		fChooser.setMultiSelectionEnabled(true);
		fChooser.resetChoosableFileFilters();
		
		// The group is looked up by key and filled only while empty, so repeated opens do not add
		// the same file types twice.
		FileTypeGroup	lscTypeGroup			=	FileTypeGroup.getFileTypeGroup("comfortFileType" ,Language.getString("dialog.fileChooser.logoSoftFiles", "LOGO!Soft files"));
		boolean			fileTypeGroupEmpty	=	lscTypeGroup.isEmpty();
		LogoFileView	logoFileView		=	new LogoFileView();

		// get fileFilter from EditorInfos
		Enumeration 			e 			= application.getEditorInfos().elements();
		EditorInfo 				editorInfo 	= null;
		while (e.hasMoreElements())
		{
			editorInfo	=	(EditorInfo)e.nextElement();
			// The file view receives every loadable type, but only types visible in the chooser
			// join the combined group.
			logoFileView.addFileTypes(editorInfo.getLoadableFileTypes());
			for (Iterator i = editorInfo.getLoadableFileTypes().iterator();i.hasNext();)
				{
				FileType fileType = (FileType)i.next();
				fChooser.addChoosableFileFilter(fileType);
				if (fileTypeGroupEmpty && fileType.isVisibleInFileChooser())
					lscTypeGroup.addFileType(fileType);
				}
		}

		// if lscTypeGroup was empty before, it has just been filled: add it as filter
		if (fileTypeGroupEmpty) 
			fChooser.addChoosableFileFilter(lscTypeGroup);

		fChooser.setFileView(logoFileView);
		// The combined group is preselected as the active filter.
		fChooser.setFileFilter(lscTypeGroup);
		
		rw = fChooser.showOpenDialog(((Application)getOwner()).getActiveApplicationSurface());
		// Only cancel is rejected here; any other result goes on to read the selection.
		if (rw == JFileChooser.CANCEL_OPTION)
			return false;
		
		fFiles	=	fChooser.getSelectedFiles();
		// A null or empty selection returns false.
		if (fFiles != null && fFiles.length != 0) {
			return validFilesToOpen(fFiles);
		}
		return false;
}
	
	private boolean validFilesToOpen(File[] files) {
		// Names of broken project files are collected as HTML lines; a single broken file rejects
		// the whole selection, and files that are not project files are never checked.
		String filesBroken = "";

		for (File file : files) {
			if(ProjectFileUtil.isProjecFile(file) 
					&& ProjectFileUtil.isProjectFileBroken(file)){
				filesBroken += "<br>&emsp;" + file.getName();
			}
		}
		
		if (!Util.isEmptyString(filesBroken)) {
			String message = Language.getString("msg.open.filesBroken",
					"<html>The following project files are broken, cannot read project information from them: "
						+ filesBroken + "</html>", new Object[]{filesBroken});
			String title = Language.getString("msg.open.filesBroken.title",
					"Fail to open files");
			JOptionPane.showMessageDialog(Application.getInstance()
					.getActiveApplicationSurface(), message, title,
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
			
		return true;
	}
}
