/*
 * A binary coil for the ladder diagram that stands in for an output block of the hardware, held in
 * fReferencedOutputBlock, and takes its number, prefix and out connector count from that block.
 * preInsert picks a free output block from the WiringDiagramKop. setReferencedOutputBlock moves
 * the name-change listener to the new block and fires a name-change event, so that the coil's
 * derived name is refreshed. Every computed or set value is written through to the referenced
 * block. A hidden out connector feeds contacts created by getContactBlock, and the resource check
 * charges the needs of the referenced block's substitution block.
 */
package DE.allevel.ad.kop.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.kop.model.CoilParameter;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockNameChangedListener;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.ArrayList;

public class CoilBlock extends OutputBlock implements BlockNameChangedListener {

	static final long serialVersionUID = 101;
	private int serializedDataVersion = 1;

	/**
	 * Created lazily by getParameter. AnalogCoilBlock stores an AnalogCoilParameter in it.
	 */
	protected CoilParameter fLadderDiagramCoilParameter = null;
	/**
	 * This is null until preInsert, setReferencedOutputBlock or read assigns it. The name getters
	 * check for null, but calculateBinaryValue, setBinaryValue, setAnalogValue and
	 * isResourceAvailable dereference it directly.
	 */
	protected OutputBlock fReferencedOutputBlock;

	public CoilBlock() {
		super();
	}

	public CoilBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	@Override
	public boolean calculateBinaryValue() {
		boolean result = false;
		// For an intern marker, the input is evaluated now and stored in fValue. For any other
		// output, the inherited latched fProcessImageValue is returned and the input is not
		// evaluated here.
		if (getReferencedOutputBlock() instanceof InternMarkerBlock) {
			result = ((BinaryInBlockConnector) getInConnector(0)).calculateBinaryValue();
			fValue = result;
		} else {
			result = fProcessImageValue;
		}
		// In both branches the result is pushed to the referenced output block.
		getReferencedOutputBlock().setBinaryValue(result);
		return result;
	}

	@Override
	public int[] getMemoryResources(Hardware hardware) {
		// Returns an all-zero array with one entry per resource name, so the coil itself claims no
		// memory. Its needs are charged through the substitution block in isResourceAvailable.
		int arr[] = new int[HardwareFactory.getInstance().getResourceNames().length];
		return arr;
	}

	public ContactBlock getContactBlock() {
		// Builds a binary contact whose value source is this coil's out connector.
		ContactBlock result = new ContactBlock();
		result.connectToValueSource(getOutConnector(0));
		return result;
	}

	@Override
	protected int getDefaultOrder() {
		return 10300;
	}

	@Override
	public int getNumber() {
		// Falls back to 1 when there is no reference, while getNumberString returns "?" in that
		// case.
		if (getReferencedOutputBlock() != null)
			return getReferencedOutputBlock().getNumber();
		return 1;
	}

	@Override
	public String getNumberString() {
		if (fReferencedOutputBlock == null)
			return "?";
		return fReferencedOutputBlock.getNumberString();
	}

	@Override
	public int getNumberType() {
		return -1;
	}

	@Override
	public BlockParameter getParameter() {
		if (fLadderDiagramCoilParameter == null)
			fLadderDiagramCoilParameter = new CoilParameter(this);
		return fLadderDiagramCoilParameter;
	}

	public OutputBlock getReferencedOutputBlock() {
		return fReferencedOutputBlock;
	}

	/**
	 * A coil has no number of its own, because all of its numbering comes from the referenced
	 * block.
	 */
	@Override
	public void initBlockNumber() {
		// no number initialization
	}

