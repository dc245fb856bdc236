/*
 * A Swing form that collects the IoT region, the access key ID, the secret access key and an
 * optional session token. The region combo is filled from the AWS SDK's IoT service metadata,
 * without ids that contain "gov" or "fip". Each entry shows a readable label that maps back to the
 * bare region id. The access key ID and the chosen region persist in LogoProperties and are
 * restored when the panel is built or loaded. The secret and the token do not persist.
 * storeFieldContents writes the trimmed values into the shared AWSRegisterParameters, which
 * AWSLogInModel.process reads. That model calls setFunctionEnabled to lock the inputs during
 * login.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import software.amazon.awssdk.services.iot.IotClient;
import software.amazon.awssdk.utils.StringUtils;

public class AWSLogInPanel extends WizardInputPanel {

	private JTextField jtfAccessKeyID = null;

	/**
	 * Holds a JPasswordField, so input is masked; its value is read through getText.
	 */
	private JTextField jtfSecretAccessKey = null;

	private JComboBox<String> jcbRegion = null;

	/**
	 * Used when no region was saved; it must be among the offered regions, because bindRegions
	 * calls get on the lookup result.
	 */
	private static final String DEFAULT_REGION = "us-east-2";

	/**
	 * Property key for the last access key ID; LogoProperties also stores the region under
	 * SELECTED_REGION, and the secret and token are never stored.
	 */
	private static final String ACCESSKEY_ID = "aws-accessKeyID";

	private static final String SELECTED_REGION = "aws-selected-region";

	/**
	 * Maps each combo label to its region id; labels do not collide because each one contains its
	 * own id.
	 */
	private final Map<String, String> jcbRegionMap = new HashMap<>();

	// Regions whose id contains one of these keywords are not offered
	private final List<String> excludeKeywords = List.of("gov", "fip");

	/**
	 * Optional: filled only for temporary credentials, and an empty value makes the login use
	 * basic credentials.
	 */
	private JTextArea jtaSessionToken = null;

	private static final long serialVersionUID = 1L;

	public AWSLogInPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	private void initialize() {
		this.setName("AWSLogInPanel");
		this.setLayout(new BorderLayout());

		// 1. create VerticalRasterPanel as main panel
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();

		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		{
			VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
			{
				labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.iotRegionField", "IoT Region(*):")));
				labelsPanel.addVerticalRasterGap();
				labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.accessKeyIDField", "Access Key ID(*):")));
				labelsPanel.addVerticalRasterGap();
				labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.secretAccessKeyField", "Secret Access Key(*):")));
				labelsPanel.addVerticalRasterGap();
				labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.sessionToken", "Session Token:")));
			}

			VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
			{
				// Adding the labels before the inputs puts them in the left column of the
				// horizontal layout.
				contentPanel.add(labelsPanel);

				jcbRegion = new JComboBox<>();
				// All inputs are 11 raster units wide so that the column lines up; the token area
				// below is five field heights tall.
				jcbRegion.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
				// Must run after jcbRegion is created, because it fills the combo and sets its
				// selection.
				bindRegions();
				inputsPanel.add(jcbRegion);

				inputsPanel.addVerticalRasterGap();
				jtfAccessKeyID = new JTextField();
				jtfAccessKeyID.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
				jtfSecretAccessKey = new JPasswordField();
				jtfSecretAccessKey.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));

				jtaSessionToken = new JTextArea();
				JScrollPane jScrollPane = new JScrollPane();
				// Line wrap keeps a long token inside the fixed width, and the scroll pane handles
				// the extra height.
				jtaSessionToken.setLineWrap(true);
				jScrollPane.getViewport().add(jtaSessionToken);
				jScrollPane.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, 5 * RasterConstants.JTEXT_FIELD_HEIGHT));

				inputsPanel.add(jtfAccessKeyID);
				inputsPanel.addVerticalRasterGap();
				inputsPanel.add(jtfSecretAccessKey);
				inputsPanel.addVerticalRasterGap();
				inputsPanel.add(jScrollPane);
			}
			contentPanel.add(inputsPanel);
		}
		mainPanel.add(contentPanel);

		mainPanel.add(initNotePanel());

		// 2. add the filled main panel
		this.add(mainPanel);
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.logIn", "Log In");
	}

	@Override
	public void loadFieldContents() {
		// Only the key ID is restored, so focus goes to it when nothing was saved, and otherwise
		// to the secret, which must be typed each time.
		jtfAccessKeyID.setText(LogoProperties.instance().getProperty(ACCESSKEY_ID, ""));

		if (StringUtils.isEmpty(jtfAccessKeyID.getText())) {
			jtfAccessKeyID.requestFocus();
		} else {
			jtfSecretAccessKey.requestFocus();
		}
	}

	@Override
	public boolean checkFieldContents() {
		// Checked in on-screen order: the first empty required field shows an error, gets the
		// focus and makes the step fail.
		if (StringUtils.isEmpty(jtfAccessKeyID.getText())) {
			JOptionPane.showMessageDialog(this, Language.getString("wizard.cloud.logIn.error.noAccessKeyID", "Access Key ID cannot be empty."), getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfAccessKeyID.requestFocus();
			return false;
		}

		if (StringUtils.isEmpty(jtfSecretAccessKey.getText())) {
			JOptionPane.showMessageDialog(this, Language.getString("wizard.cloud.logIn.error.noSecretAccessKey", "Secret Access Key cannot be empty."), getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfSecretAccessKey.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void storeFieldContents() {
		// Turns the label back into its id, so the entry ending in <us-east-2> gives us-east-2;
		// this needs an item to be selected.
		String selectedRegion = jcbRegionMap.get(jcbRegion.getSelectedItem().toString());
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters) registerThingModel.getRegisterParameters();
		awsRegisterParameters.setAccessKeyID(jtfAccessKeyID.getText().trim());
		awsRegisterParameters.setSecertAccessKey(jtfSecretAccessKey.getText().trim());
		awsRegisterParameters.setRegion(selectedRegion.trim());
		// Only the key ID and the region id persist, so that the next run can preselect them.
		LogoProperties.instance().setProperty(ACCESSKEY_ID, jtfAccessKeyID.getText().trim());
		LogoProperties.instance().setProperty(SELECTED_REGION, selectedRegion.trim());
		// The token is trimmed like the other fields; if nothing but whitespace was entered, it
		// becomes empty and basic credentials are used.
		awsRegisterParameters.setSessionToken(jtaSessionToken.getText().trim());
	}

	private void bindRegions() {
		// Both the map and the combo are cleared first, so calling this again does not duplicate
		// entries.
		jcbRegionMap.clear();
		jcbRegion.removeAllItems();
		// String key like: `US West (N. California)  <us-west-1>`
		// value like: `us-west-1`
		IotClient.serviceMetadata().regions().stream().filter(x -> excludeKeywords.stream().noneMatch(k -> x.id().toLowerCase().contains(k)))
				.forEach(r -> {
					String key = r.metadata().description() + "  <" + r.id() + ">";
					jcbRegionMap.put(key, r.id());
					jcbRegion.addItem(key);
				});
		// A saved region takes priority over DEFAULT_REGION; if the saved id is not among the
		// offered regions, findFirst().get() throws NoSuchElementException.
		String lastIotRegion = LogoProperties.instance().getProperty(SELECTED_REGION, "");
		if (StringUtils.isEmpty(lastIotRegion)) {
			jcbRegion.setSelectedItem(jcbRegionMap.entrySet().stream().filter(kvEntry -> Objects.equals(DEFAULT_REGION, kvEntry.getValue())).map(Map.Entry::getKey).findFirst().get());
		} else {
			jcbRegion.setSelectedItem(jcbRegionMap.entrySet().stream().filter(kvEntry -> Objects.equals(lastIotRegion, kvEntry.getValue())).map(Map.Entry::getKey).findFirst().get());
		}
	}

	/**
	 * Set data field enable or disable by boolean parameter.
	 * 
	 * @param enabled true if field need to enable.
	 */
	public void setFunctionEnabled(boolean enabled) {
		jtfAccessKeyID.setEnabled(enabled);
		jtfSecretAccessKey.setEnabled(enabled);
		jcbRegion.setEnabled(enabled);
	}

	/**
	 * Shows "Error:" with the exception text by default. For a LogoIOException that has a file,
	 * the file path is appended. For a RegisterFailedException only its message is shown, which
	 * may be the HTML text built in AWSLogInModel.
	 */
	public void handleProcessException(Exception e) {
		String errorText = "Error:\n" + e;
		if ((e instanceof LogoIOException) && (((LogoIOException) e).getFile() != null))
			errorText += "\n\n" + ((LogoIOException) e).getFile().getPath();
		else if (e instanceof RegisterFailedException) {
			errorText = e.getMessage();
		}
		// The dialog title is a fixed string, not localized.
		JOptionPane.showMessageDialog(this, errorText, "LOGO!Soft Comfort", JOptionPane.ERROR_MESSAGE);
	}

	private JPanel initNotePanel() {
		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();

		// HTML text lets the label wrap into several lines inside its fixed size.
		String labelString = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.accountNote",
				"<html>Note:<br>[AWS IAM Account]:&nbsp;Input \"Access Key ID\" and \"Secret Access Key\"<br>[Temporary Credential Account]:&nbsp;Input \"Access Key ID\",&nbsp;"
						+ "\"Secret Access Key\" and \"Session Token\"</html>");

		JLabel ta_securityWarning = new JLabel(labelString);
		// Sized 17 by 5 raster units and indented by three horizontal gaps below the form.
		ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 5));
		notePanel.addHorizontalRasterGaps(3);
		notePanel.add(ta_securityWarning);

		return notePanel;
	}

}
