/*
 * Shows a device's cloud connection state in a Swing panel and lets the user change it. There is a
 * cloud-access checkbox with its own Apply button, read-only fields for the registration and
 * certificate-subject details, and buttons to register, deregister and test. loadFieldContents
 * reads the access-control settings and the connection settings through a LogoDataTransferWrapper
 * around the shared fDT, fills the fields, and parses the uploaded X.509 certificate's subject
 * into country, state, organization and unit. Register, deregister and store all finish by calling
 * loadFieldContents again, so the view is re-read from the device after every change. loadedModel
 * is set by a successful load and is shared by Apply, the security sub-dialog and
 * storeFieldContents.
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
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.WarningPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.AccessControlSettings;
import DE.allevel.ad.logo.model.ChannelSetting;
import DE.allevel.ad.logo.model.cloud.CSRParameters;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Cloud connection settings panel
 */
public class CloudConnectionSettingPanel extends AbstractOnlineSettingPanel implements ActionListener, ConnectionSettingEnhance, RasterConstants {

	private static final long serialVersionUID = 1L;


	/**
	 * Read-only display fields. loadFieldContents first resets them to empty text (status to
	 * "Unregistered") and fills them only when the device reports valid connection settings.
	 */
	private JTextField jtfRegisterStatus=null;
	private JTextField jtfCloudType = null;
	private JTextField jtfDeviceName = null;
	private JTextField jtfIoTServer = null;
	private JTextField jtfCountry = null;
	private JTextField jtfState = null;
	private JTextField jtfOrganization = null;
	private JTextField jtfUnitName = null;
	
	/**
	 * Enabled as a group by functionEnable and functionDisable. loadFieldContents then narrows
	 * deregister and test to the registered case.
	 */
	private JButton jbtnRegister=null;
	private JButton jbtnDeregister=null;
	private JButton jbtnTest=null;
	private JButton jbtnApplyCloudAccess=null;

	/**
	 * Mirrors the cloud-access flag from loadedModel. Toggling it changes nothing on the device
	 * until Apply runs storeFieldContents.
	 */
	private JCheckBox jcbCloudAccess;
	/**
	 * Hidden by default and shown by loadFieldContents only when the loaded settings report web
	 * access as enabled.
	 */
	private WarningPanel webServerWarningPanel=null;
	/**
	 * Access-control settings read during the last load. Apply, the security panel and
	 * storeFieldContents modify and resend this object, so a load must have succeeded first or
	 * they dereference null.
	 */
	private AccessControlSettings loadedModel;

	/**
	 * Takes a ready DataTransfer, so loadFieldContents uses it instead of fetching one through
	 * getDataTransfer.
	 */
	public CloudConnectionSettingPanel(String cType, String ip, String msk, DataTransfer dt) {
    	this(cType, ip, msk);
    	fDT = dt;
		initComponents();
	}
		
