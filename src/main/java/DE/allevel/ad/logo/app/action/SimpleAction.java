/*
 * Action with no task of its own; doIt always returns false.
 */
package DE.allevel.ad.logo.app.action;

public class SimpleAction extends LogoAction
{
	public boolean doIt()
	{
		return false;
	}
}
