/*
 * Edits a SoftkeyParameter with two exclusive radio-button groups: one sets the key type (Switch
 * or Momentary) and one sets the stored state (On or Off). loadFieldContents copies the model into
 * the buttons, checkChanged compares the buttons with the model, and storeFieldContents writes
 * them back through setMode and setSwitchState. In simulation mode the constructor also adds a
 * checkbox bound to the simulation switch state and registers the panel as a ParameterSetListener,
 * so parameterSet and parameterUpdated can refresh the On/Off buttons and the checkbox; closeEvent
 * removes that listener. Lazy getters build the buttons, borders and groups, each stored in its
 * own field, so each component is built only once.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SoftkeyPanel extends AbstractProtectionPanel implements ParameterSetListener {
	private javax.swing.JPanel ivjParameterPanel = null;
	private BorderJPanel ivjStateBorder = null;
	/**
	 * Holds On and Off, so selecting one clears the other; getOnButton and getOffButton add them
	 * to it.
	 */
	private javax.swing.ButtonGroup ivjStateGroup = null;
	private BorderJPanel ivjTypeBorder = null;
	/**
	 * Holds Switch and Momentary, so the key type always has at most one selection.
	 */
	private javax.swing.ButtonGroup ivjTypeGroup = null;
	private javax.swing.JRadioButton ivjMomentaryButton = null;
	private javax.swing.JRadioButton ivjOffButton = null;
	private javax.swing.JRadioButton ivjOnButton = null;
	private javax.swing.JRadioButton ivjSwitchButton = null;
	/**
	 * Created only in simulation mode and null otherwise; the parameter-set listener is registered
	 * only in that mode, which is when parameterUpdated reads this box.
	 */
	private javax.swing.JCheckBox currentValueCheckBox = null;

	/**
	 * The constructor argument cast to SoftkeyParameter so the checkbox listener can call
	 * setSimulationSwitchState; the no-argument constructor leaves it null.
	 */
	private SoftkeyParameter parameter = null;

/**
 * Used by main for a standalone preview; it only runs initialize and binds no parameter.
 */
public SoftkeyPanel() {
	super();
	initialize();
}
/**
 * parameterReference must be a SoftkeyParameter, or the cast below throws ClassCastException.
 */
public SoftkeyPanel(Vector panels, Parameter parameterReference, boolean simulationMode){
	super(panels, parameterReference, simulationMode);
	this.parameter = (SoftkeyParameter)parameterReference;

	// On its first call getParameterPanel builds the whole type and state subtree, so every radio
	// button exists after this line.
	addParameterPane(getParameterPanel());

	if( simulationMode ){
		// currentParameterBorderPanel and actualPane are inherited; the new border is appended
		// below the parameter pane.
		currentParameterBorderPanel = new BorderJPanel();		
		currentParameterBorderPanel.setAlignmentX( 20.0f );
		currentParameterBorderPanel.setLayout( new BorderLayout() );
		actualPane.add( currentParameterBorderPanel );
		// The West filler reports a minimum width of 20 and a height of 0, so it indents the
		// checkbox without adding height.
		currentParameterBorderPanel.add( new JPanel(){
			public Dimension getMinimumSize(){
				return new Dimension( 20, 0 );
			}
		}, "West" );
		currentValueCheckBox = new JCheckBox( Language.getString( "dialog.parameter.softkey.state", "Status" ) );
		currentValueCheckBox.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
		// Only user actions push the state to the parameter. By the time actionPerformed fires, the
		// checkbox has already toggled, so isSelected() returns the new value.
		currentValueCheckBox.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( java.awt.event.ActionEvent e ){
				parameter.setSimulationSwitchState( new SoftkeyParameter.SwitchState( currentValueCheckBox.isSelected() ));
			}
		} );
		currentParameterBorderPanel.add( currentValueCheckBox );

		// Registration happens only here, in simulation mode, so parameterSet and parameterUpdated
		// fire only while the checkbox exists.
		parameterReference.addParameterSetListener( this );		
	}
	
	// Runs in both modes: if the hardware lacks the softkeyProtection feature, the base panel's
	// protection controls are hidden.
	boolean state = parameter.getBlock().getWiringDiagram().getHardware()
		.supports("softkeyProtection");
	setProtectionVisible(state);
	
}

