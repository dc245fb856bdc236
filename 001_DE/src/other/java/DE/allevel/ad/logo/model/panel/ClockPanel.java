/*
 * Builds the general page of a clock block's parameter dialog and the cam pages that follow it,
 * choosing CamPanelInno2 or CamPanel by the hardware's "anyDayClock" support. The shared panels
 * vector is passed to every cam panel constructor. This panel removes itself from that vector when
 * the hardware lacks "clockOneProtection". On the anyDayClock path a pulse checkbox is added, and
 * its state is passed to every CamPanelInno2 sibling and loaded, compared and stored against the
 * ClockParameter's pulse flag.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;

public class ClockPanel extends AbstractProtectionPanel {
	protected JCheckBox cbPulse;

	public ClockPanel(Vector panels, Parameter p, boolean simulationMode) {
		super(panels, p, simulationMode);

		setPanelName(Language.getString("global.general", "General"));

		// check for protection checkbox
		Hardware hw = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram().getHardware();
		boolean oneProtection = hw.supports("clockOneProtection");
		// Without single protection this general page leaves the panels vector; with it, each
		// newer-style cam hides its own protection controls instead.
		if (!oneProtection) {
			panels.remove(this);
		}

		if (hw.supports("anyDayClock")) { // next generation clock parameters
			int camsPerBlock = ((ClockParameter) fParameterReference).getCamCount();
			for (int ic = 0; ic < camsPerBlock; ic++) {
				CamPanelInno2 cam = new CamPanelInno2(panels, ((ClockParameter) fParameterReference).getCam(ic), simulationMode);
				// Cam names are numbered from one, so cam index 0 becomes "Cam 1".
				cam.setPanelName(Language.getString("dialog.parameter.cam", "Cam") + " " + (ic + 1));
				if (oneProtection) {
					cam.setProtectionVisible(false);
				}
			}
			// cbPulse is created only on this path, so every method below checks it for null
			// first.
			cbPulse = new JCheckBox();
			globalParamPane.add(cbPulse);
			// The checkbox is always created here but shown only when the hardware supports pulse
			// clocks.
			cbPulse.setVisible(hw.supports("pulseClock"));
			cbPulse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setPulseMode(cbPulse.isSelected());
				}
			});
		} else { // classic clock
			// create one CamPanel per cam
			int camsPerBlock = ((ClockParameter) fParameterReference).getCamCount();
			for (int ic = 0; ic < camsPerBlock; ic++) {
				CamPanel cam = new CamPanel(panels, ((ClockParameter) fParameterReference).getCam(ic), simulationMode);
				cam.setPanelName(Language.getString("dialog.parameter.cam", "Cam") + " " + (ic + 1));
			}
		}
	}

	/** sets disabled/enabled state of value fields (for pulse outputs) */
	private void setPulseMode(boolean pulseMode) {
		try {
			// Walks every child of the parent container and switches pulse mode on each
			// CamPanelInno2 found; any exception, including one from a missing parent, is only
			// reported on the error stream.
			for (int i = 0; i < getParent().getComponentCount(); i++) {
				if (getParent().getComponent(i) instanceof CamPanelInno2) {
					((CamPanelInno2) getParent().getComponent(i)).setPulseMode(pulseMode);
				}
			}
		} catch (Exception e) {
			System.err.println("Error in ClockPanel.setPulseMode(boolean)");
		}
	}

	public boolean checkChanged() {
		// A differing pulse flag counts as a change without consulting the inherited check.
		if (cbPulse != null && cbPulse.isSelected() != ((ClockParameter) fParameterReference).getPulse()) {
			return true;
		}
		return super.checkChanged();
	}

	public void loadFieldContents() {
		super.loadFieldContents();
		if (cbPulse != null) {
			cbPulse.setSelected(((ClockParameter) fParameterReference).getPulse());
		}
	}

	public void storeFieldContents() {
		super.storeFieldContents();
		if (cbPulse != null) {
			((ClockParameter) fParameterReference).setPulse(cbPulse.isSelected());
		}
	}

	public void setLabels() {
		super.setLabels();
		if (cbPulse != null) {
			cbPulse.setText(Language.getString("dialog.parameter.output.pulse", "Pulse Output"));
		}
	}

}
