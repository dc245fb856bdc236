/*
 * Fills a SoftkeyParameter from the parameter memory block, extending the CompilerFromLogo2
 * visitor.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.SoftkeyParameter;

public class CompilerFromLogo3 extends CompilerFromLogo2 {

    /**
     * SoftkeyParameter-Objekt übernimmt Zeitdivisionsfaktor
     * @param param
     * @return null
     */
    public Object visit(SoftkeyParameter param) {
        // The block needs at least three entries, or reading index 2 throws
        // ArrayIndexOutOfBoundsException.
        int[] hwMemory = getParameterMemory().getMemoryBlock();
        // Any nonzero value at index 1 turns the mode on, and zero turns it off.
        param.setMode(hwMemory[1] != 0);
        param.setParCycle(hwMemory[2]);
        return null;
    }

}
