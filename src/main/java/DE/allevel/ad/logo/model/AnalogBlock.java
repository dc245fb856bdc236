/*
 * Contract for blocks that collect sensors into a given list and register measurement-bounds
 * listeners.
 */
package DE.allevel.ad.logo.model;

import java.util.List;

public interface AnalogBlock {
	void collectSensors(List sensorList);
	void addMeasurementBoundsChangedListener(ParameterSetListener pListener);
	void removeMeasurementBoundsChangedListener(ParameterSetListener pListener);
}
