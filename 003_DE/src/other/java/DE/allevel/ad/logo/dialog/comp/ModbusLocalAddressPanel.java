/*
 * Local-address editor for a Modbus table row: a combo box of local address types next to a text
 * field for the byte address. The table writes the chosen address through setByteAddress. The
 * field's button runs whatever action is passed to setByteAddressButtonAction.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class ModbusLocalAddressPanel extends AbstractModbusAddressPanel {
	
	protected AddressTextField addressTextField = null;
	
	public ModbusLocalAddressPanel() {
		addressTextField = new AddressTextField();
		// addressPanel is inherited from the base and placed at the east edge.
		add(addressPanel,BorderLayout.EAST);
	}

	protected JComboBox initAddressTypeComboBox() {
		// These are the local types the combo offers, in display order.
		String[] addressTypes = {"V","VW","M","Q","I","AI","AQ","AM"};
		JComboBox comboBox = initComboBox(addressTypes);
		comboBox.setPreferredSize(new Dimension((int)(RasterConstants.RASTER_SIZE*2.5f),RasterConstants.JTEXT_COMOBOX_HEIGHT));
		comboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				String selectedItem = (String)event.getItem();
				if("V".equals(selectedItem)) {
				}
			}			
		});
		return comboBox;
	}
	
	protected void setByteAddressButtonAction(AbstractAction action) {
		addressTextField.setButtonAction(action);
	}
	
	protected void setByteAddress(String value) {
		addressTextField.setText(value);
	}
}
