/*
 * Builds the tree of block groups used by the FBS programming language: each call to
 * getBlockGroupAllocation creates new BlockGroup objects, fills the leaf groups with newly
 * constructed blocks through the inherited addBlockToGroup, and nests them under a root named
 * "Blocks". The list of available block names is passed unchanged to every addBlockToGroup call,
 * so any selection by hardware happens there. Leaf groups for inputs, outputs, markers and fixed
 * levels each get their own name prefix and are hidden, while the category groups around them are
 * visible. Instances come only from getInstance, which keeps one shared object.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;

import java.util.List;

/** This is the creator for the root block group hierarchie. */
public class FupBlockGroupAllocation extends BlockGroupAllocation {

	/**
	 * Private so that instances can only be obtained through getInstance.
	 */
	private FupBlockGroupAllocation() {
		super();
	}

	/**
	 * Returns a new tree on every call and stores none of it in fields, so callers may change the
	 * returned groups (FupProgrammingLanguage attaches hardware to the root) without affecting
	 * later calls. availableBlockNames may be null, because FupProgrammingLanguage passes null
	 * when it has no hardware; how null is treated is decided by addBlockToGroup.
	 */
	public BlockGroup getBlockGroupAllocation(List availableBlockNames) {

		// Each terminal group is set up in the same three steps: hidden, given the prefix that
		// FupProgrammingLanguage.getBlockNumberPrefix reads for its blocks (here "I"), then given
		// its single block kind.
		BlockGroup binaryInput        = new BlockGroup("BinaryInput");
		binaryInput.setBlockGroupVisible(Boolean.FALSE);
		binaryInput.setBlockNamePrefix("I");

		// Every block in this method is constructed with a null argument; the block and
		// availableBlockNames go to the inherited addBlockToGroup, which decides what actually
		// ends up in the group.
		addBlockToGroup(binaryInput, new InputBlock(null), availableBlockNames);

		BlockGroup binaryAsiInput = new BlockGroup("BinaryAsiInput");
		binaryAsiInput.setBlockGroupVisible(Boolean.FALSE);
		// Two-letter prefixes such as "Ia" and "Qa" keep these groups distinct from the plain "I"
		// and "Q" groups.
		binaryAsiInput.setBlockNamePrefix("Ia");
		addBlockToGroup(binaryAsiInput, new AsiInputBlock(null), availableBlockNames);

		BlockGroup keyInputGroup  = new BlockGroup("KeyInput");
		keyInputGroup.setBlockGroupVisible(Boolean.FALSE);
		keyInputGroup.setBlockNamePrefix("K");
		addBlockToGroup(keyInputGroup, new KeyInputBlock(null), availableBlockNames);

		BlockGroup TDFunctionKeyInputGroup  = new BlockGroup("TDFunctionKeyInput");
		TDFunctionKeyInputGroup.setBlockGroupVisible(Boolean.FALSE);
		TDFunctionKeyInputGroup.setBlockNamePrefix("F");
		addBlockToGroup(TDFunctionKeyInputGroup, new TDFunctionKeyInputBlock(null), availableBlockNames);

		BlockGroup binaryOutput       = new BlockGroup("BinaryOutput");
		binaryOutput.setBlockGroupVisible(Boolean.FALSE);
		binaryOutput.setBlockNamePrefix("Q");
		addBlockToGroup(binaryOutput, new OutputBlock(null), availableBlockNames);

		BlockGroup virtualBinaryOutput       = new BlockGroup("VirtualBinaryOutput");
		virtualBinaryOutput.setBlockGroupVisible(Boolean.FALSE);
		virtualBinaryOutput.setBlockNamePrefix("X");
		addBlockToGroup(virtualBinaryOutput, new VirtualOutputBlock(null), availableBlockNames);

		BlockGroup binaryAsiOutput = new BlockGroup("BinaryAsiOutput");
		binaryAsiOutput.setBlockGroupVisible(Boolean.FALSE);
		binaryAsiOutput.setBlockNamePrefix("Qa");
		addBlockToGroup(binaryAsiOutput, new AsiOutputBlock(null), availableBlockNames);

		BlockGroup marker             = new BlockGroup("Marker");
		marker.setBlockGroupVisible(Boolean.FALSE);
		marker.setBlockNamePrefix("M");
		addBlockToGroup(marker, new MarkerBlock(null), availableBlockNames);

		BlockGroup shiftRegisterInput = new BlockGroup("ShiftRegister");
		shiftRegisterInput.setBlockGroupVisible(Boolean.FALSE);
		shiftRegisterInput.setBlockNamePrefix("S");
		addBlockToGroup(shiftRegisterInput, new ShiftRegisterInputBlock(null), availableBlockNames);

		BlockGroup high               = new BlockGroup("High");
		high.setBlockGroupVisible(Boolean.FALSE);
		// High and Low use their whole group name as the prefix rather than a short letter code.
		high.setBlockNamePrefix("High");
		addBlockToGroup(high, new HighBlock(null), availableBlockNames);

		BlockGroup low                = new BlockGroup("Low");
		low.setBlockGroupVisible(Boolean.FALSE);
		low.setBlockNamePrefix("Low");
		addBlockToGroup(low, new LowBlock(null), availableBlockNames);

		BlockGroup analogInput        = new BlockGroup("AnalogInput");
		analogInput.setBlockGroupVisible(Boolean.FALSE);
		analogInput.setBlockNamePrefix("AI");
		addBlockToGroup(analogInput, new AnalogInputBlock(null), availableBlockNames);

		BlockGroup analogOutput       = new BlockGroup("AnalogOutput");
		analogOutput.setBlockGroupVisible(Boolean.FALSE);
		analogOutput.setBlockNamePrefix("AQ");
		addBlockToGroup(analogOutput, new AnalogOutputBlock(null), availableBlockNames);

		BlockGroup analogMarker       = new BlockGroup("AnalogMarker");
		analogMarker.setBlockGroupVisible(Boolean.FALSE);
		analogMarker.setBlockNamePrefix("AM");
		addBlockToGroup(analogMarker, new AnalogMarkerBlock(null), availableBlockNames);

		// Collects the hidden binary terminal groups under one visible "Binary" group. The
		// variable is reused later for the Timer group, so after that this group is reachable only
		// through constantsGroup.
		BlockGroup tempGroup          = new BlockGroup("Binary");
		tempGroup.setBlockGroupVisible(Boolean.TRUE);
		// Children are attached in this sequence, which differs from the order in which the groups
		// were built above; for example, binaryAsiOutput comes before low, high and binaryOutput.
		tempGroup.addElement(binaryInput);
		tempGroup.addElement(binaryAsiInput);
		tempGroup.addElement(keyInputGroup);
		tempGroup.addElement(TDFunctionKeyInputGroup);
		tempGroup.addElement(binaryAsiOutput);
		tempGroup.addElement(shiftRegisterInput);
		tempGroup.addElement(low);
		tempGroup.addElement(high);
		tempGroup.addElement(binaryOutput);
		tempGroup.addElement(virtualBinaryOutput);
		tempGroup.addElement(marker);

		// Holds the three analog terminal groups. The name "Analog" is also used by
		// analogSpecialFunctionsGroup further down, but the two are separate objects with
		// different parents.
		BlockGroup tempGroup2         = new BlockGroup("Analog");
		tempGroup.setBlockGroupVisible(Boolean.TRUE);
		tempGroup2.addElement(analogInput);
		tempGroup2.addElement(analogOutput);
		tempGroup2.addElement(analogMarker);

		// Wraps Binary and Analog in the visible "Constant" group. Unlike baseGroup,
		// specialFunctionGroup and the root, it sets no name prefix of its own.
		BlockGroup constantsGroup     = new BlockGroup("Constant");

		constantsGroup.setBlockGroupVisible(Boolean.TRUE);
		// Of the groups that set this flag, Constant, Base and the root set it to FALSE, and only
		// Special sets it to TRUE.
		constantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		constantsGroup.addElement(tempGroup);
		constantsGroup.addElement(tempGroup2);


		// The logic gates sit directly in "Base" without subgroups, so all of them share its
		// prefix "B".
		BlockGroup baseGroup          = new BlockGroup("Base");
		baseGroup.setBlockGroupVisible(Boolean.TRUE);
		baseGroup.setBlockNamePrefix("B");
		baseGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		addBlockToGroup(baseGroup, new AndBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new PecAndBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new NandBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new PecNandBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new OrBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new NorBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new XorBlock(null), availableBlockNames);
		addBlockToGroup(baseGroup, new NotBlock(null), availableBlockNames);

		// Reassigning tempGroup leaves the Binary group that was already added to constantsGroup
		// untouched. From here on the variable refers to the new Timer group, which is later added
		// to specialFunctionGroup.
		tempGroup                     = new BlockGroup("Timer");
		tempGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(tempGroup, new OnDelayBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new OffDelayBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new OnOffDelayBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new RetentiveOnDelayBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new WipingRelayBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new WipingRelayPECBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new SymPulseGeneratorBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new AsymPulseGeneratorBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new RandomBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new StairsSwitchBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new ComfortSwitchBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new ClockBlock(null), availableBlockNames);
		addBlockToGroup(tempGroup, new YearClockBlock(null), availableBlockNames);

		// Timer, Counter, the analog function group and Misc set no prefix here; only
		// specialFunctionGroup, their parent, sets "B".
		BlockGroup counterGroup       = new BlockGroup("Counter");
		counterGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(counterGroup, new CounterBlock(null), availableBlockNames);
		addBlockToGroup(counterGroup, new HoursCounterBlock(null), availableBlockNames);
		addBlockToGroup(counterGroup, new TriggerBlock(null), availableBlockNames);

		// This is the second group named "Analog". It holds the analog function blocks (maths,
		// comparator, PID and so on) and ends up under Special, not under Constant.
		BlockGroup analogSpecialFunctionsGroup = new BlockGroup("Analog");
		analogSpecialFunctionsGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogMathsBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogComparatorBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogTriggerBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AmplifierBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogWatchdogBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogDeltaTriggerBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogMuxBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new RampControlBlock(null), availableBlockNames);
		addBlockToGroup(analogSpecialFunctionsGroup, new PIDBlock(null), availableBlockNames);	
		addBlockToGroup(analogSpecialFunctionsGroup, new PWMBlock(null), availableBlockNames);	

