/*
 * Opens a dialog that shows input/output status over a live connection to the device. doIt first
 * opens the connection, then wraps it in an IOStatusPanel shown inside a SplittedDlg owned by the
 * application window. If opening the connection fails, nothing is shown and the action reports
 * failure.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.IOStatusPanel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Open the combined online testInput/output dialog. This action is disabled
 * while the online test tool is active.
 */
public class IOStatusAction extends LogoAction {

	private static final long serialVersionUID = 1276735982071184805L;

	public IOStatusAction() {
		super();
		putValue(Action.NAME, "IOStatus");
		putValue("textKey", "extra.transfer.IOStatus");
		putValue(Action.SMALL_ICON, getPlaceholder());
		// The single-entry list marks the OnlineTestTool context as one in which this action is
		// disabled.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
	}

	public boolean doIt() {
		try {
			// openConnection is called before any UI is built, so a failed connection never
			// creates a dialog.
			DataInputPanel panel = new IOStatusPanel(DataTransfer.openConnection(true));
			SplittedDlg dlg = SplittedDlg.create(((LogoComfort) getOwner())
					.getApplicationSurface().getWindow(), panel,
					11);
			dlg.show();
			return true;
		} catch (ExceptionAlreadyHandledException e) {
			// The exception type says the error was already dealt with, so no further message is
			// shown here.
			return false;
		}
	}

	/**
	 * Answers true because doIt opens a connection before the dialog appears.
	 */
	public boolean needsWaitCursor() {
		return true;
	}

}
