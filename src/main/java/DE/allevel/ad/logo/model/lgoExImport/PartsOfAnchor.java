/*
 * Reads the anchor block, the values between the anchor start index and the program start, and
 * pairs each slot with an opcode. getOpCodesOfAll builds the opcode for every slot in the order
 * outputs, markers, ASi outputs, with counts picked by hardware id. getOpCodes keeps only the
 * opcodes whose anchor value is non-zero, sized by getCountOfUsedAnchor, so both must read the
 * same anchor array.
 */
package DE.allevel.ad.logo.model.lgoExImport;

public class PartsOfAnchor extends PartsOfLgo {
	public PartsOfAnchor(){};
	public PartsOfAnchor(String[] lgoData){
		super(lgoData);
	}
	
	public int [] getAnchor(){
		int start = getAnchorStartIndex();
		int ende = getProgStartIndex();
		// The last slot before the program start is excluded, since getLengthOfProg reads the
		// program length from that slot; the count equals max outputs plus ASi outputs plus
		// markers.
		int elemente = ende - start-1;
		int [] anchor = new int [elemente];
		
		// For hardware id 0 only the first four values are copied; the array keeps its full length
		// and the remaining slots stay 0, which counts as unused.
		if (getHardwareID() ==0)
			elemente = 4;
		
		for (int i = 0; i<elemente;i++)
			anchor[i]=fLgoInt[start+i];
		
		return anchor;
	}
	
	protected int getAsiOutputCodeWithIndex(int position){
		int [] outputs = {0x37,
						  0x38,
						  0x39,
						  0x3a};
		return outputs[position];
	}
	public int getCountOfUsedAnchor() {
		int [] anchor = this.getAnchor();
		int belegt = 0;
		// The loop body sits in the update clause: each non-zero entry adds one.
		for (int i = 0;i<anchor.length;belegt = (anchor[i++]==0) ? belegt : belegt +1);
		return belegt;
	}
	protected int getMarkerCodeWithIndex(int position){
		int [] outputs = 
			{0x0e,
		 	 0x0f,
		 	 0x10,
		 	 0x11};
		
		return outputs[position];
	}
	public int [] getOpCodes(){
		int [] anchor = getAnchor();
		int [] opCodes;
		int belegt = this.getCountOfUsedAnchor();
		opCodes = new int[belegt];
		int pos = 0;
		
		int [] allOPCodes = this.getOpCodesOfAll();
		
		for (int i = 0;i<anchor.length;i++)
			if (anchor[i]!=0)
				opCodes[pos++]=allOPCodes[i];

		return opCodes;
	}
	public int [] getOpCodesOfAll(){
		int [] anchor = this.getAnchor();
		int [] opCodes;
		int pos = 0;
		// Example: ids 0 and 4 give 4 outputs; id 3 gives 8 outputs plus 4 ASi, 12 codes; id 6
		// gives 8 outputs, 4 markers and 4 ASi, 16 codes.
		int output = 8;
		int hw = this.getHardwareID();
		
		if (hw==0 || hw==4)
			output = 4;
		
		int asi = 0;
		if ((hw==3) || (hw==6))
			asi = 4;
		
		int merker = 0;
		if (hw>3)
			merker = 4;
		
		// The result has one code per anchor slot, so the counts chosen above must not exceed
		// anchor.length.
		opCodes = new int[anchor.length];
		
		
		for (int i = 0; i < output;i++)
			opCodes[pos++]=getOutputCodeWithIndex(i);
		for (int i = 0; i < merker;i++)
			opCodes[pos++]=getMarkerCodeWithIndex(i);
		for (int i = 0; i < asi;i++)
			opCodes[pos++]=getAsiOutputCodeWithIndex(i);
		
		return opCodes;
	}
	protected int getOutputCodeWithIndex(int position){
		int [] outputs = {8,
						  9,
						  10,
						  11,
						  51,
						  52,
		                  53,
		                  54};
		return outputs[position];
	}
	
	public String toString(){
		int [] anchor = this.getAnchor();
		String ret = "Anker \n" +
					 "0" + ": ";
		for (int i = 0;i<anchor.length;i++)
			ret = ret + anchor[i] + "\n" +
						(i+1) + ": ";
		
		return ret;
	}
}
