/*
 * Paints one fixed image at the drawing view's origin, scaled by the view's zoom percentage.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class ImagePainter implements Painter {
	private Image fImage = ImageScaleUtil.getInstance().getScaleImage("50.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
	
	@Override
	public void draw(Graphics g, DrawingView view) {
		// The view must be a LogoDrawingView; a zoom of 150 gives ratio 1.5, so the image is drawn
		// at one and a half times its size.
		double ratio = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.0;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(ratio, ratio);
		g2.drawImage(fImage, 0, 0, view);
	}
    
}
