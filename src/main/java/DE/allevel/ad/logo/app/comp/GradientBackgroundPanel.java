package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * The GradientBackgroundPanel overrides JPanel to paint the background
 * with a current gradient. 
 */
public class GradientBackgroundPanel extends JPanel {
    
    /**
     * Standard-Konstruktor mit besonderem <code>LayoutManager</code> unf Doublebuffering.
     * 
     * @param layout The <code>LayoutManager</code> of this <code>JPanel</code>.
     * @param isDoubleBuffered Double buffering activated?
     */
    public GradientBackgroundPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered); 
    }
    
    /**
     * Standard-Konstruktor mit besonderem <code>LayoutManager</code>.
     * 
     * @param layout The <code>LayoutManager</code> of this <code>JPanel</code>.
     */
    public GradientBackgroundPanel(LayoutManager layout) {
        super(layout); 
    }
   
    /**
     * Standard-Konstruktor mit Doublebuffering.
     * 
     * @param isDoubleBuffered Double buffering activated?
     */
    public GradientBackgroundPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered); 
    }
   
    /**
     * Standard-Konstruktor.
     */
    public GradientBackgroundPanel() {
        super(); 
    }
   
    
  /**
   * Paints the JPanel in the swing framework
   *
   * @param g Graphis context
   */
  public void paintComponent(final Graphics g) {
    // check for graphics context
	if(!(g instanceof Graphics2D)) return;

    // get size of frame
    final Dimension size = getSize();
    
    // construct gradient
    Point first  = null;
    Point second = null;
    
    // build reference points
    if (orientation == 0) {
        // Orientation 0 varies the color along x: start color at the left edge, destination at the
        // right. For a width of 200, x = 100 is an even mix.
        first = new Point(0, 0);
        second = new Point(size.width, 0); 
    } else {
        // Any value other than 0 varies the color along y, with the start color at the bottom and
        // the destination color at the top.
        first = new Point(0, size.height);
        second = new Point(0, 0);         
    }
    
    // build gradient
    final GradientPaint paint = new GradientPaint(first, fStartColor, second, fDestinationColor);
    // paint
    final Graphics2D g2d = (Graphics2D) g;
    // The previous paint is restored so children and borders drawn later with the same Graphics
    // are not painted with the gradient.
    final Paint oldpaint = g2d.getPaint(); // save old paint
    g2d.setPaint(paint);
    // A zero width or height fills nothing.
    g2d.fill(new Rectangle(0, 0, size.width, size.height));
    g2d.setPaint(oldpaint); // restore paint
  }
  
  /**
   * Returns the destination color.
   * 
   * @return Destination color
   */
  public Color getDestinationColor() {
      return fDestinationColor;
  }
  
  /**
   * Returns the orientation.
   * 
   * @return Orientation.
   */
  public int getOrientation() {
      return orientation;
  }
  
  /**
   * Returns the start color.
   * 
   * @return Start color.
   */
  public Color getStartColor() {
      return fStartColor;
  }
    
  /**
   * Sets the destination color.
   * 
   * @param destinationColor New destination color.
   */
  public void setDestinationColor(Color destinationColor) {
      fDestinationColor = destinationColor;
  }
    
  /**
   * Sets the orientation of the gradient.
   * 
   * @param orientation Verticale (0) oder horizontale (1) Ausrichtung. 
   */
  public void setOrientation(int orientation) {
      // The setters do not repaint. New colors or orientation appear on the next repaint.
      this.orientation = orientation;
  }

  /**
   * Sets the start color.
   * 
   * @param startColor New start color.
   */
  public void setStartColor(Color startColor) {
      fStartColor = startColor;
  }
  
  // --------------------------------------------------------------------------
  // member variables 
  // --------------------------------------------------------------------------
  
  /**
   * Destination color.
   */
  protected Color fDestinationColor = Color.lightGray;
  
  /**
   * Orientation.<br>
   * <ul><li>vertikal: 0</li>
   * <li>horizontal: 1</li></ul>
   */
  protected int orientation = 0;
      
  /**
   * Start color.
   */
  protected Color fStartColor = Color.blue;
}
