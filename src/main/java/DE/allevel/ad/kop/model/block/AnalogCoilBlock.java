/*
 * An analog coil for the ladder diagram. It reads an analog value from its single analog input and
 * passes it on through a hidden analog out connector, where AnalogContactBlock instances made by
 * getContactBlock pick it up. The value is kept in two stages: calculateAnalogValue computes a new
 * value into fAnalogValue but returns fAnalogProcessImageValue, which only endCalculation updates.
 * Before insertion, the coil is bound to a free analog output block of the diagram. Sensor
 * collection and measurement-bounds listeners are forwarded to every block linked to the out
 * connector.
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
import DE.allevel.ad.logo.util.Global;

import java.util.List;

public class AnalogCoilBlock extends CoilBlock implements AnalogBlock {

	private static final long serialVersionUID = 1018744220766250860L;

	// analog variables
	private transient double fAnalogValue;
	/**
	 * fAnalogValue holds the value computed in the current cycle, and this field holds the value
	 * published at the last endCalculation. Both are transient, so Java serialization skips them,
	 * and reset() sets both back to 0.
	 */
	private transient double fAnalogProcessImageValue;

	public AnalogCoilBlock() {
		super();
	}

	public AnalogCoilBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	@Override
	public BlockParameter getParameter() {
		// The field is inherited from CoilBlock and typed CoilParameter, so the analog parameter
		// created here takes the place of the binary one. It is created lazily on first request.
		if (fLadderDiagramCoilParameter == null)
			fLadderDiagramCoilParameter = new AnalogCoilParameter(this);
		return fLadderDiagramCoilParameter;
	}

	@Override
	public String preInsert(WiringDiagram wd) {
		// is executed before inserting a block into the wiring diagram
		WiringDiagramKop wiringDiagramKOP = (WiringDiagramKop) wd;
		// This uses the analog pool rather than the getFreeOutputBlock call that CoilBlock uses,
		// and passes in the current reference. A null result is stored as it is, after which the
		// inherited getNumberString returns "?".
		OutputBlock freeOutputBlock = wiringDiagramKOP.getFreeAnalogOutputBlock(getReferencedOutputBlock());
		if (Global.debug && freeOutputBlock == null)
			System.out.println("No referencedOutputBlock set for " + this);
		setReferencedOutputBlock(freeOutputBlock);
		return null;
	}

	@Override
	protected void initInConnectors() {
		// initialization with one analog in block connector
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
	}

	@Override
	protected void initOutConnectors() {
		// generate analog out block connector
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new AnalogOutBlockConnector(this);
		// The out connector is hidden but, unlike the one in CoilBlock, it is not marked
		// unconnectable.
		fOutConnectors[0].setVisible(false);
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

	@Override
	public double calculateAnalogValue() {
		// calculate analog value of logo interpreter
		fAnalogValue = fInConnectors[0].calculateAnalogValue();
		// The return value is the latched value from the previous cycle, not the value just
		// computed. Example: if 2.0 is latched and the input now gives 5.0, this call returns 2.0,
		// and it returns 5.0 only after endCalculation has run.
		return fAnalogProcessImageValue;
	}

	@Override
	public ContactBlock getContactBlock() {
		// Builds an analog contact whose value source is this coil's out connector.
		AnalogContactBlock result = new AnalogContactBlock();
		result.connectToValueSource(getOutConnector(0));
		return result;
	}

	/**
	 * Publishes the value computed in this cycle, so that later calls to calculateAnalogValue
	 * return it.
	 */
	@Override
	public void endCalculation() {
		// end of the calculation in a logo zyklus
		fAnalogProcessImageValue = fAnalogValue;
	}

	@Override
	public double getAnalogValue() {
		return fAnalogValue;
	}

	@Override
	public void setAnalogValue(double analogValue) {
		// This replaces the CoilBlock version without calling super, so the value stays in this
		// block and is not passed to the referenced output block.
		fAnalogValue = analogValue;
	}

	@Override
	public void reset() {
		fAnalogValue = 0;
		fAnalogProcessImageValue = 0;
	}

	@Override
	public int getOutConnectorValueType() {
		return 1;
	}
}
