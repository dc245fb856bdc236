package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;

/**
 * A default implementation for a DisplayElement
 * 
 */
public class DefaultDisplayElement extends AbstractDefaultDisplayElement {

  /**
   * Constructor
   */
  public DefaultDisplayElement() {

    super();
  }

  /**
   * Constructor
   * 
   * @param string
   * @param i
   * @param j
   */
  public DefaultDisplayElement(String string, int i, int j) {

    super(string, i, j);
  }

  /**
   * @param string
   * @param i
   * @param j
   */
  public DefaultDisplayElement(Object string, int i, int j) {

    super(string, i, j);
  }

  /**
   * @see DE.allevel.ad.logo.dialog.comp.display.DisplayElement#accept(DE.allevel.ad.logo.dialog.comp.display.DisplayElementVisitor, java.awt.Point)
   */
  @Override
  public void accept(DisplayElementVisitor visitor, Point drawPosition) {

    // Double dispatch: the visitor gets this element with its concrete type and picks the matching
    // handling.
    visitor.visitDefaultDisplayElement(this, drawPosition);
  }

}
