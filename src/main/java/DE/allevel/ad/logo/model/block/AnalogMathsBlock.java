/*
 * Produces an analog value by reading the binary En input and passing it to the block's parameter,
 * which computes the result. The block has two inputs, En at index 0 and a parameter connector at
 * index 1, and one analog output. Listener registration and sensor collection are handed to the
 * same parameter.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Analog output computed by AnalogMathsParameter, gated by the binary En input at index 0.
 */
public class AnalogMathsBlock
    extends SpecialBlock
    implements AnalogBlock {
    
    static final long serialVersionUID = 0;
    
    private int serializedDataVersion = 1;
    
    public AnalogMathsBlock() {
        // Empty
    }

    public AnalogMathsBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }

    public double calculateAnalogValue() {
        // Only the En signal is passed; everything else the result depends on is held by the
        // parameter.
        boolean en = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        
        // The cast succeeds only when the block's parameter is an AnalogMathsParameter, the class
        // named for the Par connector below.
        AnalogMathsParameter p = (AnalogMathsParameter)getParameter();
        return p.calculateAnalogValue(en);
    }

    protected void initInConnectors() {
        // Index 0 must stay the binary En input, because calculateAnalogValue casts
        // fInConnectors[0] to BinaryInBlockConnector.
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new BinaryInBlockConnector(this, false,"En");
        // The parameter class is given as a string, so renaming or moving AnalogMathsParameter is
        // not caught at compile time.
        String aName = "DE.allevel.ad.logo.model.AnalogMathsParameter";
        fInConnectors[1] = new ParameterInBlockConnector(this, aName, "Par");
    }

    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * The listener is added to the parameter's listener list, so removal must go through the same
     * parameter.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        getParameter().addParameterSetListener(pListener);
    }

    public void removeMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        getParameter().removeParameterSetListener(pListener);
    }

    public void collectSensors(List pSensorContainer) {
        // The parameter must implement Analog, or this cast throws ClassCastException.
        Analog p = (Analog)getParameter();
        
        // Each call appends one entry, the sensor of the parameter's measurement.
        pSensorContainer.add(p.getMeasurement().getSensor());
    }
}
