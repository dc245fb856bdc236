/*
 * Builds the tree of block groups for the KOP side from a list of available block names, and
 * getInstance hands out one shared instance. getBlockGroupAllocation creates new BlockGroup
 * objects on every call and fills the leaf groups with one prototype block per kind through the
 * inherited addBlockToGroup. It then nests them: hidden contact, coil and network subgroups go
 * under a visible Constant group, and the Timer, Counter, Analog and Misc groups go under Special,
 * with both placed under an invisible root. The DataLogProfile group is attached to the root only
 * when the available names include the data log block's name.
 */
package DE.allevel.ad.kop.model;

import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.BlockGroupAllocation;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;

import java.util.List;

public class KopBlockGroupAllocation extends BlockGroupAllocation
{

	/**
	 * Holds the single instance once getInstance has run and stays null before the first call.
	 */
	private static KopBlockGroupAllocation cSingletonInstance = null;
	
	/**
	 * Private, so getInstance is the only way to get an instance from outside this class.
	 */
	private KopBlockGroupAllocation() 	
	{ 	
		super();		
	}
	
	/**
	 * Each call builds a new tree, so the returned root is not shared between calls, and changes
	 * to it do not affect later results. availableBlocks is passed unchanged to every
	 * addBlockToGroup call, while the data log check near the end handles a null list explicitly.
	 */
	@Override
	public BlockGroup getBlockGroupAllocation(List availableBlocks)
	{
		// Holds the contact prototypes. They are not right terminals, and the group is marked
		// invisible and is reached only as a child of Constant.
		BlockGroup binaryConstantsGroup = new BlockGroup("BinaryContact");
		binaryConstantsGroup.setBlockNamePrefix("?");				
		binaryConstantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		binaryConstantsGroup.setBlockGroupVisible(Boolean.FALSE);
		addBlockToGroup(binaryConstantsGroup, new ContactBlock(null), availableBlocks);
		addBlockToGroup(binaryConstantsGroup, new NegativContactBlock(null), availableBlocks);				
		
		BlockGroup analogConstantsGroup = new BlockGroup("AnalogContact");
		analogConstantsGroup.setBlockNamePrefix("?");		
		analogConstantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		analogConstantsGroup.setBlockGroupVisible(Boolean.FALSE);
		addBlockToGroup(analogConstantsGroup, new AnalogContactBlock(null), availableBlocks);		
		
		// The Coil group differs from the contact groups only in being marked as holding right
		// terminals, and the same holds for AnalogCoil below.
		BlockGroup binaryOutputsGroup = new BlockGroup("Coil");		
		binaryOutputsGroup.setBlockNamePrefix("?");
		binaryOutputsGroup.setBlocksAreRightTerminals(Boolean.TRUE);
		binaryOutputsGroup.setBlockGroupVisible(Boolean.FALSE);
		addBlockToGroup(binaryOutputsGroup, new CoilBlock(null), availableBlocks);
		addBlockToGroup(binaryOutputsGroup, new NegativCoilBlock(null), availableBlocks);						
		
		BlockGroup analogOutputsGroup = new BlockGroup("AnalogCoil");		
		analogOutputsGroup.setBlockNamePrefix("?");
		analogOutputsGroup.setBlocksAreRightTerminals(Boolean.TRUE);
		analogOutputsGroup.setBlockGroupVisible(Boolean.FALSE);
		addBlockToGroup(analogOutputsGroup, new AnalogCoilBlock(null), availableBlocks);						

		// Network nodes and the S-prefixed output blocks share one hidden subgroup that, unlike
		// the coil groups, is not marked as right terminals.
		BlockGroup networkConstantsGroup = new BlockGroup("Network");
		networkConstantsGroup.setBlockNamePrefix("?");				
		networkConstantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		networkConstantsGroup.setBlockGroupVisible(Boolean.FALSE);
		addBlockToGroup(networkConstantsGroup, new NetworkNodeBlock(null), availableBlocks);
		addBlockToGroup(networkConstantsGroup, new AnalogNetworkNodeBlock(null), availableBlocks);
		addBlockToGroup(networkConstantsGroup, new SOutputBlock(null), availableBlocks);
		addBlockToGroup(networkConstantsGroup, new SAnalogOutputBlock(null), availableBlocks);
		
		// A visible wrapper for the five hidden subgroups, added in this order. Unlike its
		// subgroups, which all use "?", it sets no name prefix of its own.
		BlockGroup constantsGroup = new BlockGroup("Constant");		
		constantsGroup.setBlockGroupVisible(Boolean.TRUE);
		constantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		constantsGroup.addElement(binaryConstantsGroup);
		constantsGroup.addElement(analogConstantsGroup);
		constantsGroup.addElement(binaryOutputsGroup);
		constantsGroup.addElement(analogOutputsGroup);
		constantsGroup.addElement(networkConstantsGroup);
				
		
		// Timer, Counter and Misc set their own prefixes (T, C, SF), and none of these four
		// special-function subgroups sets a right-terminal flag here. Analog sets no prefix
		// either.
		BlockGroup timerGroup = new BlockGroup("Timer");		
		timerGroup.setBlockNamePrefix("T");
		timerGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(timerGroup, new OnDelayBlock(null), availableBlocks);		
		addBlockToGroup(timerGroup, new OffDelayBlock(null), availableBlocks);			
		addBlockToGroup(timerGroup, new OnOffDelayBlock(null), availableBlocks);		
		addBlockToGroup(timerGroup, new RetentiveOnDelayBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new WipingRelayBlock(null), availableBlocks);		
		addBlockToGroup(timerGroup, new WipingRelayPECBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new SymPulseGeneratorBlock(null), availableBlocks);	
		addBlockToGroup(timerGroup, new AsymPulseGeneratorBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new RandomBlock(null), availableBlocks);			
		addBlockToGroup(timerGroup, new StairsSwitchBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new ComfortSwitchBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new ClockBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new YearClockBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new AstronomicalClockBlock(null), availableBlocks);
		addBlockToGroup(timerGroup, new StopWatchBlock(null), availableBlocks);
		
		
		// TriggerBlock is grouped with the counters here, not with the timers or the analog
		// triggers.
		BlockGroup counterGroup = new BlockGroup("Counter");
		counterGroup.setBlockNamePrefix("C");
		counterGroup.setBlockGroupVisible(Boolean.TRUE);		
		addBlockToGroup(counterGroup, new CounterBlock(null), availableBlocks);			
		addBlockToGroup(counterGroup, new HoursCounterBlock(null), availableBlocks);
		addBlockToGroup(counterGroup, new TriggerBlock(null), availableBlocks);
						
		BlockGroup analogSpecialFunctionsGroup = new BlockGroup("Analog");
		analogSpecialFunctionsGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogComparatorBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogTriggerBlock(null), availableBlocks);	
		addBlockToGroup(analogSpecialFunctionsGroup, new AmplifierBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogWatchdogBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogDeltaTriggerBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogMuxBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new RampControlBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new PIDBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogMathsBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new PWMBlock(null), availableBlocks);	
		addBlockToGroup(analogSpecialFunctionsGroup, new AnalogFilterBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new MaxMinBlock(null), availableBlocks);
		addBlockToGroup(analogSpecialFunctionsGroup, new AverageValueBlock(null), availableBlocks);

		
		