		BlockGroup otherSpecialFunctionsGroup = new BlockGroup("Misc");
		otherSpecialFunctionsGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(otherSpecialFunctionsGroup, new LatchingRelayBlock(null), availableBlockNames);
		addBlockToGroup(otherSpecialFunctionsGroup, new PulseRelayBlock(null), availableBlockNames);
		addBlockToGroup(otherSpecialFunctionsGroup, new MessageBlock(null), availableBlockNames);
		addBlockToGroup(otherSpecialFunctionsGroup, new SoftkeyBlock(null), availableBlockNames);
		addBlockToGroup(otherSpecialFunctionsGroup, new ShiftRegisterBlock(null), availableBlockNames);
		addBlockToGroup(otherSpecialFunctionsGroup, new MathDetectionBlock(null), availableBlockNames);

		// Gathers the four function subgroups under a visible "Special" group with prefix "B", the
		// same prefix that baseGroup and the root use.
		BlockGroup specialFunctionGroup = new BlockGroup("Special");
		specialFunctionGroup.setBlockGroupVisible(Boolean.TRUE);
		specialFunctionGroup.setBlockNamePrefix("B");
		specialFunctionGroup.setBlocksAreRightTerminals(Boolean.TRUE);
		specialFunctionGroup.addElement(tempGroup);
		specialFunctionGroup.addElement(counterGroup);
		specialFunctionGroup.addElement(analogSpecialFunctionsGroup);
		specialFunctionGroup.addElement(otherSpecialFunctionsGroup);


		// construct the root
		BlockGroup rootGroup          = new BlockGroup("Blocks");
		// The root itself is hidden and holds the three top-level groups in the order Constant,
		// Base, Special.
		rootGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		rootGroup.setBlockGroupVisible(Boolean.FALSE);
		rootGroup.setBlockNamePrefix("B");
		rootGroup.addElement(constantsGroup);
		rootGroup.addElement(baseGroup);
		rootGroup.addElement(specialFunctionGroup);

		// Resulting shape: Blocks holds Constant (with Binary and Analog, whose children are the
		// terminal groups), Base, and Special (with Timer, Counter, Analog and Misc).
		return rootGroup;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The class
	 * adds no fields besides this reference, and each getBlockGroupAllocation call builds a new
	 * tree.
	 */
	public static FupBlockGroupAllocation getInstance() {
		if (cSingletonInstance == null) {
			cSingletonInstance = new FupBlockGroupAllocation();
		}
		return cSingletonInstance;
	}

	/** Use factory method getInstance() to get the FupBlockGroupAllocation. */
	private static FupBlockGroupAllocation cSingletonInstance;
}
