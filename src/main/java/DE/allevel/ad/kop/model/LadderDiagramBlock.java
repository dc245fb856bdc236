/*
 * A base block for ladder-diagram elements. It provides one binary input labelled "1" and the
 * block type "LadderDiagram". Names are split into a prefix and a number, and rebuilt with
 * two-digit padding for SF, T and C.
 */
package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

public class LadderDiagramBlock extends Block {
	
	static final long serialVersionUID = 100L;
	private int serializedDataVersion = 1;
	/**
	 * Set by setNumberPrefix and setNumberString. It stays "?" until one of them runs.
	 */
	private String fNumberPrefix = "?";

	public LadderDiagramBlock() {
		
		super();
	
	}
	
	public LadderDiagramBlock(WiringDiagram wiringDiagram) {
		
		super(wiringDiagram);
		
	}
	
	protected int getDefaultOrder() {
		
		return 100;
	
	}
	
	/**
	 * Examples: prefix "T" with 5 gives "05" and so "T05", prefix "Q" with 5 gives "Q5", "SF" with
	 * 12 gives "SF12", and 0 or a negative number gives the prefix alone.
	 */
	public String getNumberString(int blockNumber) {
		
		String blockName = getNumberPrefix();
		String string;
		
		if(blockNumber > 0) {
			
			if((blockName.equals("SF") || blockName.equals("T") || blockName.equals("C")) && blockNumber < 10) {
				
				// damit SF, T & C 01-09 statt 1-9
				string = "0" + Integer.toString(blockNumber);
				string = getNumberPrefix() + string.substring(string.length() - 2);
				
			} else {
				
				string = getNumberPrefix() + Integer.toString(blockNumber);
				
			}
		
		} else {
			
			string = getNumberPrefix(); 
			
		}
		
		return string;
	
	}
	
	public int getOutConnectorCount() {
		
		if(fOutConnectors == null){
			
			return 0;
			
		} else {
			
			return fOutConnectors.length;
			
		}
	
	}
	
	public String getType() {
		
		return "LadderDiagram";
	
	}
	
	public void initBlockNumber() {
		// Do nothing
	}
	
	public void initInConnectors() {
		
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
	
	}
	
	public boolean isLeftTerminal() {
		return false;
	}
	
	public void setNumberPrefix(String numberPrefix) {
		
		getNumberString();
		fNumberPrefix = numberPrefix;
		
	}

	/**
	 * "Low" and "High" become the prefix and leave fBlockNumber unchanged. Any other name is split
	 * at its first digit, so "Q12" gives prefix "Q" and number 12. A name without digits makes
	 * charAt throw, and non-digits after the first digit make parseInt throw.
	 */
	public void setNumberString(String newName) {
		
		getNumberString();
		int i = 0;
		
		if (!newName.equals("Low") && !newName.equals("High")) {
			
			while (!Character.isDigit(newName.charAt(i))) {
	
				i++;
				
			}
			
			fBlockNumber = Integer.parseInt(newName.substring(i));
			fNumberPrefix = newName.substring(0, i);
			
		} else {
			
			fNumberPrefix = newName;
			
		}
		
	}
	
}
