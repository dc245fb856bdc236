package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.util.Util;

public class ConstantBlockVMUpdator implements VMUpdator {

  private ConstantBlock block;
  private Interpreter interpreter;
  
  public ConstantBlockVMUpdator(ConstantBlock block, Interpreter interpreter) {
    // Keep a deep copy, so later edits to the live block do not change the stored state before
    // parameterSet runs.
    this.block = (ConstantBlock)Util.deepCopy((Storable)block);
    this.interpreter = interpreter;
  }

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.model.VMUpdator#parameterSet(DE.allevel.ad.logo.model.Parameter, java.lang.String)
   */
  public void parameterSet(Parameter parameter, String oldValue) {
    // 0 is the digital value type
    if (block.getOutConnectorValueType() == 0) {
      // The digital branch clears the bit of the previously copied block at (number-1)/8, bit
      // (number-1)%8; the analog branch clears its 2-byte word at (number-1)*2.
      if (block.getVMStartAddress()>=0) {
        final int vmAddress = block.getVMStartAddress() + ((block.getNumber()-1)/8);
        final int bit = ((block.getNumber()-1)%8);
        interpreter.writeVMBit(vmAddress, bit, 0);
      }
    } else {
      if (block.getVMStartAddress()>=0) {
        final int vmAddress = block.getVMStartAddress() + ((block.getNumber()-1)*2);
        interpreter.writeVM(2, vmAddress, 0);
      }
    }
    // Replace the copy with a snapshot of the block that now holds the new parameter.
    block = (ConstantBlock)Util.deepCopy((Storable)((BlockParameter)parameter).getBlock());
  }

}
