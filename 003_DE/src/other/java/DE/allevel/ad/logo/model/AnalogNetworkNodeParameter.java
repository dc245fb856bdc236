/*
 * Reads the analog value of a network node from the interpreter's VM memory as a 2-byte word and
 * saves or loads where that word is found. Slave nodes derive the address from the hardware's
 * "anStartAddress" plus the block number. Other nodes use a stored VM address. read and write
 * mirror each other: first a boolean slave flag, then either the address string, block type and
 * block number, or the VM address alone.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class AnalogNetworkNodeParameter extends NetworkNodeParameter
{
	private static final long serialVersionUID = -5635055583208302255L;

	public AnalogNetworkNodeParameter()
	{
		super();
	}

	public AnalogNetworkNodeParameter(Block block)
	{
		super(block);
	}

	public double calculateAnalogValue()
	{
		int vmAdd;
		// Without an interpreter there is no memory to read, so the value is 0.0.
		if (fInterpreter == null)
		{
			return 0.0;
		}

		if (isForSlave())
		{
			// Each block takes one 2-byte word: block number 1 adds 0, 2 adds 2, and 9 adds 16.
			vmAdd = getBlock().getHardware().getIntProperty("anStartAddress") +
				(getBlock().getNumber() - 1) * 2;
		}
		else
		{
			vmAdd = getVMAddress();
		}
		return fInterpreter.readVM(2, vmAdd);
	}

	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		// The flag has to be read first because it decides which fields follow, in the same order
		// that write emits them.
		setForSlave(dr.readBoolean());
		if (isForSlave())
		{
			setAddress(dr.readString());
			setConfiguredBlockType(dr.readInt());
			setConfiguredBlockNumber(dr.readInt());
		}
		else
		{
			setVMAddress(dr.readInt());
		}
	}

	public void write(StorableOutput dw)
	{
		super.write(dw);
		if (isForSlave())
		{
			dw.writeBoolean(true);
			dw.writeString(getAddress());
			dw.writeInt(getConfiguredBlockType());
			dw.writeInt(getConfiguredBlockNumber());
		}
		else
		{
			dw.writeBoolean(false);
			dw.writeInt(getVMAddress());
		}
	}

	public String getBlockAbbreviation(int numberType)
	{
		// Only the three type numbers shown have an abbreviation; any other type gives an empty
		// string.
		if (11 == numberType)
		{
			return "AI";
		}
		else if (13 == numberType)
		{
			return "AQ";
		}
		else if (16 == numberType)
		{
			return "AM";
		}
		return "";
	}
	
	public String getAddressText () {
		return "VW: "+getVMAddress();
	}

}
