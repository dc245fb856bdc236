/*
 * Builds a Swing toolbar from action groups, turning each action into a rollover button, a toggle
 * button or a dropdown button. Each button is kept in step with its action through a property
 * listener that holds the button weakly. createToolbar is the entry point for a whole group: it
 * stops listening to earlier groups, detaches registered listeners, removes every component, then
 * re-adds each action through the overloaded add methods, which dispatch by action type and
 * recurse into flat groups. When the weakly held group reports an added or removed action, the
 * toolbar rebuilds itself. Button text comes from Language lookups keyed by the action's
 * "textKey", and orientation changes swap between lazily built horizontal and vertical layouts.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ActionGroupEvent;
import DE.allevel.ad.logo.app.action.ActionGroupListener;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.Box;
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
 * A toolbar with buttons that have rollover captions.
 */
public class RolloverButtonToolBar extends JToolBar implements ActionGroupListener {
        /**
         * Scratch table that receives side results of Language.getStringAndAccelerator, such as
         * the "KeyStroke" entry; setStrings clears it before each lookup, so its contents mean
         * nothing between calls. It is created lazily by getReturnValueHashtable.
         */
        private Hashtable fReturnValueHashtable;

        // the actionGroups presently installed in the toolbar
        List fActionGroups = new ArrayList(5);

        /**
         * Holds two entries per registered button, button to listener and listener to action, so
         * unregisterToolbarItemsForActions can go from a component to the action it must detach
         * from; in the shown code only add(LogoToggleAction) puts entries here.
         */
        protected Hashtable listenerRegistry = new Hashtable();

        /**
         * Background given to every button created later; constructors without a color keep the
         * Global default.
         */
        private Color toolBarColor = Global.BACKGROUND_COLOR_TOOL_BAR;

        /**
         * Read only when a plain or toggle button is created, adding the action's NAME right of
         * the icon; changing it later affects only buttons built after the next rebuild.
         */
        private boolean isShowName = false;
        public void setShowName(boolean isShowName)
        {
                this.isShowName = isShowName;
        }
        public RolloverButtonToolBar() {
                super();
        }
        public RolloverButtonToolBar(Color color) {
                this();
                // this() runs first so JToolBar setup is done; only buttons created after this
                // line see the new color.
                toolBarColor = color;
        }
        public RolloverButtonToolBar(ActionGroup actionGroup) {
                // The group is held weakly so the toolbar doesn't keep it alive; once it is
                // collected, getActionGroup returns null and the group event handlers do nothing.
                fActionGroupReference = new WeakReference(actionGroup);
                createToolbar(actionGroup);
        }

        public RolloverButtonToolBar(ActionGroup actionGroup, Color color)
        {
                // The color must be stored before createToolbar, otherwise the buttons built there
                // would get the default color.
                toolBarColor = color;
                fActionGroupReference = new WeakReference(actionGroup);
                createToolbar(actionGroup);
        }

        /**
         * The event is not inspected; the group's current action list is the only source, and a
         * collected group turns this into a no-op.
         */
        public void actionAdded(ActionGroupEvent event) {
                // have to remove all and rebuild
                if (getActionGroup() == null) return;
                createToolbar(getActionGroup());
        }

        /**
         * Same full rebuild as actionAdded, so numbered labels are renumbered after a removal.
         */
        public void actionRemoved(ActionGroupEvent event) {
                if (getActionGroup() == null) return;
                createToolbar(getActionGroup());
        }

