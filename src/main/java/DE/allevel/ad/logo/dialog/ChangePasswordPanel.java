/*
 * Lets the user change the password stored in a wiring diagram's drawing properties. It lays out
 * fields for the old password, the new password and its repeat at fixed pixel positions, checks
 * the input, and writes the new value. checkFieldContents accepts only when the old field equals
 * the stored password and both new fields agree, and storeFieldContents then sets the new
 * password. Components are created lazily by their getters and added once in initialize.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ChangePasswordPanel extends DataInputPanel {
    private JLabel ivjLabelNewPassword = null;
    private JLabel ivjLabelNewPassword1 = null;
    private JLabel ivjLabelOldPassword = null;
    private JTextField ivjNewPassword = null;
    private JTextField ivjNewPassword1 = null;
    private JTextField ivjOldPassword = null;
    /**
     * Must be given through the WiringDiagram constructor before checkFieldContents or
     * storeFieldContents is called, as both dereference it.
     */
    private WiringDiagram fWiringDiagram = null;

public ChangePasswordPanel() {
	super();
	initialize();
}

public ChangePasswordPanel(WiringDiagram wd) {
	// Builds the components first, then keeps the diagram.
	this();
	fWiringDiagram = wd;
}

/**
 * Always reports a change, whatever was typed.
 */
public boolean checkChanged() {
	return true;
}

public boolean checkFieldContents() {
	// Both comparisons are exact and case-sensitive. Empty new fields are accepted as long as they
	// match each other and the old password is right.
	if ((getOldPassword().getText().equals(getWiringDiagram().getDrawingProperties().getPassword()))
			&& (getNewPassword().getText().equals(getNewPassword1().getText())))
		return true;
	else
		return false;
}

private JLabel getLabelNewPassword() {
	// Each getter creates its component on the first call and returns that same instance
	// afterwards, so initialize and setLabels work on the same components.
	if (ivjLabelNewPassword == null) {
		try {
			ivjLabelNewPassword = new JLabel();
			ivjLabelNewPassword.setName("LabelNewPassword");
			// German default text, replaced by localized text when setLabels runs.
			ivjLabelNewPassword.setText("Neues Passwort:");
			ivjLabelNewPassword.setBounds(4, 49, 176, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelNewPassword;
}

private JLabel getLabelNewPassword1() {
	if (ivjLabelNewPassword1 == null) {
		try {
			ivjLabelNewPassword1 = new JLabel();
			ivjLabelNewPassword1.setName("LabelNewPassword1");
			ivjLabelNewPassword1.setText("Neues Passwort:");
			ivjLabelNewPassword1.setBounds(4, 84, 176, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelNewPassword1;
}

private JLabel getLabelOldPassword() {
	if (ivjLabelOldPassword == null) {
		try {
			ivjLabelOldPassword = new JLabel();
			ivjLabelOldPassword.setName("LabelOldPassword");
			ivjLabelOldPassword.setText("Altes Passwort:");
			ivjLabelOldPassword.setBounds(4, 14, 176, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelOldPassword;
}

private JTextField getNewPassword() {
	if (ivjNewPassword == null) {
		try {
			ivjNewPassword = new JTextField();
			ivjNewPassword.setName("NewPassword");
			ivjNewPassword.setBounds(186, 49, 79, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjNewPassword;
}

private JTextField getNewPassword1() {
	if (ivjNewPassword1 == null) {
		try {
			ivjNewPassword1 = new JTextField();
			ivjNewPassword1.setName("NewPassword1");
			ivjNewPassword1.setBounds(186, 84, 79, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjNewPassword1;
}

private JTextField getOldPassword() {
	if (ivjOldPassword == null) {
		try {
			ivjOldPassword = new JTextField();
			ivjOldPassword.setName("OldPassword");
			ivjOldPassword.setText("");
			ivjOldPassword.setBounds(186, 14, 79, 21);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOldPassword;
}

private WiringDiagram getWiringDiagram() {
	return fWiringDiagram;
}

private void handleException(Throwable exception) {
}

private void initialize() {
    try {
        setName("ChangePasswordPanel");
        // With no layout manager, the bounds set in each getter fix the positions, and setSize
        // makes them fit into 270 by 120 pixels.
        setLayout(null);
        setSize(270, 120);
        // Each component is added with its own name as the constraint.
        add(getLabelOldPassword(), getLabelOldPassword().getName());
        add(getLabelNewPassword(), getLabelNewPassword().getName());
        add(getOldPassword(), getOldPassword().getName());
        add(getLabelNewPassword1(), getLabelNewPassword1().getName());
        add(getNewPassword(), getNewPassword().getName());
        add(getNewPassword1(), getNewPassword1().getName());
    } catch (Throwable ivjExc) {
        handleException(ivjExc);
    }
}

public void loadFieldContents() {
}

/**
 * Shows the panel alone in a frame with no diagram. Closing the window ends the VM.
 */
public static void main(String[] args) {
	try {
		JFrame frame;
		ChangePasswordPanel aChangePasswordPanel;
		frame = new JFrame();
		aChangePasswordPanel = new ChangePasswordPanel();
		frame.setContentPane(aChangePasswordPanel);
		frame.setSize(aChangePasswordPanel.getSize());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			};
		});
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.SplittedDlgEditPanel");
		exception.printStackTrace(System.out);
	}
}

public void setLabels() {
	getLabelOldPassword().setText(Language.getString("dialog.changePassword.oldPassword", "Old Password:"));
	getLabelNewPassword().setText(Language.getString("dialog.changePassword.newPassword", "New Password:"));
	// Both new-password labels use the same language key, so they show the same text.
	getLabelNewPassword1().setText(Language.getString("dialog.changePassword.newPassword", "New Password:"));
}

public void storeFieldContents() {
    // Stores the first new-password field. The repeat field is only compared in
    // checkFieldContents.
    getWiringDiagram().getDrawingProperties().setPassword(getNewPassword().getText());
}
}
