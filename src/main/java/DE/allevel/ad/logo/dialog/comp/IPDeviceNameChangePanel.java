/*
 * Shows a titled group of mutually exclusive radio buttons for choosing whether to overwrite a
 * device's IP address, its device name, or both, and reports the choice as a ChangeIPDeviceName
 * value. The two constructor flags decide which buttons exist; initComponents builds, groups, lays
 * out and preselects only those buttons, and getResult later reads the selection back. A button
 * whose flag is off stays null, so every later access to it is null-guarded or behind the same
 * flag test.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel with radiobuttons for the variant IPAddress, DeviceName, or IP
 * and DeviceName.
 *
 */
public class IPDeviceNameChangePanel extends DataInputPanel {
    /**
     * Result values of getResult; Both is reachable only when the panel was built with both flags
     * true.
     */
    public enum ChangeIPDeviceName { IP, DeviceName, Both }

    /**
     * Created only when isNewIP is true, otherwise null.
     */
    private JRadioButton ipRButton;
    /**
     * Created only when isNewDeviceName is true, otherwise null.
     */
    private JRadioButton deviceNameRButton;
    /**
     * Created only when both flags are true, otherwise null.
     */
    private JRadioButton bothRButton;

    private boolean isNewIP;
    private boolean isNewDeviceName;

    /**
     * @param isNewIP  Is the radiobutton for overwrite IPAddress included.
     * @param isNewDeviceName Is the radiobutton for overwrite DeviceName included.
     */
    public IPDeviceNameChangePanel(boolean isNewIP, boolean isNewDeviceName) {
        super();

        this.isNewIP = isNewIP;
        this.isNewDeviceName = isNewDeviceName;

        // The flags must be assigned before this call, because initComponents decides which
        // buttons to create from them.
        initComponents();
    }

    /**
     * Initialize components.
     */
    private void initComponents() {
        setLayout(new BorderLayout(0, 0));

        {// init radiobutton
            if (isNewIP) {
                ipRButton = new JRadioButton(Language.getString("panel.ipdevicename.radiobutton.ip", "Overwrite IP"));
                ipRButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
            }
            if (isNewDeviceName) {
                deviceNameRButton = new JRadioButton(Language.getString("panel.ipdevicename.radiobutton.devicename", "Overwrite Device Name"));
                deviceNameRButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
            }
            if (isNewIP && isNewDeviceName) {
                bothRButton = new JRadioButton(Language.getString("panel.ipdevicename.radiobutton.ipdevicename", "Overwrite IP and Device Name"));
                bothRButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
            }

            // The group makes the present buttons mutually exclusive, so selecting one deselects
            // the others.
            ButtonGroup group = new ButtonGroup();

            if (isNewIP) {
                group.add(ipRButton);
            }
            if (isNewDeviceName) {
                group.add(deviceNameRButton);
            }
            if (isNewIP && isNewDeviceName) {
                group.add(bothRButton);
            }
        }

        {// init contents
            LogoSettingTitlePanel overwritePanel = new LogoSettingTitlePanel("panel.ipdevicename.title", "Overwrite IP And Device Name", true);
            // Eight raster units wide, matching each radio button's preferred width.
            overwritePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.RASTER_SIZE * 4));

            HorizontalRasterPanel content = new HorizontalRasterPanel();
            content.addHorizontalRasterGap();
            VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
            if (isNewIP) {
                btnsPanel.add(ipRButton);
                // Each present button is selected in turn and the group keeps only the latest, so
                // the last one added ends up preselected: Both when both flags are true, otherwise
                // the single present button.
                ipRButton.setSelected(true);
            }
            if (isNewDeviceName) {
                btnsPanel.add(deviceNameRButton);
                deviceNameRButton.setSelected(true);
            }
            if (isNewIP && isNewDeviceName) {
                btnsPanel.add(bothRButton);
                bothRButton.setSelected(true);
            }
            content.add(btnsPanel);
            overwritePanel.add(content);

            // With BorderLayout, adding without a constraint places the titled panel in the center
            // region.
            add(overwritePanel);
        }
    }

    /**
     * Get the data that user inputs.
     * @return the selected overwrite variant, or null if none is selected.
     */
    public ChangeIPDeviceName getResult() {
        // Stays null only when no button exists, i.e. both flags false; otherwise the group always
        // has exactly one selection.
        ChangeIPDeviceName result = null;
        // The null checks skip buttons that were never created; since the group allows one
        // selection, the order of the tests does not change the result.
        if (ipRButton != null && ipRButton.isSelected()) {
            result = ChangeIPDeviceName.IP;
        } else if (deviceNameRButton != null && deviceNameRButton.isSelected()) {
            result = ChangeIPDeviceName.DeviceName;
        } else if (bothRButton != null && bothRButton.isSelected()) {
            result = ChangeIPDeviceName.Both;
        }
        return result;
    }

    @Override
    public boolean isResizable() {
        // The dialog hosting this panel is not meant to be resized.
        return false;
    }
    
    @Override
    public String getTitle() {
        // Uses the same language key as the title panel, through the variant without tilde
        // handling.
        return Language.getStringNoTilde("panel.ipdevicename.title", "Overwrite IP And Device Name");
    }
}