        /**
         * Goes through the overridden setOrientation, so with fChangeOrientation true the matching
         * layout is installed right at construction.
         */
        public RolloverButtonToolBar(int orientation) {
                this();
                setOrientation(orientation);
        }
        /**
         * remove all and insert another actiongroup
         * @param actionGroup
         */
        protected void createToolbar(ActionGroup actionGroup) {
                // stop listening for all actiongroups already inserted
                for (Iterator it = fActionGroups.iterator(); it.hasNext();) {
                        // Detaching first keeps a group that is rebuilt from receiving this
                        // toolbar's listener twice.
                        ActionGroup actionGroup2 = (ActionGroup) it.next();
                        actionGroup2.removeActionGroupListener(this);
                }

                // Must run before removeAll, because it walks getComponents() to find the buttons
                // whose listeners are registered.
                unregisterToolbarItemsForActions();

                removeAll();
                // now installed a new actiongroup
                LogoAction lastAction = null;
                LogoAction currentAction = null;
                // Numbering starts at 1 and advances only when add returns an AbstractButton, so
                // entries that yield null take no number; two plain actions Open and Save become
                // "1 Open" and "2 Save".
                int count = 1;
                for (Iterator it = actionGroup.getActions().iterator(); it.hasNext();) {
                        currentAction = (LogoAction) it.next();
                        // The separator decision uses the previous and current action and is
                        // placed before the current one is added.
                        insertSeparatorIfNeeded(currentAction, lastAction);

                        Object added = add(currentAction);
                        if (actionGroup.isNumbered()) {
                                if (added instanceof AbstractButton ) {
                                        ((AbstractButton) added).setText(""+count+" "+((AbstractButton) added).getText());
                                        count++;
                                }
                        }
                        lastAction = currentAction;
                }
                // Registers for group events so later additions or removals call createToolbar
                // again.
                actionGroup.addActionGroupListener(this);
        }
        /**
         * Static, so it switches every toolbar and every ActionChangedListener at once; true puts
         * the looked-up text under the icon, false puts it in the tooltip and shrinks margins to 1
         * pixel. It is read on each setStrings call, not only at creation.
         */
        public static boolean bigButtons = false;

        /**
         * Created on first use by getHorizontalLayout as a leading-aligned ToolBarLayout with no
         * gaps.
         */
        protected LayoutManager fHorizontalLayout;

        /**
         * Null for the constructors that take no group, in which case group events are ignored.
         */
        protected WeakReference fActionGroupReference;

        /**
         * Created on first use by getVerticalLayout as a vertical BoxLayout bound to this toolbar.
         */
        protected LayoutManager fVerticalLayout;

        /**
         * Copies action property changes onto one button. The button is held weakly so the
         * action's listener list doesn't keep a removed button alive; once the button is
         * collected, the next event detaches this listener from the action.
         */
        public static class ActionChangedListener
                 implements PropertyChangeListener {

                /**
                 * Set through setTarget; get() yields null after the button is collected.
                 */
                WeakReference target;


                ActionChangedListener(AbstractButton b)
                {
                        setTarget(b);
                }


                public void propertyChange(PropertyChangeEvent e)
                {
                        Action action = (Action) e.getSource();
                          String propertyName = e.getPropertyName();
                        AbstractButton b = getButton();
                        // Cleanup is lazy: a stale listener stays on the action until the action
                        // fires its next property change.
                        if (b == null)  {
                                // the button has been garbage collected
                                if (Global.debug) System.out.println("removing Listener from action.");
                                action.removePropertyChangeListener(this);
                        }
                        else {
                                // the button exists
                                if (e.getPropertyName().equals(
                                        Action.NAME))
                                {
                                        // NAME sets the visible text directly, whatever bigButtons
                                        // says.
                                        String text = (String)e.getNewValue();
                                        b.setText(text);
                                        b.repaint();
                                }
                                else if (e.getPropertyName().equals(
                                                Action.SHORT_DESCRIPTION)) {
                                        String text = (String)e.getNewValue();
                                        b.setToolTipText(text);
                                }
                                else if (propertyName.equals("enabled"))
                                {
                                        // The new value must be a Boolean; a null value throws at
                                        // booleanValue.
                                        Boolean enabledState = (Boolean)e.getNewValue();
                                        b.setEnabled(enabledState.booleanValue());
                                        b.repaint();
                                }
                                else if (e.getPropertyName().equals(
                                        Action.SMALL_ICON))
                                {
                                        Icon icon = (Icon)e.getNewValue();
                                        b.setIcon(icon);
                                        // invalidate makes an icon of a different size trigger a
                                        // new layout before the repaint.
                                        b.invalidate();
                                        b.repaint();
                                }
                                else if (e.getPropertyName().equals("selected"))
                                {
                                        // Same Boolean rule as "enabled"; this keeps toggle
                                        // buttons in step with their action.
                                        Boolean selectedState = (Boolean) e.getNewValue();

                                        b.setSelected(selectedState.booleanValue());
                                        b.repaint();
                                }
                                else if (e.getPropertyName().equals("textKey")) {
                                          // A changed text key repeats the lookup, falling back to
                                          // the action's "defaultText".
                                          setStrings(b, (String) e.getNewValue(), (String) action.getValue("defaultText"));
                                }
                                // seems we have to handle more
                                // properties here (e.g. mnemonic)
                        }
                }

                /**
                 * Replaces any earlier target; it accepts any Object, but getButton casts to
                 * AbstractButton, so a non-button target throws ClassCastException when the next
                 * event arrives.
                 */
                public void setTarget(Object toolBarButton) {
                        this.target = new WeakReference(toolBarButton);
                }
                public AbstractButton getButton() {
                        return (AbstractButton) this.target.get();
                }


                /**
                 * Same lookup as the toolbar's setStrings, but with a fresh table per call and no
                 * accelerator binding; a null defaultKey falls back to key.
                 */
                protected void setStrings(AbstractButton b, String key, String defaultKey) {
                        KeyStroke ks = null;
                        Hashtable returnValues = new Hashtable();
                        if (defaultKey == null) defaultKey = key;
                        String str = Language.getStringAndAccelerator(key, defaultKey,
                                        returnValues);

                        if (bigButtons) {
                                b.setHorizontalTextPosition(SwingConstants.CENTER);
                                b.setVerticalTextPosition(SwingConstants.BOTTOM);
                                b.setText(str);
                        }
                        else {
                                b.setToolTipText(str);
                                b.setMargin(new Insets(1, 1, 1, 1));
                        }

                }

        }

