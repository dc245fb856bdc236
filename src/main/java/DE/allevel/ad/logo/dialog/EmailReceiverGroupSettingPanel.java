/*
 * Builds eight receiver-group editors and stacks them vertically in a titled settings panel. Each
 * editor is a fixed-size text pane in a scroll pane with its own Apply button. Text arrives
 * through loadData as semicolon-separated addresses and is spaced out for display. Apply checks
 * the pane text against the dialog's address pattern and removes invalid and duplicate entries. It
 * shows what was removed and hands the compact list, with its 1-based group number, to the owning
 * dialog. The pane list keeps the eight panes in group order, so index i in loadData,
 * setFunctionEnable and cleanInputValues is group i+1.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.display.EmailReceiverPaneKeyAdapter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EmailReceiverGroupSettingPanel extends LogoSettingTitlePanel {
	private static final long serialVersionUID = -8013302866261262101L;

	/**
	 * Owning dialog; every Apply ends in its submitReceiverGroup, so it must be set before any
	 * button is pressed.
	 */
	private EmailSettingDialog emailDialog = null;

	private JTextPane receiverGroup1 = null;
	private JTextPane receiverGroup2 = null;
	private JTextPane receiverGroup3 = null;
	private JTextPane receiverGroup4 = null;
	private JTextPane receiverGroup5 = null;
	private JTextPane receiverGroup6 = null;
	private JTextPane receiverGroup7 = null;
	private JTextPane receiverGroup8 = null;
	private List<JTextPane> receiverPaneList = null;

	/**
	 * Shared by each text pane and its scroll pane so minimum, maximum and preferred sizes agree
	 * at 22 by 4 raster units.
	 */
	private final Dimension TEXT_PANEL_SIZE = new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 4);

	public EmailReceiverGroupSettingPanel(EmailSettingDialog emailDialog) {
		super("dialog.logoSetting.email.emailSettings.receiverGroupSettings", "Email receiver group settings", true);

		this.emailDialog = emailDialog;
		this.receiverPaneList = new ArrayList<JTextPane>();

		initPanel();

	}

	private void initPanel() {
		initGroupTextPanes();
		this.getContentPane().add(initContentPanel());
	}

	/**
	 * Creation order fixes list order; the loops elsewhere rely on exactly eight entries in group
	 * order.
	 */
	private void initGroupTextPanes() {
		receiverGroup1 = getJtextPane();
		receiverGroup2 = getJtextPane();
		receiverGroup3 = getJtextPane();
		receiverGroup4 = getJtextPane();
		receiverGroup5 = getJtextPane();
		receiverGroup6 = getJtextPane();
		receiverGroup7 = getJtextPane();
		receiverGroup8 = getJtextPane();

		receiverPaneList.add(receiverGroup1);
		receiverPaneList.add(receiverGroup2);
		receiverPaneList.add(receiverGroup3);
		receiverPaneList.add(receiverGroup4);
		receiverPaneList.add(receiverGroup5);
		receiverPaneList.add(receiverGroup6);
		receiverPaneList.add(receiverGroup7);
		receiverPaneList.add(receiverGroup8);
	}

	/**
	 * The group numbers passed here, 1 to 8, become both the box titles and the index later
	 * submitted, and they follow the list order.
	 */
	private VerticalRasterPanel initContentPanel() {
		VerticalRasterPanel contentPanel = new VerticalRasterPanel();

		contentPanel.add(initReceiverGroupPanel(1, receiverGroup1));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(2, receiverGroup2));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(3, receiverGroup3));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(4, receiverGroup4));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(5, receiverGroup5));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(6, receiverGroup6));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(7, receiverGroup7));
		contentPanel.addVerticalRasterGap();
		contentPanel.add(initReceiverGroupPanel(8, receiverGroup8));

		return contentPanel;
	}

	private JTextPane getJtextPane() {
		JTextPane textPane = new JTextPane();
		textPane.setMaximumSize(TEXT_PANEL_SIZE);
		textPane.setMinimumSize(TEXT_PANEL_SIZE);
		textPane.setPreferredSize(TEXT_PANEL_SIZE);
		textPane.setEditable(true);
		return textPane;
	}

	/**
	 * groupIndex and textPane are captured by the listener, so each Apply button acts only on its
	 * own pane.
	 */
	private JPanel initReceiverGroupPanel(final int groupIndex, final JTextPane textPane) {
		// Apply Button
		final HorizontalRasterPanel applyButtonsPanel = new HorizontalRasterPanel();
		// Sixteen gaps push the button to the right edge of the 22-unit-wide text area.
		applyButtonsPanel.addHorizontalRasterGaps(16);
		final JButton applyBtn = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		applyBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
		applyButtonsPanel.add(applyBtn);
		// Starts disabled; the pane's key adapter is handed this button, and the listener below
		// disables it again after each apply.
		applyBtn.setEnabled(false);

		RasterGroupPanel rasterGroupPanel = new RasterGroupPanel(
				Language.getString("dialog.logoSetting.email.emailSettings.receiverGroup", "Receiver Group") + " "
						+ groupIndex);

		VerticalRasterPanel vPanel = new VerticalRasterPanel();
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setMaximumSize(TEXT_PANEL_SIZE);
		scrollPane.setMinimumSize(TEXT_PANEL_SIZE);
		scrollPane.setPreferredSize(TEXT_PANEL_SIZE);
		vPanel.add(scrollPane);
		vPanel.addVerticalRasterGap();
		vPanel.add(applyButtonsPanel);

		rasterGroupPanel.add(vPanel);
		// Logic
		textPane.addKeyListener(new EmailReceiverPaneKeyAdapter(applyBtn));
		applyBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				receiverGroupApply(groupIndex, textPane);
				// Disabled only after the apply call returns, which includes closing any message
				// it showed.
				applyBtn.setEnabled(false);
			}
		});
		return rasterGroupPanel;
	}

	public void loadData(List<String> groupContent) {
		for (int i = 0; i < 8; i++) {
			receiverPaneList.get(i).setText(groupContent.get(i).replace(";", ";  "));
		}
	}

	/**
	 * One pass fills three buffers: the stored form, the pane form and the rejected tokens. The
	 * pane is overwritten with the cleaned text before any message appears. The stored form is
	 * submitted even when entries were removed, and is an empty string when nothing valid remains.
	 */
	private void receiverGroupApply(int groupIndex, JTextPane textPane) {
		StringBuffer dataModeContent = new StringBuffer("");
		StringBuffer displayContent = new StringBuffer("");
		StringBuffer errorAddess = new StringBuffer("");

		// Logic function
		formatReceiverGroupContent(textPane, dataModeContent, displayContent, errorAddess);

		// display
		textPane.setText(displayContent.toString());

		// Rejected text longer than 50 characters is cut to its first 50 plus " ...  " to keep the
		// dialog short.
		String errorDisplay = errorAddess.toString().trim();
		if (!errorDisplay.isEmpty()) {
			errorDisplay = errorDisplay.length() > 50 ? (errorDisplay.substring(0, 50)) + " ...  " : errorDisplay;
			JOptionPane
					.showMessageDialog(
							Application.getInstance().getApplicationSurface(),
							Language.getString("dialog.logoSetting.email.invalidEmailAddress",
									"Removed invalid or duplicate email address") + ": " + "\n" + errorDisplay,
							Language.getString("dialog.logoSetting.email.emailSettings.receiverGroup",
									"Receiver Group"), JOptionPane.OK_CANCEL_OPTION);
		}

		// http
		submitReceiverGroup(groupIndex, dataModeContent.toString());
	}

	private void submitReceiverGroup(int groupIndex, String content) {
		emailDialog.submitReceiverGroup(groupIndex, content);
	}

	/**
	 * Format the content to a semicolon separated list of addresses
	 * 
	 * @param dataModeContent
	 * @param displayContent
	 * @param errorAddess
	 */
	private void formatReceiverGroupContent(JTextPane textPane, StringBuffer dataModeContent, StringBuffer displayContent,
			StringBuffer errorAddess) {
		// tempList holds the addresses already accepted in this pass, so a repeat is rejected like
		// an invalid entry.
		List<String> tempList = new ArrayList<String>();
		String content = textPane.getText().trim();
		if (!content.isEmpty()) {
			String[] receivers = content.replace(" ", ";").split(";");
			for (String email : receivers) {
				String emailStr = email.trim();
				// EmailSettingDialog.regex needs a local part, an "@", one or more labels each
				// followed by a dot, and a final part of at least two word characters. An accepted
				// address gets ";" in the stored form and ";  " in the pane form.
				if (!emailStr.isEmpty() && emailStr.matches(EmailSettingDialog.regex) && !tempList.contains(emailStr)) {
					// Format DataMode
					dataModeContent.append(emailStr).append(";");
					// Format display
					displayContent.append(emailStr).append(";  ");
					// Save the current email address
					tempList.add(emailStr);
				} else {
					errorAddess.append(emailStr).append(" ");
				}
			}
		}
	}

	/**
	 * Assumes component 0 of the content pane is the vertical panel added in initPanel; otherwise
	 * the cast throws. Swing's setEnabled on a container does not reach its children, so only the
	 * group boxes and gaps themselves change.
	 */
	private void setGroupPanelEnable(boolean enable) {
		VerticalRasterPanel vp = (VerticalRasterPanel) this.getContentPane().getComponent(0);

		Component[] comps = vp.getComponents();
		for (Component comp : comps) {
			comp.setEnabled(enable);
		}

	}

	/**
	 * The group boxes are passed false whatever enable is; only the eight panes follow enable.
	 */
	public void setFunctionEnable(boolean enable) {
		setGroupPanelEnable(false);
		for (int i = 0; i < 8; i++) {
			receiverPaneList.get(i).setEnabled(enable);
		}
	}
	
	/**
	 * Clears text only; each Apply button keeps its current enabled state.
	 */
	public void cleanInputValues() {
		for (int i = 0; i < 8; i++) {
			receiverPaneList.get(i).setText("");
		}
	}
}
