package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * An ActionFactory manages the admin and lifecycle of actions. It has the same owner-lifecycle-hold as the actions.
 * However, this class is not an ActionOwner by itself.
 */
public class ActionFactory
{
	protected Hashtable actions = new Hashtable();

	/** the package where common actions lie */
	protected static final String ACTION_PACKAGE = "DE.allevel.ad.pdraw.action";
	/** the package that contains the LD actions */
	protected static final String LADDER_DIAGRAM_ACTION_PACKAGE = "DE.allevel.ad.kop.action";

	/** Reference to the owner of the factory. Normally this is a diagramm controller.
	 * If the factory is 'concelled', then this reference is null. */
	protected ActionOwner fOwner;
	protected String fActionPackage;

	protected static long cActionCreationTime;

	public ActionFactory(ActionOwner owner)
	{
		fOwner = owner;
	}

	public void changeContext(Class contextClass)
	{
		// Only actions already created through this factory see the new context.
		for (Iterator i = getActionIterator(); i.hasNext(); )
			((LogoAction)i.next()).changeContext(contextClass);
	}

	public void changeContext(String controllerID)
	{
		for (Iterator i = getActionIterator(); i.hasNext(); )
			((LogoAction)i.next()).changeContext(controllerID);
	}

	public LogoAction getAction(String classname)
	{
		return getAction(classname, classname);
	}

	/**
	 * Used to instantiate, register and retrieve an action. If an action is
	 * already registered under actionname, the registered version will be
	 * returned. Otherwise a new instance will be created, given the owner of
	 * the factory and registered under actionname.<br>
	 * If classname contains no package, it is expanded with the package set by
	 * {@link #setActionPackage(String)}, or by default with
	 * <code>DE.allevel.ad.kop.action</code> for LadderDiagram actions and
	 * <code>DE.allevel.ad.pdraw.action</code> for all others.
	 *
	 * @param classname the action class, simple or full qualified
	 * @param actionname the name by which the action is registered
	 * @return the action instance, or null if it could not be created
	 */
	public LogoAction getAction(String classname, String actionname)
	{
		LogoAction action = null;
		if (!actions.containsKey(actionname))
		{
			try
			{
				// fActionPackage is prepended as is, with no dot added, so a package set through
				// setActionPackage must end in '.'.
				String actionPackage = fActionPackage;
				if (classname.indexOf(".") == -1)
				{
					// the default.
					if (actionPackage == null)
					{
						// if the classname contains the keyword for LD we
						// check the special package.
						if (classname.indexOf("LadderDiagram") != -1)
							actionPackage = LADDER_DIAGRAM_ACTION_PACKAGE + '.';
						else
							actionPackage = ACTION_PACKAGE + '.';
					}
				}
				else
					actionPackage = "";
				
				// A simple name with no package set resolves to the common package, so MyAction
				// becomes DE.allevel.ad.pdraw.action.MyAction. A name containing LadderDiagram
				// resolves to the LD package, and a name with a dot is used unchanged.
				action = (LogoAction)Class.forName(actionPackage + classname).newInstance();
				action.setOwner(fOwner);
				// The action is registered under actionname, not the class name, so one class can
				// be registered several times under different names.
				actions.put(actionname, action);
			}
			catch (Exception e)
			{
				// On failure, null is returned and nothing is registered, so the next call for the
				// same name tries again.
				e.printStackTrace();
			}
		}
		else
			action = (LogoAction)actions.get(actionname);
		return action;
	}

	Iterator getActionIterator()
	{
		return actions.values().iterator();
	}

	public String getActionPackage()
	{
		return fActionPackage;
	}

	public void setActionPackage(String newActionPackage)
	{
		fActionPackage = newActionPackage;
	}

	/**
	 * Sets the owner of the factory.<br>
	 * If owner is null all registered actions are dropped.
	 */
	public void setOwner(ActionOwner owner)
	{
		// A non-null owner is not passed on to actions that already exist; each action keeps the
		// owner it was created with.
		fOwner = owner;
		// clear all refs
		if (fOwner == null)
			actions.clear();
	}

	public ActionOwner getOwner()
	{
		return fOwner;
	}
}
