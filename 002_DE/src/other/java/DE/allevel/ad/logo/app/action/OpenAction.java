/*
 * Lets the user pick one or more files and loads each one into the application. prepareAction
 * shows a multi-select file chooser filled with the loadable types of every registered editor. It
 * stores the selection in fFiles and refuses it if any chosen project file is broken. doIt then
 * walks fFiles, switching the toolbar tab when a file's kind does not match the current mode, and
 * loads the files one at a time.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.ProjectFileType;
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

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This action opens one or more LOGO! files chosen by the user.
 * @see LogoAction
 */
public class OpenAction extends LogoAction 
{
	/**
	 * Holds the selection from the last successful prepareAction, and doIt reads it, so doIt must
	 * only run after prepareAction has returned true.
	 */
	protected File[] fFiles;

	public OpenAction() 
	{
		super();
		putValue( Action.NAME, "Öffnen" );
		putValue( TEXT_KEY, "file.open" );
		putValue( Action.SMALL_ICON, Global.getIcon("Open.png") );
    }
	
	
	 public boolean doIt() 
	 {
		 Application application = (Application)getOwner();
	        	
		 for (int i = 0; i < fFiles.length; i++) 
		 {
			 String fileType = Util.getFileExtension(fFiles[i].getName());
			 // Strips everything up to and including the first dot: ".ext" becomes "ext", while a
			 // value with no dot is kept whole because indexOf gives -1 and substring starts at 0.
			 fileType = fileType.substring(fileType.indexOf(".") + 1);
			 // This is true when the file kind and the current mode disagree: a non-project file
			 // while in project mode, or a project file while not in it.
			 if (
					 ( !ProjectFileType.isProjectFile(fileType) && application.isProjectModel()) || 
					 (ProjectFileType.isProjectFile(fileType) && !application.isProjectModel()
					)
			 )
			 {
				 changeMode(fileType);
			 }
			 // Asks the application instance for the mode again after the possible tab switch.
			 // Outside project mode, a further diagram is refused once the diagram tree reports
			 // its maximum.
			 if(! Application.getInstance().isProjectModel() )
			 {
				 if( NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams() )
				 {
					 String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
					 String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");	    			 
					 JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
					 // Leaves the loop early, so files earlier in fFiles stay loaded and later
					 // ones are skipped.
					 return false;
				 }
			 }
			 if(Application.getInstance().isProjectModel())
			 {
				 // In project mode, online test and simulation are switched off before each load.
				 Util.deactivateAllOnlineTestAndSimulation(); 
			 }
			 ( (Application)this.getOwner() ).loadDocument(fFiles[i], false);
		 }
		 return true;
	 }
	 

	 /**
	  * Activates the "Project" tab for a project file outside project mode and the "Diagrams" tab
	  * for a non-project file in project mode. When the kind already matches the mode, it does
	  * nothing.
	  */
	 private void changeMode(String fileType)
	 {
		 Application application = (Application) this.getOwner();
		 WindowManager windowManager = application.getWindowManager();
		 
		 if ( ProjectFileType.isProjectFile(fileType) && !application.isProjectModel() )
		 {
			 StandardToolBarPanel toolbarPanel = ( StandardToolBarPanel ) windowManager.getToolbarPanel( "Standard" );
			 toolbarPanel.activeTab( "Project" );				        
		 }
		 else if ( !ProjectFileType.isProjectFile(fileType) && application.isProjectModel() )
		 {
			 StandardToolBarPanel toolbarPanel = ( StandardToolBarPanel ) windowManager.getToolbarPanel( "Standard" );
			 toolbarPanel.activeTab( "Diagrams" );	
		 }		 
	 }

	 
	 public boolean needsWaitCursor() 
	 {
		 // Opening files asks for a wait cursor while the action runs.
		 return true;
	 }
	

	 public boolean prepareAction() 
	{
		Application application = (Application)getOwner();
		JFileChooser fileChooser = application.getFileChooser();
				
		// The application's chooser is set up again on every call, with multi-selection turned on
		// and earlier filters removed.
		fileChooser.setMultiSelectionEnabled( true );
		fileChooser.resetChoosableFileFilters();		
		
		FileTypeGroup lscTypeGroup =	FileTypeGroup.getFileTypeGroup(	"comfortFileType", 
																		Language.getString(	"dialog.fileChooser.logoSoftFiles", 
																							"LOGO!Soft files" ) );
		
		// Captured before the loop, so the group is filled only when it starts empty. A group that
		// already holds types is neither extended nor added again as a filter.
		boolean fileTypeGroupEmpty = lscTypeGroup.isEmpty();
		LogoFileView logoFileView = new LogoFileView();
		
			Enumeration e = application.getEditorInfos().elements();
	        EditorInfo editorInfo = null;
	        
			while ( e.hasMoreElements() ) 
			{
				editorInfo = ( EditorInfo ) e.nextElement();
				// Each editor adds its loadable types to the file view and, one by one, as
				// separate chooser filters. Only types marked visible also go into the combined
				// group.
				logoFileView.addFileTypes( editorInfo.getLoadableFileTypes() );
				
				Iterator loadableFileTypes = editorInfo.getLoadableFileTypes().iterator();
	            FileType fileType = null;
				
				while ( loadableFileTypes.hasNext() ) 
				{
					fileType = ( FileType ) loadableFileTypes.next();			
		            fileChooser.addChoosableFileFilter( fileType );
						
		            if ( fileTypeGroupEmpty && fileType.isVisibleInFileChooser() )
		            {
						lscTypeGroup.addFileType( fileType );
		            }
				}			
			}	
		
		if ( fileTypeGroupEmpty ) 
		{
			fileChooser.addChoosableFileFilter( lscTypeGroup );
		}
		
		fileChooser.setFileView( logoFileView );		
		// The combined group is the filter shown first, and the last opened file is preselected.
		fileChooser.setFileFilter( lscTypeGroup );
		fileChooser.setSelectedFile(Application.getInstance().getLastOpenFile());
		
		int rw = fileChooser.showOpenDialog( ( ( Application )getOwner() ).getApplicationSurface() );
		
		// Only a cancel stops here; any other dialog result goes on to the selection check.
		if ( rw == JFileChooser.CANCEL_OPTION )
		{
			return false;
		}
		
		fFiles = fileChooser.getSelectedFiles();

		if ( fFiles == null || fFiles.length == 0 ) 
		{
			return false;
		}
		
		// store the last opened file
		Application.getInstance().setLastOpenedFile(fFiles[0]);
		
		// The last opened file has already been stored, so it is kept even when validation then
		// refuses the selection.
		return validFilesToOpen(fFiles);
	}
	 
	/**
	 * Collects the name of each selected file that is a project file and broken, each prefixed
	 * with an HTML line break and indent. If any are found, one warning lists them all and the
	 * whole selection is refused with false.
	 */
	private boolean validFilesToOpen(File[] files)
	{
		String fileName = "";
		for (File file : files)
		{
			if(ProjectFileUtil.isProjecFile(file) && ProjectFileUtil.isProjectFileBroken(file))
			{
				fileName = fileName + "<br>&emsp;" + file.getName(); 
			}
		}
		if(!Util.isEmptyString(fileName))
		{
			String message = Language.getString("msg.open.filesBroken","<html>The following project files are broken, cannot read project information from them: "+ fileName + "</html>", new Object[]{fileName});
			String title = Language.getString("msg.open.filesBroken.title", "Fail to open files");
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
}