        protected boolean fChangeOrientation = true;

        /**
         * A non-flat group becomes one DropdownButton whose main part runs the default action; a
         * flat group is spread inline, each action added on its own, and null is returned.
         */
        public JButton add(ActionGroup actionGroup) {
                if (!actionGroup.isFlatToolbar()) {
                        // not a flat toolbar.
                        LogoAction defAction = actionGroup.getDefaultAction();
                        // Without a default action a placeholder button is added and returned, so
                        // the caller still gets a component.
                        if (defAction == null) {
                                JButton button = new JButton("No default set!");
                                add(button);
                                return button;
                        }

                        DropdownButton dropdownButton = new DropdownButton(actionGroup, toolBarColor);

                        JButton actionButton = dropdownButton.getActionButton();
                        actionButton.setBackground(toolBarColor);
                        actionButton.setIcon((Icon)defAction.getValue(
                        Action.SMALL_ICON));
                        actionButton.setHorizontalTextPosition(SwingConstants.CENTER);
                        actionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
                        // The enabled state comes from the group, not from its default action.
                        dropdownButton.setEnabled(actionGroup.isEnabled());
                        // A click on the main part runs the default action directly.
                        actionButton.addActionListener(defAction);
                        // now set the text
                        String key = (String)defAction.getValue("textKey");
                        String defaultKey = (String) defAction.getValue("defaultText");
                        // Looks up the caption and binds any accelerator to the default action.
                        setStrings(actionButton, key, defaultKey, defAction);
                        CSH.setHelpIDString(dropdownButton, (String)defAction.getValue("textKey"));

                        add(dropdownButton);
                        // The listener targets the inner action button, so later changes to the
                        // default action update its text and icon.
                        PropertyChangeListener listener = createActionChangeListener(actionButton);
                        if (listenerRegistry == null) listenerRegistry = new Hashtable();
                        defAction.addPropertyChangeListener(listener);
                        dropdownButton.setAlignmentX(Component.LEFT_ALIGNMENT);
                        return dropdownButton;
                } else {
                        // Each member goes through add(Action), so nested groups are dispatched
                        // the same way recursively.
                        for (Iterator it = actionGroup.getActions().iterator(); it.hasNext();) {
                                Action item = (Action) it.next();
                                // recursive call adding single action
                                add(item);
                        }
                        // start listening for all additional events
                        actionGroup.addActionGroupListener(this);
                }
                return null;
        }


