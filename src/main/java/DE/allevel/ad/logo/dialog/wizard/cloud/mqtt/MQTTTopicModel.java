/*
 * Drives the final MQTT registration step of the wizard: it owns the MQTTTopicPanel for this page
 * and, in process, pushes the collected MQTTRegisterParameters to the device. process runs a fixed
 * sequence: turn the cloud connection off, upload the certificate and key files the auth type
 * calls for, send a packed 2566-byte parameter block, then turn the connection back on. Each step
 * updates the shared progressInfo note and value, and any failure ends in a
 * RegisterFailedException with the wizard model marked as failed. getProgressInfo must be called
 * before process, because it is the only place progressInfo is assigned.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterStatusModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;

public class MQTTTopicModel extends WizardPanelModel{
	private MQTTTopicPanel topicPanel = null;
	/**
	 * Created anew on every getProgressInfo call and written by each step of process.
	 */
	private ProgressInfo progressInfo;

	public MQTTTopicModel(WizardModel wizardModel) {
		super(wizardModel);
		topicPanel = new MQTTTopicPanel(this);
		// The status page always follows this one.
		nextPanelModel = new RegisterStatusModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return topicPanel;
	}

	@Override
	public Object process() throws Exception {
		// Parameters and data transfer come from the shared RegisterThingModel filled by earlier
		// pages such as MQTTBrokerPanel.
		RegisterThingModel registerThingModel = (RegisterThingModel)getWizardModel();
		MQTTRegisterParameters mqttRegisterParameters = (MQTTRegisterParameters)registerThingModel.getRegisterParameters();
		DataTransfer dataTransfer = registerThingModel.getDataTransfer();
		try {
			// A missing data transfer is raised as RegisterFailedException before any device call,
			// so the RegisterFailedException branch below rethrows it unchanged.
			if(null == dataTransfer){
				throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.noDataTransfer","Can not connect to BM."));
			}
			// The connection is turned off before files and parameters are written and turned on
			// again only after the last write, so a failure midway leaves it off.
			disableCloudConnection(dataTransfer);
			putAuthenticationFiles(dataTransfer, mqttRegisterParameters);
			setMQTTParameters(dataTransfer, mqttRegisterParameters);
			enableCloudConnection(dataTransfer);
	
			((RegisterThingModel)wizardModel).setRegisterSucceed(true);
			((RegisterThingModel)wizardModel).setRegisterStatus(Language.getString("wizard.cloud.mqtt.registerThingIsDone","Congratulations! You have successfully registered! \nPlease check MQTT connection status in Cloud Connection Settings panel."));
		} catch (CancellationException ex) {
			((RegisterThingModel)wizardModel).setRegisterSucceed(false);
			// Cancellation is turned into a fixed user-cancelled message.
			throw new RegisterFailedException(Language.getString("wizard.cloud.aws.userCancelled", "User cancelled the register."));
		} catch (RegisterFailedException ex){
			((RegisterThingModel)wizardModel).setRegisterSucceed(false);
			// Step failures already carry their own message and are passed on as they are.
			throw ex;
		} catch (Exception ex){
			ex.printStackTrace();
			((RegisterThingModel)wizardModel).setRegisterSucceed(false);
			// Any other exception, including a ClassCastException when dataTransfer is not of the
			// cast types, is wrapped with its message.
			throw new RegisterFailedException(ex.getMessage());
		}
		// Success is reported through the wizard model's status fields; the return value is always
		// null.
		return null;
	}
	

	/**
	 * Disable Cloud connection of the BM, ignore when it is already Disabled
	 */
	private void disableCloudConnection(DataTransfer dataTransfer) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.disableCldCon","Disable cloud connection..."));
		// Only a state of 1 is switched to 0; any other state is left as it is and nothing is
		// written.
		int state = ((TcpLogo8DataTransfer)dataTransfer).getCloudConnectionState();
		if(1 == state){
			boolean result = ((TcpLogo8DataTransfer)dataTransfer).setCloudConnectionState(0);
			if(!result){
				throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.diable.cloudConnection","Disable BM Cloud Connection failed."));
			}
		}
		progressInfo.setCurrent(10);
	}
	
	
	private void putAuthenticationFiles(DataTransfer dataTransfer, MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		// Auth type 3 uploads device certificate, device key and broker certificate; 2 uploads
		// only the broker certificate; any other value uploads nothing.
		int authType = mqttRegisterParameters.getAuthType();
		if(3 == authType){//download three auth files
			putDeviceCertFile(dataTransfer, mqttRegisterParameters);
			putDeviceKeyFile(dataTransfer, mqttRegisterParameters);
			putBrokerCertFile(dataTransfer, mqttRegisterParameters);
		}
		else if(2 == authType){//download broker auth file
			putBrokerCertFile(dataTransfer, mqttRegisterParameters);
		}
		//other auth types need no files
	}
	
	
	private void putBrokerCertFile(DataTransfer dataTransfer, MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.putBrokerCert","Download Broker Certificate file to BM..."));
		try {
			String filePath = mqttRegisterParameters.getBrokerCertFilePath();
			// Any failure here, including the missing-file RegisterFailedException from
			// getFileBytes, is replaced by the generic broker-certificate message below, so the
			// file path is not shown.
			byte[] brokerCertBytes = getFileBytes(filePath);
			
			((HttpDataTransfer84)dataTransfer).downloadServerCAFile(brokerCertBytes);
			
			// Each upload sets a fixed progress value, so for auth type 3 the values set in run
			// order are 40, 55, then 25, before 90 and 100.
			progressInfo.setCurrent(25);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.putBrokerCert","Download Broker certificate file failed."));
		}
	}
	
	

	
	private void putDeviceCertFile(DataTransfer dataTransfer, MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.putDeviceCert","Download Device Certificate file to BM..."));
		try {
			String filePath = mqttRegisterParameters.getDeviceCertFilePath();
			byte[] deviceCertBytes = getFileBytes(filePath);
			
			((HttpDataTransfer84)dataTransfer).downloadDeviceCertFile(deviceCertBytes);
			
			progressInfo.setCurrent(40);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.putDeviceCert","Download Device certificate file failed."));
		}
	}
	
	
	private void putDeviceKeyFile(DataTransfer dataTransfer, MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.putDeviceKey","Download Device Key file to BM..."));
		try {
			String filePath = mqttRegisterParameters.getDeviceKeyFilePath();
			byte[] deviceKeyBytes = getFileBytes(filePath);
			
			((HttpDataTransfer84)dataTransfer).downloadDeviceKeyFile(deviceKeyBytes);
			
			progressInfo.setCurrent(55);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.putDeviceKey","Download Device key file failed."));
		}
	}
	
	
	private byte[] getFileBytes(String filePath) throws Exception{
		// The path is resolved against the default file system, so a relative path depends on the
		// working directory.
		Path path = FileSystems.getDefault().getPath(filePath);
		// A missing file gets a localized message with the path as its argument, which the calling
		// put methods then replace with their own.
		if(!Files.exists(path)){
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.noFile","The file does not exists.", new Object[]{filePath}));
		}
		// The whole file is read into memory and sent unchanged.
		return Files.readAllBytes(path);
	}
	
	
	
	private void setMQTTParameters(DataTransfer dataTransfer, MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.setMqttParams","Download mqtt parameters to BM..."));
		try {
			// Packing errors, such as a string too long for its slot, also end in the generic
			// parameter failure message below.
			byte[] mqttParameterBytes = getMQTTParameters(mqttRegisterParameters);
			((HttpDataTransfer84)dataTransfer).downloadCloudConnectionParameters(mqttParameterBytes);
			
			progressInfo.setCurrent(90);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.setConnectionParams","Set MQTT connection parameters failed."));
		}
	}
	
	
	private byte[] getMQTTParameters(MQTTRegisterParameters mqttRegisterParameters) throws Exception{
		// Fixed 2566-byte layout: byte 0 is the constant 0x04, URL 1-256, port 257-258, client ID
		// 259-514, user name 515-1026, password 1027-1538, auth type 1539, publish topic
		// 1540-2051, publish QoS 2052, subscribe topic 2053-2564, subscribe QoS 2565;
		// 1+256+2+256+512+512+1+512+1+512+1 = 2566.
		byte[] mqttParaBytes = new byte[2566];
		mqttParaBytes[0] = 0x04;
		//broker URL
		byte[] strUrlBytes = mqttRegisterParameters.getBrokerUrl().getBytes("UTF-8");
		// Each string is copied into a zeroed slot buffer, so the unused tail stays zero bytes; a
		// UTF-8 form longer than its slot makes arraycopy throw IndexOutOfBoundsException. The
		// panel's 255-byte URL limit keeps at least one trailing zero in this 256-byte slot.
		byte[] urlBytes = new byte[256];
		System.arraycopy(strUrlBytes, 0, urlBytes, 0, strUrlBytes.length);
		System.arraycopy(urlBytes, 0, mqttParaBytes, 1, urlBytes.length);
		//port
		byte[] portBytes = Util.int2LittleEndianBytes(mqttRegisterParameters.getPort());
		// Only the first two bytes of the converted port are copied, enough for the 1..65535 range
		// set on the port field.
		System.arraycopy(portBytes, 0, mqttParaBytes, 257, 2);
		//client Id
		byte[] strClientIdBytes = mqttRegisterParameters.getClientId().getBytes("UTF-8");
		byte[] clientIdBytes = new byte[256];
		System.arraycopy(strClientIdBytes, 0, clientIdBytes, 0, strClientIdBytes.length);
		System.arraycopy(clientIdBytes, 0, mqttParaBytes, 259, clientIdBytes.length);
		//user name
		byte[] strUserNameBytes = mqttRegisterParameters.getUserName().getBytes("UTF-8");
		// The broker panel's 511-byte limit leaves at least one zero byte at the end of this and
		// the password's 512-byte slot.
		byte[] userNameBytes = new byte[512];
		System.arraycopy(strUserNameBytes, 0, userNameBytes, 0, strUserNameBytes.length);
		System.arraycopy(userNameBytes, 0, mqttParaBytes, 515, userNameBytes.length);
		//password
		byte[] strPasswordBytes = mqttRegisterParameters.getPassword().getBytes("UTF-8");
		byte[] passwordBytes = new byte[512];
		System.arraycopy(strPasswordBytes, 0, passwordBytes, 0, strPasswordBytes.length);
		System.arraycopy(passwordBytes, 0, mqttParaBytes, 1027, passwordBytes.length);
		//auth type
		mqttParaBytes[1539] = (byte)mqttRegisterParameters.getAuthType();
		//publish Topic
		byte[] strPublishTopicBytes = mqttRegisterParameters.getPublishTopic().getBytes("UTF-8");
		byte[] publishTopicBytes = new byte[512];
		System.arraycopy(strPublishTopicBytes, 0, publishTopicBytes, 0, strPublishTopicBytes.length);
		System.arraycopy(publishTopicBytes, 0, mqttParaBytes, 1540, publishTopicBytes.length);
		//publish QoS
		mqttParaBytes[2052] = (byte)mqttRegisterParameters.getPublishQoS();
		//subscribe topic
		byte[] strSubscribeTopicBytes = mqttRegisterParameters.getSubscribeTopic().getBytes("UTF-8");
		byte[] subscribeTopicBytes = new byte[512];
		System.arraycopy(strSubscribeTopicBytes, 0, subscribeTopicBytes, 0, strSubscribeTopicBytes.length);
		System.arraycopy(subscribeTopicBytes, 0, mqttParaBytes, 2053, subscribeTopicBytes.length);
		//subscribe QoS
		mqttParaBytes[2565] = (byte)mqttRegisterParameters.getSubscribeQoS();
		return mqttParaBytes;
	}
	
	
	private void enableCloudConnection(DataTransfer dataTransfer) throws Exception{
		progressInfo.setNote(Language.getString("wizard.cloud.mqtt.status.enableCldCon","Enable cloud connection..."));
		// State 1 is written every time, even when disableCloudConnection found the connection
		// already off and wrote nothing.
		boolean result = ((TcpLogo8DataTransfer)dataTransfer).setCloudConnectionState(1);
		if(!result){
			throw new RegisterFailedException(Language.getString("wizard.cloud.mqtt.error.enable.cloudConnection","Enable BM Cloud Connection failed."));
		}
		progressInfo.setCurrent(100);
	}

	@Override
	public ProgressInfo getProgressInfo() {
		// A fresh ProgressInfo replaces the one the steps write to, and its range of 1..100 covers
		// the fixed values 10 to 100 that the steps set.
		progressInfo = new ProgressInfo();
		progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing", "Register Thing"));
		progressInfo.setMin(1);
		progressInfo.setMax(100);
		return progressInfo;
	}

}
