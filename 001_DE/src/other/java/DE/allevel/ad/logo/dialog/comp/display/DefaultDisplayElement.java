package DE.allevel.ad.logo.dialog.comp.display;

/**
 * Default implementation for display elements.
 * <p>
 * Holds an object and defines the size and if it is editable.
 * 
 */
public class DefaultDisplayElement implements DisplayElement {
	/**
	 * User Object holding the information of the display element
	 */
	protected Object fUserObject;
	/**
	 * The width used by the display element
	 */
	protected int fWidth;
	/**
	 * The height used by the display element
	 */
	protected int fHeight;

	/**
	 * Save the editable flag
	 */
	protected boolean fEditable;

	/**
	 * Constructor.
	 * 
	 * @param userObject
	 *            user object representing the value of the display element
	 * @param width
	 *            column width
	 * @param height
	 *            row height
	 */
	public DefaultDisplayElement(Object userObject, int width, int height) {
		// The model uses width and height as counts of columns and rows. They are not checked
		// here.
		fUserObject = userObject;
		fWidth = width;
		fHeight = height;
		// New elements are editable until setEditable(false) is called.
		fEditable = true;
	}

	/**
	 * @see DisplayElement#getHeight()
	 */
	public int getHeight() {
		return fHeight;
	}

	/**
	 * Getter of user object value.
	 * 
	 * @see DisplayElement#getUserObject()
	 */
	public Object getUserObject() {
		return fUserObject;
	}

	/**
	 * @see DisplayElement#getWidth()
	 */
	public int getWidth() {
		return fWidth;
	}

	/**
	 * @see DisplayElement#setHeight(int)
	 */
	public void setHeight(int height) {
		fHeight = height;
	}

	/**
	 * @see DisplayElement#setUserObject(java.lang.Object)
	 */
	public void setUserObject(Object userObject) {
		fUserObject = userObject;
	}

	/**
	 * @see DisplayElement#setWidth(int)
	 */
	public void setWidth(int width) {
		fWidth = width;
	}

	/**
	 * Delegates to same method of user object.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if (fUserObject != null) {
			return fUserObject.toString();
		}
		// A null user object shows as "-".
		return "-";
	}

	/**
	 * @see DisplayElement#isEditable()
	 */
	public boolean isEditable() {
		return fEditable;
	}

	/**
	 * @see DisplayElement#setEditable(boolean)
	 */
	public void setEditable(boolean editable) {
		fEditable = editable;
	}

}
