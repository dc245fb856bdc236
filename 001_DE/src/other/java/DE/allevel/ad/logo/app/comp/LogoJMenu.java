/*
 * Builds Swing menus from actions and action groups and keeps each item in step with its action
 * through property-change listeners. Adding an Action dispatches on its type: toggle actions
 * become check-box items, groups become submenus or, when flat, are expanded inline, and other
 * actions become LogoJMenuItems. Each item's listener holds the item weakly and is recorded in a
 * table mapping item to listener and listener to action, so unregisterMenuItemsForActions can
 * detach it later. A menu built from an ActionGroup listens for additions and removals, marks
 * itself stale, and rebuilds in setPopupMenuVisible before it opens. Text, mnemonic and
 * accelerator come from looking up the action's textKey with Language.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;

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
 * Custom JMenu that supports Logo Actions.
 */
public class LogoJMenu extends JMenu implements ActionGroupListener {
   /**
    * Copies one action's property changes onto one menu item; the item is held through a weak
    * reference so the listener does not keep it alive.
    */
   public static class ActionChangedListener implements PropertyChangeListener {
      WeakReference target;

      ActionChangedListener(JMenuItem mi) {
         setTarget(mi);
      }

      public void propertyChange(PropertyChangeEvent e) {
         String propertyName = e.getPropertyName();
         LogoAction action = (LogoAction) e.getSource();
         JMenuItem menuItem = getMenuItem();
         // The item has been garbage-collected, so the listener removes itself from the action on
         // the first event after that.
         if (menuItem == null) {
            ((AbstractAction) e.getSource()).removePropertyChangeListener(
                  this);
            return;
         }

         if (e.getPropertyName().equals(Action.NAME)) {
            String text = (String) e.getNewValue();
            // The text is set only when it actually differs, which avoids a needless update of the
            // item.
            if (!text.equals(menuItem.getText())) {
               menuItem.setText(text);
            }
            return;
         }

         if (propertyName.equals("enabled")) {
            Boolean enabledState = (Boolean) e.getNewValue();
            menuItem.setEnabled(enabledState);
            return;
         }

         if (e.getPropertyName().equals(Action.SMALL_ICON)) {
            Icon icon = (Icon) e.getNewValue();
            menuItem.setIcon(icon);
            // The item is invalidated and repainted so its layout and drawing follow the size of
            // the new icon.
            menuItem.invalidate();
            menuItem.repaint();
            return;
         }

         if (e.getPropertyName().equals("selected")) {
            // A selected-state change applies only to check-box items; other items ignore it.
            if (menuItem instanceof JCheckBoxMenuItem) {
               Boolean selectedState = (Boolean) e.getNewValue();
               ((JCheckBoxMenuItem) menuItem).setState(selectedState);
            }
            return;
         }

         if (e.getPropertyName().equals("textKey")) {
            // A new textKey repeats the Language lookup, so text, mnemonic and accelerator all
            // follow the new key.
            setStringAndAccelerator(menuItem, action);
            return;
         }
      }

      public void setTarget(JMenuItem b) {
         target = new WeakReference(b);
      }

      private JMenuItem getMenuItem() {
         return (JMenuItem) target.get();
      }
   }

   /**
    * helper listener. Hashtable maintains menu item -> listener and listener -> action.
    */
   private Hashtable listenerRegistry;
   private KeyStroke accelerator;
   /**
    * Held weakly so the menu does not keep its group alive; once the group is collected,
    * getActionGroup returns null and no further rebuilds happen.
    */
   protected WeakReference fActionGroupReference;

   public LogoJMenu() {}

   /**
    * Creates a menu filled with the actions of the given ActionGroup.
    * @param actionGroup
    */
   public LogoJMenu(ActionGroup actionGroup) {
      fActionGroupReference = new WeakReference(actionGroup);
      // Starts out stale; createMenu sets the flag to true when it finishes.
      fMenuUpToDate = false;
      createMenu(actionGroup);
   }

   public LogoJMenu(String s) {
      super(s);
   }

   // Marks the menu for rebuilding when it is shown next
   public void actionAdded(ActionGroupEvent age) {
      // With the group gone there is nothing to rebuild from; otherwise the rebuild is deferred to
      // the next time the popup is shown.
      if (getActionGroup() == null) {
         return;
      }

      fMenuUpToDate = false;
   }

   public void actionRemoved(ActionGroupEvent age) {
      if (getActionGroup() == null) {
         return;
      }

      fMenuUpToDate = false;
   }

