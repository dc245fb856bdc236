package DE.allevel.ad.logo.app.action;

/**
 * There are two ways to propagate environmental changes to objects within the
 * application, by implementing this interface or as a PropertyChangeSupport.
 */

public interface PropertyChangeOwner {

	/**
	 * Called with the property name and its values before and after the change.
	 */
	void firePropertyChange(String propertyName, Object oldValue,
			Object newValue);
}
