/*
 * Serializes block parameters and input links into the shared byte buffer fMemory as a visitor,
 * reusing the parent's serialization wherever it calls super. Most parameter overrides let the
 * parent write its bytes and then append zero words that reserve fixed-size fields, so each block
 * occupies a fixed layout. An input connector is resolved to the connector in effect and its
 * source block, skipping any DeputyBlock chain, and the source block is visited to write a
 * reference word. setReference writes that word and steps the position back one byte, and a
 * setReferenceHighByte method then ORs flag bits into the word's last byte based on whether
 * fConnector is negated. So fConnector is shared state that must be set by the connector visit
 * before any block reference is written.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Block;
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
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.udf.UDFParameterItem;

public class LinkerToLogo7 extends LinkerToLogo6
{
	/**
	 * The hardware passed here is read later as fHardware when network node and S output blocks
	 * look up their opcode.
	 */
	public LinkerToLogo7(final Hardware hw)
	{
		super(hw);
	}

	@Override
	public Object visit(final ShiftRegisterParameter param)
	{
		// One-hot output mask, so output bit 3 is written as 8; the index is stored one-based, so
		// index 0 is written as 1.
		this.fMemory.put(1 << param.getOutputBit().intValue());
		this.fMemory.put(param.getIndex().intValue() + 1);
		this.fMemory.put(0);
		this.fMemory.put(0);

		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final SoftkeyParameter param)
	{
		super.visit(param);

		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	public Object visit(final StopWatchParameter param)
	{
		// The time base key fills one byte and a zero byte follows it, then six zero words are
		// reserved.
		this.fMemory.put(param.getOutputTimeBase().getTimeBaseKey());
		// signed reset stop watch
		this.fMemory.put(0);

		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		// dummy bytes for the 32 bit buffer to round up
		this.fMemory.put(0);
		this.fMemory.put(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final InBlockConnector connector)
	{
		// The owner's diagram decides which connector supplies the link and the negation flag used
		// for the rest of this visit.
		Block block = connector.getOwner();
		WiringDiagram wd = block.getWiringDiagram();

		if (wd instanceof WiringDiagramKop)
		{
			// use the connector of the corresponding FUP block
			Block fupBlock = wd.getFup().getBlock(block.getOpcode(), block.getNumber());

			// fConnector is read afterwards by the not-connected branch below and by
			// setReferenceHighByte, so it must be assigned before the source block is visited.
			this.fConnector = fupBlock.getInConnector(connector.getConnectorPosition());

		}
		else
		{
			this.fConnector = connector;
		}

		Visitable prev = this.fConnector.getLinkedBlock();
		// Each deputy is replaced by whatever feeds its input 0, so a chain of deputies collapses
		// to the real source block or to null.
		while (prev instanceof DeputyBlock)
		{
			prev = ((DeputyBlock) prev).getInConnector(0).getLinkedBlock();
		}

		if (prev != null)
		{
			// Visiting the source block writes its reference word, as in visit(NetworkNodeBlock).
			prev.acceptVisitor(this);
		}
		else
		{
			// Here the code is 0 whatever the negation, so setReference writes a zero word and
			// leaves the position on that word's last byte.
			int ncCode = getNotConnectedCode(this.fConnector.isNegated());
			setReference(ncCode);
			if (!this.fConnector.isNegated())
			{
				// Non-negated case: the zero byte fills that last byte, so the position ends just
				// past the word.
				this.fMemory.put(getNotConnectedByte());
			}
			else
			{
				// Negated case: the position moves back to the word's first byte, and the zero
				// word is overwritten with the constant 17407. Either branch leaves exactly one
				// word written.
				this.fMemory.setPosition(this.fMemory.getPosition() - 1);
				this.fMemory.putWord(17407);
			}
		}

		return null;
	}

	@Override
	public Object visit(final OnDelayParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final OffDelayParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final ClockParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final RetentiveOnDelayParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final LatchingRelayParameter param)
	{
		super.visit(param);

		// 2*blinkontime as double word
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final HoursCounterParameter param)
	{
		super.visit(param);

		// hours
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		// enable ticks
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		return null;
	}

	@Override
	public Object visit(final WipingRelayParameter param)
	{
		super.visit(param);

		// Zeit: 4 dummy bytes for the 32 bit buffer
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final CounterParameter param)
	{
		super.visit(param);

		// 2 words for steps and tickcount
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		return null;
	}

	/**
	 * No bytes at all are written for this parameter, because super is not called.
	 */
	public Object visit(final DataLogParameter param)
	{
		return null;
	}

	@Override
	public Object visit(final TriggerParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final AsymPulseGeneratorParameter param)
	{
		super.visit(param);

		// Bemerkung TIA-Portal Hilfe:
		// "Floating-point representation of the set pulse time in seconds. (Dummy value for compatibility
		// with LOGO! 0BA1 - 0BA7
		// Unlike the configured on delay (Ton), off delay (Toff), and clock cycle (Tcy), the actual pulse time
		// is only the floating-point value Tmz.
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final OnOffDelayParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final RandomParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final StairsSwitchParameter param)
	{
		super.visit(param);

		// Zeiten
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final ComfortSwitchParameter param)
	{
		super.visit(param);

		// warnon and warnoff
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final WipingRelayPECParameter param)
	{
		super.visit(param);

		// runtime
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final MessageParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final AnalogTriggerParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final AnalogWatchdogParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final AnalogDeltaTriggerParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final RampControlParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final PIDParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		return null;
	}

	@Override
	public Object visit(final AnalogMathsParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final PWMParameter param)
	{
		super.visit(param);

		// 2 words for UA and OA
		this.fMemory.putWord(0);
		// PWM reserves four zero words after the parent's bytes, eight bytes in all.
		this.fMemory.putWord(0);

		// 2 words for TH and T
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	@Override
	public Object visit(final MathDetectionParameter param)
	{
		// 0xffff marks that no block is referenced, which is the case when the block number is
		// zero or negative; otherwise the number is mapped to its program line.
		int progNr = 0xffff;
		if (param.getReferencedBlockNumber() > 0)
		{
			progNr = convertToPrgLine(param.getReferencedBlockNumber());
		}

		this.fMemory.putWord(progNr);

		// The auto-reset byte is 1 or 0 and is followed by a 0xff filler byte.
		this.fMemory.put(param.isAutoResetMode().booleanValue() ? 0x1 : 0x0);
		this.fMemory.put(0xff);

		// Bit flags are used: overflow adds 1 and division by zero adds 2, so enabling both writes
		// 3.
		int detectedErr = 0x00;
		if (param.isDetectOverflow())
		{
			detectedErr += 0x01;
		}

		if (param.isDetectZeroDivision())
		{
			detectedErr += 0x02;
		}
		this.fMemory.put(detectedErr);
		this.fMemory.put(0);

		// always 0
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	public Object visit(final AnalogFilterParameter param)
	{
		// number of binary digits of the sample number minus one
		this.fMemory.put(Integer.toBinaryString(param.getSampleNumber().intValue()).length() - 1);
		this.fMemory.put(0);

		// Seven zero words complete the block after the two header bytes.
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	public Object visit(final MaxMinParameter param)
	{
		// For ordinary constants and references with constant words
		this.writeWordOrReference(param.getModeProperties());

		// The reset flag byte is written as 1 or 0, followed by a zero pad byte.
		this.fMemory.put(param.isResetMaxMin().booleanValue() ? 0x1 : 0x0);
		this.fMemory.put(0x00);

		// these words have unknown meaning
		// theorie 1: they are uper and low limits asn double word
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	public Object visit(final AverageValueParameter param)
	{
		// 1 word for sampling time base and sampling time
		int time = param.getSamplingTime().getTime() << 3 | param.getSamplingTime().getTimeBaseKey();
		// The time sits above the three-bit base key; for example time 10 with key 2 gives 80 | 2
		// = 82. A key of 8 or more would overlap the time bits.
		this.fMemory.putWord(time);

		// 1 word for sampling number
		this.fMemory.putWord(param.getSampleNumber().getCurrentValue());

		// these words have unknown meaning
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		return null;
	}

	public Object visit(final AstronomicalClockParameter param)
	{
		// Each coordinate takes four bytes in the order second, minute, degree, direction, first
		// for longitude and then for latitude.
		AstronomicalClockParameter.Theodolite longi = param.getLongitude();
		this.fMemory.put(longi.getSecond());
		this.fMemory.put(longi.getMinute());
		this.fMemory.put(longi.getDegree());
		this.fMemory.put(longi.getDir());

		AstronomicalClockParameter.Theodolite lati = param.getLatitude();
		this.fMemory.put(lati.getSecond());
		this.fMemory.put(lati.getMinute());
		this.fMemory.put(lati.getDegree());
		this.fMemory.put(lati.getDir());

		int timeZone = param.getTimeZone().getCurrentValue();
		// Sign and magnitude packed in one byte: -5 becomes 0x85 and +2 becomes 0x02. A magnitude
		// above 127 would carry into the sign bit.
		this.fMemory.put((timeZone >= 0 ? 0 : 0x80) + Math.abs(timeZone));
		this.fMemory.put(0);

		// these 4 words have unknown meaning
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);
		this.fMemory.putWord(0);

		return null;
	}

	public Object visit(final NetworkNodeBlock block)
	{
		// The opcode word is written and the network-node flags are ORed into its last byte. This
		// relies on fConnector having been set by the connector visit that led here.
		setReference(block.getOpcode(this.fHardware, block.getNumber()));
		setReferenceHighByteToNetworkNode();
		return null;
	}

	/**
	 * This parameter contributes no bytes.
	 */
	public Object visit(final NetworkNodeParameter block)
	{
		return null;
	}

	public Object visit(final SOutputBlock block)
	{
		// Same reference encoding and flags as a network node block.
		setReference(block.getOpcode(this.fHardware, block.getNumber()));
		setReferenceHighByteToNetworkNode();
		return null;
	}

	public Object visit(final SOutputParameter block)
	{
		return null;
	}

	protected void setReferenceHighByteToNetworkNode()
	{
		// The flag is 0x60 when the current connector is negated and 0x20 otherwise.
		setReferenceHighByte(0x60, 0x20);
	}

	@Override
	protected void setReference(final int reference)
	{
		// write reference as word
		this.fMemory.putWord(reference);

		// Stepping back one byte leaves the position on the word's last byte. The caller must
		// write exactly that byte next, either through a setReferenceHighByte method or the
		// not-connected put; otherwise the position stays inside the word.
		int offset = this.fMemory.getPosition();
		this.fMemory.setPosition(offset - 1);
	}

	@Override
	protected void setReferenceHighByteToProgramLine()
	{
		// Program-line references get 0xc0 when negated and 0x80 otherwise.
		setReferenceHighByte(0xc0, 0x80);
	}

	@Override
	protected void setReferenceHighByteToConstant()
	{
		// Constants get 0x40 when negated; otherwise the byte is left unchanged, since ORing with
		// 0x00 has no effect.
		setReferenceHighByte(0x40, 0x00);
	}

	protected void setReferenceHighByte(final int nagativeValue, final int normalValue)
	{
		// Reads the last byte of the word left by setReference, ORs in the flag and writes it
		// back, which moves the position past the word. For example, 0x05 with a non-negated
		// program line becomes 0x85.
		int p = this.fMemory.get(this.fMemory.getPosition());
		this.fMemory.put(this.fConnector.isNegated() ? p | nagativeValue : p | normalValue);
	}

	@Override
	protected int getNotConnectedCode(final boolean isNagative)
	{
		// The negation argument is ignored and 0 is returned, because negation is handled by
		// visit(InBlockConnector).
		return getNotConnectedByte();
	}

	@Override
	protected int getNotConnectedByte()
	{
		return 0x00;
	}

	@Override
	protected void writeWordOrReference(final IntegerOrBlockReference integerReference)
	{
		// References to a UDF parameter item are resolved to their root source item, and the word
		// written is the program line of that item's block. Other references use the referenced
		// block's number, and non-references write the literal value.
		if (integerReference.isReference())
		{
			ParameterItem paraItem = integerReference.getReference();
			if (paraItem instanceof UDFParameterItem)
			{
				paraItem = ((UDFParameterItem) paraItem).getRootSourceParameterItem();
				this.fMemory.putWord(convertToPrgLine(paraItem.getParameter().getBlock().getNumber()));
			}
			else
			{
				this.fMemory.putWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
			}
		}
		else
		{
			this.fMemory.putWord(integerReference.getValue());
		}
	}

	@Override
	protected void writeDoubleWordOrReference(final IntegerOrBlockReference integerReference)
	{
		// Same resolution as writeWordOrReference, but every branch writes a 32-bit double word.
		if (integerReference.isReference())
		{
			ParameterItem paraItem = integerReference.getReference();
			if (paraItem instanceof UDFParameterItem)
			{
				paraItem = ((UDFParameterItem) paraItem).getRootSourceParameterItem();
				this.fMemory.putDoubleWord(convertToPrgLine(paraItem.getParameter().getBlock().getNumber()));
			}
			else
			{
				this.fMemory.putDoubleWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
			}
		}
		else
		{
			this.fMemory.putDoubleWord(integerReference.getValue());
		}
	}

	protected int getVMReferenceByte(final int vmLength)
	{
		int ret;
		// Lengths 1, 2 and 4 map to codes 0, 1 and 2; any other length throws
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
		// Bit 2 is set and the result is shifted left by 11. For example, length 2 gives (4|1)<<11
		// = 10240, and length 4 gives 6<<11 = 12288.
		return (0x04 | ret) << 11;
	}
}
