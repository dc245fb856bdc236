/*
 * "New" command: in project mode it invokes the project-creation action through the action
 * manager, and otherwise it asks the owning Application for a new document.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.action.NewProjectAction;

public class NewAction extends LogoAction
{
public NewAction()
{
	super();
	putValue(NAME, "Neu");
	putValue(TEXT_KEY, "file.new");
	putValue(SMALL_ICON, Global.getIcon("New.png"));
}


public boolean doIt()
{
	if(Application.getInstance().isProjectModel()){
		NewProjectAction action = (NewProjectAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.NewProjectAction");;
		Application.getInstance().getActionManager().invokeAction(action);
	}else{
		((Application)getOwner()).newDocument();
	}	
	return true;
}

/**
 * Always asks for the wait cursor while the action runs.
 */
public boolean needsWaitCursor()
{
	return true;
}

}
