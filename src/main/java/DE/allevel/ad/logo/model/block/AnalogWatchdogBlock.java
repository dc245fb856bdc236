/*
 * Produces a binary watchdog output from an enable signal and an analog value, with the decision
 * left to an AnalogWatchdogParameter. The connector order fixed in initInConnectors (En, Ax, Par)
 * is what calculateBinaryValue relies on when it casts by index. Sensor collection and bounds
 * listeners go to the parameter. After a hardware change, the parameter re-checks whether
 * remanence is available for this block.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Represents an analog watchdog.
 * En: Enable<br>
 * Ax: Analog value<br>
 * Par: Parameter<br>
 */
public class AnalogWatchdogBlock extends SpecialBlock implements AnalogBlock {
	static final long serialVersionUID = -846054736915873751L;
	private int blockSerializedDataVersion = 1;

	public AnalogWatchdogBlock() {
		super();
	}

	public AnalogWatchdogBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/** 
     * {@inheritDoc}<br>
     * Initializes the input connectors.
     */
	protected void initInConnectors() {
		// The indexes matter: 0 is the binary En (default false), 1 is the analog Ax (default 0.0)
		// and 2 is the parameter. calculateBinaryValue reads 0 and 1 by position.
		fInConnectors = new InBlockConnector[3];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
		fInConnectors[1] = new AnalogInBlockConnector(this, 0.0, "Ax");
		String name = AnalogWatchdogParameter.class.getName();
		fInConnectors[2] =
			new ParameterInBlockConnector(
				this,
				name,
				"Par");
	}
	
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// Registering on the parameter means any parameter-set event reaches the listener, not
		// only bounds changes.
		getParameter().addParameterSetListener(listener);
	}
	
	public void collectSensors(List sensorContainer) {
		// The cast requires the parameter to implement Analog. One sensor is appended per call, so
		// repeated calls duplicate it in the list.
		Analog analogParameter = (Analog) getParameter();
		sensorContainer.add(analogParameter.getMeasurement().getSensor());
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().removeParameterSetListener(listener);
	}

	/**
     *  {@inheritDoc}<br>
     *	This method is used to calculate the binary value of the block
     */
	protected boolean calculateBinaryValue() {
		// Both inputs are always evaluated. Any gating by En happens inside the parameter, not
		// here.
		boolean enable =
				((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		double ax =
			((AnalogInBlockConnector) fInConnectors[1]).calculateAnalogValue();
		return ((AnalogWatchdogParameter) getParameter()).getValue(enable,ax);
	}
	
	/**
     * Updates the remanence availability of the parameter after a change of the hardware.
     * {@inheritDoc}<br>
     */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		// The inherited handling runs first, then the parameter re-evaluates remanence with this
		// block passed in.
		super.hardwareChanged(hardwareChangedEvent);
		((AnalogWatchdogParameter)getParameter()).updateRemanenceAvailable(this);
	}

}
