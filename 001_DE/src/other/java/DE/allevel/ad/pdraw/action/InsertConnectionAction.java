/*
 * Inserts one prepared connection figure into the drawing as an undoable step and keeps it only if
 * the wiring diagram still passes two checks. setConnectionFigure must be called before doIt or
 * undoIt, since both use the stored figure. doIt inserts the figure, tests the stack depth, calls
 * the superclass doIt, then tests overall correctness. A failing test deletes the figure again,
 * shows a red temporary message on the status line and returns false. undoIt clears the selection
 * and deletes the figure.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Color;

/**
 * Add a connection to the drawing.
 * @see CH.ifa.draw.framework.Drawing
 */
public class InsertConnectionAction
    extends UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    protected ConnectionFigure connectionFigure; //!< saves the inserted connection
    //---------------------------------------------------------------------------------------
    //---ctor--------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    /**
     * Default Constructor
     */
    public InsertConnectionAction()
    {
        super();
        // put token name from localizable StringName class
        putValue (SHORT_DESCRIPTION,
            Language.getStringNoTilde ("pdraw.standard.creation", "Creation"));
    }
    //---------------------------------------------------------------------------------------
    /**
     * add the connection
     */
    @Override
    public boolean doIt()
    {
        Drawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).view().drawing();
        // The checks below read the diagram with this connection in place, so insertion has to
        // come first.
        connectionFigure.getConstraint().insert (drawing);
        connectionFigure.updateConnection();
        final LogoComfort logoComfort = (LogoComfort) getOwner();
        WiringDiagram wd = ((LogoDrawing)logoComfort.drawing()).getWiringDiagram();
        // check the stack depth of the wiring diagram
        if (!wd.isStackDepthOk())
        {
            // Takes the connection out again before the message is posted, leaving the drawing as
            // it was before doIt.
            connectionFigure.getConstraint().delete();
            // post temporary message
            LogoComfortStatusLine statusLine =
                (LogoComfortStatusLine) logoComfort.getStatusLine();
            statusLine.setTemporaryMessage
                (Language.getString ("msg.stackdepth",
                                     "Stackdepth to large for selected hardware"),
                 5000, Color.red);
            // On this path the superclass doIt is never reached.
            return false;
        }
        // Runs only once the stack depth check has passed and before the correctness check, so a
        // correctness failure returns false after this call has run.
        super.doIt();
        if (!wd.isCorrect())
        {
            connectionFigure.getConstraint().delete();
            // post temporary message
            LogoComfortStatusLine statusLine =
                (LogoComfortStatusLine) logoComfort.getStatusLine();
            statusLine.setTemporaryMessage
                (Language.getString ("msg.tooManyBlocks",
                                     "The maximum number of blocks is reached"),
                 5000, Color.red);
            return false;
        }
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * This method must be called one after the ctor
     */
    public void setConnectionFigure (ConnectionFigure newConnectionFigure)
    {
        // Stores the reference; a null figure here makes doIt and undoIt throw a
        // NullPointerException.
        connectionFigure = newConnectionFigure;
    }
    /**
     * string representation of the action
     */
    @Override
    public String toString()
    {
        return super.toString() + ": " + connectionFigure;
    }
    /**
     * undo the add of a connection.
     */
    @Override
    public void undoIt()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();

        // first clear selection to avoid problems when figure is deleted
        view.clearSelection();
        // Selection was cleared first, so the view no longer holds the figure deleted here.
        connectionFigure.getConstraint().delete();
        view.checkDamage();
    }
}
