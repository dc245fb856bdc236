package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo1;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo0;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo1;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;

/**
 * Basisklasse für alle LOGO!-Versionen, die in 16 Bit-Technik
 * vom Datentransfer arbeiten.
 * Sie adaptiert das logische Modell auf die technischen Gegebenheiten.
 *
 */

public abstract class Logo1 extends Logo {

    /** for serialization */
    static final long serialVersionUID = 4668664126473905059L;

    /** version information for save format */
    private int logo1SerializedDataVersion = 1;

    /**
     * default constructor
     */
    public Logo1() {
    }

    /**
     * Rückgabe der Adresse der im Kopf der Diagnosedaten liegenden Speicher
     *
     * @param name Name des Speichers
     * @return Adresse in der VM
     */
    public int getAdress(int name) {

        // The 16-bit family moves the checksum and firmware ID into the 0xFBxx range and adds a
        // start-screen address. Every other name falls through to Logo.getAdress.
        if (name == ADR_CHECKSUM) return 0xFB0E;
        if (name == ADR_FIRMWARE_ID) return 0xFB0C;
        if (name == ADR_START_SCREEN) return 0x43AC;
        return super.getAdress(name);
    }

    public CompilerFromHardware getCompilerFromHardware() {
        return new CompilerFromLogo1();
    }

    public LinkerToLogo getLinkerToHardware() {
        return new LinkerToLogo1(this);
    }

    public CompilerToHardware getCompilerToHardware() {
        // This is the same compiler class that Logo0 uses for the download direction. Only the
        // upload compiler and the linker are specific to Logo1.
        return new CompilerToLogo0();
    }

    /**
     *  ID der Logo!-Hardware gibt die Spalte in der Firmware -
     *  Sprachtabelle an.
     * @return ID für die Logo!-Hardware
     */
    protected final int getHardwareIDAdress() {
        // This is a constant column index. It is final, so no subclass can change it.
        return 0x0b;
    }

    /**
     * Rückgabe der Speicherkomponenten des Gerätes
     *
     * @return Feld mit den Speicherkomponenten
     */
    public Memory[] getMemories() {
        // The table is built on the first call only, so the maximum resources are read once and
        // then kept in fMemories. Logo2 replaces this table with a seven-entry one.
        if (fMemories == null) {
            fMemories = new Memory[6];

            fMemories[0] = new ProgramMemory8(0xFB38, getMaxResource(RES_PROGRAM_LINES));// Programmanker;
            fMemories[1] = new ParameterMemory8(0xFC50, getMaxResource(RES_PARAMETER));// Paramenteranker ;

            fMemories[2] = new AnchorMemory8(0xFB10, 2, 0xD8);
            fMemories[3] = new AnchorMemory8(ANCHOR_ASI_MEMORY, 0xFB24, 1, 0xEC);//ASI-Anker ;
            fMemories[4] = new AnchorMemory8(ANCHOR_MARKER_MEMORY, 0xFB1A, 2, 0xE0);//Merker ;
            fMemories[5] = new AnchorMemory8(RESERVED_MEMORY, 0xFB29, 3, 0xF0);//reserviert ;
        }
        return fMemories;
    }

    /**
     * Rückgabe der Anzahl der Daten, die zum und vom Gerät transferiert werden.
     *
     * @return Anzahl
     */
    public int getNumberOfTransferBytes() {
        // This is a fixed count, independent of the memory table above.
        return 460;
    }

    /**
     * Rückgabe des Stackbefehls für den OpCode
     *
     * @return OpCode
     */
    protected int getOpcodeSF(String name)
            throws IllegalArgumentException {
        // name must not be null, because equals is called on it. Only "Counter" gets its own
        // opcode (0x2B); every other name is resolved by the superclass.
        if (name.equals("Counter")) {
            return 0x2B;
        }
        return super.getOpcodeSF(name);
    }
}
