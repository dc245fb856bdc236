package DE.allevel.ad.logo.dialog.comp.display;

/**
 * An interface for displays supporting both ASCII and asian character sets.
 */
 
public interface MutiCharSetDisplayModel
{
	/**
	 * Return true if the display supports both ASCII and asian character sets
	 */
	 
	public boolean isBiWidthCharacterset ();
	
	/**
	 * If there is a choice between ASCII and asian character set return the id of the
	 * current active character set.
	 */
	 
	public int getCharSet ();
}