        /**
         * Places separators around flat groups: one after any flat group, and one before a flat
         * group that isn't first. For [a, G, b] with G flat the result is a | G's buttons | b; for
         * two flat groups in a row the first rule fires and returns, so only one separator falls
         * between them.
         */
        private void insertSeparatorIfNeeded(LogoAction action, LogoAction lastAction) {
                // between simple action groups insert a separator
                if (lastAction instanceof ActionGroup && ((ActionGroup) lastAction)
                                .isFlatToolbar()) {
                        // inserting a separator between void action groups
                        JToolBar.Separator separator = new JToolBar.Separator();
                        separator.setAlignmentX(Component.LEFT_ALIGNMENT);
                        add(separator);
                        return;

                }

                // Non-flat groups, shown as dropdowns, get no separator here.
                if (action instanceof ActionGroup && lastAction != null) {
                        if (((ActionGroup) action).isFlatToolbar()) {
                                // inserting a separator between void action groups
                                JToolBar.Separator separator = new JToolBar.Separator();
                                separator.setAlignmentX(Component.LEFT_ALIGNMENT);
                                add(separator);
                        }
                        return;


                } // end if is void group

        }

        /**
         * Creates a toggle button with the action specified.
         * The button created, is inserted into the toolbar.
         * Attaches a PropertyListener to the action, binding it, to the
         * current toolitem
         * Attaches an ActionListener to the action
         * @param newAction
         * @return the created toggle button
         */
        public JToggleButton add(LogoToggleAction newAction) {
                RolloverToggleButton b = new RolloverToggleButton();
                
                if (isShowName)
                {
                        // Shown only with isShowName; setStrings below may still replace this text
                        // when bigButtons is set.
                        b.setText((String)newAction.getValue(Action.NAME));
                        b.setHorizontalTextPosition(SwingConstants.RIGHT);
                        
                }
                b.setBackground(toolBarColor);
                b.setIcon((Icon)newAction.getValue(
                Action.SMALL_ICON));
                b.setVerticalTextPosition(SwingConstants.BOTTOM);
                // Initial state is copied from the action; later changes arrive through the
                // property listener.
                b.setEnabled(newAction.isEnabled());
                b.setSelected(newAction.isSelected());
                b.addActionListener(newAction);
                // now set the text
                String key = (String)newAction.getValue("textKey");
                String defaultKey = (String) newAction.getValue("defaultText");
                // Sets the caption or tooltip and binds any accelerator from the lookup to this
                // action.
                setStrings(b, key, defaultKey, newAction);
                CSH.setHelpIDString(b, (String)newAction.getValue("textKey"));
                add(b);
                PropertyChangeListener listener = createActionChangeListener(b);
                if (listenerRegistry == null) listenerRegistry = new Hashtable();
                // Both directions are stored because unregisterToolbarItemsForActions looks up the
                // listener by button, then the action by listener.
                listenerRegistry.put(b, listener);
                listenerRegistry.put(listener, newAction);
                newAction.addPropertyChangeListener(listener);
                return b;

        }

        protected ActionGroup getActionGroup() {
                if (fActionGroupReference == null) {
                        return null;
                }
                // Null when no group was given or the group has been collected.
                return (ActionGroup) fActionGroupReference.get();
        }

