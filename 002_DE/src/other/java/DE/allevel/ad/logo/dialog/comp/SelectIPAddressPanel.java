package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterRowPanel;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Panel used for inputting IP address for device. It includes a text field with dot format and a 'Select' button.<br>
 * When click the 'select' button, a dialog with tables will show which is used for selecting IP address.
 * 
 *
 */
public class SelectIPAddressPanel extends RasterRowPanel
{

	private static final long serialVersionUID = 1L;

	private IPAddressJTextField fIPAddress;

	private IPAddressJTextField fMskAddress;

	private JButton fSelectButton;

	public SelectIPAddressPanel()
	{
		initComponents();
	}

	private void initComponents()
	{
		fIPAddress = new IPAddressJTextField();
		fMskAddress = new IPAddressJTextField();
		fMskAddress.setMaxFirstSegmentValue(255); // subnetmask first segment is maximal 255

		// Initial values are read from LogoProperties, falling back to the given defaults.
		fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1"));
		fMskAddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));

		fSelectButton = new JButton(Language.getString("tool.ipConfigurePanel.Select", "Select"));

		fSelectButton.setPreferredSize(new Dimension(72, 20));

		// When the select button is clicked, the TCP setting dialog is shown and the chosen IP address and
		// subnet mask are taken over.
		fSelectButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// tcp setting
				TCPSettingPanel tcpSetPanel = new TCPSettingPanel();
				// The SD card option is not offered when selecting an address from here.
				tcpSetPanel.getCopyToSDCardChx().setVisible(false);
				tcpSetPanel.setTablePanelSize(new Dimension(410, 117));

				SplittedDlg dlg = SplittedDlg.create(null, tcpSetPanel, 3);
				dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));

				dlg.show();
				// Only a result of 1 takes over values; any other result leaves both fields
				// unchanged.
				if (dlg.getControlPanel().getResult() != 1)
				{
					return;
				}

				// The values are read again from LogoProperties, not from the dialog, so only what
				// the dialog stored there appears.
				fIPAddress.setIP(LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1"));
				fMskAddress.setIP(LogoProperties.instance().getProperty("LOGOMaskAddress", "255.255.255.0"));
			}
		});

		// we add all subcomponents
		add(fIPAddress);

		// delta separation gap
		addHorizontalRasterGap();

		add(fSelectButton);

		updateUI();
	}

	public String getIPAddress()
	{
		return fIPAddress.getIP();
	}

	public void setIPAddress(String ip)
	{
		fIPAddress.setText(ip);
	}

	public String getMskAddress()
	{
		return fMskAddress.getIP();
	}

	public void setMskAddress(String msk)
	{
		fMskAddress.setIP(msk);
	}

	/**
	 * Only the IP address is checked. An invalid one shows a warning and returns false.
	 */
	public boolean checkFieldContents()
	{
		// check destination IP address
		if (!IPAddressJTextField.isIPAddressLegal(fIPAddress.getIP()))
		{
			new LogoError(null, "extra.ipConfigure.invalidDestination", "Please enter a valid destination IP address.", JOptionPane.WARNING_MESSAGE, 0)
					.display();
			return false;
		}

		return true;
	}
}
