/*
 * Extends the Logo1 model with a 16-byte program name held in hardware and a seventh memory region
 * for message texts, and swaps in the Logo2 compiler and linker for hardware code.
 * downloadProgramName and uploadProgramName both get their address from getAdress, so the override
 * here decides where both transfers go, while every other address still falls through to Logo1.
 * getMemories builds its table lazily in the inherited fMemories field on the first call.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo2;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo2;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;

import java.io.ByteArrayOutputStream;

/**
 * Allgemeine Spezifikation fuer alle LOGO!2-Classen.
 */
public abstract class Logo2 extends Logo1 {

    static final long serialVersionUID = 5452022563100257970L;

    /* Version 1: initial implementation of this class */
    private int logo1SerializedDataVersion = 1;


    /**
     * Speichert den Namen des Programms in der Hardware.
     */
    public void downloadProgramName(DataTransfer dt)
        throws TransmissionFailedException
    {
        // Names longer than 16 bytes are cut to 16 and shorter ones are padded, so the device
        // always receives exactly 16 values.
        int MAX_LENGTH = 16;

        Application.getInstance().getActiveApplicationSurface();
        String prjName = this.fDownloadedWiringDiagram.getDrawingProperties().getProgramName();

        byte[] byteArr = prjName.getBytes();
        int[] prjNameArr = new int[MAX_LENGTH];

        // Example: "Pump" gives four bytes, so slots 0 to 3 hold its bytes and slots 4 to 15 hold
        // the space character.
        for (int i=0; i<MAX_LENGTH; i++) {
            if (i<byteArr.length) {
                prjNameArr[i] = byteArr[i];
            }
            else {
                prjNameArr[i] = ' ';
            }
        }
        dt.writeByteArray(getAdress(ADR_PROGRAM_NAME), prjNameArr);
    }


    /**
     * Keeps Logo1's six regions at the same indices and in the same order, and appends the message
     * region as index 6; once built, later calls return the same array.
     */
    public Memory[] getMemories() {
        if (fMemories == null) {
        	fMemories = new Memory[7];
            fMemories[0] = new ProgramMemory8(0xFB38, getMaxResource(RES_PROGRAM_LINES));
            fMemories[1] = new ParameterMemory8(0xFC50, getMaxResource(RES_PARAMETER));
            fMemories[2] = new AnchorMemory8(0xFB10, 2, 216);
            fMemories[3] = new AnchorMemory8(ANCHOR_ASI_MEMORY, 0xFB24, 1, 236);
            fMemories[4] = new AnchorMemory8(ANCHOR_MARKER_MEMORY, 0xFB1A, 2, 224);
            fMemories[5] = new AnchorMemory8(RESERVED_MEMORY, 0xFB29, 3, 240);
            fMemories[6] = new MessageMemory8(MESSAGE_MEMORY, 256, 20);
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
        return 0x02D2;
    }

    /**
     * Liest den Namen des Hardware-Programms.
     *
     * @return Name des Hardware-Programms als String.
     */
    protected String uploadProgramName(DataTransfer dt)
        throws TransmissionFailedException
    {
        int MAX_LENGTH = 16;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(MAX_LENGTH);

        int[] intArr = dt.readByteArray(getAdress(ADR_PROGRAM_NAME), MAX_LENGTH);

        // Copying stops at the first zero byte. The download side pads with spaces rather than
        // zeros, so a short name written by downloadProgramName comes back with its trailing
        // spaces, e.g. "Pump" followed by 12 spaces.
        for (int i=0; i<intArr.length; i++) {
            if (intArr[i] != 0) {
                buffer.write(intArr[i]);
            }
            else {
                break;
            }
        }

        return buffer.toString();
    }

    /**
     * Liefert Adresse von items.
     *
     * @param name Name des Wertes.
     * @return Adresse des Wertes.
     */
    protected int getAdress(int name) {

        // Only the program-name address is set here; checksum and firmware-ID lookups still
        // resolve through Logo1.
        if (name == ADR_PROGRAM_NAME) {
            return 0x01F0;
        }

        return super.getAdress(name);
    }


    /**
     * Each call returns a new object. getCompilerToHardware is not overridden, so Logo2 still uses
     * the compiler that Logo1 returns.
     */
    public CompilerFromHardware getCompilerFromHardware() {
        return new CompilerFromLogo2();
    }

    public LinkerToLogo getLinkerToHardware() {
        return new LinkerToLogo2(this);
    }

}
