/*
 * Menu action that starts a new document through the owner, which must be an Application, and asks
 * for a wait cursor while doing so.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;

public class NewAction extends LogoAction
{
	public NewAction()
	{
		putValue(NAME ,"Neu"); //$NON-NLS-1$
		putValue(TEXT_KEY,"file.new"); //$NON-NLS-1$
		putValue(SMALL_ICON,Global.getIcon("New.gif")); //$NON-NLS-1$
	}

	public boolean doIt()
	{
		((Application)getOwner()).newDocument();
		return true;
	}

	public boolean needsWaitCursor()
	{
		 return true;
	}

}
