package DE.allevel.ad.logo.model;

/**
 * The old value is a Parameter, while the new one arrives as a String from the parameter dialog.
 */
public interface ParameterSetListener {

	/**
	 * This method provides a new connection of recentl parameterized blocks.
	 * Since parameters of a block which are exchanged through the blocks connector
	 * are now stored indirect through a reference in the InputParameter object only
	 * here it can be decided which parameter of which block is important to create
	 * a valid new connection between the both blocks
	 * @param oldParameter the old parameter object (if there is one)
	 * @param newParamter the new parameter from a parameter dialog
	 */
	public void parameterSet(Parameter oldParameter, String newParamter);
	
}
