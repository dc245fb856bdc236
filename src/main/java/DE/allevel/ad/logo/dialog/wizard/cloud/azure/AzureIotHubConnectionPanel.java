/*
 * Wizard step that collects an Azure IoT Hub primary connection string and derives the hub name
 * from it. Every edit of the text area re-parses the whole text with the Azure SDK connection
 * string builder, then writes the hub name into a disabled field, or clears that field when
 * parsing fails. checkFieldContents rejects an empty name, an empty connection string, or a
 * connection string that does not contain the name. storeFieldContents writes both trimmed values
 * into the AzureRegisterParameters held by the wizard's RegisterThingModel. handleProcessException
 * turns a failure into an error dialog.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;

import com.microsoft.azure.sdk.iot.service.auth.IotHubConnectionString;
import com.microsoft.azure.sdk.iot.service.auth.IotHubConnectionStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides a WizardInputPanel for read Azure IoT Hub Connection.
 */
public class AzureIotHubConnectionPanel extends WizardInputPanel {

	/** IoT Hub connection field. */
	private JTextArea jtaIotHubConnection;
	
	/** Received IoT Hub Name. */
	private JTextField jftIotHubName;
		/**
	 * Constructor.
	 * 
	 * @param panelModel the panel model
	 */
	public AzureIotHubConnectionPanel(WizardPanelModel panelModel) {
		super(panelModel);

		// Both text fields are assigned only in initialize, and every other method dereferences
		// them, so it must run inside the constructor.
		initialize();
	}

	/**
	 * Build panel, set layout.
	 */
	private void initialize() {
		setName("AzureIotHubConnectionPanel");
		setLayout(new BorderLayout());

		VerticalRasterPanel contentPane = new VerticalRasterPanel();
		RightHorizontalRasterPanel iotHubConnectionPanel = new RightHorizontalRasterPanel();
		
		JLabel jlIotHubConnection = new JLabel(
				Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.azure.iotHubConnection",
						"IoT Hub Primary Connection String") + "(*):");
		// Both labels use the same width of 10 raster units minus 2, so the connection row and the
		// name row line up in one column.
		jlIotHubConnection.setPreferredSize(new Dimension(
				10 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		iotHubConnectionPanel.add(jlIotHubConnection);
		jtaIotHubConnection = new JTextArea();
		// The outline is drawn on the text area itself, and the scroll pane's own border is
		// replaced by an empty one below, so only one frame shows.
		jtaIotHubConnection.setBorder(BorderFactory.createLineBorder(new Color(171, 173, 179)));

		JScrollPane jscpIotHubConnection = new JScrollPane(jtaIotHubConnection);
		// The size is set on the scroll pane, 12 by 5 raster units; the text area inside grows
		// with its text and scrolls vertically.
		jscpIotHubConnection.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12, RasterConstants.RASTER_SIZE * 5));
		
		// Wrapping keeps a long connection string inside the 12-raster width instead of needing a
		// horizontal scroll bar.
		jtaIotHubConnection.setLineWrap(true);
		jtaIotHubConnection.setWrapStyleWord(true);
		
