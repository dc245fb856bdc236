/*
 * Provides an editing panel with two time fields, one for the parameter's H timer and one for the
 * L timer. Each field is a TimeValueOrReferencePanel that can hold either a fixed time or a
 * reference to another block. The parameter constructor builds both editors and hands a grid-laid
 * panel holding them to the superclass through addParameterPane. Load, store, label, change and
 * validation calls are passed on to both editors and to the superclass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class Time2ProtectionPanel extends AbstractProtectionPanel {
	private JPanel ivjParameterPanel = null;
	/**
	 * Editors for the H and L timers. The parameter constructor sets both, so the getters below
	 * return these instances.
	 */
	TimeValueOrReferencePanel ivjHTime = null;
	TimeValueOrReferencePanel ivjLTime = null;

/**
 * Creates a new Time2ProtectionPanel.
 */
public Time2ProtectionPanel() {
	super();
	initialize();
}

/**
 * Creates a new Time2ProtectionPanel.
 */
public Time2ProtectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
	super(panels, parameterReference, simulationMode);
	// The available time units come from a property of the block's hardware. The same array is
	// used to convert both timers.
	Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
	TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
	
	final Timer hTimer = ((Time2ProtectionParameter) fParameterReference).getHTimer();
	// The timer is converted before the editor is built, so the editor wraps a timer already
	// expressed in the hardware's units.
	hTimer.convertTimerTo(availableTimeUnits);
	ivjHTime = new TimeValueOrReferencePanel(hTimer);
	ivjHTime.setName("HTime");
	ivjHTime.setBounds(17, 106, 291, 60);
	Block hBlock = ((BlockParameter) fParameterReference).getBlock();
	// Reference choices are the blocks that the block's own wiring diagram returns. Whether the
	// reference option is shown follows the parameter's isValueOrReference flag.
	ivjHTime.setReferenceList(hBlock.getWiringDiagram().getBlocksForReference(hBlock, true));
	ivjHTime.setReferenceVisability(parameterReference.isValueOrReference());

	final Timer lTimer = ((Time2ProtectionParameter) fParameterReference).getLTimer();
	lTimer.convertTimerTo(availableTimeUnits);
	ivjLTime = new TimeValueOrReferencePanel(lTimer);
	ivjLTime.setName("LTime");
	ivjLTime.setBounds(17, 106, 291, 60);
	Block lBlock = ((BlockParameter) fParameterReference).getBlock();
	ivjLTime.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
	ivjLTime.setReferenceVisability(parameterReference.isValueOrReference());

	addParameterPane(getParameterPanel());
}

/**
 * The first editor that reports a change returns true without asking the rest. The superclass is
 * asked only if neither time editor changed.
 */
public boolean checkChanged() {
	if (getHTime().checkChanged())
		return true;
	if (getLTime().checkChanged())
		return true;
	return super.checkChanged();
}

/**
 * Validation stops at the first invalid editor, H before L. The superclass check runs only if both
 * editors pass.
 */
public boolean checkFieldContents() {
	if (!getHTime().checkFieldContents())
		return false;
	if (!getLTime().checkFieldContents())
		return false;
	return super.checkFieldContents();
}

protected TimeValueOrReferencePanel getHighTime() {
	return getHTime();
}

/**
 * Returns the ivjHTime.
 * @return TimeValueOrReferencePanel
 */
private TimeValueOrReferencePanel getHTime() {
	// This branch runs only when no editor was set by the parameter constructor. Any Throwable
	// goes to handleException, which ignores it, so null can be returned.
	if (ivjHTime == null) {
		try {
			Timer timer = ((Time2ProtectionParameter) fParameterReference).getHTimer();
			Hardware hw = ((BlockParameter) fParameterReference).getBlock().getHardware();
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
			timer.convertTimerTo(availableTimeUnits);
			ivjHTime = new TimeValueOrReferencePanel(timer);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjHTime;
}

protected TimeValueOrReferencePanel getLowTime() {
	return getLTime();
}

/**
 * Returns the ivjLTime.
 * @return TimeValueOrReferencePanel
 */
private TimeValueOrReferencePanel getLTime() {
	// There is no lazy creation here, so this returns whatever the constructor stored.
	return ivjLTime;
}

/**
 * Returns the ivjParameterPanel.
 * @return javax.swing.JPanel
 */
private JPanel getParameterPanel() {
	if (ivjParameterPanel == null) {
		try {
			ivjParameterPanel = new JPanel(new GridBagLayout());
			ivjParameterPanel.setName("Time2ProtectionPanel");
			GridBagConstraints gbc = null;
			
			gbc = new GridBagConstraints();
			// Rows 0 and 1 hold the H and L editors, anchored west and not stretched.
			gbc.gridy=0;
			gbc.weighty=0.0;
			gbc.weightx=1.0;
			gbc.fill=GridBagConstraints.NONE;
			gbc.anchor=GridBagConstraints.WEST;
			ivjParameterPanel.add(getHTime(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridy=1;
			gbc.weighty=0.0;
			gbc.fill=GridBagConstraints.NONE;
			gbc.anchor=GridBagConstraints.WEST;
			ivjParameterPanel.add(getLTime(), gbc);

			gbc = new GridBagConstraints();
			// An empty filler panel with weighty 1.0 takes up the extra vertical space, which
			// keeps both editors at the top.
			gbc.gridy=2;
			gbc.weighty=1.0;
			ivjParameterPanel.add(new JPanel(), gbc);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjParameterPanel;
}

/**
 * Called when an exception occurs; the exception is ignored.
 */
private void handleException(Throwable exception) {
}
/**
 * Initializes the panel.
 */
private void initialize() {
	try {
		setName("Time2ProtectionPanel");
		// The panel uses absolute layout at a fixed size. This runs only from the no-argument
		// constructor.
		setLayout(null);
		setSize(140, 76);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

public void loadFieldContents() {
	super.loadFieldContents();
	getHTime().loadFieldContents();
	
	getLTime().loadFieldContents();
}
/**
 * Starts the application.
 * @param args java.lang.String[]
 */
public static void main(String[] args) {
	try {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		DE.allevel.ad.logo.model.panel.Time2ProtectionPanel aTime2ProtectionPanel;
		aTime2ProtectionPanel = new DE.allevel.ad.logo.model.panel.Time2ProtectionPanel();
		frame.setContentPane(aTime2ProtectionPanel);
		frame.setSize(aTime2ProtectionPanel.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.AbstractProtectionPanel");
		exception.printStackTrace(System.out);
	}
}

public void setLabels() {
	super.setLabels();
	getHTime().setLabels();
	getLTime().setLabels();
}

public void storeFieldContents() {
	// Both editors write back before the superclass stores, the reverse of the order in
	// loadFieldContents.
	getHTime().storeFieldContents();
	getLTime().storeFieldContents();
	super.storeFieldContents();
}
}
