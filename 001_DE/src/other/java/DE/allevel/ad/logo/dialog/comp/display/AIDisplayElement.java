package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;

public class AIDisplayElement implements DisplayElement {

	private static final long serialVersionUID = -8060964366241272004L;
	protected int fNumber;
	protected boolean fEditable;
	protected WiringDiagram fWD;
	protected String fFilterValue= "unkn";	// length of fFilterValue is at least 4 
	
	public AIDisplayElement( WiringDiagram wd, int AINumber ) {
		fWD = wd;
		fNumber = AINumber;
		fEditable = true;
	}
	
	public int getHeight() {
		return 1;
	}

	public int getWidth() {
		return 4;
	}
	
	public boolean isEditable() {
        return fEditable;
    }

	public void setEditable(boolean editable) {
        fEditable = editable;
    }
	
	public void setAINumber( int newOpcode ) {
		fNumber = newOpcode;
	}

	public int getAINumber() {
		return fNumber;
	}
		

	/**
	 * Returns null when the lookup throws, for example when the block is missing or is not an
	 * analog input, so callers must handle null.
	 */
	public AnalogInputBlock getBlock() {
		try {
			// 11 selects the analog input block type
			return (AnalogInputBlock)fWD.getBlockByNumberExt(11, fNumber );
		}
		catch ( Exception e ) {
			System.out.print("error occur in AI display element, block missing");
			return null;
		}
	}
	
	public void updateFilter() {
		Block block=getBlock(); 
		// A null block fails this test and keeps the previous text, so "unkn" stays until a block
		// is found.
		if(block instanceof AnalogInputBlock){
			// The cast drops any fractional part.
			int value = (int) (((AnalogInputBlock)block).calculateAnalogValue());
			String tmp=String.valueOf(value);
			
			// Left-pads to four characters so the text matches getWidth: 7 gives "   7", 1234
			// gives "1234"; longer text such as 10000 is kept whole.
			fFilterValue="    ".substring(Math.min(4, tmp.length()))+tmp;			
		}
	}
	
	/**
	 * fFilterValue length is always at least 4 
	 */
	public String getStringValue() {
		return fFilterValue;
	}
	
}
