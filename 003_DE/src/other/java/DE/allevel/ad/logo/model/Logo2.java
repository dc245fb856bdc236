package DE.allevel.ad.logo.model;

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
 *
 * Basisklasse für alle LOGO!-Versionen, die in 16 Bit-Technik
 * vom Datentransfer arbeiten und Progamm-Namen und Messagetexte unterstützen.
 * Sie adaptiert das logische Modell auf die technischen Gegebenheiten.
 *
 */

public abstract class Logo2 extends Logo1 {

    /** for serialization */
    static final long serialVersionUID = 5452022563100257970L;

    /** version information for save format  */
    private int logo1SerializedDataVersion = 1;

    /**
     * default constructor
     */
    public Logo2() {
    }

    /**
    * Transferiert den Programm-Namen auf das LOGO!
    * @param dt die Kommunikationsschnittstelle
    * @throws TransmissionFailedException
    */
    public void downloadProgramName(DataTransfer dt) throws TransmissionFailedException{

        // The name is padded or cut to exactly MAX_LENGTH (16) bytes. A name of "Pump" gives
        // 'P','u','m','p' followed by 12 spaces, and a 20-byte name keeps only its first 16 bytes.
        // getBytes() uses the platform default charset, so for non-ASCII names the byte count can
        // differ between machines. The downloaded wiring diagram and its program name must be set,
        // otherwise this throws a NullPointerException.
        String prjName = fDownloadedWiringDiagram.getDrawingProperties().getProgramName();
        byte[] byteArr = prjName.getBytes();
        int[] prjNameArr = new int[MAX_LENGTH];

        for(int i = 0; i < MAX_LENGTH; i++){

            if(i< byteArr.length){
                // A byte above 0x7F is sign-extended here, so 0xE4 is stored as -28.
                prjNameArr[i] = byteArr[i];
            }else{
                // Padding uses spaces, not zero. uploadProgramName stops only at a zero byte, so
                // "Pump" comes back as "Pump" plus 12 trailing spaces.
                prjNameArr[i] = ' ';
            }
        }

        // The address is resolved through getAdress, so a subclass override of ADR_PROGRAM_NAME
        // also moves where the name is written.
        int adr = getAdress(ADR_PROGRAM_NAME);
       dt.writeByteArray(adr,prjNameArr);
    }

    /**
    * Rückgabe der Speicherkomponenten des Gerätes
    *
    * @return Feld mit den Speicherkomponenten
    */
    public Memory[] getMemories(){
        if (fMemories==null){
            // Slots 0 to 5 repeat the Logo1 table with the same addresses. The message memory is
            // added at index 6, so code that indexes this array sees one more entry than for
            // Logo1.
            fMemories =  new Memory[7];

            fMemories[0] = new ProgramMemory8(0xFB38, getMaxResource(RES_PROGRAM_LINES));// Programmspeicher;
            fMemories[1]= new ParameterMemory8(0xFC50,getMaxResource(RES_PARAMETER)) ; // Paramenteranker ;

            fMemories[2]= new AnchorMemory8(0xFB10, 2,0xD8);
            fMemories[3]= new AnchorMemory8(ANCHOR_ASI_MEMORY, 0xFB24,1,0xEC);//ASI-Anker ;
            fMemories[4]= new AnchorMemory8(ANCHOR_MARKER_MEMORY, 0xFB1A,2,0xE0);//Merker ;
            fMemories[5]= new AnchorMemory8(RESERVED_MEMORY, 0xFB29, 3, 0xF0);//reserviert ;
            fMemories[6]= new MessageMemory8(MESSAGE_MEMORY, 0x0100, 20 );
        }
        return  fMemories;
    }


    /**
     * Rückgabe der Anzahl der Daten, die zum und vom Gerät transferiert werden.
      * @return Anzahl
     */
    public int getNumberOfTransferBytes(){
        // This is a fixed count: Logo0 uses 243 and Logo1 uses 460.
        return 722;
    }

    /** Konstante für Programmnamen
    * maximale Laenge von Programmnamen ist 16 Zeichen.
    */
    private static final int MAX_LENGTH = 16;

    /**
    * liest den Programm-Namen aus dem LOGO!
    * @param dt die Kommunikationsschnittstelle
    * @throws TransmissionFailedException
    */
    protected String uploadProgramName(DataTransfer dt) throws TransmissionFailedException{

        // Exactly MAX_LENGTH bytes are read, and the first zero byte ends the name. If all 16
        // bytes are non-zero, all 16 are kept. write(int) keeps only the low 8 bits of each value,
        // and toString() decodes with the platform default charset.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(MAX_LENGTH);
            int[] intArr;
            intArr = dt.readByteArray(getAdress(ADR_PROGRAM_NAME),MAX_LENGTH);
            for (int i = 0; i < intArr.length; i++) {
                if (intArr[i] == 0)
                    break;
                buffer.write(intArr[i]);
            }
            return buffer.toString();
    }

    /**
     * Rückgabe der Adresse der im Kopf der Diagnosedaten liegenden Speicher
     *
     * @param name Name des Speichers
     * @return Adresse in der VM
     */
    public int getAdress(int name) {

        // Only this family has a program-name address, 0x01F0. Logo0 and Logo1 pass
        // ADR_PROGRAM_NAME on to Logo.getAdress.
        if (name == ADR_PROGRAM_NAME)
            return 0x01f0;

        return super.getAdress(name);
    }

    public CompilerFromHardware getCompilerFromHardware() {
        return new CompilerFromLogo2();
    }

    public LinkerToLogo getLinkerToHardware() {
        return new LinkerToLogo2(this);
    }
}