		// All three callbacks re-derive the hub name from the full current text, so typing,
		// pasting, deleting and a programmatic setText all keep the name field in step with the
		// text area.
		jtaIotHubConnection.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				changeIotHubName(jtaIotHubConnection.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				changeIotHubName(jtaIotHubConnection.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changeIotHubName(jtaIotHubConnection.getText());
			}
		});
		jscpIotHubConnection.setAutoscrolls(true);
		jscpIotHubConnection.setBorder(BorderFactory.createEmptyBorder());
		iotHubConnectionPanel.add(jscpIotHubConnection);
		contentPane.add(iotHubConnectionPanel);
		
		contentPane.addVerticalRasterGap();
		
		RightHorizontalRasterPanel iotHubNamePanel = new RightHorizontalRasterPanel();
		JLabel jlIotHubName = new JLabel(
				Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.azure.iotHubName",
						"IoT Hub Name") + ":");
		jlIotHubName.setPreferredSize(new Dimension(
				10 * RasterConstants.RASTER_SIZE -2, RasterConstants.LABEL_HEIGHT));
		jftIotHubName = new JTextField();
		// Disabled so the user cannot type a name; its only writer is changeIotHubName, which
		// keeps it consistent with the connection string.
		jftIotHubName.setEnabled(false);
		jftIotHubName.setPreferredSize(new Dimension(
				12 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		iotHubNamePanel.add(jlIotHubName);
		iotHubNamePanel.add(jftIotHubName);
		
		contentPane.add(iotHubNamePanel);
		
		contentPane.add(initNotePanel());
		
		add(contentPane);
		add(contentPane);
	}
	
	/**
	 * Parses the whole text. Any exception, such as from a half-typed or malformed string, empties
	 * the name field instead of leaving a stale name. For a string whose HostName is
	 * myhub.azure-devices.net, the SDK reports the hub name myhub.
	 */
	private void changeIotHubName(String IotHubConnection) {
		if (null != IotHubConnection) {
			try {
				IotHubConnectionString iotHubConnectionString = IotHubConnectionStringBuilder
						.createIotHubConnectionString(IotHubConnection);
				jftIotHubName.setText(iotHubConnectionString.getIotHubName());
			} catch (Exception e) {
				jftIotHubName.setText("");
			}
		}
	}
	
	/**
	 * Builds the localized HTML hint, indented by one horizontal raster gap and sized 17 by 5
	 * raster units so the wrapped text has room.
	 */
	private JPanel initNotePanel() {
		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();
		String labelString = Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.azure.hint",
				"<html>Note:<br>[Azure account information]:&nbsp;\"Please go to Azure official website to get IoT Hub Name and IoT Hub Primary Connection String\"; </html>"
				);
		JLabel ta_securityWarning = new JLabel(labelString);
		ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17, RasterConstants.RASTER_SIZE * 5));
		notePanel.addHorizontalRasterGaps(1);
		notePanel.add(ta_securityWarning);
		
		return notePanel;
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		title = Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.title.azure.iotHubConnection",
				"IoT Hub Connection");
	}

	@Override
	public boolean checkFieldContents() {
		String iotHubName = jftIotHubName.getText().trim();
		String iotHubConnection = jtaIotHubConnection.getText().trim();
		
		if (iotHubName.isEmpty()) {
			JOptionPane
					.showMessageDialog(
							this,
							Language.getString(
									"wizard.cloud.azure.error.emptyField",
									"Field cannot be empty:IoT Hub Name.",
									new Object[] {Language.getString(
											"dialog.logoSetting.online.cloudConnectionSettings.azure.iotHubName",
											"IoT Hub Name")}), getTitle(),
							JOptionPane.ERROR_MESSAGE);
			jftIotHubName.requestFocus();
			return false;
		}
		
		if (iotHubConnection.isEmpty()) {
			JOptionPane
					.showMessageDialog(
							this,
							Language.getString(
									"wizard.cloud.azure.error.emptyField",
									"Field cannot be empty:IoT Hub Primary Connection String.",
									new Object[] {Language.getString(
											"dialog.logoSetting.online.cloudConnectionSettings.azure.iotHubConnection",
											"IoT Hub Primary Connection String")}), getTitle(),
							JOptionPane.ERROR_MESSAGE);
			jtaIotHubConnection.requestFocus();
			return false;
		}
		
		// The name was parsed from this same text, so this normally passes. It fails only when the
		// two disagree, for example the name myhub against a string that no longer contains myhub.
		// Unlike the checks above, it moves focus to neither field.
		if (!iotHubConnection.contains(iotHubName)) {
			JOptionPane
					.showMessageDialog(this, 
							Language.getString(
									"wizard.cloud.azure.error.parameterMatchingError", 
									"The field IoT Hub Name does not match the field IoT Hub Primary Connection String."),
							getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
	
		}
		
		return true;
		
	}

	@Override
	public void storeFieldContents() {
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel
				.getWizardModel();
		AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();
		azureRegisterParameters.setIotHubName(jftIotHubName.getText().trim());
		azureRegisterParameters.setIotPrimaryConnectionString(jtaIotHubConnection.getText().trim());
		
	}

	@Override
	public void handleProcessException(Exception e) {
		String errorText = "Error:\n" + e;

		if ((e instanceof LogoIOException)
				&& (((LogoIOException) e).getFile() != null)) {
			errorText += "\n\n" + ((LogoIOException) e).getFile().getPath();
		} else if (e instanceof RegisterFailedException){
			errorText = e.getMessage();
		}

		JOptionPane.showMessageDialog(this, errorText, "LOGO!Soft Comfort",
				JOptionPane.ERROR_MESSAGE);

	}
}
