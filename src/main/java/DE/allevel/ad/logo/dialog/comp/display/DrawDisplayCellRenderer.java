/*
 * Renders special drawable characters by painting black filled shapes over a label that carries
 * only the cell's colors and border. The render call stores the element in fCurrentDisplayElement
 * and sets the colors and border. paint then draws the shape for that element's char code and
 * clears the field, so each render call is used by one paint. The background uses selection
 * colors, the second-screen color for columns that start a next screen, or fDefaultBackground.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Renderer for special characters on the logo that are drawn by this renderer...
 * 
 */
public class DrawDisplayCellRenderer extends JLabel implements DisplayCellRenderer {

  private static final long serialVersionUID = 1L;

  protected Color fDefaultBackground = Global.LOGO_DISPLAY_COLOR_DEFAULT_LOGO7;

  protected Border fNoFocusBorder    = new EmptyBorder(0, 0, 0, 0);

  /**
   * Shared between the render call and the next paint; it is null when no shape is pending.
   */
  protected SpecialDrawableDisplayElement fCurrentDisplayElement;

  public DrawDisplayCellRenderer() {

    super();
  }

  @Override
  public Component getDisplayCellRendererComponent(LogoDisplay display,
                                                   Object displayElement, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {

    // Other element types leave the field as it is, which after a paint is null, so nothing extra
    // is drawn.
    if (displayElement != null && displayElement instanceof SpecialDrawableDisplayElement) {
      fCurrentDisplayElement = (SpecialDrawableDisplayElement)displayElement;
    }

    // Since the Layout-Manager handles the preferred bounds of our label, we
    // set the foreground/background as usual using setForeground/
    // setBackground.
    if (isSelected) {
      super.setForeground(UIManager.getColor("Tree.selectionForeground")); //$NON-NLS-1$
      super.setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
    }
    else {
      super.setForeground(UIManager.getColor("Tree.textForeground")); //$NON-NLS-1$
      if (display.getModel().isNextScreen(column)) {
        super.setBackground(Global.LOGO_DISPLAY_COLOR_SCREEN_2);
      }
      else {
        super.setBackground(fDefaultBackground);
      }
    }

    setHorizontalAlignment(SwingConstants.CENTER);
    setOpaque(true);

    if (hasFocus) {
      setBorder(display.getFocusBorder());
    }
    else {
      setBorder(fNoFocusBorder);
    }

    return this;
  }

  public Color getDefaultBackground() {

    return fDefaultBackground;
  }

  public void setDefaultBackground(Color defaultBackground) {

    this.fDefaultBackground = defaultBackground;
  }

  /**
   * Paint itself and draw the shape of the current special character, if any.
   * 
   */
  @Override
  public void paint(Graphics g) {

    super.paint(g);
    // Shapes are always black, whatever foreground the render call set.
    g.setColor(Color.black);

    if (fCurrentDisplayElement != null) {
      Polygon polygon = null;
      // Each triangle case fills half of the cell using its corners: 0xe0 fills the lower right
      // half, 0xe1 the lower left, 0xe2 the upper right and 0xe3 the upper left. 0xe4 fills the
      // whole cell, and any other code draws nothing.
      switch (fCurrentDisplayElement.getCharCode()) {
        case 0xe0:
          polygon = new Polygon();
          // Points come from the current size, so the shape scales with the cell; for a 10x16 cell
          // they are (10,0), (0,16) and (10,16).
          polygon.addPoint(getSize().width, 0);
          polygon.addPoint(0, getSize().height);
          polygon.addPoint(getSize().width, getSize().height);
          fillPolygon(g, polygon);
          break;
        case 0xe1:
          polygon = new Polygon();
          polygon.addPoint(0, 0);
          polygon.addPoint(0, getSize().height);
          polygon.addPoint(getSize().width, getSize().height);
          fillPolygon(g, polygon);
          break;
        case 0xe2:
          polygon = new Polygon();
          polygon.addPoint(0, 0);
          polygon.addPoint(getSize().width, getSize().height);
          polygon.addPoint(getSize().width, 0);
          fillPolygon(g, polygon);
          break;
        case 0xe3:
          polygon = new Polygon();
          polygon.addPoint(0, 0);
          polygon.addPoint(0, getSize().height);
          polygon.addPoint(getSize().width, 0);
          fillPolygon(g, polygon);
          break;
        case 0xe4:
          fillCell(g);
          break;
      }
    }

    // Clearing the field means a repaint without a new render call shows only the background.
    fCurrentDisplayElement = null;

  }

  /**
   * @param g
   */
  private void fillCell(Graphics g) {

    // Covers the whole component, including the border area, because it starts at 0,0 with the
    // full size.
    g.fillRect(0, 0, getSize().width, getSize().height);
  }

  /**
   * @param g
   * @param p
   */
  private void fillPolygon(Graphics g, Polygon p) {

    g.fillPolygon(p);
  }

}
