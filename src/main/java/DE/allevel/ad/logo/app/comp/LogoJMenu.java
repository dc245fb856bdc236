package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Utility class which handles various configurations and usages of menus. Adds
 * several helper methods to ease menu handling and allows arbitrary depth of
 * sub-menus. If an Action is of type ActionGroup, it will create a sub-menu. By
 * passing an ActionGroup to the constructor a new menu will be
 * automatically built from the ActionGroup.
 *  
 */
public class LogoJMenu extends JMenu
    implements ActionGroupListener
{
    //~ Inner Classes ----------------------------------------------------------

    /**
     * Listens for Action specific property changes.
     */
    public static class ActionChangedListener
        implements PropertyChangeListener
    {
        //~ Instance fields ----------------------------------------------------

        WeakReference target;

        //~ Constructors -------------------------------------------------------

        ActionChangedListener(JMenuItem mi)
        {
            // The item is held weakly because the action keeps this listener alive. A discarded
            // menu item can still be collected, and the next event then removes the listener.
            setTarget(mi);
        }

        //~ Methods ------------------------------------------------------------

        /**
         * This method gets called when a bound property is changed.
         *
         * @param e A PropertyChangeEvent object describing the event source and
         *          the property that has changed.
         */
        public void propertyChange(PropertyChangeEvent e)
        {
            String   propertyName = e.getPropertyName();
            // The source is only treated as a LogoAction where a text key is re-resolved, so
            // plain actions may be attached to this listener as well.
            Object action = e.getSource();
            final JMenuItem menuItem = getMenuItem();

            if (menuItem == null)
            {
                // the menu item was garbage collected, which implies that
                // this listener is not needed anymore => remove it
                ((AbstractAction) e.getSource()).removePropertyChangeListener(this);

                return;
            }

            if (e.getPropertyName().equals("Name"))
            {
                String text = (String) e.getNewValue();

                // Comparing first avoids a setText, and the revalidation it causes, when the text
                // has not changed.
                if (!text. equals(menuItem.getText()))
                {
                    menuItem.setText(text);
                }

                return;
            }

            if (propertyName.equals("enabled"))
            {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());

                return;
            }

            if (e.getPropertyName().equals("SmallIcon"))
            {
                Icon icon = (Icon) e.getNewValue();
                menuItem.setIcon(icon);
                // A new icon can change the item's size, so layout is invalidated as well as
                // repainted.
                menuItem.invalidate();
                menuItem.repaint();

                return;
            }

            if (e.getPropertyName().equals("selected"))
            {
                // Only check box items show a selected state; for other items the event is
                // ignored.
                if (menuItem instanceof JCheckBoxMenuItem)
                {
                    Boolean selectedState = (Boolean) e.getNewValue();
                    ((JCheckBoxMenuItem) menuItem).setState(selectedState
                        .booleanValue());
                }

                return;
            }

            if (e.getPropertyName().equals("textKey"))
            {
                // A changed text key re-resolves the text, mnemonic and accelerator from the
                // language resource.
                if (action instanceof LogoAction)
                {
                    setStringAndAccelerator(menuItem, (LogoAction) action);
                }

                return;
            }
        }

        /**
         * Set the target of this listener.
         *
         * @param b the target of this action
         */
        public void setTarget(JMenuItem b)
        {
            target = new WeakReference(b);
        }

        private JMenuItem getMenuItem()
        {
            return (JMenuItem) target.get();
        }
    }
    //~ Instance fields --------------------------------------------------------

    private Hashtable listenerRegistry;
    /**
     * The registry maps each item to its listener and each listener to its action, so
     * unregistering can find both from the item alone.
     */
    private KeyStroke accelerator;
    /**
     * Held weakly so the menu does not keep its action group alive. getActionGroup returns null
     * once the group is collected, and group events are then ignored.
     */
    protected WeakReference fActionGroupReference;
    //~ Instance fields --------------------------------------------------------

    protected Vector fActionGroups = new Vector();
    /**
     * False when the group has gained actions since the last build. fActionGroups holds the flat
     * groups merged into this menu, so createMenu can stop listening to them.
     */
    private boolean fMenuUpToDate;
    
    //~ Constructors -----------------------------------------------------------

    /**
     * Constructor.
     */
    public LogoJMenu()
    {
        super();
    }

    /**
     * Constructor with ActionGroup parameter.
     *
     * @param actionGroup  the ActionGroup which this menu is connected with
     */
    public LogoJMenu(ActionGroup actionGroup)
    {
        super();
        fActionGroupReference = new WeakReference(actionGroup);
        // createMenu sets this back to true and registers this menu as a listener of the group.
        fMenuUpToDate = false;
        createMenu(actionGroup);
    }
    
    /**
     * Constructor with name parameter.
     *
     * @param s name of this menu
     */
    public LogoJMenu(String s)
    {
        super(s);
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * Triggered when a new action is added to the registered ActionGroup.
     * @param age An ActionGroupEvent object describing the event source
     *            and the action that has been added to the ActionGroup.
     */
    public void actionAdded(ActionGroupEvent age)
    {
        if (getActionGroup() == null)
        {
            return;
        }
        // Only marks the menu stale; it is rebuilt the next time its popup is shown.
        fMenuUpToDate = false;
    }

    /**
     * Triggered when an action is removed from the registered ActionGroup.
     * Removes the action specific PropertyChangeListener and deregisters the
     * selected action from the menu. Re-creates the menu. 
     * @param age An ActionGroupEvent object describing the event source
     *            and the action that has been removed from the ActionGroup.
     */
    public void actionRemoved(ActionGroupEvent age)
    {
        if (getActionGroup() == null)
        {
            return;
        }
        fMenuUpToDate = false;
        // Unlike an addition, a removal rebuilds at once, so the removed action's item and
        // listener go away immediately.
        createMenu(getActionGroup());
    }

    public JMenuItem add(ActionGroup actionGroup)
    {
        if (!actionGroup.isFlatMenu())
        {
            // A non-flat group becomes a sub-menu that builds itself from the group and listens to
            // it.
            LogoJMenu logoMenu = new LogoJMenu(actionGroup);

            super.add(logoMenu);
            logoMenu.setIcon((Icon) actionGroup.getValue("SmallIcon"));
            setStringAndAccelerator(logoMenu, actionGroup);

            return logoMenu;
        }
        else
        {
            Action        a;
            Object        rw;
            // A flat group's actions are added straight into this menu instead of a sub-menu.
            Iterator      i = actionGroup.getActions().iterator();
            int count = 1;

            while (i.hasNext())
            {
                a = (Action) i.next();
                rw = add(a);

                // count advances for every action, including those that yield no LogoJMenuItem, so
                // numbers follow the position in the group.
                if (actionGroup.isNumbered() && (rw instanceof LogoJMenuItem))
                {
                    ((LogoJMenuItem) rw).setNumber(count);
                }

                count++;
            }

            // This menu listens to the flat group and records it, so createMenu can detach from it
            // before rebuilding.
            actionGroup.addActionGroupListener(this);
            fActionGroups.add(actionGroup);

            return null; // No MenuItem added.
        }
    }

    /**
     * Add a Toggle Menu Item.
     *
     * @param a a LogoToggleAction
     *
     * @return the new menu item.
     */
    public JMenuItem add(LogoToggleAction a) 
    {
        String        txt = (String) a.getValue(Action.NAME);
        JCheckBoxMenuItem mi =
            new JCheckBoxMenuItem(txt, (Icon) a.getValue(Action.SMALL_ICON));
        mi.setHorizontalTextPosition(JButton.RIGHT);
        mi.setVerticalTextPosition(JButton.CENTER);
        mi.setEnabled(a.isEnabled());
        mi.setSelected(a.isSelected());
        mi.addActionListener(a);

        setStringAndAccelerator(mi, a);

        mi.setForeground((Color) a.getValue("foreground"));
        add(mi);

        PropertyChangeListener actionPropertyChangeListener =
            createActionChangeListener(mi);
      

        if (listenerRegistry==null) {
        	listenerRegistry = new Hashtable();
        }
        // Both directions are stored, item to listener and listener to action, for
        // unregisterMenuItemsForActions.
        listenerRegistry.put(mi, actionPropertyChangeListener);               
        listenerRegistry.put(actionPropertyChangeListener, a);                 
        a.addPropertyChangeListener(actionPropertyChangeListener);

        return mi;
    }

    /**
     * Append a new sub-menu to the menu.
     *
     * @param a a Action
     *
     * @return the new menu item.  Returns null for a flat menu.
     */
    public JMenuItem add(Action a) 
    {
        if (a instanceof LogoToggleAction)
        {
            return add((LogoToggleAction) a);
        }

        if (a instanceof ActionGroup)
        {
            return add((ActionGroup) a);
        }

        String        txt = (String)a.getValue(Action.NAME);
        LogoJMenuItem mi = new LogoJMenuItem(txt, (Icon) a.getValue(Action.SMALL_ICON));
    
        mi.setHorizontalTextPosition(JButton.RIGHT);
        mi.setVerticalTextPosition(JButton.CENTER);
        mi.setEnabled(a.isEnabled());
        mi.addActionListener(a);
        this.add(mi);

        registerMenuItemForAction(mi, a);

        // Resource text replaces the NAME text only for LogoActions; other actions keep their
        // NAME.
        if (a instanceof LogoAction)
        {
            // bind logoaction-item to Menu-item
            setStringAndAccelerator(mi, (LogoAction)a);
            
            mi.setForeground((Color) a.getValue("foreground"));
        }

        return mi;
    }
    
    protected PropertyChangeListener createActionChangeListener(JMenuItem b)
    {
        return new ActionChangedListener(b);
    }

    /**
     * Creates the menu with all its sub-menues recursively from the given
     * ActionGroup.
     */
    protected void createMenu(ActionGroup actionGroup)
    {
        // disconnect from old action groups and remove all. 
        ActionGroup  group;
        Iterator   iter = fActionGroups.iterator();

        while (iter.hasNext())
        {
            group = (ActionGroup) iter.next();

            group.removeActionGroupListener(this);
        }

        // Listeners must be removed while the items are still in the menu. Unregistering walks the
        // current menu components, so after removeAll the items could no longer be found.
        unregisterMenuItemsForActions();

        // Remove all the menu items in the menu.
        removeAll();

        Iterator      i = actionGroup.getActions().iterator();
        LogoAction lastAction = null;
        LogoAction currentAction = null;
        int count = 1;

        while (i.hasNext())
        {
            // Every action in the group must be a LogoAction, or this cast fails.
            currentAction = (LogoAction) i.next();
            insertSeparatorIfNeeded(currentAction, lastAction);
            // Append the menu items.
            Object rw = add(currentAction);
            // Only real items are numbered. A flat group returns null and neither gets a number
            // nor advances the count; the first numbered item named Open reads "1 Open".
            if (actionGroup.isNumbered() && (rw instanceof AbstractButton))
            {
                ((AbstractButton) rw).setText(count + " " +
                    ((AbstractButton) rw).getText());

                count++;
            }
            
            lastAction =currentAction;
        }

        // listen to new elements added/removed in ActionGroup
        actionGroup.addActionGroupListener(this);
        fMenuUpToDate = true;
    }

    /**
     * Get the ActionGroup.
     *
     * @return the actionGroup
     */
    protected ActionGroup getActionGroup()
    {
        if (fActionGroupReference == null)
        {
            return null;
        }

        return (ActionGroup) fActionGroupReference.get();
    }

    private void insertSeparatorIfNeeded(LogoAction currentAction, LogoAction lastAction)
    {
        // check if last action was flat.
        if ((lastAction instanceof ActionGroup) &&
                ((ActionGroup) lastAction).isFlatMenu())
        {
            // At most one separator is added per pair: one after a flat group and one before a
            // flat group unless it comes first. Two flat groups in a row therefore get only one
            // separator between them.
            addSeparator();

            return;
        }

        // check if current action in flat.
        if ((currentAction instanceof ActionGroup) &&
                lastAction != null &&
                ((ActionGroup) currentAction).isFlatMenu())
        {
            addSeparator();

            return;
        }
    }
    /**
     * Sets the accelerator which will be used to invoke a menu item
     * programmatically.
     *
     * @param keyStroke  key accelerator to be set
     */
    public void setAccelerator(KeyStroke keyStroke)
    {
        KeyStroke oldAccelerator = accelerator;    
        accelerator = keyStroke;
        // The stroke is stored and fired as a property change; JMenu's own setAccelerator throws
        // an Error.
        firePropertyChange("accelerator", oldAccelerator, accelerator);
    }
    
        
    /**
     * Registers menu item for action to generate PropertyChangeEvents on an
     * Action change.
     *
     * @param mi  menu item to be registered
     * @param a   action on which property change will be observed
     */
    private void registerMenuItemForAction(JMenuItem mi, Action a)
    {
        // add action property change listener
        PropertyChangeListener actionPropertyChangeListener =
            createActionChangeListener(mi);
      
        if (listenerRegistry==null) {
        	listenerRegistry = new Hashtable();
        }
        // An item that is already registered keeps its first listener, so one item never adds two
        // listeners to an action.
        if (listenerRegistry.get(mi) != null)
        {
            return;
        }
        listenerRegistry.put(mi, actionPropertyChangeListener);
        listenerRegistry.put(actionPropertyChangeListener, a);
        a.addPropertyChangeListener(actionPropertyChangeListener);
    }
    
    /** 
     * Sets the text of a menu item and adds a mnemonic and an accelerator if
     * they are specified in the resource text.
     *
     * @param item the menu item to set the text and accelerator on.
     * @param a the LogoAction which contains the text key and default text.
     */
    protected static void setStringAndAccelerator(JMenuItem item, LogoAction a)
    {
        String resourceKey = (String) a.getValue("textKey");
        String defaultString = (String) a.getValue("defaultText");
        String        str;
        KeyStroke     ks = null;
        Hashtable     ht = new Hashtable(10);

        // Without a text key the item keeps the text it was built with.
        if ((resourceKey==null) ) {
            return;
        }
        
        // String will be taken from the language resource either by resourceKey 
        // or, if no resource is found by the defaultString
        if (defaultString==null) {
          // With no default text, the key itself is shown if the resource lacks it.
          defaultString = resourceKey;
        }
        // The call fills ht; the mnemonic is read from it under KeyEvent and the accelerator under
        // KeyStroke.
        str = Language.getStringAndAccelerator(resourceKey, defaultString, ht);
        item.setText(str);

        Integer       keyEvent = (Integer) ht.get("KeyEvent");

        if (keyEvent != null)
        {
            item.setMnemonic(keyEvent.intValue());
        }

        KeyStroke     keyStroke = (KeyStroke) ht.get("KeyStroke");

        if (keyStroke != null)
        {
            if (item instanceof JMenu)
            {
                // A menu does not fire on an accelerator, so the stroke is bound to the action for
                // the whole window. setAccelerator then only records it, which works on a
                // LogoJMenu; a plain JMenu throws.
                item.registerKeyboardAction(a, keyStroke,
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
                item.setAccelerator(keyStroke);
            }
            else
            {
                item.setAccelerator(keyStroke);
            }
        }
    }

    /**
     * Remove listeners.
     */
    public void unregisterMenuItemsForActions()
    {
        if (listenerRegistry==null)
        {
            return;
        }
        
        // getMenuComponents returns the items held in this menu's popup.
        Component[] c = getMenuComponents();
        Object     key = null;
        PropertyChangeListener changeListener;

        for (int i = 0; i < c.length; i++)
        {
            key = c[i];
        
            // Sub-menus keep their own registries and are cleared recursively.
            if (key instanceof LogoJMenu)
            {
                ((LogoJMenu)key).unregisterMenuItemsForActions();
            }
            else if (key instanceof JMenuItem)
            {
                changeListener =
                    (PropertyChangeListener) listenerRegistry.get(key);
                if (changeListener!=null) {
                    Action a = (Action) listenerRegistry.get(changeListener);
                    a.removePropertyChangeListener(changeListener);
                    listenerRegistry.remove(key);
                    listenerRegistry.remove(changeListener);
                }
            }
        }
    }

    /**
     * Sets the visibility of the menu's popup. If the menu is not enabled this
     * method will have no visible effect.
     *
     * @param b a boolean value -- true to make the menu visible, or false to
     *          hide it
     */
    public void setPopupMenuVisible(boolean b)
    {
        // regenerate the menu if the action group changed since it was built
        if (getActionGroup() != null && !fMenuUpToDate)
        {
            // Rebuilt before showing so that actions added since the last build appear.
            createMenu(getActionGroup());
        }
        super.setPopupMenuVisible(b);
    }
}
