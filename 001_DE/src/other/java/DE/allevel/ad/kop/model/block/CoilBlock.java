/*
 * A ladder-diagram coil that mirrors a referenced output block of the Logo model. It takes its
 * number, prefix and out-connector count from that block and pushes each calculated binary value
 * into it. It listens for name changes on the referenced block and re-fires them as its own event,
 * so anything watching the coil sees renames. The reference is chosen in preInsert from the
 * diagram's free output blocks and is written after the superclass data. Resource checks use the
 * hardware's substitution block for the referenced block rather than the coil itself.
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.ArrayList;

public class CoilBlock extends OutputBlock implements BlockNameChangedListener{
	
	static final long serialVersionUID = 101L;
	private int serializedDataVersion = 1;
	
	/**
	 * Created lazily by getParameter; subclasses fill it with their own parameter type.
	 */
	protected CoilParameter fLadderDiagramCoilParameter = null;
	/**
	 * May be null before preInsert. The number getters then fall back to 1, "?" or the coil's own
	 * connector count.
	 */
	protected OutputBlock fReferencedOutputBlock;
	
	
	public CoilBlock() {
		
		super();
	
	}
	
	public CoilBlock(WiringDiagram wiringDiagram) {
		
		super(wiringDiagram);
		
	}
	
	/**
	 * For an InternMarkerBlock reference, the input is evaluated now and stored in fValue. For any
	 * other reference, the stored fProcessImageValue is returned without evaluating the input.
	 * Either way the result is copied into the referenced block, so a referenced block is
	 * required.
	 */
	public boolean calculateBinaryValue() {
		
		boolean result = false;

		if(getReferencedOutputBlock() instanceof InternMarkerBlock) {

			result = ((BinaryInBlockConnector)getInConnector(0)).calculateBinaryValue();
			fValue = result;
			
		} else {
			
			result = fProcessImageValue;
			
		}
		
		getReferencedOutputBlock().setBinaryValue(result);
		
		return result;
	
	}

	public int[] getMemoryResources(Hardware hardware) {
		
		// All-zero array, one slot per resource name, so the coil itself claims no memory.
		int[] arr = new int[HardwareFactory.getInstance().getResourceNames().length];
		
		return arr;
	
	}

	public ContactBlock getContactBlock(){
		
		ContactBlock result = new ContactBlock();
		result.connectToValueSource(getOutConnector(0));
		
		return result;
	
	}

	protected int getDefaultOrder(){
		
		// Sorts after ContactBlock's 10100 and LadderDiagramBlock's 100.
		return 10300;
	
	}
	
	public int getNumber() {
		
		if(getReferencedOutputBlock() != null) {

			return getReferencedOutputBlock().getNumber();
		
		}
		
		return 1;
	
	}

	public String getNumberString(){
		
		if(fReferencedOutputBlock == null){
			
			return "?";
		
		}
		
		return fReferencedOutputBlock.getNumberString();
	
	}
	
	public int getNumberType(){
		
		return -1;
	
	}
	
	public BlockParameter getParameter(){
		
		if(fLadderDiagramCoilParameter == null){
			
			fLadderDiagramCoilParameter = new CoilParameter(this);
		
		}
	
		return fLadderDiagramCoilParameter;
	
	}
	
	public OutputBlock getReferencedOutputBlock() {
		
		return fReferencedOutputBlock;
	
	}

	/**
	 * The coil never numbers itself, because its number always comes from the referenced block.
	 */
	public void initBlockNumber() {
		// Do nothing
	}
	
	protected void initOutConnectors(){
		
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new BinaryOutBlockConnector(this);
		fOutConnectors[0].setVisible(false);
		// Users cannot wire this connector. Contacts built by getContactBlock attach to it through
		// connectToValueSource.
		fOutConnectors[0].setConnectable(false);
	
	}

	public boolean isNegativ() {
		
		return false;
	
	}
	
	public String preInsert(WiringDiagram wd) {
		
		WiringDiagramKop wiringDiagramKOP = (WiringDiagramKop)wd;
		OutputBlock freeoutputBlock = wiringDiagramKOP.getFreeOutputBlock(getReferencedOutputBlock());
		
		setReferencedOutputBlock(freeoutputBlock);
		
		return null;
	
	}
	
	/**
	 * Removes the listener from the old block before adding it to the new one, so the coil never
	 * listens to two blocks. The event fires even when the new value is null or unchanged.
	 */
	public void setReferencedOutputBlock(OutputBlock newReferencedOutputBlock) {
		
		if(fReferencedOutputBlock != null) {

			fReferencedOutputBlock.removeBlockNameChangedListener(this);
		
		}
		
		fReferencedOutputBlock = newReferencedOutputBlock;
		
		if(newReferencedOutputBlock != null) {

			newReferencedOutputBlock.addBlockNameChangedListener(this);
		
		}
		
		fireBlockNameChangedEvent();
	
	}

	public void read(StorableInput dr) throws IOException {
		
		super.read(dr);
		// Must read in the same order write stores: superclass data first, then the reference. The
		// field is set directly, without registering a name listener.
		fReferencedOutputBlock = (OutputBlock)dr.readStorable();
	
	}
	
	public void write(StorableOutput dw) {
		
		super.write(dw);
		dw.writeStorable(fReferencedOutputBlock);
	
	}

	public void blockNameChanged(Block newBlock) {
		
		fireBlockNameChangedEvent();
	
	}
	
	public boolean isResourceAvailable(WiringDiagram wd) {
		
		return true;
	
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		
		if(fReferencedOutputBlock != null) {

			fReferencedOutputBlock.init(interpreter, forceReset);
			// Copies the referenced block's state after its init, so the coil starts with the same
			// binary value.
			setBinaryValue(fReferencedOutputBlock.getBinaryValue());
		
		}
		
	}
	
	public String getNumberPrefix() {
		
		if(fReferencedOutputBlock != null) {
		return fReferencedOutputBlock.getNumberPrefix();
	}
	
		return "?";
		
	}
	
	public int getOutConnectorCount() {
		
		if(fReferencedOutputBlock != null) {
			
			return fReferencedOutputBlock.getOutConnectorCount();
			
		} else {
			
			return fOutConnectors.length;
			
		}
	
	}
	
	/**
	 * Compares need and supply index by index and stops at the first shortage, recording exactly
	 * one ErrorInfo. Example: need [2,0] and free [1,5] fail at index 0. The free-resource array
	 * must be at least as long as the need array.
	 */
	public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
		
		boolean result = true;
		int[] needResources = ((Logo)wd.getHardware()).getSubstitutionBlock(getReferencedOutputBlock()).getMemoryResources(wd.getHardware());
		int[] freeResources = wd.getFreeResources();
		
		for(int i = 0; i < needResources.length; i ++) {

			if(needResources[i] > freeResources[i]) {
				
				String s = Language.getString("hardware." + LogoHardwareFactory.getInstance().getResourceNames()[i], "Resource");
				// The localized resource name is put into the "% not available" message.
				s = Language.getString("error.notAvailable", "% not available", s);
				errorList.add(new ErrorInfo(this, s, wd.getHardware()));
				
				return false;
			
			}
		
		}
		
		return result;
	
	}
}
