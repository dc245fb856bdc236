package DE.allevel.ad.logo.dialog.comp.display;

/**
 * An object implementing this Interface can be translated into a Character of a certain ID
 */

public interface MessageResource
{
	/**
	 * Get this Resources ID.
	 */
	 
	public int getID ();
}
