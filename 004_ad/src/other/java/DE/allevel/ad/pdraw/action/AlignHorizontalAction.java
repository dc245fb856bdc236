/*
 * Alignment preset to TOPS. The constructor sets the name, translation key, icon and tooltip, so
 * that the selected figures get their top edge moved to that of the first non-connection figure.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Action;

/**
 * Aligns the top most figures horizontally
 */
public class AlignHorizontalAction
    extends AlignAction {

  public AlignHorizontalAction() {
    putValue(Action.NAME , "align horizontal");
    putValue("textKey" , "format.align.horizontal");
    putValue(Action.SMALL_ICON , Global.getIcon("AlignTop.png"));
    putValue(Action.SHORT_DESCRIPTION , Language.getStringNoTilde
             ("format.align.horizontal" ,
              "align horizontal"));
    setOrientation(AlignAction.TOPS);
  }

}
