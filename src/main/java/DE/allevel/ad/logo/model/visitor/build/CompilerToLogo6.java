package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Memory;

/*******************************************************************************
 * LOGO!-Compiler LOGO!6
 ******************************************************************************/
public class CompilerToLogo6 extends CompilerToLogo5 {
    /**
     * Sets marker and links them to a memory cell.
     * 
     * @param pAnchor accompanying anchor block
     * @return null
     */
    @Override
    public Object visit(final MarkerBlock pAnchor) {
        final int lAnchorID = pAnchor.getNumber();

        // markers 25 to 27 are special markers
        if ((lAnchorID == 25) || (lAnchorID == 26) || (lAnchorID == 27)) {
            setAnchorForSpecialMarker(pAnchor, "Special Merker");
        }
        else {
            setAnchor(pAnchor, "Merker");
        }
        return null;
    }

    /**
     * Sets a special marker anchor, numbered from 25 on, and links it to a memory cell.
     */
    protected void setAnchorForSpecialMarker(final OutputBlock pAnchor, final String pMemID) {
        final int lAnchorID = pAnchor.getNumber() - 24;
        final int lMemIndex = (lAnchorID - 1) / 8;
        final int lValueIdx = ((lAnchorID - 1) % 8) * 2 + 2;
        
        final Memory lAnchorMemory = getMemory(pMemID);
            
        lAnchorMemory.setPosition(lMemIndex, lValueIdx);
        link(pAnchor, lAnchorMemory);
    }
}
