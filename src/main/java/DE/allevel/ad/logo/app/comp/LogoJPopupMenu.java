package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A LogoJPopupMenu is used to display a pop-up menu and can be
 * assigned an ActionGroup. In this case this pop-up menu reacts to the
 * changes of this ActionGroup, e.g. if new actions are added or removed a
 * new menu will be generated
 *  
 */
public class LogoJPopupMenu extends JPopupMenu implements ActionGroupListener {

    /**
     *
     * ActionChangedListener listens to changes in the assigned action
     * (e.g. enabled / disabled) The corresponding actions of the corresponding
     * menu item are updated.
     *
     */
    public static class ActionChangedListener implements PropertyChangeListener {
        /**
         * a weak reference to the menu item to ensure this is not the only 
         * reference to the specified menu item to avoid memory leak
         *  
         */
        WeakReference target;

        /**
         * contructs this listener with the specified menu item
         * @param menuItem the menu item where the changes are reported
         */
        ActionChangedListener(JMenuItem menuItem) {
            setTarget(menuItem);
        }

        /**
         * reacts to the action changes.
         * 
         * @param e the reported action property change
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            LogoAction action = (LogoAction) e.getSource();
            JMenuItem menuItem = getMenuItem();
            // The item is held weakly. Once it has been collected, the listener detaches itself
            // from the action so dead listeners do not pile up there.
            if (menuItem == null) { // menu item has been garbage collected
                ((AbstractAction) e.getSource()).removePropertyChangeListener(this);
                return;
            }

            // Labels come from the textKey lookup in Language, so a plain NAME change must not
            // overwrite them.
            if (e.getPropertyName().equals(Action.NAME)) {
                // name changes are ignored
                return;
            }

            if (propertyName.equals("enabled")) {
                // The new value of "enabled" is expected to be a Boolean.
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            } else if (e.getPropertyName().equals(Action.SMALL_ICON)) {
                Icon icon = (Icon) e.getNewValue();
                menuItem.setIcon(icon);
                menuItem.invalidate();
                menuItem.repaint();
            } else if (e.getPropertyName().equals("selected")) {
                // A selection change only matters for check box items; other items ignore it.
                if (menuItem instanceof JCheckBoxMenuItem) {
                    Boolean selectedState = (Boolean) e.getNewValue();
                    JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem) menuItem;
                    checkBox.setState(selectedState.booleanValue());
                }
            } else if (e.getPropertyName().equals("textKey")) {
                // A new textKey relabels the item. The action's defaultText is the fallback, and
                // the key itself if that is null as well.
                setStringAndAccelerator(
                    menuItem,
                    (String) e.getNewValue(),
                    (String) action.getValue("defaultText"));
            }
        }

        /**
         * sets the menu item to report to
         * @param b the new menu item of this listener
         */
        public void setTarget(JMenuItem b) {
            // A weak reference, so the action's listener list does not keep the menu item alive.
            target = new WeakReference(b);
        }

        /**
         * sets the label for this menu item and a accelerator, if available, e.g. Alt+F8
         * @param item the menu item to set the accelerator
         * @param resourceKey key to look up the detail text
         * @param defaultString default detail key if resourceKey not found
         */
        protected void setStringAndAccelerator(
            JMenuItem item,
            String resourceKey,
            String defaultString) {
            Hashtable ht = new Hashtable(10);

            // If no default is given, the resource key itself is the fallback text.
            if (defaultString == null) {
                defaultString = resourceKey;
            }

            String label =
                Language.getStringAndAccelerator(resourceKey, defaultString, ht);

            item.setText(label);

            // Language puts the mnemonic under "KeyEvent" and the accelerator under "KeyStroke".
            // Each is applied only if present.
            Integer keyEvent = (Integer) ht.get("KeyEvent");
            if (keyEvent != null) {
                item.setMnemonic(keyEvent.intValue());
            }

            KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");
            if (keyStroke != null) {
                item.setAccelerator(keyStroke);
            }
        }

        /**
         * gets the menu item to report to
         * @return the menu item to report to
         */
        private JMenuItem getMenuItem() {
            return (JMenuItem) target.get();
        }
    }

    /**
     * the direction where the pop-up should open to
     * we need this information to ensure that the menu fits into the screen area
     * when recalculating the coordinates of the pop-up menu
     */
    protected int fOpenDirection = 4;

    /**
     * the location's coordinates of the popup menu when will be first show  */
    private Point fPopupLocation;

