package DE.allevel.ad.pdraw.standard;

/**
 * Listener notified when a tool button is selected.
 */
public interface ToolButtonListener {

	/**
	 * Called when the user selected the given tool button.
	 */
	public void userSelectedButton(ToolJButton button);

}
