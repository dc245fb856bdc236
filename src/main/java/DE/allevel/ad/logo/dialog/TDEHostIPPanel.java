/*
 * Reads and assigns the host IP of a TDE device. initComponents builds one row with the host IP
 * field and an address book button, plus an Apply button below it. availableHostIPList is shared
 * by three methods. loadFieldContents fills it and the field from the device, the address book
 * dialog can replace it, and storeFieldContents sends it back together with the field text. Apply
 * runs checkChanged, then checkFieldContents, then storeFieldContents, each only if the one before
 * succeeded. The enable and disable hooks do nothing here.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.HostIPSetting;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TDEHostIPPanel extends AbstractOnlineSettingPanel {
	private IPAddressJTextField itfHostIP;
	/**
	 * Stays null until a load or the address book sets it, so a store before either sends a null
	 * list.
	 */
	private ArrayList<String> availableHostIPList;
	
	public TDEHostIPPanel(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.TDE);

		initComponents();
	}

	private void initComponents() {
		this.setLayout(new BorderLayout(0, 0));
		
		// Basic Information Panel
		LogoSettingTitlePanel basicInfoPanel = 
				new LogoSettingTitlePanel("dialog.logoSetting.offline.general.hostipsetting", "Host IP settings", true);
		
		HorizontalRasterPanel panel_labels = new HorizontalRasterPanel();	
		JLabel label_ipaddress = new JLabel(Language.getString("ethernet.tcpSettingPanel.columnHostIPAddress", "Host IP Address") + ":");
		label_ipaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.LABEL_HEIGHT));
		panel_labels.add(label_ipaddress);

		itfHostIP = new IPAddressJTextField();
		itfHostIP.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		panel_labels.add(itfHostIP);
		
		JButton btnAddressBook = new JButton(Language.getString("panel.eth.transfer.addressbook",
				"Address book"));
		btnAddressBook.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
		btnAddressBook.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is seeded with the current list and the text in the host IP field.
				IPSettingViewPanel panel = new IPSettingViewPanel(availableHostIPList, itfHostIP.getText());
				panel.setTablePanelSize(new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 10));
				SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();
				// Only OK replaces the field text and the list; Cancel leaves both unchanged.
				if (dlg.getControlPanel().getResult() == ControlPanel.OK) {
					itfHostIP.setText(panel.getSelectedIPString());
					availableHostIPList = panel.getIPList();
				}
			}
		});
		
		HorizontalRasterPanel containerPanel = new HorizontalRasterPanel();
		containerPanel.add(panel_labels);
		containerPanel.addHorizontalRasterGap();		
		containerPanel.add(btnAddressBook);
		basicInfoPanel.getContentPane().add(containerPanel);

		// apply button
		fApplyButton = new JButton(
				Language.getString("dialog.okCancelPanel.apply2", "Apply"));
		// Four raster units plus one pixel wide.
		fApplyButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 + 1, RasterConstants.BUTTON_HEIGHT));
		fApplyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkChanged()) {
					if (checkFieldContents()) {
						storeFieldContents();
					}
				}
			}
		});

		HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
		// Nine raster gaps place the Apply button at the right-hand end of its row.
		btnPanel.addHorizontalRasterGaps(9);
		btnPanel.add(fApplyButton);

		// add all panels
		VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
		verticalPanel.add(basicInfoPanel);
		verticalPanel.add(btnPanel);

		this.add(verticalPanel);
		// Refreshes the panel's look after all children are added.
		updateUI();
	}
	
	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
			if (fDT != null) {
				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
				// Field and list are both taken from the one HostIPSetting the device returns.
				HostIPSetting hostIPSetting = wrapper.getHostIPSetting();
				this.itfHostIP.setText(hostIPSetting.getHostIP());
				this.availableHostIPList = hostIPSetting.getAvailableHostIPList();
			}
			// Reached whether or not a transfer was available, but this class's functionEnable has
			// no effect.
			functionEnable();
		} catch (ExceptionAlreadyHandledException e) {
			throw new ProgramException();
		} catch (TransmissionFailedException ex) {
			throw new ProgramException();
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	
	@Override
	public boolean checkFieldContents() {
		// Shows a warning and returns false, which stops Apply before any transfer.
		if(!IPAddressJTextField.isIPAddressLegal(this.itfHostIP.getIP())) {
			new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		return true;
	}

	@Override
	public void storeFieldContents() {
		try {
			fDT = getDataTransfer();
			if(fDT != null) {
				// Builds a fresh setting from the shared list and the raw field text each time, so
				// address book edits reach the device with the IP.
				HostIPSetting hostIPSetting = new HostIPSetting();
				hostIPSetting.setAvailableHostIPList(availableHostIPList);
				hostIPSetting.setHostIP(this.itfHostIP.getText());
				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDT);
				wrapper.setHostIPSetting(hostIPSetting);
			}
			// A failed transfer shows an error message; an already handled failure shows none.
			// The port is closed in the finally in every case.
			functionEnable();
		}catch (TransmissionFailedException e) {
			new LogoError(null, "dialog.logoSetting.online.transferFailed", "The host IP setting could not be transferred to the device.", JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
		}catch (ExceptionAlreadyHandledException e){
			// Only prints the trace, so the user sees no message for this case.
			e.printStackTrace();
		}finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}

	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.logoSetting.online.hostip", "Assign Host IP");
	}
	
	@Override
	public String toString() {return getTitle();}

	/**
	 * Both hooks return false and change no components, so the calls in load and store leave the
	 * panel as it is.
	 */
	@Override
	public boolean functionDisable() {
		return false;
	}
	
	@Override
	public boolean functionEnable() {
		return false;
	}

	@Override
	public String getHelpIdString() {
		return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
	}
}
