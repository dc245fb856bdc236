package CH.ifa.draw.figures;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;

import java.awt.Graphics;
import java.io.IOException;

/**
 * A pin image decoration marking a forced connection end.
 * 
 * @see LineDecoration
 */
public class ForcingDecorator implements LineDecoration {

	/**
	 * Draws the pin image at the end point as line decoration.
	 */
	public void draw(Graphics g, int x1, int y1, int x2, int y2) {
		// forcing的摆布图片固定在水平向上
		g.drawImage(Global.getImage("Pin.gif"), x2, y2 - 10, null);
	}

	/**
	 * @see LineDecoration#read
	 */
	public void read(StorableInput dr) throws IOException {
	}

	/**
	 * @see LineDecoration#write
	 */
	public void write(StorableOutput dw) {
	}
}