/**
 * Returns true if the base panel changed, else if the Switch button disagrees with isSwitch(),
 * else if the On button disagrees with isOn(). Reading one button per group is enough because each
 * group holds two buttons: with Momentary selected, Switch reads false, and that matches a model
 * whose isSwitch() is false.
 */
public boolean checkChanged() {
	if (super.checkChanged() == true) {
		return true;
	}
	SoftkeyParameter model = (SoftkeyParameter) fParameterReference;
	if (getSwitchButton().isSelected() == true) {
		if (model.isSwitch() == false) {
			return true;
		}
	} else {
		if (model.isSwitch() == true) {
			return true;
		}
	}
	if (getOnButton().isSelected() == true) {
		if (model.isOn() == false) {
			return true;
		}
	} else {
		if (model.isOn() == true) {
			return true;
		}
	}
	return false;
}
/**
 * The panel has no free-text input, so it always reports valid contents.
 */
public boolean checkFieldContents() {
	return true;
}

/**
 * Undoes the addParameterSetListener call made by the constructor in simulation mode.
 */
public void closeEvent() {

	getParameterReference().removeParameterSetListener(this);
}
/**
 * Return the MomentaryButton property value.
 * @return javax.swing.JRadioButton
 */
private javax.swing.JRadioButton getMomentaryButton() {
	if (ivjMomentaryButton == null) {
		try {
			ivjMomentaryButton = new javax.swing.JRadioButton();
			ivjMomentaryButton.setName("MomentaryButton");
			ivjMomentaryButton.setText("Momentary");
			// Both borders use a null layout, so these bounds place the button: y 42 puts
			// Momentary below Switch at y 20.
			ivjMomentaryButton.setBounds(6, 42, 300, 22);
			ivjMomentaryButton.setActionCommand("");
			// Joining the type group makes Momentary exclusive with Switch.
			getTypeGroup().add(ivjMomentaryButton);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjMomentaryButton;
}
/**
 * Return the OffButton property value.
 * @return javax.swing.JRadioButton
 */
private javax.swing.JRadioButton getOffButton() {
	if (ivjOffButton == null) {
		try {
			ivjOffButton = new javax.swing.JRadioButton();
			ivjOffButton.setName("OffButton");
			// Off starts selected, so the state group has a selection before loadFieldContents
			// runs.
			ivjOffButton.setSelected(true);
			ivjOffButton.setText("Off");
			ivjOffButton.setBounds(6, 42, 300, 22);
			getStateGroup().add(ivjOffButton);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOffButton;
}
/**
 * Return the OnButton property value.
 * @return javax.swing.JRadioButton
 */
private javax.swing.JRadioButton getOnButton() {
	if (ivjOnButton == null) {
		try {
			ivjOnButton = new javax.swing.JRadioButton();
			ivjOnButton.setName("OnButton");
			ivjOnButton.setText("On");
			// y 20 puts On above Off at y 42 inside the state border.
			ivjOnButton.setBounds(6, 20, 300, 22);
			getStateGroup().add(ivjOnButton);

		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOnButton;
}
/**
 * Return the ParameterPanel property value.
 * @return javax.swing.JPanel
 */
private javax.swing.JPanel getParameterPanel() {
	// Built once: the type border goes in grid row 1 and the state border in row 2. Both stretch
	// in each direction, get 194 by 74 of internal padding and sit 10 pixels inside the panel.
	if (ivjParameterPanel == null) {
		try {
			ivjParameterPanel = new javax.swing.JPanel();
			ivjParameterPanel.setName("ParameterPanel");
			ivjParameterPanel.setLayout(new java.awt.GridBagLayout());
			ivjParameterPanel.setBounds(20, 23, 214, 188);
			java.awt.GridBagConstraints constraintsTypeBorder = new java.awt.GridBagConstraints();
			constraintsTypeBorder.gridx = 1;
			constraintsTypeBorder.gridy = 1;
			constraintsTypeBorder.fill = java.awt.GridBagConstraints.BOTH;
			constraintsTypeBorder.weightx = 1.0;
			constraintsTypeBorder.weighty = 1.0;
			constraintsTypeBorder.ipadx = 194;
			constraintsTypeBorder.ipady = 74;
			constraintsTypeBorder.insets = new java.awt.Insets(10, 10, 10, 10);
			// The field is already assigned above, so this call returns it instead of building the
			// panel again.
			getParameterPanel().add(getTypeBorder(), constraintsTypeBorder);
			java.awt.GridBagConstraints constraintsStateBorder = new java.awt.GridBagConstraints();
			constraintsStateBorder.gridx = 1;
			constraintsStateBorder.gridy = 2;
			constraintsStateBorder.fill = java.awt.GridBagConstraints.BOTH;
			constraintsStateBorder.weightx = 1.0;
			constraintsStateBorder.weighty = 1.0;
			constraintsStateBorder.ipadx = 194;
			constraintsStateBorder.ipady = 74;
			constraintsStateBorder.insets = new java.awt.Insets(10, 10, 10, 10);
			getParameterPanel().add(getStateBorder(), constraintsStateBorder);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjParameterPanel;
}
/**
 * Return the StateBorder property value.
 * @return BorderJPanel
 */
private BorderJPanel getStateBorder() {
	if (ivjStateBorder == null) {
		try {
			ivjStateBorder = new BorderJPanel();
			ivjStateBorder.setName("StateBorder");
			ivjStateBorder.setLayout(null);
			// setLabels replaces this title with the localized state text.
			ivjStateBorder.setTitle("Zustand");
			// Each getter call returns the same button, because it is created only on the first
			// call.
			ivjStateBorder.add(getOnButton(), getOnButton().getName());
			ivjStateBorder.add(getOffButton(), getOffButton().getName());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjStateBorder;
}
/**
 * Return the StateGroup property value.
 * @return javax.swing.ButtonGroup
 */
private ButtonGroup getStateGroup() {
	if (ivjStateGroup == null) {
		try {
			ivjStateGroup = new javax.swing.ButtonGroup();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjStateGroup;
}
/**
 * Return the SwitchButton property value.
 * @return javax.swing.JRadioButton
 */
private javax.swing.JRadioButton getSwitchButton() {
	if (ivjSwitchButton == null) {
		try {
			ivjSwitchButton = new javax.swing.JRadioButton();
			ivjSwitchButton.setName("SwitchButton");
			// Switch starts selected as the default type, matching Off as the default state.
			ivjSwitchButton.setSelected(true);
			ivjSwitchButton.setText("Switch");
			ivjSwitchButton.setBounds(6, 20, 300, 22);
			getTypeGroup().add(ivjSwitchButton);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjSwitchButton;
}
/**
 * Return the TypeBorder property value.
 * @return BorderJPanel
 */
private BorderJPanel getTypeBorder() {
	if (ivjTypeBorder == null) {
		try {
			ivjTypeBorder = new BorderJPanel();
			ivjTypeBorder.setName("TypeBorder");
			ivjTypeBorder.setLayout(null);
			// setLabels replaces this title with the localized type text.
			ivjTypeBorder.setTitle("Typ");
			ivjTypeBorder.add(getSwitchButton(), getSwitchButton().getName());
			ivjTypeBorder.add(getMomentaryButton(), getMomentaryButton().getName());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjTypeBorder;
}
/**
 * Return the TypeGroup property value.
 * @return javax.swing.ButtonGroup
 */
private javax.swing.ButtonGroup getTypeGroup() {
	if (ivjTypeGroup == null) {
		try {
			ivjTypeGroup = new javax.swing.ButtonGroup();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjTypeGroup;
}
/**
 * Called whenever the part throws an exception; the exception is ignored.
 * @param exception java.lang.Throwable
 */
private void handleException(Throwable exception) {

}
/**
 * Initializes the panel.
 */
private void initialize() {
	try {

		setName("SoftkeyPanel");
		setLayout(new java.awt.FlowLayout());
		// main sizes the preview frame from this 52 by 32 size.
		setSize(52, 32);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Selects one button per group from the model; selecting a grouped button clears its partner, so
 * no explicit deselect is needed.
 */
public void loadFieldContents() {
	super.loadFieldContents();
	SoftkeyParameter model = (SoftkeyParameter) fParameterReference;
	if (model.isSwitch() == true) {
		getSwitchButton().setSelected(true);
	} else {
		getMomentaryButton().setSelected(true);
	}
	if (model.isOn() == true) {
		getOnButton().setSelected(true);
	} else {
		getOffButton().setSelected(true);
	}
}
/**
 * Starts the application.
 * @param args java.lang.String[]  Main method arguments.
 */
public static void main(java.lang.String[] args) {
	try {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		SoftkeyPanel aSoftkeyPanel;
		aSoftkeyPanel = new SoftkeyPanel();
		aSoftkeyPanel.getParameterPanel();
		frame.setContentPane(aSoftkeyPanel);
		frame.setSize(aSoftkeyPanel.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			};
		});
		frame.show();
		java.awt.Insets insets = frame.getInsets();
		// Frame insets are known only once the frame is displayable after show(), so the frame is
		// enlarged by them to keep a 52 by 32 content area.
		frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.ParameterPanel");
		exception.printStackTrace(System.out);
	}
}
/**
 * Copies the model's switch state into On or Off; the argument is cast, so a non-softkey parameter
 * raises ClassCastException, which the catch prints instead of passing on.
 */
public void parameterSet(Parameter parameter, String newParameterText) {
	try {
		if (((SoftkeyParameter)parameter).getSwitchState()) {
			getOnButton().setSelected(true);
		}
		else {
			getOffButton().setSelected(true);
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}
/**
 * Replaces the hard-coded titles and texts from the getters, including the German titles of both
 * borders, with localized strings.
 */
public void setLabels() {
	super.setLabels();
	getTypeBorder().setTitle(Language.getString("dialog.parameter.softkey.type", "Type"));
	getSwitchButton().setText(Language.getString("dialog.parameter.softkey.switch", "Switch"));
	getMomentaryButton().setText(Language.getString("dialog.parameter.softkey.momentary", "Momentary"));
	getStateBorder().setTitle(Language.getString("dialog.parameter.softkey.statusParameter", "State"));
	getOnButton().setText(Language.getString("dialog.parameter.softkey.on", "On"));
	getOffButton().setText(Language.getString("dialog.parameter.softkey.off", "Off"));
}
/**
 * Selected Switch maps to setMode(true) and selected On maps to setSwitchState(TRUE); Momentary
 * and Off both map to false.
 */
public void storeFieldContents() {
	super.storeFieldContents();
	SoftkeyParameter model = (SoftkeyParameter) fParameterReference;
	if (getSwitchButton().isSelected() == true) {
		model.setMode(true);
	} else {
		model.setMode(false);
	}

	if( getOnButton().isSelected() == true ){
		model.setSwitchState( Boolean.TRUE );
	}
	else{
		model.setSwitchState( Boolean.FALSE );
	}
}
/**
 * Reached only while the listener is registered, which happens only in simulation mode, where
 * currentValueCheckBox is not null.
 */
public void parameterUpdated( ParameterUpdateEvent e ) {
	SoftkeyParameter parameter = (SoftkeyParameter)fParameterReference;
	// setSelected does not fire actionPerformed, so mirroring the value here never writes it back to
	// the parameter.
	currentValueCheckBox.setSelected( parameter.getSimulationSwitchState().getState() );
}
}
