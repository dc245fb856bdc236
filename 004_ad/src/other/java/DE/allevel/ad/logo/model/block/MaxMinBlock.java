package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MaxMinParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Special block delivering the maximum or minimum of an analog input.
 * 
 */

public class MaxMinBlock extends SpecialBlock implements AnalogBlock {

    private static final long serialVersionUID = 2567824551584722136L;

    /**
     * Constructor for the MaxMinBlock object
     */
    public MaxMinBlock() {}

    /**
     * Constructor for a max/min block in the given wiring diagram.
     * 
     * @param wd
     *            the wiring diagram of this block
     */
    public MaxMinBlock(WiringDiagram wd) {
        super(wd);
    }

    /**
     * Initializes the four inputs of a max/min block.
     */
    @Override
    protected void initInConnectors() {

        // Order fixes the indices read in calculateAnalogValue(); reordering here breaks those
        // casts.
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        fInConnectors[1] = new BinaryInBlockConnector(this, false, "S1");
        fInConnectors[2] = new AnalogInBlockConnector(this, 0.0, "Ax");
        String pcName = "DE.allevel.ad.logo.model.MaxMinParameter";
        // The parameter connector is identified by this fully qualified class name. The string has
        // to stay equal to MaxMinParameter's package and class name.
        fInConnectors[3] = new ParameterInBlockConnector(this, pcName, "Par");
    }

    @Override
    protected void initOutConnectors() {
        // One analog output carrying the value from calculateAnalogValue().
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * A max/min block contributes no sensors; the container is left unchanged.
     */
    public void collectSensors(List sensorContainer) {}

    /**
     * Calculates the output value from the analog input and the binary inputs.
     * 
     * @return The value computed by the max/min parameter.
     */
    @Override
    public double calculateAnalogValue() {
        // Get the contents of the analog in connector #AX
        double valueAX = ((AnalogInBlockConnector) getInConnector(2)).calculateAnalogValue();
        // get the contents of the binary in connector #En
        boolean valueEn = ((BinaryInBlockConnector) getInConnector(0)).calculateBinaryValue();
        // get the contents of the binary in connector #S1
        boolean valueS1 = ((BinaryInBlockConnector) getInConnector(1)).calculateBinaryValue();
        return ((MaxMinParameter) getParameter()).calculateAnalogValue(valueAX, valueEn, valueS1);
    }

    /**
     * 
     * @param listener
     *            ParameterSetListener
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {}

    /**
     * 
     * @param listener
     *            ParameterSetListener
     */
    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {}
}
