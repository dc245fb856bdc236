/*
 * Opens the summer and winter time dialog: doIt wraps a new SummerWinterPanel in a SplittedDlg
 * created for the owner's application window and shows it.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.SummerWinterPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

public class SummerWintertimeAction extends LogoAction {

    public SummerWintertimeAction() {
        putValue(Action.NAME, "summerWintertime");
        putValue("textKey", "extra.transfer.summerWintertime");
        putValue(Action.SMALL_ICON, getPlaceholder());
        // OnlineTestTool is the only entry in the list of contexts in which this action is
        // disabled.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    public boolean doIt() {
    	DataInputPanel dlg = new SummerWinterPanel();
    	SplittedDlg testDlg = SplittedDlg.create(((LogoComfort)getOwner()).getApplicationSurface().getWindow(), dlg, 11);
    	testDlg.show();
        // Returns true however the dialog ends, since nothing from the panel is read here.
        return true;
    }

    /**
     * Only lengthy action could be done with Hourglas cursor as well as modal dialogs,
     * @return true
     */
    public boolean needsWaitCursor() {
        return true;
    }

}
