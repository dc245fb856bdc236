/*
 * Shows an information dialog with two custom buttons: one closes the dialog, the other runs a
 * SetPasswordsAction owned by the editor of the active top-level view. The constructor builds the
 * buttons and the action, and display opens the dialog.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.SetPasswordsAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class displays dialog message that informs the user to setup web sever in 
 * Online Setting -- Access Control.
 *
 */
public class MessageWebServerOptionPane {
	
	private JButton okButton              = null;
	private JButton accessControlButton   = null;
	private SetPasswordsAction action     = null;
	
	public MessageWebServerOptionPane() {
		okButton = new JButton(Language.getString("dialog.error.ok","OK"));//$NON-NLS-1$ //$NON-NLS-2$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Custom button components do not close a JOptionPane dialog by themselves, so the
				// listener finds the enclosing JDialog and disposes it.
				JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(
						JDialog.class, okButton);
				dialog.dispose();
			}
		});
		accessControlButton = new JButton(Language.getString("msgWebPane.access.status","Access Control Status"));
		action = new SetPasswordsAction();

		// Needs an active top-level view at construction time. The action's owner is fixed from
		// that view here.
		View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
		action.setOwner(view.getEditor());
		accessControlButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog stays open while the action runs.
				action.doIt();	
			}
		});
	}
	/**
	 * display the dialog message
	 */
	public void display(){
		String title = Application.getInstance().getApplicationSurface().getWindow().getTitle();
		String message = Language.getString("message.parameter.webserver.selected","Web server has been selected, please enable it in Access Control of online setting");
		JButton[] buttons = new JButton[2];
		buttons[0] = okButton;
		buttons[1] = accessControlButton;
		// Because a buttons array is passed, those buttons are the choices shown. The returned
		// value is ignored, since the button listeners handle closing.
		JOptionPane.showOptionDialog(Application.getInstance().getApplicationSurface(), 
				message,
				title, 
				JOptionPane.YES_NO_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				buttons,
				okButton);
	}
}
