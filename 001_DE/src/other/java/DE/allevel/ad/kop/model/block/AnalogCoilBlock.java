/*
 * An analog ladder-diagram coil. calculateAnalogValue reads the coil's single input into
 * fAnalogValue but returns fAnalogProcessImageValue, which holds the value latched by the previous
 * endCalculation. Readers therefore see the last cycle's result until endCalculation copies the
 * new value over. The sensor and listener methods forward the request to every AnalogBlock linked
 * on the coil's hidden out connector. preInsert asks the KOP wiring diagram for a free analog
 * output block to reference.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.kop.model.AnalogCoilParameter;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

public class AnalogCoilBlock extends CoilBlock implements AnalogBlock {
	
	private static final long serialVersionUID = 1018744220766250860L;
	
	/**
	 * Value computed in the current cycle. It is transient, so it is not serialized and starts at
	 * 0 after deserialization.
	 */
	private transient double fAnalogValue;
	/**
	 * Value latched at the end of the previous cycle, which is what calculateAnalogValue hands
	 * back to callers.
	 */
	private transient double fAnalogProcessImageValue;

	public AnalogCoilBlock() {
		
		super();
	
	}
	
	public AnalogCoilBlock(WiringDiagram wiringDiagram) {
		
		super(wiringDiagram);
		
	}
	
	public BlockParameter getParameter(){
		
		if(fLadderDiagramCoilParameter == null){
			
			fLadderDiagramCoilParameter = new AnalogCoilParameter(this);
		
		}
		
		return fLadderDiagramCoilParameter;
	
	}

	public String preInsert(WiringDiagram wd) {
			
		WiringDiagramKop wiringDiagramKOP = (WiringDiagramKop)wd;
		// The current reference is passed to the diagram, and whatever comes back replaces it
		// through setReferencedOutputBlock, which also moves the name listener.
		OutputBlock freeOutputBlock = wiringDiagramKOP.getFreeAnalogOutputBlock(getReferencedOutputBlock());
		
		setReferencedOutputBlock(freeOutputBlock);
		
		return null;
	
	}
	
	protected void initInConnectors(){
		
		fInConnectors = new InBlockConnector[1];

		// Single analog input labelled "1", with 0.0 as its default value.
		fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
	
	}
	
	protected void initOutConnectors(){
		
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new AnalogOutBlockConnector(this);
		// The connector is hidden, but contacts made by getContactBlock still link to it
		// programmatically, so getLinkedBlocks finds them.
		fOutConnectors[0].setVisible(false);
	
	}
	
	/** @see AnalogBlock */
	public void collectSensors(List sensorContainer) {

		AnalogBlock analogBlock;
		BlockEnumeration blocks = getOutConnector(0).getLinkedBlocks();
		
		while(blocks.hasMoreElements()) {
			
			// Every block linked here must implement AnalogBlock, or this cast throws
			// ClassCastException.
			analogBlock = (AnalogBlock)blocks.nextBlock();
			analogBlock.collectSensors(sensorContainer);
			
		}
		
	}

	/** @see AnalogBlock */
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {

		AnalogBlock analogBlock;
		BlockEnumeration blocks = getOutConnector(0).getLinkedBlocks();
		
		while(blocks.hasMoreElements()) {
			
			analogBlock = (AnalogBlock)blocks.nextBlock();
			analogBlock.addMeasurementBoundsChangedListener(listener);
			
		}
		
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {

		AnalogBlock analogBlock;
		BlockEnumeration blocks = getOutConnector(0).getLinkedBlocks();
		
		while(blocks.hasMoreElements()){
			
			analogBlock = (AnalogBlock)blocks.nextBlock();
			analogBlock.removeMeasurementBoundsChangedListener(listener);
			
		}
	
	}

	/**
	 * Example: the previous endCalculation latched 2.0 and the input now yields 5.0. This call
	 * stores 5.0 and returns 2.0, and only the next endCalculation makes 5.0 visible.
	 */
	public double calculateAnalogValue() {
		
		fAnalogValue = fInConnectors[0].calculateAnalogValue();
		
		return fAnalogProcessImageValue;
	
	}

	public ContactBlock getContactBlock() {
		
		// The new analog contact reads its value from this coil's out connector.
		AnalogContactBlock result = new AnalogContactBlock();
		result.connectToValueSource(getOutConnector(0));
		
		return result;
	
	}

	public void endCalculation() {
		
		fAnalogProcessImageValue = fAnalogValue;
	
	}

	public double getAnalogValue() {
		
		return fAnalogValue;
	
	}
	
	public void setAnalogValue(double analogValue) {
		
		fAnalogValue = analogValue;
	
	}
	
	/**
	 * Clears both the working value and the latched value, so the next cycle starts from 0.
	 */
	public void reset() {
		
		fAnalogValue = 0;
		fAnalogProcessImageValue = 0;
	
	}
}
