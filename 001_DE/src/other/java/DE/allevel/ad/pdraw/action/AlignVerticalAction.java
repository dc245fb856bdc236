/*
 * Configures an AlignAction as the "align vertical" action by storing its name, text key, icon and
 * tooltip as action values, then choosing the RIGHTS orientation.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import javax.swing.AbstractAction;

/**
 * Richtet alle selektierten Figuren am rechten Rand der ersten Figur aus<BR>
 */
public class AlignVerticalAction extends AlignAction {
        
    public AlignVerticalAction() {
        putValue(AbstractAction.NAME, "align vertical");
        putValue("textKey", "format.align.vertical");
        putValue(AbstractAction.SMALL_ICON, Global.getIcon("AlignVertical.gif"));
        // The tooltip is looked up under the same key stored as "textKey", so changing one key
        // means changing both.
        putValue(AbstractAction.SHORT_DESCRIPTION, Language.getStringNoTilde("format.align.vertical", "align vertical"));
        setOrientation(RIGHTS);
    }
  
  
}
