/*
 * Turns an analog input into a binary output by comparing it against a trigger parameter.
 * initInConnectors places the analog input Ax at index 0 and the parameter at index 1.
 * calculateBinaryValue reads Ax and hands it to the AnalogTriggerParameter, which decides the
 * output. The sensor and listener methods all work on that same parameter object.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Represents an analog trigger.
 *  Ax: Analog value<br>
 *  Par: Parameters
 */
public class AnalogTriggerBlock extends SpecialBlock implements AnalogBlock {
	static final long serialVersionUID = -2851829847442736964L;
	private int onDelayBlockSerializedDataVersion = 1;
	
	public AnalogTriggerBlock() {
		super();
	}

	public AnalogTriggerBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}
	
	/** 
     * {@inheritDoc}<br>
     * Calculates the binary output from the analog input and the trigger parameter.
     */
	protected boolean calculateBinaryValue() {
		// The cast depends on Ax sitting at index 0 in initInConnectors, so reordering the
		// connectors there breaks this line.
		double floatInput =
				((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();
		return ((AnalogTriggerParameter) getParameter()).getValue(floatInput);
	}

	protected int getDefaultOrder() {
		return 1700;
	}

	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[2];
		// Ax defaults to 0.0, which is presumably the value read while it is unconnected.
		fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");
		String name = AnalogTriggerParameter.class.getName();
		fInConnectors[1] =
			new ParameterInBlockConnector(
				this,
				name,
				"Par");
	}
	
	public void collectSensors(List sensorContainer) {
		// The cast requires the parameter to implement Analog. Each call appends that parameter's
		// measurement sensor again, so callers should pass a fresh list.
		Analog analogParameter = (Analog) getParameter();
		sensorContainer.add(analogParameter.getMeasurement().getSensor());
	}
	
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// Listeners hang on the parameter itself, so they hear every parameter-set event it fires.
		// Remove them with the paired method below.
		getParameter().addParameterSetListener(listener);
	}
	
	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().removeParameterSetListener(listener);
	}
	
}
