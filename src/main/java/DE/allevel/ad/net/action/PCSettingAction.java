/*
 * Opens the PC settings dialog; the action is always ready and always reports success.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.PCSettingPanel;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class PCSettingAction extends LogoAction {

	private static final long serialVersionUID = -1010328859338308857L;

	public PCSettingAction() {
		putValue(Action.NAME, "PCSetting");
		putValue("textKey", "palette.project.root.add"); //$NLS-$palette.project.root.add$
	}

	@Override
	public boolean prepareAction() {
		return true;
	}

	@Override
	public boolean doIt() {
		// The dialog is built later on the Swing event thread, so doIt returns true before it
		// appears, whatever the user then chooses.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				PCSettingPanel pane = new PCSettingPanel();
				SplittedDlg dialog = SplittedDlg.create(null, pane, ControlPanel.OK_CANCEL_HELP);
				dialog.setConsiderPreferedSize(true);
				dialog.setVisible(true);
			}

		});
		return true;
	}

}
