/*
 * Extends PropertyChangeEvent with a property type string, kept apart from the property name and
 * set to values such as the PROPERTY_ constants; toString appends it to the base text.
 */
package DE.allevel.ad.net.event.device;

import java.beans.PropertyChangeEvent;

public class DevicePropertyChangeEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = -8284637555258714782L;

	public final static String PROPERTY_NAME = "name";

	public final static String PROPERTY_IP = "IP";

	public final static String PROPERTY_ICON = "icon";
	
	public final static String PROPERTY_CONNECTOR = "connector";

	public final static String PROPERTY_DIAGRAM_STATUS = "diagramStatus";

	public final static String PROPERTY_SELECT_STATUS = "selectStatus";

	public static enum EditorStatus{
		closed, opend, halfActived, actived;
	}
	
	public static enum DeviceSelectStatus{
		selected, halfSelected;
	}

	private String fPropertyType;

	public DevicePropertyChangeEvent(Object source, String propertyType) {
		// Passes a null property name and null values, which PropertyChangeEvent reads as
		// unspecified properties changed, so only the type tells what changed.
		super(source, null, null, null);
		setPropertyType(propertyType);
	}

	public DevicePropertyChangeEvent(Object source, String propertyType,
			String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
		setPropertyType(propertyType);
	}

	public void setPropertyType(String changeType) {
		fPropertyType = changeType;
	}

	public String getPropertyType() {
		return fPropertyType;
	}

	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		// For example, with type "IP" the result is the base text followed by ",[type=IP]".
		result.append(",").append("[").append("type=").append(
				getPropertyType()).append("]");
		return result.toString();
	}
}
