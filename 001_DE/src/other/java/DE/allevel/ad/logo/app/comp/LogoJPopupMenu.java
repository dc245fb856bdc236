/*
 * Builds a popup menu from the actions of an action group and keeps it in step with that group and
 * its actions. Actions are added through the add overloads: toggle actions become check-box items,
 * non-flat groups become submenus, flat groups are placed inline between separators, and other
 * actions become plain items labelled from their "textKey". Adding or removing an action in the
 * group rebuilds the whole menu. Toggle items are recorded in listenerRegistry so their property
 * listeners can later be detached. The show methods shift the popup so it flips direction and
 * stays on screen.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
 * A subclass of JPopupMenu which incorporates functional groupings into its display.
 *
 */
public class LogoJPopupMenu extends JPopupMenu implements ActionGroupListener
{

  /**
   * Holds two entries per check-box item made by add(LogoToggleAction): menu item to its listener,
   * and listener to its action, so unregisterMenuItemsForActions can walk from an item to the
   * action it must detach from; stays null until the first such item is added.
   */
  protected Hashtable listenerRegistry;
  /**
   * Null when the menu was built without a group, in which case getActionGroup returns null and
   * action events leave the menu unchanged.
   */
  protected WeakReference fActionGroupReference;


  /**
   * Mirrors property changes of one action onto one menu item: "enabled", "SmallIcon", "selected"
   * (check-box items only) and "textKey", which relabels the item.
   */
  public static class ActionChangedListener
    implements PropertyChangeListener
  {

    /**
     * Weak, so a listener left on a long-lived action does not keep a discarded menu item in
     * memory.
     */
    WeakReference target;

    ActionChangedListener(JMenuItem mi)
    {
      setTarget(mi);
    }


    public void propertyChange(PropertyChangeEvent e)
    {
      String propertyName = e.getPropertyName();
      LogoAction action = (LogoAction) e.getSource();
      JMenuItem menuItem = getMenuItem();

      // Once the item has been collected, the listener detaches itself from the action on the next
      // event it receives.
      if (menuItem == null)
      {
        ((AbstractAction) e.getSource()).removePropertyChangeListener(this);
        return;
      }

      if (e.getPropertyName().equals("Name"))
      {
        String text = (String) e.getNewValue();
      }
      else if (propertyName.equals("enabled"))
      {
        // Auto-unboxed, so an "enabled" event whose new value is null would throw here.
        Boolean enabledState = (Boolean) e.getNewValue();
        menuItem.setEnabled(enabledState);
      }
      else if (e.getPropertyName().equals("SmallIcon"))
      {
        Icon icon = (Icon) e.getNewValue();
        menuItem.setIcon(icon);
        // Invalidating before repainting lets the layout be recomputed for an icon of a different
        // size.
        menuItem.invalidate();
        menuItem.repaint();
      }
      else if (e.getPropertyName().equals("selected"))
      {
        // Plain menu items have no checked state, so "selected" events are ignored for them.
        if (menuItem instanceof JCheckBoxMenuItem)
        {
          Boolean selectedState = (Boolean) e.getNewValue();
          ((JCheckBoxMenuItem) menuItem).setState(selectedState.booleanValue());
        }
      }
      else if (e.getPropertyName().equals("textKey"))
      {
        // The action's "defaultText" is the fallback label; when it is null the key itself is
        // used.
        this.setStringAndAccelerator(menuItem, (String) e.getNewValue(),
          (String) action.getValue("defaultText"));
      }
    }

    public void setTarget(JMenuItem b)
    {
      target = new WeakReference(b);
    }


    /**
     * Unlike the menu's own version, this one applies both a mnemonic ("KeyEvent") and an
     * accelerator ("KeyStroke") when the lookup table holds them.
     */
    protected void setStringAndAccelerator(JMenuItem item, String resourceKey,
      String defaultString)
    {
      KeyStroke ks = null;
      Hashtable ht = new Hashtable(10);

      // A missing default falls back to the resource key, so the item never receives a null
      // default.
      if (defaultString == null)
      {
        defaultString = resourceKey;
      }

      String str = Language.getStringAndAccelerator(resourceKey, defaultString, ht);
      item.setText(str);

      Integer keyEvent = (Integer) ht.get("KeyEvent");

      if (keyEvent != null)
      {
        item.setMnemonic(keyEvent.intValue());
      }

      KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");

      if (keyStroke != null)
      {
        item.setAccelerator(keyStroke);
      }

    }

    private JMenuItem getMenuItem()
    {
      return (JMenuItem) target.get();
    }

  }

  /**
   * Used by the three-argument show; RIGHT opens the popup rightwards from the click point, and
   * any other value opens it leftwards.
   */
  protected int fOpenDirection = SwingConstants.RIGHT;


  public LogoJPopupMenu() {

  }

  public LogoJPopupMenu(ActionGroup actionGroup) {
    this();
    // Register a weak reference to the actionGroup, preventing the PopupMenu from
    // keeping the ActionGroup from garbage collection.
    fActionGroupReference = new WeakReference(actionGroup);
    createMenu(actionGroup);
    actionGroup.addActionGroupListener(this);
  }