    /*
     * saves the listener of the corresponding menu item and the menu item
     * itself. This is used to remove the listener from the associated action(s)
     * when unregisterMenuItemsForActions() is called. In
     * [registry], [PropertyChangeListener] use as key to find out the [Action]
     * which the [registry]should be removed from, [JMenuItem] use as key to
     * find out the [PropertyChangeListener] which should be removed first.
     */
    protected Hashtable listenerRegistry;

    /**
     * a weak reference to the action group to avoid memory leak
     */
    protected WeakReference fActionGroupReference; 

    //******************************************************************************************
    //* LogoJPopupMenu(), LogoJPopupMenu(ActionGroup), LogoJPopupMenu(String)
    //* set JPopupMenu's label
    //******************************************************************************************
    /** Creates a new instance of the LogoJPopupMenu class.  */
    public LogoJPopupMenu() {}

    /**
     * Creates a new instance of the LogoJPopupMenu class bound to an ActionGroup.
     * The menu will be updated automatically when changes occur in
     * the action group.
     * @param actionGroup the action group of this pop-up menu will display the
     * actions of the specified action group 
     */
    public LogoJPopupMenu(ActionGroup actionGroup) {
        // The menu holds the group only weakly. If the group is collected, getActionGroup returns
        // null and the add/remove callbacks stop rebuilding.
        this();
        // use a weak reference to avoid memory leak
        fActionGroupReference = new WeakReference(actionGroup);
        // Build first, then listen, so the first rebuild only happens on a real change.
        createMenu(actionGroup);
        actionGroup.addActionGroupListener(this);
    }

    public LogoJPopupMenu(String label) {
        this();
        setLabel(label);
    }

    //******************************************************************************************
    //* public void actionAdded(ActionGroupEvent age)
    //******************************************************************************************
    /**
     * called when an action has been added to the action group. Recreates the menu.
     * 
     * @param age
     *            informs that a action has been added to this action group
     */
    public void actionAdded(ActionGroupEvent age) {
        // Null when the group has been collected or the menu was never bound to one.
        if (getActionGroup() != null) {
            createMenu(getActionGroup());
        }
    }

    //******************************************************************************************
    //* public void actionRemoved(ActionGroupEvent age)
    //******************************************************************************************
    /**
     * called when an action has been removed from the action group. Recreates the menu.
     * 
     * @param age
     *            informs that a action has been removed to this action group
     */
    public void actionRemoved(ActionGroupEvent age) {
        if (getActionGroup() != null) {
            createMenu(getActionGroup());
        }
    }

    /**
     * Appends a group of items ActionGroups to the end of the pop-up menu invoker.
     * @param actionGroup the new ActionGroup
     * @return the new menu item
     */
    public JMenuItem add(ActionGroup actionGroup) {
        // A non-flat group becomes a submenu item. A flat group has its actions added inline
        // between two separators and yields null.
        if (!actionGroup.isFlatMenu()) {
            LogoJMenu logoMenu = new LogoJMenu(actionGroup);
            logoMenu.setEnabled(actionGroup.isEnabled());
            logoMenu.setIcon((Icon) actionGroup.getValue(Action.SMALL_ICON));
            super.add(logoMenu);

            // register for changes of the properties of the action
            // e.g. update the text of the menu item if action changed
            addActionPropertyChangeListener(actionGroup, logoMenu);

            // read resource properties for this action and update the menu properties
            String textKey = (String) actionGroup.getValue("textKey");
            String defaultText = (String) actionGroup.getValue("defaultText");
            if (textKey != null) {
                if (defaultText == null) {
                    // Without defaultText, the key doubles as the fallback label.
                    defaultText = textKey;
                }
                setStringAndAccelerator(logoMenu, textKey, defaultText);
            }

            return logoMenu;

        }

        addSeparator();
        Iterator i = actionGroup.getActions().iterator();
        while (i.hasNext()) {
            add((Action) i.next());
        }

        // Changes in this nested group rebuild the whole menu from the bound group, not just this
        // section.
        actionGroup.addActionGroupListener(this);
        addSeparator();
        return null;
    }

    /**
     *  registers the specified menu item for changes in the specified action. The menu item will react
     *  to changes in the action, i.e. update the text of the menu, if action property changes.
     *  For this task a corresponding listener will be generated.
     * @param action the action which reports the changes
     * @param item the menu item to handle the changes
     */
    private void addActionPropertyChangeListener(Action action, JMenuItem item) {
        // Two entries per item: item to listener, and listener to action.
        // unregisterMenuItemsForActions can then reach the action from the item with two lookups.
        PropertyChangeListener actionPropertyChangeListener = createActionChangeListener(item);
        if (listenerRegistry == null) {
            listenerRegistry = new Hashtable();
        }
        listenerRegistry.put(item, actionPropertyChangeListener);
        listenerRegistry.put(actionPropertyChangeListener, action);
        action.addPropertyChangeListener(
            actionPropertyChangeListener);
    }

