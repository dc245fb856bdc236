package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.allevel.ad.logo.util.Util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Provides data extraction from the binary process image.
 */
public class ProcessImageParser
{
	/**
	 * The process image.
	 */
	protected int[] fProcessImage;


	/**
	 * The block result image.
	 */
	protected int[] fBlockResultImage;
	
	/**
	 * The network information buffer.
	 */
	protected int[] fNetworkInfoBuffer;
	

	/**
	 * Maps block classes to byte offsets in the process image.
	 * Key is a Class object and value is an Integer object.
	 */
	protected Dictionary fOffsetDictionary;

	/**
	 * Constructor.
	 */
	public ProcessImageParser(Hardware hardware)
	{
		setHardware(hardware);
	}

	/**
	 * Creates the offset dictionary.
	 * @return a Dictionary with Class keys and Integer offsets
	 */
	protected Dictionary createOffsetDictionary (Hardware hardware)
	{
		// Sections sit back to back in this order, and each offset is the running total of the
		// sections before it. Adding, removing or reordering a section shifts every later offset.
		// For example, 24 inputs take ceil(24/8) = 3 bytes, so the next section starts at 3.
		Hashtable offsetDictionary = new Hashtable(10);
		int index = 0;

		offsetDictionary.put(InputBlock.class, new Integer(index));
		int inputNum = hardware.getMaxResource( 6 );
		index += (int)Math.ceil(inputNum / 8.0);

		// The function key section exists only when the hardware offers that block. Without it,
		// outputs follow the inputs directly.
		if (hardware.isBlockNameAvailable("TDFunctionKeyInput") )
		{
			offsetDictionary.put(TDFunctionKeyInputBlock.class, new Integer(index));
			int tdkeyNum = hardware.getMaxResource( 21 );
			index += (int)Math.ceil(tdkeyNum / 8.0);
		}

		offsetDictionary.put(OutputBlock.class, new Integer(index));
		int outputNum = hardware.getMaxResource( 7 );
		index += (int)Math.ceil(outputNum / 8.0);

		offsetDictionary.put(MarkerBlock.class, new Integer(index));
		// (n + 7) / 8 rounds up the same way as ceil(n / 8.0): 27 markers take 4 bytes.
		index += (hardware.getMaxResource( 10 ) + 7)/8;


		offsetDictionary.put(ShiftRegisterInputBlock.class, new Integer(index));
		// This division rounds up, so 10 shift register bits reserve 2 bytes.
		index += (hardware.getMaxResource( 19 ) + 7)/8;

		offsetDictionary.put(KeyInputBlock.class, new Integer(index));
		int keyInputNum = hardware.getMaxResource( 17 );
		index += (int)Math.ceil(keyInputNum / 8.0);

		offsetDictionary.put(AnalogInputBlock.class, new Integer(index));
		// Analog sections use two bytes per block, so 8 analog inputs take 16 bytes.
		index += hardware.getMaxResource( 11 ) * 2;

		offsetDictionary.put(AnalogOutputBlock.class, new Integer(index));
		index += hardware.getMaxResource( 13 ) * 2;

		offsetDictionary.put(AnalogMarkerBlock.class, new Integer(index));
		index += hardware.getMaxResource( 16 ) * 2;

		// The data log gets one byte after the analog markers.
		offsetDictionary.put(DataLogBlock.class, new Integer(index));
		index++;

		return offsetDictionary;
	}


	/**
	 * Sets the process image.
	 * @param ProcessImage contains the actual process image to be controlled
	 */
	public void setProcessImage(int[] ProcessImage)
	{
		fProcessImage = ProcessImage;
	}


	/**
	 * Returns the offset of a particular block type's data in the process image.
	 * @param block the selected block
	 * @return offset of the block type's data in the process image
	 */
	protected int getOffsetInProcessImage (Block block)
	{
		Class blockClass = block.getClass();
		return getOffsetInProcessImage(blockClass);
	}

	/**
	 * Returns the offset of a particular block type's data in the process image.
	 * @param blockClass class of the selected block
	 * @return offset of the block type's data in the process image
	 */
	protected int getOffsetInProcessImage (Class blockClass)
	{
		Integer result;
		// The loop walks up the superclass chain, so a subclass shares the offset of its nearest
		// mapped ancestor. If it reaches Object without a match, the result is -1.
		while ((result = ((Integer)fOffsetDictionary.get(blockClass))) == null &&
				blockClass != Object.class)
		{
			blockClass = blockClass.getSuperclass();
		}
		int offset = -1;
		if (blockClass != Object.class)
			offset = result.intValue();
		return offset;
	}

