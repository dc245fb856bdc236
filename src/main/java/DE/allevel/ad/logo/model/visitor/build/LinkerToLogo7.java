/*
 * Writes each visited block parameter and input connection into fMemory as a sequence of put and
 * putWord values, adding to or replacing the layouts inherited from LinkerToLogo6. Most parameter
 * visitors let the superclass write its fields and then append zero words, while others write
 * their whole layout themselves. An input connector is resolved through any chain of DeputyBlock
 * links to the block that feeds it. The NetworkNodeBlock and SOutputBlock visitors then write a
 * reference word through setReference, which steps the write position back so that
 * setReferenceHighByte can OR flag bits into it. The connector saved in fConnector decides whether
 * the negated or the normal flags are used.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.MaxMinParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.OffDelayParameter;
import DE.allevel.ad.logo.model.OnDelayParameter;
import DE.allevel.ad.logo.model.OnOffDelayParameter;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.PWMParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.RandomParameter;
import DE.allevel.ad.logo.model.RetentiveOnDelayParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.Visitable;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WipingRelayParameter;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.udf.UDFParameterItem;

/**
 * Uses LinkerToLogo6's fMemory, fHardware and helpers such as convertToPrgLine; overrides that
 * call super.visit extend the inherited layout rather than replacing it.
 */
public class LinkerToLogo7 extends LinkerToLogo6
{

     /**
      * Creator of the class LinkerToLogo7.
      * @param hw The hardware.
      */
     public LinkerToLogo7(Hardware hw)
     {
          super(hw);
     }

