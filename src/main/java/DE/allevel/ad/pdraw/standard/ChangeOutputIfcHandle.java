package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.ChangeConnectionStartHandle;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A ChangeConnectionStartHandle provides the means to reconnect the
 * start of a connection to another figure.
 * Unlike the class it is derived from, trying to combine a parameter output 
 * with an internal block and vice versa results in a type cast exception in the
 * method <code>connect</code>. This is caught with <code>try</code> and 
 * <code>catch</code>.<br>
 * Also, a connection starting at a CutConnectFigure cannot be reconnected.
 * @see CH.ifa.draw.standard.ChangeConnectionStartHandle
 */
public class ChangeOutputIfcHandle extends ChangeConnectionStartHandle {
  protected boolean fIsReconnectable = true;
  protected InBlockConnector fInBlockConnector;
  
  private ConnectionValidator fConnectionValidator = new ConnectionValidator();
  
  public ChangeOutputIfcHandle(Figure owner) {
    super(owner);
    checkReconnectivity();
  }

  /**
   * Checks if the handled connection starts at a CutConnect figure. If it does,
   * fIsReconnectable is set to false.
   */
  protected void checkReconnectivity() {
    // This runs once, from the constructor, and nothing resets the flag. A connection that starts
    // at a CutConnectFigure therefore stays non-reconnectable for the whole life of this handle.
    Connector c = fConnection.start();
    if (c != null) {
      Figure f = c.owner();
      if (f != null && f instanceof CutConnectFigure) {
        fIsReconnectable = false;
      }
    } 
  }
  
  protected void connect(Connector c, DrawingView view) {
    try {
      super.connect(c, view);
    } 
    catch(ClassCastException cce) {
      // a parameter output and an internal block do not combine: the reconnection is refused
    }
  }

  protected void disconnect() {
    super.disconnect();
    // isCorrectConnectorType and producesRecursion compare each candidate against
    // fInBlockConnector, and this is the only place it is assigned. The cast assumes that the
    // connection's top-level constraint is a ConnectionConstraint.
    ConnectionConstraint connectionConstraint = (ConnectionConstraint) fConnection.getConstraint().getTopLevelConstraint();
    fInBlockConnector = connectionConstraint.getInBlockConnector();
  }

  public void draw(Graphics g) {
    Rectangle r = displayBox();
    g.setColor(Color.blue);
    g.fillRect(r.x, r.y, r.width, r.height);
    g.setColor(Color.black);
    g.drawRect(r.x, r.y, r.width, r.height);
  }

  protected Figure findConnectableFigure(int x, int y, Drawing drawing) {
    if (fIsReconnectable) {
      Vector<Figure> figures = drawing.findFiguresInsideWithout(x, y , fConnection);
      for (Figure figure : figures) {
        if (figure instanceof OutputIfcFigure) {
          Point location = figure.displayBox().getLocation();
          // The location is set before validation, so that any warning the checks raise appears at
          // the candidate figure.
          fConnectionValidator.setTooltipLocation(location);
          if (isCorrectConnectorType((OutputIfcFigure)figure) && !producesRecursion((OutputIfcFigure)figure)) {
            // A match hides any warning left by an earlier candidate. The first OutputIfcFigure
            // that passes both checks wins; anything else, or a non-reconnectable handle, yields
            // null.
            fConnectionValidator.hideTooltip();
            return figure;
          }
        }
      }
    }
    return null;
  }

  protected boolean isCorrectConnectorType(OutputIfcFigure outputIfcFigure) {
    return fConnectionValidator.checkSignalTypeCompatible(outputIfcFigure.getBlockConnector(), fInBlockConnector);
  }
  
  protected boolean producesRecursion(OutputIfcFigure oF) {
    // The cast assumes that an OutputIfcFigure always holds an OutBlockConnector.
    OutBlockConnector outBlockConnector = (OutBlockConnector)oF.getBlockConnector();
    return !fConnectionValidator.checkRecursiveFree(fInBlockConnector, outBlockConnector);
  }
  
  public void invokeStart(int x, int y, DrawingView view) {
    super.invokeStart(x, y, view);
    // The validator needs the view, because showTooltip returns without doing anything while its
    // view is null.
    fConnectionValidator.setView(view);
  }
}
