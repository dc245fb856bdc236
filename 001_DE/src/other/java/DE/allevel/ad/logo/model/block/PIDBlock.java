package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * the class PIDBlock represents the functionality of the function
 * block PID in LOGOSoft[Comfort].
 */

public class PIDBlock extends SpecialBlock implements AnalogBlock {
    static final long serialVersionUID = 0L;
    private int serializedDataVersion = 1;
    
	public PIDBlock () {}

	public PIDBlock (WiringDiagram wiringDiagram) {
		super (wiringDiagram);
	}
	
	/**
     * create 4 new In-Connector: A/M, R, PV and Par 
     */
    protected void initInConnectors () {
        // calculateAnalogValue reads inputs by position, so this order (A/M, R, PV, Par) must not
        // change. PV starts at 0.0.
        fInConnectors = new InBlockConnector [4];
        fInConnectors [0] = new BinaryInBlockConnector (this, false, "A/M");
        fInConnectors [1] = new BinaryInBlockConnector (this, false, "R");
        fInConnectors [2] = new AnalogInBlockConnector (this, 0.0, "PV");
        String parameterName = "DE.allevel.ad.logo.model.PIDParameter";
        fInConnectors [3] = new ParameterInBlockConnector (this, parameterName, "Par");
    }

    /**
     * create 1 Out-Connector: Q 
     */
    protected void initOutConnectors () {
        // A single analog output, Q.
        fOutConnectors = new OutBlockConnector [1];
        fOutConnectors [0] = new AnalogOutBlockConnector (this);
    }

    /**
     * add changelistener to the analog parameters measurementBounds-Object.
     */
    public void addMeasurementBoundsChangedListener (ParameterSetListener parameterSetListener) {
        getParameter().addParameterSetListener (parameterSetListener);
    }

    /**
     * remove the given changelistener from the analog parameters measurementBounds-Object.
     */
    public void removeMeasurementBoundsChangedListener (ParameterSetListener parameterSetListener) {
        getParameter ().removeParameterSetListener (parameterSetListener);
    }

    /**
	 * collect the sensor of this block's analog parameter.
	 */
	public void collectSensors (List list) {
		// The parameter must implement Analog or this cast fails. Each call adds one sensor, so
		// repeated calls add duplicates.
		Analog parameter = (Analog) getParameter ();
		list.add (parameter.getMeasurement ().getSensor ());
	}

   /**
    * calculate the resulting analog value of this block. 
    */
	protected double calculateAnalogValue () {
        
	    // Connectors 0 to 2 are A/M, R and PV, in the order set by initInConnectors.
	    boolean input0 = ((BinaryInBlockConnector) getInConnector (0)).calculateBinaryValue ();
	    boolean input1 = ((BinaryInBlockConnector) getInConnector (1)).calculateBinaryValue ();
	    double  input2 = ((AnalogInBlockConnector) getInConnector (2)).calculateAnalogValue ();
	    return ((PIDParameter) getParameter ()).calculateAnalogValue (input0, input1, input2);
	}
	
	
}