   /**
    * Adds a child ActionGroup to this menu. A non-flat ActionGroup ends up
    * as a pulldown menu, a flat one is added inline.
    *
    * @param actionGroup
    *
    * @return The newly added JMenu, or <code>null</code> for a flat group.
    */
   public JMenuItem add(ActionGroup actionGroup) {
      // A non-flat group becomes a submenu that builds itself from the group and holds its own
      // weak reference; its icon and localized text come from the group.
      if (actionGroup.isFlatMenu() == false) {
         LogoJMenu logoMenu = new LogoJMenu(actionGroup);
         super.add(logoMenu);

         logoMenu.setIcon( (Icon) actionGroup.getValue(Action.SMALL_ICON));
         setStringAndAccelerator(logoMenu, actionGroup);
         return logoMenu;
      }

      // The count starts at 1 and advances for every action, even unnumbered ones, so the third
      // action gets number 3.
      int count = 1;

      Iterator i = actionGroup.getActions().iterator();
      while (i.hasNext()) {
         Action a = (Action) i.next();
         // Goes through add(Action), so nested toggles and groups are dispatched too; a nested
         // flat group returns null here, which fails the instanceof test.
         AbstractButton rw = (AbstractButton) add(a);
         if (actionGroup.isNumbered()) {
            // a little hack to number the MenuItems
            if (rw instanceof LogoJMenuItem) {
               ( (LogoJMenuItem) rw).setNumber(count);
            }
         }
         count++;
      }
      // The group is kept in fActionGroups so that createMenu can remove this listener on the next
      // rebuild.
      actionGroup.addActionGroupListener(this);
      fActionGroups.add(actionGroup);
      return null;
   }

   /**
    * Adds a checkbox menuitem with an State Action to this menu.
    * @param a
    *
    * @return The newly added JMenuItem.
    */
   public JMenuItem add(LogoToggleAction a) {
      // Check-box item whose initial name, icon, enabled and selected state are copied from the
      // action.
      JCheckBoxMenuItem mi = new JCheckBoxMenuItem(
            (String) a.getValue(Action.NAME),
            (Icon) a.getValue(Action.SMALL_ICON));

      mi.setHorizontalTextPosition(JButton.RIGHT);
      mi.setVerticalTextPosition(JButton.CENTER);
      mi.setEnabled(a.isEnabled());
      mi.setSelected(a.isSelected());
      mi.addActionListener(a);
      // When the action has a textKey, the localized text replaces the NAME value set above.
      setStringAndAccelerator(mi, a);
      add(mi);
      PropertyChangeListener actionPropertyChangeListener =
            createActionChangeListener(mi);

      // Registers the item directly without the duplicate check in registerMenuItemForAction; the
      // item was just created, so it has no entry yet.
      if (listenerRegistry == null) {
         listenerRegistry = new Hashtable();
      }
      listenerRegistry.put(mi, actionPropertyChangeListener);
      listenerRegistry.put(actionPropertyChangeListener, a);
      a.addPropertyChangeListener(actionPropertyChangeListener);
      return mi;
   }

   /**
    * Overridden to add an listener that changes the menu item
    * when the passed action changes.
    * @param a
    */
   public JMenuItem add(Action a) {
      // LogoToggleAction is tested first, so any action that is both a toggle and a group gets a
      // check box.
      if (a instanceof LogoToggleAction) {
         return add( (LogoToggleAction) a);
      }

      if (a instanceof ActionGroup) {
         return add( (ActionGroup) a);
      }

      LogoJMenuItem mi = new LogoJMenuItem(
            (String) a.getValue(Action.NAME),
            (Icon) a.getValue(Action.SMALL_ICON));

      mi.setHorizontalTextPosition(JButton.RIGHT);
      mi.setVerticalTextPosition(JButton.CENTER);
      mi.setEnabled(a.isEnabled());
      mi.addActionListener(a);
      add(mi);

      // Registration comes after the item is added, so unregisterMenuItemsForActions can later
      // find it among the menu components.
      registerMenuItemForAction(mi, a);

      if (a instanceof LogoAction) {
         setStringAndAccelerator(mi, (LogoAction) a);
      }
      return mi;
   }

   protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
      return new ActionChangedListener(b);
   }

   /**
    * Detaches from the groups of the previous build, unregisters item listeners and clears the
    * menu, then adds each action of the group with separators between flat groups.
    */
   protected void createMenu(ActionGroup actionGroup) {
      // unregister event -listener for the last group
      Iterator i = fActionGroups.iterator();
      while (i.hasNext()) {
         ( (ActionGroup) i.next()).removeActionGroupListener(this);
      }

      // remove menu items for last group
      unregisterMenuItemsForActions();
      // Must follow unregisterMenuItemsForActions, which finds listeners by walking the current
      // components; clearing first would leave them attached to the actions.
      removeAll();

      i = actionGroup.getActions().iterator();

      LogoAction lastAction = null;
      LogoAction currentAction = null;
      int count = 1;

      // fill items for this group
      while (i.hasNext()) {
         // Each action of the group is cast to LogoAction.
         currentAction = (LogoAction) i.next();
         insertSeparatorIfNeeded(currentAction, lastAction);
         AbstractButton rw = (AbstractButton) add(currentAction);
         // Here the number is prefixed to the text and counts only non-null items; for Open and
         // Save the items read "1 Open" and "2 Save".
         if (actionGroup.isNumbered() && rw != null) {
            // a little hack to number the MenuItems
            rw.setText(count + " " + rw.getText());
            count++;
         }
         lastAction = currentAction;
      }
      actionGroup.addActionGroupListener(this);
      fMenuUpToDate = true;
   }

   protected ActionGroup getActionGroup() {
      // Null for menus made without a group, or once the group has been collected.
      if (fActionGroupReference == null) {
         return null;
      }
      return (ActionGroup) fActionGroupReference.get();
   }

   /**
    * Helper method to insert separators between flat ActionGroups.
    * @param currentAction Next Action to add.
    * @param lastAction Last Action added, is <code>null</code> if first
    * action.
    */
   private void insertSeparatorIfNeeded(LogoAction currentAction,
         LogoAction lastAction) {
      // Puts a separator after the inline items of a flat group and before a flat group that is
      // not first; for A, flat G, B this gives A, separator, G's items, separator, B.
      if (lastAction instanceof ActionGroup) {
         if ( ( (ActionGroup) lastAction).isFlatMenu()) {
            addSeparator();
            return;
         }
      }

      if (currentAction instanceof ActionGroup) {
         if (lastAction != null) {
            if ( ( (ActionGroup) currentAction).isFlatMenu()) {
               addSeparator();
               return;
            }
         }
      }
   }

   /**
    * Bound property setter for the accelerator property.
    * @param keyStroke The new <code>KeyStroke</code>
    */
   public void setAccelerator(KeyStroke keyStroke) {
      KeyStroke oldAccelerator = accelerator;
      this.accelerator = keyStroke;
      firePropertyChange("accelerator", oldAccelerator, accelerator);
   }

   /**
    * The listener is created before the duplicate check and discarded when the item already has
    * one.
    */
   private void registerMenuItemForAction(JMenuItem mi, Action a) {
      PropertyChangeListener actionPropertyChangeListener =
            createActionChangeListener(mi);

      if (listenerRegistry == null) {
         listenerRegistry = new Hashtable();
      }

      // skip menu items that already have a registered listener
      if (listenerRegistry.get(mi) != null) {
         return;
      }

      listenerRegistry.put(mi, actionPropertyChangeListener);
      listenerRegistry.put(actionPropertyChangeListener, a);
      a.addPropertyChangeListener(actionPropertyChangeListener);
   }

   protected static void setStringAndAccelerator(JMenuItem item,
                                                 LogoAction a) {
      String textKey = (String) a.getValue("textKey");
      String defaultText = (String) a.getValue("defaultText");

      // Without a textKey the item's text, mnemonic and accelerator are left untouched.
      if (textKey == null) {
         return;
      }

      KeyStroke ks = null;
      // Language.getStringAndAccelerator fills this table; the code below reads its KeyEvent entry
      // as the mnemonic and its KeyStroke entry as the accelerator.
      Hashtable ht = new Hashtable(10);
      if (defaultText == null) {
         // With no default text, the key itself serves as the fallback.
         defaultText = textKey;
      }

      String str = Language.getStringAndAccelerator(textKey, defaultText, ht);
      item.setText(str);

      // KeyEvent constants from Language class are directly
      // used here
      Integer keyEvent = (Integer) ht.get("KeyEvent");
      if (keyEvent != null) {
         item.setMnemonic(keyEvent.intValue());
      }

      KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");
      if (keyStroke != null) {
         // A menu also gets the key bound directly to the action in the focused window, since
         // JMenu itself does not support accelerators; setAccelerator on a LogoJMenu only stores
         // the value and fires a change.
         if (item instanceof JMenu) {
            item.registerKeyboardAction(a, keyStroke,
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
            item.setAccelerator(keyStroke);
         }
         else {
            item.setAccelerator(keyStroke);
         }
      }
   }

   /**
    * Clears all properties listeners for the current ActionGroup.
    */
   public void unregisterMenuItemsForActions() {
      if (listenerRegistry == null) {
         return;
      }

      // iterate over all menu items and remove their listener from
      // the action, delete entry from hashmap
      Component[] c = getMenuComponents();
      Object key = null;

      for (int i = 0; i < c.length; i++) {
         key = c[i];

         if (key instanceof LogoJMenu) {
            ( (LogoJMenu) key).unregisterMenuItemsForActions();
            continue;
         }

         if (key instanceof JMenuItem) {
            PropertyChangeListener changeListener;
            changeListener = (PropertyChangeListener) listenerRegistry.get(key);
            if (changeListener != null) {
               // Both entries are removed so the table no longer holds the listener or the action.
               Action a = (Action) listenerRegistry.get(changeListener);
               a.removePropertyChangeListener(changeListener);
               listenerRegistry.remove(key);
               listenerRegistry.remove(changeListener);
            }
         }
      }
   }

   public void setPopupMenuVisible(boolean b) {
      // Runs whether the popup is being shown or hidden, and rebuilds only when the group is still
      // alive and the menu is stale.
      if (getActionGroup() != null) {
         if (fMenuUpToDate == false) {
            createMenu(getActionGroup());
         }
      }
      super.setPopupMenuVisible(b);
   }

   /**
    * Flat groups expanded inline by add(ActionGroup); createMenu removes this menu's listener from
    * each of them.
    */
   protected Vector fActionGroups = new Vector();
   private boolean fMenuUpToDate;
}