        /**
         * Toggle actions return null even though a button is added, because a JToggleButton isn't
         * a JButton; createToolbar therefore leaves them unnumbered.
         */
        public JButton add(Action action) {
                if (action instanceof LogoToggleAction)
                {
                        add((LogoToggleAction)action);

                        return null;
                }
                if (action instanceof ActionGroup) {
                        return add((ActionGroup) action);
                }
                else {
                        // it is a simple Action
                        RolloverButton b = new RolloverButton();
                        b.setBackground(toolBarColor);
                        if (isShowName)
                        {
                                b.setText((String)action.getValue(Action.NAME));
                                b.setHorizontalTextPosition(SwingConstants.RIGHT);
                                
                        }
                        b.setIcon((Icon)action.getValue(
                        Action.SMALL_ICON));
                        b.setVerticalTextPosition(SwingConstants.BOTTOM);
                        // Only the initial enabled state is copied here; the listener created
                        // below handles later changes.
                        b.setEnabled(action.isEnabled());
                        b.addActionListener(action);

                        // now set the text
                        String key = (String)action.getValue("textKey");
                        String defaultKey = (String) action.getValue("defaultText");
                        // Sets the caption or tooltip and binds any accelerator to the action.
                        setStrings(b, key, defaultKey, action);
                        CSH.setHelpIDString(b, (String)action.getValue("textKey"));
                        add(b);
                        PropertyChangeListener listener = createActionChangeListener(b);
                        if (listenerRegistry == null) listenerRegistry = new Hashtable();
                        action.addPropertyChangeListener(listener);
                        b.setAlignmentX(Component.LEFT_ALIGNMENT);
                        return b;

                }
        }

        public void clearListenerRegistry() {
                // Drops the mappings without detaching the listeners from their actions, so
                // unregisterToolbarItemsForActions can no longer reach them afterwards.
                listenerRegistry.clear();
        }

        public PropertyChangeListener createActionChangeListener(JButton b)
        {
                // Each overload wraps the button in a new ActionChangedListener.
                return new ActionChangedListener(b);

        }

        /**
         * removes listeners from toolitems and
         * actions
         */
        public void unregisterToolbarItemsForActions() {
                // listenerRegistry is protected and can be set to null by subclasses.
                if (listenerRegistry == null) return;
                Component[] toolBarComponents = getComponents();
                Object item = null;
                for (int i = 0; i < toolBarComponents.length; i++) {
                        item = toolBarComponents[i];
                        if (item instanceof DropdownButton) {
                                DropdownButton ddBtn = (DropdownButton) item;
                                // Dropdown buttons leave cleanup to their popup menu.
                                ddBtn.getPopupMenu().unregisterMenuItemsForActions();
                        }
                        else if (item instanceof AbstractButton) {
                                // Only buttons with a registry entry are detached; both entries
                                // are removed so the table doesn't grow across rebuilds.
                                PropertyChangeListener listener = (PropertyChangeListener) listenerRegistry.get(item);
                                if (listener != null) {
                                        Action a = (Action) listenerRegistry.get(listener);
                                        a.removePropertyChangeListener(listener);
                                        listenerRegistry.remove(item);
                                        listenerRegistry.remove(listener);
                                }
                        }
                }
        }

        public PropertyChangeListener createActionChangeListener(JToggleButton b)
        {
                return new ActionChangedListener(b);
        }

        public LayoutManager getHorizontalLayout() {
                if (fHorizontalLayout == null) {
                        // Created on first use and kept, so later calls return the same instance.
                        fHorizontalLayout = new ToolBarLayout(FlowLayout.LEADING, 0, 0);
                }
                return fHorizontalLayout;
        }

        public boolean isChangeOrientation() {
                return fChangeOrientation;
        }

        public void setChangeOrientation(boolean newChangeOrientation) {
                fChangeOrientation = newChangeOrientation;
        }

        public void setHorizontalLayout(LayoutManager lm) {
                // Takes effect at once only while horizontal; otherwise it is stored for the next
                // setOrientation.
                fHorizontalLayout = lm;
                if (getOrientation() == SwingConstants.HORIZONTAL) {
                        setLayout(lm);
                }
        }
        public void setOrientation(int o) {
                int oldOrientation = getOrientation();
                // super runs first so getOrientation already reports the new value; with
                // fChangeOrientation false the current layout is kept.
                super.setOrientation(o);

                if (!isChangeOrientation()) return;

                if (o == SwingConstants.VERTICAL) {
                        setLayout(getVerticalLayout());
                } else {
                        setLayout(getHorizontalLayout());
                }

                // The new layout needs a fresh layout pass and repaint to show.
                revalidate();
                repaint();
        }

        /**
         * Uses the shared scratch table and clears it so leftovers from an earlier lookup cannot
         * be read; no accelerator is bound.
         */
        protected void setStrings(AbstractButton b, String key, String defaultKey) {
                Hashtable returnValues = getReturnValueHashtable();
                returnValues.clear();
                setStrings(b, key, defaultKey, returnValues);
        }

