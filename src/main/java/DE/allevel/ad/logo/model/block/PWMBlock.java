/*
 * Binary block driven by an enable input and an analog input; the PWMParameter produces the output
 * on each calculation. The parameter also serves the listener hooks and supplies the sensor
 * collected for measurement, so it must implement Analog.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class PWMBlock extends SpecialBlock implements AnalogBlock {
	private static final long serialVersionUID = 5241378397873354121L;

	private int serializedDataVersion = 1;

	public PWMBlock() {}

	public PWMBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	protected void initInConnectors() {
		// calculateBinaryValue reads En at index 0 and Ax at index 1 by position; the parameter is
		// at index 2.
		fInConnectors = new InBlockConnector[3];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
		fInConnectors[1] = new AnalogInBlockConnector(this, 0.0, "Ax");

		String name = "DE.allevel.ad.logo.model.PWMParameter";

		fInConnectors[2] = new ParameterInBlockConnector(this, name, "Par");
	}

	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];

		fOutConnectors[0] = new BinaryOutBlockConnector(this);
	}

	protected boolean calculateBinaryValue() {
		boolean enable = ((BinaryInBlockConnector) fInConnectors[0])
		        .calculateBinaryValue();

		double ax = ((AnalogInBlockConnector) fInConnectors[1]).calculateAnalogValue();

		// Both inputs are evaluated before the parameter is asked, even when En is false.
		return ((PWMParameter) getParameter()).getValue(enable, ax);
	}

	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().addParameterSetListener(listener);
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().removeParameterSetListener(listener);
	}

	public void collectSensors(List sensorContainer) {
		// The sensor of the parameter's measurement is appended to the caller's list.
		Analog analogParameter = (Analog) getParameter();
		sensorContainer.add(analogParameter.getMeasurement().getSensor());
	}

}
