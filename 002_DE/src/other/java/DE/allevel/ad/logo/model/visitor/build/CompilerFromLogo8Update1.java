package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Float2IntegerParameter;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;

//
// -----------------------------------------------------------------------
//    This class compiles the LOGO!8/LOGO!8.1 Network Memory to
//    blocks.
// -----------------------------------------------------------------------
//

public class CompilerFromLogo8Update1 extends CompilerFromLogo8 {

	public CompilerFromLogo8Update1() {
		super();
	}

	/**
	 * Reads this block's network entry of 14 bytes. The entry of block n starts (n - 1) * 14 bytes
	 * after the offset for its number type, so block 3 starts 28 bytes in.
	 */
	protected void readNParameter(NetworkNodeBlock block) {
		NetworkMemoryV8Update1 networkMemory = (NetworkMemoryV8Update1) ((Logo8) fHardware)
				.getMemory("Network Memory");
		NetworkNodeParameter p = (NetworkNodeParameter) block.getParameter();

		int offsetNeworkBlockType = networkMemory
				.getOffsetForNetworkBlockInfo(block.getNumberType());

		// Block numbers count from 1; number 0 would point before the first entry.
		int tempPosition = offsetNeworkBlockType
				+ (block.getNumber() - 1) * 14;

		networkMemory.setPosition(tempPosition);
		int type = networkMemory.nextByte();

		// The "type" field:
		// bit 0 (1) - VM, bit 1 (2) - remote device,
		// bit 2 (4) - slave, bit 3 (8) - diagnostic
		p.setForVM((type & 1) == 1);
		p.setForRemoteDevice((type & 2) == 2);
		p.setForSlave((type & 4) == 4);
		p.setForDiagnostic((type & 8) == 8);

		// A remote entry holds type, device type, connection id, transfer id, a four-byte IP
		// address and a block type byte. Each branch below then reads exactly enough to end the
		// entry at 14 bytes.
		if (p.isForRemoteDevice()) {
			p.setDeviceType(networkMemory.nextByte());

			p.setConnectionId(networkMemory.nextByte());
			p.setTransferID(networkMemory.nextByte());
			p.setIPAddress(IPV4Utils.getInstance().formatToString(
					networkMemory.nextDoubleWord()));

			// The byte is read unsigned, so 253 stands for block type -3 and 252 for -4; any other
			// value is kept as read.
			int configuredBlockType = networkMemory.nextByte();
			if ((configuredBlockType - 256) == -3) {
				p.setBlockType(-3);
			} else if ((configuredBlockType - 256) == -4) {
				p.setBlockType(-4);
			} else {
				p.setBlockType(configuredBlockType);
			}

			if (p.getBlockType() == -3) {
				p.setVMAddress(networkMemory.nextWord());

				// The bit number byte is always consumed, even for non-bit values, so the fields
				// after it stay aligned.
				if (block.getOutConnectorValueType() == 0) {
					p.setBitAddress(networkMemory.nextByte());
				} else {
					// Skip the bit number
					networkMemory.nextByte();
				}

				// Skip data count
				networkMemory.nextWord();
			} else if (p.getBlockType() == -4) {
				p.setDBAddress(networkMemory.nextWord());
				p.setVMAddress(networkMemory.nextWord());

				if (block.getOutConnectorValueType() == 0) {
					p.setBitAddress(networkMemory.nextByte());
				} else {
					// Skip the bit number
					networkMemory.nextByte();
				}
			} else {
				if (p.getDeviceType() == Global.S7_TYPE) {
					p.setVMAddress(networkMemory.nextWord());

					if (block.getOutConnectorValueType() == 0) {
						p.setBitAddress(networkMemory.nextByte());
					} else {
						// Skip the bit number
						networkMemory.nextByte();
					}

					// Skip data count
					networkMemory.nextWord();
				} else if (Global.MODBUS_TYPE == p.getDeviceType()) {
					// Modbus entries carry a one-byte area code and a four-byte address instead of
					// a VM address.
					p.setModbusAddressType(getModbusAddressType(networkMemory
							.nextByte()));
					p.setModbusAddress(networkMemory.nextDoubleWord());
				} else {
					p.setBlockNumber(networkMemory.nextByte());

					// Skip data word number
					networkMemory.nextDoubleWord();
				}
			}
		} else {
			// A local entry without the VM flag is read as a diagnostic entry.
			if (p.isForVM()) {
				if (block.getOutConnectorValueType() == 0) {
					// The word is a bit address: 83 gives VM address 10 and bit 3.
					int val = networkMemory.nextWord();
					p.setVMAddress(val / 8);
					p.setBitAddress(val % 8);
				} else {
					// Only the byte address is kept; any bit part is dropped.
					int val = networkMemory.nextWord();
					p.setVMAddress(val / 8);
				}

				// Skip datavalue type, datacount and transfer
				// register
				networkMemory.nextByte(); // Skip data value type
				networkMemory.nextWord(); // Skip data count
				networkMemory.nextDoubleWord(); // Skip transfer register

				networkMemory.nextDoubleWord(); // Skip IP address
				networkMemory.nextDoubleWord(); // Skip subnet mask
			} else {
				// The stored word is offset by 0x1EC0, so 0x1EC2 gives diagnostic type 2.
				int diagnosticData = networkMemory.nextWord() - 0x1EC0;
				p.setDiagnosticType(diagnosticData);

				// Skip datavalue type, datacount and transfer
				// register
				networkMemory.nextByte(); // Skip data value type
				networkMemory.nextWord(); // Skip data count
				networkMemory.nextDoubleWord(); // Skip transfer register

				networkMemory.nextDoubleWord(); // Skip IP address
				networkMemory.nextDoubleWord(); // Skip subnet mask
			}
		}
	}

