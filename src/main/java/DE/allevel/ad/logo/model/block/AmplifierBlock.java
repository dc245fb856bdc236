/*
 * Implements an amplifier block with one analog input and one parameter input that feed one analog
 * output. On each evaluation the block reads the input through connector 0. It passes that value
 * to the block's parameter, cast to AmplifierParameter, and returns what the parameter computes.
 * The same parameter also supplies the sensor for collectSensors and receives the
 * measurement-bounds listeners.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class AmplifierBlock
    extends SpecialBlock
    implements AnalogBlock {

    static final long serialVersionUID = 1L;
    
    private int version = 1;
    
    public AmplifierBlock() {
        // Empty
    }

    public  AmplifierBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }

    /**
     * Connector order matters. Index 0 is the analog input that calculateAnalogValue reads by
     * position, and index 1 is the parameter connector, built with the parameter class name as a
     * string.
     */
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0, "Ax");
        String aName = "DE.allevel.ad.logo.model.AmplifierParameter";
        fInConnectors[1] = new ParameterInBlockConnector(this, aName, "Par");
    }
    
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * The input is evaluated fresh on every call, so the result follows the current upstream
     * value. The cast fails with ClassCastException if the parameter is not an AmplifierParameter.
     */
    public double calculateAnalogValue() {
        AnalogInBlockConnector ic = (AnalogInBlockConnector)getInConnector(0);
        double x = ic.calculateAnalogValue();
        AmplifierParameter p = (AmplifierParameter)getParameter();
        return p.getAnalogValue(x);
    }

    /**
     * Adds exactly one entry, the sensor of the parameter's measurement. The parameter must
     * implement Analog or the cast fails.
     */
    public void collectSensors(List pSensorContainer) {
        Analog p = (Analog)getParameter();
        pSensorContainer.add(p.getMeasurement().getSensor());
    }
    
    public void addMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        getParameter().addParameterSetListener(pListener);
    }

    public void removeMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        getParameter().removeParameterSetListener(pListener);
    }
}
