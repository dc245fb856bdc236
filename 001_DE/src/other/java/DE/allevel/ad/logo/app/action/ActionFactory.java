package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;

import java.util.Hashtable;
import java.util.Iterator;

/**
 *  Holds all actions of one system.
 */
public class ActionFactory {
	// maps action names to LogoActions
	protected Hashtable actions;

	// default packages for actions classes
	protected static final String ACTION_PACKAGE = "DE.allevel.ad.pdraw.action";

	/**
	 * Used as the default package when a class name contains "LadderDiagram" and no action package
	 * is set.
	 */
	protected static final String LADDER_DIAGRAM_ACTION_PACKAGE = "DE.allevel.ad.kop.action";

	// to which object the actions belong
	protected ActionOwner fOwner;

	// default package for actions
	protected String fActionPackage;

	protected static long cActionCreationTime = 0;

	/**
	 * ActionFactory constructor.
	 *  
	 */
	public ActionFactory(ActionOwner owner) {
		super();

		actions = new Hashtable();
		fOwner = owner;
	}

	/**
	 * Dispatches this method to all actions in this factory. Classes passed
	 * allow LogoActions to find out about contextual changes. <br>
	 * <br>
	 * <b>Example:</b><br>
	 * The action's display characteristics can change based on the type of
	 * object selected from a list (e.g., a JTree).
	 */
	public void changeContext(Class contextClass) {
		LogoAction action;

		Iterator i = getActionIterator();

		while (i.hasNext()) {
			action = (LogoAction) i.next();
			action.changeContext(contextClass);
		}
	}

	/**
	 * Look in the hashtable for an action. If it doesn´t exist, we create it
	 * and put it in the hashtable.
	 * 
	 * @param classname
	 *            classname and key in hashtable equal
	 * @return Action
	 */
	public LogoAction getAction(String classname) {
		return getAction(classname, classname);
	}

	/**
	 * Actions are cached under actionname, not classname. One class can live under several names,
	 * and a repeat call with a known name returns the cached instance whatever classname is
	 * passed.
	 */
	public LogoAction getAction(String classname, String actionname) {
		LogoAction action = null;

		if (!actions.containsKey(actionname)) { // We need to create an LogoAction

			try {
				// create LogoAction
				String actionPackage = fActionPackage;

				// A name without a dot is resolved in fActionPackage if set, else in a default
				// package; e.g. "UndoAction" becomes "DE.allevel.ad.pdraw.action.UndoAction". A
				// dotted name is taken as fully qualified.
				if (classname.indexOf(".") == -1) {
					// fActionPackage is prepended as is, so it has to end with the dot itself.
					if (actionPackage == null) {
						if (classname.indexOf("LadderDiagram") != -1) {
							// if string "LadderDiagram" inside the classname ...
							actionPackage = LADDER_DIAGRAM_ACTION_PACKAGE + ".";

						} else {
							actionPackage = ACTION_PACKAGE + ".";
						}
					}

				} else
					actionPackage = "";

				// Needs a public no-argument constructor. On any failure the trace is printed,
				// null is returned and nothing is cached, so the next call tries again.
				action = (LogoAction) Class.forName(actionPackage + classname).newInstance();
				action.setOwner(fOwner);
				// remember for further use
				actions.put(actionname, action);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Action already created
			action = (LogoAction) actions.get(actionname);
		}

		return action;
	}

	/**
	 * Iterates the cached actions in no defined order.
	 */
	Iterator getActionIterator() {
		return actions.values().iterator();
	}

	/**
	 * Returns the actionPackage.
	 * 
	 * @return String
	 */
	public String getActionPackage() {
		return fActionPackage;
	}

	/**
	 * Sets the actionPackage.
	 * 
	 * @param newActionPackage The actionPackage to set
	 */
	public void setActionPackage(String newActionPackage) {
		fActionPackage = newActionPackage;
	}

	/**
	 * Sets the owner.
	 * 
	 * @param owner The owner to set
	 */
	public void setOwner(ActionOwner owner) {
		fOwner = owner;

		// Dropping the owner discards all cached actions; later lookups build new instances.
		if (fOwner == null) {
			actions.clear();
		}
	}

}
