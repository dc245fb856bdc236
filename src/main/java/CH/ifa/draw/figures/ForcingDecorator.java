package CH.ifa.draw.figures;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Graphics;
import java.io.IOException;

/**
 * Draws a pin image at the end point of a line.
 *
 * @see LineDecoration
 */
public class ForcingDecorator implements LineDecoration {

    /**
     * Draws the pin image at the end point.
     */
    @Override
    public void draw(Graphics g, int x1, int y1, int x2, int y2) {

    	// Only the end point is used; the image's top sits 10 px above it and x1, y1 are ignored.
    	g.drawImage(
				ImageScaleUtil.getInstance().getScaleImage("Pin.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN),
				x2, y2 - 10, null);

    }

    /**
     * There is no state, so nothing is read or written.
     */
    @Override
    public void read(StorableInput dr) throws IOException {
    }

    @Override
    public void write(StorableOutput dw) {
    }

}
