/*
 * Implements an analog marker block that stores the value of its single analog input and shows it
 * at its analog output after the end of the cycle. calculateAnalogValue records the input in
 * fAnalogValue but returns fAnalogProcessImageValue, which only endCalculation and reset change.
 * Readers within a cycle therefore see the value latched at the previous endCalculation. Sensor
 * and listener calls go to every analog block linked to the output. On Logo7 hardware the block
 * keeps its own AnalogMarkerParameter, which write clears after the inherited write.
 */
package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogMarkerParameter;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

public class AnalogMarkerBlock 
    extends MarkerBlock
    implements AnalogBlock {

	private static final long serialVersionUID = -4945247434703766087L;
	
    /**
     * Both values are transient, so they are not serialized and read as 0 after deserialization.
     */
    private transient double fAnalogValue;
    private transient double fAnalogProcessImageValue;
    
    public AnalogMarkerBlock() {
        
    }
    
    public AnalogMarkerBlock(WiringDiagram pWiringDiagram) {
        super(pWiringDiagram);
    }

    /**
     * The network sync sends the latched value before the input is read. For example, with 3.0
     * latched and input 5.0, the call returns 3.0 and stores 5.0. Calls after endCalculation
     * return 5.0.
     */
    public double calculateAnalogValue() {
        if (getHardware().supports("supportNetwork"))
            synAnalogValueToVM(fAnalogProcessImageValue);
        fAnalogValue = fInConnectors[0].calculateAnalogValue();
        return fAnalogProcessImageValue;
    }
    public String getNumberPrefix(){
        return "AM";
    }
    public int getNumberType(){
        return 16;
    }
    public int getResourceIndex(){
        return 16;
    }

    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new AnalogInBlockConnector(this, 0,"1");
    }

    protected void initOutConnectors() {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new AnalogOutBlockConnector(this);
    }

    /**
     * Always throws, because the marker carries only an analog value.
     */
    public void setBinaryValue(boolean pBinaryValue) {
        throw new IllegalArgumentException("setBinaryValue darf bei Analogausgängen nicht gerufen werden!");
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
     * Registers the same listener on each linked block, so it is notified by all of them.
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
    
    /*
     * Simulation.
     */
    /**
     * Beendet Haupthzyklus und führt Ausgangswerteermittlung durch.
     */
    public void endCalculation(){
        // Copies the current value into the process image, where calculateAnalogValue reads it
        // from then on.
        fAnalogProcessImageValue = fAnalogValue;
    }
    public double getAnalogValue(){
        return fAnalogValue;
    }
    
    public void setAnalogValue(double pAnalogValue){
        fAnalogValue = pAnalogValue;
    }

    /**
     * Der Simulationsteil soll auf Defaultwerte gesetzt werden.
     */
    public void reset() {
        // Clears both the current and the latched value, so the output returns 0 until the next
        // endCalculation.
        fAnalogValue = 0;
        fAnalogProcessImageValue = 0;
    }

    public BlockParameter getParameter() {
        // Only on Logo7 does the block create and cache its own parameter. On any other hardware
        // the inherited lookup is used unchanged.
        if (getHardware() instanceof Logo7)
        {
            if (fOutputParameter == null)
                fOutputParameter = new AnalogMarkerParameter(this);  
            return fOutputParameter;
        }
        else
            return super.getParameter();
    }
    public int getOutConnectorValueType(){
        return 1;
    }
    public void write(StorableOutput pDw) {
    	super.write(pDw);
    	// Clearing the cache after writing means the next getParameter call on Logo7 builds a new
    	// AnalogMarkerParameter.
    	fOutputParameter = null;
    }
}
