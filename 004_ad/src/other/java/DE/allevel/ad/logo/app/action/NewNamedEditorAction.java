/*
 * Variant of NewAction tied to an EditorInfo, whose name and icon replace the action's labels when
 * setEditorInfo is called. doIt first switches the standard toolbar to the Project or Diagrams tab
 * if needed, then creates either a network project or a new document for that editor.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.action.NewProjectAction;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;

/**
 * NewNamedEditor
 */
public class NewNamedEditorAction extends NewAction
{
	protected	EditorInfo	fEditorInfo	=	null;

	public NewNamedEditorAction()
	{
		super();

		putValue(NAME, "New named editor");
		putValue(TEXT_KEY, "file.new");
		putValue(SMALL_ICON, Global.getIcon("New.png"));
	}

	public void setEditorInfo(EditorInfo editorInfo)
	{
		fEditorInfo	=	editorInfo;

		// Both TEXT_KEY and NAME are resolved through Language from the editor info.
		putValue(TEXT_KEY, Language.getString(editorInfo.getDocumentNameKey()));
		putValue(NAME, Language.getString(editorInfo.getDocumentNameDefault()));
		putValue(SMALL_ICON, editorInfo.getIcon());
	}

	public EditorInfo	getEditorInfo()
	{
		return fEditorInfo;
	}


	public boolean doIt()
	{
		Application	application 		= (Application)getOwner();
		WindowManager windowManager	= application.getActiveApplicationSurface().getWindowManager();
		String tabName = application.getActiveApplicationSurface().getActiveTabName();
		// If no EditorInfo was set, this test fails and the diagram branch runs with null.
		if(fEditorInfo instanceof NetworkProjectEditorInfo){
			// The tab is switched before the new item is created, so the item opens in the
			// matching view.
			if(!"Project".equals(tabName)){
				((StandardToolBarPanel)windowManager.getToolbarPanel("Standard", "North")).activeTab("Project");
			}
			NewProjectAction action = (NewProjectAction) Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.NewProjectAction");
			Application.getInstance().getActionManager().invokeAction(action);
		}else{
			if(!"Diagrams".equals(tabName)){
				((StandardToolBarPanel)windowManager.getToolbarPanel("Standard", "North")).activeTab("Diagrams");	
			}
			application.newDocument(fEditorInfo, false);
		}
		return true;
	}
}
