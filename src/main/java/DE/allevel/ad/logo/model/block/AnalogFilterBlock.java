/*
 * Implements an analog filter block with one analog input, one parameter input and one analog
 * output. calculateAnalogValue hands the current input to the AnalogFilterParameter and returns
 * its result. The block also marks one extra memory resource on top of the inherited counts. Its
 * listener and sensor methods have empty bodies.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class AnalogFilterBlock
    extends SpecialBlock
    implements AnalogBlock {
    
    private static final long serialVersionUID = 2567824551564722135L;
    
    public AnalogFilterBlock() {

    }
    
    public AnalogFilterBlock(WiringDiagram wd){
        super(wd);
    }

    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[2];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0, "Ax");
        String aName = "DE.allevel.ad.logo.model.AnalogFilterParameter";
        fInConnectors[1] = new ParameterInBlockConnector(this, aName, "Par");
    }
    
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * The input is evaluated on every call and run through the parameter, which produces the
     * filtered value.
     */
    public double calculateAnalogValue() {
        double x = ((AnalogInBlockConnector)getInConnector(0)).calculateAnalogValue();
        AnalogFilterParameter p = (AnalogFilterParameter)getParameter();
        return p.getAnalogValue(x);
    }

    /**
     * Starts from the inherited resource array and sets slot 29 to 1, overwriting whatever the
     * inherited call stored there. The array must have at least 30 entries.
     */
    public int[] getMemoryResources(Hardware hw){
        int[] result = super.getMemoryResources(hw);
        
        result[29]=1;
        return result;
    }
    /**
     * Registers nothing, so a listener added here gets no notifications from this block.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener pListener) {       
    }

    /**
     * Leaves the container unchanged.
     */
    public void collectSensors(List pSensorContainer) {
    }
    public void removeMeasurementBoundsChangedListener(
        ParameterSetListener pListener) {
    }

}
