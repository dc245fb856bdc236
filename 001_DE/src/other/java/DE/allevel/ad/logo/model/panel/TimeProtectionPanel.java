/*
 * Provides a panel for editing a protection parameter that carries one timer. It places a
 * TimeValueOrReferencePanel in a left-aligned flow panel that is handed to the superclass. Each
 * load, store, label, change and validation call goes to both the superclass and the editor.
 * Subclasses reach the editor through getTimeOrReferencePanel.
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

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class TimeProtectionPanel extends AbstractProtectionPanel {
	private TimeValueOrReferencePanel fTimeOrReferencePanel;
	

/**
 * Creates a new TimeProtectionPanel.
 */
public TimeProtectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
	super(panels, parameterReference, simulationMode);

	// The holder panel is registered first; the editor is added to it at the end of the
	// constructor.
	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	addParameterPane(panel);
	
	final Timer timer = ((TimeProtectionParameter) fParameterReference).getTimer();
	Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
	TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
	// The timer is converted to the hardware's available time units before the editor wraps it.
	timer.convertTimerTo(availableTimeUnits);
	fTimeOrReferencePanel = new TimeValueOrReferencePanel(timer);

	Block block = ((TimeProtectionParameter) fParameterReference).getBlock();
	fTimeOrReferencePanel.setReferenceList(block.getWiringDiagram().getBlocksForReference(block, true));
	fTimeOrReferencePanel.setReferenceVisability(parameterReference.isValueOrReference());
	
	panel.add(fTimeOrReferencePanel);
}

protected TimeValueOrReferencePanel getTimeOrReferencePanel() {
	return fTimeOrReferencePanel;
}

public boolean checkChanged() {
	// The editor is asked first. The superclass check runs only when the editor reports no change.
	if (fTimeOrReferencePanel.checkChanged())
		return true;
	return super.checkChanged();
}

public boolean checkFieldContents() {
	if (!fTimeOrReferencePanel.checkFieldContents())
		return false;
	return super.checkFieldContents();
}

public void loadFieldContents() {
	super.loadFieldContents();
	fTimeOrReferencePanel.loadFieldContents();
}

public void setLabels() {
	super.setLabels();
	fTimeOrReferencePanel.setLabels();
}

public void storeFieldContents() {
	// Superclass fields are stored before the timer editor, the same order as in
	// loadFieldContents.
	super.storeFieldContents();
	fTimeOrReferencePanel.storeFieldContents();
}
}
