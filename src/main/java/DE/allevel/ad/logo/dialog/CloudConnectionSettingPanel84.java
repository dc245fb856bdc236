/*
 * A Swing settings panel that shows a connected device's cloud connection and lets the user switch
 * cloud access on or off, register, deregister and test. loadFieldContents drives the display. It
 * reads the access control settings through LogoDataTransferWrapper. If cloud access is on, it
 * reads the raw connection parameters and picks the matching CardLayout card for the cloud type. A
 * one-second scheduled task then polls the connection status while isRegistered is true and pushes
 * the text onto the event thread. The shared state is fDT, loadedModel and isRegistered; the
 * synchronized UI methods and the poller lock the same panel monitor, so a device query from one
 * waits for the other.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.AccessControlSettings84;
import DE.allevel.ad.logo.model.ChannelSetting;
import DE.allevel.ad.logo.model.cloud.AWSConnectionSettings;
import DE.allevel.ad.logo.model.cloud.CSRParameters;
import DE.allevel.ad.logo.model.cloud.CloudConnectionStatus;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.model.cloud.ali.AliConnectionSettings;
import DE.allevel.ad.logo.model.cloud.azure.AzureConnectionSettings;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTConnectionSettings;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.cloud.Cloud;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** CloudConnectionSettingPanel
 * 状态显示面板
 * */
