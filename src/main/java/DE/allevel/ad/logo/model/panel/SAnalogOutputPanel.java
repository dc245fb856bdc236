/*
 * Specializes the output parameter panel for analog outputs. It builds its own remote-device card
 * and a VM card whose address range stops two below the hardware's VM size, and it sets labels
 * only on Logo8 hardware. The parent constructor calls initialize, which calls these overrides
 * before this constructor's body runs.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.AddressTypeComboBoxEntry;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;
import java.util.function.Function;

import javax.swing.JPanel;

public class SAnalogOutputPanel extends SOutputPanel {
	public SAnalogOutputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
	}

	@Override
	public void setLabels() {
		// Hardware other than Logo8 leaves the inherited labels untouched.
		if (fParameter.getBlock().getHardware() instanceof Logo8) {
			super.setLabels();
		}
	}

	@Override
	protected JPanel getRemoteDevicePanel() {
		if (fRemoteDevicePanel == null) {
			fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter,
					true, false);
		}

		return fRemoteDevicePanel;
	}

	@Override
	protected JPanel getVMPanel() {
		if (fVMPanel == null) {
			fVMPanel = new RasterGroupPanel(Language.getString(
					"raster.titlepanel.localvmemoryvm", "Local V memory(VM)"));
			fVBSpinner = new EditableNumericSpinner();
			// The top of the range is two below the VM size, so a size of 10 allows addresses 0 to
			// 8.
			fVBSpinner.setMinMax(0, getVMSize() - 2);
			fVBSpinner.setSpinnerWidth(2);
			// The inherited check and store steps read this spinner, so it has to exist here as
			// well.
			fBitSpinner = new EditableNumericSpinner();
			fBitSpinner.setMinMax(0, 7);
			fBitSpinner.setSpinnerWidth(2);
			Function<AddressTypeComboBoxEntry, Integer> selectFunction = (selectEntry)-> {
				// Each address type selection recomputes the VB range with the same two-below
				// rule.
				fVBSpinner.setMinMax(0, getVMSize(selectEntry.getTypeValue()) - 2);
				fVBSpinner.repaint();	
				return 0;
			};
			addressTypeComboBox = initAddressTypeComboBox(fParameter.getBlockType(), false, selectFunction);
			HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
			fVMPanel.getContentPane().add(hPanel);
			hPanel.add(addressTypeComboBox);
			hPanel.add(fVBSpinner);
		}
		fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return fVMPanel;
	}
}
