package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * This Action move a Figure in a Drawing
 *
 */
public class MoveFigureAction extends UndoableAction {

    /**
     * Indicates how much the Figure should be moved.
     */
    protected Dimension moveVector;
    
    /**
     * Figure
     */
    protected Figure figure;
    
    /*
     * Zoom of the view 
     */
    protected int zoom;
    /**
     * When true, a moved block is not pushed away from a location that another figure already
     * occupies.
     */
    private boolean isAlign;
    /** The shift that moveToAvailableSpace added in doIt, or null; undoIt takes it back. */
    private Dimension extraShift;
    /**
     * Creates new MoveFigureAction
     */
    public MoveFigureAction(boolean isAlign) {
        putValue(Action.NAME, "Marked to back");
        putValue("textKey", "edit.marktoback");
        putValue(Action.SMALL_ICON, getPlaceholder());
        putValue(SHORT_DESCRIPTION,
                 Language.getStringNoTilde("pdraw.standard.move", "Move"));
        this.isAlign = isAlign;
    }
    
    /**
     * Move a Figure with all associated Figures.
     */
    public boolean doIt() {
    	LogoDrawingView view = (LogoDrawingView)((LogoComfort)getOwner()).view();

    	// The figure and its associated figures are moved first. The overlap check then looks at
    	// the new location.
    	extraShift = null;
    	figure.getConstraint().move(moveVector);
    	if(!isAlign && figure instanceof BlockFigure)
    	{
    		moveToAvailableSpace(view);
    	}
    	
    	// After moving a mini block in the UDF editor, the edit figure recomputes its locations.
    	if(view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure)
    	{
    		((LogoDrawingUDF)view.drawing()).getEditUDFFigure().refineLocation();
    	}
    	
		return true;
    }
    
    private void moveToAvailableSpace(LogoDrawingView view) {
        // A non-null result means another figure sits at the same location. Only then is a free
        // position searched, starting from the figure's current top-left corner.
        Figure f = view.drawing().checkFigureInSameLocation(figure);
        if(f != null)
        {
            ArrayList<Point> trackPoint = new ArrayList<Point>();
            trackPoint.add(figure.selectionBox().getLocation());
            Util.detectMoveAround(view, figure, trackPoint);
            Point end = figure.selectionBox().getLocation();
            extraShift = new Dimension(end.x - trackPoint.get(0).x, end.y - trackPoint.get(0).y);
        }
       
        
    }
	/**
	 * Method is called in the execute sequence before doIt(). Nothing has to be prepared here.
	 */
	public boolean prepareAction()
	{
		return true;
	}
    

    /**
     * Set the figure to move.
     */
    public void setFigure(Figure f) {
	    figure = f;
    }

    /**
     * Set the amount by which the figure is moved.
     */
    public void setMoveVector(Dimension moveAmount) {
	    moveVector = moveAmount;
    }

	
    /**
     * Undo the move of a Figure.
     */
    public void undoIt() {
    	LogoDrawingView view = (LogoDrawingView)((LogoComfort)getOwner()).view();
    	if (extraShift != null) {
    		figure.getConstraint().doMove(new Dimension(-extraShift.width, -extraShift.height));
    	}
    	// Moves by the negated vector. For example, (10, -5) is undone with (-10, 5).
    	figure.getConstraint().move(new Dimension(-moveVector.width, -moveVector.height));
    	if(view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure)
    	{
    		((LogoDrawingUDF)view.drawing()).getEditUDFFigure().refineLocation();
    	}
    }

}
