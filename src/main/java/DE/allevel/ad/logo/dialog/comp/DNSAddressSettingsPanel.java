package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Setting panel containing DNS address information.
 * 
 */
public class DNSAddressSettingsPanel extends HorizontalRasterPanel {

    /**
     * The class and each field already have comments above them, so the first new comment goes on
     * the constructor body.
     */
    private static final long serialVersionUID = 1L;

    // DNS IP address (xxx.xxx.xxx.xxx).
    private IPAddressJTextField jtfDNSAddress = null;

    // Customize DNS or not.
    private JCheckBox jcbEnabled = null;

    public DNSAddressSettingsPanel() {
        // All child components exist once the constructor returns, so the setters and getters
        // below can be called straight away.
        initComponents();
    }

    private void initComponents() {
        JLabel jlbEnabled = new JLabel(Language.getString("panel.dnsServerAddress.customizeDNSServer",
                "Customzie DNS Server"));
        jlbEnabled.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.LABEL_HEIGHT));

        JLabel jlbDNSAddress = new JLabel(Language.getString("panel.dnsServerAddress.dnsServerAddress", "DNS Server Address:"));
        jlbDNSAddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));

        jcbEnabled = new JCheckBox();
        jcbEnabled.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JCHECK_BOX_HEIGHT));

        jtfDNSAddress = new IPAddressJTextField();
        jtfDNSAddress.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_FIELD_HEIGHT));
        // Starts disabled to match the unchecked checkbox.
        jtfDNSAddress.setEnabled(false);

        jcbEnabled.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The field is editable only while its container is enabled and the box is
                // checked, so checking the box inside a disabled container leaves it read-only.
                jtfDNSAddress.setEnabled(DNSAddressSettingsPanel.this.isEnabled() && e.getStateChange() == ItemEvent.SELECTED);
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    // Unchecking clears the typed address rather than keeping it for a later
                    // re-check.
                    jtfDNSAddress.resetIP();
                }
            }
        });

        // Labels and inputs go in two columns, and add order pairs them by row, so keep both lists
        // in the same order.
        VerticalRightRasterPanel panel_labels = new VerticalRightRasterPanel();
        panel_labels.add(jlbEnabled);
        panel_labels.add(jlbDNSAddress);
        add(panel_labels);

        VerticalRasterPanel panel_inputs = new VerticalRasterPanel();
        panel_inputs.add(jcbEnabled);
        panel_inputs.add(jtfDNSAddress);
        add(panel_inputs);
    }

    /**
     * Check if whether every fields are filled. If not, display a warning dialog to the user.
     * 
     * @return true if the data contained in this panel are all legal, the methods do not check
     *         whether the data have changed that needs writing back.
     */
    public boolean checkFieldContents() {
        // Without a custom DNS server there is nothing to validate.
        if (!jcbEnabled.isSelected()) {
            return true;
        }

        if (!IPAddressJTextField.isIPAddressLegal(jtfDNSAddress.getIP())) {
            new LogoError(null, "ethernet.ethernetConfigurePanel.wrongDNSAddress",
                    "Please enter a valid DNS IP address.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
            // Focus moves to the bad field, and false tells the caller to stop saving.
            jtfDNSAddress.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Set the DNS address.
     * 
     * @post: select the checkbox and fill the IP address field if the DNS address is not empty.
     * @param strDNSAddress
     */
    public void setDNSAddress(String strDNSAddress) {
        if (strDNSAddress == null || "".equals(strDNSAddress)) {
            jcbEnabled.setSelected(false);
            // setSelected fires the listener only on a state change, so the field is also disabled
            // here for a box that was already unchecked.
            jtfDNSAddress.setEnabled(false);
        } else {
            jcbEnabled.setSelected(true);
            // Selecting the box fires the listener, which enables the field only if its container
            // is enabled.
            jtfDNSAddress.setIP(strDNSAddress);
        }
    }

    /**
     * Get the DNS address.
     * 
     * @return the DNS IP address, if user has not customize DNS, return an empty string
     */
    public String getDNSAddress() {
        if (jcbEnabled.isSelected()) {
            return jtfDNSAddress.getIP();
        }
        return "";
    }

    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        jcbEnabled.setEnabled(enabled);
        // The field is enabled only while the panel is enabled and the checkbox is checked.
        jtfDNSAddress.setEnabled(enabled && jcbEnabled.isSelected());
    }

}
