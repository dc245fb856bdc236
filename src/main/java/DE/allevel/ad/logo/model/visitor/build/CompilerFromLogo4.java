/*
 * Rebuilds a WiringDiagram from a Logo-style memory image. compile(Hardware) first wires the
 * anchor (connector) memories and decodes every used program line. It then attaches user-defined
 * block names from the block name tables. For each used block number, the program offset table
 * gives an address in the shared program memory. The low byte of the word there selects or creates
 * the block, and a reflective call to the matching compile overload reads that block's inputs and
 * parameters in sequence from fProgramMemory's cursor. Input references are split by connect,
 * isNegated and getTarget into a negation flag and a link to another block's output, and missing
 * target blocks are created on demand.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.AnchorMemoryEnumerator;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.util.ArrayList;
import java.util.List;

public class CompilerFromLogo4 extends CompilerFromLogo {
	/**
	 * Cursor over program memory shared by all compile overloads: init sets it,
	 * compileProgramMemory positions it per block, and every nextWord/nextByte advances it, so
	 * each overload must read fields in exactly the stored order.
	 */
	protected Memory16 fProgramMemory;

	
	public final int convertToPrgLine(int blockNumber) {
		return blockNumber - 1 + 10;
	}
	
	/**
	 *  wandelt das Hardware-Objekt in ein WiringDiagram-Objekt um
	 */
	@Override
	public WiringDiagram compile(Hardware hw) throws ProgramException {
		WiringDiagram w4Diagram;
		try {
			// Must run first, because it sets fProgramMemory, which compileProgramMemory,
			// getOpcode and every overload read.
			init(hw);
			Memory[] memArr = ((Logo)hw).getMemories();
			for(int i = 0; i < memArr.length; i++) {
				// Anchor memories match by instanceof, program memories only by exact class.
				// Memories of any other type are skipped. Both paths go through getBlock's
				// find-or-create, so blocks they share are reused.
				if (memArr[i] instanceof AnchorMemory16)
					compileAnchors((AnchorMemory16)memArr[i]);
				else if(memArr[i].getClass() == ProgramMemory16.class) {
					compileProgramMemory((ProgramMemory16)memArr[i]);
				}
			}
			// Blocknamen eintragen
			Memory blockNameOffsetTable = ((Logo4)hw).getMemory("BlocknamenTabelle");
			Memory blockNamesTable = ((Logo4)hw).getMemory("Blocknamen");
			// Counts every offset entry, including empty ones, so it stays aligned with the row
			// position in blockNamesTable.
			int index = 0;
			
			MemoryEnumeration offsetElements = blockNameOffsetTable.elements();
			while (offsetElements.hasMoreElements()) {
				int prgLineNr = getProgLineNrOfNameOffset(offsetElements);
				if (prgLineNr != -1) {
					int blockNr = getBlockNumber(prgLineNr);
					int opcode = getOpcode(prgLineNr);
					// Uses the diagram's lookup, not the local find-or-create, so the block is
					// expected to exist already from program compilation.
					Block block = fWiringDiagram.getBlock(opcode, blockNr);
					String name = getTextFromMessageLine(blockNamesTable.getMemoryBlock(index), 0);
					// Names are cut to 12 characters on Logo8 hardware and to 8 on others; a
					// 10-character name stays whole on Logo8 but keeps only its first 8 characters
					// otherwise.
					if (fHardware instanceof Logo8) {
						if (name.length() > 12) {
							name = name.substring(0, 12);
						}
					} else {
						if (name.length() > 8) {
							name = name.substring(0, 8);
						}
					}
					block.setUserDefinedName(name);
				}
				index++;
			}
			w4Diagram = fWiringDiagram;
		} catch(Exception e) {
			// Any exception, including a ProgramException from compileProgramMemory, is printed
			// and replaced by one generic compile error, so the specific message does not reach
			// the caller.
			e.printStackTrace();
			throw new ProgramException(Language.getString("error.compileError", "Compiler error"));
		}
		return w4Diagram;
	}
	
	/**
	 * Liest aus einem (Blocknamen)-Programm-Offset-Tabellenelement
	 * die zugehörige programmZeile mit dem Namen aus.
	 */
	protected int getProgLineNrOfNameOffset(MemoryEnumeration offsetElements) {
		// Consumes one byte from the enumeration; the value 255 marks an unnamed slot and is
		// returned as -1, which compile skips.
		int ret = offsetElements.nextByteAsInt();
		if (ret == 255)
			ret = -1;
		return ret;
	}
	
	public int getOffsetAddress(Memory programOffsetTable, int prgLineNr) {
		int ret = programOffsetTable.getWord(prgLineNr * 2);
		if (ret != 0xFFFF)
			ret -= 200;
		return ret;
	}
	
	// =============================================== methods for compiling
	// The Logo4 knows two Anchormemories: one for the Eingangschaltleisten (for Flags, EO and Analog) that is beginning with 0x68
	//									   and one for Ausgangschaltleisten (only for EA) that is beginning with 0x90
	public void compileAnchors(AnchorMemory16 memory) {
		compileAnchors(memory, memory.getFirstOpcode()==0x90 );  //isAnalog = Memory beginnt mit Opcode 0x90
	}
	
	protected void compileAnchors(AnchorMemory16 memory, boolean isAnalog) {
		int element;
		boolean referenceInLogo;
		
		// Each element corresponds to opcode firstOpcode+opcodeOffset, so the position in the
		// memory alone identifies the anchor.
		AnchorMemoryEnumerator enumeration = getAnchorMemoryEnumerator(memory);
		int firstOpcode = memory.getFirstOpcode();
		int opcodeOffset = 0;
		while(enumeration.hasMoreElements()) {
			element = enumeration.nextElement();
			// Entries whose low byte is 0xFF are unconnected and create no block.
			referenceInLogo = isReferenceInLogo(element);
			if(referenceInLogo) {
				int opcode = firstOpcode + opcodeOffset;
				int anchorNumber = calculateAnchorNumber(firstOpcode, opcodeOffset, isAnalog);
				// The same connector flag that getTarget adds for flag references, so an anchor
				// and a reference to it resolve to the same block.
				opcode = opcode | 0x1000000; // Blockkonnektor
				try {
					Block src = getBlock(opcode, anchorNumber);
					connect(src, 0, element);
					if (isAnalog)
						setAnalogOutputType(src);
				} catch (IllegalArgumentException e) {
					// block not in wiringDiagram, creation has failed; the anchor is skipped
				}
			}
			// Advances for connected and unconnected elements alike; skipping it would shift every
			// later anchor onto the wrong opcode.
			opcodeOffset++;
		}
	}
	
	/**
	 * Factory hook so a subclass can supply its own enumerator over the anchor memory.
	 */
	protected AnchorMemoryEnumerator getAnchorMemoryEnumerator(AnchorMemory16 memory) {
		return new AnchorMemoryEnumerator(memory);
	}
	
	/**
	 * Hook for subclasses; does nothing here.
	 * @param src the analog anchor block
	 */
	protected void setAnalogOutputType(Block src) {}
	
	/**
	 * Analog anchors wrap after two: offsets 0,1,2,3,4 give 1,2,1,2,3. Non-analog memory starting
	 * at 0x68 numbers from 25, so offset 0 gives 25. Any other memory gives offset+1.
	 */
	protected int calculateAnchorNumber(int firstOpcode, int offset, boolean isAnalog) {
		if (isAnalog) {
			int ret = offset+1;
			if (ret > 2)
				ret -= 2;
			return ret;
		} 
		if (firstOpcode == 0x68) {
			return offset + 25;
		} else {
			// in diesem Memory liegen AM7, AM8, AM1, AM2, AM3, AM4, x, x, AM1,.., AM13;
			//   wobei die ersten beiden nicht inkrementiert werden dürfen und die letzten 13 ignoriert werden sollen
			// daher wird hier keine Verschiebung gemacht, sondern die korrekte Zählweise erfolgt im Codierer
			return offset + 1;
		}
	}
	
	protected void compileProgramMemory(ProgramMemory16 programMemory16) throws ProgramException {
		int opcode, blockNumber, adr, maxBlockNumber;
		Memory prgOffsetTab;
		// Maps each program line to its address, as read through getOffsetAddress.
		prgOffsetTab = fHardware.getMemory("ProgOffsetTabelle");
		maxBlockNumber = fHardware.getMaxResource(LogoConstants.RES_BLOCK_COUNT);
		// Walks block numbers 1 to the hardware's block count. Lines whose offset entry is 0xFFFF
		// have no block and are skipped.
		for(blockNumber = 1; blockNumber <= maxBlockNumber; blockNumber++) {
			adr = getOffsetAddress(prgOffsetTab, convertToPrgLine(blockNumber));
			if(adr != 0xFFFF) {
				// Puts the cursor at the block's record; each overload starts by reading this
				// opcode word again with nextWord before its inputs.
				fProgramMemory.setPosition(adr);
				opcode = fProgramMemory.getWord(adr);
				// The low byte of the opcode selects the block type; the high byte carries flags
				// that compileOpcode applies.
				Block block = getBlock(Util.getLowByte(opcode), blockNumber);
				BlockParameter param = block.getParameter();
				// Remanence and protection flags are applied only when the block has a parameter
				// object.
				if (param != null)
					compileOpcode(opcode, param);
				// Invokes a method named compile on this compiler with the block as argument, so
				// adding a block type means adding a matching compile overload.
				CodeBlock codeBlock = new CodeBlock(this, "compile");
				codeBlock.addParameter(block);
				try {
					codeBlock.execMethod();
				} catch (NoSuchMethodException e) {
					// A block type without an overload is only reported on stdout and skipped;
					// compilation continues with the next block number.
					Exception ex = codeBlock.getInternalException();
					if(ex instanceof java.lang.NoSuchMethodException) {
						System.out.println("Methode nicht definiert:" + getClass().getName() + ".compile(" +
								block.getName() + ") ");
					} else {
						System.out.println("Exception in: " + this + ".compile(" + block.getName());
						ex.printStackTrace();
					}
				} catch (Exception generalException) {
					generalException.printStackTrace();
					// Any other failure aborts the whole compilation, with the failing block
					// number appended to the message.
					throw new ProgramException(Language.getString("error.compiler", "Error compiling Block ") + blockNumber);
				}
			}
		}
        // Runs after all blocks are compiled. Each queued message block turns off the new-feature
        // flag of its diagram's message info and converts its text to plain style.
        if (fNeedChangeToPlainMsgBlocks != null) {
            for (MessageBlock mblock: fNeedChangeToPlainMsgBlocks) {
                MessageParameter param = (MessageParameter)mblock.getParameter();
                mblock.getWiringDiagram().getMessageGlobalInfo().setFUseNewFeature(false);   
                param.syncRTFToPlainStyle();
            }
        }
	}
    
    /**
     * Created lazily by addNeedChangeToPlainMsgBlocks; null means no message block needs
     * converting.
     */
    protected List<MessageBlock> fNeedChangeToPlainMsgBlocks = null;
    
    protected void addNeedChangeToPlainMsgBlocks(MessageBlock blk) {
        if (fNeedChangeToPlainMsgBlocks == null) {
            fNeedChangeToPlainMsgBlocks = new ArrayList<MessageBlock>();
        }
        fNeedChangeToPlainMsgBlocks.add(blk);
    }

	/**
	 * Gate layout: the opcode word, then one reference word per input in input order; AND, OR,
	 * NAND, NOR and the PEC variants read four, XOR two and NOT one. An unconnected reference
	 * leaves the input unlinked in connect.
	 */
	public void compile(AndBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(OrBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(NotBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
	}
	
	public void compile(NandBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(NorBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(XorBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
	}
	
	public void compile(PecAndBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(PecNandBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		connect(block, 3, fProgramMemory.nextWord());
	}
	
	public void compile(OnDelayBlock block) {
		int opcode;
		
		// The opcode is kept because its high byte tells setTimerOrReference whether the time is a
		// literal or a block reference; the two time bytes follow the input word.
		opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "T", block.getParameter());
	}
	
	public void compile(OffDelayBlock block) {
		int opcode;
		
		// Same layout as the on-delay, with a second input word before the time bytes.
		opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "T", block.getParameter());
	}
	
	public void compile(PulseRelayBlock block) {
		// Three input words, then one byte; only the value 1 sets the preferred flag, and any
		// other value clears it.
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		((PulseRelayParameter)block.getParameter()).setSetPreferred(fProgramMemory.nextByte() == 1);
	}
	
	public void compile(LatchingRelayBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
	}
	
	public void compile(ClockBlock block) {
		int i;
		int nockenCount;
		ClockParameter clockParam;
		CamParameter camParam;
		ClockHours camTime;
		int logoTime;
		int timeValue;
		boolean protection;
		
		// Layout: the opcode word, one on-time word and one off-time word per cam, then one mode
		// byte per cam after all times.
		fProgramMemory.nextWord(); // lesen und ignorieren
		clockParam = (ClockParameter)block.getParameter();
		// Protection was already set on the parameter by compileOpcode before this overload runs,
		// and each cam copies it below.
		protection = clockParam.getProtection();
		nockenCount = clockParam.getCamCount();
		for(i = 0; i < nockenCount; i++) {
			camParam = clockParam.getCam(i);
			logoTime = fProgramMemory.nextWord();
			// 0xFFFF and 16383 both mark an unused time; the cam's existing ClockHours is then
			// marked inactive instead of replaced.
			if(logoTime != 0xFFFF && logoTime != 16383) {
				camTime = new ClockHours();
				timeValue = Util.makeSignedWord(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
				// Bit15 und 14 entfernen
				timeValue = timeValue & 0x3FFF;
				// The low 14 bits are minutes since midnight; for example, the word 0x821C masks
				// to 540, which gives 9:00.
				camTime.setTime(timeValue / 60, timeValue % 60);
				camTime.setInactive(false);
				camParam.setOnTime(camTime);
			} else {
				camParam.getOnTime().setInactive(true);
			}
			
			logoTime = fProgramMemory.nextWord();
			if(logoTime != 0xFFFF && logoTime != 16383) {
				camTime = new ClockHours();
				timeValue = Util.makeSignedWord(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
				// Bit15 und 14 entfernen
				timeValue = timeValue & 0x3FFF;
				camTime.setTime(timeValue / 60, timeValue % 60);
				camTime.setInactive(false);
				camParam.setOffTime(camTime);
			} else {
				camParam.getOffTime().setInactive(true);
			}
			camParam.setProtection(protection);
		}
		// A second loop is needed because the mode bytes are stored only after every cam's time
		// words.
		for(i = 0; i < nockenCount; i++) {
			camParam = clockParam.getCam(i);
			// logo4: UNIVERSAL
			((ModeUniversal)camParam.getAvailableModes()[11]).setLogoMode(fProgramMemory.nextByte());
		}
	}
	
	public void compile(RetentiveOnDelayBlock block) {
		int opcode;
		
		opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "T", block.getParameter());
	}
	
	public void compile(HoursCounterBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		// After three input words come a 32-bit start value, a 16-bit maintenance interval and one
		// flag byte, where only 1 means true.
		HoursCounterParameter  param = (HoursCounterParameter)block.getParameter();
		param.setOperatingTimeStart(fProgramMemory.nextDoubleWord());
		param.setMaintenanceInterval(fProgramMemory.nextWord());
		param.setOutputIndependentOfEn(fProgramMemory.nextByte() == 1);
	}
	
	public void compile(WipingRelayBlock block) {
		int opcode;
		
		// Single input followed by the two time bytes.
		opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "T", block.getParameter());
	}
	
	public void compile(CounterBlock block) {
		int opcode;
		
		// After three inputs, On and Off are 32-bit values. Opcode high-byte bit 0x20 marks On as
		// a reference and bit 0x10 marks Off.
		opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 0, "On", block.getParameter());
		setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 1, "Off", block.getParameter());
	}
	
	public void compile(TriggerBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		TriggerParameter param = (TriggerParameter)block.getParameter();
		connect(block, 0, fProgramMemory.nextWord());
		param.setOnThreshold(fProgramMemory.nextWord());
		param.setOffThreshold(fProgramMemory.nextWord());
		// The interval is stored as the low byte first; getNewTimeObject expects the high byte
		// first, hence the swapped arguments.
		int t1 = fProgramMemory.nextByte();
		int t2 = fProgramMemory.nextByte();
		param.setParamInterval(getNewTimeObject(t2,t1));
	}
	
	public void compile(AsymPulseGeneratorBlock block) {
		// The TH and TL time fields follow the two inputs in that order, each two bytes long; bits
		// 0x20 and 0x10 of the opcode high byte select reference or literal.
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "TH", block.getParameter());
		setTimerOrReference(opcode, 1, "TL", block.getParameter());
	}
	
	public void compile(YearClockBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		YearClockParameter param = (YearClockParameter)block.getParameter();
		// Each date is two bytes, the low byte first, passed to setTime as high then low.
		int lowByte = fProgramMemory.nextByte();
		int highByte = fProgramMemory.nextByte();
		param.getOnTime().setTime(highByte,lowByte);
		lowByte = fProgramMemory.nextByte();
		highByte = fProgramMemory.nextByte();
		param.getOffTime().setTime(highByte,lowByte);
	}
	
	public void compile(OnOffDelayBlock block) {
		// Same layout and reference bits as the asymmetric pulse generator, but with one input.
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "TH", block.getParameter());
		setTimerOrReference(opcode, 1, "TL", block.getParameter());
	}
	
	public void compile(RandomBlock block) {
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "TH", block.getParameter());
		setTimerOrReference(opcode, 1, "TL", block.getParameter());
	}
	
	public void compile(StairsSwitchBlock block) {
		// After one input come three times in this order: time, time to warning and warning time.
		// Each is stored low byte first.
		StairsSwitchParameter param = (StairsSwitchParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		int lowByte = fProgramMemory.nextByte();
		int highByte = fProgramMemory.nextByte();
		param.setParamTime(new TimeValueProperties(getNewTimeObject(highByte,lowByte),null));
		lowByte = fProgramMemory.nextByte();
		highByte = fProgramMemory.nextByte();
		param.setTimeToWarning(getNewTimeObject(highByte,lowByte));
		lowByte = fProgramMemory.nextByte();
		highByte = fProgramMemory.nextByte();
		param.setWarningTime(getNewTimeObject(highByte,lowByte));
	}
	
	public void compile(ComfortSwitchBlock block) {
		ComfortSwitchParameter param = (ComfortSwitchParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		// Call order follows the stored order, since each call consumes two bytes: TL, TH, T!,
		// T!L. They test opcode bits 0x10, 0x20, 0x08 and 0x04 respectively.
		setTimerOrReference(opcode, 1, "TL", param);
		setTimerOrReference(opcode, 0, "TH", param);
		setTimerOrReference(opcode, 2, "T!", param);
		setTimerOrReference(opcode, 3, "T!L", param);
	}
	
	public void compile(WipingRelayPECBlock block) {
		WipingRelayPECParameter param = (WipingRelayPECParameter)block.getParameter();
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		setTimerOrReference(opcode, 0, "TH", param);
		setTimerOrReference(opcode, 1, "TL", param);
		// The cycle count byte comes after both time fields.
		param.setCycles(fProgramMemory.nextByte());
	}
	
	public void compile(MessageBlock block) {
		MessageParameter param = (MessageParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		// Low 7 bits hold the priority and bit 7 the receipt flag; 0x85 gives priority 5 with
		// receipt.
		short value = (short)fProgramMemory.nextByte();
		param.setPriority(new Integer(value & 0x7F));
		param.setReceipt((value & 0x80) > 0);
		// The next byte is the message number, which selects four consecutive rows of message
		// text.
		param.setMessage(getMessageLines(param,fProgramMemory.nextByte()));
	}
	
	/**
	 * The first byte of a message row gives its type. 0xFF yields an empty line. 0x01 is plain
	 * text from byte 2. 0x02 shows a parameter of another block, whose program line and opcode are
	 * in bytes 2 and 3. Types 0x03 to 0x06 bind this message's own Time, Date, EnableTime or
	 * EnableDate item at position line[1]. An unknown type is logged to stderr and returns an
	 * empty line.
	 */
	protected MessageLine getMessageLine(MessageParameter param, int lineNr) {
		MessageLine result = new MessageLine();
		MessageMemory8 msgMemory = (MessageMemory8)fHardware.getMemory("Meldetext");
		int[] line = msgMemory.getMemoryBlock(lineNr);
		if (line[0] != 0xFF) {
			if (line[0] == 0x01) {
				result.setText(getTextFromMessageLine(line, 2));
			} else if (line[0] == 0x02) {
				// The referenced block is created if no block with that opcode and number exists
				// yet.
				BlockParameter refParameter = getBlock(line[3], getBlockNumber(line[2])).getParameter();
				result.setText(refParameter, line[4]);
				result.setParameterPosition(line[1]);
				// The line registers as update and set listener on the referenced parameter.
				refParameter.addParameterUpdateListener(result);
				refParameter.addParameterSetListener(result);
				result.setText(getTextFromMessageLine(line, 6));
			} else if (line[0] == 0x03) {
				result.setBlockParameter(param);
				result.setParameterItemIdentifier("Time");
				result.setParameterPosition(line[1]);
				result.setText(getTextFromMessageLine(line, 2));
			} else if (line[0] == 0x04) {
				result.setBlockParameter(param);
				result.setParameterItemIdentifier("Date");
				result.setParameterPosition(line[1]);
				result.setText(getTextFromMessageLine(line, 2));
			} else if (line[0] == 0x05) {
				result.setBlockParameter(param);
				result.setParameterItemIdentifier("EnableTime");
				result.setParameterPosition(line[1]);
				result.setText(getTextFromMessageLine(line, 10));
			} else if (line[0] == 0x06) {
				result.setBlockParameter(param);
				result.setParameterItemIdentifier("EnableDate");
				result.setParameterPosition(line[1]);
				result.setText(getTextFromMessageLine(line, 12));
			} else {
				System.err.println("Fehler: CompilerFroimLogo4.getMessageLine() - MessagelineID " + line[0] + " unbekannt");
			}
		}
		return result;
	}

	protected String getTextFromMessageLine(int[] line, int start) {
		char[] chars = new char[line.length];
		int j;
		
		// Copies bytes from start up to the first zero or the end of the row, widening each byte
		// to a char without charset decoding; row {1,0,'H','i',0} with start 2 yields "Hi". chars
		// uses the row's own indexes, so the copy begins at start.
		for(j = start; j < line.length && line[j] != 0; j++) {
			chars[j] = (char)line[j];
		}
		int nrOfBytes = j - start;
		char[] strBytes = new char[nrOfBytes];
		System.arraycopy(chars, start, strBytes, 0, nrOfBytes);
		return new String(strBytes);
	}
	
	public MessageLine[] getMessageLines(MessageParameter param, int msgNr) {
		// Message 2 uses rows 8 to 11, and the returned lines are numbered 0 to 3.
		int startLine = msgNr * 4;
		MessageLine[] msgLines = new MessageLine[4];
		for(int i = 0; i < 4; i++) {
			msgLines[i] = getMessageLine(param, startLine++);
			msgLines[i].setLineNumber(i);
		}
		return msgLines;
	}
	
	public void compile(AnalogTriggerBlock block) {
		AnalogTriggerParameter param = (AnalogTriggerParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		// On and off thresholds are signed words, followed by the gain word, a signed offset and a
		// decimal-place byte. setGain must stay between them because it consumes a word from the
		// cursor.
		param.setOnTrigger(fProgramMemory.nextSignedWord());
		param.setOffTrigger(fProgramMemory.nextSignedWord());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	public void compile(AnalogComparatorBlock block) {
		AnalogComparatorParameter param = (AnalogComparatorParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		// Two inputs, then the same on, off, gain, offset and decimal-place sequence as the analog
		// trigger.
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		param.setOn(fProgramMemory.nextSignedWord());
		param.setOff(fProgramMemory.nextSignedWord());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	public void compile(SoftkeyBlock block) {
		SoftkeyParameter param = (SoftkeyParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		// Bit 0 sets the mode and bit 7 the switch state; the following byte is the cycle
		// parameter.
		short value = (short)fProgramMemory.nextByte();
		param.setMode((value & 0x1) == 0x1);
		param.setSwitchState((value & 0x80) == 0x80);
		param.setParCycle(fProgramMemory.nextByte());
	}
	
	public void compile(ShiftRegisterBlock block) {
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		// The output bit is the position of the lowest set bit in a one-hot mask; 0x08 gives 3,
		// and a zero mask runs the loop out to 8.
		int bitMask = fProgramMemory.nextByte();
		int bitNr = 0;
		for(int i = 0; i < 8; i++) {
			if ((bitMask & 1) == 1)
				break;
			bitNr++;
			bitMask = bitMask >> 1;
		}
		((ShiftRegisterParameter)block.getParameter()).setOutputBit(bitNr);
		((ShiftRegisterParameter)block.getParameter()).setIndex(Integer.valueOf(0));
	}
	
	public void compile(AnalogWatchdogBlock block) {
		AnalogWatchdogParameter param = (AnalogWatchdogParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		// A signed delta word, then gain, offset and decimal place, after two inputs.
		int delt = fProgramMemory.nextSignedWord();
		param.setDelta(delt);
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	public void compile(AnalogDeltaTriggerBlock block) {
		AnalogDeltaTriggerParameter param = (AnalogDeltaTriggerParameter)block.getParameter();
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		// Stored as on and off values and turned into a delta: on 100 with off 150 gives delta 50,
		// truncated to 16 bits by the short cast.
		int on = fProgramMemory.nextSignedWord();
		int off = fProgramMemory.nextSignedWord();
		param.setOnTrigger(on);
		param.setDelta((short)(off - on));
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	public void compile(AmplifierBlock block) {
		AmplifierParameter param = (AmplifierParameter)block.getParameter();
		// One input, then gain, signed offset and decimal place.
		fProgramMemory.nextWord(); // lesen und ignorieren
		connect(block, 0, fProgramMemory.nextWord());
		setGain(param);
		param.setOffset(fProgramMemory.nextSignedWord());
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
	
	//=========================================================================== internal compile methods
	protected void setTimerOrReference(int opcode, int paramNumber, String parameterID, BlockParameter param) {
		TimeValueProperties newValue = new TimeValueProperties();
		ParameterItem paramItem;
		ParameterItemList paramItemList;		
		short opcHighbyte = Util.getHighByte(opcode);
		int paramLowByte = fProgramMemory.nextByte();
		int paramHighByte = fProgramMemory.nextByte();
		
		paramItemList = ((ParameterItemTable)fHardware.getProperty("parameterItemTable")).getParameterItems(param); 
		paramItem = paramItemList.getParameterItem(parameterID).getInstanceForParameter(param);
		if((opcHighbyte & (0x20 >> paramNumber)) > 0) {
			setReference(newValue, Util.makeSignedWord(paramHighByte, paramLowByte));
				newValue.setReferenceTimeUnit(getNewReferencedTimeObject(paramHighByte & 0xC0, 0));
		} else {
			newValue.setCurrentValue(getNewTimeObject(paramHighByte, paramLowByte));
		}
		paramItem.setValue(newValue);
	}
	
	/**
	 * Like setTimerOrReference, but the 32-bit value is read by the caller and no time base
	 * applies; a reference uses the value as a source program line, otherwise it becomes an
	 * integer.
	 */
	protected void setIntegerOrReference(int memValue, int opcode, int paramNumber, String parameterID, BlockParameter param) {
		IntegerOrBlockReference newValue = new IntegerOrBlockReference(param);
		ParameterItem paramItem;
		ParameterItemList paramItemList;
		
		short opcHighbyte = Util.getHighByte(opcode);
		paramItemList = ((ParameterItemTable)fHardware.getProperty("parameterItemTable")).getParameterItems(param); 
		paramItem = paramItemList.getParameterItem(parameterID).getInstanceForParameter(param);
		if((opcHighbyte & (0x20 >> paramNumber)) > 0) {
			setReference(newValue, memValue);
		} else {
			newValue.setIntValue(memValue);
		}
		paramItem.setValue(newValue);
	}
	
	/**
	 * memValue is a program line number. The source block must expose exactly one source item;
	 * zero or several raise an InternalError, which is printed and thrown.
	 */
	protected ParameterItem getReferencedParameterItem(int memValue) {
		Block srcBlock = getBlock(getOpcode(memValue), getBlockNumber(memValue));
		ParameterItemList itemList = srcBlock.getParameter().getParameterItems().getParameterSourceItems();
		int size = itemList.size();
		if(size == 0 || size > 1) {
			Error e = new InternalError("Cannot connect to referencedItem because size of possible Items are more than 1");
			e.printStackTrace();
			throw e;
		}
		return ((ParameterItem)itemList.get(0)).getInstanceForParameter(srcBlock.getParameter());
	}
	
	protected void setReference(ValueOrItemReference value, int memValueWord) {
		value.setReference(getReferencedParameterItem(memValueWord & 0x00FF));
	}

	//=========================================================================== Helper functions
	// convertiert die Programmzeile aus dem Speicher in die interne Blocknummer
	protected final int getBlockNumber(int progLineNumber) {
		return (progLineNumber - 10) + 1;
	}

	/**
	 * Resolves a program line through the offset table to its record and returns the low byte of
	 * the opcode word, which is the block type.
	 */
	private int getOpcode(int progLineNumber) {
		int prgAdresse;
		Memory programOffsetTable = fHardware.getMemory("ProgOffsetTabelle");
		prgAdresse = getOffsetAddress(programOffsetTable, progLineNumber);
		return Util.getLowByte(fProgramMemory.getWord(prgAdresse));
	}

	// =============================================================================== Init
	@Override
	protected void init(Hardware hw) {
		// Runs the superclass setup first, then binds the program memory that every later read
		// uses.
		super.init(hw);
		fProgramMemory = ((ProgramMemory16)((Logo)hw).getMemory("Program"));
	}

	// =============================================================================== Helper Functions

	public boolean isReferenceToBlock(int ref) {
		// Low byte 0xFC or 0xFF means no source block. connect can still mark a 0xFC input as
		// negated, but never a 0xFF one.
		ref &= 0x00FF;
		return !(ref == 0xFC | ref == 0xFF);
	}

	protected boolean isReferenceInLogo(int ref) {
		// For anchors, only 0xFF counts as unconnected.
		ref &= 0x00FF;
		return ref != 0xFF;
	}

	@Override
	public TimeUnit getNewTimeObject(int highByte, int lowByte) {
		TimeUnit retValue = null;
		
		int timeValue;
		int timeBase;
		
		// The top two bits select the time base. 0x4000 means hundredths of a second, so
		// 0x4000|1234 gives 12 s and 34 hundredths. Every other base is decoded by the superclass.
		timeValue = Util.makeSignedWord(highByte, lowByte);
		timeBase = timeValue & 0xC000;
		timeValue = timeValue & 0x3FFF;
		if (timeBase == 0x4000) {
			retValue = new HighResolutionSeconds();
			retValue.setTime(timeValue / 100, timeValue % 100);
		} else {
			retValue = super.getNewTimeObject(highByte, lowByte);
		}
		return retValue;
	}

	public TimeUnit getNewReferencedTimeObject(int highByte, int lowByte) {
		TimeUnit retValue = null;
		
		int timeValue;
		
		// Delegates to getNewTimeObject with the same bytes. setTimerOrReference passes only the
		// masked high byte and a zero low byte, so only the time base carries over.
		timeValue = Util.makeSignedWord(highByte, lowByte);
		timeValue = timeValue & 0x3FFF;
		retValue = getNewTimeObject(highByte, lowByte);
		return retValue;
	}

	/**
	 *                                          remanence Bit
	 * LOGO4 only                               Blockkonnektor Bit
	 *                                          |    Negations Bit
	 *                                          v    v      
	 * opcode liegt in der Form (immer !!!) 00aa aabb 
	 * 									wobei aaaaaa dem Blocktyp entsprechen
	 * 								  und bb      den Merkerbits Negation, Remanenz 
	 *                                   b15  b9
	 * reference liegt in der Form b=00#00bacc cccccccc wobei
	 * 								   c  entspricht der Opcode und
	 * 								   b  dem b aaaaaa aus dem Opcode
	 * 								   a  einem Bit, ob es sich um einen Blockoutconnector(1) handelt oder um eine Flagvariable(0)										 
	 * 								   habcccc cccccccc bei blockausgängen
	 */
	protected Block getTarget(int reference) {
		Block result = null;
		int highPart = (reference & 0xC000) >> 0x08;
		int lowPart = reference & 0x03FF;
		int opcode,blockNumber; 
		if ((highPart & 0x80) > 0) {    // bit7 gesetzt, deshalb ist reference kein Merker mit hardwarespezifischer Adresse
			// the lowpart of reference is used to get the opcode, no more opcodeanalysis needs to be done here
			opcode = getOpcode(lowPart);	        
			blockNumber = getBlockNumber(lowPart);
		} else {
			opcode = lowPart;
			blockNumber = fHardware.calculateBlockNumber(opcode);
	        opcode = opcode | 0x1000000; // Blockkonnektor
	    }
		result = getBlock(opcode, blockNumber);

		return result;
	}
	
	protected Block getBlock(int opcode, int blockNumber) {
		// Find-or-create by opcode and block number, so repeated references share one block
		// object.
		Block result = fWiringDiagram.getExpansionBlockByOpcode(opcode, blockNumber);
		if (result == null) {
			result = fWiringDiagram.createBlock(opcode, blockNumber);
		}

		return result;
	}
	
	protected void connect(Block source, int sourceConnectorNr, int reference) {
		Block target;
		OutBlockConnector outConnector;
		InBlockConnector inConnector;
		
		try {
			// An input number the block lacks is logged and turned into IllegalArgumentException,
			// which compileAnchors catches to skip the anchor.
			inConnector = source.getInConnector(sourceConnectorNr);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.error(e, "No Input " + (sourceConnectorNr + 1) + "at Block " + source.toString());
			throw new IllegalArgumentException();
		}
		
		if (isNegated(reference))
		  inConnector.setNegated(true);
		// When the reference is to a block, the input is linked to output 0 of the resolved target
		// block.
		if(isReferenceToBlock(reference)) {
			target = getTarget(reference);
			outConnector = target.getOutConnector(0);
			inConnector.connect(outConnector);
		}
	}

	protected boolean isNegated(int reference) {
		return ((Util.getHighByte(reference) & 0x40) > 0) && (Util.getLowByte(reference) != 0xFF);
	}
	
	/*
	 * Bit 7 des Opcode-Highbytes setzt die Remanenz, ein geloeschtes Bit 6 setzt den Schutz.
	 */
	protected void compileOpcode(int opcode, BlockParameter param) {
		// Flags are only ever set, never cleared here, and protection applies only to parameters
		// implementing ProtectionParameter.
		short highByte = Util.getHighByte(opcode);
		if((highByte & 0x80) > 0) {
				param.getRemanenceObject().setRemanence(true);
		}
		// enable and other Flags are saved elsewhere, but this way of getting the protection bit is still working for LOGO4
		if((highByte & 0x40) == 0 && param instanceof ProtectionParameter) {
		 ((ProtectionParameter)param).setProtection(true);
		}
	}
	
	protected void setGain(Analog param) {
		// Reads one unsigned word at the cursor, so its position in each analog overload fixes
		// which field it consumes.
		param.setGain(fProgramMemory.nextWord());
	}
}
