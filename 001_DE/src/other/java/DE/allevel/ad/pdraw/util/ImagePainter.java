/*
 * Paints one image, loaded through Global when the painter is built, at the drawing view's origin,
 * scaled by the view's zoom percentage.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

/*
 * Draws an image on the standard drawing view
 */
public class ImagePainter implements Painter {

	private Image fImage;

	public ImagePainter() {
		fImage = Global.getImage("50.gif");

	}

	public void draw(Graphics g, DrawingView view) {
		// Draw the image

		double zoom = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.0;

		// Transforming a copy keeps the caller's context unscaled; a zoom of 150 draws the image
		// at 1.5 times its size.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.scale(zoom, zoom);
		g2.drawImage(fImage, 0,0, view);

	}
}
