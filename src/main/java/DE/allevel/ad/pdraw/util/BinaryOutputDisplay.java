package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 *	A binary output display showing the current output state (false=off,
 *	true=on) as an icon.
 */

public class BinaryOutputDisplay extends OutputDisplay {
	/*
	 * Members
	 */
	/**
	 * The label showing the current icon.
	 */
	private JLabel fIconLabel;
	/**
	 * The "on" icon.
	 */
	protected static ImageIcon onIcon = null;
	/**
	 * The "off" icon.
	 */
	protected static ImageIcon offIcon = null;
	/**
	 * Creates the display for the given output block.
	 * @param outputBlock the displayed output block
	 */
	public BinaryOutputDisplay(OutputBlock outputBlock) {
		super(outputBlock);

		// The icons are static, so the first display built loads them and every later display
		// shares them.
		if (onIcon == null) {
			//read icons of simulationtoolbar for false and true state
			onIcon = ImageScaleUtil.getInstance().getScaleIcon("Light ball_on.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);			
		}
		if (offIcon == null) {
			offIcon = ImageScaleUtil.getInstance().getScaleIcon("Light ball_off.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR);			
		}	

		// The label has to exist before setState below, because setState sets the label's icon.
		fIconLabel = new JLabel();
		add(fIconLabel, BorderLayout.CENTER);	

		// The icon shows the block's current value right away rather than starting blank.
		this.setState();
	} //EOM

	@Override
	public void init() {
	} //EOM

	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.util.OutputDisplay#reset()
	 */
	@Override
	public void reset() {
		// This always shows the off icon, whatever the block's binary value is. Calling setState
		// shows the real value again.
		fIconLabel.setIcon(offIcon);
	} //EOM

	@Override
	public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState) {
	} //EOM

	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.util.OutputDisplay#stateChanged()
	 */
	@Override
	public void stateChanged(StateMachine stateMachine, StateMachine.State newState) {
	} //EOM


	@Override
	public void setState() {
		this.fBlock.getOutConnectors();
		boolean value = this.fBlock.getBinaryValue();
		if (value) {
			fIconLabel.setIcon(onIcon);
		} else {
			fIconLabel.setIcon(offIcon);
		}
	} //EOM
} //EOC
