/*
 * A Swing panel that collects an IP address, a subnet mask and a gateway in three text fields
 * beside a right-aligned label column, with an optional Select button that opens a dialog of TCP
 * settings and copies the chosen entry into the fields. setIPConfig and getIPConfig move values
 * between the fields and a TCPSettingPanel.IPConfig. checkFieldContents validates the fields and
 * warns about the first problem it finds. The IP and mask combination check runs only after
 * setCheckSubnetMaskEnabled(true) has been called.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.SubnetMaskJTextField;
import DE.allevel.ad.logo.util.IpUtil;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class InputIPAddressPanel extends HorizontalRasterPanel {

	private static final long serialVersionUID = 1L;

	private IPAddressJTextField fIPAddressJTextField;

	/**
	 * Declared with the general field type but always holds a SubnetMaskJTextField, created in
	 * initComponents.
	 */
	private IPAddressJTextField fSubnetMaskJTextField;

	private IPAddressJTextField fGatewayJTextField;

	/**
	 * Stays null when the panel is built with selectButtonVisible false, because initButtonPanel
	 * only runs when that flag is true.
	 */
	private JButton fSelectConfigButton;

	/**
	 * Starts false, so checkFieldContents skips the IP and mask combination check unless the
	 * setter turns it on.
	 */
	private boolean fCheckSubnetMaskEnabled;

	public IPAddressJTextField getfIPAddressJTextField() {
		return fIPAddressJTextField;
	}

	public IPAddressJTextField getfSubnetMaskJTextField() {
		return fSubnetMaskJTextField;
	}

	public IPAddressJTextField getfGatewayJTextField() {
		return fGatewayJTextField;
	}

	/**
	 * Creates a new instance of InputIPAddressPanel
	 * 
	 * @param selectButtonVisible
	 *            boolean
	 */
	public InputIPAddressPanel(boolean selectButtonVisible) {
		initComponents(selectButtonVisible);
	}

	/**
	 * Delegates first so that the IP field exists before its loopback flag is set. The flag
	 * applies to the IP field only, not to the gateway field.
	 */
	public InputIPAddressPanel(boolean selectButtonVisible, boolean lookBackAddressAccepted) {
		this(selectButtonVisible);
		fIPAddressJTextField.setLoopBackAddrAccepted(lookBackAddressAccepted);
	}

	private void initComponents(boolean selectButtonVisible) {
		VerticalRightRasterPanel panel_labels = new VerticalRightRasterPanel();
		JLabel label_ipaddress = new JLabel(Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address") + ":");
		label_ipaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));
		JLabel label_maskaddress = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.subnetMask", "Subnet Mask:"));
		label_maskaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));
		JLabel label_gatewaddress = new JLabel(Language.getString("ethernet.ethernetConfigurePanel.gatewayMask", "Gateway:"));
		label_gatewaddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));
		panel_labels.add(label_ipaddress);
		panel_labels.add(label_maskaddress);
		panel_labels.add(label_gatewaddress);
		this.add(panel_labels);

		VerticalRasterPanel panel_inputs = new VerticalRasterPanel();
		fIPAddressJTextField = new IPAddressJTextField();
		fIPAddressJTextField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		fSubnetMaskJTextField = new SubnetMaskJTextField();
		fSubnetMaskJTextField.setMaxFirstSegmentValue(255);
		fSubnetMaskJTextField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		fGatewayJTextField = new IPAddressJTextField();
		fGatewayJTextField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
		panel_inputs.add(fIPAddressJTextField);
		panel_inputs.add(fSubnetMaskJTextField);
		panel_inputs.add(fGatewayJTextField);
		this.add(panel_inputs);

		// Without the button, neither the gap nor the button column is added, so the layout has
		// only the label and input columns.
		if (selectButtonVisible) {
			this.addHorizontalRasterGaps(1);
			this.add(initButtonPanel(selectButtonVisible));
		}
		updateUI();
	}

	private VerticalRightRasterPanel initButtonPanel(boolean selectButtonVisible) {
		VerticalRightRasterPanel panel_selects = new VerticalRightRasterPanel();
		fSelectConfigButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));
		fSelectConfigButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT));
		panel_selects.add(fSelectConfigButton);
		this.add(panel_selects);

		fSelectConfigButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new settings panel is built on each click, so no selection carries over from
				// an earlier dialog. Its SD card checkbox is hidden because it has no use here.
				TCPSettingPanel panel = new TCPSettingPanel();
				panel.getCopyToSDCardChx().setVisible(false);
				panel.setTablePanelSize(new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 10));

				SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
				dlg.show();

				// only take over the selection when the dialog was confirmed
				if (dlg.getControlPanel().getResult() != ControlPanel.OK) {
					return;
				}
				// On confirmation, all three fields are overwritten with the selected entry,
				// including a gateway that may be empty.
				TCPSettingPanel.IPConfig config = panel.getSelectedIPConfig();
				fIPAddressJTextField.setIP(config.ip);
				fSubnetMaskJTextField.setIP(config.mask);
				fGatewayJTextField.setIP(config.gateway);
			}
		});

		fSelectConfigButton.setVisible(selectButtonVisible);
		return panel_selects;
	}

	/**
	 * A null config leaves the current field contents unchanged.
	 */
	public void setIPConfig(TCPSettingPanel.IPConfig config) {
		if (config != null) {
			fIPAddressJTextField.setIP(config.ip);
			fSubnetMaskJTextField.setIP(config.mask);
			fGatewayJTextField.setIP(config.gateway);
		}
	}

	/**
	 * Builds a new config on each call from the raw field text. The values are not trimmed or
	 * validated, so call checkFieldContents first if valid values are needed.
	 */
	public TCPSettingPanel.IPConfig getIPConfig() {
		TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
		config.ip = fIPAddressJTextField.getIP();
		config.mask = fSubnetMaskJTextField.getIP();
		config.gateway = fGatewayJTextField.getIP();
		return config;
	}

	/**
	 * Checks the content of the panel for faulty or illegal values. If any
	 * errors are found a dialog with the first error found is shown to the
	 * user.
	 * 
	 * @return <code>true</code> if the content of the input fields is ok;
	 *         <code>false</code> otherwise.
	 */
	public boolean checkFieldContents() {
		// The checks run in a fixed order: IP, then mask, then gateway, then the combination. Only
		// the first failure is reported, with one warning dialog, and the method returns at once.
		if (!IPAddressJTextField.isIPAddressLegal(fIPAddressJTextField.getIP())) {
			new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		if (!SubnetMaskJTextField.isSubnetLegal(fSubnetMaskJTextField.getIP())) {
			new LogoError(null, "panel.ip.msg.invalidSubnetMask", "The subnet mask is not valid. Check the value to make sure it was entered correctly.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		// The gateway is optional. An empty string, or a field that shows only its dot separators,
		// skips validation. For example "   .   .   .   " passes, while "10.0.0" is checked and
		// rejected if illegal.
		if (!Util.isEmptyString(fGatewayJTextField.getIP()) && !fGatewayJTextField.getIP().equals("   .   .   .   ")) {
			if (!IPAddressJTextField.isIPAddressLegal(fGatewayJTextField.getIP())) {
				new LogoError(null, "ethernet.ethernetConfigurePanel.wrongGateway", "Please enter a valid gateway.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		if (fCheckSubnetMaskEnabled) {
			// Only this check trims the values. The checks above pass the raw field text.
			if (!IpUtil.checkIpAndMaskCombination(fIPAddressJTextField.getIP().trim(), fSubnetMaskJTextField.getIP().trim())) {
				new LogoError(null, "panel.ip.msg.invalidIpMaskComb", "The combination of IP address and subnet mask is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
		}
		return true;
	}

	/**
	 * Set whether the combination of IP address and subnet mask is checked.
	 * 
	 * @param checkSubnetMaskEnabled
	 *            the checkSubnetMaskEnabled to set
	 */
	public void setCheckSubnetMaskEnabled(boolean checkSubnetMaskEnabled) {
		// Takes effect at the next call to checkFieldContents. The field values are not rechecked
		// here.
		fCheckSubnetMaskEnabled = checkSubnetMaskEnabled;
	}
}
