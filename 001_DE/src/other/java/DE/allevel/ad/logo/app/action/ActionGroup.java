package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.WeakListenerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Action subclass that provides capability of grouping other actions and
 * carrying them through a Menu. <br>
 * <br>
 * An <b>ActionGroup </b>is a simple collection of actions. Typically, these
 * are related conceptually (i.e., a list or size variations - small, medium,
 * large).
 */
public class ActionGroup extends LogoAction {
	// indicates a flat menu for the menu and for the toolbar
	protected boolean fFlatMenu;

	protected boolean fFlatToolbar;

	// handles all added actions
	protected ArrayList fActions;

	// handles all listeners 
	public WeakListenerRegistry fActionGroupListeners;

	// the action which is executed when this action is executed
	protected LogoAction fDefaultAction;

	// if true the items in the menu and in the toolbar have a small index number
	protected boolean fNumbered;

	/**
	 * ActionGroup constructor.
	 */
	public ActionGroup() {
		super();
	}

	/**
	 * ActionGroup constructor.
	 * 
	 * @param name the action name 
	 */
	public ActionGroup(String name) {
		this();
		putValue(NAME, name);
	}

	/**
	 * Appends an action to the end of the group.
	 * 
	 * @param action
	 *            The action to be appended
	 */
	public void addAction(LogoAction action) {
		// Checked here as well so the message is the same whichever add method is used.
		if (action == null)
			throw new NullPointerException("Tried to add null to an action group.");

		addActionAt(action, getActionCount());

	}

	/**
	 * Adds the action toAdd to the action group after the action position.
	 * 
	 * @param toAdd The action to add
	 * @param position The action after which toAdd is added
	 */
	public void addActionAfter(LogoAction toAdd, LogoAction position) {
		ArrayList actions = getActions();
		int index = actions.indexOf(position);
		// If position is not in the group, indexOf gives -1 and toAdd goes to the front.
		addActionAt(toAdd, index + 1);

	}

	/**
	 * Adds the action toAdd at position index to the action group.
	 * 
	 * @param toAdd The action to add
	 * @param index The position where the action should be added
	 */
	public void addActionAt(LogoAction toAdd, int index) {
		if (toAdd == null)
			throw new NullPointerException("Tried to add null to an action group.");
		ArrayList actions = getActions();

		// -1 and any index at or past the end append. With 3 actions, index 3 or 5 appends, while
		// 0 to 2 insert before the existing action.
		if (index == -1 || index > actions.size() - 1)
			actions.add(toAdd);
		else
			actions.add(index, toAdd);

		// Fired after the list has changed, so listeners see the action in place.
		fireActionAddedEvent(toAdd);

	}

	/**
	 * Adds the action toAdd before the action position.
	 * 
	 * @param toAdd The action to add
	 * @param position The action before which toAdd is added
	 */
	public void addActionBefore(LogoAction toAdd, LogoAction position) {
		ArrayList actions = getActions();
		int index = actions.indexOf(position);
		// If position is not in the group, index is -1 and toAdd is appended.
		addActionAt(toAdd, index);
	}

	/**
	 * Adds a new actionGroupListener to this group. Listeners will be notified
	 * when actions (or other actiongroups) are added or removed.
	 * 
	 * @param agl The
	 *            Listener to be added.
	 */
	public void addActionGroupListener(ActionGroupListener agl) {
		// Registering the same listener twice has no further effect.
		if (!getActionGroupListeners().containsListener(agl)) {
			getActionGroupListeners().addListener(agl);
		}
	}

	/**
	 *
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		// A group runs only through its default action; setting one fires no event.
		if (fDefaultAction != null)
			return fDefaultAction.doIt();
		else
			throw new UnsupportedOperationException("ActionGroups cannot be executed!");
	}

	/**
	 * Tries to find the child-action as which stands under the key name.
	 * 
	 * @param name the key of the searched child
	 * @return LogoAction
	 */
	public LogoAction findAction(String name) {
		// Depth-first by NAME: each child is checked before the actions inside it, and the first
		// match wins. Returns null if nothing matches.
		Iterator i = getActions().iterator();
		LogoAction action = null;
		String actionName = null;

		while (i.hasNext()) {
			action = (LogoAction) i.next();
			actionName = (String) action.getValue(NAME);
			if (actionName != null && actionName.equals(name))
				return action;
			if (action instanceof ActionGroup) {
				LogoAction action2 = ((ActionGroup) action).findAction(name);
				if (action2 != null)
					return action2;
			}
		}

		return null;
	}

	/**
	 * Exact class match only, so subclasses of actionToFind are not found. Depth-first, first
	 * match wins.
	 */
	public LogoAction getAction(Class actionToFind) {
		Iterator i = getActions().iterator();
		LogoAction action = null;

		while (i.hasNext()) {
			action = (LogoAction) i.next();
			if (action.getClass() == actionToFind)
				return action;
			if (action instanceof ActionGroup) {
				action = ((ActionGroup) action).getAction(actionToFind);
				if (action != null) {
					return action;
				}
			}
		}

		return null;
	}

