/*
 * Ties a single figure to the drawing: a move shifts it by the vector, delete removes it from the
 * drawing, and undo adds it back.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

import java.awt.Dimension;

public class DefaultFigureConstraint extends FigureConstraint {

	public void doMove(Dimension moveVector) {
        //default impl: just move the figure
        figure.moveBy(moveVector.width, moveVector.height);
    }
	
	
	public void doDelete() {
		super.doDelete();
        getDrawing().remove(figure);
	}
	public void undoDelete() {
		super.undoDelete();
        getDrawing().add(figure);
	}
	
	public DefaultFigureConstraint(Figure figure){
        super(figure);
    }
}
