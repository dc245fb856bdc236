/*
 * Describes one controller model to the rest of the program. At class load it builds a static
 * dictionary of known blocks, time units, resource limits, memory-usage tables and feature
 * switches, and registers it under "Logo4". It also holds the opcode, address and memory layout
 * used to move programs to and from the device. getOpcodeCO, getOpcodeGF and getOpcodeSF turn
 * block names into opcodes, and calculateBlockNumber maps input/output opcodes back to 1-based
 * numbers. getMemories builds and caches ten memory areas, and getChecksum reads the offset table,
 * the anchor areas and the program area from them, sizing each program block by its opcode through
 * getActualDataOffset.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo4;
import DE.allevel.ad.logo.model.SymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo4;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo4;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo4;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Logo4-Hardware.
 */
public class Logo4 extends Modular0  {
	
	/** 
	 * serialVersionUID
	 */
	static final long serialVersionUID = 1L;

	/**
	 * versionsnummer der serialisierungsstruktur
	 */
	private int serializedDataVersion = 1;
	
    /**
     * A property key, not an address: getAdress maps it to device address 0x4740, and
     * downloadTransferScreenOn writes through that mapping.
     */
    protected static int ADR_DISPLAY_TRANSFER_ON = 0x3007;
	
    /**
     * Registriert die Systeminformationen der Logo4.
     */
    static{
        // Runs once when the class is initialised, so the dictionary is built a single time and
        // kept in the shared cSystemInfoDict under the key "Logo4".
        cSystemInfoDict.put("Logo4", getSystemInfo());
    }  
    
    /** 
     * getOrder.
     * @return 1100
     */
    public int getOrder(){return 1100;}    

