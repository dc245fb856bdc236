package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.help.CSH;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * ToolBar with rollover buttons. It
 * uses RolloverToggleButton for LogoToggleAction in order
 * to be able to keep a selected button highlighted, when
 * the mouse is not hovering over the button.
 */
public class RolloverButtonToolBar extends javax.swing.JToolBar
   implements ActionGroupListener {
/**
 * Reused table receiving the additional values (e.g. the accelerator) looked up with the strings.
 */
private Hashtable fReturnValueHashtable;

/**
 * fActionGroups - List of ActionGroups.
 */
List fActionGroups = new ArrayList(5);

// Maps toolbar buttons to their change listeners and those listeners to their actions.
protected Hashtable listenerRegistry = new Hashtable();

/**
 * createToolbar - (re)creates the toolbar for the given action group.
 */
protected void createToolbar(ActionGroup actionGroup) {
	// First remove previous action group listener:
	Iterator actionGroups = fActionGroups.iterator();
	// The toolbar is detached from every group in fActionGroups before the rebuild, so a group it
	// no longer shows stops sending add and remove events to it.
	while (actionGroups.hasNext())
		((ActionGroup) actionGroups.next())
			.removeActionGroupListener(this);

	// This must run before removeAll(), because unregistering walks getComponents(); once the old
	// buttons are removed they can no longer be found, and their change listeners would stay on
	// the actions.
	unregisterToolbarItemsForActions();

	removeAll();
	Iterator i = actionGroup.getActions().iterator();
	LogoAction lastAction = null;
	LogoAction currentAction = null;
	// Numbering starts at 1 and only advances when add(Action) returns an AbstractButton. Toggle
	// actions and flat groups return null, so they take no number. For example, button, toggle,
	// button gives "1 ...", an unnumbered toggle, then "2 ...".
	int count = 1;
	while (i.hasNext()) {
		currentAction = (LogoAction) i.next();
		// The separator is placed before the current action's button, so it lands between the
		// previous entry and this one.
		insertSeparatorIfNeeded(currentAction, lastAction);
		Object rw = add(currentAction);
		if (actionGroup.isNumbered() && rw instanceof AbstractButton) {
			((AbstractButton) rw).setText(
				count
					+ " "
					+ ((AbstractButton) rw).getText());
			count++;
		}
		lastAction = currentAction;
	}
	// The toolbar is registered again after the rebuild, so later action changes in the group
	// recreate it.
	actionGroup.addActionGroupListener(this);
}

/**
 * The Set flag indicates buttons include text.
 */
public static boolean bigButtons = false;
/**
 * fHorizontalLayout - The LayoutManager to be used for horizontal orientation.
 */
protected LayoutManager fHorizontalLayout;
/**
 * fActionGroupReference - Weak Reference to the ActionGroup fot which we want to display a toolbar.
 */
protected WeakReference fActionGroupReference;
/**
 * fVerticalLayout - The LayoutManager to be used for vertical orientation.
 */
protected LayoutManager fVerticalLayout;

/**
 * The button is held only weakly, so an action's listener list does not keep a discarded button
 * alive. The listener removes itself from the action on the first event after the button has been
 * collected.
 */
public static class ActionChangedListener implements PropertyChangeListener {

	/**
	 * Weak reference to the button that is updated.
	 */
	WeakReference target;

	ActionChangedListener(AbstractButton b) {
		super();
		setTarget(b);
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// The event source is cast to LogoAction; an event from any other source throws
		// ClassCastException.
		LogoAction action = (LogoAction) e.getSource();
		String propertyName = e.getPropertyName();

		AbstractButton button = (AbstractButton) getButton();
		// if the target menu item has been cleaned up,
		// remove this listener from the action and return

		if (button == null) {
			action.removePropertyChangeListener(this);
			return;
		}
		if (e.getPropertyName().equals("Name")) {
			String text = (String) e.getNewValue();
			return;
		} else if (e.getPropertyName().equals("ShortDescription")) {
			String text = (String) e.getNewValue();
			button.setToolTipText(text);
			return;
		} else if (propertyName.equals("enabled")) {
			// The new value is unboxed, so a null "enabled" or "selected" value throws
			// NullPointerException.
			Boolean enabledState = (Boolean) e.getNewValue();
			button.setEnabled(enabledState.booleanValue());
			button.repaint();
			return;
		} else if (e.getPropertyName().equals("SmallIcon")) {
			Icon icon = (Icon) e.getNewValue();
			button.setIcon(icon);
			button.invalidate();
			button.repaint();
			return;
		} else if (e.getPropertyName().equals("selected")) {
			Boolean selectedState = (Boolean) e.getNewValue();
			button.setSelected(selectedState.booleanValue());
			button.repaint();
			return;
		} else if (e.getPropertyName().equals("textKey")) {
			// A new text key repeats the string lookup, using the action's defaultText as the
			// fallback.
			setStrings(
				button,
				(String) e.getNewValue(),
				(String) action.getValue("defaultText"));
			return;
		}

	}

	/**
	 * setTarget - Sets the button to be updated.
	 *
	 * @param b 
	 */
	public void setTarget(Object b) {
		target = new WeakReference(b);
	}

	/**
	  * getButton - Getter for button
		*
		* @return AbstractButton
		*/
	public AbstractButton getButton() {
		return ((AbstractButton) target.get());
	}

	/**
	 * setStrings - Looks up the string for the given resource key
	 * and sets it as the button's text (with big buttons) or
	 * as its tooltip.
	 */
	protected void setStrings(AbstractButton b, String resourceKey, String defaultString) {

		KeyStroke ks = null;
		Hashtable ht = new Hashtable();
		String str = Language.getStringAndAccelerator(resourceKey, defaultString, ht);

		//  now, we handle the defaultString
		if (defaultString == null)
			defaultString = resourceKey;
		if (RolloverButtonToolBar.bigButtons) {
			//   just the string
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
			b.setText(str);
		} else {
			b.setToolTipText(str);
			b.setMargin(new Insets(1, 1, 1, 1));
		}
	}

}

/**
 * fChangeOrientation - Flag, if the layout should be changed when the orientation changes.
 */
protected boolean fChangeOrientation = true;
/**
 * Constructor RolloverButtonToolBar
 */
public RolloverButtonToolBar() {
	super();
}
/**
 * Constructor RolloverButtonToolBar
 * 
 * @param actionGroup 
 */
public RolloverButtonToolBar(ActionGroup actionGroup) {
	super();
	// The group is referenced weakly, so this toolbar does not keep it alive. After it is
	// collected, getActionGroup() returns null and the add and remove events are ignored.
	fActionGroupReference = new WeakReference(actionGroup);
	createToolbar(actionGroup);
}
/**
 * actionAdded - Recreates the toolbar for the action group.
 */
public void actionAdded(ActionGroupEvent age) {
	if (this.getActionGroup() == null)
		return;
	createToolbar(this.getActionGroup());
}
/**
 * actionRemoved - Recreates the toolbar for the action group.
 */
public void actionRemoved(ActionGroupEvent age) { 
	if (this.getActionGroup() == null)
		return;
	createToolbar(this.getActionGroup());
}
/**
 * Creates a new RolloverButtonToolBar with the specified orientation.
 *
 * @param orientation  the orientation desired
 */
public RolloverButtonToolBar(int orientation) {
	this();
	setOrientation(orientation);
}
/**
 * Create a JButton/JDropDownButton for the given ActionGroup.
 * 
 * @param actionGroup - The action group.
 */
public JButton add(ActionGroup actionGroup) {
	// A non-flat group becomes one dropdown button whose main part fires the default action. A
	// flat group is expanded, and its actions are added directly to this toolbar.
	if (!actionGroup.isFlatToolbar()) {
		LogoAction defaultAction = actionGroup.getDefaultAction();
	
		// Without a default action, a placeholder button with fixed text is added and returned, so
		// the caller still gets a component.
		if (defaultAction == null) {
			JButton button = new JButton("No default set!");
			this.add(button);
			return button;
		}
	
		DropdownButton dropdownButton = new DropdownButton(actionGroup);
		JButton actionButton = dropdownButton.getActionButton();
		actionButton.setIcon((Icon) defaultAction.getValue(Action.SMALL_ICON));
		actionButton.setHorizontalTextPosition(SwingConstants.CENTER);
		actionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		dropdownButton.setEnabled(actionGroup.isEnabled());
		actionButton.addActionListener(defaultAction);
		String textKey = (String) defaultAction.getValue("textKey");
		String defaultText = (String) defaultAction.getValue("defaultText");

		setStrings(actionButton, textKey, defaultText, defaultAction);
		
		CSH.setHelpIDString(dropdownButton, (String) defaultAction.getValue("textKey"));
		this.add(dropdownButton);
	
		PropertyChangeListener actionPropertyChangeListener =
			createActionChangeListener(actionButton);
	
		if (listenerRegistry == null)
			listenerRegistry = new Hashtable();
			
		// This keeps the action button's tooltip, icon and enabled state in step with the default
		// action.
		defaultAction.addPropertyChangeListener(actionPropertyChangeListener);
	
		// An X alignment of 0 makes the items line up on the left edge under the vertical
		// BoxLayout.
		dropdownButton.setAlignmentX(0.0f);
	
		return dropdownButton;
	} else {
		Iterator i= actionGroup.getActions().iterator();
		while (i.hasNext()) {
			this.add((Action)i.next());
		}
		
		// We also add us to the listeners of this action group.
		actionGroup.addActionGroupListener(this);
		
		// Several buttons may have been added, so no single button is returned.
		return null;
	}
}
/**
 * insertSeparatorIfNeeded - Inserts separator for ActionGroup flat toolbar
 */
private void insertSeparatorIfNeeded(LogoAction currentAction, LogoAction lastAction) {
	// A separator goes after every flat group, and before a flat group unless it comes first. The
	// early returns leave only one separator between adjacent groups. For example, A, Flat1,
	// Flat2, B gives A | Flat1 | Flat2 | B.
	if (lastAction instanceof ActionGroup) {
		if (((ActionGroup) lastAction).isFlatToolbar()) {
			JSeparator js = new JToolBar.Separator();
			js.setAlignmentX(0.0f);
			add(js);
			return;
		}
	}

	if (currentAction instanceof ActionGroup
		&& (lastAction != null)) {
		if (((ActionGroup) currentAction).isFlatToolbar()) {
			JSeparator js = new JToolBar.Separator();
			js.setAlignmentX(0.0f);
			add(js);
			return;
		}
	}
}
/**
 * Adds a toggle action to the toolbar.
 *
 * @param a  the toggle action to add as a new toggle button
 * @return  the new toggle button which dispatches the action
 */
public JToggleButton add(LogoToggleAction a) {
	RolloverToggleButton b =
		new RolloverToggleButton();
	b.setIcon((Icon) a.getValue(Action.SMALL_ICON));
	b.setHorizontalTextPosition(SwingConstants.CENTER);
	b.setVerticalTextPosition(SwingConstants.BOTTOM);
	b.setEnabled(a.isEnabled());
	// The initial state is copied from the action; later changes arrive as "selected" events.
	b.setSelected(a.isSelected());
	b.addActionListener(a);
	String textKey = (String) a.getValue("textKey");
	String defaultText = (String) a.getValue("defaultText");
	setStrings(b, textKey, defaultText, a);
	CSH.setHelpIDString(b, (String) a.getValue("textKey"));
	add(b);
	PropertyChangeListener actionPropertyChangeListener =
		createActionChangeListener(b);

	if (listenerRegistry == null)
		listenerRegistry = new Hashtable();
	// Two entries are stored per toggle button: button to listener, and listener to action. This
	// lets unregisterToolbarItemsForActions get from a component to the action it must detach
	// from.
	listenerRegistry.put(b, actionPropertyChangeListener);
	listenerRegistry.put(actionPropertyChangeListener, a);
  
	a.addPropertyChangeListener(actionPropertyChangeListener);
	return b;
}
/**
 * getActionGroup - Getter for actionGroup
 *
 * @return ActionGroup
 */
protected ActionGroup getActionGroup() {
	if (fActionGroupReference == null) return (null);
	return ((ActionGroup) fActionGroupReference.get());
}
/**
 * Adds an Action to the toolbar.
 *
 * @param a  the Action object to add
 * @return  the new button which dispatches the action
 * @see RolloverButton#addActionListener
 */
public JButton add(Action a) {
	// A toggle action returns null even though a button was added; groups are delegated by their
	// type.
	if (a instanceof LogoToggleAction) {
		add((LogoToggleAction)a);
		return null;
	} else if ( a instanceof ActionGroup)
		return add((ActionGroup)a);
	JButton b = new RolloverButton();
	b.setIcon((Icon) a.getValue(Action.SMALL_ICON));
	b.setHorizontalTextPosition(SwingConstants.CENTER);
	b.setVerticalTextPosition(SwingConstants.BOTTOM);
	b.setEnabled(a.isEnabled());

	b.addActionListener(a);
	String textKey = (String) a.getValue("textKey");
	String defaultText = (String) a.getValue("defaultText");
	setStrings(b, textKey, defaultText, a);
	CSH.setHelpIDString(b, (String) a.getValue("textKey"));
	add(b);

	PropertyChangeListener actionPropertyChangeListener =
		createActionChangeListener(b);

	if (listenerRegistry == null)
		listenerRegistry = new Hashtable();
		 
	a.addPropertyChangeListener(actionPropertyChangeListener);
	b.setAlignmentX(0.0f);
	return b;
}

/**
 * This only empties the map; listeners already added to actions stay attached.
 */
public void clearListenerRegistry() {
	listenerRegistry.clear();
}

public PropertyChangeListener createActionChangeListener(JButton tb) {
	ActionChangedListener acl = new ActionChangedListener(tb);
	return acl;
}

/**
 * unregisterToolbarItemsForActions - Removes the registered change listeners of the toolbar items from their actions.
 */
public void unregisterToolbarItemsForActions() {
	if (listenerRegistry == null)
		return;
		
	// Only direct children are inspected. Dropdown buttons hand the cleanup to their popup menu,
	// and other buttons are detached only if they have a registry entry, with both of that entry's
	// mappings removed.
	Component[] c = getComponents();
	Object key = null;
	
	for (int i = 0; i < c.length; i++) {
		key = c[i];
		if (key instanceof DropdownButton) {
			((DropdownButton)key).getPopupMenu().unregisterMenuItemsForActions();
		} else if (key instanceof AbstractButton) {
			PropertyChangeListener changeListener = (PropertyChangeListener) listenerRegistry.get(key);
			
			if (changeListener != null) {
				Action a = (Action)listenerRegistry.get(changeListener);
				
				a.removePropertyChangeListener(changeListener);
				listenerRegistry.remove(key);
				listenerRegistry.remove(changeListener);
			}
		} 
	}
}

/**
 * createActionChangeListener - Created a PropertyChangeListener, which sets a given button properties when action
 * properties were changed.
 */
public PropertyChangeListener createActionChangeListener(JToggleButton tb) {
	ActionChangedListener acl = new ActionChangedListener(tb);
	return acl;

}
/**
   * getHorizontalLayout - Get the layout manager when in horizontal
   *  layout.
   *
   * 
   * @return LayoutManager
   */
public LayoutManager getHorizontalLayout() {
	if (fHorizontalLayout == null) {
		fHorizontalLayout = new ToolBarLayout(FlowLayout.LEADING, 0, 2);
	}
	return fHorizontalLayout;
}
/**
 * isChangeOrientation - Getter for changeOrientation
 *
 * @return boolean
 */
public boolean isChangeOrientation() {
	return fChangeOrientation;
}
/**
 * setChangeOrientation - Setter for changeOrientation
 *
 * @param newChangeOrientation 
 */
public void setChangeOrientation(boolean newChangeOrientation) {
	fChangeOrientation = newChangeOrientation;
}
/**
 * setHorizontalLayout
 *
 * Set the horizontal layout manager.
 *  
 * @param lm  LayoutManager
 */
public void setHorizontalLayout(LayoutManager lm) {
	fHorizontalLayout = lm;
	// The layout is applied at once only while horizontal; otherwise it is stored until
	// setOrientation switches to horizontal.
	if (this.getOrientation() == HORIZONTAL) {
		setLayout(lm);
	}
}
/**
 * Overridden, as we need to set the layout.
 *
 * @param o 
 */
public void setOrientation(int o) {
	getOrientation();
	// The superclass call comes first, so the orientation is already updated. With
	// fChangeOrientation false, the current layout is left unchanged.
	super.setOrientation(o);
	if (!isChangeOrientation()) return;
	if (o == VERTICAL) {
		setLayout(getVerticalLayout());
	} else {
		setLayout(getHorizontalLayout());
	}
	this.revalidate();
	this.repaint();
}

/**
 * An extended version of setStrings() that does not handle Actions
 */
protected void setStrings(AbstractButton b, String resourceKey, String defaultString) {
	// The shared table is cleared so that values from the previous lookup do not carry over to
	// this button.
	Hashtable ht = this.getReturnValueHashtable();
	ht.clear();
	setStrings(b, resourceKey, defaultString, ht);
}

/**
 * setStrings - Looks up the string for the given resource key and sets it
 * as the button's text (with big buttons) or as its tooltip.
 *
 * @param b
 * @param resourceKey
 * @param defaultString
 * @param ht
 */
private void setStrings(AbstractButton b, String resourceKey, String defaultString, 
		Hashtable ht) {
	// A null default falls back to the resource key itself.
	if (defaultString == null)
		defaultString = resourceKey;
	String str =
		Language.getStringAndAccelerator(resourceKey, defaultString, ht);

	// Big buttons show the text under the icon. Otherwise the string becomes only the tooltip, and
	// the margin shrinks to 1 pixel on each side.
	if (RolloverButtonToolBar.bigButtons) {
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.setText(str);
	} else {
		b.setToolTipText(str);
		b.setMargin(new Insets(1, 1, 1, 1));
	}
}

/**
 * setStrings - Sets the button's strings and binds the accelerator
 * keystroke, if one was found, to the given action.
 */
protected void setStrings(AbstractButton button, String resourceKey, String defaultString, Action a) {
	// The table is cleared first, so a keystroke found for an earlier button is never bound to
	// this action.
	Hashtable ht = this.getReturnValueHashtable();
	ht.clear();
	setStrings(button, resourceKey, defaultString, ht);

	// The keystroke serves as both the InputMap key and the ActionMap key. With
	// WHEN_IN_FOCUSED_WINDOW, the action fires anywhere in the window, not only when the button
	// has focus.
	KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");
	if (keyStroke != null) {
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
				(keyStroke, keyStroke);
		button.getActionMap().put(keyStroke, a);
	}
}

/**
 * getReturnValueHashtable - Returns the reused return value table, creating it if needed.
 *
 * @return Hashtable
 */
private Hashtable getReturnValueHashtable() {
	if (fReturnValueHashtable == null)
		fReturnValueHashtable = new Hashtable(10);
	return fReturnValueHashtable;
}

/**
 * getVerticalLayout - Getter for verticalLayout
 *
 * @return LayoutManager
 */
public LayoutManager getVerticalLayout() {
	if (fVerticalLayout == null)
		fVerticalLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
	return fVerticalLayout;
}
/**
   * setVerticalLayout - Set the vertical layout manager.
   *
   * @param verticalLayout
   */
public void setVerticalLayout(LayoutManager verticalLayout) {
	fVerticalLayout = verticalLayout;
	if (getOrientation() == VERTICAL) {
		setLayout(verticalLayout);
	}
}
}
