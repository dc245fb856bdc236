/*
 * Swing panel where the user enters recipient addresses and sends a test email through the owning
 * EmailSettingDialog, then sees the reported status. sendTestEmail has validateReceiverContent
 * fill three buffers: a semicolon-joined data string, a display string written back into the pane,
 * and an error message. If at least one address is valid and the data string fits in 512 UTF-8
 * bytes, the dialog is asked to send and then to query the result. updateResult shows each status
 * code it is given with a colored underline, and closeEvent clears the label and cancels the
 * query.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.display.EmailReceiverPaneKeyAdapter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EmailTestPanel extends DataInputPanel {
	private static final long serialVersionUID = -4039868544278772592L;

	/**
	 * Owning dialog that performs the send, the result query and its cancellation.
	 */
	private EmailSettingDialog emailDialog;

	private JTextPane receivers;

	private JButton sendTestEmailBtn = null;
	/**
	 * Status label, cleared before each accepted send and on close.
	 */
	private JLabel lastTimeResult = new JLabel("");

	/**
	 * Total length limit of the formatted addresses, in UTF-8 bytes
	 */
	private static final int MAX_ADDRESS_UTF8_LENGTH = 512;

	public EmailTestPanel(EmailSettingDialog emailDialog) {
		this.emailDialog = emailDialog;

		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		add(mainPanel);

		// Setting Receiver
		receivers = new JTextPane();
		receivers.setEditable(true);
		// The key adapter gets the same byte limit that sendTestEmail checks on send.
		receivers.addKeyListener(new EmailReceiverPaneKeyAdapter(MAX_ADDRESS_UTF8_LENGTH));
		receivers.setAutoscrolls(true);
		JScrollPane scrollPane = new JScrollPane(receivers);
		// Sizes are in raster units: a pane 24 cells wide and 6 cells high.
		scrollPane.setPreferredSize(new Dimension(24 * RasterConstants.RASTER_SIZE, 6 * RasterConstants.RASTER_SIZE));
		LogoSettingTitlePanel titlePanel =
			new LogoSettingTitlePanel("dialog.logoSetting.email.emailSettings.to", "Send To (email address)", true);
		titlePanel.add(scrollPane);

		// Send Button
		lastTimeResult.setFont(new Font("Dialog", Font.BOLD, 22));
		sendTestEmailBtn = new JButton(Language.getString("dialog.logoSetting.email.emailSettings.testEmail", "Send test email"));
		sendTestEmailBtn.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 1, RasterConstants.BUTTON_HEIGHT));
		sendTestEmailBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				sendTestEmail();
			}
		});

		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGap();
		btnPanel.add(sendTestEmailBtn);
		btnPanel.addHorizontalRasterGap();
		btnPanel.addHorizontalRasterGap();
		btnPanel.add(lastTimeResult);
		mainPanel.add(titlePanel);
		mainPanel.add(btnPanel);

	}

	/**
	 * - check receiver
	 */
	public void sendTestEmail() {
		StringBuffer dataModeContent = new StringBuffer(""); // data format
		StringBuffer displayContent = new StringBuffer(""); // display format
		StringBuffer errorContent = new StringBuffer(Language.getString("dialog.logoSetting.email.invalidEmail",
			"Invalid email address")).append(" ");

		// Validation succeeds if any one address is valid, even when others are rejected.
		if (validateReceiverContent(dataModeContent, displayContent, errorContent)) {
			// Validate UTF8 length
			String dataStr = dataModeContent.toString();
			lastTimeResult.setText("");
			// Rewrites the pane with only the accepted addresses, so rejected and duplicate
			// entries disappear from it.
			receivers.setText(displayContent.toString());

			try {
				// Counts bytes, not characters, including each trailing separator: 20 addresses of
				// 25 ASCII characters give 20 × 26 = 520 bytes, which exceeds 512 and is refused.
				if (dataStr.getBytes("UTF-8").length > MAX_ADDRESS_UTF8_LENGTH) {
					JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.email.status.addressLengthExceed",
						"The total length of the formatted address has exceeded 512 bytes"),
						Language.getString("dialog.logoSetting.email.emailSettings.testEmail", "Send Test Email"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				e.printStackTrace();
			}

			// The send is requested before the result query starts.
			emailDialog.sendTestEmail(dataModeContent.toString());
			emailDialog.queryTestResult();
		} else {
			JOptionPane.showMessageDialog(this, errorContent.toString(),
				Language.getString("dialog.logoSetting.email.emailSettings.testEmail", "Send Test Email"), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void closeEvent() {
		lastTimeResult.setText("");
		emailDialog.cancelQueryTestResult();
	}

	/**
	 * update send test email result
	 * 
	 * @param statusCode status code
	 */
	public void updateResult(int statusCode) {
		// getStatusString also sets the label's underline color as a side effect.
		lastTimeResult.setText(Language.getString("dialog.logoSetting.email.status.info") + ": " + getStatusString(statusCode));
	}

	private String getStatusString(int code) {

		// Red underline by default. Only codes 0 (in progress) and 1 (sent) switch it to green.
		lastTimeResult.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, (Color.red)));

		switch (code) {
		case -1:
			return Language.getString("dialog.logoSetting.email.status.connErr", "Connection error");
		case 0:
			lastTimeResult.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, (new Color(39, 194, 103))));
			return Language.getString("dialog.logoSetting.email.status.tasking", "Task in progress");
		case 1:
			lastTimeResult.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, (new Color(39, 194, 103))));
			return Language.getString("dialog.logoSetting.email.status.sendSuccess", "Mail sent successfully");
		case 2:
			return Language.getString("dialog.logoSetting.email.status.timeout", "Task time out");
		case 3:
			return Language.getString("dialog.logoSetting.email.status.dnsFail", "DNS fail");
		case 4:
			return Language.getString("dialog.logoSetting.email.status.serverErr", "Mail server error");
		case 5:
			return Language.getString("dialog.logoSetting.email.status.loginFail",
				"Login fail - Check your SMTP username and password");
		case 6:
			return Language.getString("dialog.logoSetting.email.status.rcptErr", "Recipient error");
		case 7:
			return Language.getString("dialog.logoSetting.email.status.netErr", "NetWork error");
		case 8:
			return Language.getString("dialog.logoSetting.email.status.smtpErr",
				"SMTP configure error - Check your SMTP setting");
		case 9:
			return Language.getString("dialog.logoSetting.email.status.certificateErr",
				"Certificate configure error - Check your certificate");
		default:
			// Unknown codes are shown with their raw number and are not localized.
			return "Server error: " + code;
		}
	}

	/**
	 * - Validate email address
	 * - Convert separator
	 */
	private boolean validateReceiverContent(StringBuffer dataModeContent, StringBuffer displayContent, StringBuffer errorContent) {
		List<String> tempList = new ArrayList<String>();
		String content = this.receivers.getText().trim();
		if (!content.isEmpty()) {
			String[] receivers = content.replace(" ", ";").replace("\n", ";").split(";");
			for (String email : receivers) {
				String emailStr = email.trim();
				// Duplicates are matched by exact string, so addresses differing only in letter
				// case are both kept.
				if (!emailStr.isEmpty() && emailStr.matches(EmailSettingDialog.regex)
						&& !tempList.contains(emailStr)) {
					// Data form ends each address with ";", while the display form adds two spaces
					// after the semicolon for readability.
					dataModeContent.append(emailStr).append(";");
					displayContent.append(emailStr).append(";  ");
					tempList.add(emailStr);
				} else {
					errorContent.append(emailStr).append("  ");
				}
			}
			// Only valid, non-empty addresses are ever appended, so this holds exactly when at
			// least one address was accepted.
			if (!dataModeContent.toString().replace(";", "").isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
