package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.Float2IntegerParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Represents a float to integer conversion block.
 */
public class Float2IntegerBlock extends SpecialBlock implements AnalogBlock {
	private static final long serialVersionUID = -3443329247299631965L;

    /**
     * Constructor for a Float2IntegerBlock
     */
	public Float2IntegerBlock() {
		super();
	}
    
	/**
     * {@inheritDoc} <br>
     */
	public Float2IntegerBlock(WiringDiagram wd) {
		super(wd);
	}

    /**
     * {@inheritDoc} <br>
     */
    protected void initInConnectors() {
        // The only input is the parameter. There is no analog input, and the output value comes
        // entirely from the parameter.
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new ParameterInBlockConnector(this,
                               Float2IntegerParameter.class.getName(),
                               "Par");
    }

    /**
     * {@inheritDoc} <br>
     * Initializes the output connector.
     */
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

	/**
     * {@inheritDoc} <br>
     */
	public double calculateAnalogValue() {
		// The result is whatever the parameter computes, without reading any connector.
		return getParameter().calculateValue();
	}
    
	/**
	 * Returns the parameter as Float2IntegerParameter.
	 */
	public Float2IntegerParameter getParameter() {
		// Narrows the return type. If the stored parameter has another type, this throws
		// ClassCastException.
		return (Float2IntegerParameter) super.getParameter();
	}
    
    public boolean isLeftTerminal() {
        // Always true for this block, whose only input is Par.
        return true;
    }
    
    /**
     * There is no measurement or sensor, so this method and the two below do nothing.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do here
	}
	
	public void collectSensors(List sensorContainer) {
		// nothing to do here
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// nothing to do here
	}
}