    /** Liefert wichtige Eigenschaften der Hardware
     */
    protected static Dictionary getSystemInfo(){
        // Starts with room for 20 entries; the Hashtable grows on its own as the 41 entries below
        // are added.
        Hashtable dict = new Hashtable(20);

        // Bekannte Bausteine, nach Gruppen geordnet
        String[][] sArr = new String[][] {{"Constant", "Input", "KeyInput", "Output", "Marker", "AnalogMarker",
                                           "High", "Low", "AnalogInput", "AnalogOutput", "ShiftRegisterInput", "VirtualOutput"},
                                           {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
                                           {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
                                            "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
                                            "Trigger", "AsymPulseGenerator", "YearClock",
                                            "OnOffDelay", "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC",
                                            "Message", "AnalogTrigger", "AnalogComparator", "Amplifier",
                                            "AnalogWatchdog", "AnalogDeltaTrigger", "ShiftRegister", "Softkey"}};
        // The first entry of each row (Constant, Base, Special) has no branch in getRealCOOpcode,
        // getOpcodeGF or getOpcodeSF. Every other name in rows one, two and three matches a branch
        // in those three methods respectively, so a new block type has to be added both here and
        // there.
        dict.put("knownBlocks", sArr);
        
        // Verfuegbare Einheiten fuer Zeit-Parameter.
        TimeUnit[]	AvailableTimeUnitsLOGO4 = new TimeUnit[]{
        		new Hours(),
        		new Minutes(),
        		new HighResolutionSeconds()};
        // Three units in the order Hours, Minutes, HighResolutionSeconds; fresh instances are
        // created on each call of getSystemInfo.
        dict.put("availableTimeUnits", AvailableTimeUnitsLOGO4);
        
        // Maximalwerte der Ressourcen, ueber getMaxResource per Index abgefragt
        int[] iArr = new int[] { 130,
                                 Integer.MAX_VALUE,
                                 60,
                                 Integer.MAX_VALUE,
                                 Integer.MAX_VALUE, 
                                 Integer.MAX_VALUE,
                                 24,
                                 16,
                                 0,
                                 0,
                                 24,
                                 8,
                                 10,
                                 2,
                                 2000,
                                 64,
                                 6,
                                 4,
                                 1,
                                 8,
                                 16
        };
        
        // 21 limits addressed by position, so entries must not be reordered or removed.
        // getMemories asks getMaxResource for indices 0, 12, 14 and 15, which hold 130 (plus 10
        // header words for the offset table), 10 (times 4 message pages), 2000 (program units) and
        // 64 (block-name slots).
        dict.put("maxValues", iArr);
        // Each of the three usage tables maps block classes to sizes; their Class objects come
        // from the lazily filled static fields at the end of the class.
        dict.put("blockMemoryTable",  new BlockMemoryUsage());
        dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
        dict.put("maxWatchedBlocksCount", new Integer(30));
        dict.put("maxWatchedBytesCount", new Integer(140));
        dict.put("displayWidth", new Integer(12));
        dict.put("parameterItemTable", new ParameterItemTableLogo4());
        dict.put("msgPrioCount", new Integer(31));

        // Feature switches; every one is stored as Boolean.TRUE, and no key is stored as FALSE.
        dict.put("longCounter",Boolean.TRUE);
        dict.put("blockmode", Boolean.TRUE);
        dict.put("asymPulseWithDifferentTimeUnits", Boolean.TRUE);
        dict.put("anyDayClock", Boolean.TRUE);
        dict.put("readFunctionParameter", Boolean.TRUE);
        dict.put("mixedMessageTextAndParameter", Boolean.TRUE);
        dict.put("messageBlockWithReceipt", Boolean.TRUE);
        dict.put("4BaseBlockInputs", Boolean.TRUE);
        dict.put("negatableInputs", Boolean.TRUE);
        dict.put("pulseRelayWithSetInput", Boolean.TRUE);
        dict.put("clockOneProtection", Boolean.TRUE);
        dict.put("extHourscounter", Boolean.TRUE);
        dict.put("REMTimer", Boolean.TRUE);
        dict.put("twoLimes", Boolean.TRUE);
        dict.put("onlineTest", Boolean.TRUE);
        dict.put("highResolutionTimer", Boolean.TRUE);
        dict.put("stairsSwitchWarning", Boolean.TRUE);
        dict.put("comfortSwitchResetWarning", Boolean.TRUE);
        dict.put("yearClockEveryDay", Boolean.TRUE);
        dict.put("softkeyProtection", Boolean.TRUE);
        dict.put("messageProtection", Boolean.TRUE);
        dict.put("wipingPecR", Boolean.TRUE);
        dict.put("userBlockName", Boolean.TRUE);
        dict.put("0BA4AnalogCalculation", Boolean.TRUE);
        dict.put("AnalogValueDecimalPlaces", Boolean.TRUE);
        dict.put("analogComparatorOnOff", Boolean.TRUE);
        dict.put("swtExt", Boolean.TRUE);
        dict.put("0BA4Calculation", Boolean.TRUE);
        dict.put("readHourCounterWithoutCopy", Boolean.TRUE);
        dict.put("swVersion", Boolean.TRUE);
        return dict;
    }

    /** Liefert den Namen für die Icon-Datei
     */    
    protected String getIconName(){
    	// The icon name is derived from getName(), so it follows whatever name the instance
    	// reports.
    	return getName()+ "Icon.gif";
    }
    
    /**
     * Liefert den dem CO-Baustein-Namen und der Baustein-Nr. zugeordneten
     * Opcode
     */
    protected int getOpcodeCO(String blockName, int blockNumber) throws IllegalArgumentException {
        // Callers pass 1-based block numbers while the opcode table is 0-based. Output 3 becomes
        // 0x30 + 2 = 0x32, and the 0x01000000 bit added next marks it as a CO opcode, giving
        // 0x01000032.
        blockNumber--;
        return getRealCOOpcode(blockName, blockNumber) | 0x01000000;  
    }

    
    /**
     * getRealCOOpcode
     * Opcode ohne die CO-Kennung
     */
    protected int getRealCOOpcode(String blockName, int blockNumber) {    
        // blockNumber is used as given and not range-checked here. High and Low ignore it and map
        // to 0xfd and 0xfe, and any name not listed throws IllegalArgumentException without a
        // message.
        if      (blockName.equals("Input"))  return 0x0 + blockNumber;
        else if (blockName.equals("Output")) return 0x30 + blockNumber;
        else if (blockName.equals("Marker")) return 0x50 + blockNumber;
        else if (blockName.equals("AnalogInput"))    return 0x80 + blockNumber;
        else if (blockName.equals("AnalogOutput"))   return 0x90 + blockNumber;
        else if (blockName.equals("AnalogMarker"))   return 0x92 + blockNumber;
        else if (blockName.equals("KeyInput"))       return 0xa0 + blockNumber;
        else if (blockName.equals("ShiftRegisterInput")) return 0xb0 + blockNumber;
        else if (blockName.equals("VirtualOutput"))  return 0xc0 + blockNumber;
        else if (blockName.equals("High"))   return 0xfd;
        else if (blockName.equals("Low"))    return 0xfe;
        else throw new IllegalArgumentException(); 
    }

    /**
     * Liefert die aus einem Opcode berechnete Blocknummer zurueck
     * Bei opcode 0xfc bis 0xfe wird als Blocknummer 0 geliefert.
     * @param opcode
     * @throws IllegalArgumentException bei illegalem opcode
     */
    public int calculateBlockNumber(int opcode) throws IllegalArgumentException {
        // Inverse of getRealCOOpcode for valid numbers: each accepted range yields a 1-based
        // number, e.g. 0x32 - 0x30 + 1 = 3, and the gaps between ranges throw. Accepted ranges are
        // 0x00-0x17, 0x30-0x3f, 0x50-0x67, 0x80-0x87, 0x90-0x91, 0x92-0x97, 0xa0-0xa3, 0xb0-0xb7
        // and 0xc0-0xcf. Values from 0xff up throw, including opcodes still carrying the
        // 0x01000000 CO bit, so that bit must be removed before calling.
        if (opcode < 0x18)      return opcode + 1;
        else if (opcode < 0x30) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0x40) return opcode - 0x30 + 1;
        else if (opcode < 0x50) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0x68) return opcode - 0x50 + 1;
        else if (opcode < 0x80) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0x88) return opcode - 0x80 + 1;
        else if (opcode < 0x90) throw new IllegalArgumentException("Illegal opcode: " + opcode); 
        else if (opcode < 0x92) return opcode - 0x90 + 1;
        else if (opcode < 0x98) return opcode - 0x92 + 1;
        else if (opcode < 0xa0) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0xa4) return opcode - 0xa0 + 1;
        else if (opcode < 0xb0) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0xb8) return opcode - 0xb0 + 1;
        else if (opcode < 0xc0) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0xd0) return opcode - 0xc0 + 1; 
        else if (opcode < 0xfc) throw new IllegalArgumentException("Illegal opcode: " + opcode);
        else if (opcode < 0xff) return 0; 
        else throw new IllegalArgumentException("Illegal opcode: " + opcode);
    }

    /**
     * Liefert den den GF-Bausteinnamen zugeordneten Opcode
     */
    protected int getOpcodeGF(String blockName) throws IllegalArgumentException {
        // Base-function opcodes run from 0x1 to 0x8; an unknown name throws
        // IllegalArgumentException without a message.
        if (blockName.equals("And"))      return 0x1;
        else if (blockName.equals("Or"))  return 0x2;
        else if (blockName.equals("Not")) return 0x3;
        else if (blockName.equals("Nand")) return 0x4;
        else if (blockName.equals("Nor"))  return 0x5;
        else if (blockName.equals("Xor"))  return 0x6;
        else if (blockName.equals("PecAnd"))  return 0x7;
        else if (blockName.equals("PecNand")) return 0x8;
        else throw new IllegalArgumentException();
    }    
    
    /**
     * Liefert den dem SF-Baustein-Namen zugeordneten Opcode
     */
    protected int getOpcodeSF(String blockName) throws IllegalArgumentException {
        // Every opcode returned here has a length entry in getActualDataOffset, which getChecksum
        // needs to size a program block, so the two switches must be kept in step. Unknown names
        // throw with the name in the message.
        if (blockName.equals("OnDelay"))  return 0x21;
        else if (blockName.equals("OffDelay")) return 0x22;
        else if (blockName.equals("PulseRelay")) return 0x23;
        else if (blockName.equals("Clock")) return 0x24;
        else if (blockName.equals("LatchingRelay")) return 0x25;
        else if (blockName.equals("RetentiveOnDelay")) return 0x27;
        else if (blockName.equals("HoursCounter")) return 0x29;
        else if (blockName.equals("WipingRelay")) return 0x2a;
        else if (blockName.equals("WipingRelay")) return 0x2a;
        else if (blockName.equals("Counter")) return 0x2b;
        else if (blockName.equals("Trigger")) return 0x2c;
        else if (blockName.equals("AsymPulseGenerator")) return 0x2d;
		else if (blockName.equals("YearClock")) return 0x2e;
		else if (blockName.equals("OnOffDelay")) return 0x2f;
		else if (blockName.equals("Random")) return 0x30;
		else if (blockName.equals("StairsSwitch")) return 0x31;
		else if (blockName.equals("ComfortSwitch")) return 0x32;
		else if (blockName.equals("WipingRelayPEC")) return 0x33;
		else if (blockName.equals("Message")) return 0x34;
		else if (blockName.equals("AnalogTrigger")) return 0x35;
		else if (blockName.equals("AnalogComparator")) return 0x36;
		else if (blockName.equals("Softkey")) return 0x37;
		else if (blockName.equals("ShiftRegister")) return 0x38;
		else if (blockName.equals("AnalogWatchdog")) return 0x39;
		else if (blockName.equals("AnalogDeltaTrigger")) return 0x3a;
		else if (blockName.equals("Amplifier")) return 0x42;
		else  throw new IllegalArgumentException("getOpcodeSF: Illegal Opcode " + blockName);
    }    
    
    /**
     * Liefert einen zum übergebenen Baustein passenden Ersatzbaustein.
     * Ein SymPulseGenerator-Baustein wird durch einen AsymPulseGenerator-Baustein
     * mit gleicher Nummer, gleichen Zeiten und gleichem Schutz ersetzt;
     * alle anderen Bausteine werden an die Basisklasse weitergereicht.
     * @throws IllegalArgumentException falls alle Parameter-Informationen des
     *         uebergebenen Bausteins verloren gehen.
     */
    public Block getSubstitutionBlock(Block orgBlock) throws IllegalArgumentException{
        
        // Only the exact SymPulseGeneratorBlock class matches, not subclasses, because getClass()
        // is compared with ==. The class is loaded on first use and cached in
        // symPulseGeneratorBlockClass.
        if (orgBlock.getClass() == (symPulseGeneratorBlockClass == null ? (symPulseGeneratorBlockClass = loadClass("DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock")) : symPulseGeneratorBlockClass)){
            
            Block newBlock = new AsymPulseGeneratorBlock();
            // The substitute keeps the original block number.
            newBlock.setNumber(orgBlock.getNumber());
            
            // der normale Pulsgenerator-Baustein hat einen gemeinsamen
            // Parameter. Der Asymetrische Pulse hat zwei verschiedene Parameter.
            // sie werden hier auf denselben Wert gesetzt.
            SymPulseGeneratorParameter param = (SymPulseGeneratorParameter)orgBlock.getParameter();
            // The same oldTime reference is handed to both the high and the low setter below.
            TimeValueProperties oldTime = param.getParamTime();
            // The cast relies on a new AsymPulseGeneratorBlock already carrying an
            // AsymPulseGeneratorParameter after construction.
            AsymPulseGeneratorParameter newParam = (AsymPulseGeneratorParameter)newBlock.getParameter();
            newParam.setHTimerParamTime(oldTime);
            newParam.setLTimerParamTime(oldTime);
            // Protection is carried over along with the times.
            newParam.setProtection(param.getProtection());
            return newBlock;
        }
        else return super.getSubstitutionBlock(orgBlock);
    }    
    
	public  int getID(){ return 0x40;}
	public  int getFirmwareID(){ return 0x60;} 	    
    
    
    /** 
     * Liefert die Anzahl der bei Upload/Download zu uebertragenden Bytes zurueck
     */
    public int getNumberOfTransferBytes(){return 3006;}
  
    /** LiefertHardwareadresse fuer die Hardwareeigenschaft name
     */
	protected int getAdress(int name){
        // Translates property keys into device addresses. Any key not handled in this chain is
        // passed to the Modular0 implementation.
        if(name == Logo.ADR_CHECKSUM){
            return 0x055e;
        }
        else if(name == ADR_FIRMWARE_ID){
                return 0x055c;
        }
        else if(name == ADR_PROGRAM_NAME){
            return 0x0570;
        }
        else if(name == ADR_PASSWORD){
            return 0x0566;
        }
        else if(name == ADR_DISPLAY_TRANSFER_ON){
                return 0x4740;
        }
        else if(name == ADR_SW_VERSION){
            return 0x1f00;
        }          
        else return super.getAdress(name);
    }
    
  
    /**
     * Berechnet die Checksumme.
     * @return int: die berechnete Checksumme.
     */
    protected int getChecksum(){
        // Accumulating in a short makes every addition wrap modulo 0x10000, so the sum stays a
        // 16-bit value however large the memories are.
        short checksum = 0;
        
        // One enumeration serves two passes. The first loop consumes the first 10 words, and the
        // later while loop continues from word 11 with the per-block offsets, so the loops must
        // stay in this order.
        MemoryEnumeration offsetTable = getMemory("ProgOffsetTabelle").elements();
        Memory mem;
        int element;
        // Header words are added unconditionally, including any 0xFFFF values.
        for (int i = 0; i < 10; i++){
            element = offsetTable.nextWord();
            checksum += element;
        }
        
        
        // Checksumme ueber die Anker-Speicher: pro Zeile die Datenworte
        // eines Ankerblocks (Opcode 0x80) ohne die letzten zwei Bytes.
        int memEnd;
        int blockSize;
        int csLength;
        
        // getMemories() is called instead of reading fMemories so that the array is built if
        // nothing has requested it yet.
        Memory[] mems = getMemories();
        for (int i = 0; i < mems.length; i++){
            mem = mems[i];
            // Only AnchorMemory16 areas take part, which in the array from getMemories are indices
            // 4 to 8, including the reserved one.
            if (mem instanceof AnchorMemory16){
                blockSize = mem.getBlockSize();
                // The area is treated as size() rows of getBlockSize() bytes, and memEnd is its
                // total length in bytes.
                memEnd = mem.size() * blockSize;
                // Anchor opcode 0x80 has 0x14 = 20 bytes of data, so 18 bytes are summed per row.
                // These are 9 words at offsets 0, 2, ..., 16, and the last two bytes of each row
                // are left out.
                csLength = getActualDataOffset(0x80) - 2;
                for (int lineOffset = 0; lineOffset < memEnd; lineOffset += blockSize){
                    for (int k = 0; k < csLength; k += 2){
                        checksum += mem.getWord(lineOffset + k);
                    }
                }
            }
        }
        
        
        mem = getMemory("Program");
        int start;
        int end;
        boolean oddLength;
        // Continues with the remaining offset-table words, one per program block slot.
        while (offsetTable.hasMoreElements()){
            element = offsetTable.nextWord();
            // 0xFFFF marks an unused slot; it is neither added nor followed into program memory.
            if (element != 0xFFFF){
                checksum += element;
                // Offset-table entries are 200 greater than the index in the Program memory. The
                // byte at that index is passed to getActualDataOffset as the block's opcode, so an
                // unknown value there makes the checksum throw.
                start = element - 200;
                
                // Datenlaenge des Bausteins anhand seines Opcodes
                csLength = getActualDataOffset(mem.get(start));
                // Example: a PulseRelay block (opcode 0x23) has length 9. end = start + 9 is
                // reduced to start + 8 because the length is odd, the words at start, +2, +4 and
                // +6 are added, and the ninth byte is handled separately.
                end = start + csLength;
                oddLength = false;
                if (csLength %2 > 0){
                    oddLength = true;
                    // Pulling end back one byte makes the word loop stop before the last byte, so
                    // no word read extends past the block's length.
                    end--;
                }
                
                for (int i = start; i < end; i += 2){
                    checksum += mem.getWord(i);
                }
                
            
                if (oddLength){
                    // Only the low 8 bits of the word read at end are added.
                    checksum += (mem.getWord(end) & 0xFF);
                }
            }
            
        }
        
        // Swaps the two bytes of the 16-bit sum, so 0x1234 becomes 0x3412. checksum is
        // sign-extended when promoted to int, but both masks keep only the low 16 bits: 0x8234
        // still yields 0x3482.
        int result = (checksum & 0xff) << 8;
        result |= (checksum & 0xff00) >> 8; 
        return result;
    }  
 
    /**
     * Liefert die Datenlaenge eines Bausteins zu seinem Opcode.
     * @return int: Datenlaenge in Bytes.
     */
    private int getActualDataOffset(int opCode){
        // Data length in bytes per opcode, used by getChecksum to size each program block; 0x80
        // gives the anchor row length. Any opcode not listed throws IllegalArgumentException,
        // which getChecksum does not catch.
        switch(opCode){
            
            case 0x01:
            return 0x000C;
            case 0x02:
            return 0x000C;
            case 0x03:
            return 0x0004;
            case 0x04:
            return 0x000C;
            case 0x05:
            return 0x000C;
            case 0x06:
            return 0x0008;
            case 0x07:
            return 0x000C;
            case 0x08:
            return 0x000C;
            case 0x21:
            return 0x0006;
            case 0x22:
            return 0x0008;
            case 0x23:
            return 0x0009;
            case 0x24:
            return 0x0011;
            case 0x25:
            return 0x0006;
            case 0x27:
            return 0x0008;
            case 0x29:
            return 0x000F;
            case 0x2A:
            return 0x0006;
            case 0x2B:
            return 0x0010;
            case 0x2C:
            return 0x000a;
            case 0x2D:
            return 0x000a;
            case 0x2E:
            return 0x0008;
            case 0x2F:
            return 0x0008;
            case 0x30:
            return 0x0008;
            case 0x31:
            return 0x000a;
            case 0x32:
            return 0x000e;
            case 0x33:
            return 0x000c;
            case 0x34:
            return 0x0008;
            case 0x35:
            return 0x000d;
            case 0x36:
            return 0x000F;
            case 0x37:
            return 0x0006; //Softkey
            case 0x38:
            return 0x0009; //ShiftRegister
            case 0x39:
            return 0x000D; //AnalogWatchdog
            case 0x3A:
            return 0x000D; //AnalogDeltaTrigger
            case 0x42:
            return 0x000A; //Amplifier
            case 0x80:
            return 0x0014;	
            default:
            throw new IllegalArgumentException("getActualDataOffset- Unbekannter Opcode: " + opCode);
        } 
    }

    
        
    /**
     *  Liefert CompilerFromHardware
     *
     */
    public CompilerFromHardware getCompilerFromHardware(){
        // Each call returns a new compiler instance; nothing is cached.
        return new CompilerFromLogo4();
    }
    
    
    /**
     *  Liefert CompilerToHardware
     *
     */
    public CompilerToHardware getCompilerToHardware(){
        return new CompilerToLogo4();
    
    }    
   

    /**
     * getLinkerToHardware
     */
    public LinkerToLogo getLinkerToHardware(){
        // Unlike the two compilers, the linker is given this hardware object.
        return new LinkerToLogo4(this);
    }
    
    /**
     * getMemories()
     * Liefert die Speicherbereiche.
     * @see Memory
     */
    public Memory[] getMemories(){
        // Built lazily on the first call and cached in the inherited fMemories. getChecksum and
        // every later caller therefore share the same Memory objects, and getMaxResource is
        // consulted only on that first call.
        if(fMemories == null){                      
            fMemories = new Memory[10];

            int nrOfBlocknames = getMaxResource(15);
            
            // Konstruktor: Memory(Name, startAdr, Pagecount, Einheitenlänge)
            fMemories[0] = new Memory("BlocknamenTabelle", 0x05c0, nrOfBlocknames, 1);
            fMemories[1] = new Memory("Blocknamen", 0x0600, nrOfBlocknames, 8);
            // Four 16-byte pages per unit of resource 12; all bytes are written at once as
            // configured on the next line.
            fMemories[2] = new MessageMemory8("Meldetext", 0x0800, getMaxResource(12) * 4, 16);
            ((MessageMemory8)fMemories[2]).setAllByteAtOnce(true);
            // Holds 10 header words followed by one word per program block, which is exactly the
            // split getChecksum relies on.
            fMemories[3] = new Memory16("ProgOffsetTabelle", 0x0c00, getMaxResource(0) + 10, 2);
            // For each anchor area, the third and fourth arguments multiply to the gap before the
            // next start address. The chain runs 0x0e20 + 2*20 = 0x0e48, 0x0e48 + 3*20 = 0x0e84,
            // 0x0e84 + 1*20 = 0x0e98, 0x0e98 + 2*20 = 0x0ec0, and 0x0ec0 + 2*20 = 0x0ee8, where
            // Program begins.
            fMemories[4] = new AnchorMemory16("Anker Q1...Qi", 0x0e20, 2, 20, 48);
            fMemories[5] = new AnchorMemory16("Merker", 0x0e48, 3, 20, 80);
            fMemories[6] = new AnchorMemory16("Analoganker", 0x0e84, 1, 20, 144);
            fMemories[7] = new AnchorMemory16("Virtuelle Anker", 0x0e98, 2, 20, 192);
            fMemories[8] = new AnchorMemory16("Reserviert", 0x0ec0, 2, 20, 0);
            fMemories[9] = new ProgramMemory16("Program", 0x0ee8, getMaxResource(14), 1);
        } 
        return fMemories;
    }
    
    
    /**
     * Liest die Firmware-ID: das als naechstes gelesene Byte bildet das
     * niederwertige, das Byte an der Firmware-ID-Adresse das hoeherwertige Byte.
     * @param dt
     * @throws TransmissionFailedException
     */
    public int uploadFirmwareID(DataTransfer dt) throws TransmissionFailedException{

        // Lese vorgaengerbyte
        int retWert =  dt.readNextByte();
        // The earlier readNextByte result forms the low byte and the byte at address 0x055c the
        // high byte, so reads of 0x12 and then 0x04 give 0x0412.
        retWert +=  (dt.readByte(getAdress(Logo.ADR_FIRMWARE_ID)) & 0xFF) << 8;
        return retWert;
    }
    
    
    
    /** 
     * downloadTransferScreenOn
     * schreibt 0 an die Adresse ADR_DISPLAY_TRANSFER_ON; bei Uebertragungsfehlern
     * wird nach Rueckfrage wiederholt.
     */
    public void downloadTransferScreenOn(DataTransfer dt) throws ExceptionAlreadyHandledException {   	
        // Repeats the single write of 0 until it succeeds or LogoError.checkRepeatTransmission
        // returns false. In that case ExceptionAlreadyHandledException is thrown in place of the
        // TransmissionFailedException, which is the only checked exception the method declares.
        boolean tryAgain = false;
        try{
            do{
                // Reset before each attempt so that a successful write after a retry ends the
                // loop.
                tryAgain = false;
                try{
                    dt.writeByte(getAdress(ADR_DISPLAY_TRANSFER_ON), 0x0);
                }
                catch(TransmissionFailedException tfe){
                    tryAgain = LogoError.checkRepeatTransmission(tfe);
                    if (!tryAgain) throw new ExceptionAlreadyHandledException(); 
                }
            }
            while(tryAgain);
        }
        catch(ExceptionAlreadyHandledException e){
            throw e;
        }
	}    

    /**
     *     Speicherabbild fuer den REM-Memory in Logo4.
     * Die Wertparameter geben die Anzahl der Speicherplätze an, die im REM-Memory
     * durch die REM-faehigen Bausteine belegt werden.
     *
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable{

        /**
         * Slot counts per block class. Clock, Trigger, YearClock, Random, Message and the analog
         * blocks have no entry in this table.
         */
        protected void initializeTable(){
            put(onDelayBlockClass == null ? (onDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnDelayBlock")) : onDelayBlockClass, 3);
            put(offDelayBlockClass == null ? (offDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OffDelayBlock")) : offDelayBlockClass, 3);
            put(pulseRelayBlockClass == null ? (pulseRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.PulseRelayBlock")) : pulseRelayBlockClass, 1);
            put(latchingRelayBlockClass == null ? (latchingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.LatchingRelayBlock")) : latchingRelayBlockClass, 1);
            put(retentiveOnDelayBlockClass == null ? (retentiveOnDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")) : retentiveOnDelayBlockClass, 3);
            put(hoursCounterBlockClass == null ? (hoursCounterBlockClass = loadClass("DE.allevel.ad.logo.model.block.HoursCounterBlock")) : hoursCounterBlockClass, 9);
            put(wipingRelayBlockClass == null ? (wipingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayBlock")) : wipingRelayBlockClass, 3);            
            put(counterBlockClass == null ? (counterBlockClass = loadClass("DE.allevel.ad.logo.model.block.CounterBlock")) : counterBlockClass, 5);
            put(asymPulseGeneratorBlockClass == null ? (asymPulseGeneratorBlockClass = loadClass("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")) : asymPulseGeneratorBlockClass, 3);
            put(onOffDelayBlockClass == null ? (onOffDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnOffDelayBlock")) : onOffDelayBlockClass, 3);            
            put(stairsSwitchBlockClass == null ? (stairsSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.StairsSwitchBlock")) : stairsSwitchBlockClass, 3);
            put(comfortSwitchBlockClass == null ? (comfortSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")) : comfortSwitchBlockClass, 3);
            put(wipingRelayPECBlockClass == null ? (wipingRelayPECBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")) : wipingRelayPECBlockClass, 4);
	         put(softkeyBlockClass == null ? (softkeyBlockClass = loadClass("DE.allevel.ad.logo.model.block.SoftkeyBlock")) : softkeyBlockClass, 2);
            put(shiftRegisterBlockClass == null ? (shiftRegisterBlockClass = loadClass("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")) : shiftRegisterBlockClass, 1);
        }
    }   
    
    
    /**
     *     Bestimmung des Aktualwert-Parameterspeichers im RAM je Bausteintyp.
     *
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable{

        /**
         * Actual-value RAM per block class. Unlike the REM table, it also covers Clock, Trigger,
         * YearClock, Random, Message and the analog blocks.
         */
        protected void initializeTable(){
            put(onDelayBlockClass == null ? (onDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnDelayBlock")) : onDelayBlockClass, 4);
            put(offDelayBlockClass == null ? (offDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OffDelayBlock")) : offDelayBlockClass, 6);
            put(pulseRelayBlockClass == null ? (pulseRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.PulseRelayBlock")) : pulseRelayBlockClass, 5);
            put(clockBlockClass == null ? (clockBlockClass = loadClass("DE.allevel.ad.logo.model.block.ClockBlock")) : clockBlockClass, 5);
            put(latchingRelayBlockClass == null ? (latchingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.LatchingRelayBlock")) : latchingRelayBlockClass, 4);
            put(retentiveOnDelayBlockClass == null ? (retentiveOnDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")) : retentiveOnDelayBlockClass, 6);
            put(hoursCounterBlockClass == null ? (hoursCounterBlockClass = loadClass("DE.allevel.ad.logo.model.block.HoursCounterBlock")) : hoursCounterBlockClass, 11);
            put(wipingRelayBlockClass == null ? (wipingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayBlock")) : wipingRelayBlockClass, 4);            
            put(counterBlockClass == null ? (counterBlockClass = loadClass("DE.allevel.ad.logo.model.block.CounterBlock")) : counterBlockClass, 10);
            put(triggerBlockClass == null ? (triggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.TriggerBlock")) : triggerBlockClass, 8);
            put(asymPulseGeneratorBlockClass == null ? (asymPulseGeneratorBlockClass = loadClass("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")) : asymPulseGeneratorBlockClass, 4);
            put(yearClockBlockClass == null ? (yearClockBlockClass = loadClass("DE.allevel.ad.logo.model.block.YearClockBlock")) : yearClockBlockClass, 2);
            put(onOffDelayBlockClass == null ? (onOffDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnOffDelayBlock")) : onOffDelayBlockClass, 6);            
            put(randomBlockClass == null ? (randomBlockClass = loadClass("DE.allevel.ad.logo.model.block.RandomBlock")) : randomBlockClass, 6);
            put(stairsSwitchBlockClass == null ? (stairsSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.StairsSwitchBlock")) : stairsSwitchBlockClass, 4);
            put(comfortSwitchBlockClass == null ? (comfortSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")) : comfortSwitchBlockClass, 4);
            put(wipingRelayPECBlockClass == null ? (wipingRelayPECBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")) : wipingRelayPECBlockClass, 6);            
            put(messageBlockClass == null ? (messageBlockClass = loadClass("DE.allevel.ad.logo.model.block.MessageBlock")) : messageBlockClass, 2);
            put(analogTriggerBlockClass == null ? (analogTriggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogTriggerBlock")) : analogTriggerBlockClass, 5);
            put(analogComparatorBlockClass  == null  ? ( analogComparatorBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogComparatorBlock")) : analogComparatorBlockClass, 11);
            put(softkeyBlockClass == null ? (softkeyBlockClass = loadClass("DE.allevel.ad.logo.model.block.SoftkeyBlock")) : softkeyBlockClass, 4);
            put(shiftRegisterBlockClass == null ? (shiftRegisterBlockClass = loadClass("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")) : shiftRegisterBlockClass, 2);
            put(amplifierBlockClass == null ? (amplifierBlockClass = loadClass("DE.allevel.ad.logo.model.block.AmplifierBlock")) : amplifierBlockClass, 4);
            put(analogWatchdogBlockClass == null ? (analogWatchdogBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogWatchdogBlock")) : analogWatchdogBlockClass, 9);
            put(analogDeltaTriggerBlockClass == null ? (analogDeltaTriggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock")) : analogDeltaTriggerBlockClass, 5);
        }
    }

    /**
     *     Programmspeicherbedarf je Bausteintyp.
     *
     */
    private static class BlockMemoryUsage extends MemoryUsageTable{

        /**
         * Program-memory figures for all 8 base and 25 special block classes; the names in the
         * first row of knownBlocks have no entry.
         */
        protected void initializeTable(){
            put(andBlockClass == null ? (andBlockClass = loadClass("DE.allevel.ad.logo.model.block.AndBlock")) : andBlockClass, 12);
            put(orBlockClass == null ? (orBlockClass = loadClass("DE.allevel.ad.logo.model.block.OrBlock")) : orBlockClass, 12);
            put(notBlockClass == null ? (notBlockClass = loadClass("DE.allevel.ad.logo.model.block.NotBlock")) : notBlockClass, 4);
            put(nandBlockClass == null ? (nandBlockClass = loadClass("DE.allevel.ad.logo.model.block.NandBlock")) : nandBlockClass, 12);
            put(norBlockClass == null ? (norBlockClass = loadClass("DE.allevel.ad.logo.model.block.NorBlock")) : norBlockClass, 12);
            put(xorBlockClass == null ? (xorBlockClass = loadClass("DE.allevel.ad.logo.model.block.XorBlock")) : xorBlockClass, 8);
            put(pecAndBlockClass == null ? (pecAndBlockClass = loadClass("DE.allevel.ad.logo.model.block.PecAndBlock")) : pecAndBlockClass, 12);
            put(pecNandBlockClass == null ? (pecNandBlockClass = loadClass("DE.allevel.ad.logo.model.block.PecNandBlock")) : pecNandBlockClass, 12);
            put(onDelayBlockClass == null ? (onDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnDelayBlock")) : onDelayBlockClass, 8);
            put(offDelayBlockClass == null ? (offDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OffDelayBlock")) : offDelayBlockClass, 12);
            put(pulseRelayBlockClass == null ? (pulseRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.PulseRelayBlock")) : pulseRelayBlockClass, 12);
            put(clockBlockClass == null ? (clockBlockClass = loadClass("DE.allevel.ad.logo.model.block.ClockBlock")) : clockBlockClass, 20);
            put(latchingRelayBlockClass == null ? (latchingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.LatchingRelayBlock")) : latchingRelayBlockClass, 8);
            put(retentiveOnDelayBlockClass == null ? (retentiveOnDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")) : retentiveOnDelayBlockClass, 12);
            put(hoursCounterBlockClass == null ? (hoursCounterBlockClass = loadClass("DE.allevel.ad.logo.model.block.HoursCounterBlock")) : hoursCounterBlockClass, 24);
            put(wipingRelayBlockClass == null ? (wipingRelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayBlock")) : wipingRelayBlockClass, 8);
            put(counterBlockClass == null ? (counterBlockClass = loadClass("DE.allevel.ad.logo.model.block.CounterBlock")) : counterBlockClass, 24);
            put(triggerBlockClass == null ? (triggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.TriggerBlock")) : triggerBlockClass, 16);
            put(asymPulseGeneratorBlockClass == null ? (asymPulseGeneratorBlockClass = loadClass("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")) : asymPulseGeneratorBlockClass, 12);
            put(yearClockBlockClass == null ? (yearClockBlockClass = loadClass("DE.allevel.ad.logo.model.block.YearClockBlock")) : yearClockBlockClass, 8);
            put(onOffDelayBlockClass == null ? (onOffDelayBlockClass = loadClass("DE.allevel.ad.logo.model.block.OnOffDelayBlock")) : onOffDelayBlockClass, 12);
            put(randomBlockClass == null ? (randomBlockClass = loadClass("DE.allevel.ad.logo.model.block.RandomBlock")) : randomBlockClass, 12);
            put(stairsSwitchBlockClass == null ? (stairsSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.StairsSwitchBlock")) : stairsSwitchBlockClass, 12);
            put(comfortSwitchBlockClass == null ? (comfortSwitchBlockClass = loadClass("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")) : comfortSwitchBlockClass, 16);
            put(wipingRelayPECBlockClass == null ? (wipingRelayPECBlockClass = loadClass("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")) : wipingRelayPECBlockClass, 16);
            put(messageBlockClass == null ? (messageBlockClass = loadClass("DE.allevel.ad.logo.model.block.MessageBlock")) : messageBlockClass, 8);
            put(analogTriggerBlockClass == null ? (analogTriggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogTriggerBlock")) : analogTriggerBlockClass, 16);
            put(analogComparatorBlockClass == null ? (analogComparatorBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogComparatorBlock")) : analogComparatorBlockClass, 24);
            put(softkeyBlockClass == null ? (softkeyBlockClass = loadClass("DE.allevel.ad.logo.model.block.SoftkeyBlock")) : softkeyBlockClass, 8);
            put(shiftRegisterBlockClass == null ? (shiftRegisterBlockClass = loadClass("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")) : shiftRegisterBlockClass, 12);
            put(amplifierBlockClass == null ? (amplifierBlockClass = loadClass("DE.allevel.ad.logo.model.block.AmplifierBlock")) : amplifierBlockClass, 12);
            put(analogWatchdogBlockClass == null ? (analogWatchdogBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogWatchdogBlock")) : analogWatchdogBlockClass, 20);
            put(analogDeltaTriggerBlockClass == null ? (analogDeltaTriggerBlockClass = loadClass("DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock")) : analogDeltaTriggerBlockClass, 16);
        }
    }

    /**
     * Class handles shared by the three usage tables and getSubstitutionBlock. Each starts as
     * null, is filled by loadClass on first use, and is then reused by every later lookup.
     */
    private static Class andBlockClass;
    private static Class orBlockClass;
    private static Class notBlockClass;
    private static Class nandBlockClass;
    private static Class norBlockClass;
    private static Class xorBlockClass;
    private static Class pecAndBlockClass;
    private static Class pecNandBlockClass;
    private static Class onDelayBlockClass;
    private static Class offDelayBlockClass;
    private static Class pulseRelayBlockClass;
    private static Class clockBlockClass;
    private static Class latchingRelayBlockClass;
    private static Class retentiveOnDelayBlockClass;
    private static Class hoursCounterBlockClass;
    private static Class wipingRelayBlockClass;
    private static Class counterBlockClass;
    private static Class triggerBlockClass;
    private static Class asymPulseGeneratorBlockClass;
    private static Class yearClockBlockClass;
    private static Class onOffDelayBlockClass;
    private static Class randomBlockClass;
    private static Class stairsSwitchBlockClass;    
    private static Class comfortSwitchBlockClass;
    private static Class wipingRelayPECBlockClass;
    private static Class messageBlockClass;
    private static Class analogTriggerBlockClass;
    private static Class analogComparatorBlockClass;
    private static Class softkeyBlockClass;
	private static Class shiftRegisterBlockClass;
    private static Class amplifierBlockClass;
    private static Class analogWatchdogBlockClass;
    private static Class analogDeltaTriggerBlockClass;
    private static Class symPulseGeneratorBlockClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
	 * initializeTable methods and getSubstitutionBlock need no throws clause. Only the original
	 * message is kept; the exception itself is not attached as a cause.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		} 
		catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage());}
	}


}
