/*
 * Swing form where the user picks an MQTT authentication type and, depending on it, up to three
 * certificate or key file paths. Changing the combo box selection calls updateCertKeyComponents,
 * which shows or hides the broker certificate, device certificate and device key rows. The three
 * "..." buttons share one listener class: it opens a file chooser and writes the chosen path into
 * the row named by the button's action command. checkFieldContents checks the paths that the
 * selected type needs (file exists, at most 1 MB, accepted by Util's certificate or key check).
 * storeFieldContents writes a numeric type code and the paths into the MQTTRegisterParameters held
 * by the RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import software.amazon.awssdk.utils.StringUtils;

/**
 * Wizard page whose title is set in setLabels and reused as the caption of every validation error
 * dialog.
 */
public class MQTTAuthPanel extends WizardInputPanel {

	/**
	 * Holds the four localized type names; the first entry, two-way TLS, is preselected by the
	 * default combo model, and it matches the initial state in which every row is visible.
	 */
	private JComboBox<String> jcbAuthType = null;
	private JLabel jlBrokerCert = null;
	private JLabel jlDeviceCert = null;
	private JLabel jlDeviceKey = null;
	private JTextField jtfBrokerCertificate = null;
	private JTextField jtfDeviceCertificate = null;
	private JTextField jtfDeviceKey = null;
	
	private JButton btnBrokerCert = null;
	private JButton btnDeviceCert = null;
	private JButton btnDeviceKey = null;
	
	/**
	 * Display strings double as type identifiers: every comparison in this class matches the
	 * selected item against these localized values.
	 */
	private static final String TLS_2_WAY  = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.authType.tls2way", "TLS two-way");
	private static final String TLS_1_WAY  = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.authType.tls1way", "TLS one-way");
	private static final String TLS_NO_AUTH  = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.authType.tlsnoauth", "TLS without authentication");
	private static final String TCP_NO_AUTH  = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.authType.tcp", "TCP");
	/**
	 * Action commands that let the single FileSelectActionListener class tell which text field
	 * receives the chosen path.
	 */
	private static final String AC_BCERT = "BrokerCert";
	private static final String AC_DCERT = "DeviceCert";
	private static final String AC_DKEY = "DeviceKey";
	
	public MQTTAuthPanel(WizardPanelModel panelModel) {
		// initializeAuthTypes must run first because initComponents adds jcbAuthType to a panel,
		// and adding a still-null component would throw.
		super(panelModel);
		initializeAuthTypes();
		initComponents();
	}
	
	private void initializeAuthTypes() {
		Vector<String> authTypes = new Vector<String>();
		authTypes.add(TLS_2_WAY);
		authTypes.add(TLS_1_WAY);
		authTypes.add(TLS_NO_AUTH);
		authTypes.add(TCP_NO_AUTH);
		// Overriding selectedItemChanged makes every selection change, whether made by the user or
		// by code, resync row visibility.
		jcbAuthType = new JComboBox<String>(authTypes) {
			@Override
			protected void selectedItemChanged() {
				super.selectedItemChanged();
				updateCertKeyComponents((String) jcbAuthType.getSelectedItem());
			}
		};
		jcbAuthType.setPreferredSize(new Dimension(8
				* RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_COMOBOX_HEIGHT));
	}
	
