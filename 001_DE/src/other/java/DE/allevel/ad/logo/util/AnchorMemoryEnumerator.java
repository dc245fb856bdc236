package DE.allevel.ad.logo.util;

/**
 * enumerates words in a anchorMemory aktuell wird nur die Methode
 * hasMorElements und nextElement unterstuezt.
 *
 */
public class AnchorMemoryEnumerator {

	private AnchorMemory16 fMemory 		= null;
	private int fPosition      		= 0; 
	private int fEndPosition   		= 0; // letzte valide position
	private int fElementNr     		= 0;
	private MemoryEnumeration fMemoryEnum = null;
	
	/**
	 * constructor
	 * @param memory zu enumerierender Ankerspeicher
	 */
	public AnchorMemoryEnumerator(AnchorMemory16 memory){
		
			fMemory = memory;
			// fPosition grows by 2 per word read, so enumeration ends at size()*getBlockSize()-2.
			// For example, 3 and 20 give 58.
			fEndPosition = (memory.size() * memory.getBlockSize()) - 2;
			fMemoryEnum = memory.elements();

	}

	
	/**
	 * Liefert true wenn, das Element nicht vorletzte ist.
	 * @return boolean
	 */
	public boolean hasMoreElements(){
		
			// Skipped words also advance fPosition, so this bound counts every word read.
			return fPosition < fEndPosition;

	}


	/**
	 * Liefert das naechste Wort und veraendert intern die Position.
	 * Das erste und das zehnte Wort jeder Zeile werden uebersprungen.
	 * @return int naechstes Wort im Ankerspeicher
	 */
	public int nextElement(){

		boolean br = false;
		int result = 0;	

		// In each group of ten words, the 1st and the 10th are skipped, then the counter restarts.
		// If the memory runs out, the last word read is returned even if it was a skipped one.
		while(fMemoryEnum.hasMoreElements() && !br){

			// get next memory word from interator
			result = fMemoryEnum.nextWord();

			// 2 increments, zaehlt auch eintraege die 0 sind
			fPosition += 2;

			// 1 plus increment ignoriere diesen 
			if(++fElementNr == 1){
					// catch the opcode
				
			}else if(fElementNr == 10){ 
				
				fElementNr = 0;

			}else{
				
				br = true;
				
			}			
			
		}

		return result;

	}

}
