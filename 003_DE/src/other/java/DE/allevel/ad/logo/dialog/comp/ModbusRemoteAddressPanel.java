/*
 * Supplies the address-entry panel for a remote Modbus device: an integer field limited to 1
 * through 0xFFFF (65535), plus an address-type combo box offering four choices. The inherited
 * addressPanel is placed in the center of the border layout.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.IntegerJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public class ModbusRemoteAddressPanel extends AbstractModbusAddressPanel {

  private static final long serialVersionUID = 1L;

  protected IntegerJTextField addressTextField = new IntegerJTextField();

  public ModbusRemoteAddressPanel() {
    addressTextField.setMin(1);
    addressTextField.setMax(0xFFFF);
    addressTextField.setHorizontalAlignment(SwingConstants.LEFT);
    add(addressPanel, BorderLayout.CENTER);
  }

  @Override
  protected JComboBox initAddressTypeComboBox() {
    final String[] addressTypes = { "Coil", "DI", "HR", "IR" };
    final JComboBox comboBox = initComboBox(addressTypes);
    comboBox.setPreferredSize(new Dimension((int) (RasterConstants.RASTER_SIZE * 2.5f), RasterConstants.JTEXT_COMOBOX_HEIGHT));
    return comboBox;
  }
}
