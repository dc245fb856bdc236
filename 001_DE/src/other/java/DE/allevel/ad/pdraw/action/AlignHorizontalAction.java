/*
 * Configures an AlignAction as the "align horizontal" action by storing its name, text key, icon
 * and tooltip as action values, then choosing the TOPS orientation.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import javax.swing.AbstractAction;

/**
 * Richtet alle selektierten Figuren an der Oberkante der ersten Figur aus<BR>
 */
public class AlignHorizontalAction extends AlignAction {
        
    public AlignHorizontalAction() {
        putValue(AbstractAction.NAME, "align horizontal");
        putValue("textKey", "format.align.horizontal");
        putValue(AbstractAction.SMALL_ICON, Global.getIcon("AlignHorizontal.gif"));
        // The tooltip is looked up under the same key stored as "textKey", so changing one key
        // means changing both.
        putValue(AbstractAction.SHORT_DESCRIPTION, Language.getStringNoTilde("format.align.horizontal", "align horizontal"));
        setOrientation(TOPS);
    }
  
  
}
