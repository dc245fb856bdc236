/*
 * Holds an ordered list of LogoActions, which may themselves be groups, so the actions form a
 * tree. findAction, getAction and removeAction search it depth-first. Adding and removing directly
 * contained actions notifies the listeners in a WeakListenerRegistry with an ActionGroupEvent. The
 * list and the registry are created lazily on first access, and running the group only delegates
 * to the default action.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.WeakListenerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * ActionGroup are not to be executed directly, unless a default action is set.
 * They are only container to group.
 */
public
class ActionGroup
extends LogoAction
{
  /**
   * Presentation flags that are only stored and returned here.
   */
  protected boolean             fFlatMenu;
  protected boolean             fFlatToolbar;
  protected ArrayList                fActions;
  public WeakListenerRegistry  fActionGroupListeners;
  protected LogoAction          fDefaultAction;
  protected boolean             fNumbered;

  public
  ActionGroup()
  {
  }

  public
  ActionGroup(String name)
  {
    this();

    // Stored under the "Name" key that findAction and toString read.
    putValue("Name", name);
  }

  public void addAction(LogoAction action)
  {
    if (action == null)
      throw new NullPointerException("Tried to add null to an action group.");

    addActionAt(action, getActionCount());
  }

  public void addActionAfter(LogoAction toAdd, LogoAction position)
  {
    ArrayList   actions = getActions();
    // If position is not in the list, indexOf gives -1, so index 0 inserts toAdd at the front; if
    // position is last, the index equals size and toAdd is appended.
    int    index   = actions.indexOf(position);

    addActionAt(toAdd, (index + 1));
  }

  public void addActionAt(LogoAction toAdd, int index)
  {
    if (toAdd == null)
      throw new NullPointerException("Tried to add null to an action group.");

    ArrayList   actions = getActions();

    // Both -1 and any index at or beyond size append; for example, with size 3, index 3 appends
    // and index 0 inserts at the front. Other negative values reach ArrayList.add and throw
    // IndexOutOfBoundsException.
    if ((index == -1)
        || (index > (actions.size() - 1)))
    {
        actions.add(toAdd);
    }
    else
    {
        actions.add(index, toAdd);
    }

    fActions = actions;

    fireActionAddedEvent(toAdd);
  }

  public void addActionBefore(LogoAction toAdd, LogoAction position)
  {
    ArrayList   actions = getActions();
    // A missing position gives -1, which addActionAt treats as append.
    int    index   = actions.indexOf(position);

    addActionAt(toAdd, index);
  }

  public void addActionGroupListener(ActionGroupListener agl)
  {
    // Keeps each listener registered at most once.
    if (getActionGroupListeners().containsListener(agl) == false)
      getActionGroupListeners().addListener(agl);
  }

  public boolean doIt()
  {
    if (fDefaultAction != null)
      return fDefaultAction.doIt();
    else
      throw new UnsupportedOperationException("ActionGroups cannot be executed!");
  }

  /**
   * Depth-first with the first match winning: each action's own name is checked before descending
   * into it, so a group named like one of its children is returned first.
   */
  public LogoAction findAction(String name)
  {
    ArrayList                 actions = getActions();
    java.util.Iterator        i       = actions.iterator();
    LogoAction                action  = null;
    LogoAction                action2 = null;
    String                    actionName = null;

    while (i.hasNext() == true)
    {
      action = (LogoAction)i.next();
      actionName = (String)action.getValue("Name");

      if ((actionName != null) && (actionName.equals(name) == true))
        return action;

      if (action instanceof ActionGroup)
      {
        action2 = ((ActionGroup)action).findAction(name);

        if (action2 != null)
          return action2;
      }
    }

    return null;
  }

  public LogoAction getAction(Class actionToFind)
  {
    ArrayList  actions         = getActions();
    Iterator     i               = actions.iterator();
    LogoAction   action          = null;

    while (i.hasNext() == true)
    {
      action = (LogoAction)i.next();

      // Compares exact classes, so a subclass of actionToFind does not match.
      if (action.getClass() == actionToFind)
        return action;

      if (action instanceof ActionGroup)
      {
        action = ((ActionGroup)action).getAction(actionToFind);

        if (action != null)
          return action;
      }
    }

    return null;
  }

  private void fireActionAddedEvent(LogoAction action)
  {
    Collection      clone      = getActionGroupListeners().getListeners();
    ActionGroupEvent age     = new ActionGroupEvent(this);
    Iterator        i          = null;

    age.setAction(action);

    i = clone.iterator();

    while (i.hasNext() == true)
      ((ActionGroupListener)i.next()).actionAdded(age);
  }

  private void fireActionRemovedEvent(LogoAction action)
  {
    Collection      clone      = getActionGroupListeners().getListeners();
    ActionGroupEvent age     = new ActionGroupEvent(this);
    Iterator        i          = null;

    age.setAction(action);

    i = clone.iterator();

    while (i.hasNext() == true)
      ((ActionGroupListener)i.next()).actionRemoved(age);
  }

  public int getActionCount()
  {
    return getActions().size();
  }

  public WeakListenerRegistry getActionGroupListeners()
  {
    if (fActionGroupListeners == null)
      fActionGroupListeners = new WeakListenerRegistry();

    return fActionGroupListeners;
  }

  public ArrayList getActions()
  {
    if (fActions == null)
      fActions = new ArrayList();

    return fActions;
  }

  public LogoAction getDefaultAction()
  {
    return fDefaultAction;
  }

  public int getIndexOfAction(LogoAction action)
  {
    return getActions().indexOf(action);
  }

  public boolean isFlatMenu()
  {
    return fFlatMenu;
  }

  public boolean isFlatToolbar()
  {
    return fFlatToolbar;
  }

  public boolean isNumbered()
  {
    return fNumbered;
  }

  public void removeAction(LogoAction action)
  {
    // A direct hit removes only the first occurrence and fires an event here; otherwise the
    // removal is passed to every nested group, which fires its own event.
    if (getActions().remove(action) == true)
      fireActionRemovedEvent(action);
    else
    {
        ArrayList       actions = getActions();
      java.util.Iterator  i       = actions.iterator();
      LogoAction          logoAction   = null;

      while (i.hasNext() == true)
      {
        logoAction = (LogoAction)i.next();

        if (logoAction instanceof ActionGroup)
          ((ActionGroup)logoAction).removeAction(action);
      }
    }
  }

  public void removeActionGroupListener(ActionGroupListener agl)
  {
    getActionGroupListeners().removeListener(agl);
  }

  public void removeAllActions()
  {
    getActions().clear();

    // One event with a null action reports that the whole list was cleared.
    fireActionRemovedEvent(null);
  }

  public void setDefaultAction(LogoAction defaultAction)
  {
    fDefaultAction = defaultAction;
  }

  public void setFlatMenu(boolean newFlat)
  {
    fFlatMenu = newFlat;
  }

  public void setFlatToolbar(boolean newFlat)
  {
    fFlatToolbar = newFlat;
  }

  public void setNumbered(boolean newNumbered)
  {
    fNumbered = newNumbered;
  }

  /**
   * Produces "ActionGroup: <name>(<a>; <b>; )", recursing through nested groups via their own
   * toString.
   */
  public String toString()
  {
    StringBuffer  sb = new StringBuffer();
    java.util.Iterator    i       = null;

    sb.append("ActionGroup: ");
    sb.append(getValue("Name"));
    sb.append("(");

    i = getActions().iterator();

    while (i.hasNext() == true)
    {
      sb.append(((LogoAction)i.next()).toString());
      sb.append("; ");
    }

    sb.append(")");

    return sb.toString();
  }
}