public class CloudConnectionSettingPanel84 
	extends AbstractOnlineSettingPanel 
	implements ActionListener, ConnectionSettingEnhance {

	//AWS 状态显示相关
	private JTextField jtfRegisterStatus = null;
	private JTextField jtfCloudType = null;
	private JTextField jtfDeviceName = null;
	private JTextField jtfIoTServer = null;
	private JTextField jtfAWSTopicType = null;
	private JTextField jtfCountry = null;
	private JTextField jtfState = null;
	private JTextField jtfOrganization = null;
	private JTextField jtfUnitName = null;
	//AWS 状态显示相关end

	private JButton jbtnRegister = null;
	private JButton jbtnDeregister = null;
	private JButton jbtnApplyCloudAccess  = null;
	private JCheckBox jcbCloudAccess;
	private JTextField jtfConnectionStatus = null;
	
	//连接状态错误信息
	private JTextField jtfLastConnectionError = null;
	
	/**
	 * Title panel whose content pane is switched by cardLayout. It holds one card per cloud type,
	 * keyed by the cloud code turned into a decimal string.
	 */
	private LogoSettingTitlePanel registerInfoPanel = null;
	private HorizontalRasterPanel awsContentPanel= null;
	private HorizontalRasterPanel mqttContentPanel = null;
	private HorizontalRasterPanel azureContentPanel = null;
	private HorizontalRasterPanel aliContentPanel = null;
	private JTextField jtfMqttClientId = null;
	private JTextField jtfMqttBrokerUrl = null;
	
	/**
	 * Single-thread scheduler. startCloudConnectionStateTimer creates it lazily and closeEvent
	 * shuts it down.
	 */
	private ScheduledExecutorService scheduledExecutorService = null;
	
	
	/**
	 * Layout of registerInfoPanel's content pane. Each set*connectionSettings method calls show
	 * with the same string key that was used when its card was added.
	 */
	private CardLayout cardLayout;

	/**
	 * Status section with the register and deregister buttons. It stays hidden until
	 * loadFieldContents finds cloud access enabled.
	 */
	private LogoSettingTitlePanel connectionSettingsPanel;

	/**
	 * Written by loadFieldContents and read by the poller inside its synchronized block. The
	 * device is queried for status only while this is true; otherwise the poller clears the status
	 * fields.
	 */
	private volatile boolean isRegistered;

	
	private JTextField jtfAzureThingName = null;
	private JTextField jtfAzureIotHub = null;
	
	private JTextField jtfAliDeviceName;
	private JTextField jtfAliMqttHostUrl;
	
	private JTextField jtfAliTopicType = null;
	
	private JTextField jtfMqttPublishTopic = null;
	private JTextField jtfMqttSubscribeTopic = null;
	
	/**
	 * Access control settings from the last successful load. The apply listener, the security
	 * panel and storeFieldContents all read or change this object, so it is null until a load has
	 * passed the cloud support check.
	 */
	private AccessControlSettings84 loadedModel;
	
	/**
	 * Builds the widgets through the three-argument constructor, keeps the given transfer in the
	 * inherited fDT and starts the status poller with no initial delay. The first poll can
	 * therefore run before any load has set isRegistered.
	 */
	public CloudConnectionSettingPanel84(String cType, String ip, String msk, DataTransfer dt) {
		this(cType, ip, msk);
		fDT = dt;
		initComponents();
		startCloudConnectionStateTimer();
	}
	
	/**
	 * Does not start the poller. fDT stays unset here, and loadFieldContents falls back to
	 * getDataTransfer when it is still null.
	 */
	public CloudConnectionSettingPanel84(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.BM);
		initComponents();
	}
	
	/**
	 * Stacks three sections from top to bottom: cloud access, connection status and register
	 * details. The getters hide the last two and the access widgets, so only loadFieldContents
	 * reveals them.
	 */
	private void initComponents() {
		setName(Language.getString("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings"));
		setLayout(new BorderLayout());
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		mainPanel.add(getCloudAccessControlPanel());
		mainPanel.add(getConnectionSettingsPanel());
		
		mainPanel.add(getRegisterInfoPanel());
		add(mainPanel);
	}
	
	
	/**
	 * Lines up four labels with four read-only fields in the same order, and adds the register and
	 * deregister buttons on the right. The buttons report to actionPerformed through their action
	 * commands.
	 */
	private JPanel getConnectionSettingsPanel() {
		connectionSettingsPanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings", true);
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registerStatus", "Register Status:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.cloudType", "Cloud Type:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.connectionStatus", "Connection Status:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.lastConnectionError", "Error Information:")));
		
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		
		jtfRegisterStatus = new JReadOnlyTextField();
		inputsPanel.add(jtfRegisterStatus);
		jtfCloudType = new JReadOnlyTextField();
		inputsPanel.add(jtfCloudType);
		jtfConnectionStatus = new JReadOnlyTextField();
		inputsPanel.add(jtfConnectionStatus);
		jtfLastConnectionError = new JReadOnlyTextField();
		inputsPanel.add(jtfLastConnectionError);
		
		VerticalRasterPanel buttonsPanel = new VerticalRasterPanel();
		jbtnRegister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing", "Register Thing"));
		jbtnRegister.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5-1, RasterConstants.BUTTON_HEIGHT));
		// This string must match a case label in actionPerformed, or the click falls through to
		// the default branch and does nothing.
		jbtnRegister.setActionCommand("register");
		jbtnRegister.addActionListener(this);
		buttonsPanel.add(jbtnRegister);
		
		jbtnDeregister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.deregister", "Deregister"));
		jbtnDeregister.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5-1, RasterConstants.BUTTON_HEIGHT));
		jbtnDeregister.setActionCommand("deregister");
		jbtnDeregister.addActionListener(this);
		buttonsPanel.add(jbtnDeregister);
	
		buttonsPanel.addVerticalRasterGap();
		
		contentPanel.add(labelsPanel);
		contentPanel.add(inputsPanel);
		contentPanel.addHorizontalRasterGap();
		
		contentPanel.add(buttonsPanel);
		
		connectionSettingsPanel.getContentPane().add(contentPanel);
		
		// Hidden so that nothing about registration shows before the device has confirmed that
		// cloud access is on.
		connectionSettingsPanel.setVisible(false);
		
		return connectionSettingsPanel;
	}
	
	
	/**
	 * Builds the register details section as a CardLayout stack with four cards: Cloud.AWS,
	 * Cloud.MQTT, Cloud.Azure and Cloud.Alibaba. Each card pairs a label column with read-only
	 * value fields that the matching set*connectionSettings method fills in.
	 */
	private JPanel getRegisterInfoPanel() {
		registerInfoPanel = new LogoSettingTitlePanel(
				"dialog.logoSetting.online.cloudConnectionSettings.registerInformations", "Register Informations", true);
		// With CardLayout only one card is shown at a time, so the details of an earlier cloud
		// type cannot stay visible next to the current one.
		cardLayout = new CardLayout();
		registerInfoPanel.getContentPane().setLayout(cardLayout);
		
		awsContentPanel= new HorizontalRasterPanel();
		
		VerticalRasterPanel awsLabelsPanel = new VerticalRasterPanel();
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.thingName", "Thing Name:")));
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.endPoint", "Endpoint:")));
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicType", "Topic Type:") + ":"));
		
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.country", "Country/Region:")));
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.state", "State:")));
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.organization", "Organization:")));
		awsLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unitName", "Unit Name:")));
		
		
		VerticalRasterPanel awsInputsPanel = new VerticalRasterPanel();
		
		// The 128 is passed to the LengthRestrictedJTextField column constructor; the width is
		// still forced to 11 raster units by JReadOnlyTextField.
		jtfDeviceName = new JReadOnlyTextField(128);
		awsInputsPanel.add(jtfDeviceName);
		jtfIoTServer = new JReadOnlyTextField();
		awsInputsPanel.add(jtfIoTServer);
		jtfAWSTopicType = new JReadOnlyTextField();
		awsInputsPanel.add(jtfAWSTopicType);
		
		jtfCountry = new JReadOnlyTextField();
		awsInputsPanel.add(jtfCountry);
		jtfState = new JReadOnlyTextField();
		awsInputsPanel.add(jtfState);
		jtfOrganization = new JReadOnlyTextField();
		awsInputsPanel.add(jtfOrganization);
		jtfUnitName = new JReadOnlyTextField();
		awsInputsPanel.add(jtfUnitName);
		
		awsContentPanel.add(awsLabelsPanel);
		awsContentPanel.add(awsInputsPanel);
		awsContentPanel.setVisible(false);
		
		// Appending "" turns the integer cloud code into the String constraint that CardLayout
		// needs; setAWSconnectionSettings shows the card with the same expression.
		registerInfoPanel.getContentPane().add(Cloud.AWS.getCloudCode()+"", awsContentPanel);
		
		
		
		mqttContentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel mqttLabelsPanel = new VerticalRasterPanel();
		mqttLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.label.clientId", "Client ID:")));
		mqttLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.label.brokerUrl", "MQTT broker URL:")));
		mqttLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.label.publishTopic", "Publish Topic:")));
		mqttLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.label.subscribeTopic", "Subscribe Topic:")));
		
		VerticalRasterPanel mqttInputsPanel = new VerticalRasterPanel();
		// The MQTT fields are plain JTextFields made read-only by hand and sized to 11 raster
		// units, which matches the width that JReadOnlyTextField sets for the other cards. Unlike
		// those, their width is not length-restricted.
		jtfMqttClientId = new JTextField();
		jtfMqttClientId.setEditable(false);
		jtfMqttClientId.setPreferredSize(new Dimension(11*RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		mqttInputsPanel.add(jtfMqttClientId);
		
		jtfMqttBrokerUrl = new JTextField();
		jtfMqttBrokerUrl.setEditable(false);
		jtfMqttBrokerUrl.setPreferredSize(new Dimension(11*RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		mqttInputsPanel.add(jtfMqttBrokerUrl);
		
		jtfMqttPublishTopic = new JTextField();
		jtfMqttPublishTopic.setEditable(false);
		jtfMqttPublishTopic.setPreferredSize(new Dimension(11*RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		mqttInputsPanel.add(jtfMqttPublishTopic);
		
		jtfMqttSubscribeTopic = new JTextField();
		jtfMqttSubscribeTopic.setEditable(false);
		jtfMqttSubscribeTopic.setPreferredSize(new Dimension(11*RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		mqttInputsPanel.add(jtfMqttSubscribeTopic);
		
		mqttContentPanel.add(mqttLabelsPanel);
		mqttContentPanel.add(mqttInputsPanel);
		mqttContentPanel.setVisible(false);
		
		
		// Key for the MQTT card; setMQTTconnectionSettings must use the same Cloud.MQTT code to
		// bring it to the front.
		registerInfoPanel.getContentPane().add(Cloud.MQTT.getCloudCode()+"", mqttContentPanel);
		
		
		azureContentPanel  = new HorizontalRasterPanel();
		
		VerticalRasterPanel azureLabelsPanel = new VerticalRasterPanel();
		azureLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.label.deviceId", "Device ID:")));
		azureLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.label.iotHub", "IoT Hub:")));
		
		VerticalRasterPanel azureInputsPanel = new VerticalRasterPanel();
		jtfAzureThingName = new JReadOnlyTextField();
		azureInputsPanel.add(jtfAzureThingName);
		
		jtfAzureIotHub = new JReadOnlyTextField();
		azureInputsPanel.add(jtfAzureIotHub);
		
		
		azureContentPanel.add(azureLabelsPanel);
		azureContentPanel.add(azureInputsPanel);
				
		azureContentPanel.setVisible(false);
		registerInfoPanel.getContentPane().add(Cloud.Azure.getCloudCode()+"", azureContentPanel);
		
		//Ali
		aliContentPanel  = new HorizontalRasterPanel();
		
		VerticalRasterPanel aliLabelsPanel = new VerticalRasterPanel();
		// The ':' is added after the translated text here, while the next label carries its colon
		// inside its default text.
		aliLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.deviceName", "Device Name")+":"));
		aliLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.label.mqttHostUrl", "MQTT Host Url:")));
		aliLabelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.topicType", "Topic Type:")+":"));
		
		aliContentPanel.add(aliLabelsPanel);
		
		VerticalRasterPanel aliInputsPanel = new VerticalRasterPanel();
		jtfAliDeviceName = new JReadOnlyTextField();
		aliInputsPanel.add(jtfAliDeviceName);
		jtfAliMqttHostUrl = new JReadOnlyTextField();
		aliInputsPanel.add(jtfAliMqttHostUrl);
		jtfAliTopicType = new JReadOnlyTextField();
		aliInputsPanel.add(jtfAliTopicType);
		
		aliContentPanel.add(aliInputsPanel);
		aliContentPanel.setVisible(false);
		
		// Last card added; the card index follows this order, but every lookup is by key, so the
		// order does not matter to callers.
		registerInfoPanel.getContentPane().add(Cloud.Alibaba.getCloudCode()+"", aliContentPanel);
		
		// The whole details section starts hidden; only a set*connectionSettings call, after a
		// valid parameter read, makes it visible.
		registerInfoPanel.setVisible(false);
		
		return registerInfoPanel;
	}

	/**
	 * Builds the cloud access row: a checkbox and an Apply button behind an empty label. Both
	 * controls start hidden and appear only after loadFieldContents has confirmed that the
	 * hardware supports cloud connection.
	 */
	private JPanel getCloudAccessControlPanel() {
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(Language.getString("dialog.cloud.access.title", "Cloud access"), true);
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		HorizontalRasterPanel groupPanel = new HorizontalRasterPanel();
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		VerticalRasterPanel cloudPanel = new VerticalRasterPanel();
		
		// The empty RasterJLabel gets the same preferred width as the labels in the other
		// sections, so the checkbox lines up with the value fields below.
		labelsPanel.add(new RasterJLabel(""));
		
		contentPanel.add(labelsPanel);
		
		HorizontalRasterPanel checkBoxPanel = new HorizontalRasterPanel();
		jcbCloudAccess = new JCheckBox(Language.getString("dialog.cloud.access.enableAccess", "Enable cloud access"));
		jcbCloudAccess.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6, RasterConstants.JCHECK_BOX_HEIGHT));
		checkBoxPanel.add(jcbCloudAccess);
		
		
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		btnPanel.addHorizontalRasterGaps(6);
		jbtnApplyCloudAccess  = new JButton();
		jbtnApplyCloudAccess.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		jbtnApplyCloudAccess.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5-1, RasterConstants.BUTTON_HEIGHT));
		jbtnApplyCloudAccess.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The inherited checks run in order, and nothing is written unless both pass; with
				// no change the click does nothing.
				if(checkChanged() && checkFieldContents())
				{
					// When enabling, the security dialog is first seeded with the current S7,
					// Modbus and TDE states from loadedModel; the store then happens from its
					// applyChanges. When disabling, the new state is stored at once.
					if(jcbCloudAccess.isSelected())
					{
						CloudConSecurityProtectionPanel panel = new CloudConSecurityProtectionPanel(CloudConnectionSettingPanel84.this);
						panel.setS7Status(loadedModel.getS7Access().isEnabled(),
								loadedModel.getS7Access().isSecured());
						panel.setModBusStatus(loadedModel.getModbusAccess().isEnabled(),
								loadedModel.getModbusAccess().isSecured());
						panel.setTdeStatus(loadedModel.getTDEAccess().isEnabled(),
								loadedModel.getTDEAccess().isSecured(),loadedModel.getTDEOnBoardUser().isPasswordEnabled());
						// The dialog offers only Cancel in its control panel; a confirmed choice
						// arrives through CloudConSecurityProtectionPanel.applyChanges, which
						// closes the dialog itself.
						SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), panel, ControlPanel.CANCEL);
						dlg.show();
					}else
						storeFieldContents();
				}
			}
			  
		});
		
		btnPanel.add(jbtnApplyCloudAccess);
		
		// Kept invisible until the device has been queried; loadFieldContents shows them only on
		// the hardware branch that supports cloud connection.
		jcbCloudAccess.setVisible(false);
		jbtnApplyCloudAccess.setVisible(false);
		
		groupPanel.add(checkBoxPanel);
		groupPanel.add(btnPanel);
		
		cloudPanel.add(groupPanel);
		
		contentPanel.add(cloudPanel);

		titlePanel.getContentPane().add(contentPanel);
		
		return titlePanel;
	}

	/**
	 * Synchronized on the panel, the same monitor the poller takes, so a register, deregister or
	 * test never overlaps a status query.
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "register":
			try {
				// The date check runs before the wizard. Its two exceptions are only printed, and
				// registration goes on either way.
				checkBMDate(fDT);
			} catch (TransmissionFailedException | ExceptionAlreadyHandledException e1) {
				e1.printStackTrace();
			}
			registerDevice();
			break;
		case "deregister":
			deregisterDevice();
			break;
		// Routes to testConnection, which runs the test behind a progress bar and shows the result
		// code as a dialog.
		case "test":
			testConnection();
			break;
		default :
			//Nothing to do
			break;
		}
	}
	
	/**
	 * Clears all displayed values, then reads the device state. If there is no usable transfer, or
	 * the hardware lacks cloud support, it stops early. Otherwise it shows the access controls
	 * and, when cloud access is on, reads and shows the registration per cloud type. The port is
	 * closed on every path through the finally block.
	 */
	@Override
	public synchronized void loadFieldContents() 
	{
		try {	
			//先清空状态
			jtfRegisterStatus.setText("");
			jtfCloudType.setText("");
			jtfDeviceName.setText("");
			jtfIoTServer.setText("");
			jtfCountry.setText("");
			jtfState.setText("");
			jtfOrganization.setText("");
			jtfUnitName.setText("");
			jtfConnectionStatus.setText("");
			jtfLastConnectionError.setText("");
			jtfMqttClientId.setText("");
			jtfMqttBrokerUrl.setText("");
			
			//读取数据
			if(fDT == null)
			{
				// Falls back to the superclass's transfer only when none was handed to the
				// constructor or set by an earlier call.
				fDT = getDataTransfer();
			}
			// The exception thrown here is caught by the generic handler below, which shows the
			// loading error dialog and disables the controls.
			if (null == fDT
					|| !fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}
			//判断设备是否支持云功能，如果支持继续执行
			if(!fDT.getHardware().supports("supportCloudConnection"))
			{
				//设备不支持云功能
				functionDisable();
				// The panel stays disabled, and the access checkbox and Apply button stay hidden,
				// because the else branch that reveals them is skipped.
				new LogoError(
						null,
						"extra.cloud.doesNotSupportFunction",
						"The connected BM does not support this function.", 
						JOptionPane.WARNING_MESSAGE, 
						LogoError.OK).display();
			}else
			{
				//允许界面显示按钮,基本参数
				jcbCloudAccess.setVisible(true);
				jbtnApplyCloudAccess.setVisible(true);
				// Starts disabled, and only the cloud-access branch below turns the controls back
				// on. functionDisable leaves the checkbox and Apply button alone, so they stay
				// usable.
				functionDisable();
				// 用于判断当前界面是否已经注册Cloud了
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				
				// Replaced on every load. Changes from a previous Apply that were never stored are
				// therefore discarded here.
				loadedModel = logoDataTransferWrapper.getAccessControlSettings84();
				boolean cloudAccess = loadedModel.getCloudAccess().isEnabled();
				
				jcbCloudAccess.setSelected(cloudAccess);
				
				
				if(cloudAccess)	{
					
	
					functionEnable();
					// functionEnable also enables Deregister, so it is switched off again until
					// valid connection settings prove that something is registered.
					jbtnDeregister.setEnabled(false);
					connectionSettingsPanel.setVisible(true);
					// Returns an empty instance when the first parameter byte equals the default
					// cloud code; otherwise an instance built from the bytes. Any failure arrives
					// as TransmissionFailedException.
					IConnectionSettings connectionSettings = getCloudConnectionParameter();
					if (connectionSettings.isValid()) {
						jbtnDeregister.setEnabled(true);
						jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registered", "Registered"));
						jtfCloudType.setText(connectionSettings.getCloudType().toString());
						// The runtime type of connectionSettings must match the enum value,
						// because each branch casts to the concrete class before filling its card.
						switch (connectionSettings.getCloudType()) {
						case AWS:
							setAWSconnectionSettings((AWSConnectionSettings) connectionSettings);
							isRegistered = true;
							break;
							
						case MQTT:
							setMQTTconnectionSettings((MQTTConnectionSettings) connectionSettings);
							isRegistered = true;
							break;
							
						case Azure:
							setAzureconnectionSettings((AzureConnectionSettings) connectionSettings);
							isRegistered = true;
							break;
					
						case Alibaba:
							setAliconnectionSettings((AliConnectionSettings) connectionSettings);
							isRegistered = true;
							break;
							
						// Any other cloud type shows no card and keeps the poller idle, even
						// though the status text already says Registered.
						default:
							registerInfoPanel.setVisible(false);
							isRegistered = false;
							break;
						}
					} else {
						isRegistered = false;
						jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unregistered", "Unregistered"));
						registerInfoPanel.setVisible(false);
					}
				} else {
					
					// With access off, the status and detail sections are hidden and isRegistered
					// is reset, so the next poll clears the status fields instead of querying the
					// device.
					isRegistered = false;
					connectionSettingsPanel.setVisible(false);
					mqttContentPanel.setVisible(false);
					awsContentPanel.setVisible(false);
					registerInfoPanel.setVisible(false);
				}
			}			
						
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					this,
					Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n",
					"Error", JOptionPane.ERROR_MESSAGE);
			functionDisable();
			return;
		} finally {
			// Runs after the return in the catch, so the port is closed on success, on the
			// unsupported branch and on failure alike.
			if (fDT != null) {
				fDT.closePort();
			}
		}
			

	}

	/**
	 * Fills the Alibaba card and brings it to the front. The topic type text is built from the
	 * enum name, for example "Alibaba Shadow Topic" for type 0.
	 */
	private void setAliconnectionSettings(AliConnectionSettings connectionSettings) {
		try {
			jtfAliDeviceName.setText(connectionSettings.getDeviceName());
			jtfAliMqttHostUrl.setText(connectionSettings.getMqttHostUrl());
			String topicTypeText =getTopicType(Cloud.Alibaba.name(),connectionSettings.getTopicType());
			jtfAliTopicType.setText(topicTypeText);
			registerInfoPanel.setVisible(true);
			
			cardLayout.show(registerInfoPanel.getContentPane(), Cloud.Alibaba.getCloudCode()+"");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Fills the Azure card with the device ID and hub URL, enables Deregister and shows the Azure
	 * card.
	 */
	private void setAzureconnectionSettings(AzureConnectionSettings connectionSettings) {
		try {
			jtfAzureThingName.setText(connectionSettings.getDeviceId());
			jtfAzureIotHub.setText(connectionSettings.getIotHubUrl());
			jbtnDeregister.setEnabled(true);
			registerInfoPanel.setVisible(true);
			
			cardLayout.show(registerInfoPanel.getContentPane(), Cloud.Azure.getCloudCode()+"");
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * Status poll run by the scheduler. Outside a registration it only blanks the two fields.
	 * While registered, it reads a two-element result from the device: element 0 is the status
	 * code and element 1 the last error code. Both are turned into display text.
	 */
	private Runnable getConnectionStateAction = () -> {
				
		try {
			if(!Thread.currentThread().isInterrupted()){
				String status = "";
				String lastError = "";
				// Takes the panel monitor so the device query cannot interleave with a load,
				// store, register or deregister running on the event thread.
				synchronized (CloudConnectionSettingPanel84.this) {
				if (isRegistered) {
					// Example: a result of {1, 0x0484} shows "connected" and "Bad user name or
					// password". A last-error code with no mapping shows as an empty string.
					int[] result = ((TcpLogo8DataTransfer)fDT).checkCloudConnectionResult();
					CloudConnectionStatus cloudConnectionStatus = new CloudConnectionStatus
																		.Builder(result[0])
																		.lastConnectionError(result[1])
																		.build();	
					
					status = getStatusDescribe(cloudConnectionStatus.getStatus());
					lastError = getLastConnectionError(cloudConnectionStatus.getLastConnectionError());
				}
				}
				// Called outside the lock, because showConnectionState only queues work on the
				// event thread and does not need the monitor.
				showConnectionState(status, lastError);
				
			}
		} catch (TransmissionFailedException e1) {
			// Blanks both fields and sets the worker's interrupt flag. Any other exception escapes
			// the runnable, and scheduleWithFixedDelay then suppresses all later runs of this
			// task.
			showConnectionState("", "");
			Thread.currentThread().interrupt();
			}
	};
	
	/**
	 * The poll runs on the scheduler thread, so the text updates are queued on the Swing event
	 * thread with invokeLater rather than applied directly.
	 */
	private void showConnectionState(String status, String lastError) {
		SwingUtilities.invokeLater(() -> {
			jtfConnectionStatus.setText(status);
			jtfLastConnectionError.setText(lastError);
		});
	}

	/**
	 * Runs the poll at once, then again one second after each run has finished. Because the delay
	 * is fixed, a slow device reply delays the next poll instead of stacking runs up.
	 */
	private void startCloudConnectionStateTimer() {
		// Reuses an existing executor, so a second call would add a second poll task that shares
		// the same single thread.
		if (null == scheduledExecutorService) {
			scheduledExecutorService = Executors.newScheduledThreadPool(1);
		}
		
		scheduledExecutorService.scheduleWithFixedDelay(getConnectionStateAction, 0, 1, TimeUnit.SECONDS);
	}

	
	/**
	 * Maps a last-connection error code to its translated text through a chain of exact
	 * comparisons. Codes with no match, including 0, give an empty string. 0xFF05 and 0x8004 share
	 * one message, and 0x0504 and 0x0404 use different keys with the same default text.
	 */
	protected String getLastConnectionError(int lastConnectionError) {
		if (lastConnectionError == 0x0102) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.dnsParseFailed", "DNS parse failed");
		} else if (lastConnectionError == 0x0201) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.timeout", "Connect to server timeout");
		} else if (lastConnectionError == 0x0202) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.connectToServerError", "Connect to server error");
		} else if (lastConnectionError == 0x0401) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.noReply", "MQTT broker no reply");
		} else if (lastConnectionError == 0x0503) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.sendDataFailed", "Send data to broker failed");
		} else if (lastConnectionError == 0x0504) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.receiveDatafailed", "Receive data from broker failed");
		} else if (lastConnectionError == 0x0481) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0481", "Unacceptable protocol version");
		} else if (lastConnectionError == 0x0482) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0482", "Identifier rejected");
		} else if (lastConnectionError == 0x0483) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0483", "Server unavailable");
		} else if (lastConnectionError == 0x0484) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0484", "Bad user name or password");
		} else if (lastConnectionError == 0x0485) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0485", "Not authorized");
		} else if (lastConnectionError == 0xFF05 || lastConnectionError == 0x8004) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.FF05", "Data from broker is too long");
		} else if (lastConnectionError == 0x0404) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.errorCode.0404", "Receive data from broker failed");
		}
		
		return "";
	}


	/**
	 * Codes 1 to 4 map to connected, connecting, failed and error; every other value, including 0
	 * and negative numbers, falls to "closed".
	 */
	private String getStatusDescribe(int status) {
		
		if (status == 0x01) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.status.connected", "connected");
		} else if (status == 0x02) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.status.connecting", "connecting");
		} else if (status == 0x03) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.status.failed", "failed");
		} else if (status == 0x04) {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.status.error", "error");
		} else {
			return Language.getString("dialog.logoSetting.online.cloudConnectionSettings.status.closed", "closed");
		}
		
	}

	/**
	 * Each MQTT value is also set as the tooltip, so a value longer than the 11-raster field can
	 * still be read in full on hover.
	 */
	private void setMQTTconnectionSettings(MQTTConnectionSettings connectionSettings) {
		try {
			jtfMqttClientId.setText(connectionSettings.getClientId());
			jtfMqttClientId.setToolTipText(connectionSettings.getClientId());
			jtfMqttBrokerUrl.setText(connectionSettings.getBrokerUrl());
			jtfMqttBrokerUrl.setToolTipText(connectionSettings.getBrokerUrl());
			jtfMqttPublishTopic.setText(connectionSettings.getPublishTopic());
			jtfMqttPublishTopic.setToolTipText(connectionSettings.getPublishTopic());
			jtfMqttSubscribeTopic.setText(connectionSettings.getSubscribeTopic());
			jtfMqttSubscribeTopic.setToolTipText(connectionSettings.getSubscribeTopic());
			jbtnDeregister.setEnabled(true);
			registerInfoPanel.setVisible(true);
			
			cardLayout.show(registerInfoPanel.getContentPane(), Cloud.MQTT.getCloudCode()+"");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Besides filling the name, endpoint and topic fields, it reads the device certificate over
	 * the transfer and parses it as X.509. The subject distinguished name string is then split
	 * into CSR parameters for the country, state, organization and unit fields. Any failure
	 * propagates to loadFieldContents' generic handler.
	 */
	private void setAWSconnectionSettings(AWSConnectionSettings connectionSettings) throws Exception {
		
		try {
			jtfDeviceName.setText(connectionSettings.getDeviceName());
			jtfDeviceName.setToolTipText(connectionSettings.getDeviceName());
			jtfIoTServer.setText(connectionSettings.getServerName());
			jtfIoTServer.setToolTipText(connectionSettings.getServerName());
			String topicTypeText =getTopicType(Cloud.AWS.name(),connectionSettings.getTopicType());
			jtfAWSTopicType.setText(topicTypeText);
			jbtnDeregister.setEnabled(true);
			
			byte[] cert = ((HttpDataTransfer84)fDT).uploadDeviceCertFile();
			
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
			
			CSRParameters csrParameters = CSRParameters.loadFromString(certificate.getSubjectDN().getName());
			// The country is shown as the display name for the default locale followed by the raw
			// code; for example, code "FR" shows as "France(FR)" under an English default locale.
			jtfCountry.setText(new Locale("", csrParameters.getCountryName()).getDisplayCountry() + "(" + csrParameters.getCountryName() + ")");
			jtfState.setText(csrParameters.getStateName());
			jtfOrganization.setText(csrParameters.getOrgName());
			jtfUnitName.setText(csrParameters.getOrgUnitName());
			registerInfoPanel.setVisible(true);
			
			cardLayout.show(registerInfoPanel.getContentPane(), Cloud.AWS.getCloudCode()+"");
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes the checkbox state into loadedModel as the cloud access channel, together with any
	 * S7, Modbus or TDE changes the security panel made. It sends the model to the device, waits
	 * behind a progress bar, then reloads and runs the inherited checkStart. The port is closed in
	 * the finally block.
	 */
	@Override
	public synchronized void storeFieldContents() {
		try {		
			fDT = getDataTransfer();
			if (fDT != null )
			{
				
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				
				boolean isColudEnable = jcbCloudAccess.isSelected();

				loadedModel.setCloudAccess(new ChannelSetting(isColudEnable, true));

				// Sends the whole loadedModel, not just the cloud flag, so the channel changes
				// from applyChanges are written in the same call.
				logoDataTransferWrapper.setAccessControlSettings84(loadedModel);
				
				LogoProgressBar progressBar = new LogoProgressBar(Application
						.getInstance().getApplicationSurface().getWindow(),
						true);
				
				// The task only sleeps two seconds and closes the progress bar. The reload below
				// therefore starts after a fixed pause, not after any confirmation from the
				// device.
				Callable<Object> callable = new Callable<Object>() {

					@Override
					public DataTransfer call() throws Exception {
						Thread.sleep(2000);
						progressBar.dispose();
						return null;
					}
				};
				
				progressBar.display(callable);
				
				// The reload makes the panel show what the device now reports, including hiding
				// the registration sections when access has just been turned off.
				loadFieldContents();
				checkStart(fDT);
				
			}
		} catch (ExceptionAlreadyHandledException e) {
			
		}catch (TransmissionFailedException e) {
			new LogoError(null,
					"error.com.transmissionFailed",
					"Transmission failed.", 
					JOptionPane.ERROR_MESSAGE).display();
		} finally 
		{
			if (fDT != null) {
				fDT.closePort();
			}
		}
			
	}
	
	/**
	 * Runs the cloud connection test. It first checks the transfer on the event thread, then polls
	 * the test result in a progress-bar task and maps the returned code to a dialog. -1 stands for
	 * any failure inside the task.
	 */
	private void testConnection() {
		try {
			fDT = getDataTransfer();
			if (null == fDT
					|| !fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}

		} catch (ExceptionAlreadyHandledException e1) {
			JOptionPane.showMessageDialog(this,
					Language.getString("error.com.transmissionFailed",
							"Transmission failed."),
					Language.getString(
							"dialog.logoSetting.online.cloudConnectionSettings.test",
									"Test Connection"),
					JOptionPane.ERROR_MESSAGE);
			// A failed precheck disables the controls as well as reporting the failure, just like
			// a result of -1 below.
			functionDisable();
			return;
		}
		
		//开启请求动画
		LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance()
				.getApplicationSurface().getWindow(),
				true,
				Language.getString(
						"dialog.logoSetting.online.cloudConnectionSettings.connectingToCloud",
						"Connecting to cloud..."));
		
		// Uses one random request ID for every poll of this test. Any exception, including the
		// transfer check inside, becomes -1. The finally block closes the port and disposes the
		// progress bar on every path.
		Callable<Object> callable = new Callable<Object>() {
			
			@Override
			public Object call() throws Exception {
				try {
					Random random = new Random(); 
					int requestID = random.nextInt();
					
					if(!fDT.isTransmissionPossible(CloudConnectionSettingPanel84.this )) {
						throw new ExceptionAlreadyHandledException();
					}
					
					LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
					int testResult;
					// Keeps polling as long as the device answers 0x01. Each round sleeps three
					// seconds before asking, so even an immediate answer takes at least three
					// seconds, and two "still running" replies take nine.
					while (true) {
						Thread.sleep(3000);
						testResult = logoDataTransferWrapper.testCloudConnection(requestID);
						
						// 0x01: test still running
						if (testResult == 0x01) {
							continue;
						}
						
						break;
					}
					return testResult;
				} catch (Exception ex) {
					return -1;
				} finally 
				{
					if (fDT != null) {
						fDT.closePort();
					}
					progressBar.dispose();
				}
			}
		};
		
		progressBar.display(callable);
		
		try {
			// The task always returns an Integer (the code, or -1), so this unboxing cast holds
			// for every path the callable can take.
			int result = (Integer)progressBar.getResult();
			
			// Codes 0x81, 0xC1, 0xE1 and 0xE2 each get the specific message in their default text,
			// and 0 reports success. Only -1 also disables the controls; any other code shows the
			// unknown-error message.
			switch (result) {
			case -1:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString("error.com.transmissionFailed", "Transmission failed."),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				functionDisable();
				break;
			case 0:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.testSucceed",
								"Succeed."),
								Language.getString(
										"dialog.logoSetting.online.cloudConnectionSettings.test",
										"Test Connection"),
										JOptionPane.INFORMATION_MESSAGE);
				break;
			case 0x81:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.testDNSFailed",
								"DNS server is not accessible. Please check the gateway of BM, make sure the BM is connected to the internet."),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 0xC1:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqttConFailed", "MQTT connect failed!"),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 0xE1:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testCertFailed", "Certificate verify failed. Please check the date & time of BM, make sure it's correct."),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 0xE2:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testConTimeOut", "TLS connection is timeout. Please check the internet settings of BM, make sure the BM can connect to the AWS IoT."),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			default:
				JOptionPane.showMessageDialog(CloudConnectionSettingPanel84.this,
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testUnknownFailed", "Test failed because of unknown error"),
						Language.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.test",
								"Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			}
		} catch (InterruptedException e) {
			return;
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Opens the registration wizard on the panel's enclosing window with a RegisterThingModel
	 * built on the current transfer, then calls loadFieldContents as soon as showWizardDialog
	 * returns, so any new registration is picked up.
	 */
	private void registerDevice() {
		WizardDialog wd = WizardDialog.createWizardDialog(getWindow(this), true, true);
		// The size is expressed in raster units: 22 wide by 20 high.
		wd.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 20));

		WizardModel registerThingModel = new RegisterThingModel(fDT);

		wd.setWizardModel(registerThingModel);
		wd.showWizardDialog();
		loadFieldContents();
	}
	
	/**
	 * Walks up the parent chain and returns the first Window, including the component itself when
	 * it is one. It returns null when the component is not inside any window.
	 */
	private Window getWindow(Component component) {
		if (component == null) {
			return null;
		} else if (component instanceof Window) {
			return (Window) component;
		} else {
			return getWindow(component.getParent());
		}
	}

	/**
	 * Asks for confirmation with a yes/no dialog. After a confirmation it takes a fresh transfer,
	 * deregisters through the wrapper, reloads the panel and closes the port. A transfer failure
	 * shows the standard transmission error.
	 */
	private void deregisterDevice() {
		LogoError dlg = new LogoError(
				this,
				"dialog.logosetting.online.cloudConnectionSettings.deregisterWarnning",
				"Are you sure to deregister the cloud connection?", 
				JOptionPane.WARNING_MESSAGE, 
				LogoError.YES_NO);
		int result = dlg.display();
		// Only a display result of 2 leads on to deregistration; every other result leaves the
		// device untouched.
		if(result == 2){
			try {
				fDT = getDataTransfer();
				if (null == fDT
						|| !fDT.isTransmissionPossible(this)) {
					throw new ExceptionAlreadyHandledException();
				}
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				((TcpLogo8DataTransfer) fDT).setCloudConnectionState(0);
				logoDataTransferWrapper.deregisterCloud84();
				((TcpLogo8DataTransfer) fDT).setCloudConnectionState(1);
				loadFieldContents();
				
			} catch (TransmissionFailedException e) {
				new LogoError(
						null,
						"error.com.transmissionFailed",
						"Transmission failed.", 
						JOptionPane.ERROR_MESSAGE).display();
			} catch(ExceptionAlreadyHandledException e) {
	
			} finally 
			{
				if (fDT != null) {
					fDT.closePort();
				}
			}
		}

	}
	
	/**
	 * Disables the register and deregister buttons and four status/MQTT fields. The access
	 * checkbox, the Apply button and the other detail fields keep their current state. It always
	 * returns true.
	 */
	@Override
	public boolean functionDisable() {
		jbtnRegister.setEnabled(false);
		jbtnDeregister.setEnabled(false);
		jtfConnectionStatus.setEnabled(false);
		jtfLastConnectionError.setEnabled(false);
		jtfMqttClientId.setEnabled(false);
		jtfMqttBrokerUrl.setEnabled(false);

		return true;
	}

	/**
	 * The counterpart of functionDisable, which also enables the access checkbox and Apply button.
	 * loadFieldContents disables Deregister again right after calling it until a valid
	 * registration is found.
	 */
	@Override
	public boolean functionEnable() {
		jbtnRegister.setEnabled(true);
		jbtnDeregister.setEnabled(true);
		jbtnApplyCloudAccess.setEnabled(true);
		jcbCloudAccess.setEnabled(true);
		jtfConnectionStatus.setEnabled(true);
		jtfLastConnectionError.setEnabled(true);
		jtfMqttClientId.setEnabled(true);
		jtfMqttBrokerUrl.setEnabled(true);
		return true;
	}

	/**
	 * Uses the same key and default text as setName in initComponents, so the title and the
	 * component name agree.
	 */
	public String getTitle() {
		return Language.getString("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings");
	}
		
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Read-only length-restricted text field fixed at 11 raster units wide, used for every
	 * displayed value except the MQTT fields.
	 */
	private class JReadOnlyTextField extends LengthRestrictedJTextField {
		
		private static final long serialVersionUID = 1L;

		public JReadOnlyTextField() {
			setEditable(false);
			setRasterLength(11);
		}
		
		/**
		 * Same as the no-argument form, but passes the column count to the superclass first; the
		 * raster width set afterwards still decides the layout size.
		 */
		public JReadOnlyTextField(int nrOfColumns) {
			super(nrOfColumns);
			
			setEditable(false);
			setRasterLength(11);
		}
	} 

	/**
	 * Label with a fixed preferred width of six raster units minus two pixels, so every label
	 * column in the panel lines up.
	 */
	private class RasterJLabel extends JLabel {
		
		private static final long serialVersionUID = 1L;
		
		public RasterJLabel(String text) {
			super(text);
			
			setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2, RasterConstants.LABEL_HEIGHT));
		}
	}
	
	
	/**
	 * Security choice shown when cloud access is being enabled. Its applyChanges closes the
	 * hosting dialog, optionally switches off the other access channels in loadedModel, and then
	 * hands the store back to the parent panel.
	 */
	private class CloudConSecurityProtectionPanel extends AbstractSecurityProtectionPanel 
	{
		public CloudConSecurityProtectionPanel(DataInputPanel parent)
		{
			super(parent);
		}
		
		public void applyChanges(int securitySelection)
		{
			// Looks up the enclosing SplittedDlg and closes it before storing; the panel therefore
			// has to be shown inside one, as the Apply listener does.
			SplittedDlg dlg = (SplittedDlg) SwingUtilities.getAncestorOfClass(SplittedDlg.class, this);
			dlg.close();
			// Selection 0 sets S7, Modbus and TDE to a ChannelSetting of (false, false) in
			// loadedModel; any other value leaves them as loaded before parent.storeFieldContents
			// runs.
			if(0 == securitySelection)//Disable S7, Modbus and TDE access
			{
				loadedModel.setS7Access(new ChannelSetting(false, false));
				loadedModel.setModbusAccess(new ChannelSetting(false, false));
				loadedModel.setTDEAccess(new ChannelSetting(false, false));
			}
			parent.storeFieldContents();
		}
	}

	/**
	 * shutdownNow cancels the scheduled poll and interrupts a run in progress before the
	 * superclass handles the close.
	 */
	@Override
	public void closeEvent() {
		if (null != scheduledExecutorService) {
			scheduledExecutorService.shutdownNow();
		}
		super.closeEvent();
	}

	/**
	 * Reads the raw connection parameter bytes and uses the first byte as the cloud type code. A
	 * non-default code builds the matching settings object and loads all the bytes into it; the
	 * default code gives an empty instance. Every exception, including a cast failure or an empty
	 * array, is rethrown as TransmissionFailedException(244).
	 */
	private IConnectionSettings getCloudConnectionParameter() 
			throws TransmissionFailedException {
		try {
			HttpDataTransfer84 dt = (HttpDataTransfer84)fDT;
			byte[] parameterBytes = dt.getCloudConnectionParameters();
			// A Java byte is signed, so a first byte of 0x85 becomes -123 here, and it is that
			// signed value that is compared with the default code and passed to createInstance.
			int cloudType = parameterBytes[0];
			if (cloudType != Cloud.DEFAULT.getCloudCode()) {
				IConnectionSettings result = IConnectionSettings.createInstance(cloudType);
				result.loadBytes(parameterBytes);
				return result;
			} else {
				return IConnectionSettings.createEmptyInstance();
			}
			
		} catch (Exception e) {
			throw new TransmissionFailedException(244);
		}
	}

	/**
	 * Builds the topic type text from the enum name and a translated suffix. Type 0 gives the
	 * shadow text, for example "AWS Shadow Topic", and type 1 the customized text. Any other value
	 * gives an empty string, which leaves the field blank.
	 */
	private String getTopicType(String cloudType,int topicType) {
		String topicTypeText="";
		if (topicType == 0) {
			topicTypeText = cloudType +" "+Language.getString("dialog.logoSetting.online.cloudConnectionSettings.shadowTopicType", "Shadow Topic");
		} else if (topicType == 1) {
			topicTypeText = cloudType +" "+Language.getString("dialog.logoSetting.online.cloudConnectionSettings.logoTopicType", "Customize Topic");
		}
		return topicTypeText;
	}
}
