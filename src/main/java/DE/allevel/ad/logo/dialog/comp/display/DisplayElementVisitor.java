/*
 * Double-dispatch callback set: each display element's accept method calls the visit method for
 * its own kind, passing itself and the point it is drawn at. This lets a visitor handle every
 * element kind without type checks. DefaultDisplayElement.accept, for example, calls
 * visitDefaultDisplayElement. An implementer must supply all ten methods, even for kinds it
 * ignores.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.NullParameterItem;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Point;

/**
 * The drawing position is passed with each call because an element does not store where it is
 * drawn.
 */
public interface DisplayElementVisitor {

  /**
   * Called if a parameterItem should be visited
   */
  public void visitParameterItem(ParameterItem parameterItemDisplayElement, Point drawingPosition);

  public void visitBarDisplayElement(BarDisplayElement barDisplayElement, Point drawingPosition);

  public void visitAIDisplayElement(AIDisplayElement aiDisplayElement, Point drawingPosition);

  public void visitDefaultDisplayElement(DefaultDisplayElement defaultDisplayElement,
                                         Point drawingPosition);

  /**
   * Visit an IONameDisplayElement
   * 
   * @param ioNameDisplayElement
   * @param drawingPosition
   */
  public void visitIONameDisplayElement(IONameDisplayElement ioNameDisplayElement,
                                        Point drawingPosition);

  /**
   * Visit ScaleTimeDisplayElement
   */
  public void visitScaleTimeDisplayElement(ScaleTimeDisplayElement displayElement,
                                           Point drawingPosition);

  public void visitSpecialDrawableDisplayElement(SpecialDrawableDisplayElement displayElement,
                                                 Point drawingPosition);

  public void visitNullDisplayElement(NullDisplayElement displayElement, Point drawingPosition);

  void visitSpecialCharacterDisplayElement(SpecialCharacterDisplayElement displayElement,
                                           Point drawingPosition);

  /**
   * Null parameter items have their own method, separate from both visitParameterItem and
   * visitNullDisplayElement.
   */
  void visitNullParameterItemDisplayElement(NullParameterItem nullParameterItem,
                                            Point drawingPosition);

}
