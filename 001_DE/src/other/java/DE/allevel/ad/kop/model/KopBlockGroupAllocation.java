/*
 * Builds the tree of block groups offered for KOP and hands out one shared instance of itself.
 * getBlockGroupAllocation creates a new tree on each call. Its root holds a "Constant" group of
 * contact and coil subgroups and a "Special" group of timer, counter, analog and miscellaneous
 * subgroups. Each group carries a number prefix, a visibility flag and, on some groups, a
 * right-terminal flag. KopProgrammingLanguage reads these through getBlockGroup when it numbers
 * blocks and checks for right terminals. Every block goes through the inherited addBlockToGroup
 * together with availableBlocks, which is the KOP name list from FupKopBlockMapping.getKopBlocks.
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
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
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
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;

import java.util.List;

/**
 * The block group allocation describes the folder structure
 * for the elements in a ProgrammingLanguage.
 * This class describes the block group allocation for KOP.
 */
public class KopBlockGroupAllocation extends BlockGroupAllocation {


    /**
     * Stays null until the first call of getInstance creates it.
     */
    private static KopBlockGroupAllocation cSingletonInstance = null;


    /**
     * Gets the folder structure for the blocks of this programming language.<br>
     * Returns the root group which contains the available blocks.<br>
     * The folder structure contains all groups of the blocks.<br>
     * Blocks are only contained in the hierachy if they are listed
     * in availableBlocks.
     * If availableBlocks is null all blocks are included.
     * The description of the blocks given in this method is maintained
     * in the context of the KopProgrammingLanguage.
     */
    public BlockGroup getBlockGroupAllocation(List availableBlocks) {
        BlockGroup binaryContactGroup = new BlockGroup("BinaryContact");
        binaryContactGroup.setBlockNamePrefix("?");
        binaryContactGroup.setBlocksAreRightTerminals(Boolean.FALSE);
        binaryContactGroup.setBlockGroupVisible(Boolean.FALSE);
        // Each candidate block is handed to addBlockToGroup with availableBlocks. When that list
        // comes from KopProgrammingLanguage, it holds KOP names such as "Contact" or
        // "NegativContact", and null stands for no restriction.
        addBlockToGroup(binaryContactGroup, new ContactBlock(null),      availableBlocks);
        addBlockToGroup(binaryContactGroup, new NegativContactBlock(null),   availableBlocks);

        BlockGroup analogContactGroup = new BlockGroup("AnalogContact");
        analogContactGroup.setBlockNamePrefix("?");
        analogContactGroup.setBlocksAreRightTerminals(Boolean.FALSE);
        analogContactGroup.setBlockGroupVisible(Boolean.FALSE);
        addBlockToGroup(analogContactGroup, new AnalogContactBlock(null),      availableBlocks);

        BlockGroup coilGroup = new BlockGroup("Coil");
        coilGroup.setBlockNamePrefix("?");
        // Coils carry TRUE here, while the contact groups above carry FALSE.
        // KopProgrammingLanguage.isRightTerminal returns this flag for a block that getBlockGroup
        // resolves to this group.
        coilGroup.setBlocksAreRightTerminals(Boolean.TRUE);
        coilGroup.setBlockGroupVisible(Boolean.FALSE);
        addBlockToGroup(coilGroup, new CoilBlock(null),      availableBlocks);
        addBlockToGroup(coilGroup, new NegativCoilBlock(null),   availableBlocks);

        BlockGroup analogCoilGroup = new BlockGroup("AnalogCoil");
        analogCoilGroup.setBlockNamePrefix("?");
        analogCoilGroup.setBlocksAreRightTerminals(Boolean.TRUE);
        analogCoilGroup.setBlockGroupVisible(Boolean.FALSE);
        addBlockToGroup(analogCoilGroup, new AnalogCoilBlock(null),      availableBlocks);


        // A visible container for the four hidden subgroups, which each use "?" as prefix. It adds
        // no blocks of its own and sets no prefix.
        BlockGroup constantsGroup = new BlockGroup("Constant");
        constantsGroup.setBlockGroupVisible(Boolean.TRUE);
        constantsGroup.setBlocksAreRightTerminals(Boolean.FALSE);
        constantsGroup.addElement(binaryContactGroup);
        constantsGroup.addElement(analogContactGroup);
        constantsGroup.addElement(coilGroup);
        constantsGroup.addElement(analogCoilGroup);

        // Timer blocks get "T" through getBlockNumberPrefix. This group and the three siblings
        // that follow set no right-terminal flag of their own.
        BlockGroup timerGroup = new BlockGroup("Timer");
        timerGroup.setBlockNamePrefix("T");
        timerGroup.setBlockGroupVisible(Boolean.TRUE);
        addBlockToGroup(timerGroup, new OnDelayBlock(null),            availableBlocks);
        addBlockToGroup(timerGroup, new OffDelayBlock(null),           availableBlocks);
        addBlockToGroup(timerGroup, new OnOffDelayBlock(null),         availableBlocks);
        addBlockToGroup(timerGroup, new RetentiveOnDelayBlock(null),   availableBlocks);
        addBlockToGroup(timerGroup, new WipingRelayBlock(null),        availableBlocks);
        addBlockToGroup(timerGroup, new WipingRelayPECBlock(null),     availableBlocks);
        addBlockToGroup(timerGroup, new SymPulseGeneratorBlock(null),  availableBlocks);
        addBlockToGroup(timerGroup, new AsymPulseGeneratorBlock(null), availableBlocks);
        addBlockToGroup(timerGroup, new RandomBlock(null),             availableBlocks);
        addBlockToGroup(timerGroup, new StairsSwitchBlock(null),       availableBlocks);
        addBlockToGroup(timerGroup, new ComfortSwitchBlock(null),      availableBlocks);
        addBlockToGroup(timerGroup, new ClockBlock(null),              availableBlocks);
        addBlockToGroup(timerGroup, new YearClockBlock(null),          availableBlocks);

        // Counter group with prefix "C". TriggerBlock sits here, while AnalogTriggerBlock sits in
        // the Analog group.
        BlockGroup counterGroup = new BlockGroup("Counter");
        counterGroup.setBlockNamePrefix("C");
        counterGroup.setBlockGroupVisible(Boolean.TRUE);
        addBlockToGroup(counterGroup, new CounterBlock(null),      availableBlocks);
        addBlockToGroup(counterGroup, new HoursCounterBlock(null), availableBlocks);
        addBlockToGroup(counterGroup, new TriggerBlock(null),      availableBlocks);

        // Unlike its siblings, this group sets no prefix of its own. The prefix its blocks receive
        // depends on what BlockGroup.getBlockNamePrefix returns for an unset value.
        // getBlockNumberPrefix falls back to "B" only when that call returns null.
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

        // Uses "SF", the same prefix as the parent "Special" group.
        BlockGroup otherSpecialFunctionsGroup = new BlockGroup("Misc");
        otherSpecialFunctionsGroup.setBlockNamePrefix("SF");
        otherSpecialFunctionsGroup.setBlockGroupVisible(Boolean.TRUE);
        addBlockToGroup(otherSpecialFunctionsGroup, new PecAndBlock(null),         availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new PecNandBlock(null),        availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new LatchingRelayBlock(null),  availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new PulseRelayBlock(null),     availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new MessageBlock(null),        availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new SoftkeyBlock(null),        availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new ShiftRegisterBlock(null),  availableBlocks);
        addBlockToGroup(otherSpecialFunctionsGroup, new MathDetectionBlock(null),        availableBlocks);

        // The right-terminal flag TRUE is set on this parent, while the timer, counter, analog and
        // misc groups below leave theirs unset.
        BlockGroup specialFunctionGroup = new BlockGroup("Special");
        specialFunctionGroup.setBlockGroupVisible(Boolean.TRUE);
        specialFunctionGroup.setBlockNamePrefix("SF");
        specialFunctionGroup.setBlocksAreRightTerminals(Boolean.TRUE);
        specialFunctionGroup.addElement(timerGroup);
        specialFunctionGroup.addElement(counterGroup);
        specialFunctionGroup.addElement(analogSpecialFunctionsGroup);
        specialFunctionGroup.addElement(otherSpecialFunctionsGroup);

        // The root is unnamed and hidden. Its prefix "B" equals the default that
        // KopProgrammingLanguage.getBlockNumberPrefix uses when a block has no group or no prefix.
        // Only "Constant" and "Special" are direct children.
        BlockGroup rootGroup = new BlockGroup(null, null);
        rootGroup.setBlocksAreRightTerminals(Boolean.FALSE);
        rootGroup.setBlockGroupVisible(Boolean.FALSE);
        rootGroup.setBlockNamePrefix("B");
        rootGroup.addElement(constantsGroup);
        rootGroup.addElement(specialFunctionGroup);

        return rootGroup;
    }

    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     * The KopProgrammingLanguage constructor obtains it here.
     */
    public static KopBlockGroupAllocation getInstance() {
        if (cSingletonInstance == null) {
            cSingletonInstance = new KopBlockGroupAllocation();
        }

        return cSingletonInstance;
    }

    /**
     * Being private, it leaves getInstance as the only way to get an instance from outside the
     * class.
     */
    private KopBlockGroupAllocation() {
        // Make constructor private.
    }

}
