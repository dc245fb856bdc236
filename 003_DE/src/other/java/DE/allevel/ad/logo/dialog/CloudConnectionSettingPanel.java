/*
 * Shows and manages a device's cloud connection in a settings panel. On load it reads
 * access-control and connection settings through the shared transfer field fDT and fills read-only
 * fields. When the device is registered, it also parses the device certificate's subject to show
 * country, state, organization and unit. Buttons route through actionPerformed to register via a
 * wizard, deregister after a prompt, or poll a connection test on a worker behind a progress bar.
 * Apply writes the cloud-access flag into loadedModel, optionally after a security dialog that can
 * switch off S7, Modbus and TDE access. Only loadFieldContents sets loadedModel, so storing relies
 * on an earlier load.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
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

import sun.security.provider.X509Factory;

/**
 * Implements ActionListener so that Register, Deregister and Test share one handler keyed on their
 * action commands; Apply has its own anonymous listener instead.
 */
public class CloudConnectionSettingPanel extends AbstractOnlineSettingPanel implements ActionListener 
{
	private static final long serialVersionUID = 1L;
	private JTextField jtfRegisterStatus = null;
	private JTextField jtfCloudType = null;
	private JTextField jtfDeviceName = null;
	private JTextField jtfIoTServer = null;
	private JTextField jtfCountry = null;
	private JTextField jtfState = null;
	private JTextField jtfOrganization = null;
	private JTextField jtfUnitName = null;
	private JButton jbtnRegister = null;
	private JButton jbtnDeregister = null;
	private JButton jbtnTest = null;
	private JButton jbtnApplyCloudAccess = null;
	private JCheckBox jcbCloudAccess;
	private WarningPanel webServerWarningPanel = null;
	/**
	 * Access-control settings last read from the device in loadFieldContents. Apply and the
	 * security dialog edit it in place, and storeFieldContents writes it back whole, so channels
	 * that were not touched keep the values read at load.
	 */
	private AccessControlSettings loadedModel;	
	
	public CloudConnectionSettingPanel(String cType, String ip, String msk)
	{
		super(cType, ip, msk, DeviceType.BM);
		initComponents();
	}

	private void initComponents() 
	{
		setName(Language.getString("dialog.logoSetting.online.cloudConnectionSettings","Cloud Connection Settings"));
		setLayout(new BorderLayout());

		// Sections stack top to bottom in this order: cloud access, connection settings, then the
		// registration details taken from the certificate.
		VerticalRasterPanel  mainPanel = new VerticalRasterPanel();
		mainPanel.add(getCloudAccessControlPanel());
		mainPanel.add(getConnectionSettingsPanel());
		mainPanel.add(getRegisterInfoPanel());
		add(mainPanel);
	}
	
