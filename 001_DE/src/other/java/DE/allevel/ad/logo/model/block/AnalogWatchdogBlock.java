/*
 * Watchdog block that turns an enable input and an analog value into a binary output by passing
 * both to its AnalogWatchdogParameter. initInConnectors fixes three inputs at set positions, and
 * calculateBinaryValue reads them back by those positions. Listeners for measurement bound changes
 * are added to and removed from the block parameter, and collectSensors adds the sensor of that
 * parameter's measurement to a caller's list. On a hardware change the base handling runs first,
 * then the parameter is told to update its remanence state.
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
 * Analog Watchdog Block 
 * 
 */
public class AnalogWatchdogBlock extends SpecialBlock implements
										AnalogBlock
{
  static final long  serialVersionUID          = -846054736915873751L;

	private   int            blockSerializedDataVersion = 1;

	/**
	 * constructor for storables 
	 */
	public AnalogWatchdogBlock()
	{
	}
	public AnalogWatchdogBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	/**
	 * initialize the inputs 
	 */
	@Override
		protected void initInConnectors()
	{
		// Index order is a contract: 0 is the binary enable, 1 is the analog value, 2 is the
		// parameter, and calculateBinaryValue casts by these indices, so reordering breaks those
		// casts.
		fInConnectors = new InBlockConnector[3];
		fInConnectors[0] = new BinaryInBlockConnector(this,false,"En");
		fInConnectors[1] = new AnalogInBlockConnector(this,0.0,"Ax");
		// This class name must name AnalogWatchdogParameter, because calculateBinaryValue and
		// hardwareChanged cast the block parameter to that type.
		String parameterClassName = "DE.allevel.ad.logo.model.AnalogWatchdogParameter";
		fInConnectors[2] = new ParameterInBlockConnector(this,parameterClassName,"Par");
	}
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener)
	{
		// The listener lives on the parameter, so pass the same object to
		// removeMeasurementBoundsChangedListener to detach it.
		getParameter().addParameterSetListener(listener);
	}
		public void collectSensors(List sensorContainer)
	{
		// The parameter must also implement Analog for this cast; each call adds one sensor with
		// no duplicate check.
		Analog analogParameter = (Analog)getParameter();
		sensorContainer.add(analogParameter.getMeasurement().getSensor());
	}
	/**
	 * remove bounds changed listener
	 */
	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener)
	{
		getParameter().removeParameterSetListener(listener);
	}
	/**
	 * calculate the binary value
	 */
	@Override
		protected boolean calculateBinaryValue()
	{
		boolean enable = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		double ax = ((AnalogInBlockConnector)fInConnectors[1]).calculateAnalogValue();
		final boolean result = ((AnalogWatchdogParameter)getParameter()).getValue(enable,ax);
		return result;
	}
	@Override
		public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		super.hardwareChanged(hardwareChangedEvent);
		// remanence may be available now
		((AnalogWatchdogParameter)getParameter()).updateRemanenceAvailable(this);
	}
}