	/**
	 * Each firing builds a fresh event with this group as source and the affected action.
	 */
	private void fireActionAddedEvent(LogoAction action) {
		Collection clone = getActionGroupListeners().getListeners();

		ActionGroupEvent age = new ActionGroupEvent(this);
		age.setAction(action);

		Iterator i = clone.iterator();

		while (i.hasNext()) {
			((ActionGroupListener) i.next()).actionAdded(age);
		}
	}

	private void fireActionRemovedEvent(LogoAction action) {
		Collection clone = getActionGroupListeners().getListeners();

		ActionGroupEvent age = new ActionGroupEvent(this);
		age.setAction(action);

		Iterator i = clone.iterator();

		while (i.hasNext())
			((ActionGroupListener) i.next()).actionRemoved(age);
	}

	public int getActionCount() {
		return getActions().size();
	}

	/**
	 * Returns the actionGroupListeners.
	 * 
	 * @return WeakListenerRegistry
	 */
	public WeakListenerRegistry getActionGroupListeners() {
		// Both lazy fields may be null until first use, so code in this class goes through the
		// getters.
		if (fActionGroupListeners == null) {
			fActionGroupListeners = new WeakListenerRegistry();
		}
		return fActionGroupListeners;

	}

	/**
	 * Returns the actions.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getActions() {
		if (fActions == null) {
			fActions = new ArrayList();
		}
		return fActions;
	}

	/**
	 * Returns the defaultAction.
	 * 
	 * @return LogoAction
	 */
	public LogoAction getDefaultAction() {
		return fDefaultAction;
	}

	/**
	 * Returns the index of an action.
	 * 
	 * @param action
	 * @return int
	 */
	public int getIndexOfAction(LogoAction action) {
		return getActions().indexOf(action);
	}

	/**
	 * Returns the indicator for a flat menu.
	 * 
	 * @return boolean
	 */
	public boolean isFlatMenu() {
		return fFlatMenu;
	}

	/**
	 * Returns the indicator for a flat toolbar.
	 * 
	 * @return boolean
	 */
	public boolean isFlatToolbar() {
		return fFlatToolbar;
	}

	/**
	 * Returns the numbered flag.
	 * 
	 * @return boolean
	 */
	public boolean isNumbered() {
		return fNumbered;
	}

	/**
	 * Removes the action from the action-group.
	 * 
	 * @param action
	 */
	public void removeAction(LogoAction action) {
		// Only the first occurrence on this level is removed, and subgroups are then not searched.
		// Otherwise every subgroup is searched, each firing its own event for a match.
		if (getActions().remove(action))
			fireActionRemovedEvent(action);
		// if we don't find action on this level we search in all subgroups ...
		else {
			Iterator i = getActions().iterator();

			while (i.hasNext()) {
				LogoAction logoAction = (LogoAction) i.next();
				if (logoAction instanceof ActionGroup) {
					((ActionGroup) logoAction).removeAction(action);
				}
			}
		}
	}

	/**
	 * Removes an ActionGroupListener. Listeners will be notified when actions
	 * (or other actiongroups) are added or removed.
	 * 
	 * @param agl the
	 *            ActionGroupListener to remove.
	 */
	public void removeActionGroupListener(ActionGroupListener agl) {
		getActionGroupListeners().removeListener(agl);
	}

	/**
	 * Remove all actions from this ActionGroup.
	 */
	public void removeAllActions() {
		getActions().clear();
		// One event with a null action stands for the whole clear, so listeners must accept null.
		fireActionRemovedEvent(null);
	}

	/**
	 * Sets the action executed by doIt(). No ActionGroupEvent is fired.
	 * 
	 * @param defaultAction
	 *            The defaultAction to set
	 */
	public void setDefaultAction(LogoAction defaultAction) {
		fDefaultAction = defaultAction;
	}

	/**
	 * Just a hint for the presentation. If true, the menu holding this
	 * action-group should prefer a flat look (no popup menu).
	 * 
	 * @param newFlat
	 *            The flat to set
	 */
	public void setFlatMenu(boolean newFlat) {
		fFlatMenu = newFlat;
	}

	/**
	 * Just a hint for the presentation. If true, the toolbar holding this
	 * action-group or the overflow popup menu of the toolbar should prefer a flat
	 * look (no popup menu).
	 * 
	 * @param newFlat The
	 *            flat to set
	 */
	public void setFlatToolbar(boolean newFlat) {
		fFlatToolbar = newFlat;
	}

	/**
	 * Just a hint for the presentation. If true, the menu holding this
	 * action-group should number the action-items.
	 * 
	 * @param newNumbered
	 *            The numbered to set
	 */
	public void setNumbered(boolean newNumbered) {
		fNumbered = newNumbered;
	}

	/**
	 * Just for Debugging
	 * 
	 * @return String
	 */
	public String toString() {
		// Nested groups print recursively through their children's toString.
		StringBuffer sb = new StringBuffer();
		sb.append("ActionGroup: ");
		sb.append(getValue(NAME));
		sb.append("(");

		Iterator i = getActions().iterator();

		while (i.hasNext()) {
			sb.append(((LogoAction) i.next()).toString());
			sb.append("; ");

		}
		sb.append(")");

		return sb.toString();
	}
}