	public CloudConnectionSettingPanel(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.BM);		
		initComponents();
	}

	/**
	 * Stacks the three sections top to bottom: cloud access, connection settings, then the
	 * certificate-derived register information.
	 */
	private void initComponents(){
		this.setName(Language.getString("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings"));
		setLayout(new BorderLayout());
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		mainPanel.add(getCloudAccessControlPanel());
		mainPanel.add(getConnectionSettingsPanel());
		mainPanel.add(getRegisterInfoPanel());
		add(mainPanel);
	}
	
	
	/**
	 * Builds three columns: labels, matching read-only fields in the same row order, and the
	 * action buttons. The label order must stay aligned with the order the input fields are added.
	 */
	private JPanel getConnectionSettingsPanel() {
		LogoSettingTitlePanel connectionSettingsPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings", true);
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registerStatus","Register Status:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.cloudType","Cloud Type:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.thingName", "Thing Name:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.endPoint", "Endpoint:")));
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		jtfRegisterStatus = new JReadOnlyTextField();
		inputsPanel.add(jtfRegisterStatus);
		jtfCloudType = new JReadOnlyTextField();
		inputsPanel.add(jtfCloudType);
		// The thing name field is built with the column-count constructor (128). It also gets a
		// tooltip on load, because long names can overflow the raster width.
		jtfDeviceName = new JReadOnlyTextField(128);
		inputsPanel.add(jtfDeviceName);
		jtfIoTServer = new JReadOnlyTextField();
		inputsPanel.add(jtfIoTServer);
		
		VerticalRasterPanel buttonsPanel = new VerticalRasterPanel();
		jbtnRegister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing", "Register Thing"));
		jbtnRegister.setPreferredSize(new Dimension(RASTER_SIZE*5-1, BUTTON_HEIGHT));
		// These command strings are the keys that actionPerformed switches on. Renaming one
		// without updating the switch silently drops the click into the default branch.
		jbtnRegister.setActionCommand("register");
		jbtnRegister.addActionListener(this);
		buttonsPanel.add(jbtnRegister);
		
		jbtnDeregister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.deregister", "Deregister"));
		jbtnDeregister.setPreferredSize(new Dimension(RASTER_SIZE*5-1, BUTTON_HEIGHT));
		jbtnDeregister.setActionCommand("deregister");
		jbtnDeregister.addActionListener(this);
		buttonsPanel.add(jbtnDeregister);
		buttonsPanel.addVerticalRasterGap();
		HorizontalRasterPanel testPanel = new HorizontalRasterPanel();
		jbtnTest = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"));
		jbtnTest.setPreferredSize(new Dimension(RASTER_SIZE*5-1, BUTTON_HEIGHT));
		jbtnTest.setActionCommand("test");
		jbtnTest.addActionListener(this);
		testPanel.add(jbtnTest);
		buttonsPanel.add(testPanel);

		contentPanel.add(labelsPanel);
		contentPanel.add(inputsPanel);
		contentPanel.addHorizontalRasterGap();
		contentPanel.add(buttonsPanel);
		connectionSettingsPanel.getContentPane().add(contentPanel);
		return connectionSettingsPanel;
	}

	/**
	 * Certificate subject section. Its four fields stay empty unless a registered device returns a
	 * parseable certificate.
	 */
	private JPanel getRegisterInfoPanel(){
		LogoSettingTitlePanel registerInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudConnectionSettings.registerInformations", "Register Informations", true);
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.country","Country/Region:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.state","State:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.organization", "Organization:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unitName", "Unit Name:")));
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		jtfCountry = new JReadOnlyTextField();
		inputsPanel.add(jtfCountry);
		jtfState = new JReadOnlyTextField();
		inputsPanel.add(jtfState);
		jtfOrganization = new JReadOnlyTextField();
		inputsPanel.add(jtfOrganization);
		jtfUnitName = new JReadOnlyTextField();
		inputsPanel.add(jtfUnitName);
		
		contentPanel.add(labelsPanel);
		contentPanel.add(inputsPanel);
		registerInfoPanel.getContentPane().add(contentPanel);
		return registerInfoPanel;
	}
	
	/**
	 * Builds the cloud-access row: an empty label cell, then the checkbox and Apply button side by
	 * side, with the web-server warning below them.
	 */
	private JPanel getCloudAccessControlPanel(){
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(Language.getString("dialog.cloud.access.title", "Cloud access"),true);
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		HorizontalRasterPanel groupPanel = new HorizontalRasterPanel();
		HorizontalRasterPanel warningPanel = new HorizontalRasterPanel();

		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		VerticalRasterPanel cloudPanel =new VerticalRasterPanel(); 
		// The empty label fills the label column, so the checkbox starts in the same column as the
		// fields in the sections below.
		labelsPanel.add(new RasterJLabel(""));
				
		contentPanel.add(labelsPanel);
		
		HorizontalRasterPanel checkBoxPanel = new HorizontalRasterPanel();
		jcbCloudAccess = new JCheckBox(Language.getString("dialog.cloud.access.enableAccess", "Enable cloud access"));
		jcbCloudAccess.setPreferredSize(new Dimension(RASTER_SIZE*6, JCHECK_BOX_HEIGHT));
		checkBoxPanel.add(jcbCloudAccess);

		webServerWarningPanel = new WarningPanel(Language.getString("panel.accessControlSettings.featureConflictWarning2", "Detected the Web Server access is enabled."
				+ "Due to the resource limitation, you can't enable WebServer access and Cloud access at same time."), new Dimension(RASTER_SIZE*10, RASTER_SIZE*2));
        webServerWarningPanel.setVisible(false);
        warningPanel.add(webServerWarningPanel);

		
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		// Seven horizontal raster gaps place the Apply button to the right of the checkbox.
		btnPanel.addHorizontalRasterGaps(7);
		jbtnApplyCloudAccess = new JButton();
		jbtnApplyCloudAccess.setText(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		jbtnApplyCloudAccess.setPreferredSize(new Dimension(RASTER_SIZE*5-1, BUTTON_HEIGHT));
		jbtnApplyCloudAccess.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only acts when the inherited change and content checks both pass. With no
				// change, Apply does nothing.
				if(checkChanged() && checkFieldContents() ){
					// Enabling cloud access goes through a security dialog before anything is
					// stored. Disabling writes straight to the device.
					if(jcbCloudAccess.isSelected()){
						CloudConSecurityProtectionPanel panel = new CloudConSecurityProtectionPanel(CloudConnectionSettingPanel.this);
						// Seeds the dialog with the current S7, Modbus and TDE states taken from
						// loadedModel, so the user sees which channels are open before enabling
						// the cloud.
						panel.setS7Status(loadedModel.getS7Access().isEnabled(), loadedModel.getS7Access().isSecured());
						panel.setModBusStatus(loadedModel.getModbusAccess().isEnabled(), loadedModel.getModbusAccess().isSecured());
						panel.setTdeStatus(loadedModel.getTDEAccess().isEnabled(), loadedModel.getTDEAccess().isSecured(), loadedModel.getTDEOnBoardUser().isPasswordEnabled());
						SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), panel, ControlPanel.CANCEL);
						dlg.show();
					}else{
						storeFieldContents();
					}
				}
			}
		});
		btnPanel.add(jbtnApplyCloudAccess);

		groupPanel.add(checkBoxPanel);
		groupPanel.add(btnPanel);
		cloudPanel.add(groupPanel);
		cloudPanel.add(warningPanel);
		contentPanel.add(cloudPanel);		
		titlePanel.getContentPane().add(contentPanel);
		return titlePanel;
	}
    /**
     * Dispatches the three buttons registered with this listener by their action commands.
     */
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
        case "register":
            try {
            	// The date check runs before the wizard opens. If it throws, the trace is printed
            	// and registration still goes ahead.
            	checkBMDate(fDT);
			} catch (TransmissionFailedException | ExceptionAlreadyHandledException e1) {
				e1.printStackTrace();
			}
            registerDevice();
            break;
        case "deregister":
            deregisterDevice();
            break;
        case "test":
            testConnection();
            break;
        default:
            break;
        }
    }
    
	/**
	 * Resets the fields, obtains and checks the transfer, and disables everything when the
	 * hardware lacks "supportCloudConnection". Otherwise it reads the access settings and
	 * connection settings, and for a registered device also the certificate. Any exception shows a
	 * loading error and disables the controls. The finally block closes the port on every path,
	 * including the unsupported early return.
	 */
	public void loadFieldContents() {
		try{
			// Clearing first keeps an earlier device's values from lingering when this device is
			// unregistered or the load fails midway.
			jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unregistered", "Unregistered"));
			jtfCloudType.setText("");
			jtfDeviceName.setText("");
			jtfIoTServer.setText("");
			jtfCountry.setText("");
			jtfState.setText("");
			jtfOrganization.setText("");
			jtfUnitName.setText("");

    		if(fDT == null){
				fDT = getDataTransfer();
			}
			// A null or unusable transfer throws here and lands in the general catch below, which
			// shows the loading error and disables the panel.
			if (null == fDT || !fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}
			if(!fDT.getHardware().supports("supportCloudConnection")){
				functionDisable();
				new LogoError(null, "extra.cloud.doesNotSupportFunction", "The connected BM does not support this function.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return;
			}else{
				functionEnable();
			}
			// functionEnable just turned these on. They stay off unless valid connection settings
			// are found below, and test additionally needs cloud access to be enabled.
			jbtnDeregister.setEnabled(false);
			jbtnTest.setEnabled(false);

			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
			loadedModel = logoDataTransferWrapper.getAccessControlSettings();
			jcbCloudAccess.setSelected(loadedModel.getCloudAccess().isEnabled());

			IConnectionSettings connectionSettings = logoDataTransferWrapper.uploadConnectionSettings();
			if(connectionSettings.isValid()){
				jbtnDeregister.setEnabled(true);
				jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registered", "Registered"));
				jtfCloudType.setText(connectionSettings.getCloudType().toString());
				jtfDeviceName.setText(connectionSettings.getDeviceName());
				jtfDeviceName.setToolTipText(connectionSettings.getDeviceName());
				jtfIoTServer.setText(connectionSettings.getServerName());
				jtfIoTServer.setToolTipText(connectionSettings.getServerName());
				// The certificate is requested with the cloud type's code and decoded as X.509. A
				// parsing failure falls into the general catch, leaving the registration fields
				// already filled above.
				byte[] cert = logoDataTransferWrapper.uploadCertificate(0, 0, connectionSettings.getCloudType().getCloudCode());
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
				// The subject DN string is split into CSR fields. These are the values entered
				// when the thing was registered.
				CSRParameters csrParameters = CSRParameters.loadFromString(certificate.getSubjectDN().getName());
				// The two-letter code becomes a display name in the default locale plus the code.
				// For example, "DE" shows as "Germany(DE)" under an English locale.
				jtfCountry.setText(new Locale("", csrParameters.getCountryName()).getDisplayCountry() + "(" + csrParameters.getCountryName() + ")");
				jtfState.setText(csrParameters.getStateName());
				jtfOrganization.setText(csrParameters.getOrgName());
				jtfUnitName.setText(csrParameters.getOrgUnitName());
				jbtnDeregister.setEnabled(true);
				jbtnTest.setEnabled(jcbCloudAccess.isSelected());
			}

			// Web and cloud access cannot run together, so an enabled web server disables every
			// control here and shows the warning. This overrides the enabling done above.
			boolean isWebAccessEnabled = loadedModel.getWebAccess().isEnabled();
			if(isWebAccessEnabled){
				functionDisable();
				webServerWarningPanel.setVisible(true);
			}else{
				webServerWarningPanel.setVisible(false);
			}
			
        }catch(Exception e){
         	e.printStackTrace();
        	JOptionPane.showMessageDialog(this,
    				Language.getString("raster.titlepanel.errorLoading",
    						"Error while loading the panel ")+".\n",
    				"Error",
    				JOptionPane.ERROR_MESSAGE);
        	functionDisable();
        }finally{
			if (fDT != null) {
				fDT.closePort();
			}
		}		
	}

	/**
	 * Writes the checkbox state into loadedModel, sends the whole access-control settings, shows a
	 * progress bar, then reloads the panel and calls checkStart. A failed transmission shows an
	 * error. ExceptionAlreadyHandledException is ignored.
	 */
	public void storeFieldContents(){
		try{
			fDT = getDataTransfer();
			if(fDT!=null){
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				boolean isColudEnable = jcbCloudAccess.isSelected();
				loadedModel.setCloudAccess(new ChannelSetting(isColudEnable, true));
				logoDataTransferWrapper.setAccessControlSettings(loadedModel);
				LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true);
				Callable<Object> callable = new Callable<Object>() {
					@Override
					public DataTransfer call() throws Exception {
						// The 2000 ms wait runs under the progress bar before loadFieldContents
						// re-reads the device. The callable closes the bar itself and returns
						// null.
						Thread.sleep(2000);
						progressBar.dispose();
						return null;
					}
				};
				progressBar.display(callable);
				// loadFieldContents closes the port in its own finally block, and this method's
				// finally block closes it again.
				loadFieldContents();
				checkStart(fDT);
			}
		 }catch ( ExceptionAlreadyHandledException e ){
			 // already handled elsewhere
         }catch (TransmissionFailedException e) {
        	 new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
         }finally {
            if (fDT != null) {
                fDT.closePort();
            }
        }
	}


	
	/**
	 * Checks the transfer on the calling thread first, showing an error and disabling the panel if
	 * it is unusable. It then polls the device inside the progress bar's callable and maps the
	 * final state to a message.
	 */
	private void testConnection() {
		try {
			fDT = getDataTransfer();
			if (null == fDT || !fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}
		} catch (ExceptionAlreadyHandledException e1) {
			JOptionPane.showMessageDialog(this,
					Language.getString(
							"error.com.transmissionFailed",
							"Transmission failed."),
					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
					JOptionPane.ERROR_MESSAGE);
			functionDisable();
			return;
		}
		LogoProgressBar progressBar = new LogoProgressBar(Application.getInstance().getApplicationSurface().getWindow(), true, 
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.connectingToCloud", "Connecting to cloud..."));
		Callable<Object> callable = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				try {
					Random random = new Random();
					// One random ID is drawn per test run and sent with every poll of that run.
					int requestID = random.nextInt();
					int state;
					if (!fDT.isTransmissionPossible(CloudConnectionSettingPanel.this)) {
						throw new ExceptionAlreadyHandledException();
					}
					LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
					// poll the device while the test is still running
					do {
						// The sleep comes before each query, including the first. A test that
						// finishes on the second poll therefore takes about 6 seconds.
						Thread.sleep(3000);
						state = logoDataTransferWrapper.testCloudConnection(requestID);
					} while (state == 1);
					return state;
				} catch (Exception ex) {
					// Any failure while polling, including an unusable transfer, becomes -1. The
					// switch below reports it as a transmission failure and disables the controls.
					return -1;
				} finally {
					if (fDT != null) {
						fDT.closePort();
					}
					// Disposing the bar in the finally block lets display return on both success
					// and failure. The port is closed here, on the worker's path.
					progressBar.dispose();
				}
			}
		};
		progressBar.display(callable);
		try {
			// The callable's returned state becomes the result. 0 reports success, a few specific
			// codes map to their own messages, -1 means the poll failed, and any other code gets
			// the unknown-error message.
			int result = (Integer) progressBar.getResult();
			switch(result){
			case 0:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testSucceed", "Succeed."),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.INFORMATION_MESSAGE);
				break;
			case 193:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqttConFailed", "MQTT connect failed!"),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 225:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testCertFailed", "Certificate verify failed. Please check the date & time of BM, make sure it's correct."),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 129:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testDNSFailed", "DNS server is not accessible. Please check the gateway of BM, make sure the BM is connected to the internet."),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case 226:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testConTimeOut", "TLS connection is timeout. Please check the internet settings of BM, make sure the BM can connect to the AWS IoT."),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			case -1:
				JOptionPane.showMessageDialog(this, Language.getString("error.com.transmissionFailed", "Transmission failed."),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				functionDisable();
				break;
			default:
				JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testUnknownFailed", "Test failed because of unknown error"),
						Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
						JOptionPane.ERROR_MESSAGE);
				break;
			}
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the registration wizard around a RegisterThingModel built on the current fDT, sized 22
	 * by 20 raster units. It reloads afterwards so the fields reflect whatever the wizard changed.
	 * fDT may still be null here if no load has set it.
	 */
	private void registerDevice(){
		WizardDialog wd = WizardDialog.createWizardDialog(getWindow(this), true, true);
		wd.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*22, RasterConstants.RASTER_SIZE*20));
		WizardModel registerThingModel = new RegisterThingModel(fDT);
		wd.setWizardModel(registerThingModel);
		wd.showWizardDialog();
		loadFieldContents();
	}

	/**
	 * Walks up the parent chain to the first Window. It returns null when the panel is not inside
	 * a window, which is what the wizard receives as its owner.
	 */
	private Window getWindow(Component component){
		if(component == null)
			return null;
		if(component instanceof Window)
			return (Window)component;
		return getWindow(component.getParent());
	}

	/**
	 * Asks for confirmation, then deregisters through the wrapper and reloads, so the fields
	 * return to the unregistered state.
	 */
	private void deregisterDevice() {
		LogoError dlg = new LogoError(this, "dialog.logosetting.online.cloudConnectionSettings.deregisterWarnning", "Are you sure to deregister the cloud connection?",
				JOptionPane.WARNING_MESSAGE, LogoError.YES_NO);
		int result = dlg.display();
		// Proceeds only when the confirmation dialog returns 2. Any other answer leaves the device
		// untouched.
		if (result == 2) {
			try {
				fDT = getDataTransfer();
				if (null == fDT || !fDT.isTransmissionPossible(this)) {
					throw new ExceptionAlreadyHandledException();
				}
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				logoDataTransferWrapper.deregisterCloud();
				loadFieldContents();
			} catch (TransmissionFailedException e) {
				new LogoError(null, "error.com.transmissionFailed", "Transmission failed.", JOptionPane.ERROR_MESSAGE).display();
			} catch (ExceptionAlreadyHandledException e) {
			}  finally {
		        if (fDT != null) {
		            fDT.closePort();
		        }
			}
		}
	}

	/**
	 * Turns off all five interactive controls together. It always returns true.
	 */
	public boolean functionDisable(){
		jbtnRegister.setEnabled(false);
		jbtnDeregister.setEnabled(false);
		jbtnTest.setEnabled(false);
		jbtnApplyCloudAccess.setEnabled(false);
		jcbCloudAccess.setEnabled(false);
		return true;
	}
	
	/**
	 * Turns all five controls back on together. loadFieldContents relies on disabling deregister
	 * and test again afterwards when the device is not registered.
	 */
	public boolean functionEnable(){
		jbtnRegister.setEnabled(true);
		jbtnDeregister.setEnabled(true);
		jbtnTest.setEnabled(true);
		jbtnApplyCloudAccess.setEnabled(true);
		jcbCloudAccess.setEnabled(true);
		return true;
	}

	/**
	 * The same localized text is used for the component name and for toString, so lists or tabs
	 * that render this panel show the title.
	 */
	public String getTitle(){
		return Language.getString("dialog.logoSetting.online.cloudConnectionSettings",
				"Cloud Connection Settings");
	}

    public String toString() {
        return getTitle();
    }

	/**
	 * A text field the user cannot edit, given a raster length of 11 so every display field has
	 * the same width.
	 */
	private class JReadOnlyTextField extends LengthRestrictedJTextField {

		private static final long serialVersionUID = 1L;
		
		public JReadOnlyTextField(){
			setEditable(false);
			setRasterLength(11);
		}
		public JReadOnlyTextField(int nrOfColumns){
			super(nrOfColumns);
			setEditable(false);
			setRasterLength(11);
		}
	}

	/**
	 * A label fixed at six raster units minus 2 wide, so the label columns of the sections line up
	 * with each other.
	 */
	private class RasterJLabel extends JLabel {

		private static final long serialVersionUID = 1L;
		
		public RasterJLabel(String text){
			super(text);
			setPreferredSize(new Dimension(RASTER_SIZE * 6-2, LABEL_HEIGHT));
		}
	}
	/**
	 * Security prompt shown before cloud access is enabled. Its outcome is applied to the
	 * enclosing panel's loadedModel.
	 */
	private class CloudConSecurityProtectionPanel extends AbstractSecurityProtectionPanel {

        public CloudConSecurityProtectionPanel(DataInputPanel parent) {
			super(parent);
		}

		public void applyChanges(int securitySelection) {
            // The hosting SplittedDlg is closed before storing. Any error from the store therefore
            // appears after the dialog is gone.
            SplittedDlg dlg = (SplittedDlg) SwingUtilities.getAncestorOfClass(SplittedDlg.class, this);
            dlg.close();
            // Selection 0 switches the S7, Modbus and TDE channels off in loadedModel. Any other
            // selection keeps them as loaded. In both cases the cloud flag is written by the store
            // that follows.
            if(0 == securitySelection){
            	loadedModel.setS7Access(new ChannelSetting(false,false));
        		loadedModel.setModbusAccess(new ChannelSetting(false,false));
        		loadedModel.setTDEAccess(new ChannelSetting(false,false));
            }
            parent.storeFieldContents();
        }            		
	}
}
