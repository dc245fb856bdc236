package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Component which describes a Password panel for the offline correction of an
 * diagram. It asks the user to input the diagram password
 * 
 */
public class LSCPasswordPanel extends DataInputPanel {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1546013268242810504L;

	/* The title key */
	private String titleKey;

	/* The additional info */
	private String additionalInfo;

	/* The password field */
	private JPasswordField pwdField;
	
	/* The info message */
	private String infoMsg;

	/**
	 * Constructs the password panel.
	 * 
	 * @param titleKey
	 *            The title key for the screen.
	 * @param infoMsg
	 * 			  The info Msg
	 * @param additionalInfo
	 *            The additional info message.
	 */
	public LSCPasswordPanel(String titleKey, String infoMsg, String additionalInfo) {
		super();
		this.titleKey = titleKey;
		this.infoMsg = infoMsg;
		this.additionalInfo = additionalInfo;

		initComonpents();
	}

	/**
	 * Builds, top to bottom: a gap, the info message, one row per wrapped line of additional info,
	 * the password field and a closing gap.
	 */
	private void initComonpents() {
		JLabel infoLabel = new JLabel(this.infoMsg);
		pwdField = new LogoJPasswordField();
		// The field is 20 raster units wide. The additional info is wrapped to the same width, so
		// no line is wider than the field.
		pwdField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20, 
				RasterConstants.JTEXT_FIELD_HEIGHT));

		// assemble the whole panel
		VerticalRasterPanel pwdPanel = new VerticalRasterPanel();
		pwdPanel.addVerticalRasterGap();

		// Info Message
		LeftHorizontalRasterPanel row1 = new LeftHorizontalRasterPanel();
		row1.addHorizontalRasterGap();
		row1.add(infoLabel);
		pwdPanel.add(row1);

		// Multiple labels containing the additional information.
		List<String> list = getWrapText(getAdditionalInfo(), RasterConstants.RASTER_SIZE * 20);
		JLabel label;
		for (String s : list) {
			label = new JLabel(s);
			LeftHorizontalRasterPanel row2 = new LeftHorizontalRasterPanel();
			row2.addHorizontalRasterGap();
			row2.add(label);
			pwdPanel.add(row2);
		}

		// The password field.
		LeftHorizontalRasterPanel row3 = new LeftHorizontalRasterPanel();
		row3.addHorizontalRasterGap();
		row3.add(pwdField);
		pwdPanel.add(row3);

		pwdPanel.addVerticalRasterGap();

		// assemble the DataInputPanel
		setLayout(new BorderLayout());
		add(pwdPanel);
	}

	/**
	 * Returns always true, as there is no concept 'changes' within the password
	 * panel.
	 * 
	 * @return true
	 */
	public boolean checkChanged() {
		return true;
	}

	/**
	 * Per default no fields need to be checked and therefore
	 * <CODE>true</CODE> will be returned.
	 * 
	 * @return true, by default.
	 */
	public boolean checkFieldContents() {
		return true;
	}

	/**
	 * Shows the password dialog and asks the user to enter the diagram
	 * password. If the input was successful, it returns the password, otherwise
	 * null.
	 * 
	 * @return null, if no input was made, otherwise the password.
	 */
	public String getInputPassword() {
		// Splitted Dialog to hold the panel.
		SplittedDlg dlg = SplittedDlg.create(null, // parent
				this, // detailChildPanel
				3); // buttonFlags
		// show the dialog
		dlg.setTitle(Language.getString(getTitleKey(), "Diagram password"));
		dlg.show();
		// Read out the user selection
		if (dlg.getControlPanel().getResult() == 1) {
			// An accepted empty entry returns an empty string, not null.
			return String.valueOf(pwdField.getPassword());
		}
		return null;
	}

	/**
	 * Gets the title key.
	 * 
	 * @return The title key
	 */
	public String getTitleKey() {
		return titleKey;
	}

	/**
	 * Gets the additional information.
	 * 
	 * @return the additional information.
	 */
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	/*
	 * Wrapps the String to a List of Strings with a specified maximum width.
	 * 
	 * @param str
	 *            The String to wrap
	 * @param width
	 *            The maximum width
	 * 
	 * @return The list of wrapped Strings
	 */
	private List<String> getWrapText(String str, int width) {
		// Wraps greedily by character width, not by word, so a line may break inside a word. With
		// width 100 and characters 30 px wide, "ABCDEFG" becomes "ABC", "DEF" and "G".
		List<String> list = new ArrayList<String>();
		if (str == null || str.isEmpty())
			return list;

		// Measured with a new JLabel's font, the same default font used by the row labels built
		// from the result.
		JLabel jLabel = new JLabel();
		FontMetrics fontMetrics = jLabel.getFontMetrics(jLabel.getFont());
		char[] chars = str.toCharArray();
		int rowWidth = 0, start = 0, charWidth = 0;
		int maxIndex = chars.length - 1;
		for (int i = 0; i < chars.length; i++) {
			charWidth = fontMetrics.charWidth(chars[i]);
			rowWidth += charWidth;
			if (rowWidth > width) {
				list.add(str.substring(start, i));
				// The character that overflowed starts the next row, so its width opens that row's
				// total.
				start = i;
				rowWidth = charWidth;
			}
			// The last character flushes the remaining row.
			if (i == maxIndex) {
				list.add(str.substring(start));
			}
		}

		return list;
	}
}
