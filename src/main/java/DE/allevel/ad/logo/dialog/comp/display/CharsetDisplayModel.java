package DE.allevel.ad.logo.dialog.comp.display;

/**
 * all models for LOGO! text displays should implement this interface
 * for accessing the character set features of the displays
 */
public interface CharsetDisplayModel extends DisplayModel {
	
	/**
	 * getter for the property character set
	 * @return the number of the character set
	 */
	public int getCharSet();
	
	/**
	 * setter for the property character set. Set a new character set for the
	 * display.
	 * @param _set the new character set
	 */
	public void setCharSet(int _set);
	
	/**
	 * returns true, if the current character set is a double width character 
	 * set.
	 * @return the flag
	 */
	public boolean isBiWidthCharacterset();
	
}
