/*
 * Settings page that reads and writes a LOGO! device's operating mode, normal or slave, over a
 * data transfer opened for each operation. loadFieldContents opens a transfer and checks network
 * support, then enables or disables the controls. For Logo8 hardware it also reads the
 * master/slave state into the nested SetSlaveModePanel. The Apply button runs checkChanged, then
 * checkFieldContents, then storeFieldContents; the store step checks the master/slave password and
 * writes the mode and master IP. A destination IP panel is built hidden and disabled; its address
 * is filled from fSocketIpAddr and compared against the master IP during validation. fSlavePanel
 * and fApplyButton are created while the content panel is built in the constructor, and
 * functionEnable, functionDisable and the checks use them directly.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SlaveModeConfigurePanel extends AbstractOnlineSettingPanel {
	
	private static final long serialVersionUID = 1L;
	
	private SelectIPAddressPanel fSelectPanel;
	private LogoSettingTitlePanel fFramePanel;
	private LogoSettingTitlePanel fSlaveWrapPanel;
	private SetSlaveModePanel fSlavePanel;
	private JPanel fSlaveSettingPanel;
	private WarningPanel slaveWaringPanel = null;
	
	public SlaveModeConfigurePanel(String cType, String ip, String msk) {
		super(cType, ip, msk);
		initComponents();
		// The destination IP panel is also hidden when it is built, so disabling it here leaves it
		// as a reference value only, not user input.
		Util.setEnabledRecursive(getSelectPanel(), false);
	}
	
	private void initComponents() {
		setName(Language.getString("extra.slaveSetting",
				"Configure Normal/Slave Mode..."));
		add(getContentPanel());
	}

	private Component getContentPanel() {
		VerticalRasterPanel content = new VerticalRasterPanel();
		content.add(getSelectPanel());
		
		content.add(getSlaveWrapPanel());

		return content;
	}
	
	/**
	 * fFramePanel is the guard; fSelectPanel is created together with it, so both exist after the
	 * first call.
	 */
	private LogoSettingTitlePanel getSelectPanel() {
		if (fFramePanel == null) {
			fFramePanel = new LogoSettingTitlePanel(
					"extra.ipConfigure.destinationIP",
					"Destination IP Address", true);

			fSelectPanel = new SelectIPAddressPanel();
			fFramePanel.add(fSelectPanel);
			fFramePanel.setVisible(false);
		}

		return fFramePanel;
	}
	
	/**
	 * Creates fSlavePanel and fApplyButton. Both are read directly by functionEnable,
	 * functionDisable and checkFieldContents, so this must run before any of them.
	 */
	private JPanel getSlavePanel() {
		if (fSlaveSettingPanel == null) {
			fSlaveSettingPanel = new VerticalRasterPanel();
			
			fSlavePanel = new SetSlaveModePanel();
			fSlaveSettingPanel.add(fSlavePanel);
			
			fApplyButton = new JButton(
					Language.getString("dialog.okCancelPanel.apply2", "Apply"));
			fApplyButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));
			
			fApplyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The && short-circuits: validation and its error dialogs run only when
					// checkChanged reports a change, and storing happens only when validation
					// passes.
					if (checkChanged() && checkFieldContents()) {
						storeFieldContents();
					}
				}
			});
			
			HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
			btnPanel.addHorizontalRasterGaps(9);
			btnPanel.add(fApplyButton);
			
			fSlaveSettingPanel.add(btnPanel);
			((VerticalRasterPanel) fSlaveSettingPanel).addVerticalRasterGap();
			
			slaveWaringPanel = new WarningPanel(
					Language.getString("panel.logoSetting.online.operatingmode.security.warning",
							"Change to slave mode will enable unsecure port 102 and 502-510."),
					new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 2));
			fSlaveSettingPanel.add(slaveWaringPanel);
		}
		
		return fSlaveSettingPanel;
	}
	
	private LogoSettingTitlePanel getSlaveWrapPanel() {
		if (fSlaveWrapPanel == null) {
			fSlaveWrapPanel = new LogoSettingTitlePanel(
					"dialog.logoSetting.online.operMode", "Operating mode", true);
			
			HorizontalRasterPanel content = new HorizontalRasterPanel();
			content.addHorizontalRasterGap();
			content.add(getSlavePanel());
			
			fSlaveWrapPanel.getContentPane().add(content);
		}
		return fSlaveWrapPanel;
	}
	
	public String toString() {
		return Language.getStringNoTilde("dialog.logoSetting.online.operMode",
				 "Operating mode");
	}

	public void loadFieldContents() throws ProgramException {
		try {
			// Every exception, including the one thrown when no transfer is available, is caught
			// below, so the port cleanup and the IP fill still run.
			fDT = getDataTransfer();

			if (null == fDT) {
				functionDisable();
				throw new ExceptionAlreadyHandledException();
			}
			
			Hardware hw = fDT.getHardware();
			
			// Without network support the controls are disabled and an error is shown. Hardware
			// with network support that is not Logo8 gets enabled controls without reading the
			// device's current state.
			if(!hw.supports("supportNetwork")) {
				functionDisable();
				new LogoError(
					null, 
					"extra.ipConfigure.doNotSupportNetworkFunction", //$NON-NLS-1$
					"The connected BM does not support network function.", //$NON-NLS-1$
					2, LogoError.OK).display();
			} else {
				functionEnable();
				// read master/slave state
				if (hw instanceof Logo8) {
					readMSState(fDT);
				}
			}
		} catch (Exception e) {

		} finally {
			// The port is closed and fDT cleared on success and failure alike, so every load opens
			// a fresh transfer.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
		
		// Runs even when loading failed, so the destination address still appears when a socket
		// address is known.
		if (!Util.isEmptyString(fSocketIpAddr)) {
			fSelectPanel.setIPAddress(fSocketIpAddr);
		}
	}
	
	private void readMSState(DataTransfer dt) throws Exception {
		//msState[0] - Master/Slave state
		//msState[1~4] - Master/Slave IP if set
		//msState[0]: 0 - Normal mode; 1 - Slave mode
		int[] msState = ((TcpLogo8DataTransfer) dt).readMSState();
		// State values other than 0 and 1 leave the radio selection as it was.
		if (msState[0] == 0) {
			fSlavePanel.getNormalModeButton().setSelected(true);
		} else if (msState[0] == 1) {
			// Elements 1 to 4 are joined with dots in order; for example {1, a, b, c, d} gives
			// "a.b.c.d".
			String ip = "" + msState[1] + "." + msState[2] + "." + msState[3]
					+ "." + msState[4];
			// Selecting the slave button fires its item listener, which enables the master IP
			// field before the address is written into it.
			fSlavePanel.getSlaveModeButton().setSelected(true);
			fSlavePanel.getMasterIP().setIP(ip);
		}
	}

	public boolean checkFieldContents() {
		
		//If Settings panel check failed, IP panel shouldn't be checked again.
		if (!fSlavePanel.checkFieldContents()) {
			return false;
		}
		
		// Serial and DynDNS connections skip the IP check.
		if (!this.fConnectionType.equals("SerialPortType")	&& !this.fConnectionType.equals("DynDNSType")) {
			if (!fSelectPanel.checkFieldContents()) {
				return false;
			}
		}
		
		// Addresses are compared as strings, so the master IP is rejected as equal to the
		// destination only when the text matches exactly.
		if (fSlavePanel.isSlaveMode() && fSlavePanel.getIPAddress().equals(fSelectPanel.getIPAddress())) {
			new LogoError(null,
					"tool.ipConfigurePanel.masterIPCantSelf", //$NON-NLS-1$
					"Master IP address can't be same as target local address.", //$NON-NLS-1$
					2, LogoError.OK).display();
			return false;
		}

		return true;
	}

	/**
	 * An ExceptionAlreadyHandledException ends the write silently; any other failure shows an error.
	 * The port is always closed and fDT cleared afterwards.
	 */
	public void storeFieldContents() {
		try {
			// Each store opens its own transfer; the finally block closes it.
			fDT = getDataTransfer();
			
			if (null == fDT || fDT.isTransmissionPossible((JComponent) getParent()) == false) {
				throw new ExceptionAlreadyHandledException();
			}
			
			Hardware hardware = fDT.getHardware();
			
			if (!hardware.supports("supportNetwork")) {
				new LogoError(
					null, 
					"extra.ipConfigure.doNotSupportNetworkFunction", //$NON-NLS-1$
					"The connected BM does not support network function.", //$NON-NLS-1$
					2, LogoError.OK).display();
			}
		
			// write set master/slave mode		
			((Logo7) hardware).checkMasterSlavePassword(fDT);
			// The device receives 1 for slave mode and 0 for normal mode, together with the master
			// IP text from the field.
			int slaveByte = fSlavePanel.isSlaveMode()?1:0;
			((Logo7) hardware).setMasterSlave(fDT, slaveByte, fSlavePanel.getIPAddress());
			//clear compatibility authorization
			if (hardware instanceof Logo8Update2 && fDT instanceof HttpDataTransfer) {
				((HttpDataTransfer) fDT).clearConnAuthorization();
			}
		} catch (ExceptionAlreadyHandledException e) {
		} catch (Exception e) {
			// Any failure after the checks, including the password check, ends with this warning;
			// the mode may not have been written.
			new LogoError(null, "tool.ipConfigurePanel.setOperModeFailed", "The operating mode could not be set.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}   	
	}
	
	/**
	 * Two mutually exclusive radio buttons, normal and slave, plus a master IP field that is
	 * editable only while slave is selected.
	 */
	public static class SetSlaveModePanel extends VerticalRasterPanel {

		private static final long serialVersionUID = 1L;

		private JRadioButton fNormalModeButton;
		private JRadioButton fSlaveModeButton;
		private IPAddressJTextField fMasterIP;
		private String slaveModeString = Language.getString("tool.ipConfigurePanel.slaveMode", "Slave mode");
		private String masterModeString = Language.getString("tool.ipConfigurePanel.masterMode", "Normal mode");

		public SetSlaveModePanel() {

			initComponents();

		}
		
		private void initComponents() {
			
			fNormalModeButton = new JRadioButton(masterModeString);
			// Normal mode is the default selection, which is why the master IP field starts
			// disabled below.
			fNormalModeButton.setSelected(true);
			fNormalModeButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.JRADIO_BUTTON_HIEGHT));

			fSlaveModeButton = new JRadioButton(slaveModeString);
			fSlaveModeButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 5,
					RasterConstants.JRADIO_BUTTON_HIEGHT));
			// Fires on both selection and deselection, so switching to normal mode disables the
			// master IP field again.
			fSlaveModeButton.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					fMasterIP.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			
			JLabel label_masterip = new JLabel(Language.getString("tool.ipConfigurePanel.masterIP", "Master IP"));
			label_masterip.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 - 2, RasterConstants.LABEL_HEIGHT));
			fMasterIP = new IPAddressJTextField();
			fMasterIP.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.JTEXT_FIELD_HEIGHT));
			
			fMasterIP.setEnabled(false);
			
			ButtonGroup group = new ButtonGroup();
			group.add(fNormalModeButton);
			group.add(fSlaveModeButton);
			
			this.add(fNormalModeButton);
			this.add(fSlaveModeButton);
			
			HorizontalRasterPanel rrp_masterip = new HorizontalRasterPanel();
			rrp_masterip.add(label_masterip);
			rrp_masterip.add(fMasterIP);
			this.add(rrp_masterip);
			this.addVerticalRasterGap();
		}

		public boolean isSlaveMode() {
			return fSlaveModeButton.isSelected();
		}
		
		public String getIPAddress() {
			return fMasterIP.getIP();
		}

		public boolean checkFieldContents() {
			// The master IP is validated only in slave mode; in normal mode any text in the field
			// is accepted.
			if (fSlaveModeButton.isSelected() && !IPAddressJTextField.isIPAddressLegal(fMasterIP.getIP())) {
				new LogoError(
					null,
					"tool.ipConfigurePanel.incorrectMasterIP", //$NON-NLS-1$
					"Please enter a valid master IP address.", //$NON-NLS-1$
					2, LogoError.OK).display();
				return false;
			}
			return true;
		}

		public JRadioButton getNormalModeButton() {
			return fNormalModeButton;
		}

		public JRadioButton getSlaveModeButton() {
			return fSlaveModeButton;
		}

		public IPAddressJTextField getMasterIP() {
			return fMasterIP;
		}
	}

	public boolean functionDisable(){
		// The nested panel's private fields are reachable here because it is a nested class.
		// Disabling clears the master IP text, so a later readMSState must supply it again.
		fSlavePanel.fMasterIP.setIP("");
		fSlavePanel.fMasterIP.setEnabled(false);
		fSlavePanel.fNormalModeButton.setEnabled(false);
		fSlavePanel.fSlaveModeButton.setEnabled(false);
		fApplyButton.setEnabled(false);
		return true;
	}
	
	public boolean functionEnable(){
		fSlavePanel.fNormalModeButton.setEnabled(true);
		fSlavePanel.fSlaveModeButton.setEnabled(true);
		// The master IP field is re-enabled only when slave mode is selected, matching the item
		// listener's rule.
		fSlavePanel.fMasterIP.setEnabled(fSlavePanel.fSlaveModeButton.isSelected());
		fApplyButton.setEnabled(true);
		return true;
	}
}
