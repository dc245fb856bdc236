/*
 * Implements a comparator block that reads two analog inputs and returns a binary result decided
 * by its parameter. Connectors 0 and 1 supply the values and connector 2 carries the parameter.
 * calculateBinaryValue reads both inputs straight from the connector array and hands them to the
 * AnalogComparatorParameter. The parameter also serves sensor collection and listener
 * registration. Stopping the simulation sets the parameter's state back to 0.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class AnalogComparatorBlock
    extends SpecialBlock
    implements AnalogBlock {

    static final long serialVersionUID = -2851829847442736964L;
    
    private int onDelayBlockSerializedDataVersion = 1;
    
    public AnalogComparatorBlock() {
    }   
    
    public AnalogComparatorBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }

    /**
     * Reads fInConnectors directly, so initInConnectors must have filled the array first. x comes
     * from index 0 and y from index 1, and swapping the connectors swaps the arguments given to
     * the parameter.
     */
    protected boolean calculateBinaryValue() {
        double x = ((AnalogInBlockConnector)fInConnectors[0]).calculateAnalogValue();
        double y = ((AnalogInBlockConnector)fInConnectors[1]).calculateAnalogValue();
        
        AnalogComparatorParameter p = (AnalogComparatorParameter)getParameter();
        return p.getValue(x, y);
    }
    
    /**
     * Returns the fixed value 1800 in place of the inherited default order.
     */
    protected int getDefaultOrder(){
        return 1800;
    }

    protected void initInConnectors() {
        // Both analog inputs use the same default 0 and differ only in label.
        fInConnectors = new InBlockConnector[3];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0, "Ax");
        fInConnectors[1] = new AnalogInBlockConnector(this, 0, "Ay");
        String aName = "DE.allevel.ad.logo.model.AnalogComparatorParameter";
        fInConnectors[2] = new ParameterInBlockConnector(this, aName, "Par");
    }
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

    /**
     * Runs the inherited stop first and then sets the parameter state to 0, so a later simulation
     * does not start from the state the last run left behind.
     */
    public void stopSimulation() {
        super.stopSimulation();
        AnalogComparatorParameter p = (AnalogComparatorParameter)getParameter();
        p.setfState(0);
    }
}
