package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

/**
 * This class defines an action that closes the current projects.
 *
 */
public class CloseProjectAction extends LogoAction
{

	/**
	 * Public constructor. 
	 */
	public CloseProjectAction() 
	{
		super();
		putValue("Name", "CloseProject");
		putValue("textKey", "palette.project.root.close");
	}

	/**
	 * Closes the network project with closeProject(false). This method always returns false.
	 */
	public boolean doIt() 
	{
		NetworkProject.getInstance().closeProject(false);
		return false;
	}   
}
