package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class draws a grid on the graphics object of the LogoDrawingView.
 * The grid is drawn in the background. It is only drawn while the grid
 * is visible.
 */

public class GridPainter implements Painter{
	protected GridInfo fGridInfo;

	transient int fX;  //Die Pixelwerte auf die die Punkte gesetzt werden
	transient int fY;
	transient int fZoom;

	transient int fIndexX;
	transient int fIndexY;
	
  protected transient Color gridColor = Color.black;
  protected transient Color gridColor_Unactive = new Color(128,128,128);
	
  /**
   * Constructor. Sets the grid info and the grid color.
   * @param gridInfo is GridInfo object containing info about the grid.
   */
  public GridPainter (GridInfo gridInfo, Color gridColor) {
    super();
    fGridInfo = gridInfo;

    fX = gridInfo.getHorizontalDistance();
    fY = gridInfo.getVerticalDistance();
    this.gridColor = gridColor;
  }
  
	/** Draw the grid on the DrawingView's graphics object.
 	 * @param g is the Graphics class for painting the figure.
 	 */
  public void draw(Graphics g, DrawingView view) {
  	boolean isViewActiveStatus=true;
  	if (view instanceof LogoDrawingView) {
  		isViewActiveStatus=((LogoDrawingView)view).isActiveStatus();
  	}
    if (fGridInfo.gridIsVisible()){
      // Re-read on every paint so spacing changes take effect without a new painter.
      fX = fGridInfo.getHorizontalDistance();
      fY = fGridInfo.getVerticalDistance();
      fZoom = ((LogoDrawingView)view).getZoomManager().getZoom();
      //Falls der Punktabstand kleiner als 5 Punkte ist, dann gar nichts machen
      if (((double)fX)*(((double)fZoom)/100.0) < 5)return;
      fIndexX = 0; //muss immer von vorne losgehen
      fIndexY = 0;
	    if (isViewActiveStatus) {g.setColor(this.gridColor);}
      else g.setColor(this.gridColor_Unactive);
	    //Determine which points we have to draw
      Rectangle clipBounds = g.getClip().getBounds();
      // Integer arithmetic truncates before widening: spacing 10 at zoom 125 gives 12, not 12.5.
      double xInc = fX*fZoom/100;
      double yInc = fY*fZoom/100;
      // Rounds the clip edge up to the next grid multiple, so points stay aligned however small
      // the repainted area is: clip x 37 with step 12 gives 48.
      double xStart = Math.ceil(clipBounds.getX()/xInc)*xInc;
      double yStart = Math.ceil(clipBounds.getY()/yInc)*yInc;
      double xEnd   = clipBounds.width+clipBounds.x;
      double yEnd   = clipBounds.height+clipBounds.y;
	    // The integer offset is 1 px at zoom 100 to 199 and 0 below zoom 100.
	    for (double y = yStart - 1*fZoom/100; y < yEnd; y += yInc) {
	      for (double x = xStart; x < xEnd; x += xInc) {
	        // Equal endpoints draw a single pixel.
	        g.drawLine((int)x, (int)y, (int)x, (int)y);
	      }
	    }
    }
  }

}
