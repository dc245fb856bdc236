/*
 * Opens a single file set by setDocument, which also uses the file, shortened with a limit of 60,
 * as the action's NAME. prepareAction warns about and rejects a missing file or a broken project
 * file. doIt then switches the toolbar tab to match the file kind, stops at the diagram limit, and
 * returns the result of loadDocument.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.util.ProjectFileUtil;

import java.io.File;

import javax.swing.JOptionPane;

public class OpenNamedDocumentAction extends LogoAction
{
	private static final long serialVersionUID = -8604191731315822875L;
	protected File fDocument;
	
	public boolean doIt()
	{	
		File openFile = getDocument();
		String fileType = Util.getFileExtension(openFile.getName());
		fileType = fileType.substring((fileType.indexOf(".") + 1));
		// Same mismatch test as in changeMode: an "lnp" file outside project mode, or any other
		// file inside it.
		if(("lnp".equals(fileType))&&(!Application.getInstance().isProjectModel())||
				(!("lnp".equals(fileType)))&&(Application.getInstance().isProjectModel())
			)
			{
				changeMode(fileType);
			}
			
		// The limit is checked after any tab switch, so it uses the mode the file will open in.
		if(!Application.getInstance().isProjectModel()
			&&NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()){
				String message = Language.getString("msg.maxDiagrams","Sorry, can not open more than 128 diagrams");
				String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
				JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(),
							message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
			
		// Unlike OpenAction, the load result is passed back to the caller.
		return Application.getInstance().loadDocument(openFile, false);
	}

	public boolean prepareAction() {
		return validFileToOpen(getDocument());
	}

	private boolean isFileExisting( File file ) {
		if (!file.exists()) {
			String message = Language.getString("msg.open.fileMissing",
				"Failed to open " + file.getName() + ", cannot find the file.", new Object[]{file.getName()});
			
			String title = Language.getString("msg.open.fileMissing.title",
				"Failed to open " + file.getName(), new Object[]{file.getName()});
		
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(),
					message, title, 
					JOptionPane.WARNING_MESSAGE);
			return false;
		}		
		return true;
	}
	
	/**
	 * Returns true when the file is broken, the opposite sense to isFileExisting, and shows the
	 * warning itself.
	 */
	private boolean isFileBroken( File file ) {
		if(ProjectFileUtil.isProjecFile(file) 
				&& ProjectFileUtil.isProjectFileBroken(file)){
				String message = Language.getString("msg.open.fileBroken",
						file.getName() + " is broken, cannot read project information.", new Object[]{file.getName()});
				String title = Language.getString("msg.open.fileBroken.title",
						file.getName() + " is broken", new Object[]{file.getName()});
				JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(),
						message, title, 
						JOptionPane.WARNING_MESSAGE);
				return true;
		}
		return false;
	}
	
	private boolean validFileToOpen(File file){
		// Existence is checked first, so the broken check never reads a file that is missing.
		if (!isFileExisting(file)) {
			return false;
		}
		if (isFileBroken(file)) {
			return false;
		}
		return true;
	}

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

	public File getDocument()
	{
		return fDocument;
	}

	public boolean needsWaitCursor()
	{
		return true;
	}

	public void setDocument(File aNewDocument)
	{
		fDocument = aNewDocument;
		putValue(NAME, Util.getCuttedFilename(aNewDocument,60));
	}
}
