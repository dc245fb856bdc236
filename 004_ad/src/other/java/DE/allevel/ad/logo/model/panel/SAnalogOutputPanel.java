/*
 * Adapts the s output panel for analog values. Its local V memory card offers a single VW address
 * spinner with no bit field. Its remote device panel gets different construction flags, and labels
 * are refreshed only on Logo8 hardware. Loading, validating and storing are inherited unchanged.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SAnalogOutputPanel extends SOutputPanel {
	
	public SAnalogOutputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
	}
	
	/**
	 * On other hardware the labels are left as they are.
	 */
	public void setLabels(){
		if(fParameter.getBlock().getHardware() instanceof Logo8)
			super.setLabels();
	}
	
	/**
	 * Same lazy creation as the base class, but with the third constructor flag set to false
	 * instead of true.
	 */
	protected JPanel getRemoteDevicePanel(){
		if(fRemoteDevicePanel == null)
			fRemoteDevicePanel =  new NetworkBlockRemoteDevicePanel(fParameter, true, false);
		return fRemoteDevicePanel;
	}
	
	/**
	 * With a memory size of 100 the VW address is limited to 0..98, one below the base panel's VB
	 * limit. The bit spinner is still created, but not shown, because the inherited load and
	 * validation read fBitSpinner whenever local VM is chosen.
	 */
	protected JPanel getVMPanel(){
		if(fVMPanel == null){			
			fVMPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.localvmemoryvm", "Local V memory(VM)"));
			
			JLabel vmAddress = new JLabel(Language.getString("block.NetworkNode.vw", "VW address"));
			fVBSpinner = new EditableNumericSpinner();
			fVBSpinner.setMinMax(0, getVMSize() - 2 );
			fVBSpinner.setSpinnerWidth(2);
			
			fBitSpinner = new EditableNumericSpinner();
			fBitSpinner.setMinMax(0, 7);
			fBitSpinner.setSpinnerWidth(2);
					
			HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
			fVMPanel.getContentPane().add(hPanel);
			hPanel.add(vmAddress );
			hPanel.add(fVBSpinner);
		}
		fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		return fVMPanel;
	}
}