    /**
     * Appends a LogoToggleAction to the end of the pop-up menu invoker.
     * @param a the new action (wrapped into a JMenuitem)
     * @return the new menu item
     */
    public JMenuItem add(LogoToggleAction a) {
        // The check box starts with the action's current state; later changes arrive through the
        // registered listener.
        JCheckBoxMenuItem mi =
            new JCheckBoxMenuItem(
                (String) a.getValue(Action.NAME),
                (Icon) a.getValue(Action.SMALL_ICON));
        mi.setHorizontalTextPosition(SwingConstants.RIGHT);
        mi.setVerticalTextPosition(SwingConstants.CENTER);
        mi.setEnabled(a.isEnabled());
        mi.setSelected(a.isSelected());
        mi.setForeground((Color) a.getValue("foreground"));
        mi.addActionListener(a);
        add(mi);

        // register for changes of the properties of the action
        // e.g. update the text of the menu item if action changed
        addActionPropertyChangeListener(a, mi);

        // read resource properties for this action and update the menu properties
        String textKey = (String) a.getValue("textKey");
        if (textKey != null) {
            setStringAndAccelerator(mi, textKey, textKey);
        }

        return mi;
    }

    /**
     *  Appends a Action to the end of the pop-up menu invoker.
     * @param a the new action to add to this menu
     * @return the new menu item
     */
    public JMenuItem add(Action a) {
        // Toggle actions are tested before groups, so an action that is both is added as a check
        // box.
        if (a instanceof LogoToggleAction)
            return add((LogoToggleAction) a);
        else if (a instanceof ActionGroup)
            return add((ActionGroup) a);

        // Plain actions are bound by Swing itself through setAction, so they are not entered in
        // listenerRegistry.
        JMenuItem menuItem = super.add(a);

        // read resource properties for this action and update the menu properties
        String textKey = (String) a.getValue("textKey");
        if (textKey != null) {
            setStringAndAccelerator(menuItem, textKey, textKey);
        }

        if (a instanceof LogoAction) {
            menuItem.setForeground((Color) a.getValue("foreground"));
        }

        return menuItem;
    }

    /**
     * Returns a change listener to listen to changes in the specified menu item.
     * @param menuItem the menu item to report to
     * @return  a change listener to listen to changes in the specified menu item
     * @see javax.swing.JMenuItem
     */
    protected PropertyChangeListener createActionChangeListener(JMenuItem menuItem) {
        return new ActionChangedListener(menuItem);
    }

    /**
     * Creates the menu from the specified action group.
     * @param actionGroup the action group
     */
    protected void createMenu(ActionGroup actionGroup) {
        // The old items are cleared first so a rebuild does not duplicate them. Every action in
        // the group must be a LogoAction, or the cast fails.
        unregisterMenuItemsForActions();
        removeAll();
        Iterator i = actionGroup.getActions().iterator();
        while (i.hasNext()) {
            add((LogoAction) i.next());
        }
    }

    /**
     * Returns the current ActionGroup.
     * @return the current ActionGroup
     */
    public ActionGroup getActionGroup() {
        if (fActionGroupReference == null) {
            return null;
        }
        return (ActionGroup) fActionGroupReference.get();
    }

    /**
     * sets the label for this menu item and a accelerator, if available, e.g. Alt+F8
     * @param item the menu item to set the accelerator
     * @param resourceKey key to look up the detail text
     * @param defaultString default detail key if resourceKey not found
     */
    protected void setStringAndAccelerator(
        JMenuItem item,
        String resourceKey,
        String defaultString) {
        // Unlike the listener's version, this one sets only the accelerator, never a mnemonic.
        Hashtable ht = new Hashtable();

        String label = Language.getStringAndAccelerator(resourceKey, defaultString, ht);

        // The shown label comes from getStringNoTilde. The call above serves to fill ht with the
        // accelerator.
        label = Language.getStringNoTilde(resourceKey, defaultString);
        item.setText(label);

        KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");
        if (keyStroke != null) {
            item.setAccelerator(keyStroke);
        }
    }

    /**
     * Shows this popup menu.
     * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
     */
    public void show(Component invoker, int x, int y) {
        // Uses the stored open direction.
        show(invoker, x, y, getOpenDirection(), false);
    }