	/**
	 * Same entry layout as readNParameter but without the diagnostic flag, so every local entry is
	 * read as a VM address.
	 */
	protected void readSQParameter(SOutputBlock block) {
		// Only methods of NetworkMemoryV8 are used here.
		NetworkMemoryV8 networkMemory = (NetworkMemoryV8) ((Logo8) fHardware)
				.getMemory("Network Memory");
		SOutputParameter p = (SOutputParameter) block.getParameter();

		int offsetNeworkBlockType = networkMemory
				.getOffsetForNetworkBlockInfo(block.getNumberType());

		int tempPosition = offsetNeworkBlockType
				+ (block.getNumber() - 1) * 14;

		networkMemory.setPosition(tempPosition);
		int type = networkMemory.nextByte();

		// The "type" field:
		// bit 0 (1) - VM, bit 1 (2) - remote device, bit 2 (4) - slave
		p.setForVM((type & 1) == 1);
		p.setForRemoteDevice((type & 2) == 2);
		p.setForSlave((type & 4) == 4);

		if (p.isForRemoteDevice()) {
			p.setDeviceType(networkMemory.nextByte());
			p.setConnectionId(networkMemory.nextByte());
			p.setTransferID(networkMemory.nextByte());
			p.setIPAddress(IPV4Utils.getInstance().formatToString(
					networkMemory.nextDoubleWord()));

			int configuredBlockType = networkMemory.nextByte();
			if ((configuredBlockType - 256) == -3) {
				p.setBlockType(-3);
			} else if ((configuredBlockType - 256) == -4) {
				p.setBlockType(-4);
			} else {
				p.setBlockType(configuredBlockType);
			}

			if (p.getBlockType() == -3) {
				p.setVMAddress(networkMemory.nextWord());

				if (block.getOutConnectorValueType() == 0) {
					p.setBitAddress(networkMemory.nextByte());
				} else {
					// Skip the bit number
					networkMemory.nextByte();
				}

				// Skip data count
				networkMemory.nextWord();
			} else if (p.getBlockType() == -4) {
				p.setDBAddress(networkMemory.nextWord());
				p.setVMAddress(networkMemory.nextWord());

				if (block.getOutConnectorValueType() == 0) {
					p.setBitAddress(networkMemory.nextByte());
				} else {
					// Skip the bit number
					networkMemory.nextByte();
				}
			} else {
				if (p.getDeviceType() == Global.S7_TYPE) {
					p.setVMAddress(networkMemory.nextWord());

					if (block.getOutConnectorValueType() == 0) {
						p.setBitAddress(networkMemory.nextByte());
					} else {
						// Skip the bit number
						networkMemory.nextByte();
					}

					// Skip data count
					networkMemory.nextWord();
				} else if (Global.MODBUS_TYPE == p.getDeviceType()) {
					p.setModbusAddressType(getModbusAddressType(networkMemory
							.nextByte()));
					p.setModbusAddress(networkMemory.nextDoubleWord());
				} else {
					p.setBlockNumber(networkMemory.nextByte());
					// Skip data word number
					networkMemory.nextDoubleWord();
				}
			}
		} else {
			if (block.getOutConnectorValueType() == 0) {
				// A bit address: 83 gives VM address 10 and bit 3.
				int val = networkMemory.nextWord();
				p.setVMAddress(val / 8);
				p.setBitAddress(val % 8);
			} else {
				int val = networkMemory.nextWord();
				p.setVMAddress(val / 8);
			}

			// Skip datavalue type, datacount and transfer
			// register
			networkMemory.nextByte(); // Skip data value type
			networkMemory.nextWord(); // Skip data count
			networkMemory.nextDoubleWord(); // Skip transfer register

			networkMemory.nextDoubleWord(); // Skip IP address
			networkMemory.nextDoubleWord(); // Skip subnet mask
		}
	}

