/*
 * Builds one undoable composite move that lines the selected figures up with a single anchor
 * figure, along the edge, centre or middle chosen through setOrientation. prepareAction takes the
 * first selected figure that is not a FixedElbowConnection as the anchor, then adds one
 * MoveFigureAction per later figure to the inherited children list and hands that list to the
 * superclass.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

public class AlignAction extends CompositeUndoableAction {
    
    public static final int LEFTS = 0;
    public static final int RIGHTS = 1;
    public static final int BOTTOMS = 2;
    public static final int TOPS = 3;
    public static final int CENTERS = 4;
    public static final int MIDDLES = 5;
    
    /**
     * Read for every figure in prepareAction, so setOrientation has to be called before the action
     * is prepared.
     */
    protected int orientation = LEFTS;
    
    public boolean prepareAction() {
        DrawingView view = ((LogoComfort)getOwner()).view();
        // Cleared first so that preparing again does not pile new moves on top of those from an
        // earlier run.
        children.removeAllElements();
        
        // Both loops share this one enumeration: the anchor loop consumes every figure up to and
        // including the anchor, so the anchor itself is never moved and the move loop only sees
        // the figures after it.
        Enumeration selection = prepareSelection(view.selection()).elements();
        
        Point anchorPoint = null;
        Rectangle anchorRect = null;
        // das erste Element, das kein ConnectionBreakpoint ist, wird der Anchor
        while (selection.hasMoreElements()) {
            Figure anchorFigure = (Figure)selection.nextElement();
            // irgendein Element nimmt für den Anchor ! keine ConnectionBreakpoints
            if ( !(anchorFigure instanceof FixedElbowConnection) ) {
                anchorRect = getRectangle(anchorFigure);
                // Only the RIGHTS case uses this point; every other case works from anchorRect.
                anchorPoint = anchorFigure.getAlignmentAnchor();
                break;
            }
        }
        // jetzt all Elemente verschieben
        Figure figure = null;
        Dimension moveVector = null;
        MoveFigureAction moveAction = null;
        while (selection.hasMoreElements()) {
            figure = (Figure)selection.nextElement();
            // keine Connection Breakpoints anfassen
            if ( figure instanceof FixedElbowConnection ) {
                continue;
            }
            // May be 6 pixels wider than the display box, which changes the result only for
            // CENTERS.
            Rectangle rr = getRectangle(figure);
            Point currentAnchorPoint = figure.getAlignmentAnchor();
            
            switch (orientation) {
                case LEFTS:
                    // Example: anchor x 100 and figure x 140 give a move of (-40, 0).
                    moveVector = new Dimension(anchorRect.x - rr.x, 0);
                    break;
                case RIGHTS:
                    // Compares alignment anchor points rather than box edges, so the widened
                    // rectangle plays no part here.
                    moveVector = new Dimension(anchorPoint.x - currentAnchorPoint.x, 0);
                    break;
                case BOTTOMS:
                    moveVector = new Dimension(0, anchorRect.y + anchorRect.height
                    - (rr.y + rr.height));
                    break;
                case TOPS:
                    moveVector = new Dimension(0, anchorRect.y - rr.y);
                    break;
                case CENTERS:
                    // Uses integer halves: an anchor at x 100 with width 60 has centre 130, and a
                    // figure at x 200 with width 41 has centre 220, so the move is (-90, 0).
                    moveVector = new Dimension(anchorRect.x + anchorRect.width / 2
                    - (rr.x + rr.width / 2), 0);
                    break;
                case MIDDLES:
                    moveVector = new Dimension(0, anchorRect.y + anchorRect.height / 2
                    - (rr.y + rr.height / 2));
                    break;
            }
            // jetzt die Figure verschieben
            moveAction = new MoveFigureAction();
            moveAction.setOwner(getOwner());
            moveAction.setFigure(figure);
            moveAction.setMoveVector(moveVector);
            children.add(moveAction);
        }
        return super.prepareAction();
    }
    
    
    
    /**
     * A VirtualOutputBlock counts as 6 pixels wider. Its x and y stay the same, so the left, top,
     * bottom and middle alignments are unaffected.
     */
    private Rectangle getRectangle(Figure figure) {
        Rectangle rect = figure.displayBox();
        if ( figure instanceof BlockFigure && ((BlockFigure)figure).getBlock() instanceof VirtualOutputBlock ) {
            rect.width = rect.width + 6;
        }
        return rect;
    }
    
    public void setOrientation(int newOrientation) {
        orientation = newOrientation;
    }
    
}
