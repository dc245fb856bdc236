/*
 * Computes an analog output from an analog input Ax under control of two binary inputs, En and S1.
 * The calculation is delegated entirely to a MaxMinParameter. Each evaluation reads the three
 * inputs through their connectors and passes the values to that parameter. The block takes part in
 * the analog-block interface but registers no measurement-bounds listeners and contributes no
 * sensors.
 */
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

public class MaxMinBlock extends SpecialBlock implements AnalogBlock {
    private static final long serialVersionUID = 2567824551584722136L;

    public MaxMinBlock() {
        super();
    }

    public MaxMinBlock(WiringDiagram wd) {
        super(wd);
    }
    
    @Override
    protected void initInConnectors() {
        // calculateAnalogValue reads the inputs by position: 0 is En, 1 is S1 and 2 is Ax.
        // Reordering these slots changes what each input means.
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        fInConnectors[1] = new BinaryInBlockConnector(this, false, "S1");
        fInConnectors[2] = new AnalogInBlockConnector(this, 0.0, "Ax");
        // The parameter connector is given the parameter class name rather than an instance.
        fInConnectors[3] = new ParameterInBlockConnector(this, MaxMinParameter.class.getName(), "Par");
    }

    @Override
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        // The single output is analog, and its value comes from calculateAnalogValue.
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    @Override
    public double calculateAnalogValue() {
        double ax = ((AnalogInBlockConnector)getInConnector(2)).calculateAnalogValue();
        boolean en = ((BinaryInBlockConnector)getInConnector(0)).calculateBinaryValue();
        boolean s1 = ((BinaryInBlockConnector)getInConnector(1)).calculateBinaryValue();
        // The parameter receives the current values of Ax, En and S1 and alone decides the result.
        return ((MaxMinParameter)getParameter()).calculateAnalogValue(ax, en, s1);
    }

    /**
     * The body is empty, so listeners are neither stored nor notified.
     */
    @Override
    public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
    }

    @Override
    public void collectSensors(List sensorContainer) {
    }

    @Override
    public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
    }
}
