/*
 * Reads the parameter block that follows the program block in the numeric data and views it as
 * fixed-width lines. Lines are 8 values wide with 48 lines when the hardware supports "blockmode",
 * else 6 wide with 27 lines. getPara copies everything from the parameter start to the end of the
 * data, getPara2 cuts its first getLengthOfPara values into rows, and toString prints those rows.
 */
package DE.allevel.ad.logo.model.lgoExImport;

public class PartsOfParameter extends PartsOfLgo {
	public PartsOfParameter(){};
	public PartsOfParameter(String[] lgoData){
		super(lgoData);
	}
	
	public int getCountOfParaLines() {
		if (this.fHardware.supports("blockmode"))
			return 48;
		else
			return 0x1b;
	}
	public int getLengthOfPara(){
		int paraLaenge = getLengthOfParaLine() * getCountOfParaLines();
		return paraLaenge;
	}
	public int getLengthOfParaLine(){
		if (this.fHardware.supports("blockmode"))
			return 8;
		else
			return 6;

	}
	public int [] getPara(){
		int end = this.fLgoInt.length;
		int start = this.getParaStartIndex();
		int para [] = new int[end - start];
		
		for (int i=0; i<(this.fLgoInt.length - start);i++)
			para[i] = fLgoInt[start+i];
		
		return para;
	}
	public int [][] getPara2(){
		
		int [] parameter = getPara();
	
		int spalten = getLengthOfParaLine();
		// reihen always equals getCountOfParaLines; the data after the parameter start must hold
		// at least reihen * spalten values or the copy throws ArrayIndexOutOfBoundsException.
		int reihen = getLengthOfPara()/spalten;
		int [][] para = new int [reihen][spalten];
		for (int i = 0;i<reihen;i++)
			for (int d = 0; d <spalten;d++)
				para[i][d] = parameter[d+spalten*i];
		return para;
	}
	public int[][] getParameters(int index) {
		return null;
	}
	public String toString(){
		int [][] para = getPara2();
		
		String ret = "Parameter ";
		
		for (int i = 0; i< para.length;i++){
			ret = ret + "\n" + i + ": ";
			for (int d = 0; d<para[0].length;d++)
				ret = ret + para[i][d] + "\t"; 
		}
		return ret;
	}
	
}
