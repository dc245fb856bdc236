package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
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
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Utility class which handles various configurations and usages of menus. Adds
 * several helper methods to ease menu handling and allows arbitrary depth of
 * sub-menus. If an Action is of type ActionGroup, it will create a sub-menu. By
 * passing an ActionGroup to the constructor a new menu will be
 * automatically built from the ActionGroup.
 *  
 */
public class LogoJPopupMenu extends JPopupMenu implements ActionGroupListener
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
            // The item is held weakly so the action, which keeps this listener, does not keep a
            // discarded item alive.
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
            // The source is cast before anything else, so every action this listener is attached
            // to must be a LogoAction.
            LogoAction action = (LogoAction) e.getSource();
            final JMenuItem menuItem = (JMenuItem) getMenuItem();

            if (menuItem == null)
            {
                // the menu item was garbage collected, which implies that
                // this listener is not needed anymore => remove it
                ((AbstractAction) e.getSource()).removePropertyChangeListener(this);

                return;
            }

            if (e.getPropertyName().equals("Name"))
            {
                // name changes are not shown in the popup menu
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
                menuItem.invalidate();
                menuItem.repaint();

                return;
            }

            if (e.getPropertyName().equals("selected"))
            {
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
                // The new key is used, with the action's defaultText as the fallback text.
                setStringAndAccelerator(
                    menuItem,
                    (String) e.getNewValue(),
                    (String) action.getValue("defaultText"));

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
        
        /**
         * Set the menu`s text and accellerator.
         */
        protected void setStringAndAccelerator(JMenuItem item, String resourceKey, String defaultString)
        {
            // Unlike the outer method, this keeps the resource text as returned and also sets the
            // mnemonic.
            String        str;
            Hashtable     ht = new Hashtable(10);

            if (defaultString==null) {
                defaultString = resourceKey;
            }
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
                item.setAccelerator(keyStroke);
            }
        }

        private JMenuItem getMenuItem()
        {
            return (JMenuItem) target.get();
        }
        
    }
    
    //~ Instance fields --------------------------------------------------------

    protected Hashtable listenerRegistry;
    
    // direction in which the popup menu opens
    protected int fOpenDirection = SwingConstants.RIGHT;
    /**
     * The position passed to the last show call, before any screen-edge correction, in the
     * invoker's coordinates.
     */
    private Point fPopupLocation;
    /**
     * Held weakly so the popup does not keep its group alive; group events are ignored once it is
     * collected.
     */
    protected WeakReference fActionGroupReference;
    //~ Constructors -----------------------------------------------------------

    /**
     * Constructor.
     */
    public LogoJPopupMenu()
    {
        super();
    }

    /**
     * Constructor with ActionGroup parameter.
     *
     * @param actionGroup  the ActionGroup which this menu is connected with
     */
    public LogoJPopupMenu(ActionGroup actionGroup)
    {
        this();
        fActionGroupReference = new WeakReference(actionGroup);
        createMenu(actionGroup);
        // createMenu here does not register a listener, so the constructor does; group changes
        // then rebuild the popup at once.
        actionGroup.addActionGroupListener(this);
    }
    
    /**
     * Constructor with label parameter.
     *
     * @param label label of this menu
     */
    public LogoJPopupMenu(String label)
    {
        this();
        setLabel(label);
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
        // The popup rebuilds immediately, unlike LogoJMenu, which waits until its popup is shown.
        createMenu(getActionGroup());
    }

    /**
     * Triggered when an action is removed from the registered ActionGroup.
     * Re-creates the menu. 
     * @param age An ActionGroupEvent object describing the event source
     *            and the action that has been removed from the ActionGroup.
     */
    public void actionRemoved(ActionGroupEvent age)
    {
        if (getActionGroup() == null)
        {
            return;
        }
        createMenu(getActionGroup());
    }

    public JMenuItem add(ActionGroup actionGroup)
    {
        if (!actionGroup.isFlatMenu())
        {
            LogoJMenu logoMenu = new LogoJMenu(actionGroup);
            // The enabled state and icon are copied before adding. The listener registered below
            // keeps them in step with the group.
            logoMenu.setEnabled(actionGroup.isEnabled());
            logoMenu.setIcon((Icon) actionGroup.getValue("SmallIcon"));
            super.add(logoMenu);

            addActionPropertyChangeListener(actionGroup, logoMenu);

            String resourceKey = (String) actionGroup.getValue("textKey");

            if (resourceKey != null)
            {
                // use defaultText for textKey, if resource is missing
                String defaultString = (String) actionGroup.getValue("defaultText");
          
                if (defaultString==null) {
                    defaultString = resourceKey;
                }
        
                // The submenu text comes from the resource, falling back to defaultText and then
                // to the key.
                setStringAndAccelerator(logoMenu, resourceKey, defaultString);
            }

            return logoMenu;
        }
        else
        {
            Action        a;
            Iterator      i = actionGroup.getActions().iterator();

            // A flat group's actions are set off by a separator before and after.
            addSeparator();

            while (i.hasNext())
            {
                a = (Action) i.next();
                add(a);
            }

            // A change in the flat group rebuilds the whole popup from its own group, or is
            // ignored if that group is gone.
            actionGroup.addActionGroupListener(this);
            addSeparator();

            return null; // No MenuItem added.
        }
    }
    
    private void addActionPropertyChangeListener(Action action, JMenuItem item) {
      
        PropertyChangeListener actionPropertyChangeListener =
            createActionChangeListener(item);
      
        if (listenerRegistry==null) {
        	listenerRegistry = new Hashtable();
        }
        listenerRegistry.put(item, actionPropertyChangeListener);
        // Both directions are stored, item to listener and listener to action, so unregistering
        // can find both from the item alone.
        listenerRegistry.put(actionPropertyChangeListener, action);                 
        action.addPropertyChangeListener(actionPropertyChangeListener);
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

        // selected is the action property not checkbox selected!
        mi.setSelected(a.isSelected());

        mi.setForeground((Color) a.getValue("foreground"));
        mi.addActionListener(a);
        add(mi);
        addActionPropertyChangeListener(a, mi);

        String t = (String) a.getValue("textKey");

        // The key doubles as the default text, so a missing resource shows the key.
        if (t != null)
        {
            // use the same key for both
            setStringAndAccelerator(mi, t, t);
        }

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

        // Swing builds this item from the action and keeps it in step itself, so no registry
        // listener is added here.
        JMenuItem mi = super.add(a);

        String t = (String) a.getValue("textKey");

        if (t != null)
        {
            setStringAndAccelerator(mi, t, t);
        }

        if (a instanceof LogoAction)
        {
            mi.setForeground((Color) a.getValue("foreground"));
        }

        return mi;
    }

    protected PropertyChangeListener createActionChangeListener(JMenuItem menuItem)
    {
        return new ActionChangedListener(menuItem);
    }

    /**
     * Creates the menu with all its sub-menues recursively.
     */
    protected void createMenu(ActionGroup actionGroup)
    {
        // Remove all the menu items in the menu.
        removeAll();

        Iterator      i = actionGroup.getActions().iterator();

        // Every action in the group must be a LogoAction, or the cast below fails.
        while (i.hasNext())
        {
            // Append the menu items.
            add((LogoAction) i.next());
        }
    }

    /**
     * Get the ActionGroup.
     *
     * @return the actionGroup
     */
    public ActionGroup getActionGroup()
    {
        if (fActionGroupReference == null)
        {
            return null;
        }

        return (ActionGroup) fActionGroupReference.get();
    }

    /** 
     * Sets the text of a menu item and adds an accelerator if there is one 
     * specified in the resource text.
     * 
     * @param item the menu item to set the text and accelerator on.
     * @param resourceKey the string that is the key to the resource text.
     * @param defaultString default text for element (=> for language)
     */
    protected void setStringAndAccelerator(JMenuItem item, String resourceKey, String defaultString)
    {
        String        str;
        Hashtable     ht = new Hashtable();

        // This call is kept for the accelerator it puts into ht. Its text is replaced by the
        // tilde-free text from the next call, and no mnemonic is set here.
        str = Language.getStringAndAccelerator(resourceKey, defaultString, ht);
        // the displayed text is taken without the tilde markers
        str = Language.getStringNoTilde(resourceKey, defaultString);
        item.setText(str);

        KeyStroke     keyStroke = (KeyStroke) ht.get("KeyStroke");

        if (keyStroke != null)
        {
            item.setAccelerator(keyStroke);
        }
    }

    /** 
     * Shows the popup menu at the specified position within the specified component. 
     * The position specified refers to the upper left-hand corner of the popup menu.  
     * The position is given in the component's coordinate system.
     * <b>Important note:</b><br>
     * This method is overloaded by this class to enable <b>Sensibility to menu item x position
     * near the right border of the screen (=lower right border of clicked component)</b>.<br>
     * Direction of drawing: to the right or to the left. Default is drawing to the right (RIGHT).
     * If x position is near the right border, menu items are drawn right to left.
     *
     * @param invoker the component in whose space the popup menu is to appear
     * @param x  the x coordinate in invoker's coordinate space at which the popup menu is to be displayed
     * @param y  the y coordinate in invoker's coordinate space at which the popup menu is to be displayed
     */
    public void show(Component invoker, int x, int y) 
    {
        // Uses this popup's open direction, RIGHT by default, and lets the popup cover the
        // invoker.
        show(invoker, x, y, getOpenDirection(), false);
    }
    
	   /** 
    * Shows the popup menu at the specified position within the specified component. 
    * The position specified refers to the upper left-hand corner of the popup menu.  
    * The position is given in the component's coordinate system.
	* This method is overloaded by this class to enable <b>Sensibility to menu item x position
	* near the right border of the screen (=lower right border of clicked component)</b>.
	*
    * @param invoker the component in whose space the popup menu is to appear
    * @param x  the x coordinate in invoker's coordinate space at which the popup menu is to be displayed
    * @param y  the y coordinate in invoker's coordinate space at which the popup menu is to be displayed
    * @param openDirection  direction of the submenu to open relative to its parent entry
    * @param forceClickedComponentNotCovering  boolean for moving popup menu beside the invoker when it is shifted
    */
   public void show(Component invoker, int x, int y, int openDirection, boolean forceClickedComponentNotCovering) 
   {
        // calculate place for this popup menu
        Point convertedPos = new Point(x, y);
        fPopupLocation = new Point(x, y);
        SwingUtilities.convertPointToScreen(convertedPos, invoker);	// convert to screen
        int delta_x = 0;
        int delta_y = 0;
        Dimension popupDim = getPreferredSize();
         
        // get size of all screens
        int width;
        int height;
        width = 0;
        height = 0;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        DisplayMode mode;
        // Screens are taken as side by side: widths are summed, while the height comes from the
        // last device.
        for (int i=0; i<gs.length; i++)
        {
            mode = gs[i].getDisplayMode();
            width += mode.getWidth(); 
            height = mode.getHeight();
        }
        Dimension screenDim = new Dimension(width, height);
        
        // test x left/right
        if (openDirection == SwingConstants.RIGHT) { // direction of drawing
            // correction if popup is drawn over the right border of the screen
            if ((convertedPos.x + popupDim.width) > screenDim.width) {
                // If the popup would pass the right edge, it opens leftwards from the point. For
                // example, at screen x 1800 a popup 200 wide on a 1920-wide screen reaches 2000 >
                // 1920, so delta_x is -200 and it starts at 1600.
                delta_x -= popupDim.width;
              if (forceClickedComponentNotCovering) {
                  // Shifting by the invoker's width as well moves the popup fully clear of the
                  // invoker.
                  delta_x -= invoker.getWidth();
                }
            }
        } else {
            // correction if popup is drawn over the left border of the screen
            delta_x = -popupDim.width;
            // Any direction other than RIGHT opens leftwards. If that would pass the left edge,
            // the popup flips back to open rightwards from the point.
            if ((convertedPos.x - popupDim.width) < 0) { 
              delta_x += popupDim.width;
              if (forceClickedComponentNotCovering) {
                  delta_x += invoker.getWidth();
                }
            }
        }
        
        // test y up/down
        if ((convertedPos.y + popupDim.height) > screenDim.height) { 
            // The popup is moved up so its bottom sits 50 pixels above the screen bottom. With y
            // 1000, height 200 and a 1080-high screen, delta_y = 1080 - 1200 - 50 = -170, giving a
            // top at 830 and a bottom at 1030.
            delta_y = screenDim.height - (convertedPos.y + popupDim.height) - 50;
        }
        
        // These clamps run last, so the top-left corner never ends up off screen, even if a
        // correction above pushed it out.
        if ((convertedPos.x + delta_x) < 0) { 
            delta_x -= (convertedPos.x + delta_x);
        }
        if ((convertedPos.y + delta_y) < 0) { 
            delta_y -= (convertedPos.y + delta_y);
        }
        
        // The deltas are screen pixels added to invoker coordinates; this holds because the
        // conversion to screen coordinates is a pure translation.
        super.show(invoker, x+delta_x, y+delta_y);
   }

   /** 
    * Returns the open direction of this popup menu.
    *
    * @return the open direction
    */
   public int getOpenDirection() {
      return fOpenDirection;
   }

  /** 
   * Sets the open direction for this popup menu.
   *
   * @param openDirection the open direction
   */
   public void setOpenDirection(int openDirection) {
      // show treats only SwingConstants.RIGHT as rightwards; any other value opens leftwards.
      fOpenDirection = openDirection;
   }

   /** 
    * Shows the popup menu beside the specified component.
    *
    * @param component the component beside which the popup menu is to appear
    * @param placement  the side of the component, SwingConstants.EAST or SwingConstants.WEST
    */
   public void showRelative(Component component, int placement) {
      // calculate place for current popup menu
      Point  popupPos = null;
      // EAST places the popup at the component's top-right corner opening rightwards; WEST places
      // it at the top-left corner opening leftwards. In both cases a shifted popup is moved clear
      // of the component.
      int openDir = SwingConstants.RIGHT;
      
      Rectangle bounds = component.getBounds();
      switch (placement) {
          case SwingConstants.EAST:
              popupPos =  new Point(bounds.width, 0);
              openDir = SwingConstants.RIGHT;
              break;
          case SwingConstants.WEST:
             popupPos = new Point(0, 0);
             openDir = SwingConstants.LEFT;
             break;
          default: break;
      }
      show(component, popupPos.x, popupPos.y, openDir, true);
      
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
        // A popup's own children are its items, unlike a JMenu, whose items live in its popup.
        Component[] c = getComponents();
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
     * Returns the location passed to the previous show call, in the invoker's coordinates.
     * 
     * @return a Point object with the location information to the popup menu
     */
    public Point getPopUpLocation() {
       return fPopupLocation;
    }
}