	@Override
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new BinaryOutBlockConnector(this);
		// The out connector is hidden and marked unconnectable, yet getContactBlock still attaches
		// contacts to it through their value-source connector.
		fOutConnectors[0].setVisible(false);
		fOutConnectors[0].setConnectable(false);
	}

	public boolean isNegativ() {
		return false;
	}

	@Override
	public String preInsert(WiringDiagram wd) {
		// is executed before inserting a block into the wiring diagram
		WiringDiagramKop wiringDiagramKOP = (WiringDiagramKop) wd;
		// The current reference is passed in, and a null result is stored as it is.
		OutputBlock freeOutputBlock = wiringDiagramKOP.getFreeOutputBlock(getReferencedOutputBlock());
		if (Global.debug && freeOutputBlock == null)
			System.out.println("No referencedOutputBlock set for " + this);
		setReferencedOutputBlock(freeOutputBlock);
		return null;
	}

	@Override
	public void setBinaryValue(boolean binaryValue) {
		// The value is set both on this coil and on the referenced block, so a reference must be
		// set.
		super.setBinaryValue(binaryValue);
		getReferencedOutputBlock().setBinaryValue(binaryValue);
	}

	@Override
	public void setAnalogValue(double analogValue) {
		super.setAnalogValue(analogValue);
		getReferencedOutputBlock().setAnalogValue(analogValue);
	}

	/**
	 * The listener is removed from the old block first, so that renaming it no longer affects this
	 * coil. Null is accepted, and the event is fired even when the reference is unchanged.
	 */
	public void setReferencedOutputBlock(OutputBlock newReferencedOutputBlock) {
		if (fReferencedOutputBlock != null) {
			// unregister
			fReferencedOutputBlock.removeBlockNameChangedListener(this);
		}
		fReferencedOutputBlock = newReferencedOutputBlock;
		if (fReferencedOutputBlock != null) {
			// register listener
			fReferencedOutputBlock.addBlockNameChangedListener(this);
		}
		fireBlockNameChangedEvent();
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Must mirror write: first the inherited data, then the referenced output block.
		fReferencedOutputBlock = (OutputBlock) dr.readStorable();
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fReferencedOutputBlock);
	}

	@Override
	public void blockNameChanged(Block newBlock) {
		// The coil's name comes from the referenced block, so a rename there is passed on as a
		// rename of the coil.
		fireBlockNameChangedEvent();
	}

	@Override
	public boolean isResourceAvailable(WiringDiagram wd) {
		return true;
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		// initialisation
		super.init(interpreter, forceReset);
		if (fReferencedOutputBlock != null) {
			fReferencedOutputBlock.init(interpreter, forceReset);
			// When the referenced block's number string is "M8", its value after init is copied
			// into this coil, and setBinaryValue writes it back to the referenced block.
			if (fReferencedOutputBlock.getNumberString().equals("M8"))
				setBinaryValue(fReferencedOutputBlock.getBinaryValue());
		}
	}

	@Override
	public String getNumberPrefix() {
		if (fReferencedOutputBlock != null)
			return fReferencedOutputBlock.getNumberPrefix();
		return "?";
	}

	@Override
	public int getOutConnectorCount() {
		if (fReferencedOutputBlock != null)
			return fReferencedOutputBlock.getOutConnectorCount();
		// Without a reference, the count is this coil's own connector count, which is 1.
		return fOutConnectors.length;
	}

	@Override
	public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
		boolean result = true;

		// The check runs only if the diagram holds a CoilBlock, possibly this one, with the same
		// number string; otherwise it passes.
		if (!anyMatchedBlock(wd, getNumberString())) {
			return true;
		}

		// get resources
		int[] needResources = ((Logo) wd.getHardware())
				.getSubstitutionBlock(getReferencedOutputBlock()).getMemoryResources(wd.getHardware());

		// get available resources
		int[] freeResources = wd.getFreeResources();
		for (int i = 0; i < needResources.length; i++) {
			if (needResources[i] > freeResources[i]) {
				String s = Language.getString(
						"hardware." + LogoHardwareFactory.getInstance().getResourceNames()[i], "Resource");
				s = Language.getString("error.notAvailable", "% not available", s);
				errorList.add(new ErrorInfo(this, s, wd.getHardware()));
				return false;
			}
		}

		return result;
	}

	/**
	 * Matches only CoilBlock instances, including subclasses, by exact number string.
	 */
	private boolean anyMatchedBlock(WiringDiagram wd, String oldBlockNrString) {
		for (Object b : wd.getBlocks()) {
			if (b instanceof CoilBlock && ((Block) b).getNumberString().equals(oldBlockNrString)) {
				return true;
			}
		}
		return false;
	}
}
