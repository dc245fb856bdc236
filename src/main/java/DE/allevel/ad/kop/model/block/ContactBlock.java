/*
 * A binary contact for the ladder diagram that reads another block's state through a hidden
 * value-source in connector linked to that block's out connector. Its number, prefix, postfix and
 * simulation parameter are all taken from that source. The output is the source value ANDed with
 * rung input 0. connectToValueSource keeps the rename-listener registration in step with the
 * current source. preInsert binds the contact to a diagram block by name, with "I1" as the
 * default, and persistence writes the connector, its linked out connector and the parameter after
 * the inherited data.
 */
package DE.allevel.ad.kop.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.kop.model.ContactParameter;
import DE.allevel.ad.kop.model.LadderDiagramBlock;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockNameChangedListener;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactBlock extends LadderDiagramBlock implements BlockNameChangedListener {

	static final long serialVersionUID = 102;
	private int serializedDataVersion = 1;

	protected ContactParameter fLadderDiagramContactParameter = null;

	protected String lastNumberString = "?";

	/**
	 * This connector is not part of fInConnectors, and getAllInConnectors appends it separately.
	 */
	protected InBlockConnector fValueSourceInConnector;

	public ContactBlock() {
		super();
	}

	public ContactBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	public ContactBlock(WiringDiagram wiringDiagram, Block block) {
		super(wiringDiagram);
		connectToValueSource(block.getOutConnector(0));
	}

	@Override
	public void blockNameChanged(Block block) {
		fireBlockNameChangedEvent();
	}

	/**
	 * Needs fValueSourceInConnector, which initInConnectors creates, and a non-null outConnector.
	 * Any existing link is dropped first so that the old source stops notifying this contact, then
	 * the new source is registered and a rename event is fired.
	 */
	public void connectToValueSource(OutBlockConnector outConnector) {
		// connect the value source in block connector of the contact block
		if (fValueSourceInConnector.getLinkedConnector() != null)
			disconnectFromValueSource();
		fValueSourceInConnector.connect(outConnector);
		fValueSourceInConnector.getLinkedConnector().getOwner().addBlockNameChangedListener(this);
		fireBlockNameChangedEvent();
	}

	public void disconnectFromValueSource() {
		// Needs a linked source, because its owner is dereferenced before disconnecting.
		getReferencedOutConnector().getOwner().removeBlockNameChangedListener(this);
		fValueSourceInConnector.disconnect(fValueSourceInConnector.getLinkedConnector());
	}

	@Override
	public double calculateAnalogValue() {
		return getReferencedOutConnector().calculateAnalogValue();
	}

	protected boolean calculateBinaryContactValue() {
		// The source must be a binary out connector, otherwise the cast fails.
		return ((BinaryOutBlockConnector) getReferencedOutConnector()).calculateBinaryValue();
	}

	public boolean getBinaryContactValue() {
		return ((BinaryOutBlockConnector) getReferencedOutConnector()).getBinaryValue();
	}

	@Override
	public boolean calculateBinaryValue() {
		// The input is evaluated first, so both sides are always computed. Example: input true and
		// source false gives false.
		boolean inputValue = ((BinaryInBlockConnector) getInConnector(0)).calculateBinaryValue();
		return (calculateBinaryContactValue() && inputValue);
	}

	@Override
	public int getOutConnectorValueType() {
		// The value type follows the source connector, so an unlinked contact throws here.
		return getReferencedOutConnector().getValueTyp();
	}

	@Override
	protected int getDefaultOrder() {
		return 10100;
	}

	@Override
	public int getNumber() {
		// Returns 0 when unlinked, while the string getters return "?" or an empty postfix.
		if (getReferencedOutConnector() == null)
			return 0;
		return getReferencedOutConnector().getOwner().getNumber();
	}

	@Override
	public String getNumberString() {
		String numberString = "?";
		if (getReferencedOutConnector() != null)
			numberString = getReferencedOutConnector().getOwner().getNumberString();
		return numberString;
	}

	@Override
	public String getNumberPrefix() {
		String numberString = "?";
		if (getReferencedOutConnector() != null)
			numberString = getReferencedOutConnector().getOwner().getNumberPrefix();
		return numberString;
	}

	@Override
	public String getNumberPostfix() {
		String numberString = "";
		if (getReferencedOutConnector() != null)
			numberString = getReferencedOutConnector().getOwner().getNumberPostfix();
		return numberString;
	}

	@Override
	public BlockParameter getParameter() {
		if (fLadderDiagramContactParameter == null) {
			fLadderDiagramContactParameter = new ContactParameter(this);
		}
		return fLadderDiagramContactParameter;
	}

	public OutBlockConnector getReferencedOutConnector() {
		if (fValueSourceInConnector != null)
			return fValueSourceInConnector.getLinkedConnector();
		return null;
	}

	@Override
	public void initInConnectors() {
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
		// Index 0 is the rung input. The value-source connector is a separate binary connector.
		fValueSourceInConnector = new BinaryInBlockConnector(this, false, "value");
	}

	public boolean isNegativ() {
		return false;
	}

	@Override
	public String preInsert(WiringDiagram wd) {
		// is executed before inserting a block into the wiring diagram
		String inputBlockName = "I1";
		OutBlockConnector referencedOutConnector = getReferencedOutConnector();
		// With no source, the contact links to the block found under "I1" and copies its derived
		// number string into the parameter. This assumes the lookup finds a block.
		if (referencedOutConnector == null) {
			connectToValueSource(((WiringDiagramKop) wd).getContactSourceBlock(inputBlockName).getOutConnector(0));
			getParameter().setBlockNumberString(this.getNumberString());
		} else {
			// With a source, the contact rebinds to the diagram block that has the same number
			// string and carries over simulation parameters. If that lookup finds nothing, the
			// existing link is kept.
			Block referencedBlock = referencedOutConnector.getOwner();
			inputBlockName = referencedBlock.getNumberString();
			Block contactInputBlock = ((WiringDiagramKop) wd).getContactSourceBlock(inputBlockName);
			if (contactInputBlock != null) {
				connectToValueSource(contactInputBlock.getOutConnector(0));
				SimulationParameter oldSimParam = referencedBlock.getSimulationParameter();
				SimulationParameter newSimParam = contactInputBlock.getSimulationParameter();
				if (null != newSimParam && null != oldSimParam) {
					newSimParam.replaceParameters(oldSimParam);
				}
			}
		}
		return null;
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		// read own and inherited stored block parameters
		super.read(dr);
		// The read order must match write: connector, then linked out connector, then parameter.
		// The link is restored with connect directly, not through connectToValueSource.
		fValueSourceInConnector = (InBlockConnector) dr.readStorable();
		fValueSourceInConnector.connect((OutBlockConnector) dr.readStorable());
		fLadderDiagramContactParameter = (ContactParameter) dr.readStorable();
	}

	@Override
	public void write(StorableOutput dw) {
		// write own and inherited stored block parameters
		super.write(dw);
		dw.writeStorable(fValueSourceInConnector);
		dw.writeStorable(fValueSourceInConnector.getLinkedConnector());
		dw.writeStorable(fLadderDiagramContactParameter);
	}

	@Override
	public SimulationParameter getSimulationParameter() {
		// get simulation parameter
		if (getReferencedOutConnector() != null)
			return getReferencedOutConnector().getOwner().getSimulationParameter();
		return null;
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		// initialize this block and the referenced source block
		super.init(interpreter, forceReset);
		// Initializes both this block and the source, so a linked source is required.
		getReferencedOutConnector().getOwner().init(interpreter, forceReset);
	}

	@Override
	public List getAllInConnectors() {
		// inherited in block connectors plus the value source connector
		List allInConnectors = new ArrayList(super.getAllInConnectors());
		// The inherited list is copied, and the value-source connector is appended last.
		allInConnectors.add(fValueSourceInConnector);
		return allInConnectors;
	}

	@Override
	public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
		// A contact claims no hardware resources.
		return true;
	}

	@Override
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		// forward the event to the referenced source block
		super.hardwareChanged(hardwareChangedEvent);
		// The event is forwarded only when a source is linked.
		if (getReferencedOutConnector() != null) {
			getReferencedOutConnector().getOwner().hardwareChanged(hardwareChangedEvent);
		}
	}
}