	/**
	 * Returns the digital value of a particular block.
	 * For constant blocks (high, low) this method sets the correct value.
	 * @param block the selected block
	 * @return digital value of the block
	 */
	protected boolean getDigitalValue (Block block)
	{
		boolean value = false;
		int offsetInImage = getOffsetInProcessImage (block);
		// for high / low blocks we "fake" a process image, using
		// the value from the block
		if (offsetInImage == -1)
		{
			value = getBlockValue(block);
		}
		if (offsetInImage >= 0)
		{
			value = getProcessImageValue(block, offsetInImage);
		}

		return value;
	}


	/**
	 * Returns a block's value from the process image.
	 * @param block the associated block
	 * @param offsetInImage the offset of the block in the process image
	 * @return the former calculated value associated with a particular block
	 */
	protected boolean getProcessImageValue(Block block, int offsetInImage)
	{
		// Block numbers start at 1, and the lowest bit holds the lowest block. For example, block
		// 10 at offset 5 reads bit 1 of byte 6.
		int blockIndex = block.getNumber() - 1;
		int byteNr = blockIndex / 8 + offsetInImage;
		int bitNr = blockIndex % 8;

		return (fProcessImage[byteNr] & (1 << bitNr)) != 0;

	}


	/**
	 * Returns the analog value of a particular block.
	 * @param block the selected block
	 * @return analog value of the block
	 */
	public double getAnalogValue(Block block)
	{
		int offsetInImage = getOffsetInProcessImage(block);
		// Each block takes two bytes. For example, block 3 at offset 20 reads bytes 24 and 25 as
		// one signed word, passing byte 25 first.
		int byteNr = (block.getNumber() - 1 ) * 2 + offsetInImage;
		return Util.makeSignedWord(fProcessImage[byteNr + 1],fProcessImage[byteNr]); 
	}

	/**
	 * Dumps the process image to System.out.
	 */
	private void dumpProcessImage()
	{
		System.out.println("Prozeßabbild:");
		for (int i = 0; i < fProcessImage.length; ++i)
		{  
			System.out.print(Util.addLeadingZeros(Integer.toString(i),2) + "  ");
		}
		System.out.println();
		for (int i = 0; i < fProcessImage.length; ++i)
		{
			System.out.print(Util.addLeadingZeros(Integer.toString(fProcessImage[i]),3) + " ");
		}
		System.out.println();
	}


	/**
	 * Sets the block result image.
	 * @param blockResultImage contains the actual block result image to be inspected
	 */
	public void setBlockResultImage(int[] blockResultImage)
	{
		fBlockResultImage = blockResultImage;
	}
	

	/**
	 * Sets the network information buffer.
	 * @param networkInfoBuffer is the int[] of the transmit/receive buffer
	 */
	public void setNetworkInfoImage(int[] networkInfoBuffer)
	{
		fNetworkInfoBuffer = networkInfoBuffer;
	}
	
	/**
	 * Return the network information buffer.
	 * @return the int[] to the corresponding network information buffer
	 */
	public int[] getNetworkInfoImage()
	{
		return fNetworkInfoBuffer;
	}


	/**
	 * Returns the boolean value of a particular block. Takes care of high/low blocks.
	 * @param block the selected block
	 * @return boolean value of the block
	 */
	protected boolean getBlockValue(Block block)
	{
		// These are exact class comparisons, so a subclass of HighBlock or LowBlock is read from
		// the block result image.
		if (block.getClass() == HighBlock.class)
			return true;
		else if (block.getClass() == LowBlock.class)
			return false;

		// This uses the same bit layout as the process image, but starts at byte 0 with no section
		// offset.
		int byteNr = (block.getNumber() - 1) / 8;
		int bitNr = (block.getNumber() - 1) % 8;

		return (fBlockResultImage[byteNr] & (1 << bitNr)) != 0;
	}
	
	/**
	 * Sets up all data structures depending on the hardware model
	 * that is being controlled.
	 * @param hardware the current hardware model
	 */
	public void setHardware(Hardware hardware)
	{
		 // Only the offsets are rebuilt. The images already set stay in place until they are
		 // replaced.
		 fOffsetDictionary = createOffsetDictionary(hardware);
	}

}
