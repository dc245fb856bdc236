/*
 * Remote-address editor for the Modbus transfer table: a combo box of the four Modbus types Coil,
 * DI, HR and IR plus an integer field for the address. Both combo builders return the same list,
 * so the hardware argument does not change the offered types.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.IntegerJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Hardware;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public class ModbusRemoteAddressPanel extends AbstractModbusAddressPanel {

    private static final long serialVersionUID = 1L;

    private static String[] modbusAddressTypes = { "Coil", "DI", "HR", "IR" };
    protected IntegerJTextField addressTextField;

    public ModbusRemoteAddressPanel() {
        addressTextField = new IntegerJTextField();
        // Bounds 1 to 65535 match the range the transfer table's tool tips state for every Modbus
        // type.
        addressTextField.setMin(1);
        addressTextField.setMax(65535);
        addressTextField.setHorizontalAlignment(SwingConstants.LEFT);
        add(addressPanel, BorderLayout.CENTER);
    }

    @Override
    protected JComboBox initAddressTypeComboBox() {
        JComboBox comboBox = initComboBox(modbusAddressTypes);
        comboBox.setPreferredSize(
                new Dimension((int) (RasterConstants.RASTER_SIZE * 2.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT));
        return comboBox;
    }

    @Override
    protected JComboBox initAddressTypeComboBox(final Hardware hardware) {

        JComboBox comboBox = initComboBox(modbusAddressTypes);
        comboBox.setPreferredSize(
                new Dimension((int) (RasterConstants.RASTER_SIZE * 2.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT));
        return comboBox;
    }

}
