/*
 * Describes Logo1 devices to the base Logo class. It gives its own checksum, firmware ID and start
 * screen addresses, and reads programs back with the Logo1 reading compiler. Programs are written
 * with the Logo0 compiler but linked by a Logo1 linker. Six memory areas are built on first use
 * and cached. Both transfer directions move 460 bytes, and the Counter block gets its own opcode.
 */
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
 * Abstract superclass for Logo1-Devices.
 *
 */
public abstract class Logo1 extends Logo {

  static final long serialVersionUID = 4668664126473905059L;
  private int logo1SerializedDataVersion = 1;

  @Override
  public int getAdress(int name) {
    if (name == ADR_CHECKSUM) {
      return 64270;
    } else if (name == ADR_FIRMWARE_ID) {
      return 64268;
    } else if (name == ADR_START_SCREEN) {
      return 17324;
    } else {
      return super.getAdress(name);
    }
  }

  @Override
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo1();
  }

  @Override
  public LinkerToLogo getLinkerToHardware() {
    return new LinkerToLogo1(this);
  }

  @Override
  public CompilerToHardware getCompilerToHardware() {
    // Compiling to the device reuses the Logo0 compiler, so only linking and reading back differ
    // from Logo0.
    return new CompilerToLogo0();
  }

  /**
   * @return the hardware ID address
   */
  protected final int getHardwareIDAdress() {
    // Declared final, so every subclass, Logo2 included, reports the same hardware ID address.
    return 11;
  }

  @Override
  public Memory[] getMemories() {
    // the memories are created once and then reused
    if (fMemories == null) {
      // The first three areas match Logo0's layout at other start addresses, and three named
      // anchor areas are added. Logo2 rebuilds its whole list, so edits here do not reach Logo2.
      fMemories = new Memory[6];
      fMemories[0] = new ProgramMemory8(64312,
          getMaxResource(RES_PROGRAM_LINES));
      fMemories[1] = new ParameterMemory8(64592,
          getMaxResource(RES_PARAMETER));
      fMemories[2] = new AnchorMemory8(64272, 2, 216);
      fMemories[3] = new AnchorMemory8("ASi-Anker", 64292, 1, 236);
      fMemories[4] = new AnchorMemory8("Merker", 64282, 2, 224);
      fMemories[5] = new AnchorMemory8("Reserviert", 64297, 3, 240);
    }
    return fMemories;
  }

  @Override
  public int getNumberOfDownloadTransferBytes() {
    return 460;
  }

  @Override
  public int getNumberOfUploadTransferBytes() {
    return 460;
  }

  /**
   * Logo1 SF-opcodes.
   * @param name name of the SF
   * @return opcode
   * @throws IllegalArgumentException if there is no opcode for this name
   */
  @Override
  protected int getOpcodeSF(String name) throws IllegalArgumentException {
    // Only "Counter" is mapped here; every other name goes to Logo, which may throw
    // IllegalArgumentException. A null name throws NullPointerException.
    if (name.equals("Counter")) {
      return 43;
    } else {
      return super.getOpcodeSF(name);
    }
  }

}
