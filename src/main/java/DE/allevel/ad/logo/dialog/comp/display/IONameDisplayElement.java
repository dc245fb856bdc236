/*
 * Keeps an I/O status name for a display: one block of the wiring diagram, referenced by type and
 * number, plus two eight-byte names in a charset, with index 0 for FALSE and 1 for TRUE.
 * getStringValue looks up the block and decodes the name that matches its binary value, so the
 * text follows the block's state. getName and transferNameToCharset walk the bytes the same way,
 * treating a byte above 127 in a two-byte charset as a lead byte. read and write persist only the
 * identity, type, number, editable flag and size.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Point;
import java.io.IOException;

public class IONameDisplayElement extends AbstractDisplayElement implements MessageResource {
	protected WiringDiagram fWD;
	protected int fCharSet;
	protected boolean fEditable;

	protected int fNameID;
	protected int fType;
	protected int fBlockNumber;

	protected int fWidth;
	protected int fHeigth;

	/**
	 * Two arrays of eight unsigned byte values, FALSE name first and then TRUE; the no-argument
	 * constructor leaves this null until read allocates it.
	 */
	protected int[][] nameBytes;

	public IONameDisplayElement() {
		super();

		fNameID = -1;
	}

	public IONameDisplayElement(WiringDiagram wd, int id, int type, int blocknumer) {
		super();
		fWD = wd;
		fNameID = id;
		fType = type;
		fBlockNumber = blocknumer;

		fEditable = true;

		fWidth = 8;
		fHeigth = 1;

		nameBytes = new int[2][];
		nameBytes[0] = new int[8];
		nameBytes[1] = new int[8];
	}

	/**
	 * Returns the name for the current binary state of the block (simulation value for inputs).
	 */
	public String getStringValue() {

		Block block = getBlock();
		// A missing block shows the FALSE name.
		if (block == null)
			return getName(0);
		// An input block without a simulation parameter falls through to its own binary value.
		if (block instanceof InputBlock) {
			if (block.getSimulationParameter() != null)
				return getName(((InputSimulationParameter)block.getSimulationParameter()).getBinaryValue() ? 1 : 0);
		}

		return getName(block.getBinaryValue() ? 1 : 0);

	}

	/**
	 * Returns the name for the given state; in a two-byte charset a lead byte without a following byte shows "?".
	 */
	public String getName(int value) {

		StringBuffer nameBuffer = new StringBuffer(8);

		// The index advances by one or two per character: bytes 65, 200, 150 give one character
		// for 65 and one for the pair 200,150.
		if(MessageGlobalInfo.isBiWidthCharSet(fCharSet)) {
			for(int i = 0; i < 8; ) {
				int curByte = nameBytes[value][i];
				int nextByte = -1;
				if(i!=7) {
					nextByte = nameBytes[value][i+1];
				}
				if(curByte <= 127) { //English word
					nameBuffer.append(MessageUtils.getOneByteString(curByte, fCharSet));
					i++;
				}else {
					if(nextByte == -1) {
						nameBuffer.append("?");
						i++;
					}else {
						nameBuffer.append(MessageUtils.getTwoBytesString(curByte, nextByte, fCharSet));
						i+=2;
					}
				}

			}
		}else {
			for(int i = 0; i < 8; i++) {
				int curByte = nameBytes[value][i];
				nameBuffer.append(MessageUtils.getOneByteString(curByte, fCharSet));
			}
		}

		return nameBuffer.toString();
	}

	public int [] getNameBytes(int value) {
		return nameBytes[value];
	}

	public void setNameByte(int value, int[] newNameBytes) {
		// Copies at most eight values, and a shorter source leaves the remaining old bytes in
		// place.
		System.arraycopy(newNameBytes, 0, nameBytes[value], 0, Math.min(newNameBytes.length, nameBytes[value].length));
	}

	public void setNameByte(int value, byte[] newNameBytes) {
		// Masks each signed byte to 0-255; the source must hold at most eight bytes or the index
		// runs past the array.
		for(int i = 0; i < newNameBytes.length; i++) {
			nameBytes[value][i] = newNameBytes[i] & 0xFF;
		}
	}

	public void setCharSet(int newCharSet) {
		fCharSet = newCharSet;
	}

	public int getCharSet() {
		return fCharSet;
	}

	public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeigth;
	}

	public String toString() {
		return "IOname" + this.fNameID;
	}

	public boolean isEditable() {
		return fEditable;
	}

	public void setEditable(boolean flag) {
		fEditable = flag;
	}


	public int getID() {
		return fNameID;
	}

	public int getType() {
		return fType;
	}

	public void setType(int newType) {
		if(newType >= 0)
			fType = newType;
	}

	public int getNumber() {
		return fBlockNumber;
	}

	/**
	 * Only positive numbers are accepted, so zero and -1 leave the current number unchanged.
	 */
	public void setNumber(int blockNumer) {
		if(blockNumer > 0)
			fBlockNumber = blockNumer;
	}


	/**
	 * Any lookup failure, including an unset diagram, becomes null with a console message.
	 */
	public Block getBlock() {
		try {
			return fWD.getBlockByNumberExt(fType, fBlockNumber);
		} catch (Exception e) {
			System.out.print("error occur in name display element, block missing" );
			return null;
		}

	}

	public void read(StorableInput dr) throws IOException {

		fNameID = dr.readInt();
		fType = dr.readInt();
		fBlockNumber = dr.readInt();
		fEditable = dr.readBoolean();
		fWidth = dr.readInt();
		fHeigth = dr.readInt();

		// The stream carries no name bytes, so both names come back zero-filled after reading.
		nameBytes = new int[2][];
		nameBytes[0] = new int[8];
		nameBytes[1] = new int[8];
	}

	/**
	 * Fields are written in the order read expects, and a change here must be mirrored there.
	 */
	public void write(StorableOutput dw) {

		dw.writeInt(getID());
		dw.writeInt(getType());
		dw.writeInt(getNumber());
		dw.writeBoolean(isEditable());

		dw.writeInt(fWidth);
		dw.writeInt(fHeigth);

	}

	public void setID(int id) {
		fNameID = id;
	}

	@Override
	public boolean isContentsEquals(Object other) {
		if(other == null)
			return false;

		// Only exact instances match; the ID, the editable flag and the name bytes take no part in
		// the comparison.
		if(other.getClass()!= IONameDisplayElement.class)
			return false;

		IONameDisplayElement item = (IONameDisplayElement)other;
		if(item.getType()!= this.getType() ||
				item.getNumber()!= this.getNumber() ||
				item.getWidth()!= this.getWidth() ||
				item.getHeight()!= this.getHeight()) {
			return false;
		}

		return true;
	}

	@Override
	public String getContentsString() {

		StringBuffer ret = new StringBuffer();

		ret.append("IOStatus: ");

		if(this.getBlock() != null) {
			ret.append(this.getBlock().getNumberString());
		}

		ret.append(";Off=\"").append(this.getName(0).trim()).append('"');
		ret.append(";On=\"").append(this.getName(1).trim()).append('"');

		return ret.toString();
	}

	//Used when change the charset
	public void transferNameToCharset(int newCharset) {

		// Re-encodes every character decoded with the current fCharSet into newCharset; fCharSet
		// itself is not updated here.
		for(int index = 0; index < 2; index++) {
			if(MessageGlobalInfo.isBiWidthCharSet(fCharSet)) {
				for(int i = 0; i < 8; ) {
					int curByte = nameBytes[index][i];
					int nextByte = -1;
					if(i!=7) {
						nextByte = nameBytes[index][i+1];
					}
					// Single-byte characters are kept unchanged in the two-byte branch.
					if(curByte <= 127) { //English word
						i++;
					}else {
						// A lead byte in the last position, and any character the new charset
						// cannot encode, becomes a space (32).
						if(nextByte == -1) {
							nameBytes[index][i] = 32;
							i++;
						}else {
							byte[] encoding = MessageGlobalInfo.getCharsetEncoding(newCharset, MessageUtils.getTwoBytesString(curByte, nextByte, fCharSet).charAt(0));
							if(encoding != null) {
								nameBytes[index][i] = encoding[0] & 0xFF;
								nameBytes[index][i+1] = encoding[1] & 0xFF;
							}else {
								nameBytes[index][i] = 32;
								nameBytes[index][i+1] = 32;
							}
							i+=2;
						}
					}


				}
			}else {
				for(int i = 0; i < 8; i++) {
					int curByte = nameBytes[index][i];
					byte[] encoding = MessageGlobalInfo.getCharsetEncoding(newCharset, MessageUtils.getOneByteString(curByte, fCharSet).charAt(0));
					if(encoding != null) {
						// Only the first byte of the new encoding is kept, since each position
						// holds one byte here.
						nameBytes[index][i] = encoding[0] & 0xFF;
					}else {
						nameBytes[index][i] = 32;
					}
				}
			}
		}
	}

	public void accept(DisplayElementVisitor visitor, Point p) {
		visitor.visitIONameDisplayElement(this, p);

	}

	public void acceptEditor(EditorVisitor aVisitor) {
		aVisitor.visitIONameDisplayElement(this);

	}

}
