/*
 * Alignment preset to RIGHTS. The constructor sets the name, translation key, icon and tooltip, so
 * that the selected figures are shifted horizontally until their alignment anchors match the first
 * non-connection figure.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Action;

/**
 * Aligns the right most Figures vertically.
 */
public class AlignVerticalAction
    extends AlignAction {
  public AlignVerticalAction() {
    putValue(Action.NAME , "align vertical");
    putValue("textKey" , "format.align.vertical");
    putValue(Action.SMALL_ICON , Global.getIcon("AlignRight.png"));
    putValue(Action.SHORT_DESCRIPTION , Language.getStringNoTilde
             ("format.align.vertical" ,
              "align vertical"));
    setOrientation(AlignAction.RIGHTS);
  }
}
