package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

/**
 * Action for insert a new PDW device.
 *
 */
public class InsertDeviceAction extends UndoableAction {

	/**
     * Inserted Figure.
     */
    public Figure insertedFigure;

    /**
     * Sets the short description "Creation".
     */
    public InsertDeviceAction() {
    	putValue(SHORT_DESCRIPTION,
    			Language.getStringNoTilde("pdraw.standard.creation", "Creation"));
    }

    /**
     * Insert the figure into the drawing.
     * 
     * @return <code>boolean</code> Success of operation.
     */
    public boolean doIt() {
    	Drawing drawing = ((LogoComfort)getOwner()).view().drawing();

    	// Always returns true. insertedFigure must be set through setDeviceFigure() first.
    	insertedFigure.getConstraint().insert(drawing);
    	
    	super.doIt();
		
		return true;
    }

	/**
	 * Method is called in the execute sequence before doIt(). It adjust the position of a moving figure
	 * if snap to grid is enabled.
	 */
	public boolean prepareAction()
	{
		// Runs before doIt(), so the figure is already moved to its snapped position when it is
		// inserted into the drawing.
		LogoDrawingView view = ((LogoComfort)getOwner()).view();
		
		// compute the snap position and relocate the figure
		insertedFigure.getConstraint().doMove(view.getSnapVector(insertedFigure));
		
		return true;
	}

    /**
     * Set the figure to insert.
     */
    public void setDeviceFigure(Figure deviceFigure) {
	    insertedFigure = deviceFigure;
    }

    public String toString() {
        return super.toString() + ": " + insertedFigure;
    }

    /**
     * Revert the insertion of the figure.
     */
    public void undoIt() {
		// The selection is cleared before the figure is deleted, and checkDamage() then repaints
		// the affected area.
		DrawingView view = ((LogoComfort)getOwner()).view();
		view.clearSelection();
		insertedFigure.getConstraint().delete();
		view.checkDamage();
    }
}
