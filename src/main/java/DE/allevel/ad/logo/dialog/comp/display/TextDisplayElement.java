package DE.allevel.ad.logo.dialog.comp.display;

/**
 * Display element that carries an optional user object; subclasses define the width.
 */
public abstract class TextDisplayElement extends AbstractDisplayElement
{

	protected Object fUserObject;

	/**
	 * Get UserObject of this DisplayElement.
	 */
	public Object getUserObject()
	{
		return fUserObject;
	}

	/**
	 * Set Width of DisplayElement
	 * 
	 * @param width
	 */
	public abstract void setWidth(int width);
}
