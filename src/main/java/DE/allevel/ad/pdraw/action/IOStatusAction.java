/*
 * Shows an I/O status panel in a dialog owned by the editor's window. The panel is aimed at a
 * device if one was given through setLogoDevice. The action is disabled under the online test
 * tool, asks for a wait cursor, and doIt always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.IOStatusPanel;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Display I/O status on LOGO!
 * 
 * @see LogoAction
 */
public class IOStatusAction extends LogoAction {
	
    private static final long serialVersionUID = 1276735982071184805L;

    private LogoDevice fDevice;

    public IOStatusAction() {
        putValue(Action.NAME, "IOStatus");
        putValue("textKey", "extra.transfer.IOStatus");
        putValue(Action.SMALL_ICON, getPlaceholder());
        disabledContextVector = Collections.singletonList((Class) OnlineTestTool.class);
    }

    public boolean doIt() {
        DataInputPanel panel = null;
        // With a device, the panel gets "Socket" together with the device's IP and mask addresses;
        // without one, the no-argument panel is used.
        if (fDevice != null) {
            panel = new IOStatusPanel("Socket", fDevice.getIpAddress(), fDevice
				  .getMskAddress());
        } else {
            panel = new IOStatusPanel();
        }
        // The owner must be an AbstractLogoDrawingEditor, or the cast throws. The dialog offers
        // OK, Cancel and Help buttons.
        SplittedDlg dlg = SplittedDlg.create(((AbstractLogoDrawingEditor)getOwner()).getApplicationSurface().getWindow(), panel,
                                             ControlPanel.OK_CANCEL_HELP);
        dlg.show();
        return true;

    }

    public boolean needsWaitCursor() {
        return true;
    }
	
    public void setLogoDevice(LogoDevice device) {
        fDevice = device;
    }
}
