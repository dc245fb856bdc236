/*
 * Implements an analog output block that takes one analog input and also offers the value on an
 * analog output. It keeps the current input in fAnalogValue and a latched copy in
 * fProcessImageAnalogValue. calculateAnalogValue refreshes the current value but returns the
 * latched one, and endCalculation reads the input again and latches it. Sensor and listener calls
 * pass on to the blocks linked to the output. The parameter is an AnalogOutputParameter created on
 * first use.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutputParameter;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

public class AnalogOutputBlock
    extends OutputBlock
    implements AnalogBlock {

    static final long serialVersionUID = -1180667617226972254L;
    
    private int serializedDataVersion = 1;
    
    public AnalogOutputBlock() {
        // Empty
    }

    public AnalogOutputBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }
    /**
     * The number type and resource index are both 13, and the prefix is "AQ".
     */
    public int getNumberType() {
        return 13;
    }
    public String getNumberPrefix() {
        return "AQ";
    }
    public int getResourceIndex() {
        return 13;
    }
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0, "1");
    }
    /**
     * Always throws, because this output carries only analog values.
     */
    public void setBinaryValue(boolean pBinaryValue) {
        throw new IllegalArgumentException("setBinaryValue darf bei Analogausgängen nicht gerufen werden!");
    }
    // Laufzeitdaten
    private transient double fProcessImageAnalogValue;
    
    /**
     * Transient like the process image value, so both start at 0 after deserialization.
     */
    private transient double fAnalogValue;
    public void setAnalogValue(double pAnalogValue){
        fAnalogValue = pAnalogValue;
    }
    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    public double calculateAnalogValue() {
        // The latched value is sent to the network before the input is read. For example, with 2.0
        // latched and input 7.0, the call returns 2.0. The value 7.0 reaches the output only after
        // endCalculation.
        if (getHardware().supports("supportNetwork"))
            synAnalogValueToVM(fProcessImageAnalogValue);
        fAnalogValue =((AnalogInBlockConnector) getInConnector(0)).calculateAnalogValue();
        return fProcessImageAnalogValue;
    }
    public double getAnalogValue() {
        return fAnalogValue;
    }
    public int getOutConnectorValueType(){
        return 1;
    }
    /**
     * Each linked block must implement AnalogBlock or the cast fails. With no linked blocks,
     * nothing is added.
     */
    public void collectSensors(List pSensorContainer) {
        BlockEnumeration e = getOutConnector(0).getLinkedBlocks();
        while (e.hasMoreElements()) {
            AnalogBlock b = (AnalogBlock)e.nextBlock();
            b.collectSensors(pSensorContainer);
        }
    }   
    /**
     * Adds the listener to each linked block in turn, and the remove method below walks the same
     * links.
     */
    public void addMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        BlockEnumeration e = getOutConnector(0).getLinkedBlocks();
        while (e.hasMoreElements()) {
            AnalogBlock b = (AnalogBlock)e.nextBlock();
            b.addMeasurementBoundsChangedListener(pListener);
        }
    }

    public void removeMeasurementBoundsChangedListener(ParameterSetListener pListener) {
        BlockEnumeration e = getOutConnector(0).getLinkedBlocks();
        while (e.hasMoreElements()) {
            AnalogBlock b = (AnalogBlock)e.nextBlock();
            b.removeMeasurementBoundsChangedListener(pListener);
        }
    }

    /**
     * Beendet Haupthzyklus und führt Ausgangswerteermittlung durch.
     */
    public void endCalculation(){
        // Evaluates the input again rather than reusing the value stored by calculateAnalogValue.
        // The latched value therefore reflects the input at the end of the cycle even if
        // calculateAnalogValue was not called.
        fAnalogValue=((AnalogInBlockConnector)fInConnectors[0]).calculateAnalogValue();
        fProcessImageAnalogValue = fAnalogValue; 
    }
    
    public BlockParameter getParameter(){
        // Created on first request and cached in fOutputParameter. Unlike the marker block, this
        // happens on every hardware type.
        if(fOutputParameter == null)
            fOutputParameter = new AnalogOutputParameter(this);
        return fOutputParameter;
    }
    
    public void reset() {
        // Zeroes both values, so the output returns 0 until the next endCalculation.
        fAnalogValue = 0;
        fProcessImageAnalogValue = 0;        
    }

}
