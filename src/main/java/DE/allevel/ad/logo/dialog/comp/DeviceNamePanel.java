/*
 * Lays out one raster row with a localised "Device Name:" label and a length-limited name field.
 * Callers read and set the name through it, and checkFieldContents rejects a blank name with a
 * warning dialog.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DeviceNamePanel extends HorizontalRasterPanel {
	private DeviceNameTextField deviceNameTextField;
	
	public DeviceNamePanel(boolean isEditable) {
		String labelStr = Language.getString("dialog.logoSetting.online.lable.devicename", "Device Name:");
		JLabel deviceNameLabel = new JLabel(labelStr);
		deviceNameLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));
		add(deviceNameLabel);
		deviceNameTextField = new DeviceNameTextField();
		deviceNameTextField.setColumns(20);
		deviceNameTextField.setRasterLength(8);
		deviceNameTextField.setEditable(isEditable);
		add(deviceNameTextField);
	}

	public String getDeviceName(){
		// Leading and trailing spaces are removed, matching the blank check in checkFieldContents.
		return deviceNameTextField.getText().trim();
	}
	
	public void setDeviceName(String deviceName){
		deviceNameTextField.setText(deviceName);
	}
	
	/**
	 * Only the text field is enabled or disabled; the label and the panel's own enabled state are
	 * untouched because super.setEnabled is not called.
	 */
	public void setEnabled(boolean enabled){
		deviceNameTextField.setEnabled(enabled);
	}
	
	/**
	 * Check the devicename, if it's empty, show error message
	 * 
	 * @return true if the device name is not empty
	 */
	public boolean checkFieldContents() {
		boolean result = true;
		// A name made only of spaces counts as empty; the warning is shown with no parent
		// component.
		if (deviceNameTextField.getText().trim().equals("")) {
			new LogoError(null, "online.ipConfigurePanel.wrong.devicename", "Please enter not null character.",
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			result = false;
		} 
		return result;
	}

}
