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
 *
 * Basisklasse für alle LOGO!-Versionen, die in 8 Bit-Technik
 * vom Datentransfer arbeiten.
 * Sie adaptiert das logische Modell auf die technischen Gegebenheiten.
 *
 */

public abstract class Logo0 extends Logo{

    /** for serialization */
    static final long serialVersionUID = 1L;

    /** version information for save format */
    private int logo0SerializedDataVersion = 1;

    /**
     * default constructor
     */
    public Logo0() {
    }

    /**
     * Rückgabe der Adressen der im Kopf der Diagnosedaten liegenden Speicher
     * @param name Name des Speichers
     * @return Adresse in der VM 
     * 
     */
    public int getAdress(int name) {

      // Only the checksum and firmware ID addresses differ for the 8-bit devices. Every other name
      // falls through to Logo.getAdress.
      if (name == ADR_CHECKSUM)      return 0x1F03;
        if (name == ADR_FIRMWARE_ID)   return 0x1F0D;
      return super.getAdress(name);
    }

    public CompilerToHardware getCompilerToHardware() {
        // A new compiler is created on every call; nothing is cached.
        return new CompilerToLogo0();
    }

    public LinkerToLogo getLinkerToHardware() {
        // A new linker bound to this device is created on every call.
        return new LinkerToLogo0(this);
    }

    /**
     * Rückgabe der Speicherkomponenten des Gerätes
     *
     * @return Feld mit den Speicherkomponenten
     */
    public Memory[] getMemories() {
        // The table is built on the first call and cached in fMemories. Later calls return the
        // same array, so getMaxResource is read only once.
        if (fMemories==null){
            fMemories =  new Memory[3];

            // The order is fixed: index 0 is program memory, 1 is parameter memory and 2 is the
            // anchor memory.
            fMemories[0] = new ProgramMemory8(0x1F19, getMaxResource(RES_PROGRAM_LINES));// Programmanker;
            fMemories[1]= new ParameterMemory8(0x1FAF,getMaxResource(RES_PARAMETER)) ; // Paramenteranker ;

            fMemories[2]= new AnchorMemory8(0x1F0F, 2,0xD8);
        }
        return  fMemories;
    }
    /**
    * Rückgabe der Anzahl der Daten, die zum und vom Gerät transferiert werden.
    * @return Anzahl
    */
    public int getNumberOfTransferBytes(){

      // This is a fixed count, independent of the memory table above.
      return 243;

    }
}
