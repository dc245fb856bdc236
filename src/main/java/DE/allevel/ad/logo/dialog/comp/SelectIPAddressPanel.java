/*
 * Shows an IP address field with a Select button that opens the TCP settings panel in an OK/Cancel
 * dialog. An IP field and a mask field are filled from the LOGOIpAddress and LOGOMaskAddress
 * properties at start. They are filled again after the dialog closes with OK, so they show
 * whatever those properties then hold. Callers read the values through the getters and call
 * checkFieldContents before using them.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterRowPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class SelectIPAddressPanel extends RasterRowPanel {
	private static final long serialVersionUID = 1L;
	private IPAddressJTextField fIPAddress;
	private IPAddressJTextField fMskAddress;
	private JButton fSelectButton;

	public SelectIPAddressPanel() {
		super();
		initComponents();
	}

	private void initComponents() {
		fIPAddress = new IPAddressJTextField();
		fMskAddress = new IPAddressJTextField();
		// Lets the mask's first segment go up to 255, as in 255.255.255.0.
		fMskAddress.setMaxFirstSegmentValue(255);

		// The defaults apply when the property is unset.
		fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1"));
		fMskAddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));

		fSelectButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));
		fSelectButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT));

		fSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TCPSettingPanel tcpSetPanel = new TCPSettingPanel();
				// The copy-to-SD-card checkbox is hidden in this dialog.
				tcpSetPanel.getCopyToSDCardChx().setVisible(false);
				tcpSetPanel.setTablePanelSize(new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 10));

				// 3: OK and Cancel buttons
				SplittedDlg dlg = SplittedDlg.create(null, tcpSetPanel, ControlPanel.OK_CANCEL);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();
				// Cancel or closing the dialog leaves both fields unchanged.
				if (dlg.getControlPanel().getResult() != ControlPanel.OK) {
					return;
				}
				// Re-reads the properties rather than anything returned by the settings panel.
				fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1"));
				fMskAddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));
			}
		});

		this.add(fIPAddress);
		this.addHorizontalRasterGap();
		this.add(fSelectButton);

		updateUI();
	}

	public String getIPAddress() {
		return fIPAddress.getIP();
	}

	public void setIPAddress(String ip) {
		// Writes the raw text through setText, whereas setMskAddress goes through setIP.
		fIPAddress.setText(ip);
	}

	public String getMskAddress() {
		return fMskAddress.getIP();
	}

	public void setMskAddress(String msk) {
		fMskAddress.setIP(msk);
	}

	/**
	 * Checks only the IP field: on an illegal address it shows a warning dialog and returns false;
	 * the mask is not checked.
	 */
	public boolean checkFieldContents() {
		if (!IPAddressJTextField.isIPAddressLegal(fIPAddress.getIP())) {
			new LogoError(null, "extra.ipConfigure.invalidDestination", "Please enter a valid destination IP address.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		return true;
	}
}
