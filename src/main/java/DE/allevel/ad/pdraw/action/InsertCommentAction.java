package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

/**
 * Add a Textfigure to the drawing.
 * @see CH.ifa.draw.framework.Drawing
 */
public class InsertCommentAction
    extends UndoableAction
{
    //---------------------------------------------------------------------------------------
    //---instance variables------------------------------------------------------------------
    //---------------------------------------------------------------------------------------
    public Figure insertedFigure; //!< saves the constructed figure
    protected Tool imageBlockTool;
    //------------------------------------------------------------------------------------ctor
    /**
     * Default Constructor
     */
    public InsertCommentAction()
    {
        super();
        // put token name from localizable StringName class
        putValue (SHORT_DESCRIPTION,
            Language.getStringNoTilde ("pdraw.standard.creation", "Creation"));
    }
    //---------------------------------------------------------------------------------------
    /**
     * make action done; i.e., insert the figure which depends upon the success
     * of the prepare action.
     */
    @Override
    public boolean doIt()
    {
        Drawing drawing = (LogoDrawing)((LogoComfort) getOwner()).drawing();
        // The figure must already be set through setCommentFigure, or this throws
        // NullPointerException.
        insertedFigure.getConstraint().insert(drawing);
        // The base class step runs only after the comment is in the drawing.
        super.doIt();
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * check that the text figure is not empty
     *
     */
    @Override
    public boolean prepareAction()
    {
        // cancel if text is empty
        if (((TextFigure) insertedFigure).getText().equals(""))
        {
            return false;
        }
        return true;
    }
    //---------------------------------------------------------------------------------------
    /**
     * this method must be called immediately after the ctor
     */
    public void setCommentFigure (TextFigure commentFigure)
    {
        // Must be called before prepareAction, because that method casts insertedFigure to
        // TextFigure.
        insertedFigure = commentFigure;
    }
    /**
     * set tool
     */
    public void setTool (ImageBlockTool newImageBlockTool)
    {
        // Only stored in the shown code. Nothing here reads imageBlockTool.
        imageBlockTool = newImageBlockTool;
    }
    //---------------------------------------------------------------------------------------
    /**
     * undo inserting a comment figure, i.e. delete it
     */
    @Override
    public void undoIt()
    {
        DrawingView view = ((LogoComfort) getOwner()).view();

        // first clear selection to avoid problems when figure is deleted
        view.clearSelection();
        // Deletes the same figure instance that doIt inserted.
        insertedFigure.getConstraint().delete();
        view.checkDamage();
    }
}
