package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.WeakListenerRegistry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A group of <code>Action</code> items
 */
public class ActionGroup extends LogoAction {

	private static final long serialVersionUID = 8552658730515257483L;

	/**
	 * Determines wether this action is a flat menu (no submenus anymore)
	 */
	protected boolean fFlatMenu;

	/**
	 * Determines wether this action is a flat toolbar (no dropdowns etc. anymore)
	 */
	protected boolean fFlatToolbar;

	/**
	 * The actions of this ActionGroup
	 */
	protected ArrayList<LogoAction> fActions;

   /**
    * The liste of all ActionGroupListeners
    */
	public WeakListenerRegistry fActionGroupListeners;

	/**
	 * The default action
	 */
	protected LogoAction fDefaultAction;

	/**
	 * Determines wether actions in this group are numbered
	 */
	protected boolean fNumbered;

	/**
	 * PropertyChangeListener that updates the enabled status if a
	 * contained action's enabled status changes.
	 * 
	 * <strong> This listener is NOT registered as a weak reference.
	 * This means we are responsible for removing this listener!</strong>
	 */
	private PropertyChangeListener statusListener = new PropertyChangeListener() {

		/**
		 * Process a JavaBeans PropertyChangeEvent.
		 * 
		 * This implementation checks if the changed property is the
		 * "enabled" state and updates our own state if neccessary.
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			// The property name is matched ignoring case. The group is activated while at least
			// one contained action is enabled, and deactivated once all of them are disabled.
			if ("enabled".equalsIgnoreCase(evt.getPropertyName())) {
				boolean isEnabled = false;

				// Every enabled change rescans the whole list. The state only changes when a
				// contained action fires an event, so adding or removing an action alone does not
				// recompute it.
				for (LogoAction action : getActions()) {
					isEnabled |= action.isEnabled();
				}

				setActivated(isEnabled);
			}
		}

	};

	/**
	 * Construct an empty ActionGroup
	 */
	public ActionGroup() {
	}

	/**
	 * Construct an ActionGroup with Name
	 */
	public ActionGroup(final String name) {
		this();
		putValue("Name", name);
	}

	/**
	 * Add an action to this ActionGroup
	 */
	public void addAction(final LogoAction action) {
		if (action == null) {
			throw new NullPointerException(
					"Tried to add null to an action group.");
		}
		// Passing the current count appends, because any index past the last element falls through
		// to a plain add.
		addActionAt(action, getActionCount());
	}

	/**
	 * Add an action after the other specified action
	 * 
	 * @param toAdd :
	 *            The new action to insert
	 * @param position :
	 *            The action after which the new action will be inserted
	 */
	public void addActionAfter(final LogoAction toAdd,
			final LogoAction position) {
		ArrayList actions = getActions();
		int index = actions.indexOf(position);
		// If position is not in this group, indexOf gives -1 and the new action is inserted at
		// index 0, the front.
		addActionAt(toAdd, index + 1);
	}

	/**
	 * Add an action at the index position
	 */
	public void addActionAt(final LogoAction toAdd, final int index) {
		if (toAdd == null) {
			throw new NullPointerException(
					"Tried to add null to an action group.");
		}

		ArrayList<LogoAction> actions = getActions();

		// An index of -1 or one past the last element appends. Any other negative index reaches
		// ArrayList.add(int, E), which throws IndexOutOfBoundsException.
		if (index == -1 || index > (actions.size() - 1)) {
			actions.add(toAdd);
		} else {
			actions.add(index, toAdd);
		}

		this.fActions = actions;

		// enable / disable accordingly to new action
		toAdd.addPropertyChangeListener(statusListener);
		
		// The event is fired after the list is updated and the status listener is attached, so
		// listeners already see the action in the group.
		fireActionAddedEvent(toAdd);
	}

	/**
	 * Adds an action before the specified action.
	 * 
	 * @param toAdd :
	 *            The action to insert
	 * @param position :
	 *            The action in fron of which the new action should be
	 *            inserted.
	 */
	public void addActionBefore(final LogoAction toAdd, final LogoAction position) {
		ArrayList actions = getActions();
		int index = actions.indexOf(position);
		// If position is not in this group, indexOf gives -1 and the new action is appended at the
		// end.
		addActionAt(toAdd, index);
	}

	/**
	 * Add an ActionGroupListener to this action group
	 */
	public void addActionGroupListener(ActionGroupListener agl) {
		// The same listener is never registered twice.
		if (!getActionGroupListeners().containsListener(agl)) {
			getActionGroupListeners().addListener(agl);
		}
	}

	/**
	 * For an ActionGroup the default actions the DefaultAction will be
	 * called (should this be the case) otherwise an
	 * UnsupportedOperationException will be thrown.
	 */
	public boolean doIt() {
		// A group can only be executed through its default action. Without one, this throws.
		if (fDefaultAction != null) {
			return fDefaultAction.doIt();
		}

		throw new UnsupportedOperationException(
                "ActionGroups cannot be executed!");
	}

	/**
	 * Search the actions of this action group for one with the
	 * specified name. Contained action groups are searched recursively.
	 */
	public LogoAction findAction(final String name) {
		// The search is depth-first in list order. A direct name match is checked before
		// descending into a subgroup, and the first hit wins. A null name never matches.
		Iterator<LogoAction> i = getActions().iterator();
		LogoAction action = null;
		String actionName = null;

		while (i.hasNext()) {
			action = i.next();
			actionName = (String) action.getValue("Name");

			if (actionName != null && actionName.equals(name)) {
				return action;
			} else {
				if (action instanceof ActionGroup) {
					LogoAction action2 = ((ActionGroup) action)
							.findAction(name);

					if (action2 != null) {
						return action2;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Gets an action of a specified ( see <b>actionToFind </b>) class,
	 * else returns null.
	 * @param actionToFind of type LogoAction or its derived
	 */
	public LogoAction getAction(Class actionToFind) {

		Iterator<LogoAction> i = getActions().iterator();
		LogoAction action = null;

		while (i.hasNext()) {
			action = i.next();
			// The class must match exactly, so subclasses of actionToFind are not returned.
			if( action.getClass() == actionToFind )
				return action;
			if (action instanceof ActionGroup) {
				action = ((ActionGroup) action).getAction(actionToFind);
				if (action != null )
					return action;
			}
		}

		return null;
	}

	/**
	 * Fireing of an ActionGroupEvent about the adding
	 * of a new LogoAction.
	 */
	private void fireActionAddedEvent( LogoAction action ) {

		Collection clone = getActionGroupListeners().getListeners();
		ActionGroupEvent age = new ActionGroupEvent(this);
		age.setAction(action);

		Iterator i = clone.iterator();
		while (i.hasNext()) {
			((ActionGroupListener) i.next()).actionAdded(age);
		}
	}

	/**
	 * Fireing of an ActionGroupEvent about the removing
	 * of a LogoAction.
	 */
	private void fireActionRemovedEvent( LogoAction action ) {

		Collection clone = getActionGroupListeners().getListeners();
		ActionGroupEvent age = new ActionGroupEvent(this);
		age.setAction(action);

		Iterator i = clone.iterator();
		while (i.hasNext()) {
			((ActionGroupListener) i.next()).actionRemoved(age);
		}
	}
	
	/**
	 * Get the number of actions in the ActionGroup
	 */
	public int getActionCount() {
		return getActions().size();
	}

	/**
	 * return Return the List of ActionGroupListeners
	 */
	public WeakListenerRegistry getActionGroupListeners() {
		// The registry is created lazily on first access.
		if (fActionGroupListeners == null) {
			fActionGroupListeners = new WeakListenerRegistry();
		}

		return fActionGroupListeners;
	}

	/**
	 * Get the <code>List</code> of actions
	 */
	public ArrayList<LogoAction> getActions() {
		// The list is created lazily. The returned list is the live field, and changes to it
		// bypass the listeners and events.
		if (fActions == null) {
			fActions = new ArrayList<LogoAction>();
		}

		return fActions;
	}

	/**
	 * Get the default action
	 */
	public LogoAction getDefaultAction() {
		return fDefaultAction;
	}

	/**
	 * Get the index of a specified LogoAction in this ActionGroup
	 */
	public int getIndexOfAction(final LogoAction action) {
		return getActions().indexOf(action);
	}

	/**
	 * returns whether this action should be displayed as flattened
	 * menu.
	 */
	public boolean isFlatMenu() {
		return fFlatMenu;
	}

	/**
	 * returns whether this action should be displayed as flattened
	 * toolbar.
	 */
	public boolean isFlatToolbar() {
		return fFlatToolbar;
	}

	/**
	 * Determines wether this ActionGroup should be displayed numbered
	 */
	public boolean isNumbered() {
		return fNumbered;
	}

	/**
	 * Rmove the specified action from the ActionGroup
	 */
	public void removeAction(final LogoAction action) {

		// Only the first direct occurrence is removed, and only that removal fires an event. If
		// the action is not a direct member, every nested group is asked to remove it.
		if (getActions().remove(action)) {
			fireActionRemovedEvent(action);
		} else {
			Iterator<LogoAction> i = getActions().iterator();

			while (i.hasNext()) {
				LogoAction logoAction = i.next();

				if (logoAction instanceof ActionGroup) {
					((ActionGroup) logoAction).removeAction(action);
				}
			}
		}

		// This runs whether or not the action was found. A null action throws here.
		action.removePropertyChangeListener(statusListener);
	}

	/**
	 * Remove an ActionGroupListener from the ActionGroup
	 */
	public void removeActionGroupListener(ActionGroupListener agl) {
		getActionGroupListeners().removeListener(agl);
	}

	/**
	 * Remove all Actions from the ActionGroup
	 */
	public void removeAllActions() {
		// Iterating over a copy is required because removeAction modifies the live list.
		ArrayList<LogoAction> actions = new ArrayList<LogoAction>(getActions());
		Iterator<LogoAction> i = actions.iterator();

		while (i.hasNext()) {
			removeAction(i.next());
		}
	}

	/**
	 * Set the default action
	 * 
	 * @param defaultAction
	 */
	public void setDefaultAction(LogoAction defaultAction) {
		this.fDefaultAction = defaultAction;
	}

	/**
	 * Set whether this ActionGroup is displayed as flattened menu
	 * 
	 * @param newFlat
	 */
	public void setFlatMenu(final boolean newFlat) {
		this.fFlatMenu = newFlat;
	}

	/**
	 * Set whether this ActionGroup is displayed as flattened toolbar
	 * 
	 * @param newFlat
	 */
	public void setFlatToolbar(final boolean newFlat) {
		this.fFlatToolbar = newFlat;
	}

	/**
	 * Set whether this ActionGroup is numbered
	 */
	public void setNumbered(final boolean newNumbered) {
		this.fNumbered = newNumbered;
	}

	/**
	 * Simple toString override
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ActionGroup: ");
		// A missing name is appended as "null".
		sb.append(getValue("Name"));
		sb.append("(");

		Iterator i = getActions().iterator();

		while (i.hasNext()) {
			sb.append(i.next().toString());
			sb.append("; ");
		}

		sb.append(")");

		return sb.toString();
	}

}
