/*
 * Stand-in for the installer host's label control (the installer itself is not rebuilt): a plain
 * Swing label; the host's style number is not interpreted.
 */
package com.zerog.ia.api.pub.controls;

import javax.swing.JLabel;

public class IALabel extends JLabel {

	public IALabel(int style, String text) {
		super(text);
	}
}
