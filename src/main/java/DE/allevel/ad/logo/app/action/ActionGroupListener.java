package DE.allevel.ad.logo.app.action;

import java.util.EventListener;

/**
 * After a ActionGroupListener is added to a ActionGroup it is notified
 * when an Action was added to or removed from the ActionGroup
 */

public interface ActionGroupListener extends EventListener {
	/**
	* is called when a action is added to a ActionGroup
	*
	* @param age the ActionGroupEvent that caused the call to this method*/
	
	public void actionAdded(ActionGroupEvent age);

	/**
	* is called when a action is removed from a ActionGroup
	*
	* @param age the ActionGroupEvent that caused the call to this method*/
	public void actionRemoved(ActionGroupEvent age);
	
}
