/*
 * Extends the single-timer protection panel with a break-time editor and a cycle-count combo box
 * for a wiping relay parameter. After the inherited timer editor is built, addComponents appends
 * these controls to the inherited paramPane. On hardware without the comfortSwitchResetWarning
 * feature they are hidden but still loaded, checked and stored. The combo box gets its items only
 * in loadFieldContents, so loadFieldContents must run before checkChanged or storeFieldContents
 * reads the selection.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WipingRelayPECPanel extends TimeProtectionPanel {
	private TimeValueOrReferencePanel fBreakTime;
	private JComboBox fCycles;
	private JLabel fCyclesLabel;

/**
 * Creates a new WipingRelayPECPanel.
 */
public WipingRelayPECPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
	super(panels, parameterReference, simulationMode);
	addComponents(parameterReference);
	// switch reset warning is only possible in comfort modules:
	if (!((BlockParameter) parameterReference).getBlock().getWiringDiagram().getHardware().
			supports("comfortSwitchResetWarning")) {
		setAdditionalComponents(false);
	}
}

private void addComponents(Parameter parameterReference) {

	// Switching the inherited paramPane to a vertical box makes the panels added to it stack top
	// to bottom.
	paramPane.setLayout(new BoxLayout(paramPane, BoxLayout.Y_AXIS));
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;
	Hardware hw = param.getBlock().getHardware();
	TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
	Timer timer = param.getBreakTimer();
	// The name key is set on the break timer before it is converted and wrapped in its editor.
	timer.setNameKey("dialog.parameter.wipingRelayPEC.breakTime");
	timer.convertTimerTo(availableTimeUnits);
	fBreakTime = new TimeValueOrReferencePanel(timer);
	Block block = ((TimeProtectionParameter) fParameterReference).getBlock();
	fBreakTime.setReferenceList(block.getWiringDiagram().getBlocksForReference(block, true));
	fBreakTime.setReferenceVisability(parameterReference.isValueOrReference());
	
	panel.add(fBreakTime);

	JPanel cyclePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	fCyclesLabel = new JLabel();
	cyclePanel.add(fCyclesLabel);
	fCycles = new JComboBox();
	cyclePanel.add(fCycles);

	panel.add(cyclePanel);
	paramPane.add(panel);
}

private void setAdditionalComponents(boolean visible) {
	fBreakTime.setVisible(visible);
	fCycles.setVisible(visible);
	fCyclesLabel.setVisible(visible);
}

public boolean checkChanged() {
	if (super.checkChanged()) {
		return true;
	}
	if (fBreakTime.checkChanged())
		return true;
		WipingRelayPECParameter param = (WipingRelayPECParameter) getParameterReference();
	// The selected Integer is compared with the stored cycle count. For example, a selection of 4
	// against a stored 3 counts as a change.
	if (((Integer) fCycles.getSelectedItem()).intValue() != param.getCycles())
		return true;
	return false;
}

public boolean checkFieldContents() {
	if (!super.checkFieldContents())
		return false;
	if (!fBreakTime.checkFieldContents())
		return false;
	return true;
}

public void loadFieldContents() {
	super.loadFieldContents();
	WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;
	fBreakTime.loadFieldContents();
	// A fresh model is built on every load, replacing any earlier items.
	DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
	// The items are the Integers 1 to 9, so an item's index equals its cycle count minus one. A
	// stored count of 3 selects index 2. A count above 9 gives an index past the end, which
	// setSelectedIndex rejects with an IllegalArgumentException.
	for(int i=1;i<10;i++) {
		Integer value = new Integer(i);
		comboBoxModel.addElement(value);
	}
	fCycles.setModel(comboBoxModel);
	fCycles.setSelectedIndex(param.getCycles()-1);
}

public void setLabels() {
	super.setLabels();
	fBreakTime.setLabels();
	fCyclesLabel.setText(Language.getString("dialog.parameter.wipingRelayPEC.cycles", "Cycles"));
}

public void storeFieldContents() {
	super.storeFieldContents();
	fBreakTime.storeFieldContents();
	WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;
	// This is the inverse of the load mapping: index 2 is stored as 3 cycles.
	param.setCycles(fCycles.getSelectedIndex() + 1);
}

}
