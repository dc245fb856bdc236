/*
 * Reads the program block as rows of block data. Its length is the value just before the program
 * start, minus 64, times the row width: 6 for raw id 1 or hardware supporting "longCounter", else
 * 5. getProgPart copies the block, getProgPart2 splits it into rows, getOPCodes takes the first
 * value of each row and getConnectionToBlock returns a whole row.
 */
package DE.allevel.ad.logo.model.lgoExImport;

public class PartsOfProgramm extends PartsOfLgo {

	public PartsOfProgramm(){};
	
	public PartsOfProgramm(String[] lgoData){
		super(lgoData);
	}
	public int[] getConnectionToBlock(int index) {
		int [] zeile = getProgPart2()[index];
		return (zeile);
	}
	public int getLengthOfProg(){
		int pos = this.getProgStartIndex()-1;
		// Example: a stored value of 70 with 5-wide rows gives (70-64)*5 = 30 values, that is 6
		// blocks.
		return (fLgoInt[pos]-64)*this.getLengthOfProgLine();
	}
	public int getLengthOfProgLine(){
		if (fLgoInt[1]== 1)
			return 6;
		if (fHardware.supports("longCounter"))
			return 6;
		else
			return 5;
	}
	public int getNumberOfProgLines() {
		return getLengthOfProg() / getLengthOfProgLine();
	}
	
	public int [] getOPCodes(){
		int prog2 [][] = this.getProgPart2();
		int opCodes [] = new int [prog2.length];
		
		for (int i = 0; i < opCodes.length;i++)
			opCodes[i] = prog2 [i] [0];
		
		return opCodes;
	}

	public int[] getProgPart() {
		int progLength;
		int progPart[];
		int startProg = 0; 
		int start;
		while (fLgoInt[startProg] == 0) startProg++;
		progLength = this.getLengthOfProg() - startProg ;
		start = this.getProgStartIndex() + startProg;
		progPart = new int [progLength];
		for (int i =0; i < progLength;i++)
			progPart [i] = fLgoInt [i+start];
		
		return progPart;
	}
	public int[][] getProgPart2() {
		int[] prog = getProgPart();
		// Integer division drops any incomplete last row.
		int anzahlReihen = prog.length / this.getLengthOfProgLine();
		int zeilenLaenge = this.getLengthOfProgLine();
		int[][] progArray = new int[anzahlReihen][zeilenLaenge];
		for (int reihe = 0; reihe < anzahlReihen; reihe++)
			for (int zeile = 0; zeile < zeilenLaenge; zeile++)
				progArray[reihe][zeile] = prog[zeile + (reihe * zeilenLaenge)];
		
	return progArray;
	}
	
	public String toString(){
		
		int [][] prog = this.getProgPart2();
		
		String ret = "Programm ";
		
		for (int i = 0; i< prog.length;i++){
			ret = ret + "\n" + i + ": ";
			for (int d = 0; d<prog[0].length;d++)
				ret = ret + prog[i][d] + "\t"; 
		}
		return ret;
	}
}
