/*
 * A handle on a connection's end that, while dragged, offers only input interface figures the
 * connection may legally end at. The constructor rules out connections that end at a
 * CutConnectFigure. disconnect records the output the connection comes from. findConnectableFigure
 * then uses the ConnectionValidator to test each figure under the pointer against that output.
 * fOutBlockConnector is set only in disconnect, so the type and recursion checks need disconnect
 * to have run first.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.ChangeConnectionEndHandle;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Provides the means to reconnect the end of a connection to another input interface: the
 * counterpart of ChangeOutputIfcHandle. Only an input of the same signal type that makes no
 * recursion is accepted, and a connection ending at a CutConnectFigure cannot be reconnected.
 * @see ChangeOutputIfcHandle
 */
public class ChangeInputIfcHandle extends ChangeConnectionEndHandle {
  /**
   * Becomes false only in checkReconnectivity; after that findConnectableFigure never offers a
   * target.
   */
  protected boolean fIsReconnectable = true;
  /**
   * Null until disconnect sets it from the connection's constraint.
   */
  protected OutBlockConnector fOutBlockConnector;

  private ConnectionValidator fConnectionValidator = new ConnectionValidator();

  public ChangeInputIfcHandle(Figure owner) {
    super(owner);
    // Checked only here, so the result holds for the whole life of the handle.
    checkReconnectivity();
  }

  /**
   * Checks if the handled connection ends at a CutConnect figure. If it does, fIsReconnectable is
   * set to false.
   */
  protected void checkReconnectivity() {
    Connector c = fConnection.end();
    if (c != null) {
      Figure f = c.owner();
      if (f instanceof CutConnectFigure) {
        fIsReconnectable = false;
      }
    }
  }

  protected void disconnect() {
    super.disconnect();
    // The output the connection keeps is the one the candidates are checked against.
    ConnectionConstraint connectionConstraint = (ConnectionConstraint) fConnection.getConstraint().getTopLevelConstraint();
    fOutBlockConnector = connectionConstraint.getOutBlockConnector();
  }

  public void draw(Graphics g) {
    Rectangle r = displayBox();
    g.setColor(Color.blue);
    // A filled blue square with a black border marks this handle.
    g.fillRect(r.x, r.y, r.width, r.height);
    g.setColor(Color.black);
    g.drawRect(r.x, r.y, r.width, r.height);
  }

  protected Figure findConnectableFigure(int x, int y, Drawing drawing) {
    if (fIsReconnectable) {
      // The connection itself is left out, so it is never found under the pointer.
      Vector<Figure> figures = drawing.findFiguresInsideWithout(x, y, fConnection);
      for (Figure figure : figures) {
        if (figure instanceof InputIfcFigure) {
          Point location = figure.displayBox().getLocation();
          // The tooltip is moved to each input before its checks, and hidden again when an input
          // passes.
          fConnectionValidator.setTooltipLocation(location);
          // The first input that passes both checks wins; figures that are not inputs are skipped.
          if (isCorrectConnectorType((InputIfcFigure) figure) && !producesRecursion((InputIfcFigure) figure)) {
            fConnectionValidator.hideTooltip();
            return figure;
          }
        }
      }
    }
    // Null when the connection cannot be reconnected or no input under the point passed.
    return null;
  }

  protected boolean isCorrectConnectorType(InputIfcFigure inputIfcFigure) {
    return fConnectionValidator.checkSignalTypeCompatible(fOutBlockConnector, inputIfcFigure.getBlockConnector());
  }

  protected boolean producesRecursion(InputIfcFigure inputIfcFigure) {
    InBlockConnector inBlockConnector = (InBlockConnector) inputIfcFigure.getBlockConnector();
    // checkRecursiveFree is true when no loop would form, so it is negated; the input goes first,
    // then the output.
    return !fConnectionValidator.checkRecursiveFree(inBlockConnector, fOutBlockConnector);
  }

  public void invokeStart(int x, int y, DrawingView view) {
    super.invokeStart(x, y, view);
    // Gives the validator the view of this drag before any findConnectableFigure call during it.
    fConnectionValidator.setView(view);
  }
}
