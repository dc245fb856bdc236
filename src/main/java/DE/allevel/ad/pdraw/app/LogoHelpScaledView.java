package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.BlockView;

/**
 * LogoHelpScaledView implements the class  BlockView to support the scale 
 * functionallity for the HTML pages.
 *
 * The zoom scale value is based on the users setting. (i.e. 100%, 125%, 150%).
 * The 'View' class performs the layout for items within its allocated space. 
 * To support scales functionallity the width and heigth needs to be scaled with 
 * the zoom scale value.
 */
public class LogoHelpScaledView extends BlockView  {
	public LogoHelpScaledView(Element elem, int axis) {
		super(elem, axis);
	}
    
	/**
	 * Returns the zoom scale factor for given zoom scale setting.
	 * 
	 * @return
	 * 		the zoom scale factor associated with the user setting.
	 */
	public double getZoomScaleValue() {
	  // Any value other than the three listed, including a missing setting, gives 1.0. The factors
	  // are smaller than the labels: 125% maps to 1.14 and 150% maps to 1.3.
	  Double helpScale=1.0;
	  String zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
	  if("100%".equals(zoomScale)){
	    helpScale = 1.0;
	  } else if("125%".equals(zoomScale)){
		helpScale = 1.14;
	  } else if("150%".equals(zoomScale)){
		helpScale = 1.3;
	  }
	  return helpScale;
	  }


	/**
	 * Paints the View by scaling the Graphic element with
	 * the zoom sclae factor associated with the user setting.
	 * @params
	 * g  
	 * the rendering surface to use
	 * @param
	 * shape 
	 * The allocated region to render into
	 */
	public void paint(Graphics g, Shape shape) {
	  // Expects a Graphics2D. Fractional metrics keep text widths consistent once the glyphs are
	  // scaled.
	  Graphics2D g2d=(Graphics2D)g;
	  g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
	                       RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	  double zoomFactor = getZoomScaleValue();

	  // The transform is saved and restored so the scaling does not carry over to whatever the
	  // parent paints next.
	  AffineTransform old = g2d.getTransform();
	  g2d.scale(zoomFactor, zoomFactor);
	  super.paint(g2d, shape);
	  g2d.setTransform(old);
	}
  
	 /**
	  * Returns the minimum span along an axis.
	  * This is a hint for the layout, a View that
      * supports resizing should also reimplement this to provide a less constrained minimum size.
      *
	  * @param
	  * axis - may be either View.X_AXIS or View.Y_AXIS
	  *
      * @return
      * returns the span this view would like to be rendered into; 
      * typically the view is told to render into the span that is returned, although there is no guarantee; 
      * the parent may choose to resize or break the view.
      */
	public float getMinimumSpan(int axis) {
      // Minimum, maximum and preferred spans are all multiplied by the factor, so the parent
      // reserves room for the enlarged content. For example, 500 at 125% becomes 570.
      float minSpan = super.getMinimumSpan(axis);
      minSpan=(float)(minSpan*getZoomScaleValue());
	  return minSpan;
	}
		
	  /**
	   * Returns the maximum span along an axis.
	   * This is a hint for the layout, a View that
       * supports resizing should also re-implement this 
       * to provide a less constrained minimum size.
	   * @param
	   * axis - may be either View.X_AXIS or View.Y_AXIS
	   * @return
	   * the span this view would like to be rendered into;
       * typically the view is told to render into the span 
       * that is returned, although there is no guarantee;
       * the parent may choose to resize or break the view.
       */
	public float getMaximumSpan(int axis) {
      float maxSpan = super.getMaximumSpan(axis);
	  maxSpan=(float)(maxSpan*getZoomScaleValue());
	  return maxSpan;
	}
		
	 /**
	  * Returns the preferred span along an axis.
	  * See @getMinimumSpan and @getMaximumSpan for
      * a discussion of constraints and spans.
      * This is a hint for the layout, a View that
      * supports resizing should also re-implement this 
      * to provide a less constrained minimum size.
	  * @param
      * axis - may be either View.X_AXIS or View.Y_AXIS
      * @return
      * the available span in pixels relative 
      * to the passed in axis
      */
	public float getPreferredSpan(int axis) {
      float preferedSpan = super.getPreferredSpan(axis);
	  preferedSpan=(float)(preferedSpan*getZoomScaleValue());
	  return preferedSpan;
	}

	/**
	 * Lays out the view with the width divided and the height
	 * multiplied by the zoom scale value.
	 * @params
	 * width the available width
	 * height the available height
	 */
	protected void layout(int width, int height) {
      // Width is divided so that text wraps to fit the visible width after painting multiplies it
      // back; for example, 800 at 150% is laid out at 533. Height is multiplied instead. Both
      // values are truncated to int.
      super.layout(new Double(width/getZoomScaleValue()).intValue(),new Double(height*getZoomScaleValue()).intValue());
	}
  
    /**
	 * Translates the model values(offset and Bias) to  
     * scaled view values.
	 * @param
	 * pos the position to convert
	 * @param
	 * a the allocated region to render into
	 * @param
	 * b the bias toward the previous character or the next
     * @return
     * bounding box of given position is returned
     * @exception  BadLocationException  if the given position does not represent a valid location in the associated document
     * @see View#modelToView
	 */
	public Shape modelToView(int pos, Shape shape, Position.Bias bias)throws BadLocationException {

	  // super works in unscaled coordinates, and its rectangle is scaled up with each field
	  // truncated. For example, x=10 at 1.14 gives 11.
	  double zoomFactor = getZoomScaleValue();

	  Rectangle alloc = shape.getBounds();
	  Shape superShape=super.modelToView(pos,alloc,bias);
	  alloc = superShape.getBounds();
	  alloc.x = (int)(alloc.x*zoomFactor);
	  alloc.y = (int)(alloc.y*zoomFactor);
	  alloc.width = (int)(alloc.width*zoomFactor);
	  alloc.height = (int)(alloc.height*zoomFactor);
	  return alloc;
    }  
  
    /**
	 * Translates the scaled view coordinates to a location
     * in the model.
	 * @param
     * x the x coordinate >= 0.
	 * @param
     * y y the y coordinate >= 0.
     * @param
     * a the region into which the view is arranged
	 * @param
     * in/out bias  the bias toward the previous character or the next
	 *
     * @return
	 * the location within the model that best represents the 
     * given point in the view >= 0.
     * @see View#viewToModel
     * 
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
	  // This is the inverse of modelToView. The point and the allocation are divided by the factor
	  // before super is asked; for example, x=114 at 1.14 gives 100.
	  double zoomFactor = getZoomScaleValue();
	  Rectangle alloc = a.getBounds();
	  x = (float)(x/zoomFactor);
	  y = (float)(y/zoomFactor);
	  alloc.x = (int)(alloc.x/zoomFactor);
	  alloc.y = (int)(alloc.y/zoomFactor);
	  alloc.width = (int)(alloc.width/zoomFactor);
	  alloc.height = (int)(alloc.height/zoomFactor);
	  return super.viewToModel(x, y, alloc, bias);
   }

}
