/*
 * Starts a new project by calling closeProject(false) on the current one in prepareAction, which
 * returns true; doIt does nothing and returns false.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;

public class NewProjectAction extends LogoAction {
	
	public NewProjectAction(){
		putValue(Action.NAME, "NewProject");
		putValue( "textKey", "palette.project.root.new" );
	}

	public boolean doIt() {
		return false;
	}
	
	public boolean prepareAction() {
		NetworkProject.getInstance().closeProject(false);	
		return true;
	}

}
