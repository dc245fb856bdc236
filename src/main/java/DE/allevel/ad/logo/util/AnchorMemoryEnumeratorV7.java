/*
 * Returns every word of the memory without skipping, up to the full size() times block size bytes,
 * and returns 0 once the words run out.
 */
package DE.allevel.ad.logo.util;

public class AnchorMemoryEnumeratorV7 extends AnchorMemoryEnumerator {
public AnchorMemoryEnumeratorV7(AnchorMemory16 m) {
	super(m);
	fEndPosition = m.size() * m.getBlockSize() ;
}
public int nextElement() {
	int returnValue = 0;
	if (fMemoryEnum.hasMoreElements()) {
		returnValue = fMemoryEnum.nextWord();
		fPosition = fPosition + 2;
	}
	return returnValue;	
}
}
