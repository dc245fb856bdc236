/*
 * An analog contact that takes its value through an analog value-source connector linked to
 * another block's analog out connector, and offers that value on its own analog out connector. Its
 * binary contact value is always false. preInsert rebinds the source to the diagram block with the
 * same number string, or to "AI1" if there is no source, and carries over simulation parameters.
 * Initialization goes only to the source block, and sensor collection and measurement-bounds
 * listeners are forwarded to the blocks linked to the out connector.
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
import DE.allevel.ad.logo.model.SimulationParameter;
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

	public AnalogContactBlock(WiringDiagram wiringDiagram, Block block) {
		this(wiringDiagram);
		connectToValueSource(block.getOutConnector(fBlockNumber));
	}

	@Override
	public double calculateAnalogValue() {
		// The source must be connected and must be an analog out connector. If no source is
		// linked, the cast yields null and the call throws a NullPointerException.
		return ((AnalogOutBlockConnector) getReferencedOutConnector()).calculateAnalogValue();
	}

	@Override
	public boolean calculateBinaryContactValue() {
		// An analog contact has no binary state, so the inherited calculateBinaryValue, which ANDs
		// this with input 0, always returns false.
		return false;
	}

	@Override
	public boolean getBinaryContactValue() {
		return false;
	}

	@Override
	public BlockParameter getParameter() {
		if (fLadderDiagramContactParameter == null)
			fLadderDiagramContactParameter = new AnalogContactParameter(this);
		return fLadderDiagramContactParameter;
	}

	@Override
	public void initInConnectors() {
		// one binary in block connector plus an analog value source connector
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, true);
		// The value-source connector is analog so that it can link to analog out connectors. It is
		// kept apart from fInConnectors, which holds only the rung input.
		fValueSourceInConnector = new AnalogInBlockConnector(this, 0.0, "value");
	}

	@Override
	protected void initOutConnectors() {
		// generate analog out block connector
		fOutConnectors = new OutBlockConnector[1];
		// Unlike the analog coil's out connector, this one stays visible.
		fOutConnectors[0] = new AnalogOutBlockConnector(this);
	}

	@Override
	public String preInsert(WiringDiagram wd) {
		// is executed before inserting a block into the wiring diagram
		String inputBlockName = "AI1";
		OutBlockConnector referencedOutConnector = getReferencedOutConnector();
		Block referencedBlock = null;
		if (referencedOutConnector != null) {
			referencedBlock = referencedOutConnector.getOwner();
			inputBlockName = referencedBlock.getNumberString();
		}
		Block analogInputBlock = ((WiringDiagramKop) wd).getContactSourceBlock(inputBlockName);
		// If the lookup finds nothing, the existing link, or the lack of one, stays unchanged.
		if (analogInputBlock != null)
			connectToValueSource(analogInputBlock.getOutConnector(0));
		// Simulation parameters move from the old source to the new one only when both blocks and
		// both parameter objects exist.
		if (referencedBlock != null && analogInputBlock != null) {
			SimulationParameter oldSimParam = referencedBlock.getSimulationParameter();
			SimulationParameter newSimParam = analogInputBlock.getSimulationParameter();
			if (newSimParam != null && oldSimParam != null)
				newSimParam.replaceParameters(oldSimParam);
		}
		return null;
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		// initialize the referenced source block
		((AnalogOutBlockConnector) getReferencedOutConnector()).getOwner().init(interpreter, forceReset);
	}

	@Override
	public void collectSensors(java.util.List sensorContainer) {
		// collect sensors from all blocks linked to the out block connector
		BlockEnumeration nextAnalogBlocks = getOutConnector(0).getLinkedBlocks();
		while (nextAnalogBlocks.hasMoreElements()) {
			AnalogBlock analogBlock = (AnalogBlock) nextAnalogBlocks.nextBlock();
			analogBlock.collectSensors(sensorContainer);
		}
	}

	@Override
	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// register listener with all blocks linked to the out block connector
		BlockEnumeration analogBlocks = getOutConnector(0).getLinkedBlocks();
		while (analogBlocks.hasMoreElements()) {
			AnalogBlock analogBlock = (AnalogBlock) analogBlocks.nextBlock();
			analogBlock.addMeasurementBoundsChangedListener(listener);
		}
	}

	@Override
	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		// unregister listener with all blocks linked to the out block connector
		BlockEnumeration analogBlocks = getOutConnector(0).getLinkedBlocks();
		while (analogBlocks.hasMoreElements()) {
			AnalogBlock analogBlock = (AnalogBlock) analogBlocks.nextBlock();
			analogBlock.removeMeasurementBoundsChangedListener(listener);
		}
	}
}
