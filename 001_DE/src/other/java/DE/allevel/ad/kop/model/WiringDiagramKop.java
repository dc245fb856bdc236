/*
 * Ladder-diagram (KOP) wiring diagram built on WiringDiagram. It offers the blocks a contact may
 * read and the outputs a coil may drive. The candidate lists come from hardware resource counts
 * and from free numbers reported by a FUP diagram, which a lazily created CompilerKopToFup
 * produces from this diagram. Resource, stack-depth and hardware-suitability queries are forwarded
 * to that FUP diagram. Rightward and backward walks over linked connectors detect feedback loops
 * and blocks no output uses. The transient candidate caches are rebuilt on demand and cleared by
 * setHardware, which also rebinds existing contacts and coils to the new hardware's blocks.
 */
package DE.allevel.ad.kop.model;

import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerKopToFup;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.pdraw.standard.UsedResourcesChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WiringDiagramKop extends WiringDiagram implements Serializable {

	private int serializedDataVersion = 1;


	/**
	 * Created on first use by getFupCompiler; being transient, it is null again after
	 * deserialization and rebuilt on the next call.
	 */
	private transient CompilerKopToFup fFupCompiler = null;
	/**
	 * The binary input, binary output and analog input caches are rebuilt lazily and reset by
	 * setHardware; the constants cache is never reset because HIGH and LOW do not depend on
	 * hardware.
	 */
	protected transient List fAvailableBinaryInputs;
	protected transient List fAvailableBinaryOutputs;
	protected transient List fAvailableAnalogInputs;
	protected transient List fAvailableConstants;
	/**
	 * Not transient, so the same power rail instance survives serialization; getOpenBlocks relies
	 * on this identity to drop it from its result.
	 */
	private Block fLeftPowerRailBlock;
	static final long serialVersionUID = 1L;

	/**
	 * Passing null makes the other constructor fall back to the factory's default hardware.
	 */
	public WiringDiagramKop() {
		this(null);
	}

	public WiringDiagramKop(Hardware hardware) {
		if (hardware == null) {
			hardware = HardwareFactory.getInstance().createInstance();
		}
		// setHardware also clears the caches and remaps contacts and coils; on a new diagram there
		// are no blocks yet, so only the hardware is set.
		setHardware(hardware);
	}

	public void addUsedResourcesChangedListenerOLD(UsedResourcesChangedListener urcl) {
		getFup().addUsedResourcesChangedListener(urcl);
	}

	/**
	 * Collects every block reachable to the right of the input's owner, output coils included. If
	 * the output's owner is among them, the new link would close a loop. Example: A feeds B;
	 * linking B's output to A's input gives rightBlocks [A, B, …], which contains B, so the result
	 * is false.
	 */
	public boolean canConnectWithoutRecursion(OutBlockConnector outConnector, InBlockConnector inConnector) {
		List rightBlocks = getRightBlocksUntilOutput(inConnector.getOwner(), true);

		if (rightBlocks.contains(outConnector.getOwner())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The FUP diagram's own hardware supplies the hardware compiler, while hw is the target passed
	 * on to it.
	 */
	public void compile(Hardware hw) {
		WiringDiagram wd = getFup();
		wd.getHardware().getCompilerToHardware().compile(wd, hw);

	}

	/**
	 * Adds the outputs of all available binary input blocks to the superclass list, so inputs that
	 * only exist as contact sources can also be wired.
	 */
	public Vector getAllOutConnectors() {
		Vector outConnectors = super.getAllOutConnectors();
		Iterator i = getAvailableBinaryInputBlocks().iterator();
		Block block = null;
		OutBlockConnector[] outBlockConnectors = null;
		while (i.hasNext()) {
			block = (Block) i.next();
			outBlockConnectors = block.getOutConnectors();
			for (int j = 0; j < outBlockConnectors.length; j++) {
				outConnectors.add(block.getOutConnector(j));
			}
		}
		return outConnectors;
	}

	/**
	 * The count check keeps getInConnector(0) from being asked on contacts that have no input at
	 * all.
	 */
	public List getNotConnectedContacts() {
		List notConnectedContacts = new ArrayList();
		Enumeration blocks = getBlocks().elements();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();
			if ((block instanceof ContactBlock || block instanceof NegativContactBlock)
					&& block.getInConnectorCount() > 0 && !block.getInConnector(0).isConnected()) {
				notConnectedContacts.add(block);
			}
		}
		return notConnectedContacts;
	}

	public List getAvailableBinaryCoilBlocks(Block block) {
		return getFreeBinaryOutputBlocks(block);
	}

	public List getAvailableAnalogCoilBlocks(Block block) {
		return getFreeAnalogOutputBlocks(block);
	}

	/**
	 * Union of the hardware inputs, the HIGH/LOW constants, and placed right terminals that have
	 * an output and match the signal type of the block's first input. Right terminals downstream
	 * of the block are removed afterwards so a contact cannot read a coil it feeds itself.
	 */
	public List getAvailableBinaryContactSourceBlocks(Block block) {
		List binaryContactBlocks = new ArrayList();
		binaryContactBlocks.addAll(getAvailableBinaryInputBlocks());
		binaryContactBlocks.addAll(getAvailableConstantBlocks());
		List usedRightTerminals = getUsedRightTerminals(block.getInConnector(0));
		Iterator i = usedRightTerminals.iterator();
		while (i.hasNext()) {
			Block rightTerminal = (Block) i.next();
			if (rightTerminal.getOutConnectorCount() > 0) {
				binaryContactBlocks.add(rightTerminal);
			}
		}

		if (block != null)

			binaryContactBlocks.removeAll(getNotAllowedContactBlocks(block));

		return binaryContactBlocks;
	}

	/**
	 * Signal type is not filtered here (null is passed); instead a placed right terminal is kept
	 * only when its first output is an AnalogOutBlockConnector.
	 */
	public List getAvailableAnalogContactSourceBlocks(Block block) {
		List analogContactBlocks = new ArrayList();
		analogContactBlocks.addAll(getAvailableAnalogInputBlocks());
		List analogRightTerminals = new ArrayList(10);

		Iterator rightTerminals = getUsedRightTerminals(null).iterator();
		while (rightTerminals.hasNext()) {
			Block rightTerminal = (Block) rightTerminals.next();
			if (rightTerminal.getOutConnector(0) instanceof AnalogOutBlockConnector) {
				analogRightTerminals.add(rightTerminal);
			}
		}
		analogContactBlocks.addAll(analogRightTerminals);
		return analogContactBlocks;
	}

	/**
	 * Only the length of the resource array is used: a length of 4 yields analog inputs numbered 1
	 * to 4. Each is replaced by a placed block with the same number string, if there is one.
	 */
	protected List getAvailableAnalogInputBlocks() {
		if (fAvailableAnalogInputs == null) {
			fAvailableAnalogInputs = new ArrayList();
			int[] maxAnalogInputNumbers = getNumberResource(11);
			if (maxAnalogInputNumbers != null) {
				for (int i = 0; i < maxAnalogInputNumbers.length; i++) {
					AnalogInputBlock inputBlock = new AnalogInputBlock(this);
					inputBlock.setNumber(i + 1);
					fAvailableAnalogInputs.add(getInputBlock(inputBlock));
				}
			}
		}
		return fAvailableAnalogInputs;
	}


	/**
	 * Builds fresh candidates from the free numbers the FUP diagram reports for each number pool,
	 * in a fixed order: outputs, ASi outputs, markers, then virtual outputs and an intern marker
	 * when allowed. Unlike getAvailableBinaryOutputBlocks, the result is not cached and numbers
	 * already in use are left out.
	 */
	protected List getFreeBinaryOutputBlocks(Block coilBlock) {
		int[] outputNumbers = getFreeNumbers(7);
		int[] asiOutputNumbers = getFreeNumbers(9);
		int[] markerNumbers = getFreeNumbers(10);

		int[] virtualOutputNumbers = getFreeNumbers(20);
		List freeBinaryOutputs = new ArrayList();
		for (int i = 0; i < outputNumbers.length; i++) {
			OutputBlock outputBlock = new OutputBlock(this);
			outputBlock.setNumber(outputNumbers[i]);
			freeBinaryOutputs.add(getOutputBlock(outputBlock));
		}
		for (int i = 0; i < asiOutputNumbers.length; i++) {
			OutputBlock outputBlock = new AsiOutputBlock(this);
			outputBlock.setNumber(asiOutputNumbers[i]);
			freeBinaryOutputs.add(getOutputBlock(outputBlock));
		}
		for (int i = 0; i < markerNumbers.length; i++) {
			OutputBlock outputBlock = new MarkerBlock(this);
			outputBlock.setNumber(markerNumbers[i]);
			freeBinaryOutputs.add(getOutputBlock(outputBlock));
		}
		// Virtual outputs are offered only when the coil is null, has no outputs, or its first
		// output drives nothing.
		if ((coilBlock == null) || (coilBlock.getOutConnectorCount() == 0) || (coilBlock.getOutConnector(0).getLinkedConnectorsCount() == 0)) {
			for (int i = 0; i < virtualOutputNumbers.length; i++) {
				VirtualOutputBlock virtualOutputBlock = new VirtualOutputBlock(this);
				virtualOutputBlock.setNumber(virtualOutputNumbers[i]);
				freeBinaryOutputs.add(getOutputBlock(virtualOutputBlock));
			}
		}

		// The intern marker is offered only when the coil cannot reach itself through its own
		// successors. Example: coil C feeds contact X, which feeds C again; the walk from X
		// contains C, so no marker is added.
		if (coilBlock != null) {
			List rightBlocks = new ArrayList();
			InBlockConnectorEnumeration inConnectors = coilBlock.getOutConnector(0).getLinkedConnectors();
			while (inConnectors.hasMoreElements()) {
				rightBlocks.addAll(getRightBlocksUntilOutput(inConnectors.nextElement().getOwner(), true));
			}
			if (!rightBlocks.contains(coilBlock)) {
				freeBinaryOutputs.add(getFreeInternMarkerBlock(new InternMarkerBlock()));
			}
		} else {
			// With no coil given, an unnumbered intern marker is always appended, so the list is
			// never empty.
			freeBinaryOutputs.add(new InternMarkerBlock());
		}
		return freeBinaryOutputs;
	}

	/**
	 * Same scheme as the binary case for the analog output and analog marker pools, with no
	 * virtual or intern-marker entries.
	 */
	protected List getFreeAnalogOutputBlocks(Block coilBlock) {
		int[] outputNumbers = getFreeNumbers(13);
		int[] markerNumbers = getFreeNumbers(16);
		List freeAnalogOutputs = new ArrayList();
		for (int i = 0; i < outputNumbers.length; i++) {
			OutputBlock outputBlock = new AnalogOutputBlock(this);
			outputBlock.setNumber(outputNumbers[i]);
			freeAnalogOutputs.add(getOutputBlock(outputBlock));
		}
		for (int i = 0; i < markerNumbers.length; i++) {
			OutputBlock outputBlock = new AnalogMarkerBlock(this);
			outputBlock.setNumber(markerNumbers[i]);
			freeAnalogOutputs.add(getOutputBlock(outputBlock));
		}
		return freeAnalogOutputs;
	}

	/**
	 * Counts come from getMaxResource and numbers run from 1 to each count. For example, a maximum
	 * of 8 inputs yields I1 to I8 before the ASi, key and shift-register inputs are appended.
	 */
	protected List getAvailableBinaryInputBlocks() {
		if (fAvailableBinaryInputs == null) {
			int maxInputNumbers = getHardware().getMaxResource(6);
			int maxAsiInputNumbers = getHardware().getMaxResource(8);
			int maxKeyInputNumbers = getHardware().getMaxResource(17);
			int maxShiftInputNumbers = getHardware().getMaxResource(19);
			fAvailableBinaryInputs = new ArrayList();
			for (int i = 0; i < maxInputNumbers; i++) {
				InputBlock inputBlock = new InputBlock(this);
				inputBlock.setNumber(i + 1);
				fAvailableBinaryInputs.add(getInputBlock(inputBlock));
			}
			for (int i = 0; i < maxAsiInputNumbers; i++) {
				InputBlock inputBlock = new AsiInputBlock(this);
				inputBlock.setNumber(i + 1);
				fAvailableBinaryInputs.add(getInputBlock(inputBlock));
			}
			for (int i = 0; i < maxKeyInputNumbers; i++) {
				KeyInputBlock keyInputBlock = new KeyInputBlock(this);
				keyInputBlock.setNumber(i + 1);
				fAvailableBinaryInputs.add(getInputBlock(keyInputBlock));
			}
			for (int i = 0; i < maxShiftInputNumbers; i++) {
				ShiftRegisterInputBlock shiftRegisterInputBlock = new ShiftRegisterInputBlock(this);
				shiftRegisterInputBlock.setNumber(i + 1);
				fAvailableBinaryInputs.add(getInputBlock(shiftRegisterInputBlock));
			}
		}
		return fAvailableBinaryInputs;
	}

	public Block getLeftPowerRailBlock() {
		if (fLeftPowerRailBlock == null) {
			fLeftPowerRailBlock = new LeftPowerRailBlock();
		}
		return fLeftPowerRailBlock;
	}

	/**
	 * Lists every output, ASi output and marker the hardware has, numbered 1 to the array length,
	 * used or not. A null resource array contributes nothing.
	 */
	protected List getAvailableBinaryOutputBlocks() {
		if (fAvailableBinaryOutputs == null) {
			int[] outputNumbers = getNumberResource(7);
			int[] asiOutputNumbers = getNumberResource(9);
			int[] markerNumbers = getNumberResource(10);

			fAvailableBinaryOutputs = new ArrayList();
			if (outputNumbers != null) {
				for (int i = 0; i < outputNumbers.length; i++) {
					OutputBlock outputBlock = new OutputBlock(this);
					outputBlock.setNumber(i + 1);
					fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
				}
			}
			if (asiOutputNumbers != null) {
				for (int i = 0; i < asiOutputNumbers.length; i++) {
					OutputBlock outputBlock = new AsiOutputBlock(this);
					outputBlock.setNumber(i + 1);
					fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
				}
			}
			if (markerNumbers != null) {
				for (int i = 0; i < markerNumbers.length; i++) {
					OutputBlock outputBlock = new MarkerBlock(this);
					outputBlock.setNumber(i + 1);
					fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
				}
			}
		}
		return fAvailableBinaryOutputs;
	}


	/**
	 * Linear search by number string over all binary outputs; returns null when none matches.
	 * setHardware uses it to find a coil's new target.
	 */
	public OutputBlock getBinaryOutputBlock(String name) {
		Iterator outputBlocks = getAvailableBinaryOutputBlocks().iterator();
		OutputBlock outputBlock = null;
		while (outputBlocks.hasNext()) {
			outputBlock = (OutputBlock) outputBlocks.next();
			if (outputBlock.getNumberString().equals(name)) {
				return outputBlock;
			}
		}
		return null;
	}

	public Vector[] getAvailableBlocks() {
		return getProgrammingLanguage().getAvailableBlocks(getHardware());
	}

	/**
	 * The same two instances are returned on every call, so identity comparisons against these
	 * constants stay stable.
	 */
	public List getAvailableConstantBlocks() {
		if (fAvailableConstants == null) {
			fAvailableConstants = new ArrayList(2);
			fAvailableConstants.add(new HighBlock(this));
			fAvailableConstants.add(new LowBlock(this));
		}
		return fAvailableConstants;
	}

	public Block[] getCopyOfBlocks() {
		return getFup().getCopyOfBlocks();
	}

	/**
	 * Binary sources are computed for a new NotBlock, which belongs to no diagram, then the analog
	 * sources are appended. The first block whose number string matches is returned, otherwise
	 * null.
	 */
	public Block getContactSourceBlock(String blockName) {
		List inputBlocks = new ArrayList(getAvailableBinaryContactSourceBlocks(new NotBlock()));
		inputBlocks.addAll(getAvailableAnalogContactSourceBlocks(null));
		Block block = null;
		Iterator e = inputBlocks.iterator();
		while (e.hasNext()) {
			block = (Block) e.next();
			if (block.getNumberString().equals(blockName)) {
				return block;
			}
		}
		return null;
	}

	/**
	 * Gathers the numbers of intern markers referenced by coils, then counts upward from the
	 * preferred number until it finds one not in use. Example: with {1, 2, 4} in use, preferring 1
	 * gives 3 and preferring 5 gives 5. Lower gaps below the preferred number are never reused.
	 */
	public int getFreeInternMarkerNumber(int preferredNumber) {
		Enumeration blocks = fBlockVector.elements();
		List usedNumbers = new ArrayList();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();
			if (block instanceof CoilBlock) {
				CoilBlock coilBlock = (CoilBlock) block;
				if (coilBlock.getReferencedOutputBlock() instanceof InternMarkerBlock) {
					usedNumbers.add(new Integer(coilBlock.getReferencedOutputBlock().getNumber()));
				}
			}
		}
		while (usedNumbers.contains(new Integer(preferredNumber))) {
			preferredNumber++;
		}
		return preferredNumber;
	}

	public int[] getFreeNumbers(int type) {
		return getFup().getFreeNumbers(type);
	}

	/**
	 * Takes the first candidate in pool order. Because the intern marker is always appended when
	 * the coil is null, this returns an intern marker when every numbered pool is exhausted.
	 */
	public OutputBlock getFreeOutputBlock() {
		List availableBinaryOutputBlocks = getFreeBinaryOutputBlocks(null);
		if (availableBinaryOutputBlocks.size() == 0) {
			return null;
		}
		OutputBlock block = (OutputBlock) availableBinaryOutputBlocks.get(0);
		return block;
	}

	/**
	 * An intern-marker preference is renumbered in place. Otherwise the first free block whose
	 * number string equals the preferred one is returned; a null preference takes the first
	 * candidate, and no match falls back to getFreeOutputBlock.
	 */
	public OutputBlock getFreeOutputBlock(OutputBlock preferredBlock) {
		if (preferredBlock instanceof InternMarkerBlock) {
			return getFreeInternMarkerBlock((InternMarkerBlock) preferredBlock);
		}
		List freeBinaryOutputBlocks = getFreeBinaryOutputBlocks(null);
		OutputBlock block = getFreeOutputBlock();
		Iterator outputBlocks = freeBinaryOutputBlocks.iterator();
		OutputBlock outputBlock = null;
		while (outputBlocks.hasNext()) {
			outputBlock = (OutputBlock) outputBlocks.next();
			if (preferredBlock == null || outputBlock.getNumberString().equals(preferredBlock.getNumberString())) {
				block = outputBlock;
				break;
			}
		}
		freeBinaryOutputBlocks.remove(block);
		return block;
	}

	/**
	 * Returns the free analog output matching the preferred number string, otherwise the first
	 * free one. Returns null when no analog output is free.
	 */
	public OutputBlock getFreeAnalogOutputBlock(OutputBlock preferredBlock) {
		List freeAnalogOutputBlocks = getFreeAnalogOutputBlocks(null);
		OutputBlock block = null;
		Iterator outputBlocks = freeAnalogOutputBlocks.iterator();
		OutputBlock outputBlock = null;
		while (outputBlocks.hasNext()) {
			outputBlock = (OutputBlock) outputBlocks.next();
			if (preferredBlock == null || outputBlock.getNumberString().equals(preferredBlock.getNumberString())) {
				block = outputBlock;
				break;
			}
		}
		if (block == null && freeAnalogOutputBlocks.size() > 0) {
			block = (OutputBlock) freeAnalogOutputBlocks.get(0);
		}
		freeAnalogOutputBlocks.remove(block);
		return block;
	}

	/**
	 * Mutates and returns the given block, or a new one when null, giving it the nearest free
	 * number at or above its current number.
	 */
	public InternMarkerBlock getFreeInternMarkerBlock(InternMarkerBlock preferredInternMarkerBlock) {
		if (preferredInternMarkerBlock == null) {
			preferredInternMarkerBlock = new InternMarkerBlock();
		}
		preferredInternMarkerBlock.setNumber(getFreeInternMarkerNumber(preferredInternMarkerBlock.getNumber()));
		return preferredInternMarkerBlock;
	}

	public int[] getFreeResources() {
		return getFup().getFreeResources();
	}

	/**
	 * Each call asks the compiler for the FUP diagram; a CompilerException is printed to standard
	 * output and null is returned.
	 */
	public WiringDiagram getFup() {
		WiringDiagram wiringDiagram = null;
		try {
			wiringDiagram = getFupCompiler().getFup();
		} catch (CompilerException ce) {
			System.out.println(ce.getMessage());
		}
		return wiringDiagram;
	}

	public CompilerKopToFup getFupCompiler() {
		if (fFupCompiler == null) {
			fFupCompiler = new CompilerKopToFup(this);
		}
		return fFupCompiler;
	}

	/**
	 * Blocks the language does not know are rejected first. Ladder blocks then need a contact
	 * source with the same number string on this diagram, coils always pass, and every other block
	 * decides for itself against the hardware. Each rejection adds an ErrorInfo to errorList with
	 * its message key.
	 */
	protected boolean isBlockAvailable(Block block, Hardware hardware, ArrayList errorList) {
		if (getProgrammingLanguage().isBlockAvailable(block, hardware)) {

			if (block instanceof LadderDiagramBlock) {
				if (getContactSourceBlock(block.getNumberString()) == null) {
					errorList.add(new ErrorInfo(block, "error.notAvailable", hardware));
					return false;
				}
				return true;
			}

			if (block instanceof CoilBlock) {
				return true;
			}

			return block.isAvailable(hardware, null);
		} else {
			errorList.add(new ErrorInfo(block, "error.convert.block.unknownBlock", hardware));
			return false;
		}
	}

	/**
	 * Returns the placed block that carries the searched number string: a right terminal is
	 * returned as is, and any other match is treated as a ContactBlock and resolved to the owner
	 * of its source. With no match, the unplaced searched block is returned.
	 */
	private Block getInputBlock(Block searchedBlock) {
		Enumeration e = getBlocks().elements();
		Block block = null;
		while (e.hasMoreElements()) {
			block = (Block) e.nextElement();
			if (block.getNumberString().equals(searchedBlock.getNumberString())) {
				if (isRightTerminal(block)) {
					return block;
				} else {
					return ((ContactBlock) block).getReferencedOutConnector().getOwner();
				}
			}
		}
		return searchedBlock;
	}

	/**
	 * Distinct InputBlock owners referenced by placed contacts, each listed once even if several
	 * contacts read it.
	 */
	public Vector getInputBlocks() {
		Vector inputBlocks = new Vector();
		Enumeration blockEnum = getBlocks().elements();
		Block block = null;
		while (blockEnum.hasMoreElements()) {
			block = (Block) blockEnum.nextElement();
			if (block instanceof ContactBlock && ((ContactBlock) block).getReferencedOutConnector().getOwner() instanceof InputBlock && !inputBlocks.contains(((ContactBlock) block).getReferencedOutConnector().getOwner())) {
				inputBlocks.add(((ContactBlock) block).getReferencedOutConnector().getOwner());

			}
		}
		return inputBlocks;
	}

	/**
	 * Reduces the FUP diagram's array to its first and last element when it has two or more
	 * entries.
	 */
	public Block[] getMaxStackDepthBlocks() {
		Block[] arr = getFup().getMaxStackDepthBlocks();
		if (arr.length < 2) {
			return arr;
		}
		Block[] result = new Block[2];
		result[0] = arr[0];
		result[1] = arr[arr.length - 1];
		return result;
	}

	/**
	 * Right terminals found while walking right from the block, stopping before output coils,
	 * which are excluded because includeOutput is false.
	 */
	public List getNotAllowedContactBlocks(Block block) {
		List notAllowedBlocks = new ArrayList();
		Iterator rightBlocks = getRightBlocksUntilOutput(block, false).iterator();
		Block currentBlock = null;
		while (rightBlocks.hasNext()) {
			block = (Block) rightBlocks.next();
			if (isRightTerminal(block)) {
				notAllowedBlocks.add(block);
			}
		}
		return notAllowedBlocks;
	}

	/**
	 * Returns its argument unchanged, so output candidates are always new blocks and never placed
	 * ones.
	 */
	private Block getOutputBlock(Block searchedBlock) {
		return searchedBlock;
	}

	/**
	 * Every element from the superclass is cast to CoilBlock. Coils targeting intern markers are
	 * always dropped; coils targeting virtual outputs are dropped unless the flag asks for them.
	 */
	protected Vector getOutputBlocks(boolean virtualOutputsIncluded) {
		Enumeration outputBlocks = super.getOutputBlocks().elements();
		Vector outputBlocksWithoutInternalMarker = new Vector();
		CoilBlock block = null;
		while (outputBlocks.hasMoreElements()) {
			block = (CoilBlock) outputBlocks.nextElement();
			if (!(block.getReferencedOutputBlock() instanceof InternMarkerBlock) && (virtualOutputsIncluded || !(block.getReferencedOutputBlock() instanceof VirtualOutputBlock))) {
				outputBlocksWithoutInternalMarker.addElement(block);
			}

		}
		return outputBlocksWithoutInternalMarker;
	}

	/**
	 * The public view leaves out virtual outputs as well as intern markers.
	 */
	public Vector getOutputBlocks() {
		return getOutputBlocks(false);
	}

	public String getResourceInfo() {
		return getFup().getResourceInfo();
	}

	/**
	 * Depth-first walk to the right, filling rightBlocks in visit order. Example: contact A feeds
	 * output coil Q1; includeOutput true gives [A, Q1] and false gives [A].
	 */
	public List getRightBlocksUntilOutput(Block startBlock, boolean includeOutput) {
		List rightBlocks = new ArrayList();
		Block arschloch = null;
		getRightBlocksUntilOutputRecursive(startBlock, rightBlocks, includeOutput);
		return rightBlocks;
	}

	/**
	 * A coil whose target is not an intern marker ends its branch and is added only when
	 * includeOutput is set. Coils with intern markers, and all other blocks, are added and walked
	 * through. There is no visited check, so a block reached by two paths appears twice.
	 */
	private List getRightBlocksUntilOutputRecursive(Block startBlock, List rightBlocks, boolean includeOutput) {
		if (!(startBlock instanceof CoilBlock) || (((CoilBlock) startBlock).getReferencedOutputBlock() instanceof InternMarkerBlock)) {
			rightBlocks.add(startBlock);

			for (int i = 0; i < startBlock.getOutConnectorCount(); i++) {
				InBlockConnectorEnumeration inConnectors = startBlock.getOutConnector(i).getLinkedConnectors();
				Block nextBlock = null;
				while (inConnectors.hasMoreElements()) {
					nextBlock = inConnectors.nextElement().getOwner();
					getRightBlocksUntilOutputRecursive(nextBlock, rightBlocks, includeOutput);
				}
			}
			return rightBlocks;
		} else {
			if (includeOutput) {
				rightBlocks.add(startBlock);
			}
			return rightBlocks;
		}
	}

	public Hardware[] getSuitableHardware(ArrayList errorList) {
		return getFup().getSuitableHardware(errorList);
	}

	public String[] getSuitableHardwareString() {
		return getFup().getSuitableHardwareString();
	}

	/**
	 * Collects every placed block that is a ContactBlock instance.
	 */
	public List getUsedContactBlocks() {
		List contactBlocks = new ArrayList();
		Enumeration blocks = getBlocks().elements();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();
			if (block instanceof ContactBlock) {
				contactBlocks.add(block);
			}
		}
		return contactBlocks;
	}

	/**
	 * Compares owners by identity, so only contacts wired to this exact block instance are
	 * returned.
	 */
	private List getContactsReferencing(Block referencedBlock) {
		List referents = new ArrayList();
		Iterator contacts = getUsedContactBlocks().iterator();
		ContactBlock contact = null;
		while (contacts.hasNext()) {
			contact = (ContactBlock) contacts.next();
			if (contact.getReferencedOutConnector().getOwner() == referencedBlock) {
				referents.add(contact);
			}
		}
		return referents;
	}

	public int[] getUsedResources(Block[] blocks) {
		return getFup().getUsedResources(blocks);
	}

	public int[] getUsedResources(Vector usedBlocks) {
		return getFup().getUsedResources(usedBlocks);
	}

	public String getUsedResourceString() {
		return getFup().getUsedResourceString();
	}

	/**
	 * A null connector disables the signal-type filter; otherwise a right terminal is kept only
	 * when its first output's signal type equals the connector's.
	 */
	protected List getUsedRightTerminals(BlockConnector blockConnector) {
		List specialBlocks = new ArrayList();
		Enumeration blocks = getBlocks().elements();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();
			if (isRightTerminal(block)) {
				if (blockConnector == null || blockConnector.getSignalType() == block.getOutConnector(0).getSignalType()) {
					specialBlocks.add(block);
				}
			}
		}
		return specialBlocks;
	}

	/**
	 * Intern-marker coils are renumbered before insertion so two coils never share a marker
	 * number. Returns addBlock's result, or null when the block is already present.
	 */
	public String insert(Block block) {
		String result = null;
		if (block instanceof CoilBlock) {
			CoilBlock coilBlock = (CoilBlock) block;
			if (coilBlock.getReferencedOutputBlock() instanceof InternMarkerBlock) {
				coilBlock.getReferencedOutputBlock().setNumber(getFreeInternMarkerNumber(coilBlock.getReferencedOutputBlock().getNumber()));
			}
		}

		if (!contains(block)) {
			block.setWiringDiagram(this);
			int numberType = block.getNumberType();
			// The block's number must be at least 1 here, since it indexes the resource array at
			// number minus one.
			if (numberType > -1) {
				int blockNumber = block.getNumber();
				int[] resourceArr = getNumberResource(block);

				// block numbers start at 1; 2 marks the number as used
				resourceArr[blockNumber - 1] = 2;
			}
			result = addBlock(block);
		}
		return result;
	}

	/**
	 * Input blocks that are reached through contact references also get their out connectors
	 * marked invalid, along with those the superclass handles.
	 */
	public void invalidateOutConnectors() {
		super.invalidateOutConnectors();
		Enumeration e = getInputBlocks().elements();
		Block block = null;
		OutBlockConnector[] outConnectors = null;
		while (e.hasMoreElements()) {
			block = (Block) e.nextElement();
			outConnectors = block.getOutConnectors();
			for (int j = 0; j < outConnectors.length; j++) {
				outConnectors[j].setDataInvalid();
			}
		}
	}

	/**
	 * Only the first entry of the FUP diagram's used resources is checked, against hardware
	 * resource 0.
	 */
	public boolean isCorrect() {
		WiringDiagram wiringDiagramFup = getFup();
		if (wiringDiagramFup.getUsedResources(wiringDiagramFup.getBlocks())[0] > getHardware().getMaxResource(0)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isRightTerminal(Block block) {
		return getProgrammingLanguage().isRightTerminal(block);
	}

	public String getBlockNumberPrefix(Block block) {
		return getProgrammingLanguage().getBlockNumberPrefix(block);
	}

	public boolean isStackDepthOk() {
		return getFup().isStackDepthOk();
	}

	void setFupCompiler(CompilerKopToFup newFupCompiler) {
		fFupCompiler = newFupCompiler;
	}

	/**
	 * Calls super first, then stores the field and clears the caches, so the lookups below rebuild
	 * candidate lists for the new hardware. Contacts are rebound by the number string of their
	 * source's substitution block; when no source is found, a message is printed and the old link
	 * stays. Coils are rebound unless they target an intern marker or no different output is
	 * found.
	 */
	public void setHardware(Hardware newHardware) {
		super.setHardware(newHardware);
		fHardware = newHardware;
		fAvailableBinaryInputs = null;
		fAvailableAnalogInputs = null;
		fAvailableBinaryOutputs = null;
		Iterator contactBlocks = getUsedContactBlocks().iterator();
		Block referencedBlock = null;
		Block newReferencedBlock = null;
		ContactBlock contactBlock = null;
		while (contactBlocks.hasNext()) {
			contactBlock = (ContactBlock) contactBlocks.next();
			referencedBlock = contactBlock.getReferencedOutConnector().getOwner();
			newReferencedBlock = getContactSourceBlock(newHardware.getSubstitutionBlock(referencedBlock).getNumberString());
			if (newReferencedBlock != referencedBlock) {
				if (newReferencedBlock != null) {
					contactBlock.connectToValueSource(newReferencedBlock.getOutConnector(0));
				} else {
					System.out.println("WiringDiagramKop.setHardware(): No contact source found for referencedBlock=" + referencedBlock);
				}
			}
		}
		Enumeration blocks = getBlocks().elements();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();
			if (block instanceof CoilBlock) {
				referencedBlock = ((CoilBlock) block).getReferencedOutputBlock();
				newReferencedBlock = getBinaryOutputBlock(newHardware.getSubstitutionBlock(referencedBlock).getNumberString());
				if (!(referencedBlock instanceof InternMarkerBlock) && newReferencedBlock != null && newReferencedBlock != referencedBlock) {
					((CoilBlock) block).setReferencedOutputBlock((OutputBlock) newReferencedBlock);
				}
			}
		}
	}

	public String toString() {
		return "WiringDiagram KOP for:" + fHardware.getName();
	}

	/**
	 * Defaults to the shared KopProgrammingLanguage instance, which all the delegating queries
	 * above use.
	 */
	public ProgrammingLanguage getProgrammingLanguage() {
		if (fProgrammingLanguage == null) {
			fProgrammingLanguage = KopProgrammingLanguage.getInstance();
		}
		return fProgrammingLanguage;
	}

	/**
	 * Makes each contact a name-change listener on its source block, so renaming the source
	 * reaches the contact. Contacts without a referenced connector are skipped.
	 */
	public void registerContactsAsBlockNameChangedListener() {
		Enumeration blocks = fBlockVector.elements();
		Block block = null;
		while (blocks.hasMoreElements()) {
			block = (Block) blocks.nextElement();

			if (block instanceof ContactBlock) {
				if (((ContactBlock) block).getReferencedOutConnector() != null) {

					((ContactBlock) block).getReferencedOutConnector().getOwner().addBlockNameChangedListener((ContactBlock) block);
				}
			}
		}

	}

	/**
	 * Compiles the new blocks in a scratch diagram with the same hardware and adds their first
	 * resource entry to the current one. Example: 30 + 100 against a maximum of 128 gives 130, so
	 * "err" maps to "noResource" and false is returned. Otherwise the superclass performs the
	 * insertion.
	 */
	public boolean insert(Block[] blocks, HashMap resultDict) {
		Hardware currentHardware = getHardware();
		WiringDiagramKop test = new WiringDiagramKop(currentHardware);
		for (int i = 0; i < blocks.length; i++) {
			Block block = blocks[i];
			test.addBlock(blocks[i]);
		}
		WiringDiagram testFup = test.getFup();
		WiringDiagram currentFup = this.getFup();
		int[] testResources = testFup.getUsedResources(testFup.getBlocks());
		int[] fupResources = currentFup.getUsedResources(currentFup.getBlocks());
		if (testResources[0] + fupResources[0] > currentHardware.getMaxResource(0)) {
			resultDict.put("err", "noResource");
			return false;
		}
		return super.insert(blocks, resultDict);
	}

	/**
	 * Marks every block reachable backward from any output coil, virtual outputs included. The
	 * remaining blocks, except the left power rail, are open because they feed no output.
	 */
	public Vector getOpenBlocks() {

		List visitedBlocks = new ArrayList(getBlocks().size());
		List outputBlocks = getOutputBlocks(true);
		Iterator i = outputBlocks.iterator();
		while (i.hasNext()) {
			Block outputBlock = (Block) i.next();
			visitPredecessors(outputBlock, visitedBlocks);
		}
		Vector openBlocks = new Vector(getBlocks());
		openBlocks.removeAll(visitedBlocks);
		openBlocks.remove(getLeftPowerRailBlock());
		return openBlocks;
	}

	/**
	 * The visited check stops cycles and keeps shared predecessors from being walked more than
	 * once.
	 */
	private void visitPredecessors(Block block, List visitedBlocks) {
		if (visitedBlocks.contains(block)) {
			return;
		}

		visitedBlocks.add(block);

		Block linkedBlock = null;
		Iterator inConnectors = block.getAllInConnectors().iterator();
		while (inConnectors.hasNext()) {
			InBlockConnector inConnector = (InBlockConnector) inConnectors.next();
			linkedBlock = inConnector.getLinkedBlock();
			if (linkedBlock != null) {
				visitPredecessors(linkedBlock, visitedBlocks);
			}
		}

	}

}
