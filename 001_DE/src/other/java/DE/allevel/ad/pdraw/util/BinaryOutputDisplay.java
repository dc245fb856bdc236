/*
 * Shows an output block's binary value as a lamp icon in the centre of the display, lit for true
 * and dark for false, and reset always shows the dark lamp.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BinaryOutputDisplay extends OutputDisplay {

	private JLabel fIconLabel;

	/**
	 * Loaded by the first display built and shared by all later ones.
	 */
	static protected ImageIcon onIcon = null;
	static protected ImageIcon offIcon = null;

	public BinaryOutputDisplay(OutputBlock outputBlock) {
		super(outputBlock);
		if (onIcon == null) {
			onIcon = Global.getIcon("LightOn.gif");
		}
		if (offIcon == null) {
			offIcon = Global.getIcon("LightOff.gif");
		}
		fIconLabel = new JLabel();
		add(fIconLabel, BorderLayout.CENTER);
		// A new display shows the block's current value at once.
		setState();
	}

	public void reset() {
		fIconLabel.setIcon(offIcon);
	}

	public void setState() {
		fBlock.getOutConnectors();
		boolean value = fBlock.getBinaryValue();
		if (value) {
			fIconLabel.setIcon(onIcon);
		} else {
			fIconLabel.setIcon(offIcon);
		}
	}

	public void init() {
	}

	public void stateChanged(StateMachine stateMachine, StateMachine.State newState) {
	}

	public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState) {
	}

}