        private void setStrings(AbstractButton b, String key, String defaultKey, Hashtable returnValues) {
                // A missing default key falls back to the key itself.
                if (defaultKey == null)
                        defaultKey = key;
                String str = Language.getStringAndAccelerator(key, defaultKey, returnValues);

                if (bigButtons) {
                        b.setHorizontalTextPosition(SwingConstants.CENTER);
                        b.setVerticalTextPosition(SwingConstants.BOTTOM);
                        b.setText(str);
                }
                else {
                        b.setToolTipText(str);
                        b.setMargin(new Insets(1, 1, 1, 1));
                }
        }
        /**
         * After the lookup, a "KeyStroke" result is bound in the button's WHEN_IN_FOCUSED_WINDOW
         * map, using the keystroke itself as the action-map key, so pressing it anywhere in the
         * window runs the action even when the button has no focus.
         */
        protected void setStrings(AbstractButton b, String key, String defaultKey, Action action) {
                Hashtable returnValues = getReturnValueHashtable();
                returnValues.clear();
                setStrings(b, key, defaultKey, returnValues);
                // add the accelerator to the button
                KeyStroke keyStroke = (KeyStroke) returnValues.get("KeyStroke");
                if (keyStroke != null) {
                        b.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStroke);
                        b.getActionMap().put(keyStroke, action);
                }
        }

        private Hashtable getReturnValueHashtable() {
                // One table per toolbar, reused by every setStrings call.
                if (fReturnValueHashtable == null) fReturnValueHashtable = new Hashtable(10);
                return  fReturnValueHashtable;
        }

        /**
         * Returns the layout used while the toolbar is vertical,
         * creating a vertical BoxLayout on first use.
         *
         * @return the vertical layout
         */
        public LayoutManager getVerticalLayout() {
                if (fVerticalLayout == null) {
                        // BoxLayout is tied to this container, so it cannot be shared with another
                        // toolbar.
                        fVerticalLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
                }
                return fVerticalLayout;
        }

        /**
         * Sets the vertical layout to be used by the toolbar.
         *
         * @param verticalLayout   The vertical layout manager
         */
        public void setVerticalLayout(LayoutManager verticalLayout) {
                fVerticalLayout = verticalLayout;
                // if we are change the the active layout, then update it
                if (getOrientation() == SwingConstants.VERTICAL) {
                        setLayout(verticalLayout);
                }
        }

/**
 * Appends three components: a strut, a vertical JSeparator 1 pixel wide with the given height, and
 * another strut; (20, 4) gives a 4-pixel gap, a 1×20 line and a 4-pixel gap.
 */
public void addSeparator (int separatorHieght, int strutWidhth){

           Dimension sepDim = new Dimension(1, separatorHieght);
           JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
           sep.setPreferredSize(sepDim);

           add(Box.createHorizontalStrut(strutWidhth));
           add(sep);
           add(Box.createHorizontalStrut(strutWidhth));

       }
/**
 * Builds the same strut, line and strut as addSeparator(int, int), but wraps them in one box so
 * they occupy a single slot at index.
 */
public void addSeparator (int separatorHieght, int strutWidhth, int index) {
      JSeparator   separator = new JSeparator(SwingConstants.VERTICAL);
      separator.setPreferredSize(new Dimension(1, separatorHieght));

      Box hBox = Box.createHorizontalBox();
      hBox.add(Box.createHorizontalStrut(strutWidhth));
      hBox.add(separator);
      hBox.add(Box.createHorizontalStrut(strutWidhth));

      Box vBox    = Box.createVerticalBox();
      // Top and bottom padding is 10% of the height, truncated; a height of 25 gives 2 pixels, and
      // a height under 10 gives none.
      vBox.add(Box.createVerticalStrut((int)(separatorHieght * 0.1f)));
      vBox.add(hBox);
      vBox.add(Box.createVerticalStrut((int)(separatorHieght * 0.1f)));

      add(vBox, index);
   }
}
