/*
 * Builds the tree of block groups that lists the blocks offered for a diagram. The single instance
 * is created on the first getInstance call. Each call to getBlockGroupAllocation makes a fresh
 * tree: hidden leaf groups of terminal blocks are nested into Binary, Analog and Network groups
 * under "Constant". Logic blocks go into "Base", and timer, counter, analog and other function
 * blocks go into subgroups under "Special". Every block prototype is passed, together with the
 * caller's list of available block names, to the inherited addBlockToGroup.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogNetworkNodeBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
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
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;

import java.util.List;

/**
 * Provides the one concrete grouping used through getInstance; it overrides only
 * getBlockGroupAllocation.
 */
public class FupBlockGroupAllocation extends BlockGroupAllocation
{
   /**
    * Stays null until getInstance first runs, then holds the same instance for every later call.
    */
   private static FupBlockGroupAllocation cSingletonInstance;

   /**
    * Private, so getInstance is the only way to obtain an instance.
    */
   private FupBlockGroupAllocation()
   {
   }


   /**
    * Returns a new tree on every call; no group object is shared between calls, so callers may
    * keep or change the result without affecting later calls.
    */
   @Override
   public BlockGroup getBlockGroupAllocation(List availableBlockNames)
   {
      // Binary constant inputs
      BlockGroup bindecinput = new BlockGroup("BinaryInput");
      // Terminal leaf groups are hidden; they are only reached through the visible parent groups
      // assembled further down.
      bindecinput.setBlockGroupVisible(Boolean.FALSE);
      // The prefix is set per leaf group, so each kind of terminal gets its own letter, here "I".
      bindecinput.setBlockNamePrefix("I");
      // Blocks are created with a null host block; they serve only as prototypes for the list.
      addBlockToGroup(bindecinput, new InputBlock(null), availableBlockNames);

      // Binary Network Constant inputs
      BlockGroup binDecNetw = new BlockGroup("NetworkNode");
      // Created among the binary groups but attached to the Network group, not to Binary.
      binDecNetw.setBlockGroupVisible(Boolean.FALSE);
      binDecNetw.setBlockNamePrefix("N");
      addBlockToGroup(binDecNetw, new NetworkNodeBlock(null), availableBlockNames);

      // Binary Network ASi inputs
      BlockGroup binDecAsi = new BlockGroup("BinaryAsiInput");
      binDecAsi.setBlockGroupVisible(Boolean.FALSE);
      binDecAsi.setBlockNamePrefix("Ia");
      addBlockToGroup(binDecAsi, new AsiInputBlock(null), availableBlockNames);

      // Key Inputs
      BlockGroup keyinput = new BlockGroup("KeyInput");
      keyinput.setBlockGroupVisible(Boolean.FALSE);
      keyinput.setBlockNamePrefix("K");
      addBlockToGroup(keyinput, new KeyInputBlock(null), availableBlockNames);

      // TDFunctionKey inputs
      BlockGroup TDFunctionKeyGroup = new BlockGroup("TDFunctionKeyInput");
      TDFunctionKeyGroup.setBlockGroupVisible(Boolean.FALSE);
      TDFunctionKeyGroup.setBlockNamePrefix("F");
      addBlockToGroup(TDFunctionKeyGroup, new TDFunctionKeyInputBlock(null), availableBlockNames);

      // Binary outputs
      BlockGroup output = new BlockGroup("BinaryOutput");
      output.setBlockGroupVisible(Boolean.FALSE);
      output.setBlockNamePrefix("Q");
      addBlockToGroup(output, new OutputBlock(null), availableBlockNames);

      // Binary Network outputs
      BlockGroup binDecNetwOut = new BlockGroup("SOutput");
      // Attached to the Network group together with the analog network groups, not to Binary.
      binDecNetwOut.setBlockGroupVisible(Boolean.FALSE);
      binDecNetwOut.setBlockNamePrefix("SQ");
      addBlockToGroup(binDecNetwOut, new SOutputBlock(null), availableBlockNames);

      // Virtual Binary outputs
      BlockGroup vOutput = new BlockGroup("VirtualBinaryOutput");
      vOutput.setBlockGroupVisible(Boolean.FALSE);
      vOutput.setBlockNamePrefix("X");
      addBlockToGroup(vOutput, new VirtualOutputBlock(null), availableBlockNames);

      // Binary Network ASi outputs
      BlockGroup binDecAsiOut = new BlockGroup("BinaryAsiOutput");
      binDecAsiOut.setBlockGroupVisible(Boolean.FALSE);
      binDecAsiOut.setBlockNamePrefix("Qa");
      addBlockToGroup(binDecAsiOut, new AsiOutputBlock(null), availableBlockNames);

      // Binary Marker
      BlockGroup marker = new BlockGroup("Marker");
      marker.setBlockGroupVisible(Boolean.FALSE);
      marker.setBlockNamePrefix("M");
      addBlockToGroup(marker, new MarkerBlock(null), availableBlockNames);

      //Shift register 
      BlockGroup binDBShiftRegisterInput = new BlockGroup("ShiftRegister");
      binDBShiftRegisterInput.setBlockGroupVisible(Boolean.FALSE);
      // Holds the shift register input terminal; the ShiftRegisterBlock function itself goes into
      // the Misc group.
      binDBShiftRegisterInput.setBlockNamePrefix("S");
      addBlockToGroup(binDBShiftRegisterInput, new ShiftRegisterInputBlock(null), availableBlockNames);

      //SpecialInputs
      BlockGroup high = new BlockGroup("High");
      high.setBlockGroupVisible(Boolean.FALSE);
      // Marked NON-NLS because the prefix is the literal "High" and is not translated.
      high.setBlockNamePrefix("High"); //$NON-NLS-1$
      addBlockToGroup(high, new HighBlock(null), availableBlockNames);

      // Built and attached the same way as the High group but with its own literal prefix.
      BlockGroup low = new BlockGroup("Low");
      low.setBlockGroupVisible(Boolean.FALSE);
      low.setBlockNamePrefix("Low"); //$NON-NLS-1$
      addBlockToGroup(low, new LowBlock(null), availableBlockNames);

      //AnalogInputs
      BlockGroup analoginput = new BlockGroup("AnalogInput");
      // The analog terminal groups are likewise hidden and are attached to the Analog group at the
      // end.
      analoginput.setBlockGroupVisible(Boolean.FALSE);
      analoginput.setBlockNamePrefix("AI"); //$NON-NLS-1$
      addBlockToGroup(analoginput, new AnalogInputBlock(null), availableBlockNames);

      //AnalogNetworkInputs
      BlockGroup analoginputNwk = new BlockGroup("AnalogNetworkInput");
      // Attached to the Network group, unlike the other analog groups.
      analoginputNwk.setBlockGroupVisible(Boolean.FALSE);
      analoginputNwk.setBlockNamePrefix("AN");
      addBlockToGroup(analoginputNwk, new AnalogNetworkNodeBlock(null), availableBlockNames);

      // Analog outputs
      BlockGroup analogOutput = new BlockGroup("AnalogOutput");
      analogOutput.setBlockGroupVisible(Boolean.FALSE);
      analogOutput.setBlockNamePrefix("AQ"); //$NON-NLS-1$
      addBlockToGroup(analogOutput, new AnalogOutputBlock(null), availableBlockNames);

      // Analog Network outputs
      BlockGroup analogNetworkOutput = new BlockGroup("SAnalogOutput");
      analogNetworkOutput.setBlockGroupVisible(Boolean.FALSE);
      analogNetworkOutput.setBlockNamePrefix("SAQ"); //$NON-NLS-1$
      addBlockToGroup(analogNetworkOutput, new SAnalogOutputBlock(null), availableBlockNames);

      //Analog Marker
      BlockGroup analogmarker = new BlockGroup("AnalogMarker");
      analogmarker.setBlockGroupVisible(Boolean.FALSE);
      analogmarker.setBlockNamePrefix("AM");
      addBlockToGroup(analogmarker, new AnalogMarkerBlock(null), availableBlockNames);

      // Children are added in the order listed, which differs from the order of creation: ASi
      // outputs come before plain outputs, and Low comes before High.
      BlockGroup binDecGroup = new BlockGroup("Binary");
      binDecGroup.setBlockGroupVisible(Boolean.TRUE);
      binDecGroup.addElement(bindecinput);
      binDecGroup.addElement(binDecAsi);
      binDecGroup.addElement(keyinput);
      binDecGroup.addElement(TDFunctionKeyGroup);
      binDecGroup.addElement(binDecAsiOut);
      binDecGroup.addElement(binDBShiftRegisterInput);
      binDecGroup.addElement(low);
      binDecGroup.addElement(high);
      binDecGroup.addElement(output);
      binDecGroup.addElement(vOutput);
      binDecGroup.addElement(marker);

      // The first of two groups named "Analog"; this one holds analog terminals and markers, while
      // the second, under Special, holds analog functions.
      BlockGroup analogGroup = new BlockGroup("Analog");
      analogGroup.setBlockGroupVisible(Boolean.TRUE);
      analogGroup.addElement(analoginput);
      analogGroup.addElement(analogOutput);
      analogGroup.addElement(analogmarker);

      // Collects the network groups created among the binary and analog ones: binary and analog
      // network inputs, then binary and analog network outputs.
      BlockGroup networkgroup = new BlockGroup("Network");
      networkgroup.setBlockGroupVisible(Boolean.TRUE);
      networkgroup.addElement(binDecNetw);
      networkgroup.addElement(analoginputNwk);
      networkgroup.addElement(binDecNetwOut);
      networkgroup.addElement(analogNetworkOutput);

      // The Binary, Analog and Network groups above end up under this one group.
      BlockGroup constantsAndMarkersGroup = new BlockGroup("Constant");
      constantsAndMarkersGroup.setBlockGroupVisible(Boolean.TRUE);
      // Set to FALSE here, as it is for Base and the root; only the Special group sets TRUE.
      constantsAndMarkersGroup.setBlocksAreRightTerminals(Boolean.FALSE);
      constantsAndMarkersGroup.addElement(binDecGroup);
      constantsAndMarkersGroup.addElement(analogGroup);
      constantsAndMarkersGroup.addElement(networkgroup);

      // Base
      BlockGroup baseGroup = new BlockGroup("Base");
      baseGroup.setBlockGroupVisible(Boolean.TRUE);
      // Logic blocks share the "B" prefix used by the Special group and the root.
      baseGroup.setBlockNamePrefix("B");
      baseGroup.setBlocksAreRightTerminals(Boolean.FALSE);
      // The order of the calls is the order in which the logic blocks are offered.
      addBlockToGroup(baseGroup, new AndBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new PecAndBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new NandBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new PecNandBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new OrBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new NorBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new XorBlock(null), availableBlockNames);
      addBlockToGroup(baseGroup, new NotBlock(null), availableBlockNames);

      // Special Functions
      // Timers and time switches
      BlockGroup timers = new BlockGroup("Timer");
      // The function subgroups set no prefix of their own and no right-terminal flag; both are set
      // only on their parent Special group.
      timers.setBlockGroupVisible(Boolean.TRUE);
      addBlockToGroup(timers, new OnDelayBlock(null), availableBlockNames);
      addBlockToGroup(timers, new OffDelayBlock(null), availableBlockNames);
      addBlockToGroup(timers, new OnOffDelayBlock(null), availableBlockNames);
      addBlockToGroup(timers, new RetentiveOnDelayBlock(null), availableBlockNames);
      addBlockToGroup(timers, new WipingRelayBlock(null), availableBlockNames);
      addBlockToGroup(timers, new WipingRelayPECBlock(null), availableBlockNames);
      addBlockToGroup(timers, new SymPulseGeneratorBlock(null), availableBlockNames);
      addBlockToGroup(timers, new AsymPulseGeneratorBlock(null), availableBlockNames);
      addBlockToGroup(timers, new RandomBlock(null), availableBlockNames);
      addBlockToGroup(timers, new StairsSwitchBlock(null), availableBlockNames);
      addBlockToGroup(timers, new ComfortSwitchBlock(null), availableBlockNames);
      addBlockToGroup(timers, new ClockBlock(null), availableBlockNames);
      addBlockToGroup(timers, new YearClockBlock(null), availableBlockNames);
      addBlockToGroup(timers, new AstronomicalClockBlock(null), availableBlockNames);
      addBlockToGroup(timers, new StopWatchBlock(null), availableBlockNames);

      //Counter
      BlockGroup counter = new BlockGroup("Counter");
      counter.setBlockGroupVisible(Boolean.TRUE);
      // Holds the counter, hours counter and trigger functions.
      addBlockToGroup(counter, new CounterBlock(null), availableBlockNames);
      addBlockToGroup(counter, new HoursCounterBlock(null), availableBlockNames);
      addBlockToGroup(counter, new TriggerBlock(null), availableBlockNames);

      //Analog functions
      BlockGroup analogGroup2 = new BlockGroup("Analog");
      // A separate object from the terminal Analog group at 402, even though both carry the name
      // "Analog".
      analogGroup2.setBlockGroupVisible(Boolean.TRUE);						
      addBlockToGroup(analogGroup2, new AnalogMathsBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogComparatorBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogTriggerBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AmplifierBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogWatchdogBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogDeltaTriggerBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogMuxBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new RampControlBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new PIDBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new PWMBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AnalogFilterBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new MaxMinBlock(null), availableBlockNames);
      addBlockToGroup(analogGroup2, new AverageValueBlock(null), availableBlockNames);

      //other Special functions
      BlockGroup other = new BlockGroup("Misc");
      other.setBlockGroupVisible(Boolean.TRUE);
      // Also takes the float/integer conversion blocks and the ShiftRegisterBlock function.
      addBlockToGroup(other, new LatchingRelayBlock(null), availableBlockNames);
      addBlockToGroup(other, new PulseRelayBlock(null), availableBlockNames);
      addBlockToGroup(other, new MessageBlock(null), availableBlockNames);
      addBlockToGroup(other, new SoftkeyBlock(null), availableBlockNames);
      addBlockToGroup(other, new ShiftRegisterBlock(null), availableBlockNames);
      addBlockToGroup(other, new MathDetectionBlock(null), availableBlockNames);
      addBlockToGroup(other, new Float2IntegerBlock(null), availableBlockNames);
      addBlockToGroup(other, new Integer2FloatBlock(null), availableBlockNames);

      // Groups the four function subgroups built above, in the order timers, counter, analog,
      // misc.
      BlockGroup specialFunctionsgroup = new BlockGroup("Special");
      specialFunctionsgroup.setBlockGroupVisible(Boolean.TRUE);
      specialFunctionsgroup.setBlockNamePrefix("B");
      // The only group in this tree with the right-terminal flag set to TRUE.
      specialFunctionsgroup.setBlocksAreRightTerminals(Boolean.TRUE);
      specialFunctionsgroup.addElement(timers);
      specialFunctionsgroup.addElement(counter);
      specialFunctionsgroup.addElement(analogGroup2);
      specialFunctionsgroup.addElement(other);

      // The hidden root returned to the caller; its order is constants first, then base logic,
      // then special functions.
      BlockGroup root = new BlockGroup("Blocks");
      root.setBlocksAreRightTerminals(Boolean.FALSE);
      root.setBlockGroupVisible(Boolean.FALSE);
      root.setBlockNamePrefix("B");
      root.addElement(constantsAndMarkersGroup);
      root.addElement(baseGroup);
      root.addElement(specialFunctionsgroup);

      return root;
   }


   public static FupBlockGroupAllocation getInstance()
   {
      // Lazy creation: the instance is built on the first call, and every later call returns that
      // same object.
      if (cSingletonInstance == null)
      {
         cSingletonInstance = new FupBlockGroupAllocation();
      }

      return cSingletonInstance;
   }
}
