package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Panel that asks the user for a password, showing an info message and
 * optional additional information above the password field.
 */
public class LSCPasswordPanel extends DataInputPanel {

	private static final long serialVersionUID = 1546013268242810504L;

	private String titleKey;

	private String additionalInfo;

	private JPasswordField pwdField;

	private String infoMsg;

	/**
	 * 
	 * @param titleKey
	 *            language key of the dialog title
	 * @param infoMsg
	 *            message shown above the password field
	 * @param additionalInfo
	 *            additional text, wrapped to the field width
	 */
	public LSCPasswordPanel(String titleKey, String infoMsg, String additionalInfo) {
		this.titleKey = titleKey;
		this.infoMsg = infoMsg;
		this.additionalInfo = additionalInfo;
		initComonpents();
	}

	private void initComonpents() {
		JLabel infoLabel = new JLabel(infoMsg);
		pwdField = new LogoJPasswordField();
		pwdField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20, RasterConstants.JTEXT_FIELD_HEIGHT));
		VerticalRasterPanel pwdPanel = new VerticalRasterPanel();
		pwdPanel.addVerticalRasterGap();
		LeftHorizontalRasterPanel row = new LeftHorizontalRasterPanel();
		row.addHorizontalRasterGap();
		row.add(infoLabel);
		pwdPanel.add(row);
		// Lines wrap at the password field's width, RASTER_SIZE * 20 pixels, so the text lines up
		// with the field.
		List<String> list = getWrapText(getAdditionalInfo(), RasterConstants.RASTER_SIZE * 20);
		for (String s : list) {
			JLabel label = new JLabel(s);
			LeftHorizontalRasterPanel rows = new LeftHorizontalRasterPanel();
			rows.addHorizontalRasterGap();
			rows.add(label);
			pwdPanel.add(rows);
		}
		LeftHorizontalRasterPanel row2 = new LeftHorizontalRasterPanel();
		row2.addHorizontalRasterGap();
		row2.add(pwdField);
		pwdPanel.add(row2);
		pwdPanel.addVerticalRasterGap();

		setLayout(new BorderLayout());
		add(pwdPanel);
	}

	/**
	 * Always reports a change. Password checks happen in getInputPassword instead.
	 */
	@Override
	public boolean checkChanged() {
		return true;
	}

	/**
	 * Shows the password dialog.
	 * 
	 * @return the entered password, or null if the dialog was not confirmed
	 *         or the password is invalid
	 */
	public String getInputPassword() {
		SplittedDlg dlg = SplittedDlg.create(null, this, ControlPanel.OK_CANCEL);
		dlg.setTitle(Language.getString(getTitleKey(), "Diagram password"));
		dlg.show();
		// Only a control-panel result of 1 goes on to read the password; any other result returns
		// null.
		if (dlg.getControlPanel().getResult() != ControlPanel.OK) {
			return null;
		}
		// isValidString shows its own error dialog, so a null here needs no further message.
		if (!isValidString(String.valueOf(pwdField.getPassword()))) {
			return null;
		}
		return String.valueOf(pwdField.getPassword());
	}

	/**
	 * Verify that the password has at most 10 characters, all of them
	 * printable ASCII characters other than space.
	 * 
	 * @param str
	 *            Password
	 * @return true if is a valid password
	 */
	private boolean isValidString(final String str) {
		final int maxLength = 10;
		// The limit counts chars, not bytes.
		if (str.length() > maxLength) {
			new LogoError(this, "dialog.error.PasswordField.wrongLength", "The password is limited to a maximum of "
					+ maxLength + " characters.", new String[] { maxLength + "" }, JOptionPane.WARNING_MESSAGE,
					LogoError.OK).display();
			return false;
		}
		// Encodes with the platform default charset.
		byte[] b = str.getBytes();
		for (int i = 0; i < b.length; i++) {
			// Java bytes are signed, so any byte of 0x80 or above reads as negative and fails the
			// lower-bound test. The accepted range is '!' through '~'.
			if (b[i] < 0x21 || b[i] > 0x7E) {
				new LogoError(this, "dialog.error.AsciiPasswordField.wrongChar",
						"Input Ascii characters for the password.").display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Always passes. The password is checked after the dialog closes, in getInputPassword.
	 */
	@Override
	public boolean checkFieldContents() {
		return true;
	}

	/**
	 * @return the titleKey
	 */
	public String getTitleKey() {
		return titleKey;
	}

	/**
	 * @return the additionalInfo
	 */
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/**
	 * Splits the text into lines that are no wider than the given width.
	 * 
	 * @param s
	 *            text to wrap
	 * @param charCounts
	 *            maximum line width in pixels
	 * @return the lines, empty if the text is null or empty
	 */
	private List<String> getWrapText(String s, int charCounts) {
		List<String> list = new ArrayList<String>();
		if (s == null || s.isEmpty()) {
			return list;
		}

		JLabel jl = new JLabel();
		FontMetrics fm = jl.getFontMetrics(jl.getFont());

		char[] ch = s.toCharArray();
		int size = 0;
		int startIndex = 0;
		int charWidth = 0;
		int endIndex = ch.length - 1;
		for (int i = 0; i < ch.length; i++) {
			charWidth = fm.charWidth(ch[i]);
			size += charWidth;
			// A line is emitted only when the next char would overflow. That char starts the new
			// line. Example: limit 100, widths 30 each, "abcd": sizes 30, 60, 90, 120 > 100 gives
			// "abc", then "d" starts at size 30.
			if (size > charCounts) {
				list.add(s.substring(startIndex, i));
				startIndex = i;
				size = charWidth;
			}
			// The remaining segment is never emitted by an overflow, so it is added at the last
			// index.
			if (i == endIndex) {
				list.add(s.substring(startIndex));
			}

		}
		return list;
	}

}
