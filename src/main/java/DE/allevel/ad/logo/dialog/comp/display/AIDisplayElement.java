/*
 * Display element for one analog input of a wiring diagram, found by its input number; the diagram
 * constructor gives it a 4 by 1 cell area. The block is looked up anew on each getBlock call
 * rather than held. updateFilter turns the block's current value into integer text right-aligned
 * to four characters, and getStringValue returns that text until the next update. read and write
 * handle only number, editable flag, width and height, in that order; the diagram reference is not
 * stored.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;

import java.awt.Point;
import java.io.IOException;

public class AIDisplayElement extends AbstractDisplayElement {

	private static final long serialVersionUID = -8060964366241272004L;

	protected int fNumber;

	protected boolean fEditable;

	protected WiringDiagram fWD;

	protected int fWidth;

	protected int fHeigth;

	/**
	 * Keeps this initial text until updateFilter runs while a block is found.
	 */
	protected String fFilterValue = "unkn";

	public AIDisplayElement() {
		super();
	}

	public AIDisplayElement(WiringDiagram wd, int AINumber) {
		fWD = wd;
		fNumber = AINumber;
		fEditable = true;
		fWidth = 4;
		fHeigth = 1;
	}

	public int getHeight() {
		return fHeigth;
	}

	public int getWidth() {
		return fWidth;
	}

	public boolean isEditable() {
		return fEditable;
	}

	public void setEditable(boolean editable) {
		fEditable = editable;
	}

	public void setAINumber(int number) {
		fNumber = number;
	}

	public int getAINumber() {
		return fNumber;
	}

	public AnalogInputBlock getBlock() {

		try {
			// Any failure, including a missing diagram or a block that fails the cast, is caught
			// and turned into a null result.
			return (AnalogInputBlock) fWD.getBlockByNumberExt(
					LogoConstants.RES_ANALOG_INP, fNumber);
		}
		catch (Exception e) {
			System.out.print("error occur in AI display element, block missing");
			return null;
		}
	}

	public void updateFilter() {
		Block block = getBlock();
		if (block instanceof AnalogInputBlock) {
			// The int cast drops the fraction, so 12.7 becomes 12 and is padded with leading
			// spaces to "  12"; 7 gives "   7", and texts of four or more characters are kept
			// whole.
			int value = (int) ((AnalogInputBlock) block)
					.calculateAnalogValue();

			// format String
			String tmp = String.valueOf(value);
			// here it's only for display with 4 characters
			fFilterValue = tmp.length() < 4 ? "    ".substring(tmp.length()) + tmp : tmp;
		}

	}

	public String getStringValue() {
		return fFilterValue;
	}

	public void read(StorableInput dr) throws IOException {
		fNumber = dr.readInt();
		fEditable = dr.readBoolean();
		fWidth = dr.readInt();
		fHeigth = dr.readInt();
	}

	public void write(StorableOutput dw) {
		dw.writeInt(fNumber);
		dw.writeBoolean(fEditable);
		dw.writeInt(fWidth);
		dw.writeInt(fHeigth);
	}

	public boolean isContentsEquals(Object value) {

		if (value == null) {
			return false;
		}

		// compare values
		if (value.getClass() != AIDisplayElement.class) {
			return false;
		}

		AIDisplayElement item = (AIDisplayElement) value;

		// The exact class check above means a subclass instance never matches; the editable flag
		// is not compared.
		if ((item.getAINumber() == this.getAINumber())
				&& (item.getWidth() == this.getWidth())
				&& (item.getHeight() == this.getHeight())) {
			return true;
		}
		else {
			return false;
		}

	}

	public String getContentsString() {
		StringBuffer ret = new StringBuffer();

		ret.append("AI: ");
		if (getBlock() != null) {
			ret.append(getBlock().getNumberString());
		}

		return ret.toString();
	}
	
	public void accept(DisplayElementVisitor visitor, Point point) {
		visitor.visitAIDisplayElement(this, point);
	}

}
