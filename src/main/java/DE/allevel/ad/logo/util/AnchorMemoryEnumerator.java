/*
 * Reads the words of an anchor memory while skipping fixed positions, and ends two bytes short of
 * size() times the block size.
 */
package DE.allevel.ad.logo.util;

public class AnchorMemoryEnumerator {
	protected int fPosition;
	protected int fEndPosition;
	private int fElementNr;
	protected MemoryEnumeration fMemoryEnum;
	public AnchorMemoryEnumerator(AnchorMemory16 m) {
		fPosition = 0;
		fEndPosition = 0;
		fElementNr = 0;
		fMemoryEnum = null;
		fEndPosition = m.size() * m.getBlockSize() -2;
		fMemoryEnum = m.elements();
	}
	public boolean hasMoreElements() {
		return (fPosition < fEndPosition);
	}
	public int nextElement() {
		int returnValue = 0;
		boolean nextDirectFound = false;
		while (fMemoryEnum.hasMoreElements() && !nextDirectFound) {
			returnValue = fMemoryEnum.nextWord();
			fPosition += 2;
			fElementNr++;
			// Counts words in groups of ten: the first and tenth of each group are skipped and the
			// eight in between are returned; 0 is returned if the words run out first.
			if (fElementNr != 1) {
				if (fElementNr == 10) {
					fElementNr = 0;
				} else {
					nextDirectFound = true;
				}
			}
		}
		return returnValue;
	}
}
