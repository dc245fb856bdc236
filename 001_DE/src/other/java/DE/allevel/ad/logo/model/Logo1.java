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
 * Allgemeine Spezifikation fuer alle LOGO!1-Classen.
 */
public abstract class Logo1 extends Logo {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 4668664126473905059L;

    /* Version 1: initial implementation of this class */
    private int logo1SerializedDataVersion = 1;

    protected int getAdress(int name) {

        // Only the checksum and firmware ID addresses are set at this level. All other names fall
        // through to super.
        if (name == ADR_CHECKSUM) {
             return 0xFB0E;
        }
        else if (name == ADR_FIRMWARE_ID) {
            return 0xFB0C;
        }

        return super.getAdress(name);
    }

    public CompilerFromHardware getCompilerFromHardware() {
        return new CompilerFromLogo1();
    }

    /**
     * Liefet den Linker in Hardware-Code.
     *
     * @return Linker in Hardware-Code.
     */
    public LinkerToLogo getLinkerToHardware() {
        return new LinkerToLogo1(this);
    }

    /**
     * Der BuilderToHardware transformatiert einen Schaltplan in Hardware-Code.
     */
    public CompilerToHardware getCompilerToHardware() {
        // Builds with the Logo0 compiler but reads back with CompilerFromLogo1. Logo2 does not
        // override this method, so it uses the same compiler.
        return new CompilerToLogo0();
    }


    /**
     * Liefert die Adresse der Hardware-ID.
     *
     * @return Adresse der Hardware-ID.
     */
    protected final int getHardwareIDAdress() {
        // Final, so every subclass uses address 0x000B.
        return 0x000B;
    }


    /**
     * Liefert alle Anker. Die Anker muessen in gleicher Reihenfolge
     * gelistet werden wie in der Hardware.
     *
     * @return alle Anker.
     * @see Memory
     */
    public Memory[] getMemories() {
        // Built on first call and cached in fMemories, so every later call returns the same array
        // and the same Memory objects. The slot order is the hardware order, so a new area must
        // not be inserted between existing ones.
        if (fMemories == null) {
        	fMemories = new Memory[6];
            fMemories[0] = new ProgramMemory8(0xFB38, getMaxResource(RES_PROGRAM_LINES));
            fMemories[1] = new ParameterMemory8(0xFC50, getMaxResource(RES_PARAMETER));
            fMemories[2] = new AnchorMemory8(0xFB10, 2, 216);
            fMemories[3] = new AnchorMemory8(ANCHOR_ASI_MEMORY, 0xFB24, 1, 236);
            fMemories[4] = new AnchorMemory8(ANCHOR_MARKER_MEMORY, 0xFB1A, 2, 224);
            fMemories[5] = new AnchorMemory8(RESERVED_MEMORY, 0xFB29, 3, 240);
        }

        return fMemories;
    }

    /**
     * Liefert die Gesamtanzahl der Bytes, die bei einem Transfer eines
     * embedded Hardware ueber die Schnittstelle uebertragen werden.
     *
     * @return Anzahl der Bytes, die bei einem Transfer uebertragen werden.
     */
    public int getNumberOfTransferBytes() {
        // 0x01CC is 460 bytes per transfer.
        return 0x01CC;
    }

    protected int getOpcodeSF(String name)
        throws IllegalArgumentException
    {
        // name must not be null, since equals is called on it. Only "Counter" is mapped here, to
        // opcode 43. Every other name goes to super, which may throw IllegalArgumentException.
        if (name.equals("Counter")) {
            return 43;
        } else {
            return super.getOpcodeSF(name);
        }
    }
}
