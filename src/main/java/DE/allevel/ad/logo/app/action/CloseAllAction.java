/*
 * Closes the open views of the workspace by handing the work to a view closer picked by the
 * application's current mode, and reports that closer's result as the action's outcome.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.app.persistance.DiagramViewCloser;
import DE.allevel.ad.logo.app.persistance.ViewCloser;

import javax.swing.Action;

/**
 * This action closes all windows within the workspace area.
 * @see Action
 */
public class CloseAllAction extends LogoAction 
{
	public CloseAllAction() 
	{
		putValue( Action.NAME, "Alles Schlie\u00dfen" );
		putValue( TEXT_KEY, "file.closeAll" ); 
		putValue( DEFAULT_TEXT, "file.closeAll" );
    }
	
	@Override
	public boolean doIt() 
	{
		// Project mode uses the device closer and any other mode the diagram closer. The boolean
		// from closeAll becomes doIt's result.
		ViewCloser<View> viewCloser = Application.getInstance().isProjectModel() ?
				new DeviceViewCloser<View>() : new DiagramViewCloser<View>();
		return viewCloser.closeAll();
	}

	@Override
	public boolean needsWaitCursor() 
	{
		return true;
	}
}
