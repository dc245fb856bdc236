/*
 * Implements an analog multiplexer block with three binary inputs (En, S1, S2), a parameter input
 * and one analog output. calculateAnalogValue evaluates the three binary inputs in connector
 * order. It then lets the AnalogMuxParameter work out the analog output from those flags. The same
 * parameter supplies the sensor for collectSensors and receives the measurement-bounds listeners.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

public class AnalogMuxBlock
    extends SpecialBlock
    implements AnalogBlock
{
    static final long serialVersionUID = 0;
    
    private int serializedDataVersion = 1;
    
    public AnalogMuxBlock()
    {
    }

    public AnalogMuxBlock(WiringDiagram pWiringDiagram)
    {
        super(pWiringDiagram);
    }

    public double calculateAnalogValue()
    {
        // All three inputs are evaluated on every call, even when En is false, so upstream blocks
        // are always computed. The parameter alone decides what a disabled block or a given S1/S2
        // combination yields.
        boolean en = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
        boolean s1 = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
        boolean s2 = ((BinaryInBlockConnector)fInConnectors[2]).calculateBinaryValue();
        AnalogMuxParameter p = (AnalogMuxParameter)getParameter();
        return p.calculateAnalogValue(en,s1,s2);
    }

    protected void initInConnectors()
    {
        // The binary inputs default to false. Indices 0 to 2 must stay in En, S1, S2 order because
        // calculateAnalogValue reads them by position, and index 3 holds the parameter connector.
        fInConnectors = new InBlockConnector[4];
        fInConnectors[0] = new BinaryInBlockConnector(this, false,"En");
        fInConnectors[1] = new BinaryInBlockConnector(this, false,"S1");
        fInConnectors[2] = new BinaryInBlockConnector(this, false,"S2");
        String aName = "DE.allevel.ad.logo.model.AnalogMuxParameter";
        fInConnectors[3] = new ParameterInBlockConnector(this, aName, "Par");
    }

    protected void initOutConnectors()
    {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    public void addMeasurementBoundsChangedListener(ParameterSetListener pListener)
    {
        getParameter().addParameterSetListener(pListener);
    }

    public void removeMeasurementBoundsChangedListener(ParameterSetListener pListener)
    {
        getParameter().removeParameterSetListener(pListener);
    }

    public void collectSensors(List pSensorContainer)
    {
        // The parameter must implement Analog or the cast fails. Exactly one sensor, from its
        // measurement, is added.
        Analog p = (Analog)getParameter();
        
        pSensorContainer.add(p.getMeasurement().getSensor());
    }

}