	private void initComponents() {
		this.setName("MQTTAuthPanel");
		this.setLayout(new BorderLayout());
		
		VerticalRasterPanel contentPane = new VerticalRasterPanel();
		RightHorizontalRasterPanel typePanel = new RightHorizontalRasterPanel();
		JLabel jlAuthType = new JLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.authType", "Authentication Type:"));
		// Labels are six raster units minus 2 pixels wide, so the text columns of all four rows
		// line up.
		jlAuthType.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		typePanel.add(jlAuthType);
		typePanel.add(jcbAuthType);
		contentPane.add(typePanel);
		
		RightHorizontalRasterPanel brokerCertPane = new RightHorizontalRasterPanel();
		jlBrokerCert = new JLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.brokerCert", "Broker CA Certificate:"));
		jlBrokerCert.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		brokerCertPane.add(jlBrokerCert);
		jtfBrokerCertificate = new JTextField();
		jtfBrokerCertificate.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		brokerCertPane.add(jtfBrokerCertificate);
		btnBrokerCert = new JButton("...");
		btnBrokerCert.setActionCommand(AC_BCERT);
		// Each button gets its own listener instance, but all of them route through selectFile and
		// then branch on the action command.
		btnBrokerCert.addActionListener(new FileSelectActionListener());
		btnBrokerCert.setPreferredSize(new Dimension(1 * RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
		brokerCertPane.add(btnBrokerCert);
		contentPane.add(brokerCertPane);

		RightHorizontalRasterPanel deviceCertPane = new RightHorizontalRasterPanel();
		jlDeviceCert = new JLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.deviceCert", "Device Certificate:"));
		jlDeviceCert.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		deviceCertPane.add(jlDeviceCert);
		jtfDeviceCertificate = new JTextField();
		jtfDeviceCertificate.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		deviceCertPane.add(jtfDeviceCertificate);
		btnDeviceCert = new JButton("...");
		btnDeviceCert.setActionCommand(AC_DCERT);
		btnDeviceCert.addActionListener(new FileSelectActionListener());
		btnDeviceCert.setPreferredSize(new Dimension(1 * RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
		deviceCertPane.add(btnDeviceCert);
		contentPane.add(deviceCertPane);

		RightHorizontalRasterPanel deviceKeyPane = new RightHorizontalRasterPanel();
		jlDeviceKey = new JLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqtt.deviceKey", "Device Key:"));
		jlDeviceKey.setPreferredSize(new Dimension(6 * RasterConstants.RASTER_SIZE - 2, RasterConstants.LABEL_HEIGHT));
		deviceKeyPane.add(jlDeviceKey);
		jtfDeviceKey = new JTextField();
		jtfDeviceKey.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		deviceKeyPane.add(jtfDeviceKey);
		btnDeviceKey = new JButton("...");
		btnDeviceKey.setActionCommand(AC_DKEY);
		btnDeviceKey.addActionListener(new FileSelectActionListener());
		btnDeviceKey.setPreferredSize(new Dimension(1 * RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
		deviceKeyPane.add(btnDeviceKey);
		contentPane.add(deviceKeyPane);

		this.add(contentPane);
	}
	

	/**
	 * Two-way TLS shows all three rows, one-way TLS shows only the broker CA row, and both no-auth
	 * types hide every row; any other string leaves visibility unchanged.
	 */
	private void updateCertKeyComponents(String authType) {
		if (TLS_2_WAY.equals(authType)) {
			jlBrokerCert.setVisible(true);
			jtfBrokerCertificate.setVisible(true);
			btnBrokerCert.setVisible(true);
			jlDeviceCert.setVisible(true);
			jtfDeviceCertificate.setVisible(true);
			btnDeviceCert.setVisible(true);
			jlDeviceKey.setVisible(true);
			jtfDeviceKey.setVisible(true);
			btnDeviceKey.setVisible(true);
		} else if (TLS_1_WAY.equals(authType)) {
			jlBrokerCert.setVisible(true);
			jtfBrokerCertificate.setVisible(true);
			btnBrokerCert.setVisible(true);
			
			jlDeviceCert.setVisible(false);
			jtfDeviceCertificate.setVisible(false);
			btnDeviceCert.setVisible(false);
			jlDeviceKey.setVisible(false);
			jtfDeviceKey.setVisible(false);
			btnDeviceKey.setVisible(false);
		} else if (TLS_NO_AUTH.equals(authType) || TCP_NO_AUTH.equals(authType)) {
			jlBrokerCert.setVisible(false);
			jtfBrokerCertificate.setVisible(false);
			btnBrokerCert.setVisible(false);
			
			jlDeviceCert.setVisible(false);
			jtfDeviceCertificate.setVisible(false);
			btnDeviceCert.setVisible(false);
			jlDeviceKey.setVisible(false);
			jtfDeviceKey.setVisible(false);
			btnDeviceKey.setVisible(false);
		}
	}
	
	/**
	 * Stops at the first failing check, shows its localized error dialog and returns false; it
	 * returns true only when every file required by the selected type passes all checks.
	 */
	public boolean checkFieldContents() {
		String authType = (String) jcbAuthType.getSelectedItem();
		String brokerCertFilePath = jtfBrokerCertificate.getText();
		String deviceCertFilePath = jtfDeviceCertificate.getText();
		String deviceKeyFilePath = jtfDeviceKey.getText();
		// Both TLS types with authentication need a broker CA file, checked in order: non-empty
		// and existing, then size, then content.
		if (TLS_2_WAY.equals(authType) || TLS_1_WAY.equals(authType)) {
			if (StringUtils.isEmpty(brokerCertFilePath) || !isFileExist(brokerCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.noBrolerCertFile",
										"You must select a Broker CA certificate file."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// This size check relies on the existence check above, because getFileSize turns a
			// read error into 0.
			if (!isValidFileSize(brokerCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidBrolerCertFileSize",
										"Broker CA certificate file size is larger than 1MB, it is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Util.isValidCertificateFile(brokerCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidBrolerCertFile",
										"Broker CA certificate file is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// Only two-way TLS additionally needs the device certificate and key; the key goes through
		// Util.isValidKeyFile instead of the certificate check.
		if (TLS_2_WAY.equals(authType)) {
			if (StringUtils.isEmpty(deviceCertFilePath) || !isFileExist(deviceCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.noDeviceCertFile",
										"You must select a device certificate file."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!isValidFileSize(deviceCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidDeviceCertFileSize",
										"Device certificate file size is larger than 1MB, it is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Util.isValidCertificateFile(deviceCertFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidDeviceCertFile",
										"Device certificate file is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (StringUtils.isEmpty(deviceKeyFilePath) || !isFileExist(deviceKeyFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.noDeviceKeyFile",
										"You must select a device key file."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!isValidFileSize(deviceKeyFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidDeviceKeyFileSize",
										"Device key file size is larger than 1MB, it is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Util.isValidKeyFile(deviceKeyFilePath)) {
				JOptionPane
						.showMessageDialog(
								this,
								Language.getString("wizard.cloud.mqtt.auth.error.invalidDeviceKeyFile",
										"Device key file is invalid."), getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Resolves the string against the default file system; a malformed path string makes getPath
	 * throw InvalidPathException rather than return false.
	 */
	private boolean isFileExist(String filePath) {
		Path path = FileSystems.getDefault().getPath(filePath);
		return Files.exists(path);
	}
	
	/**
	 * Paths that the chosen type does not use are stored as empty strings, so a path entered
	 * before switching to a simpler type is not passed on.
	 */
	public void storeFieldContents() {
		// Both casts assume this panel runs inside a RegisterThingModel wizard that holds
		// MQTTRegisterParameters; any other model fails with ClassCastException.
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		MQTTRegisterParameters mqttRegisterParameters = (MQTTRegisterParameters) registerThingModel.getRegisterParameters();
		String authType = (String) jcbAuthType.getSelectedItem();
		mqttRegisterParameters.setAuthType(getAuthTypeValue(authType));
		if (TLS_2_WAY.equals(authType)) {
			mqttRegisterParameters.setBrokerCertFilePath(jtfBrokerCertificate
					.getText());
			mqttRegisterParameters.setDeviceCertFilePath(jtfDeviceCertificate
					.getText());
			mqttRegisterParameters.setDeviceKeyFilePath(jtfDeviceKey.getText());
		} else if (TLS_1_WAY.equals(authType)) {
			mqttRegisterParameters.setBrokerCertFilePath(jtfBrokerCertificate.getText());
			mqttRegisterParameters.setDeviceCertFilePath("");
			mqttRegisterParameters.setDeviceKeyFilePath("");
		} else {
			mqttRegisterParameters.setBrokerCertFilePath("");
			mqttRegisterParameters.setDeviceCertFilePath("");
			mqttRegisterParameters.setDeviceKeyFilePath("");
		}
	}

	/**
	 * Maps the display name to the stored code: two-way TLS 3, one-way TLS 2, TLS without
	 * authentication 1, TCP 0; an unmatched name yields -1.
	 */
	private int getAuthTypeValue(String authType) {
		int result = -1;
		if (TLS_2_WAY.equals(authType)) {
			result = 3;
		} else if (TLS_1_WAY.equals(authType)) {
			result = 2;
		} else if (TLS_NO_AUTH.equals(authType)) {
			result = 1;
		} else if (TCP_NO_AUTH.equals(authType)) {
			result = 0;
		} 
		return result;
	}
	
	/*
	 * Select certificate file by JFileChooser and return filePath 
	 */
	private String selectFile() {
		// Stays null when the dialog is cancelled or nothing is selected, which the listener
		// treats as "leave the field as it is".
		String filePath = null;
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		// Starts in the folder remembered from the last successful selection, if the property
		// exists.
		String selectFolderHistory = LogoProperties.instance()
				.getProperty("mqtt.cert.file.folder");
		if (selectFolderHistory != null) {
			fileChooser.setCurrentDirectory(new File(selectFolderHistory));
		}
        int rw = fileChooser.showOpenDialog(this);
        File selectedFile = fileChooser.getSelectedFile();
     		// After a successful pick, the parent folder is saved under the same property so the
     		// next chooser opens there.
     		if (rw != JFileChooser.CANCEL_OPTION && selectedFile != null) {
        		filePath = selectedFile.getAbsolutePath();
			LogoProperties.instance().setProperty("mqtt.cert.file.folder",
					selectedFile.getParent());
		}
		return filePath;
	}
 
	/**
	 * Inner class so it can call selectFile and write to the enclosing panel's text fields; an
	 * empty or null path returns early and keeps the previous text.
	 */
	private class FileSelectActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			String filePath = selectFile();
			if (StringUtils.isEmpty(filePath)) {
				return;
			}
			String actionCommand = event.getActionCommand();
			if (actionCommand.equals(AC_BCERT)) {
				jtfBrokerCertificate.setText(filePath);
			} else if (actionCommand.equals(AC_DCERT)) {
				jtfDeviceCertificate.setText(filePath);
			} else if (actionCommand.equals(AC_DKEY)) {
				jtfDeviceKey.setText(filePath);
			}
		}
	}
	
	/*
	 * Files larger than 1MB are rejected.
	 */
	private boolean isValidFileSize(String path) {
		// Limit is 1024 * 1024 = 1,048,576 bytes: a file of exactly that size passes, one byte
		// more fails.
		boolean result = true;
		long fileSize = getFileSize(path);
		if (fileSize > 1024 * 1024) {
			result = false;
		}
		return result;
	}
 
	/**
	 * Returns the size in bytes, or 0 when Files.size throws an IOException, after printing the
	 * stack trace.
	 */
	private long getFileSize(String path) {
		long fileSize = 0L;
		Path filePath = FileSystems.getDefault().getPath(path);
		try {
			fileSize = Files.size(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileSize;
	}
 
	@Override
	public Icon getIcon() {
		// This page has no icon.
		return null;
	}

	@Override
	public void setLabels() {
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.title.mqtt.auth", "MQTT Authentication Info");

	}
}
