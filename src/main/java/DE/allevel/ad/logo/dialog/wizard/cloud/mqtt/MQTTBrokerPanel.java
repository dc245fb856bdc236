/*
 * Collects MQTT broker connection data in a wizard step: broker URL, port, client ID and an
 * optional user name and password. The wizard calls loadFieldContents to prefill URL, port and
 * user name from LogoProperties, checkFieldContents to validate the input, and storeFieldContents
 * to copy the values into the wizard model's MQTTRegisterParameters and remember some of them. The
 * UTF-8 byte limits checked here are 255 for URL and client ID and 511 for user name and password.
 * Each is one below the slot size that MQTTTopicModel uses for that field in the parameter block
 * it sends to the device.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.app.comp.IntegerJTextField;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import software.amazon.awssdk.utils.StringUtils;

public class MQTTBrokerPanel extends WizardInputPanel{
	private JTextArea jtaBrokerURL = null;
	private IntegerJTextField jtfPort = null;
	private LengthRestrictedJTextField jtfClientId = null;
	private LengthRestrictedJTextField jtfUserName = null;
	private JPasswordField apfPassword = null;
	
	//property keys for the remembered broker info
	private static final String CLOUD_CONNECTION_SETTINGS_MQTT_BROKER_URL = "cloudConnectionSettings.mqtt.brokerurl";
	/**
	 * Only URL, port and user name have remembered keys; client ID and password are never written
	 * to or read from properties.
	 */
	private static final String CLOUD_CONNECTION_SETTINGS_MQTT_PORT = "cloudConnectionSettings.mqtt.port";
	private static final String CLOUD_CONNECTION_SETTINGS_MQTT_USER_NAME = "cloudConnectionSettings.mqtt.username";

	
	/**
	 * The whole component tree is built in the constructor, so every field reference is non-null
	 * before any wizard callback runs.
	 */
	public MQTTBrokerPanel(WizardPanelModel panelModel) {
		super(panelModel);
		initialize();
	}
	
	
	private void initialize(){
		setName("MQTTBrokerPanel");
		setLayout(new BorderLayout());
		// Each row is a RightHorizontalRasterPanel holding a label and its input, stacked top to
		// bottom in contentPane, with the note panel added last.
		VerticalRasterPanel contentPane = new VerticalRasterPanel();

		//Broker URL a JTextArea
		RightHorizontalRasterPanel brokerUrlPane = new RightHorizontalRasterPanel();
		RasterJLabel urlLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.brokerurl","MQTT Broker URL(*):"));
		brokerUrlPane.add(urlLabel);
		// A wrapping text area inside a scroll pane keeps a long URL visible across several lines
		// instead of scrolling sideways in a single-line field.
		jtaBrokerURL = new JTextArea();
		JScrollPane jScrollPane = new JScrollPane();
		jtaBrokerURL.setLineWrap(true);
	    jScrollPane.getViewport().add(jtaBrokerURL);
	    // Sizes are given in RASTER_SIZE units so this row lines up with the 10-unit-wide fields
	    // below.
	    jScrollPane.setPreferredSize(new Dimension(10*RasterConstants.RASTER_SIZE, 5*RasterConstants.RASTER_SIZE -3));
		brokerUrlPane.add(jScrollPane);
		contentPane.add(brokerUrlPane);
		//Broker Port
		RightHorizontalRasterPanel portPane = new RightHorizontalRasterPanel();
		RasterJLabel portLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.prot","Port(*):"));
		portPane.add(portLabel);
		jtfPort = new IntegerJTextField();
		jtfPort.setRasterLength(10);
		jtfPort.setHorizontalAlignment(JTextField.LEFT);
		// Bounds 1..65535 and the 1883 default are handed to the IntegerJTextField;
		// checkFieldContents itself only tests that the port text is non-empty.
		jtfPort.setMin(1);
		jtfPort.setMax(65535);
		jtfPort.setInitialValue(1883);
		portPane.add(jtfPort);
		contentPane.add(portPane);
		//MQTT Client Id
		RightHorizontalRasterPanel clientIdPane = new RightHorizontalRasterPanel();
		RasterJLabel clientIdLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.clientid","MQTT Client ID(*):"));
		clientIdPane.add(clientIdLabel);
		// 255 matches the byte limit checkFieldContents applies to the UTF-8 form, which leaves
		// room for a zero byte in the 256-byte client ID slot of the device block.
		jtfClientId = new LengthRestrictedJTextField(255);
		jtfClientId.setRasterLength(10);
		clientIdPane.add(jtfClientId);
		contentPane.add(clientIdPane);
		//User Name
		RightHorizontalRasterPanel userNamePane = new RightHorizontalRasterPanel();
		RasterJLabel userNameLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.username","User Name:"));
		userNamePane.add(userNameLabel);
		// 511 likewise mirrors the user name byte check and its 512-byte slot.
		jtfUserName = new LengthRestrictedJTextField(511);
		jtfUserName.setRasterLength(10);
		userNamePane.add(jtfUserName);
		contentPane.add(userNamePane);
		//Password
		RightHorizontalRasterPanel passwordPane = new RightHorizontalRasterPanel();
		RasterJLabel passwordLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.password","Password:"));
		passwordPane.add(passwordLabel);
		// The password field gets an explicit preferred size because, as a plain JPasswordField,
		// it has no setRasterLength like the raster text fields.
		apfPassword = new JPasswordField();
		apfPassword.setPreferredSize(new Dimension(10*RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		passwordPane.add(apfPassword);
		contentPane.add(passwordPane);
		contentPane.add(initNotePanel());
		add(contentPane);
	}
	
	private JPanel initNotePanel(){
		LeftHorizontalRasterPanel notePanel = new LeftHorizontalRasterPanel();
		String labelString = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.broker.hint",
				"<html>Note:<br>[MQTT Broker info limitation]:&nbsp;\"Maximum bytes of Broker URL: 127\"; \"Port: 0-65535\" "
				+ "and \"Maximum bytes of Client Id: 23\"<br>User and Password are not nessary, it depends on the Broker</html>");
		JLabel ta_securityWarning = new JLabel(labelString);
		ta_securityWarning.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*17, RasterConstants.RASTER_SIZE*5));
		// One raster gap indents the note from the left edge.
		notePanel.addHorizontalRasterGaps(1);
		notePanel.add(ta_securityWarning);
		return notePanel;
	}

	@Override
	public boolean checkFieldContents() {
		// Checks run in field order and stop at the first failure, which shows one error dialog
		// and returns false.
		String brokerUrl = jtaBrokerURL.getText();
		// StringUtils.isEmpty only catches null or zero-length text; a URL of only spaces passes
		// here, but storeToProperty's isNotBlank test later skips remembering it.
		if(StringUtils.isEmpty(brokerUrl)){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.noBrokerURL","MQTT Broker URL cannot be empty."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		//check byte number
		byte[] urlBytes = null;
		try {
			// UTF-8 is a charset every Java platform supports, so this catch, which returns false
			// without any dialog, is only a guard.
			urlBytes = brokerUrl.getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}
		// The limit is on encoded bytes, not characters: 140 ASCII characters plus 60 two-byte
		// characters such as umlauts make 260 bytes and are rejected, although the text is only
		// 200 characters long.
		if(urlBytes.length > 255){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.maxLengthBrokerURL","Maximun bytes of MQTT Broker URL cannot be larger than 255."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Only emptiness is tested here; the 1..65535 bounds are those configured on jtfPort in
		// initialize.
		String strPort = jtfPort.getText();
		if(StringUtils.isEmpty(strPort)){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.noPort","Port cannot be empty."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(StringUtils.isEmpty(jtfClientId.getText())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.noClientID","MQTT Client ID cannot be empty."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		byte[] clientIdBytes = null;
		try {
			clientIdBytes = jtfClientId.getText().getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}
		if(clientIdBytes.length > 255){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.maxLengthClientId","Maximun bytes of Client ID cannot be larger than 255."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// User name and password are optional, so empty text passes; only their encoded length is
		// limited.
		byte[] userNameBytes = null;
		try {
			userNameBytes = jtfUserName.getText().getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}
		if(userNameBytes.length > 511){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.maxLengthUserName","Maximun bytes of User Name cannot be larger than 511."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		byte[] passwordBytes = null;
		try {
			// getText on a JPasswordField returns the password as a String, which is then encoded
			// like the other fields.
			passwordBytes = apfPassword.getText().getBytes("UTF-8");
		} catch (Exception exp) {
			exp.printStackTrace();
			return false;
		}
		if(passwordBytes.length > 511){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.mqtt.broker.error.maxLengthPassword","Maximun bytes of password cannot be larger than 511."),
					getTitle(), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public void loadFieldContents() {
		// Only URL, port and user name are restored; client ID and password keep whatever the
		// fields already hold.
		jtaBrokerURL.setText(LogoProperties.instance().getProperty(CLOUD_CONNECTION_SETTINGS_MQTT_BROKER_URL));
		jtfPort.setText(LogoProperties.instance().getProperty(CLOUD_CONNECTION_SETTINGS_MQTT_PORT));
		jtfUserName.setText(LogoProperties.instance().getProperty(CLOUD_CONNECTION_SETTINGS_MQTT_USER_NAME));

	}

	@Override
	public void storeFieldContents() {
		// The casts require the wizard model to be a RegisterThingModel whose parameters are
		// MQTTRegisterParameters; any other model throws ClassCastException here.
		RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
		MQTTRegisterParameters mqttRegisterParameters = (MQTTRegisterParameters)registerThingModel.getRegisterParameters();
		
		mqttRegisterParameters.setBrokerUrl(jtaBrokerURL.getText());
		// The model receives the port as the field's numeric value, while storeToProperty
		// remembers the raw text.
		mqttRegisterParameters.setPort(jtfPort.getValue());
		mqttRegisterParameters.setClientId(jtfClientId.getText());
		mqttRegisterParameters.setUserName(jtfUserName.getText());
		mqttRegisterParameters.setPassword(apfPassword.getText());
		
		storeToProperty();
		
	}
	
	private void storeToProperty() {
		// Blank URL or port text leaves the previously remembered value in place, whereas the user
		// name is always written, so clearing that field also clears the remembered name.
		if(StringUtils.isNotBlank(jtaBrokerURL.getText())) {
			LogoProperties.instance().setProperty(CLOUD_CONNECTION_SETTINGS_MQTT_BROKER_URL, jtaBrokerURL.getText());
		}
		
		if(StringUtils.isNotBlank(jtfPort.getText())) {
			LogoProperties.instance().setProperty(CLOUD_CONNECTION_SETTINGS_MQTT_PORT, jtfPort.getText());
		}
					
		LogoProperties.instance().setProperty(CLOUD_CONNECTION_SETTINGS_MQTT_USER_NAME, jtfUserName.getText());
	}

	@Override
	public Icon getIcon() {
		// No icon is shown for this step.
		return null;
	}
	
	public void setLabels(){
		// Sets the inherited title field used for this step.
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.title.mqtt.broker", "MQTT Broker Info");
	}

}