    /**
     * Shows the menu at a position adjusted so that the menu, sized by its
     * preferred size, stays within the screen.
     * 
     * @param invoker the component to be placed as first base
     * @param x x coordinate on the component for the placement
     * @param y y coordinate on the component for the placement
     * @param openDirection the direction where the pop-up should open to
     * (we need this information to ensure that the menu fits into the screen area)
     * @param skipInvoker: flag to skip the element under the click position in case of a popup which
     * appears under the mouse pointer 
     */
    public void show(
        Component invoker,
        int x,
        int y,
        int openDirection,
        boolean skipInvoker) {

        Point popupLocation = new Point(x, y);
        //the location's coordinates of the popup menu
    	fPopupLocation = new Point(x, y);
        // Converts popupLocation to screen coordinates in place; fPopupLocation is a separate
        // Point and stays relative.
        SwingUtilities.convertPointToScreen(popupLocation, invoker);
        Dimension popupSize = getPreferredSize();

        Rectangle showRect =
            ScreenUtil.getPopupDisplayRectangle(
                openDirection,
                popupLocation.x,
                popupLocation.y,
                (int) popupSize.getWidth(),
                (int) popupSize.getHeight());

        // ScreenUtil works in screen coordinates, but super.show wants coordinates relative to the
        // invoker, so only the shift is carried over. If it returns x = 1700 for a click at screen
        // x = 1900, dx = -200 and the menu opens 200 pixels left of x.
        int dx = showRect.x - popupLocation.x;
        int dy = showRect.y - popupLocation.y;

        super.show(invoker, x + dx, y + dy);
    }

    /**
     * Returns the direction where the pop-up should open to.
     * @return the direction where the pop-up should open to
     */
    public int getOpenDirection() {
        return fOpenDirection;
    }

    /**
     * Sets the direction where the pop-up should open to.
     * @param openDirection the new direction where the pop-up should open to
     */
    public void setOpenDirection(int openDirection) {
        this.fOpenDirection = openDirection;
    }

    /**
     * Shows this pop-up menu relative to the specified component and the specified position.
     * @param component the component, to which the relation applies 
     * @param position the position, where this menu is displayed
     */
    public void showRelative(Component component, int position) {

        Point popupLocation = null;
        int popupOpenDirection = 4;

        Rectangle componentBounds = new Rectangle(component.getSize());
        // Callers must pass 3 or 7. Any other position leaves popupLocation null and the call to
        // show fails.
        switch (position) {

            case 3 :
                {
                    // Position 3 opens from the component's top right corner with direction 4;
                    // position 7 opens from its top left corner with direction 2.
                    popupLocation =
                        new Point(
                            componentBounds.x + componentBounds.width,
                            componentBounds.y);
                    popupOpenDirection = 4;
                    break;
                }

            case 7 :
                {
                    popupLocation = componentBounds.getLocation();

                    popupOpenDirection = 2;
                    break;
                }
            default :
                break;
        }

        show(component, popupLocation.x, popupLocation.y, popupOpenDirection, true);
    }

    /**
     * Deregisters this menu from all the actions in it. Removes this menu as a
     * listener of the corresponding actions.
     */
    public void unregisterMenuItemsForActions() {
        // Nothing has been registered yet, so there is nothing to remove.
        if (listenerRegistry == null) {
            return;
        }

        Component[] components = getComponents();
        Object key = null;
        // for all menu items of this menu
        for (int i = 0; i < components.length; i++) {
            key = components[i];
            // Submenus keep their own registry and are asked to clear it; separators and other
            // components are skipped.
            if (key instanceof LogoJMenu) {
                ((LogoJMenu) key).unregisterMenuItemsForActions();
            } else if (key instanceof JMenuItem) {
                PropertyChangeListener changeListener =
                    (PropertyChangeListener) listenerRegistry.get(key);
                if (changeListener != null) {
                    Action action = (Action) listenerRegistry.get(changeListener);
                    action.removePropertyChangeListener(changeListener);
                    // and delete the temporary saved association to
                    // the menu item
                    listenerRegistry.remove(key);
                    // Both entries are dropped so the registry does not keep stale items or
                    // listeners.
                    listenerRegistry.remove(changeListener);
                }
            }
        }
    }
    
    /**
     * provides information about the location of the popup menu. Where was the context menu opened
     * @return Popup menu location's coordinates 
     */
    public Point getPopUpLocation () {
    	// Null until the menu has been shown; relative to the invoker and before any screen
    	// adjustment.
    	return fPopupLocation;
    }
}
