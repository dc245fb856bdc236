/*
 * Compiles for the LOGO! 0BA3 by reusing the 0BA0 compiler and changing only how output anchors
 * are placed. Outputs numbered below 9 go into one anchor memory, and outputs from 9 on go into a
 * second one.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Memory;

/*******************************************************************************
 * LOGO!-Compiler LOGO! 0BA3
 ******************************************************************************/
public class CompilerToLogo3 extends CompilerToLogo0 {
    static final long serialVersionUID = 1L;

    private int       serializedDataVersion = 1;

    /**
     * Sets logical output or marker anchors and links them to a memory cell.
     * 
     * @param pAnchor
     *            accompanying anchor block
     * @return null
     */
    @Override
    public Object visit(final OutputBlock pAnchor) {
        Memory lAnchorMemory = null;
        final int lAnchorID = pAnchor.getNumber();
        int lMemIndex = -1;

        // For example, Q6 is in block 6 / 5 = 1, and Q10 is in block 10 / 13 = 0 of the second
        // memory.
        if (lAnchorID < 9) {
            final String lMemID = "Anker Q1...Qi";

            lAnchorMemory = getMemory(lMemID);
            lMemIndex = lAnchorID / 5;
        }
        else {
            final String lMemID = "Anker Q9...Qi";

            lAnchorMemory = getMemory(lMemID);
            lMemIndex = lAnchorID / 13;
        }
        // The slot cycles through 1 to 4. For example, Q6 gives (5 % 4) + 1 = 2, and Q10 gives (9
        // % 4) + 1 = 2.
        final int lValueIdx = (lAnchorID - 1) % 4 + 1;

        lAnchorMemory.setPosition(lMemIndex, lValueIdx);
        link(pAnchor, lAnchorMemory);

        return null;
    }

}
