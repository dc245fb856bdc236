package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.action.NewProjectAction;
import DE.allevel.ad.pdraw.app.AbstractNetProjectEditorInfo;

import javax.swing.Action;

/**
* This Action creates a new editor with the help of the 
* newDocument method of the Application.
* The type of the new editor can be set by informing the action with an 
* "EditorInfo" object.
*/
public class NewNamedEditorAction extends NewAction
{
	/**
	 * EditorInfo determines which kind of editor shall be created when
	 * this action is executed.
	 */
	protected EditorInfo fEditorInfo = null;

	public NewNamedEditorAction()
	{
	    putValue(Action.NAME, "New named editor");
	    putValue(TEXT_KEY,"file.new");
	    putValue(Action.SMALL_ICON, 
	    		ImageScaleUtil.getInstance().getScaleIcon("New.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
	}
	
	/**
	 * editorInfo must not be null. It replaces the name, text key and icon set in the constructor.
	 */
	public void setEditorInfo(EditorInfo editorInfo)
	{
	    fEditorInfo = editorInfo;
	    putValue(TEXT_KEY, Language.getString(editorInfo.getDocumentNameKey()));
	    putValue(Action.NAME, Language.getString(editorInfo.getDocumentNameDefault()));
	    putValue(Action.SMALL_ICON, 
	    		ImageScaleUtil.getInstance().getScaleIcon(editorInfo.getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
	}
	
	public EditorInfo getEditorInfo() 
	{
	    return fEditorInfo;
	}
	
	/**
	 * This method automatically changes the model-tab(logoNet or phyNet) if a "new" 
	 * monoDiagram has been created.
	 */
	public boolean doIt() 
	{
		Application application = (Application)getOwner();
		WindowManager windowManager = application.getWindowManager();
		String tabName = application.getActiveTabName();
		// Net project editor infos create a project via NewProjectAction. Everything else,
		// including a null fEditorInfo, goes to newDocument. The tab is switched first because the
		// active tab selects the model the new item is created in.
		if(fEditorInfo instanceof AbstractNetProjectEditorInfo) 
		{
			if(!"Project".equals(tabName) ) 
			{
				//将tabName设置为Project
				((StandardToolBarPanel)windowManager.getToolbarPanel("Standard")).activeTab("Project");
			} 

			NewProjectAction newProjectAction = (NewProjectAction)Application.getInstance().getActionFactory()
			.getAction("DE.allevel.ad.net.action.NewProjectAction");
			Application.getInstance().getActionManager().invokeAction(newProjectAction);
		} else 
		{
			if(!"Diagrams".equals(tabName)) 
			{
				//将tabName设置为Diagrams
				((StandardToolBarPanel)windowManager.getToolbarPanel("Standard")).activeTab("Diagrams");
			}
			application.newDocument(fEditorInfo, false);
		}
		
		return true;
	}
}
