/*
 * An analog ladder-diagram contact that passes through the analog value of the out connector
 * referenced by its value-source connector. Its binary contact value is always false, so the
 * inherited calculateBinaryValue (contact AND input) also yields false. preInsert reconnects it to
 * the diagram's contact source block named after its current source, falling back to "AI1" when it
 * has none. The sensor and listener methods forward the request to the AnalogBlocks linked on out
 * connector 0.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.kop.model.AnalogContactParameter;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.List;

public class AnalogContactBlock extends ContactBlock implements AnalogBlock {

	static final long serialVersionUID = -1029631194763545067L;
	private int blockSerializedDataVersion = 1;

	public AnalogContactBlock() {
		
		super();
	
	}
	
	public AnalogContactBlock(WiringDiagram wiringDiagram) {
		
		super(wiringDiagram);
		
	}
	
	/**
	 * Wires the contact straight to out connector 0 of the given block, which must not be null.
	 */
	public AnalogContactBlock(WiringDiagram wiringDiagram, Block block) {
		
		this(wiringDiagram);
		connectToValueSource(block.getOutConnector(0));
	
	}
	
	public double calculateAnalogValue() {
		
		// Needs a connected source whose connector is an AnalogOutBlockConnector; otherwise the
		// cast or the dereference fails.
		return ((AnalogOutBlockConnector)getReferencedOutConnector()).calculateAnalogValue();
	
	}
	
	/**
	 * Constant false, so ContactBlock.calculateBinaryValue evaluates to false for analog contacts
	 * whatever the input is.
	 */
	public boolean calculateBinaryContactValue() {
		
		return false;
	
	}
	
	public boolean getBinaryContactValue() {
		
		return false;
	
	}
	
	public BlockParameter getParameter(){
		
		if(fLadderDiagramContactParameter == null){
			
			fLadderDiagramContactParameter = new AnalogContactParameter(this);
		
		}
		
		return fLadderDiagramContactParameter;
	
	}
	
	public void initInConnectors() {
		
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, true);
		// The value source is analog, with a 0.0 default and the label "value". It sits outside
		// fInConnectors, and getAllInConnectors appends it.
		fValueSourceInConnector = new AnalogInBlockConnector(this, 0.0, "value");
	
	}
	
	protected void initOutConnectors(){
		
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new AnalogOutBlockConnector(this);
	
	}
	
	public String preInsert(WiringDiagram wd) {

		// Name used when no source is connected yet.
		String inputBlockName = "AI1";
		OutBlockConnector referencedOutConnector = getReferencedOutConnector();
		
		if(referencedOutConnector != null){
			
			inputBlockName = referencedOutConnector.getOwner().getNumberString();
		
		}
		
		// Always reconnects, even to the same source. connectToValueSource drops the old link and
		// its name listener first.
		connectToValueSource(((WiringDiagramKop)wd).getContactSourceBlock(inputBlockName).getOutConnector(0));
		
		return null;
	
	}
	
	/**
	 * Does not call the inherited init. It only initialises the owner of the referenced analog
	 * connector, so a connected source is required.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		
		((AnalogOutBlockConnector)getReferencedOutConnector()).getOwner().init(interpreter, forceReset);
	
	}

	public void collectSensors(List sensorContainer) {
		
		AnalogBlock analogBlock;
		BlockEnumeration blocks = getOutConnector(0).getLinkedBlocks();

		while(blocks.hasMoreElements()) {

			// Every block linked on out connector 0 must implement AnalogBlock.
			analogBlock = (AnalogBlock)blocks.nextBlock();
			analogBlock.collectSensors(sensorContainer);
		
		}
		
	}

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

		while(blocks.hasMoreElements()) {

			analogBlock = (AnalogBlock)blocks.nextBlock();
			analogBlock.removeMeasurementBoundsChangedListener(listener);
		
		}
		
	}
}
