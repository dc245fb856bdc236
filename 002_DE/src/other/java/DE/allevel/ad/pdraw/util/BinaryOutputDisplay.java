package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This class represents the observer of the output blocks (the icons for
 * turning on and off of the correspondent connector).
 */

public class BinaryOutputDisplay extends OutputDisplay {
	private JLabel fIconLabel;
	/**
	 * The icons are shared by all instances, loaded by the first constructor and then reused.
	 */
	protected static ImageIcon onIcon = null;
	protected static ImageIcon offIcon = null;
			
	public BinaryOutputDisplay(OutputBlock outputBlock) {
		super(outputBlock);
		if (onIcon == null) {
			onIcon = Global.getIcon("Light ball_on.png");
		}
		if (offIcon == null) {
			offIcon = Global.getIcon("Light ball_off.png");
		}
		fIconLabel = new JLabel();
		this.add(fIconLabel,BorderLayout.CENTER);
		// This must run after fIconLabel is created, so the label shows the block's current value
		// at once.
		setState();
	}

	/**
	 * This method is called whenever the state of the interpreter looses it's
	 * logical validity (a possible reason is changed hardware settings) and
	 * this Observer should get to a defined initial state (irrespective of the
	 * standard initialization in his / her constructor)
	 */	
	public void reset() {
		// Reset always shows the off icon, whatever the block's value.
		fIconLabel.setIcon(offIcon);
	}

	/**
	 * Sets the display according to the binary value of the block
	 */
	public void setState() {
		fBlock.getOutConnectors();
		boolean value = fBlock.getBinaryValue();
		if (value) {
			fIconLabel.setIcon(onIcon);
		}
		else {
			fIconLabel.setIcon(offIcon);
		}
	}

	public void init() {
	}
	
	
	public void stateChanged(StateMachine source, StateMachine.State state) {

	}


	public void finalStateReached(StateMachine source, StateMachine.State finalState) {
	}

}
