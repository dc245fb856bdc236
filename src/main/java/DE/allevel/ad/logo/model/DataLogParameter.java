/*
 * Holds a list of parameter items for a data-log block and streams it as a count followed by each
 * item. For a target hardware it builds one reference block per resource group, takes the name of
 * each IO parameter in the list, and reports the block as unavailable when a name has no matching
 * block number.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DataLogParameter extends ProtectionParameter
{
    private static final long serialVersionUID = 3099701033941038371L;
    private ParameterItemList parameterItemList = new ParameterItemList(Block.class,2);
		/**
		 * Filled by isHardwareTypeMathBlocks and read right after it by isAvailable to name the
		 * first missing entry in the error.
		 */
		List<String> unsuportList; 

    public DataLogParameter()
    {
    }
    
    public DataLogParameter(Block block)
    {
      super(block);
    }

    public ParameterItemList getParameterItemList()
    {
    	return parameterItemList;
    }

    public void setParameterItemList(ParameterItemList paraItemList)
    {
        parameterItemList = paraItemList;
    }

    @Override
    public void read(StorableInput dr)
    throws IOException
    {
        super.read(dr);
        // Items are appended to the existing list, which is not cleared first, so reading into a
        // filled parameter keeps the old items.
        int size = dr.readInt();
        for (int i=0; i<size;i++){
          parameterItemList.add((ParameterItem) dr.readStorable());
        }

    }

    @Override
    public void write(StorableOutput dw)
    {
      super.write(dw);
      dw.writeInt(parameterItemList.size());
      Iterator paraItems = parameterItemList.iterator();
      while (paraItems.hasNext()) {
      	ParameterItem paraItem = (ParameterItem) paraItems.next();
          dw.writeStorable(paraItem);
      }
    }

	@Override
	public boolean isAvailable(Hardware hardware, List errorList)
	{
		Block[] blist = getBlocksForReference(hardware);
		List<String> parameterList = new ArrayList<>();

		// Only IO parameters are checked. The name is the toString text after the first "-",
		// trimmed, so "x - y" gives "y"; text without "-" is taken whole, because indexOf returns
		// -1.
		for (Object object : parameterItemList) {
			if (((ParameterItem) object).getParameter() instanceof IOParameter) {
				String str = ((ParameterItem) object).getParameter().toString();
				parameterList.add(str.substring(str.indexOf("-") + 1, str.length()).trim());
			}
		}

		boolean isAvailable = isHardwareTypeMathBlocks(blist, parameterList);
		if (!isAvailable) {
			// Only the first unsupported entry is reported, because the check stops at the first
			// miss.
			errorList.add(new ErrorInfo(this, "error.convert.block.unknownBlock", "- "+unsuportList.get(0)));
		}

		return isAvailable;
	}

	/**
	 * Method to check whether the specified parameters are available on the target device.
	 * @param blist - available blocks on the target device
	 * @param parameterItemList - specified parameters
	 * 
	 * @return <code>true</code> if all specified parameters are in blist. Otherwise <code>false</code>
	 */
	private boolean isHardwareTypeMathBlocks(Block[] blist, List<String> parameterItemList)
	{
		unsuportList = new ArrayList<>();
		for (String parameter : parameterItemList) {
			// Only the first line of the name is compared with each block's number string.
			parameter = parameter.split("\n")[0];
			boolean isFind = false;
			for (Block block : blist) {
				if (block.getNumberString().equals(parameter)) {
					isFind = true;
					break;
				}
			}

			if(!isFind)
			{
				unsuportList.add(parameter);
				return false;
			}
		}

		return true;
	}

	
  private Block[] getBlocksForReference(Hardware hardware) {
    Vector blocks = new Vector();

    addConstants(blocks, hardware);

      Object[] aObjects = blocks.toArray();
      Block[] aBlocks = new Block[aObjects.length];
      for (int i=0; i<aBlocks.length; i++)
        aBlocks[i] = (Block)aObjects[i];

     // The array is sorted by block number before it is returned.
     Block.sortForBlockNumber(aBlocks);
    return aBlocks;
  }
  
  private void addConstants(Vector blocks, Hardware hardware) {
    //Inputs
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_DIGITAL_INP); i+=8) {
      InputBlock block = new InputBlock();
      block.setNumber(i);
      blocks.add(block);
    }
    //Analog Inputs
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_ANALOG_INP); i++) {
      AnalogInputBlock block = new AnalogInputBlock();
      block.setNumber(i);
      blocks.add(block);
    }
    //Outputs
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_DIGITAL_OUT); i+=8) {
      OutputBlock block = new OutputBlock();
      block.setNumber(i);
      blocks.add(block);
    }
    //Analog Outputs
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_ANALOG_OUT); i++) {
      AnalogOutputBlock block = new AnalogOutputBlock();
      block.setNumber(i);
      blocks.add(block);
    }
    //Markers
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER); i+=8) {
      MarkerBlock block = new MarkerBlock();
      block.setNumber(i);
      blocks.add(block);
    }
    //Analog Marker
    for (int i=1; i<=hardware.getMaxResource(LogoConstants.RES_ANALOG_MARKER); i++) {
      AnalogMarkerBlock block = new AnalogMarkerBlock();
      block.setNumber(i);
      blocks.add(block);
    }
  }

}
