/*
 * Outputs an analog value computed by an AverageValueParameter from an enable input En, a reset
 * input R and an analog input Ax. initInConnectors fixes their index order, which
 * calculateAnalogValue relies on. The result leaves through a single analog output connector. The
 * block has no sensor or measurement bounds of its own, so the sensor and listener methods of
 * AnalogBlock do nothing.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Calculates the average of an analog value.
 */
public class AverageValueBlock extends SpecialBlock implements AnalogBlock {

	private static final long serialVersionUID = 8800683644926840637L;

	public AverageValueBlock() {
		super();
	}

	public AverageValueBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * {@inheritDoc}<br>
     * Initializes the input connectors.
     */
	protected void initInConnectors() {
		// Indexes 0 (En), 1 (R) and 2 (Ax) are read by position in calculateAnalogValue, and 3
		// holds the parameter. Binary inputs default to false and Ax to 0.0.
		fInConnectors = new InBlockConnector[4];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "R");
		fInConnectors[2] = new AnalogInBlockConnector(this, 0.0, "Ax");
		fInConnectors[3] =
			new ParameterInBlockConnector(
				this,
				AverageValueParameter.class.getName(),
				"Par");
	}

	/**
	 * {@inheritDoc}<br>
     * Initializes the output connector.
     */
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];
		// The single analog output is the connector downstream blocks read this block's value
		// from.
		fOutConnectors[0] = new AnalogOutBlockConnector(this);
	}

	/**
	 * {@inheritDoc}<br>
     * @return a double equivalent
     */
	public double calculateAnalogValue() {
		boolean en = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		boolean rst = ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
		double ax = ((AnalogInBlockConnector) fInConnectors[2]).calculateAnalogValue();
		// The parameter takes its arguments as (ax, en, rst), which is not the connector order, so
		// keep this mapping if either side changes.
		return ((AverageValueParameter) getParameter()).calculateAnalogValue(ax, en, rst);
	}
	
	/**
	 * No listener is stored, so callers get no bounds-change notifications from this block.
	 */
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do here
	}
	
	/**
	 * Leaves the container unchanged, because this block contributes no sensor.
	 */
	public void collectSensors(List sensorContainer) {
		// nothing to do here
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do here
	}	
}
