/*
 * Extends Logo1 with a program name that is stored as 16 bytes at address 496. On download the
 * name is padded with spaces, and on upload it is read up to the first zero byte. The memory list
 * adds a message area as a seventh entry, and both transfer directions move 722 bytes. Reading
 * back and linking use Logo2 classes, while the compiler to the device, the hardware ID and the
 * opcodes are inherited from Logo1.
 */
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
 * Abstract superclass for Logo2-Devices.
 *
 */
public abstract class Logo2 extends Logo1 {

  static final long serialVersionUID = 5452022563100257970L;
  private int logo1SerializedDataVersion = 1;
  
  @Override
  public void downloadProgramName(DataTransfer dt)
      throws TransmissionFailedException {

    // program name, padded with spaces to a fixed length
    final int MAX_LENGTH = 16;
    String prjName = fDownloadedWiringDiagram.getDrawingProperties()
        .getProgramName();
    // getBytes uses the platform default charset. Names longer than 16 bytes are cut off, and a
    // multi-byte character may be split at the cut.
    byte[] byteArr = prjName.getBytes();
    int[] prjNameArr = new int[MAX_LENGTH];
    for (int i = 0; i < MAX_LENGTH; i++) {
      if (i < byteArr.length) {
        // Java bytes are signed, so byte values above 127 are stored as negative ints here.
        prjNameArr[i] = byteArr[i];
      } else {
        // 32 is the space character. For example, "Pump" is written as its 4 bytes followed by 12
        // spaces.
        prjNameArr[i] = 32;
      }
    }
    dt.writeByteArray(getAdress(ADR_PROGRAM_NAME), prjNameArr);
  }

  @Override
  public Memory[] getMemories() {
    // the memories are created once and then reused
    if (fMemories == null) {
      // This repeats Logo1's six areas unchanged and adds the message area, so the two lists must
      // be kept in step by hand.
      fMemories = new Memory[7];
      fMemories[0] = new ProgramMemory8(64312,
          getMaxResource(RES_PROGRAM_LINES));
      fMemories[1] = new ParameterMemory8(64592,
          getMaxResource(RES_PARAMETER));
      fMemories[2] = new AnchorMemory8(64272, 2, 216);
      fMemories[3] = new AnchorMemory8("ASi-Anker", 64292, 1, 236);
      fMemories[4] = new AnchorMemory8("Merker", 64282, 2, 224);
      fMemories[5] = new AnchorMemory8("Reserviert", 64297, 3, 240);
      fMemories[6] = new MessageMemory8("Meldetext", 256, 20);
    }
    return fMemories;
  }
  
  @Override
  public int getNumberOfDownloadTransferBytes() {
    return 722;
  }

  @Override
  public int getNumberOfUploadTransferBytes() {
    return 722;
  }

  
  @Override
  protected String uploadProgramName(DataTransfer dt)
      throws TransmissionFailedException {

    // read program name
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(16);
    // Reads the same 16 bytes at the same address that downloadProgramName writes.
    int[] intArr = dt.readByteArray(getAdress(ADR_PROGRAM_NAME), 16);
    for (int i = 0; i < intArr.length; i++) {
      // Only a zero byte ends the name. The padding spaces from a download are kept, so "Pump"
      // comes back as "Pump" followed by 12 spaces.
      if (intArr[i] == 0) {
        break;
      }
      buffer.write(intArr[i]);
    }
    return buffer.toString();
  }

  @Override
  public int getAdress(int name) {
    if (name == ADR_PROGRAM_NAME) {
      // Other names go to Logo1, then to Logo.
      return 496;
    } else {
      return super.getAdress(name);
    }
  }

  @Override
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo2();
  }

  @Override
  public LinkerToLogo getLinkerToHardware() {
    return new LinkerToLogo2(this);
  }

}
