package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.action.NewProjectAction;
import DE.allevel.ad.pdraw.app.AbstractNetProjectEditorInfo;

import javax.swing.Action;

/**
 * Extends the NewAction with an EditorInfo object. Setting the EditorInfo
 * takes over its text key, name and icon for this action.
 * Depending on the EditorInfo, doIt() either creates a new project or a new
 * diagram document, switching to the matching tab first.
 * @see 	EditorInfo
 */
public class NewNamedEditorAction extends NewAction 
{
	protected EditorInfo fEditorInfo = null; // contains editor specific information


	public NewNamedEditorAction ()
	{
		putValue( Action.NAME, "New named editor");
		putValue( TEXT_KEY, "file.new");
		putValue( Action.SMALL_ICON, Global.getIcon("New.png") );
	}
	
	
	/**
	 * editorInfo must not be null. TEXT_KEY receives the translated string rather than the key,
	 * and NAME is translated from the default-name key.
	 */
	public void setEditorInfo( EditorInfo editorInfo )
    {
		fEditorInfo = editorInfo;
        
		putValue( TEXT_KEY, Language.getString( editorInfo.getDocumentNameKey() ) );
		putValue( Action.NAME, Language.getString ( editorInfo.getDocumentNameDefault() ) );
		putValue( Action.SMALL_ICON, editorInfo.getIcon() );
	}


	/**
	 * returns the EditorInfo object, which contains editor specific information.
	 */
	public EditorInfo getEditorInfo ()
	{
		return fEditorInfo;
	}


	public boolean doIt() 
	{
		// The owner must be the Application.
		Application application = (Application)getOwner();
        
        WindowManager windowManager = application.getWindowManager();
		String tabName = application.getActiveTabName();
		        
		// Net-project editor infos create a project; any other info, including null, creates a
		// diagram document. The matching tab is activated first, and the constant-first comparison
		// also handles a null tab name.
		if ( fEditorInfo instanceof AbstractNetProjectEditorInfo )
		{
		 	if ( ! "Project".equals ( tabName ) )
			{
				StandardToolBarPanel toolbarPanel = ( StandardToolBarPanel ) windowManager.getToolbarPanel( "Standard" );
				toolbarPanel.activeTab( "Project" );
			}
		 	   
			// The project action is looked up by its class name and run through the action manager
			// instead of calling doIt() directly.
			NewProjectAction newProjectAction =  (NewProjectAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.NewProjectAction");
			Application.getInstance().getActionManager().invokeAction(newProjectAction);
			
		}
		else
		{
			if ( ! "Diagrams".equals ( tabName ) )
			{
				StandardToolBarPanel toolbarPanel = ( StandardToolBarPanel ) windowManager.getToolbarPanel( "Standard" );
				toolbarPanel.activeTab( "Diagrams" );
			}
		 	   
			application.newDocument( fEditorInfo, false);
		}
		
		return true;
	}
}
