package DE.allevel.ad.logo.app.action;

import java.util.EventObject;

/**
 * The event fired when a LogoAction is added / removed to a ActionGroup
 */
public class ActionGroupEvent extends EventObject {
	/**
	 * Null for the event fired by removeAllActions. It is set after construction, not in the
	 * constructor.
	 */
	protected LogoAction fAction;
	
	public ActionGroupEvent(Object source) {
		super(source);
	}
	
	public LogoAction getAction(){
	    return fAction;
	}
	
	/**
	 * @param newAction the action that was added or removed
	 */
	public void setAction(LogoAction newAction) {
		fAction = newAction;
	}
}
