package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Represents an integer to float conversion block.
 */
public class Integer2FloatBlock extends SpecialBlock implements AnalogBlock {
    
	private static final long serialVersionUID = -8742780453520253996L;

    /**
     * Constructor for a Integer2FloatBlock
     */
    public Integer2FloatBlock() {
        super();
    }
    
    /**
     * {@inheritDoc} <br>
     */
    public Integer2FloatBlock(WiringDiagram wd) {
        super(wd);
    }

    /**
     * {@inheritDoc} <br>
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];
        // The index order Ax, Par is relied on by calculateAnalogValue. An unconnected Ax defaults
        // to 0.0.
        fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "Ax");
        fInConnectors[1] = new ParameterInBlockConnector(this,
                               Integer2FloatParameter.class.getName(),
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
     * Uses the reference input of the parameter when Ax is not connected.
     */
    public double calculateAnalogValue() {
        double result = 0.0;
        // When Ax has no link, the parameter's reference input is used instead of the connector's
        // 0.0 default.
        if (fInConnectors[0].getLinkedConnectorsCount() <= 0) {
            result = getParameter().calculateValue4RefInput();
        } else {
            double floatInput =
                    ((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();
            // When Ax is linked, its value is converted by the parameter.
            result = getParameter().calculateValue4Input(floatInput);
        }
        return result;
    }
    
    /**
     * Returns the parameter as Integer2FloatParameter.
     */
    public Integer2FloatParameter getParameter() {
        // Narrows the return type. If the stored parameter has another type, this throws
        // ClassCastException.
        return (Integer2FloatParameter) super.getParameter();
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