     public Object visit(ShiftRegisterParameter param)
     {
          // The output bit is written as a one-hot mask, e.g. output bit 3 gives 1 << 3 = 8, and
          // the index is stored one higher than getIndex returns (index 0 is written as 1); zero
          // bytes and words follow.
          fMemory.put(1 << param.getOutputBit().intValue());
          fMemory.put(param.getIndex().intValue() + 1);
          fMemory.put(0);
          fMemory.put(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(SoftkeyParameter param)
     {
          // The superclass writes the softkey fields first and the two zero words must come after
          // them; the later visitors that call super.visit and then append zeros keep the same
          // order.
          super.visit(param);
          // status
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(StopWatchParameter param)
     {
          // Only the output time base key comes from the parameter; every value written after it
          // is zero.
          fMemory.put(param.getOutputTimeBase().getTimeBaseKey());
          fMemory.put(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.put(0);
          fMemory.put(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(InBlockConnector connector)
     {
          // Stored before the source block is visited, because setReferenceHighByte reads
          // fConnector's negation to choose its flag bits.
          fConnector = connector;
          Visitable prev = connector.getLinkedBlock();
          // DeputyBlock entries are skipped by following input connector 0 of each one until a
          // non-deputy block or null is reached.
          while ( prev instanceof DeputyBlock )
          {
               prev = ((DeputyBlock)prev).getInConnector(0).getLinkedBlock();
          }
          if (prev != null)
          {
               // The resolved block writes its own reference for this input.
               prev.acceptVisitor(this);
          }
          else
          {
               // No source block: getNotConnectedCode returns 0 whatever the negation, and
               // setReference writes it and steps the position back one.
               int ncCode = getNotConnectedCode(connector.isNegated());
               setReference(ncCode);
               if (!connector.isNegated())
               {
                    // Non-negated: the position that setReference stepped back to is rewritten
                    // with getNotConnectedByte, which is 0x00.
                    fMemory.put(getNotConnectedByte());
               }
               else
               {
                    // Negated: step back one further position and write the word 0x43FF over the
                    // reference instead.
                    fMemory.setPosition(fMemory.getPosition() - 1);
                    fMemory.putWord(0x43FF);
               }
          }
          return null;
     }

     public Object visit(OnDelayParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(OffDelayParameter param)
     {
          super.visit(param);
          // dummy
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(ClockParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(RetentiveOnDelayParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(LatchingRelayParameter param)
     {
          super.visit(param);
          // dummy
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(HoursCounterParameter param)
     {
          super.visit(param);
          // intern
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(WipingRelayParameter param)
     {
          super.visit(param);
          // intern
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(CounterParameter param)
     {
          super.visit(param);
          // dummy
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     /**
      * Writes nothing for a data log parameter, so it adds no values to fMemory.
      */
     public Object visit(DataLogParameter param)
     {

          return null;
     }

     public Object visit(TriggerParameter param)
     {
          super.visit(param);
          // intern
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AsymPulseGeneratorParameter param)
     {
          super.visit(param);
          // intern
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(OnOffDelayParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(RandomParameter param)
     {
          super.visit(param);
          // rand
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(StairsSwitchParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(ComfortSwitchParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(WipingRelayPECParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(MessageParameter param)
     {
          super.visit(param);
          // status
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AnalogTriggerParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AnalogWatchdogParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AnalogDeltaTriggerParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(RampControlParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(PIDParameter param)
     {
          super.visit(param);
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AnalogMathsParameter param)
     {
          super.visit(param);
          // status
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(PWMParameter param)
     {
          super.visit(param);
          // status
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          // stepInit+pulse
          return null;
     }

     public Object visit(MathDetectionParameter param)
     {
          // 0xFFFF is written when no block is referenced, that is when getReferencedBlockNumber
          // is 0 or less; otherwise the block number is converted to a program line.
          int progNr = 0xFFFF;
          if ( param.getReferencedBlockNumber()>0 )
          {
               progNr = convertToPrgLine(param.getReferencedBlockNumber());
          }
          fMemory.putWord(progNr);
          fMemory.put(param.isAutoResetMode().booleanValue()?1: 0);
          fMemory.put(255);
          // Error detection flags: overflow sets bit 0 (value 1) and zero division sets bit 1
          // (value 2), so detecting both writes 3.
          int detectedErr = 0;
          if ( param.isDetectOverflow() ) detectedErr ++ ;
          if ( param.isDetectZeroDivision() ) detectedErr += 2;
          fMemory.put(detectedErr);
          fMemory.put(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AnalogFilterParameter param)
     {
           // Stores the position of the highest set bit of the sample number, e.g. 8 is "1000",
           // length 4, so 3 is written; for a power of two this is its base-2 logarithm. A sample
           // number of 0 gives "0" and writes 0.
           fMemory.put(Integer.toBinaryString(param.getSampleNumber().intValue()).length() - 1);
           fMemory.put(0);// sample index
           fMemory.putWord(0);//
           fMemory.putWord(0);// buffer
           fMemory.putWord(0);// [[
           fMemory.putWord(0);// buffer
           fMemory.putWord(0);// [[
           fMemory.putWord(0);
           fMemory.putWord(0);// status
           return null;
     }

     public Object visit(MaxMinParameter param)
     {
          // The mode may be a constant or a block reference; writeWordOrReference writes either
          // one as a single word.
          writeWordOrReference(param.getModeProperties());
          fMemory.put(param.isResetMaxMin().booleanValue() ? 1 : 0);
          fMemory.put(0);// init flag
          fMemory.putWord(0); // y1
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }
     
     public Object visit(AverageValueParameter param)
     {
          // The sampling time packs the time above a three-bit time base key, e.g. time 5 with key
          // 2 gives 5 << 3 | 2 = 42; this relies on the key fitting in the low three bits.
          fMemory.putWord(param.getSamplingTime().getTime() << 3
                    | param.getSamplingTime().getTimeBaseKey());
          // sampling
          fMemory.putWord(param.getSampleNumber().getCurrentValue());
          // time
          fMemory.putWord(0);
          fMemory.putWord(0);
          // stat value
          fMemory.putWord(0);
          // stat val
          fMemory.putWord(0);
          // buffer
          fMemory.putWord(0);
          fMemory.putWord(0);
          // buffer pointer
          fMemory.putWord(0);
          fMemory.putWord(0);
          // change
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(AstronomicalClockParameter param) {
          AstronomicalClockParameter.Theodolite longi = param.getLongitude();
          // Each coordinate is written as second, minute, degree, then direction, with longitude
          // before latitude.
          fMemory.put(longi.getSecond());
          fMemory.put(longi.getMinute());
          fMemory.put(longi.getDegree());
          // DIR
          fMemory.put(longi.getDir());
          AstronomicalClockParameter.Theodolite lati = param.getLatitude();
          fMemory.put(lati.getSecond());
          fMemory.put(lati.getMinute());
          fMemory.put(lati.getDegree());
          // DIR
          fMemory.put(lati.getDir());

          int timeZone = param.getTimeZone().getCurrentValue();
          // The time zone is stored as sign and magnitude: 0x80 marks a negative offset and the
          // low bits hold its absolute value, e.g. -3 becomes 0x83 and 2 stays 2.
          fMemory.put((timeZone >= 0 ? 0 : 0x80) + Math.abs(timeZone));
          fMemory.put(0);

          // day
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          fMemory.putWord(0);
          return null;
     }

     public Object visit(NetworkNodeBlock block) {
          // Writes the block's opcode as a reference word, then ORs the network node flags into
          // the position setReference left.
          setReference(block.getOpcode(fHardware, block.getNumber()));
          setReferenceHighByteToNetworkNode();
          return null;
     }
     
     /**
      * Network node parameters add no values to fMemory, and neither do S output parameters below.
      */
     public Object visit(NetworkNodeParameter block) {
         return null;
     }
     
     public Object visit(SOutputBlock block) {
          // Same reference and network node flags as for a NetworkNodeBlock.
          setReference(block.getOpcode(fHardware, block.getNumber()));
          setReferenceHighByteToNetworkNode();
          return null;
     }

     public Object visit(SOutputParameter block) {
         return null;
     }
     
     /**
      * Set 2nd byte of opcode to network node
      */
     protected void setReferenceHighByteToNetworkNode() {
          // A negated connector ORs in 0x60 and a normal one 0x20; as with the program line
          // (0xC0/0x80) and constant (0x40/0) variants, the negated value is the normal one plus
          // bit 0x40.
          setReferenceHighByte(0x60, 0x20);
     }
     
     protected void setReference(int reference)
     {
          fMemory.putWord(reference);
          // Stepping back one position from where putWord left it makes the get and put in
          // setReferenceHighByte act on the reference just written rather than on fresh space.
          int offset = fMemory.getPosition();
          fMemory.setPosition(offset - 1);
     }

     protected void setReferenceHighByteToProgramLine()
     {
          setReferenceHighByte(0xC0, 0x80);
     }

     protected void setReferenceHighByteToConstant()
     {
          setReferenceHighByte(0x40, 0);
     }

     /**
      * Set 2nd byte of opcode
      * @param nagativeValue
      * @param normalValue
      */
     protected void setReferenceHighByte(int nagativeValue, int normalValue)
     {
          // Reads the value at the current position and writes it back with the flags ORed in, so
          // bits already set by the reference are kept; setReference must have run first and
          // fConnector must be set.
          int preValue = fMemory.get(fMemory.getPosition());
          fMemory.put(fConnector.isNegated() ? preValue | nagativeValue :
               preValue | normalValue);
     }

     @Override
     protected int getNotConnectedCode(boolean isNagative)
     {
          // Negation is ignored, so negated and normal unconnected inputs get the same code 0.
          return getNotConnectedByte();
     }

     @Override
     protected int getNotConnectedByte()
     {
          return 0x00;
     }

     @Override
     protected void writeWordOrReference(IntegerOrBlockReference integerReference)
     {
          // A reference is written as the program line of the referenced block; a UDFParameterItem
          // is first resolved to its root source item, so the line of the block owning that item
          // is used.
          if ( integerReference.isReference() )
          {
               ParameterItem paraItem = integerReference.getReference();
               if(paraItem instanceof UDFParameterItem){
            	   paraItem = ((UDFParameterItem)paraItem).getRootSourceParameterItem();
            	   fMemory.putWord(convertToPrgLine(paraItem.getParameter().getBlock().getNumber()));
               }else{
            	   fMemory.putWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
               }
          }
          else
               fMemory.putWord(integerReference.getValue());
     }

     @Override
     protected void writeDoubleWordOrReference(IntegerOrBlockReference integerReference)
     {
          // Resolves references the same way as writeWordOrReference, but writes the program line
          // or the plain value with putDoubleWord.
          if ( integerReference.isReference() ){
        	   ParameterItem paraItem = integerReference.getReference();
               if(paraItem instanceof UDFParameterItem){
            	   paraItem = ((UDFParameterItem)paraItem).getRootSourceParameterItem();
                   fMemory.putDoubleWord(convertToPrgLine(paraItem.getParameter().getBlock().getNumber()));
               }else{
                  fMemory.putDoubleWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
               }
          }
          else
               fMemory.putDoubleWord(integerReference.getValue());
     }

     protected int getVMReferenceByte(int vmLength)
     {
          int ret;
          // Length code: 1 gives 0, 2 gives 1, 4 gives 2; any other length throws
          // IllegalArgumentException.
          if (vmLength == 1)
          {
               ret = 0;
          }
          else if (vmLength == 2)
          {
               ret = 1;
          }
          else if (vmLength == 4)
          {
               ret = 2;
          }
          else
          {
               throw new IllegalArgumentException();
          }
          // Bit 2 of the code is always set and the result is shifted up 11 bits, e.g. length 1
          // gives 4 << 11 = 0x2000, length 2 gives (4 | 1) << 11 = 0x2800 and length 4 gives
          // 0x3000.
          return ((4 | ret) << 11);
     }
}
