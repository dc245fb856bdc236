/*
 * Draws a bar display element as a stretched image inside a Swing panel.
 * getDisplayCellRendererComponent stores the element and the display, and paintComponent later
 * reads both to draw the horizontal or vertical image scaled to the current value. Pixel sizes
 * come from the display's cell dimension. If a non-bar element is passed, the previously stored
 * bar is kept, and nothing is painted until a bar has been stored.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Displays (renders) the content (<code>Bar</code>) of a <code>DisplayElement</code> depending on
 * the present circumstances 
 *
 */
public class BarDisplayCellRenderer extends JPanel implements DisplayCellRenderer
{
  private static final long serialVersionUID = 1L;
  protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);
  protected BarDisplayElement fBarDispElement;
  protected LogoDisplay fLogoDisplay;
  /**
   * Loaded from the icon on first paint in each direction and then reused; transient, so they are
   * reloaded after deserialization.
   */
  private transient Image fBarImg = null;
  private transient Image fBarImgVer = null;

  /**
   * Constructs <code>BarDisplayCellRenderer</code>
   */
  public BarDisplayCellRenderer()
  {
    this.setLayout(new BorderLayout());
  }

  /**
   * Paints the bar scaled to its current value.
   */
  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    if (this.fBarDispElement == null) {
    	return;
    }
    
    if (this.fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
      // A vertical bar grows upward from the bottom. Example: full length 24 and current length 12
      // put the image top at y = 12.
      g.drawImage(this.getImage(), this.calculateXOffsetVerBar(), this.getFullLength() - this.calculateCurrentLength(),
                  this.getWidthInDirection(), this.calculateCurrentLength(), this);
    } else {
      g.drawImage(this.getImage(), 0, this.calculateYOffsetHorBar(), this.calculateCurrentLength(),
                  this.getWidthInDirection(), this);
    }
  }
  
  private Image getImage()
  {
    if (this.fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
      if (this.fBarImgVer == null) {
        this.fBarImgVer = Global.getIcon("bar_v.gif").getImage();
      }
      return this.fBarImgVer;
    }
    if (this.fBarImg == null) {
      this.fBarImg = Global.getIcon("bar_h.gif").getImage();
    }
    
    return this.fBarImg;
  }

  /**
   * !see DisplayCellRenderer.getDisplayCellRendererComponent
   */
  public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
  {
    // The element and display are stored only for bar elements, so paintComponent keeps working
    // with the last bar set.
    if (element instanceof BarDisplayElement) {
      this.fBarDispElement = (BarDisplayElement)element;
      this.fLogoDisplay = display;
      this.setBackground(Global.LOGO_DISPLAY_COLOR);
    }

    return this;
  }

  /**
   * Returns current value of bar for display.
   * Handles correctly negative values
   * 
   * @return the current value of the bar
   */
  protected int getCurrentValue()
  {
    // A missing value or text that is not an integer is shown as the minimum value.
    Object value = this.fBarDispElement.getParameterItem().getValue();
    if (value == null) {
      return this.fBarDispElement.getMinValue();
    }
    try {
      return Integer.parseInt(value.toString());
    } catch (NumberFormatException e) {
      return this.fBarDispElement.getMinValue();
    }
  }

  private int calculateCurrentLength()
  {
    // Equal bounds would make the division below divide by zero, so the bar is drawn with zero
    // length.
    if (this.fBarDispElement.getMaxValue() == this.fBarDispElement.getMinValue()) {
    	return 0;
    }
    
    // Multiplies before dividing to keep integer precision. Example: min 0, max 100, value 50,
    // full length 40 pixels gives 50 * 40 / 100 = 20.
    return (this.getCurrentValue() - this.fBarDispElement.getMinValue()) * this.getFullLength()
           / (this.fBarDispElement.getMaxValue() - this.fBarDispElement.getMinValue());
  }
  
  private int getFullLength()
  {
    if (this.fBarDispElement.getDirection() == BarDisplayElement.DIRECTION_VER) {
    	return this.fBarDispElement.getLength() * this.getCellHeightInPixel();
    }
    return this.fBarDispElement.getLength() * this.getCellWidthInPixel();
  }
  
  private int getWidthInDirection()
  {
    // Thickness is two cell widths, capped at 28 pixels.
    return Math.min(28, this.getCellWidthInPixel() * 2);
  }
  
  private int getCellWidthInPixel()
  {
    return this.fLogoDisplay.getCellDimension().width + 1;
  }

  private int getCellHeightInPixel()
  {
    return this.fLogoDisplay.getCellDimension().height + 1;
  }

  private int calculateXOffsetVerBar()
  {
    // Centres the vertical bar across the two columns a vertical bar element spans. Example: cell
    // width 19 gives 20-pixel cells, so the thickness is 28 and the offset is (40 - 28) / 2 = 6.
    return (this.getCellWidthInPixel() * 2 - this.getWidthInDirection()) / 2;
  }
  
  private int calculateYOffsetHorBar()
  {
    // Centres the horizontal bar in one cell height; a thickness larger than the cell makes this
    // offset negative.
    return (this.getCellHeightInPixel() - this.getWidthInDirection()) / 2;
  }
}
