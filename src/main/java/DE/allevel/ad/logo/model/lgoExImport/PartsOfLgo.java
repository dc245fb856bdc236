/*
 * Turns a file with one number per line into integers and picks the Hardware descriptor from the
 * id in the second value. It also computes where each block starts in that sequence: header,
 * anchor slots, a program length value, program rows, parameter lines, then port comment strings.
 * The subclasses reuse these offsets on the same lines. A PartsOfProgramm is built lazily and
 * cached in fPoP, and the parameter part in fPoPara. Port comments are read once into fComments
 * and mapped onto connector names.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PartsOfLgo {
	/**
	 * Holds only the leading run of lines that parse as integers; fLgoFile keeps every line,
	 * including the comment text.
	 */
	protected int [] fLgoInt   = null;
	protected String[] fLgoFile = null;
	
	protected PartsOfProgramm fPoP     = null;
	protected PartsOfParameter fPoPara  = null;
	protected Hardware fHardware = null;
	
	private Vector fComments = null;
	/**
	 * Laid out as 16 inputs, 12 outputs and 4 markers, the group sizes used in getIOPortComments.
	 */
	public String [] CONNECTOR_NAMES = {"I1",
										"I2",
										"I3",
										"I4",
										"I5",
										"I6",
										"I7",
										"I8",
										"I9",
										"I10",
										"I11",
										"I12",
										"Ia1",
										"Ia2",
										"Ia3",
										"Ia4",
										"Q1",
										"Q2",
										"Q3",
										"Q4",
										"Q5",
										"Q6",
										"Q7",
										"Q8",
										"Qa1",
										"Qa2",
										"Qa3",
										"Qa4",
										"M1",
										"M2",
										"M3",
										"M4"};
	
	public PartsOfLgo(){}
		
	/**
	 * initLgoInt must run first because the hardware lookup reads fLgoInt[1].
	 */
	public PartsOfLgo(String [] lgoData){
		fLgoFile = lgoData;
		initLgoInt();
		initPartsOfLgo();
	}
	public PartsOfLgo(String fileName)  
						throws ProgramException{
		openFile (fileName);
		initLgoInt();
		initPartsOfLgo();
	}
		
	public PartsOfAnchor getAnchorObject(){
		return new PartsOfAnchor(this.fLgoFile);
	}
	protected int getAnchorStartIndex(){
		// Example: hardware id 0 from a raw value of 1 gives 4; id 0 from a raw value above 6
		// gives 2; every other id gives 4.
		int posKopf = 4;
		if (getHardwareID()==0)
			posKopf = 2;
		
		if ((getHardwareID()==0) && (fLgoInt[1]==1))
			posKopf = 4;
		return posKopf;
	}
	public int[] getConnections(int index) {
			if (this.fPoP==null)
				this.fPoP = new PartsOfProgramm(fLgoFile);
			int [] zeile = fPoP.getConnectionToBlock(index);
			return (zeile);
	}
	public int getCountOfBlocks() {
		if (fPoP==null)
			fPoP = new PartsOfProgramm(fLgoFile);
		return fPoP.getNumberOfProgLines();
	}
	
	public int getFirstParaLine() {
		if (getHardwareID()>3)
			return 0x79;
		
		int firstPara = 0x5f;
		return firstPara;
	}
	public int getHardwareID() {
		// A raw value of 1 and any value above 6 both map to 0; the data needs at least two
		// numbers.
		if (fLgoInt[1]==1)
			return 0;
		if (fLgoInt[1]>6)
			return 0;
		
		return fLgoInt[1];
	}
	// maps the file's hardware id onto the id used by the hardware factory
	private int getHardwareIDComfort() {
		int softHardwareID = getHardwareID();
		
		if (softHardwareID==2)
			return 1;
		if (softHardwareID==6)
			return 7;
		return softHardwareID;
	}
	/**
	 * Finds the position of the resource name in the factory's list and asks the hardware for the
	 * maximum at that position; an unknown name gives 0.
	 */
	public int getHardwareInfo(Hardware hardware,
							   String ressource) {
		String [] resNames = HardwareFactory.getInstance().getResourceNames();
			{
				for (int i = 0;i<resNames.length;i++)
					if (resNames[i].equals(ressource))
						return hardware.getMaxResource(i);
			}
	
		return 0;
	}
	
	public Hashtable getIOPortComments(){
		this.readIOPorts();
		Hashtable retHash = new Hashtable(40);
		int nextGroupNameStart = 0;
		int nextGroupStart = 0;
		// Example: with 8 inputs, files above version 3000 reserve a fixed comment slot per
		// connector, so output comments start at 16. Older files pack them, so output comments
		// start at 8.
		int [] nextGroup = {16,12,4};		
		int [] maxPorts = {this.getMaxInput() + this.getMaxAsiInput(),
						   this.getMaxOutput() + this.getMaxAsiOutput(),
						   this.getMaxMarker()};
		for (int i = 0; i < maxPorts.length;i++){
			for (int d = 0; d < maxPorts[i];d++){
				
				String key = this.CONNECTOR_NAMES[d+nextGroupStart];
				// When there are fewer comments than ports, elementAt throws and that port is
				// simply left out of the table.
				try {
					retHash.put(key, fComments.elementAt(d+nextGroupNameStart));
				}
				catch (java.lang.ArrayIndexOutOfBoundsException eIP){
					
				}
				
			}
			
			nextGroupStart = nextGroupStart+ nextGroup[i];
			if (getVersion()>3000){
				nextGroupNameStart = nextGroupStart;
			}
			else {
				nextGroupNameStart = nextGroupNameStart + maxPorts[i];
			}
		}
		return retHash;
	}
	public int getMaxAsiInput(){
		String value = "DigitalInputASi";
		return getHardwareInfo(fHardware,value);
	}
	public int getMaxAsiOutput(){
		String value = "DigitalOutputASi";
		return getHardwareInfo(fHardware,value);
	}
	public int getMaxInput() {
		String value = "DigitalInput";
		
		return getHardwareInfo(fHardware,value);
	}
	public int getMaxMarker(){
		String value = "Marker";		
		return getHardwareInfo(fHardware,value);
	}
	public int getMaxOutput() {
		String value = "DigitalOutput";
		// For raw id 1 the output count comes from the third value instead of the hardware table.
		if ((this.getHardwareID()==0) && (fLgoInt[1]==1))
			return fLgoInt[2];
		
		return getHardwareInfo(fHardware,value);
	}
	public PartsOfParameter getParameterObject() {
		return new PartsOfParameter(fLgoFile);
	}
	/**
	 * Program entries at or above the first parameter value point at parameter lines. Example:
	 * with 0x5f as start, an entry of 0x61 selects parameter row 2. Each allocated row is then
	 * replaced by that parameter row, so rows have the parameter line length.
	 */
	public int[][] getParameters(int index) {
			if (this.fPoP==null)
				this.fPoP = new PartsOfProgramm(fLgoFile);
			PartsOfParameter para = new PartsOfParameter(fLgoFile);
		int [] progZeile = this.fPoP.getProgPart2()[index];
		int anzahl = 0;
		int startPara = this.getFirstParaLine();
		
		for (int i = 0; i < progZeile.length; i++)
			if (progZeile[i] >= startPara)
				anzahl++;
		
		
		int [][] parameter = new int [anzahl][progZeile.length];
		anzahl = 0;
		for (int i = 0; i < progZeile.length; i++)
			if (progZeile[i] >= startPara){
				int postition = progZeile[i] - startPara;
				parameter[anzahl] = para.getPara2()[postition];
				anzahl++;
			}
		return parameter;
	}

	protected int getParaStartIndex(){
		if (this.fPoP==null)
			this.fPoP = new PartsOfProgramm(this.fLgoFile);
		
		// One value is skipped between the end of the program block and the first parameter line.
		int startIndex = this.getProgStartIndex() +
	      this.fPoP.getLengthOfProg() + 1;
					
		return  startIndex;
	}
	public int [] getProgOpCodes (){
		if (this.fPoP==null)
			fPoP = new PartsOfProgramm(fLgoFile);
		return fPoP.getOPCodes();
	}
	
	public PartsOfProgramm getProgrammObject() {
		if (this.fPoP==null)
			this.fPoP = new PartsOfProgramm(this.fLgoFile);
		return this.fPoP;
	}
	protected  int getProgStartIndex(){
		// The final +1 steps over the slot holding the program length.
		int pos = getAnchorStartIndex()+
				  this.getMaxOutput()       +
				  this.getMaxAsiOutput()       +
				  this.getMaxMarker()   + 1;
		return (pos);
	}
	
	public int getVersion(){
		// Values below 1000 are reported as version 0.
		if (fLgoInt[0]<1000)
			return 0;
		return fLgoInt[0];
	}
	private void initFLgoFile(int anzahl){
		fLgoFile = new String[anzahl];
	}
	
	private void initLgoInt(){
		int zwspeicher[];
		// Parsing stops at the first line that is not an integer, and the parsed values are copied
		// into an array of exactly that size.
		if (fLgoInt==null){
			zwspeicher = new int [fLgoFile.length];				
			int zwbelegteElemente = 0;
			try {
				for (int i =0;i<zwspeicher.length;i++) {
					zwspeicher[i] = Integer.parseInt(fLgoFile[i]);	
					zwbelegteElemente++;
					}
			}
			catch (NumberFormatException e){
			}
			fLgoInt = new int [zwbelegteElemente];
			for (int i = 0; i<zwbelegteElemente; i++)
				fLgoInt[i] = zwspeicher[i];
		}
	}
	
	private void initPartsOfLgo(){
		// The cast throws ClassCastException if the factory instance is not a LogoHardwareFactory.
		fHardware = ((LogoHardwareFactory)HardwareFactory.getInstance()).getHardware(this.getHardwareIDComfort());
	}
	
	public boolean isIOPortCommentsAvailable(){
		this.readIOPorts();
	
		if (fComments!=null)
			return true;
		
		return false;
	}
	/**
	 * Reads the file twice: once to count lines and size fLgoFile, then to store each trimmed
	 * line. An IOException becomes a ProgramException that carries the number of lines read so
	 * far.
	 */
	public void openFile(String fileName)  throws ProgramException{
		int anzahlElemente = 0;
		int zeilenZaehler = 0;
		String inhaltZeile = "";
		BufferedReader lgoDatei = null;

		try {
			lgoDatei = new BufferedReader(new FileReader(fileName));
			while ((inhaltZeile = lgoDatei.readLine()) != null) {
				anzahlElemente++;       	
			}
	       	initFLgoFile(anzahlElemente);
	       	lgoDatei.close();
	
			lgoDatei = new BufferedReader(new FileReader(fileName));
			while ((inhaltZeile = lgoDatei.readLine()) != null) {
				inhaltZeile = inhaltZeile.trim();
				fLgoFile[zeilenZaehler] = inhaltZeile;
				zeilenZaehler++;
			}
				lgoDatei.close();
			} catch (IOException e) 
		    {
		ProgramException pE = new ProgramException();
		String s = Language.getString("error.import.wrongFileName",
						              "FileName not Found");
		pE.set(s, "u");
		pE.set("Methode openFile()", "e");
		pE.set("Zeile " + zeilenZaehler, "e");
		throw pE;
	}

	}
	/**
	 * Collects every line after the parameter block. If all of them are empty, fComments is reset
	 * to null, so isIOPortCommentsAvailable returns false and a later call reads them again.
	 */
	private void readIOPorts() {
		if (fComments==null){
			
		if (this.fPoPara==null)
			this.fPoPara = new PartsOfParameter(fLgoFile);
			
			// the port comments follow the parameter block
			int zwbelegteElemente = getParaStartIndex() + fPoPara.getLengthOfPara();			
			
			for (int i = zwbelegteElemente; i < fLgoFile.length;i++)
				{
					if (fComments==null)
						fComments = new Vector();
					fComments.add (fLgoFile[i]);
				}
			
				if (fComments!=null){
					boolean sinnvoll = false;
					for (int i = 0; i < fComments.size();i++)
						if (!fComments.elementAt(i).equals("")){
							sinnvoll = true;
							break;
						}
					if (!sinnvoll)
						fComments = null;
				}
			}
	}
	
	public String toString(){
		String ret = "";
		ret = this.getAnchorObject().toString() + 
			  "\n" +
			  this.getProgrammObject().toString() +
			  "\n" +
			  this.getParameterObject().toString();
		return ret;
	}
	public int whichInnovation() {
		// Ids 4 to 6 give 1.
		if (getHardwareID()>3)
			return 1;
		return 0;
	}
}