  public LogoJPopupMenu(String label) {
    this();
    setLabel(label);
  }

  // ***** ActionGroupListener implementation
  public void actionAdded(ActionGroupEvent age) {
    // Rebuilds the entire menu rather than inserting one item, so item order always follows the
    // group's current action list.
    if (getActionGroup() != null)
      createMenu(getActionGroup());
  }

  public void actionRemoved(ActionGroupEvent age) {
    if (getActionGroup() != null)
      createMenu(getActionGroup());
  }


  /**
   * Non-flat groups return the new submenu; flat groups return null, so callers must handle a null
   * item.
   */
  public JMenuItem add(ActionGroup actionGroup)
  {

    if (!actionGroup.isFlatMenu())
    {
      LogoJMenu logoMenu = new LogoJMenu(actionGroup);
      super.add(logoMenu);
      String textKey = (String) actionGroup.getValue("textKey");
      String defaultText = (String) actionGroup.getValue("defaultText");

      if (textKey != null)
        LogoJPopupMenu.this.setStringAndAccelerator(logoMenu, textKey,
          defaultText);

      return logoMenu;
    }
    else {
      // Flat groups are added inline, framed by separators
      addSeparator();
      for (Iterator i = actionGroup.getActions().iterator(); i.hasNext(); ) {
        add((Action) i.next());
      }
      // Changes in a flat group then call actionAdded or actionRemoved, which rebuild from the
      // menu's own top-level group, not from this nested one.
      actionGroup.addActionGroupListener(this); // add any new Actions

      addSeparator();
      return null;
      }
    }

    /**
     * The check box takes its initial label, icon, enabled and selected states from the action,
     * and clicking it calls the action as a listener.
     */
    public JMenuItem add(LogoToggleAction a)
    {
      JMenuItem mi;
      mi = new JCheckBoxMenuItem((String) a.getValue("Name"),
                                 (Icon) a.getValue("SmallIcon"));

      mi.setHorizontalTextPosition(SwingConstants.RIGHT);
      mi.setVerticalTextPosition(SwingConstants.CENTER);
      mi.setEnabled(a.isEnabled());
      mi.setSelected(a.isSelected());
      mi.addActionListener(a);
      // Register the menu item as a listener for changes in the
      // properties of the Action it is attached to.
      add(mi);
      // Only these toggle items are entered in the registry; items created by add(Action) are
      // never registered here.
      PropertyChangeListener actionPropertyChangeListener = createActionChangeListener(mi);
      if (listenerRegistry == null)
        listenerRegistry = new Hashtable();

      listenerRegistry.put(mi, actionPropertyChangeListener);
      listenerRegistry.put(actionPropertyChangeListener, a);
      a.addPropertyChangeListener(actionPropertyChangeListener);
      String textKey = (String) a.getValue("textKey");

      // The key is passed as its own default, so the item shows the key text when no translation
      // is found.
      if (textKey != null)
      {
        LogoJPopupMenu.this.setStringAndAccelerator(mi, textKey, textKey);
      }

      return mi;
    }

    /**
     * Dispatches by runtime type, because a toggle action or group passed as a plain Action would
     * otherwise become an ordinary item.
     */
    public JMenuItem add(Action a)
    {
      if (a instanceof LogoToggleAction)
        return add((LogoToggleAction) a);

      if (a instanceof ActionGroup)
        return add((ActionGroup) a);

      JMenuItem mi = super.add(a);
      String textKey = (String) a.getValue("textKey");

      if (textKey != null)
        LogoJPopupMenu.this.setStringAndAccelerator(mi, textKey, textKey);

      return mi;
    }


    protected PropertyChangeListener createActionChangeListener(JMenuItem menuItem)
    {
      return new ActionChangedListener(menuItem);
    }

    /**
     * Clears every existing component first, so repeated calls never duplicate items or
     * separators.
     */
    protected void createMenu(ActionGroup actionGroup)
    {
      removeAll();
      for (Iterator i = actionGroup.getActions().iterator(); i.hasNext(); )
      {
        add((LogoAction) i.next());
      }
    }


    public ActionGroup getActionGroup()
    {
      if (fActionGroupReference == null)
        return null;

      return (ActionGroup) fActionGroupReference.get();
    }

    /**
     * Sets the text and accelerator of the given menu item.
     *
     */
    protected void setStringAndAccelerator(JMenuItem item, String resourceKey,
      String defaultString)
    {
      KeyStroke ks = null;
      Hashtable ht = new Hashtable();

      String str = Language.getStringAndAccelerator(resourceKey, defaultString, ht);
      // The label comes from this second lookup, while the table filled by the first call still
      // supplies the accelerator; no mnemonic is set here.
      str = Language.getStringNoTilde(resourceKey, defaultString);
      item.setText(str);

      KeyStroke keyStroke = (KeyStroke) ht.get("KeyStroke");

      if (keyStroke != null)
      {
        item.setAccelerator(keyStroke);
      }
    }

