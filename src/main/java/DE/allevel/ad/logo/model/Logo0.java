/*
 * Supplies the Logo0 device data that the base Logo class asks for. It fixes the checksum and
 * firmware ID addresses, pairs the Logo0 compiler with a Logo0 linker, and builds three memory
 * areas once and caches them. Downloads and uploads both move 243 bytes.
 */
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
 * Abstract superclass for Logo0-Devices.
 * 
 */
public abstract class Logo0 extends Logo {

  static final long serialVersionUID = 1L;
  private int logo0SerializedDataVersion = 1;

  @Override
  public int getAdress(int name) {
    // Only the checksum and firmware ID names are fixed here; every other name falls through to
    // Logo.
    if (name == ADR_CHECKSUM) {
      return 7939;
    } else if (name == ADR_FIRMWARE_ID) {
      return 7949;
    } else {
      return super.getAdress(name);
    }
  }

  @Override
  public CompilerToHardware getCompilerToHardware() {
    return new CompilerToLogo0();
  }

  @Override
  public LinkerToLogo getLinkerToHardware() {
    // A new linker is built on each call and is handed this device.
    return new LinkerToLogo0(this);
  }

  @Override
  public Memory[] getMemories() {
    // the memories are created once and then reused
    if (fMemories == null) {
      // The areas are sized from getMaxResource on the first call only. Later calls return the
      // same array even if the resource limits change afterwards.
      fMemories = new Memory[3];
      fMemories[0] = new ProgramMemory8(7961,
          getMaxResource(RES_PROGRAM_LINES));
      fMemories[1] = new ParameterMemory8(8111,
          getMaxResource(RES_PARAMETER));
      fMemories[2] = new AnchorMemory8(7951, 2, 216);
    }

    return fMemories;
  }

  @Override
  public int getNumberOfDownloadTransferBytes() {
    return 243;
  }

  @Override
  public int getNumberOfUploadTransferBytes() {
    return 243;
  }

}
