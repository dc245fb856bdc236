/*
 * A ladder-diagram contact whose state comes from another block's out connector, reached through
 * fValueSourceInConnector, which is kept outside fInConnectors. Its binary output is the source
 * value AND the ladder input on connector 0. Number, prefix, postfix and simulation parameter are
 * borrowed from the source's owner. While connected, the contact listens for name changes on that
 * owner and re-fires them. preInsert binds the contact to a contact source block of the KOP
 * diagram, and read and write persist the value-source connector, its linked out connector and the
 * parameter in that order.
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
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactBlock extends LadderDiagramBlock implements BlockNameChangedListener{

	static final long serialVersionUID = 102L;
	private int serializedDataVersion = 1;
	
	protected ContactParameter fLadderDiagramContactParameter = null;
	protected String lastNumberString = "?";
	/**
	 * Created in initInConnectors and added to the list only by getAllInConnectors. Its linked
	 * connector is what getReferencedOutConnector returns.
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
	
	public void blockNameChanged(Block block) {
		
		fireBlockNameChangedEvent();
	
	}
	
	/**
	 * Drops any existing link first so the old owner loses this listener. It then connects,
	 * registers on the new owner and fires a name event. initInConnectors must already have run.
	 */
	public void connectToValueSource(OutBlockConnector outConnector) {
		
		if(fValueSourceInConnector.getLinkedConnector() != null) {
			
			disconnectFromValueSource();
		
		}
		
		fValueSourceInConnector.connect(outConnector);
		fValueSourceInConnector.getLinkedConnector().getOwner().addBlockNameChangedListener(this);
		fireBlockNameChangedEvent();
	
	}

	public void disconnectFromValueSource() {
		
		// Needs an existing connection, because the owner is reached through the linked connector.
		getReferencedOutConnector().getOwner().removeBlockNameChangedListener(this);
		fValueSourceInConnector.disconnect(fValueSourceInConnector.getLinkedConnector());
	
	}
	
	public double calculateAnalogValue() {
		
		return getReferencedOutConnector().calculateAnalogValue();
	
	}
	
	protected boolean calculateBinaryContactValue() {
		
		boolean binaryValue = ((BinaryOutBlockConnector)getReferencedOutConnector()).calculateBinaryValue();
		
		return binaryValue;
	
	}
	
	/**
	 * Reads the source's stored value without evaluating it, unlike calculateBinaryContactValue.
	 */
	public boolean getBinaryContactValue() {
		
		boolean binaryValue = ((BinaryOutBlockConnector)getReferencedOutConnector()).getBinaryValue();
		
		return binaryValue;
	
	}
	
	/**
	 * The input is evaluated before the contact, so both are always computed. Example: source true
	 * and input false yield false.
	 */
	public boolean calculateBinaryValue() {
		
		boolean inputValue = ((BinaryInBlockConnector)getInConnector(0)).calculateBinaryValue();
		
		return calculateBinaryContactValue() && inputValue;
	
	}

	public int getOutConnectorValueType(){
		
		return getReferencedOutConnector().getValueTyp();
	
	}
	
	protected int getDefaultOrder() {
		
		return 10100;
	
	}
	
	public int getNumber() {
		
		// Returns 0 when unconnected, whereas CoilBlock falls back to 1.
		if(getReferencedOutConnector() == null) {
			
			return 0;
			
		}
		
		return getReferencedOutConnector().getOwner().getNumber();
	
	}

	public String getNumberString() {
		
		String numberString = "?";
		
		if(getReferencedOutConnector() != null) {
		
			numberString = getReferencedOutConnector().getOwner().getNumberString();
			
		}
		
		return numberString;
	
	}
	
	public String getNumberPrefix() {
		
		String numberString = "?";
		
		if(getReferencedOutConnector() != null) {
		
			numberString = getReferencedOutConnector().getOwner().getNumberPrefix();
			
		}
		
		return numberString;
	
	}
	
	public String getNumberPostfix() {
		
		// An unconnected postfix is empty, while the number string and prefix fall back to "?".
		String numberString = "";
		
		if(getReferencedOutConnector() != null) {
		
			numberString = getReferencedOutConnector().getOwner().getNumberPostfix();
			
		}
		
		return numberString;
	
	}

	public BlockParameter getParameter(){
		if(fLadderDiagramContactParameter == null){
			
			fLadderDiagramContactParameter = new ContactParameter(this);
		
		}
		
		return fLadderDiagramContactParameter;
	
	}
	
	public OutBlockConnector getReferencedOutConnector() {
		
		if(fValueSourceInConnector != null) {
		
			return fValueSourceInConnector.getLinkedConnector();
		
		}
		return null;
	
	}

	public void initInConnectors() {
		
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, false,"1");
		// Value-source connector labelled "value", separate from the ladder input "1" above.
		fValueSourceInConnector = new BinaryInBlockConnector(this, false,"value");
	
	}

	public boolean isNegativ() {
		
		return false;
	
	}
	
	/**
	 * When unconnected, it connects to the source named "I1" and copies the resulting number
	 * string into the parameter. When connected, it looks up the source by its current number
	 * string, such as "Q3", and reconnects only if the diagram returns a block; otherwise the
	 * existing link stays.
	 */
	public String preInsert(WiringDiagram wd) {
		
		String inputBlockName = "I1";
		OutBlockConnector referencedOutConnector = getReferencedOutConnector();

		if(referencedOutConnector == null) {
		
			connectToValueSource(((WiringDiagramKop)wd).getContactSourceBlock(inputBlockName).getOutConnector(0));
			getParameter().setBlockNumberString(getNumberString());
			
		} else {
			
			inputBlockName = referencedOutConnector.getOwner().getNumberString();
			Block contactInputBlock = ((WiringDiagramKop)wd).getContactSourceBlock(inputBlockName);
			
			if(contactInputBlock != null){
				
			connectToValueSource(contactInputBlock.getOutConnector(0));
			
			}
		}
		
		return null;
	
	}
	
	/**
	 * Reads in the order write stores. Connecting directly on the connector skips
	 * connectToValueSource, so no name listener is registered and no event fires on load.
	 */
	public void read(StorableInput dr) throws IOException {
		
		super.read(dr);
		fValueSourceInConnector = (InBlockConnector)dr.readStorable();
		fValueSourceInConnector.connect((OutBlockConnector)dr.readStorable());
		fLadderDiagramContactParameter = (ContactParameter)dr.readStorable();
	
	}
	
	public void write(StorableOutput dw) {
		
		super.write(dw);
		dw.writeStorable(fValueSourceInConnector);
		// Stores the linked out connector separately, so read can restore the link after restoring
		// the connector.
		dw.writeStorable(fValueSourceInConnector.getLinkedConnector());
		dw.writeStorable(fLadderDiagramContactParameter);
	
	}

	public SimulationParameter getSimulationParameter() {
		
		if(getReferencedOutConnector() != null) {

			return getReferencedOutConnector().getOwner().getSimulationParameter();
		
		} else {
			
			return null;
			
		}
		
	}
	
	public String getToolTipText() {
		
		String tooltip = super.getToolTipText();
		
		return tooltip;
	
	}

	/**
	 * Initialises this block first and then the source's owner, which requires a connection.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		
		super.init(interpreter, forceReset);
		getReferencedOutConnector().getOwner().init(interpreter, forceReset);
	
	}
	
	public List getAllInConnectors() {
		
		// A copy, so adding the value-source connector leaves the superclass list untouched.
		List allInConnectors = new ArrayList(super.getAllInConnectors());
		allInConnectors.add(fValueSourceInConnector);
		
		return allInConnectors;
		
	}
	
}
