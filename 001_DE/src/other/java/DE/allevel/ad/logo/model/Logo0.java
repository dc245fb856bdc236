package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo0;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo0;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;

/**
 * Beschreibung eines Logo-Datenhaltungsobjektes.
 */
public abstract class Logo0 extends Logo {

	static final long serialVersionUID = 1L;
	private int logo0SerializedDataVersion = 1;

    /**
     * Liefert den CompilerToHardware
     */
    public CompilerToHardware getCompilerToHardware() {
		return new CompilerToLogo0();
	}
    
    /**
     * Liefert den LinkerToHardware
     */
    public LinkerToLogo getLinkerToHardware() {
		// A new linker bound to this hardware on every call.
		return new LinkerToLogo0(this);
	}

    
    /**
     * Liefert die Adressen der Checksumme und der Firmware-ID in Logo0.
     */
    protected int getAdress(int name) {
        int retAdr;
        if (name == ADR_CHECKSUM) {
            // Only checksum and firmware ID are mapped. Other keys throw, so a Logo0 reporting
            // "swVersion" support would fail in isHardwareProgrammable.
            retAdr = 0x1F03;
        } else if (name == ADR_FIRMWARE_ID) {
            retAdr = 0x1F0D;
        } else {
            retAdr = super.getAdress(name);
        }
        return retAdr;
    }

    /**
     * Erzeuge neue, leere Speicherbereiche fuer Logo-Bloecke.
     *
     * @return Array aller Speichbereiche dieser Hardware: Programm,
     *         Parameter und Anker.
     */
    public Memory[] getMemories() {
        // Created once and reused for compile, transfer and checksum. Rebuilt after
        // deserialization because the field is transient.
        if (fMemories == null) {

            // Array order is transfer order: program, parameter, anchor.
            fMemories = new Memory[3];

            // Sized by resource 0; the parameter memory is sized by resource 3.
            fMemories[0] = new ProgramMemory8(0x1F19, getMaxResource(0));

            fMemories[1] = new ParameterMemory8(0x1FAF,
            		getMaxResource(3));

            fMemories[2] = new AnchorMemory8(0x1F0F, 2, 0xD8);

        }

        return fMemories;

    }

    /**
     * Liefert die Anzahl der Bytes, aus denen ein Download besteht. Diese
     * Information wird fuer den Einlesefortschrittsanzeige verwendet.
     * 
     * @return Anzahl der Bytes, die bei einem Download uebertragen werden.
     */
    public int getNumberOfTransferBytes() {
        // Used only for the progress display.
        return 243;
    }


}