    public void show(Component invoker, int x, int y)
    {
      // Uses the stored open direction and does not jump past the invoker when flipping.
      show(invoker, x, y, getOpenDirection(), false);
    }

    /**
     * Offsets are worked out in screen coordinates and then added to the invoker-relative x and y,
     * which works because they are differences and not positions.
     */
    public void show(Component invoker, int x, int y, int openDirection, boolean skipInvoker)
    {
      Point popupLocation = new Point(x, y);
      SwingUtilities.convertPointToScreen(popupLocation, invoker);
      Dimension popupSize = getPreferredSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      int dx = 0, dy = 0;

      if (openDirection == SwingConstants.RIGHT)
      {
        // Check to see if the menu would render off screen to the right
        // if so, make it open up to the left
        if (popupLocation.x + popupSize.width > screenSize.width)
        {
          // Example: screen width 1280, popup at screen x 1200, width 200: 1400 > 1280, so dx =
          // -200, or -250 when skipping an invoker 50 wide.
          dx -= popupSize.width;
          // Also move past the invoker when requested
          if (skipInvoker)
          {
            dx -= invoker.getWidth();
          }
        }

      }
      else {

        // If the open direction is not to the right, see if
        // there's enough screen space to the left, if not, open to the right.
        dx = -popupSize.width;
        // Example: popup width 200 at screen x 150: 150 - 200 < 0, so dx returns to 0 and the
        // popup opens rightwards, plus the invoker width when skipping it.
        if (popupLocation.x - popupSize.width < 0)
        {
          dx += popupSize.width;
          if (skipInvoker)
          {
            dx += invoker.getWidth();
          }
        }
      }

      if (popupLocation.y + popupSize.height > screenSize.height)
      {
        // Example: screen height 800, y 700, height 200: dy = (800 - 900) - 50 = -150, lifting the
        // bottom edge 50 pixels above the screen edge.
        dy = (screenSize.height - (popupLocation.y + popupSize.height)) - 50;
      }

      // Keep the menu from starting off screen
      if (popupLocation.x + dx < 0)
      {
        // Example: screen x 100 with dx -250 gives -150, so dx becomes -100 and the popup starts
        // at x 0.
        dx -= (popupLocation.x + dx);
      }

      if (popupLocation.y + dy < 0)
      {
        dy -= (popupLocation.y + dy);
      }

      super.show(invoker, x + dx, y + dy);
    }


    public int getOpenDirection()
    {
      return fOpenDirection;
    }

    public void setOpenDirection(int openDirection)
    {
      fOpenDirection = openDirection;
    }


    /**
     * Displays the pop up menu at the position specified by the
     * JComponent and the location.  See SwingConstants for a
     * description of the layout positions.
     *
     * @param	component 	the component in whose space the popup
     * 				menu is to appear
     * @param	placement	align location with one of the edges of the component
     */
    public void showRelative(Component component, int placement)
    {
      Point popupPosition = null;
      int popupOpenDirection = SwingConstants.RIGHT;
      // Built from the size alone, so the bounds sit at (0,0) in the component's own coordinates,
      // matching what show expects.
      Rectangle componentBounds = new Rectangle(component.getSize());

      switch (placement)
      {
        case SwingConstants.EAST:
          popupPosition =
            new Point(componentBounds.x + componentBounds.width, componentBounds.y);

          // EAST anchors the popup at the component's top-right corner and opens it rightwards.
          popupOpenDirection = SwingConstants.RIGHT;

          break;
        case SwingConstants.WEST:
          // WEST anchors at the top-left corner; opening LEFT sets dx to minus the popup width,
          // placing it beside the component.
          popupPosition = componentBounds.getLocation();
          popupOpenDirection = SwingConstants.LEFT;
      }
      // Skipping the invoker means that a flip of direction moves the popup past the component's
      // whole width instead of overlapping it.
      show(component, popupPosition.x, popupPosition.y, popupOpenDirection, true);
    }


    /**
     * Unregisters any properties listening to items in hashtable.
     * This is used the prevent properties from be notified of component
     * changes after the component has been removed from the container.
     */
    public void unregisterMenuItemsForActions()
    {
      // Nothing was registered when no check-box item was ever added.
      if (listenerRegistry == null)
        return;

      Component[] c = getComponents();
      Object key = null;
      Action a;
      PropertyChangeListener changeListener;

      for (int i = 0; i < c.length; i++)
      {
        key = c[i];
        // Submenus keep their own registrations, so the call is passed down to them.
        if (key instanceof LogoJMenu)
          ((LogoJMenu) key).unregisterMenuItemsForActions();
        else if (key instanceof JMenuItem)
        {
          changeListener = (PropertyChangeListener) listenerRegistry.get(key);

          if (changeListener != null)
          {
            // The second registry lookup recovers the action; both entries are then removed so the
            // pair cannot be detached twice.
            a = (Action)listenerRegistry.get(changeListener);
            a.removePropertyChangeListener(changeListener);
            listenerRegistry.remove(key);
            listenerRegistry.remove(changeListener);
          }
        }

      }

    }

  }