	/**
	 * Maps the stored Modbus area code 0..3 to its short name; any other code yields an empty
	 * string.
	 */
	private String getModbusAddressType(int num) {
		String str = "";

		if (0 == num) {
			str = "Coil";
		} else if (1 == num) {
			str = "DI";
		} else if (2 == num) {
			str = "IR";
		} else if (3 == num) {
			str = "HR";
		}

		return str;
	}

	/**
	 * Reads, in this order, the opcode, four input connector indices, the output bit mask and the
	 * stored index.
	 */
	public void compile(ShiftRegisterBlock block) {
		// skip opcode
		fProgramMemory.nextWord();

		// number of parent block
		int nbrConnector;

		// compile InConnector 0..3
		for (int i = 0; i < 4; i++) {
			nbrConnector = fProgramMemory.nextWord();
			connect(block, i, nbrConnector);
		}

		// compile O1
		int bit = fProgramMemory.nextByte();
		int no = 0;
		// Finds the lowest set bit: mask 0x08 gives output bit 3. A zero mask leaves no at 8.
		for (int i = 0; i < 8; i++) {
			if ((bit & 1) != 0) {
				break;
			}
			bit = bit >> 1;
			no++;
		}
		// memory range 0...7
		((ShiftRegisterParameter) block.getParameter()).setOutputBit(no);

		((ShiftRegisterParameter) block.getParameter())
				.setIndex(Integer.valueOf(0));
		// The index is reset to 0 before the stored value is applied; a stored 0 would give -1.
		int index = fProgramMemory.nextByte();

		// stored index 1..8 = range 0..7
		((ShiftRegisterParameter) block.getParameter()).setIndex(index - 1,
				true);
	}

	/**
	 * Reads opcode, anchor address, resolution, data type and decimal places in stored order.
	 * Integer2Float stores its input connector first and the anchor after the resolution.
	 */
	public void compile(Float2IntegerBlock block) {
		// skip opcode
		fProgramMemory.nextWord();
		// Anchor type Address
		int anchorAddress = fProgramMemory.nextWord();
		// initial Resolution of ConstantBlock,value type float
		int floatAsInt = fProgramMemory.nextDoubleWord();
		// The resolution is stored as raw IEEE 754 bits, so 0x3F800000 reads as 1.0.
		float resolution = Float.intBitsToFloat(floatAsInt);
		// output dataType (bit 0)
		int dataType = fProgramMemory.nextByte() & 1;
		// decimalPlace
		int decimalPlace = fProgramMemory.nextByte();
		// Parameter setting
		Float2IntegerParameter par = block.getParameter();
		par.getAddress().setCurrentValue(anchorAddress);
		par.getResolution().setCurrentValue(resolution);
		// Only bit 0 of the stored data type byte is kept.
		par.setDataType(dataType);
		par.setDecimalPlace(decimalPlace);

	}

	public void compile(Integer2FloatBlock block) {
		// The opcode is kept, not skipped, because setIntegerOrReference takes it with the stored
		// input value.
		int opcode = fProgramMemory.nextWord();
		// Index of parent block in program-memory
		int nbrConnector;
		// compile InConnector 0
		nbrConnector = fProgramMemory.nextWord();
		connect(block, 0, nbrConnector);
		// initial Resolution of ConstantBlock,value type float
		int floatAsInt = fProgramMemory.nextDoubleWord();
		float resolution = Float.intBitsToFloat(floatAsInt);
		// Anchor type Address
		int anchorAddress = fProgramMemory.nextWord();
		// output dataType (bit 0)
		int dataType = fProgramMemory.nextByte() & 1;
		// decimalPlace
		int decimalPlace = fProgramMemory.nextByte();
		// initial Input A = ConstantBlock value,type:Integer
		int nbrType = fProgramMemory.nextDoubleWord();

		// value of ConstantBlock or parent block is eAx of Integer2Float
		setIntegerOrReference(nbrType, opcode, 3,
				"eAx", block.getParameter());

		// Parameter setting
		Integer2FloatParameter par = (Integer2FloatParameter) block
				.getParameter();
		par.getAddress().setCurrentValue(anchorAddress);
		par.getResolution().setCurrentValue(resolution);
		par.setDataType(dataType);
		// The extended input is limited to nine decimal digits of either sign.
		par.getExtendedInput().getIntValueProperties().setMax(999999999);
		par.getExtendedInput().getIntValueProperties().setMin(-999999999);
		par.setDecimalPlace(decimalPlace);

	}

}
