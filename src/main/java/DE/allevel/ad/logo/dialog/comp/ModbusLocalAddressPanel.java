/*
 * Local-address editor for the Modbus transfer table: a type combo box plus an address text field
 * whose button action and text are set from outside. Hardware that supports
 * "supportVMemoryExtension" gets the V extension types VX, VR, VXW and VRW along with the basic V,
 * VW, M, Q, I, AI, AQ and AM. Null hardware, or hardware without that feature, gets only the basic
 * list. ModbusDataTransferTable writes the computed address back through setByteAddress.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Hardware;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class ModbusLocalAddressPanel extends AbstractModbusAddressPanel {
    protected AddressTextField addressTextField = null;

    private static String[] addressVExtensionTypes = { "V", "VX", "VR", "VW", "VXW", "VRW", "M", "Q", "I", "AI", "AQ",
            "AM" };
    private static String[] addressTypes = { "V", "VW", "M", "Q", "I", "AI", "AQ", "AM" };

    public ModbusLocalAddressPanel(Hardware hardware) {
        super(hardware);
        addressTextField = new AddressTextField();

        add(addressPanel, BorderLayout.EAST);
    }

    @Override
    protected JComboBox initAddressTypeComboBox() {
        // Hardware-independent variant: offers just the basic type list.
        JComboBox comboBox = initComboBox(addressTypes);
        comboBox.setPreferredSize(
                new Dimension((int) (RasterConstants.RASTER_SIZE * 2.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT));
        comboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                String selectedItem = (String) event.getItem();
                if ("V".equals(selectedItem)) {

                }
            }
        });

        return comboBox;
    }

    @Override
    protected JComboBox initAddressTypeComboBox(final Hardware hardware) {
        String[] addressTypes;
        // Null hardware falls back to the basic list, so extension types appear only when a
        // hardware object exists and reports the feature.
        if (null == hardware || !hardware.supports("supportVMemoryExtension")) {
            addressTypes = ModbusLocalAddressPanel.addressTypes;
        } else {
            addressTypes = ModbusLocalAddressPanel.addressVExtensionTypes;
        }

        JComboBox comboBox = initComboBox(addressTypes);
        // Same width as the remote panel's combo, two and a half raster units.
        comboBox.setPreferredSize(
                new Dimension((int) (RasterConstants.RASTER_SIZE * 2.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT));
        comboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                String selectedItem = (String) event.getItem();
                if ("V".equals(selectedItem)) {

                }
            }
        });

        return comboBox;
    }

    protected void setByteAddressButtonAction(AbstractAction action) {
        addressTextField.setButtonAction(action);
    }

    /**
     * Shows the value ModbusDataTransferTable computes, e.g. "2.3" for a V bit or "10" for a VW
     * word.
     */
    protected void setByteAddress(String value) {
        addressTextField.setText(value);
    }

}
