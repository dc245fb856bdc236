package DE.allevel.ad.logo.model;

import java.beans.PropertyChangeEvent;

/**
 * A PropertyChangeEvent for a Block-Property change.
 * Main difference: We store here something like the change type: a parameter change
 * or something similar.
 */
public class BlockPropertyChangeEvent extends PropertyChangeEvent{
	/** One parameter has changed. Source is this parameter. */
	public static final String PROPERTY_PARAMETER = "param;";
	/** One or more inconnectors have changed. Source is this inconnector. */	
	public static final String PROPERTY_IN_CONNECTOR = "inConnector";
	
	/** One or more outconnectors have changed. Source is this outconnector. */	
	public static final String PROPERTY_OUT_CONNECTOR = "outConnector";
	
	/** One or more icons have changed. Source is this icon. */
	public static final String PROPERTY_ICON = "icon";
	
	/** The type of block property change as one of the PROPERTY_-Contents */
	private String fPropertyType;

	/**
	 * @param source block which has changed
	 * @param propertyType one of the PROPERTY_-Contents
	 * @param propertyName different property names for different types
	 * @param oldValue raw string of old property, e.g. name of different icons
	 * @param newValue new value, e.g. an icon object, or new name
	 */
	public BlockPropertyChangeEvent(Object source, String propertyType, String propertyName, Object oldValue, Object newValue) {
		// The change type is kept apart from the property name, so listeners can filter by type
		// whatever the name is.
		super(source, propertyName, oldValue, newValue);
		setPropertyType(propertyType);
	}
	
	/**
	 * @param source block which has changed
	 * @param propertyType one of the PROPERTY_-Contents
	 */
	public BlockPropertyChangeEvent(Object source, String propertyType) {
		// The event has no property name and no values, so listeners have to rely on the property
		// type.
		super(source, null, null, null);
		setPropertyType(propertyType);
	}
	
	public void setPropertyType(String changeType){
		fPropertyType = changeType;
	}
	
	public String getPropertyType(){
		return fPropertyType;
	}
	
	/**
	 * @see java.beans.PropertyChangeEvent#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		// Appends e.g. ",[type=icon]" to the standard text.
		result.append(",[type=").append(getPropertyType()).append("]");
		return result.toString();
	}

}
