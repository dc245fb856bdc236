package DE.allevel.ad.logo.app.comp.layout.raster;

/**
 * The same like VerticalRasterPanel but setEnabled does not propagate the
 * enabled property to its children
 * 
 *
 */
public class VerticalRasterNonRecursivePanel extends VerticalRasterPanel {
	
	/** serialVersionUID. */
	private static final long serialVersionUID = -6260854815469618683L;

	/**
	 * @param enable -
	 * 
	 */
	@Override
	public void setEnabled(boolean enable) {

		boolean oldEnabled = isEnabled();
		// Sets only this panel's own enabled state, without passing the flag on to its children.
		this.enable(enable);
		// The boolean overload fires only when the old and new values differ.
		firePropertyChange("enabled", oldEnabled, enable);

		// Repaints only on a real change.
		if (enable != oldEnabled) {
			repaint();
		}
	}

}