		// Holds the special functions that are neither timers, counters nor analog blocks,
		// including the type conversion blocks Float2Integer and Integer2Float.
		BlockGroup otherSpecialFunctionsGroup = new BlockGroup("Misc");
		otherSpecialFunctionsGroup.setBlockNamePrefix("SF");
		otherSpecialFunctionsGroup.setBlockGroupVisible(Boolean.TRUE);
		addBlockToGroup(otherSpecialFunctionsGroup, new PecAndBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new PecNandBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new LatchingRelayBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new PulseRelayBlock(null), availableBlocks);		
		addBlockToGroup(otherSpecialFunctionsGroup, new MessageBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new SoftkeyBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new ShiftRegisterBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new MathDetectionBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new Float2IntegerBlock(null), availableBlocks);
		addBlockToGroup(otherSpecialFunctionsGroup, new Integer2FloatBlock(null), availableBlocks);
    
  
		// Special itself is marked as right terminals with prefix SF, and its four subgroups are
		// added in this order.
		BlockGroup specialFunctionGroup = new BlockGroup("Special");
		specialFunctionGroup.setBlockGroupVisible(Boolean.TRUE);		
		specialFunctionGroup.setBlockNamePrefix("SF");
		specialFunctionGroup.setBlocksAreRightTerminals(Boolean.TRUE);
        specialFunctionGroup.addElement(timerGroup);
        specialFunctionGroup.addElement(counterGroup);
        specialFunctionGroup.addElement(analogSpecialFunctionsGroup);
        specialFunctionGroup.addElement(otherSpecialFunctionsGroup);
        
        // Built and filled on every call, with an icon name as the second argument. datalogBlock
        // is kept in a variable because its getName() supplies the name that the root checks
        // against availableBlocks.
        BlockGroup DatalogFunctionGroup = new BlockGroup("DataLogProfile", "DataLogProfileIcon.png");
		DatalogFunctionGroup.setBlockGroupVisible(Boolean.TRUE);		
		DatalogFunctionGroup.setBlockNamePrefix("?");
		DatalogFunctionGroup.setBlocksAreRightTerminals(Boolean.TRUE);
		DataLogBlock datalogBlock = new DataLogBlock(null);
		addBlockToGroup(DatalogFunctionGroup, datalogBlock, availableBlocks);
        
		
		// --- ROOT GROUP ---
		
		BlockGroup rootGroup = new BlockGroup(null, null);
		// The root has neither a name nor an icon, is invisible and is not a right-terminal group.
		// The B prefix is set only here.
		rootGroup.setBlocksAreRightTerminals(Boolean.FALSE);
		rootGroup.setBlockGroupVisible(Boolean.FALSE);
		rootGroup.setBlockNamePrefix("B");			
        rootGroup.addElement(constantsGroup);        

        
        rootGroup.addElement(specialFunctionGroup);
        // availableBlocks holds names, so membership is tested with the block's getName(), and a
        // null list leaves the data log group out. For example, ["Counter"] gives a root with two
        // children, and adding the data log name gives three.
        if(availableBlocks != null && availableBlocks.contains(datalogBlock.getName()))
        	rootGroup.addElement(DatalogFunctionGroup);
        
        return rootGroup;
	}

	
	/**
	 * Creates the instance on the first call and returns the stored one on later calls.
	 * getBlockGroupAllocation still builds a new tree each time it is called on that instance.
	 */
	public static KopBlockGroupAllocation getInstance()
	{
		if (cSingletonInstance == null)
		{
			cSingletonInstance = new KopBlockGroupAllocation();
		}
		return cSingletonInstance;		
	}
	
}