	private JPanel getConnectionSettingsPanel()
    {
		LogoSettingTitlePanel connectionSettingsPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudConnectionSettings", "Cloud Connection Settings", true);
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registerStatus","Register Status:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.cloudType","Cloud Type:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.thingName","Thing Name:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.endPoint","Endpoint:")));

		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		jtfRegisterStatus = new JReadOnlyTextField();
		inputsPanel.add(jtfRegisterStatus);
		jtfCloudType = new JReadOnlyTextField();
		inputsPanel.add(jtfCloudType);
		// Only the thing name field uses the constructor that passes a column count (128); the
		// other fields use the default length.
		jtfDeviceName = new JReadOnlyTextField(128);
		inputsPanel.add(jtfDeviceName);
		jtfIoTServer = new JReadOnlyTextField();
		inputsPanel.add(jtfIoTServer);

		VerticalRasterPanel buttonsPanel = new VerticalRasterPanel();
		jbtnRegister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThing","Register Thing"));
	    // Register, Deregister and Test share this preferred width so they line up in the button
	    // column.
	    jbtnRegister.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5 -1, RasterConstants.BUTTON_HEIGHT));
	    // These action commands must match the case labels in actionPerformed; that switch has no
	    // default, so an unmatched command does nothing.
	    jbtnRegister.setActionCommand("register");
	    jbtnRegister.addActionListener(this);
	    buttonsPanel.add(jbtnRegister);
	    
	    jbtnDeregister = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.deregister","Deregister"));
	    jbtnDeregister.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5 -1, RasterConstants.BUTTON_HEIGHT));
	    jbtnDeregister.setActionCommand("deregister");
	    jbtnDeregister.addActionListener(this);
	    buttonsPanel.add(jbtnDeregister);
	    
	    buttonsPanel.addVerticalRasterGap();
	    
	    HorizontalRasterPanel testPanel = new HorizontalRasterPanel();
	    jbtnTest = new JButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test","Test Connection"));
	    jbtnTest.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5 -1, RasterConstants.BUTTON_HEIGHT));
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
	
	private JPanel getRegisterInfoPanel()
    {
		LogoSettingTitlePanel registerInfoPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudConnectionSettings.registerInformations", "Register Informations", true);
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.country","Country/Region:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.state","State:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.organization","Organization:")));
		labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unitName","Unit Name:")));
		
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
	
	private JPanel getCloudAccessControlPanel()
	{
		LogoSettingTitlePanelWithoutSouthGap titlePanel = new LogoSettingTitlePanelWithoutSouthGap(Language.getString("dialog.cloud.access.title","Cloud access"), true);
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		// An empty label of the shared label width keeps the checkbox in line with the input
		// columns of the sections below.
		labelsPanel.add(new RasterJLabel(""));
		contentPanel.add(labelsPanel);
		
		VerticalRasterPanel cloudPanel = new VerticalRasterPanel();
		jcbCloudAccess = new JCheckBox(Language.getString("dialog.cloud.access.enableAccess", "Enable cloud access"));
		jcbCloudAccess.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JCHECK_BOX_HEIGHT));
		cloudPanel.add(jcbCloudAccess);
		
		webServerWarningPanel = new WarningPanel(Language.getString("panel.accessControlSettings.featureConflictWarning2","Detected the Web Server access is enabled."
				+ "Due to the resource limitation, you can't enable WebServer access and Cloud access at same time."),
				new Dimension(RasterConstants.RASTER_SIZE*10, RasterConstants.RASTER_SIZE*2));
		// Stays hidden until loadFieldContents finds web server access enabled on the device.
		webServerWarningPanel.setVisible(false);
		cloudPanel.add(webServerWarningPanel);
		
		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		// Eight horizontal raster gaps sit before Apply, offsetting it from the left edge of the
		// column.
		btnPanel.addHorizontalRasterGaps(8);
	    jbtnApplyCloudAccess = new JButton();
	    jbtnApplyCloudAccess.setText(Language.getString("dialog.okCancelPanel.apply2","Apply"));
	    jbtnApplyCloudAccess.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3 + 1, RasterConstants.BUTTON_HEIGHT));
	    jbtnApplyCloudAccess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				 
				// Apply does nothing unless both inherited checks, for a change and for valid
				// contents, pass.
				if (false == checkChanged()) {
					return;
				}
				if (false == checkFieldContents()) {
					return;
				}
				// Enabling cloud access first opens the security protection dialog, seeded with
				// the loaded S7, Modbus and TDE states, and storing then happens from that
				// dialog's applyChanges. Disabling cloud access stores directly.
				if (jcbCloudAccess.isSelected())
				{
					CloudConSecurityProtectionPanel panel = new CloudConSecurityProtectionPanel(CloudConnectionSettingPanel.this);
					panel.setS7Status(loadedModel.getS7Access().isEnabled(), loadedModel.getS7Access().isSecured());
					panel.setModBusStatus(loadedModel.getModbusAccess().isEnabled(), loadedModel.getModbusAccess().isSecured());
					panel.setTdeStatus(loadedModel.getTDEAccess().isEnabled(), loadedModel.getTDEAccess().isSecured(), loadedModel.getTDEOnBoardUser().isPasswordEnabled());
					SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), panel, 2);
					dlg.show();
				}
				else
	 				storeFieldContents();
			}
		});
	    btnPanel.add(jbtnApplyCloudAccess);
	    cloudPanel.add(btnPanel);
		contentPanel.add(cloudPanel);
		
		titlePanel.getContentPane().add(contentPanel);
		
		return titlePanel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands come from the setActionCommand calls in getConnectionSettingsPanel; any other
		// command falls through with no effect.
		switch (e.getActionCommand())
		{
			case "register":
			{
				registerDevice();
				break;
			}
			case "deregister":
			{
				deregisterDevice();
				break;
			}
			case "test":
			{
				testConnection();
				break;
			}
		}
	}

	@Override
	public void loadFieldContents() 
	{
		try 
		{
			// Every field is reset first, so values from an earlier load are not left on screen
			// when this load fails or finds no registration.
			jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unregistered", "Unregistered"));
			jtfCloudType.setText("");
			jtfDeviceName.setText("");
			jtfIoTServer.setText("");
			jtfCountry.setText("");
			jtfState.setText("");
			jtfOrganization.setText("");
			jtfUnitName.setText("");
			
			// fDT is the inherited transfer field shared by all operations here. Most methods
			// reassign it before use, but registerDevice passes it on as it stands.
			fDT = getDataTransfer();
			// A null transfer, or one that refuses transmission, aborts through
			// ExceptionAlreadyHandledException. The general catch below turns this into the load
			// error dialog and disabled controls.
			if (null == fDT || false == fDT.isTransmissionPossible(this))
			{
				throw new ExceptionAlreadyHandledException();
			}
			// Hardware without the supportCloudConnection feature leaves every control disabled
			// and returns early; the finally block still closes the port.
			if(!fDT.getHardware().supports("supportCloudConnection")){				
				functionDisable();
				new LogoError(null, "extra.cloud.doesNotSupportFunction",
										"The connected BM does not support this function.",
										2,
										0).display();
				return;
			}else{
				functionEnable();
			}
			// After functionEnable, Deregister and Test start disabled and are re-enabled only
			// when valid connection settings are found below.
			jbtnDeregister.setEnabled(false);
			jbtnTest.setEnabled(false);
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
			loadedModel = logoDataTransferWrapper.getAccessControlSettings();
			jcbCloudAccess.setSelected(loadedModel.getCloudAccess().isEnabled());
			
			IConnectionSettings connectionSettings = logoDataTransferWrapper.uploadConnectionSettings();
			
			if(connectionSettings.isValid())
			{
				jbtnDeregister.setEnabled(true);
				jtfRegisterStatus.setText(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.registered", "Registered"));
				jtfCloudType.setText(connectionSettings.getCloudType().toString());
				jtfDeviceName.setText(connectionSettings.getDeviceName());
				jtfIoTServer.setText(connectionSettings.getServerName());
				
				//get certificate
  				byte[] cert = logoDataTransferWrapper.uploadCertificate(0, 0, connectionSettings.getCloudType().getCloudCode());
				// The certificate bytes are parsed as X.509, and CSRParameters splits the subject
				// DN string into the registration fields shown in the lower section.
				X509Factory x509 = new X509Factory();
				X509Certificate certificate = (X509Certificate)x509.engineGenerateCertificate(new ByteArrayInputStream(cert));
				CSRParameters csrParameters = CSRParameters.loadFromString(certificate.getSubjectDN().getName());
				// Shows the country code with its display name in the default locale; for example,
				// code DE under an English locale becomes Germany(DE).
				jtfCountry.setText(new Locale("", csrParameters.getCountryName()).getDisplayCountry() + "("+csrParameters.getCountryName()+")");
				jtfState.setText(csrParameters.getStateName());
				jtfOrganization.setText(csrParameters.getOrgName());
				jtfUnitName.setText(csrParameters.getOrgUnitName());
				
				jbtnDeregister.setEnabled(true);
				// Test is offered only when a registration exists and the loaded cloud-access flag
				// is set.
				jbtnTest.setEnabled(jcbCloudAccess.isSelected());
			}
			
			// Web server access overrides everything above: all controls are disabled and the
			// warning is shown, even when a registration was found.
			boolean isWebAccessEnabled = loadedModel.getWebAccess().isEnabled();
			if (isWebAccessEnabled){
				functionDisable();
				webServerWarningPanel.setVisible(true);
			}else{
				webServerWarningPanel.setVisible(false);
			}
			
		} 
		catch (Exception e) 
		{
			// Any failure, including the aborted transfer above, prints the trace, shows a generic
			// load error and disables all controls.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					Language.getString("raster.titlepanel.errorLoading",
							"Error while loading the panel ")
							+ ".\n", "Error", JOptionPane.ERROR_MESSAGE);
			functionDisable();
		}
		finally{
			// The port is closed on every path, including the early return for unsupported
			// hardware.
			if(fDT != null){
				fDT.closePort();
			}
		}
	}

	@Override
	public void storeFieldContents() 
	{
		try
		{
			 fDT = getDataTransfer();
	         if(null != fDT){
	        	 LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
	        	 // Only the cloud channel is replaced, always with true as its second
	        	 // ChannelSetting argument; every other channel keeps what loadedModel holds.
	        	 boolean isColudEnable = jcbCloudAccess.isSelected();
	        	 loadedModel.setCloudAccess( new ChannelSetting(isColudEnable, true));
	  			 logoDataTransferWrapper.setAccessControlSettings(loadedModel);
				// The callable only sleeps two seconds and closes the bar; no transfer takes place
				// inside it.
				LogoProgressBar progressBar =  new LogoProgressBar(Application
						.getInstance().getApplicationSurface().getWindow(), true);
				Callable<Object> callable = new Callable<Object>() 
				{
					@Override
					public DataTransfer call() throws Exception 
					{
						Thread.sleep(2000);
						progressBar.dispose();
						return null;
					}
				};
				progressBar.display(callable);
				// Reading the settings back makes the fields and button states match the device;
				// loadFieldContents obtains and closes its own transfer.
				loadFieldContents();
				checkStart(fDT);
			}	
		} 
		catch (ExceptionAlreadyHandledException e)
		{
			// An aborted transfer counts as already reported, so the method returns quietly.
			return;
		} 
		catch (TransmissionFailedException e)
		{
			new LogoError(null,"error.com.transmissionFailed","Transmission failed.", 0).display();
		}
		finally{
			if(fDT != null){
				fDT.closePort();
			}
		}
	}
	
	private void testConnection()
	{
		try 
		{
			fDT = getDataTransfer();
			if (null == fDT || false == fDT.isTransmissionPossible(this))
			{
				throw new ExceptionAlreadyHandledException();
			}
		}
		catch (ExceptionAlreadyHandledException e1)
		{
			// Unlike loadFieldContents, a refused transfer here reports a transmission failure
			// under the Test Connection title and disables the controls.
			JOptionPane.showMessageDialog(this,
					Language.getString("error.com.transmissionFailed",
							"Transmission failed."),
					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test",
										"Test Connection"), JOptionPane.ERROR_MESSAGE);
			functionDisable();
			return;
		}
		
		LogoProgressBar progressBar =  new LogoProgressBar(Application
				.getInstance().getApplicationSurface().getWindow(), true,
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.connectingToCloud",
						"Connecting to cloud..."));
		Callable<Object> callable = new Callable<Object>() 
		{
			@Override
			public Object call() throws Exception
			{
				try
				{
					Random random = new Random();
					// One random request ID is drawn per test run and sent with every status query
					// in the loop below.
					int requestID = random.nextInt();
					if (false == fDT.isTransmissionPossible(CloudConnectionSettingPanel.this))
					{
						throw new ExceptionAlreadyHandledException();
					}
					LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
					int state = 0;
					// state 1 means the test is still running
					do{
						// Each poll waits three seconds first, so even an immediate answer takes
						// at least that long; polling continues for as long as the device keeps
						// answering 1.
						Thread.sleep(3000);
						state = logoDataTransferWrapper.testCloudConnection(requestID);						
					}while(state == 1);
					return state;
	 			} 
				catch (Exception ex) 
				{
					// Any exception, including an aborted transfer or an interrupted sleep,
					// becomes -1, which the switch below reports as a transmission failure.
					return -1;
				}
				finally
				{
					// The worker closes the port and disposes the bar itself, whatever the
					// outcome.
					if (fDT != null)
					{
						fDT.closePort();
					}
					progressBar.dispose();
				}
			}
		};
		
		progressBar.display(callable);
		
		try
		{
			// The result is cast to int and matched against what call can return: -1 for a
			// failure, otherwise the last polled state other than 1.
			int result = (int) progressBar.getResult();
	         // Only 0 counts as success. States 0x81, 0xC1, 0xE1 and 0xE2 each show their own
	         // message, and any other state shows the unknown-error message. Only -1 also disables
	         // the controls.
	         switch (result) {
	            case -1:{
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("error.com.transmissionFailed", "Transmission failed."),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.ERROR_MESSAGE);
	            	functionDisable();
	               break;
	            }            
	            case 0:
	            {
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testSucceed", "Succeed."),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.INFORMATION_MESSAGE);
	            	break;
	            }
	            case 0x81:
	            {
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testDNSFailed", "DNS server is not accessible. Please check the gateway of BM, make sure the BM is connected to the internet."),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.ERROR_MESSAGE);
	            	break;
	            }
	            case 0xC1:
	            {
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.mqttConFailed", "MQTT connect failed!"),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.ERROR_MESSAGE);
	            	break;
	            }
	            case 0xE1:
	            {
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testCertFailed", "Certificate verify failed. Please check the date & time of BM, make sure it's correct."),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.ERROR_MESSAGE);
	            	break;
	            }
	            case 0xE2:
	            {
	            	JOptionPane.showMessageDialog(this,
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testConTimeOut", "TLS connection is timeout. Please check the internet settings of BM, make sure the BM can connect to the AWS IoT."),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"),
	    					JOptionPane.ERROR_MESSAGE);
	            	break;
	            }
	            default:
	           		JOptionPane.showMessageDialog(this, Language.getString("dialog.logoSetting.online.cloudConnectionSettings.testUnknownFailed", "Test failed because of unknown error"),
	    					Language.getString("dialog.logoSetting.online.cloudConnectionSettings.test", "Test Connection"), JOptionPane.ERROR_MESSAGE);
	           		break;
	         }
		}
		catch (InterruptedException ex)
		{
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
	}
	
	private void registerDevice()
	{
		// The wizard is sized 450 by 500 and receives the current fDT field.
		WizardDialog wd = WizardDialog.createWizardDialog(getWindow(this), true, true);
		wd.setSize(450, 500);
		WizardModel registerThingModel = new RegisterThingModel(fDT);
		wd.setWizardModel(registerThingModel);
		wd.showWizardDialog();
		// The panel reloads after showWizardDialog returns, so a new registration appears in the
		// fields.
		loadFieldContents();
	}
	
	/**
	 * Walks up the parent chain until it reaches a Window and returns null when there is none. For
	 * example, for a button in a panel in a dialog, the recursion climbs twice and returns that
	 * dialog.
	 */
	private Window getWindow(Component component)
	{
		if (component == null)
		{
			return null;
		}
		else if (component instanceof Window)
		{
			return (Window) component;
		}
		else
		{
			return getWindow(component.getParent());
		}
	}	
	
	private void deregisterDevice()
	{
		LogoError dlg = new LogoError(this, "dialog.logosetting.online.cloudConnectionSettings.deregisterWarnning",
											"Are you sure to deregister the cloud connection?",
											2, 2);
		int result = dlg.display();

		// Deregistration goes ahead only when the prompt's display result equals 2; any other
		// result does nothing.
		if (result == 2)
		{
			try
			{
				fDT = getDataTransfer();
				if (null == fDT || false == fDT.isTransmissionPossible(this))
				{
					throw new ExceptionAlreadyHandledException();
				}
				
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				logoDataTransferWrapper.deregisterCloud();
				// The reload shows the unregistered state and disables Deregister and Test once
				// the device no longer reports valid settings.
				loadFieldContents();
			}
			catch (TransmissionFailedException e)
			{
				new LogoError(null,"error.com.transmissionFailed","Transmission failed.", 0).display();
			}
			catch (ExceptionAlreadyHandledException e) 
			{
			}
			finally
			{
				if (fDT != null) 
				{
					fDT.closePort();
				}
			}
		}
	}	
	
	@Override
	public boolean functionDisable() 
	{
		// Disables every interactive control, leaving the read-only fields as they are; it always
		// returns true.
		jbtnRegister.setEnabled(false);
		jbtnDeregister.setEnabled(false);
		jbtnTest.setEnabled(false);
		jbtnApplyCloudAccess.setEnabled(false);
		jcbCloudAccess.setEnabled(false);
		return true;
	}
	
	@Override
	public boolean functionEnable() 
	{
		// Re-enables every control; loadFieldContents then narrows Deregister and Test itself.
		jbtnRegister.setEnabled(true);
		jbtnDeregister.setEnabled(true);
		jbtnTest.setEnabled(true);
		jbtnApplyCloudAccess.setEnabled(true);
		jcbCloudAccess.setEnabled(true);
		return true;
	}
	
	/**
	 * Non-editable display fields, each with a raster length of 11; the int constructor also
	 * passes a column count to the base field.
	 */
	private class JReadOnlyTextField extends LengthRestrictedJTextField
	{
		private static final long serialVersionUID = 1L;

		public JReadOnlyTextField()
		{
			setEditable(false);
			setRasterLength(11);
		}
		
		public JReadOnlyTextField(int nrOfColumns)
		{
			super(nrOfColumns);
			setEditable(false);
			setRasterLength(11);
		}
	}

	private class RasterJLabel extends JLabel
	{
		private static final long serialVersionUID = 1L;

		public RasterJLabel(String text)
		{
			super(text);
			// Fixes labels at six rasters minus two pixels wide, so the label columns of all three
			// sections line up.
			setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 6) - 2,RasterConstants.LABEL_HEIGHT));
		}
	}
	
	@Override
	public String getTitle() {
		return Language.getString("dialog.logoSetting.online.cloudConnectionSettings","Cloud Connection Settings");
	}
	public String toString() 
	{
		// Returning the localized title lets the panel show that title wherever it is rendered as
		// text.
		return getTitle();
	}
	
	/**
	 * Dialog content shown while cloud access is being enabled; the user's security choice reaches
	 * applyChanges as an int.
	 */
	private class CloudConSecurityProtectionPanel extends AbstractSecurityProtectionPanel
	{		
		public CloudConSecurityProtectionPanel(DataInputPanel parent) 
		{
			super(parent);
		}

		@Override
		public void applyChanges(int securitySelection) 
		{
			// Finds the enclosing SplittedDlg by walking the ancestors and closes it before
			// storing.
			SplittedDlg dlg = (SplittedDlg) SwingUtilities.getAncestorOfClass(SplittedDlg.class, CloudConSecurityProtectionPanel.this);
			dlg.close();
			// Selection 0 turns S7, Modbus and TDE access fully off in loadedModel; any other
			// selection leaves those channels as loaded.
			if(0 == securitySelection )
			{
				loadedModel
				.setS7Access(new ChannelSetting(false, false));
				loadedModel
						.setModbusAccess(new ChannelSetting(false, false));
				loadedModel
						.setTDEAccess(new ChannelSetting(false, false));
			}
			// With the outer panel as parent, as passed at construction, this sends loadedModel
			// with the cloud flag taken from the checkbox.
			parent.storeFieldContents();
		}
	}
}
