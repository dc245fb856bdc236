package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.SetPowerOnScreenPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/** 
 * If this action is executed a dialog is displayed, that enables the user 
 * to edit the power-on screen.
 */

public class SetPowerOnScreenAction extends LogoAction
{
    private static final long serialVersionUID = 1L;
    public static final String SUP_POWER_ON_SCREEN = "supportSetPowerOnScreen";    

    // ctor
    public SetPowerOnScreenAction() {
        super();
        // set properties for the displayed text
        putValue(Action.NAME,
            "setPowerOnScreen");
        putValue("textKey",
            "extra.setPowerOnScreen");

        putValue(Action.SMALL_ICON,
            getPlaceholder());

        // Immutable single-element list holding the online test tool context. It cannot be added
        // to later.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);        
    }

    /** Shows the dialog for the power-on screen.
     */
    @Override
    public boolean doIt() {
        // A fresh panel and dialog are built on every call.
        SetPowerOnScreenPanel panel = new SetPowerOnScreenPanel();
        // 11: button set of the dialog's control panel
        SplittedDlg dialog = SplittedDlg.create(((LogoComfort)getOwner()).getApplicationSurface().getWindow(), panel, 11);
        // True is returned however the dialog is closed.
        dialog.setVisible(true);
        return true;
    }
}
