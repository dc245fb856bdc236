/*
 * Builds the wizard page with a single MQTT host URL field and a note below it. The page rejects
 * an empty value and writes the trimmed URL into the device object of the shared
 * AliRegisterParameters. AliMqttHostUrlModel disables the field through setFunctionEnabled while
 * its registration runs.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AliMqttHostUrlPanel extends WizardInputPanel {

	private static final long serialVersionUID = -4837567102861914790L;
	private JTextField jtfMqttHostUrl;

	public AliMqttHostUrlPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}

	/**
	 * Stacks a right-aligned label-and-field row, with the field 10 raster units wide, above the
	 * note panel.
	 */
	private void initialize() {
		setName("AliMqttHostUrlPanel");
		setLayout(new BorderLayout());
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		
		/* add mqtt host url panel */
        RightHorizontalRasterPanel mqttHostUrlPanel = new RightHorizontalRasterPanel();
        mqttHostUrlPanel
                .add(new RasterJLabel(
                        Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.mqttHostUrl", "MQTT Host Url")
                                + "(*):"));
        jtfMqttHostUrl = new JTextField();
        jtfMqttHostUrl.setPreferredSize(new Dimension(10
                * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        mqttHostUrlPanel.add(jtfMqttHostUrl);

        mainPanel.add(mqttHostUrlPanel);

        /* add the note panel */
		mainPanel.add(initNotePanel());
		
		add(mainPanel);
	}

	/**
	 * Creates the note as a plain JLabel with a fixed preferred size of 16 by 5 raster units,
	 * indented by three horizontal raster gaps.
	 */
	private JPanel initNotePanel() {
		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();

		String labelString = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.mqttHostUrlNote", 
				"Note: Please obtain the MQTT host url of the device on the Ali cloud iot console.");

		JLabel ta_securityWarning = new JLabel(labelString);
		ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16,
				RasterConstants.RASTER_SIZE * 5));

		notePanel.addHorizontalRasterGaps(3);

		notePanel.add(ta_securityWarning);

		return notePanel;
	}

	public Icon getIcon() {
		return null;
	}

	public void setLabels() {
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.mqttHostUrl", "MQTT Host Url");
	}

	public void setFunctionEnabled(boolean enabled) {
		jtfMqttHostUrl.setEnabled(enabled);
	}

	/**
	 * Trims before testing, so whitespace-only input is rejected too. The localized field name is
	 * passed as the message argument, and the method returns false on an empty value.
	 */
	@Override
	public boolean checkFieldContents() {
		String mqttHostUrl = jtfMqttHostUrl.getText().trim();
        if (mqttHostUrl.isEmpty()) {
            JOptionPane.showMessageDialog(this, Language.getString(
                    "wizard.cloud.azure.error.emptyField",
                    "Field cannot be empty:Device Name.", new Object[]{Language.getString(
                            "dialog.logoSetting.online.cloudConnectionSettings.ali.mqttHostUrl",
                            "MQTT Host Url")}), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
		return true;
	}

	/**
	 * Stores the trimmed URL on the device held by the register parameters;
	 * AliMqttHostUrlModel.process later passes those parameters to the registration.
	 */
	@Override
	public void storeFieldContents() {
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel
				.getWizardModel();

		AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel
				.getRegisterParameters();
		aliRegisterParameters.getDevice().setMqttHostUrl(jtfMqttHostUrl.getText().trim());
	}

}
