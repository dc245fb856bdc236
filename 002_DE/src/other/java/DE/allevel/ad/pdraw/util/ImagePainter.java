/*
 * Paints one background image into a LogoDrawingView at the view's zoom, on a scaled copy of the
 * graphics context.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class ImagePainter implements Painter {
  
  private Image fImage = Global.getImage("50.gif");

  public void draw(Graphics g, DrawingView view) {

    // Zoom is a percentage, so 150 becomes a scale of 1.5.
    double zoom = ((double)((LogoDrawingView)view).getZoomManager().getZoom()) / 100;
    Graphics2D g2 = (Graphics2D)g.create();
    g2.scale(zoom, zoom);
    g2.drawImage(fImage, 0, 0, view);
  }

}
