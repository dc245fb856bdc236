package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;

import java.awt.Window;

/**
 * Interface that clients of classes which enable the use of LogoAction
 * instances should implement. Instances of this class are responsible for
 * providing appropriate instances of an ActionFactory and an ActionManager,
 * as well as the window they belong to.
 *
 * @see ActionManager
 */
public interface ActionOwner {
	/**
	 * Return the ActionFactory assosciated with the container implementing
	 * this interface.
	 */
	public ActionFactory getActionFactory();
	/**
	 * Return the Window assosciated with the given container.
	 */
	public Window getWindow();
	/**
	 * Return the ActionManager assosciated with the given container.
	 */
	public ActionManager getActionManager();
}
