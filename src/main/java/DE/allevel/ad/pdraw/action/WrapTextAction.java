/*
 * Toggle action that sets text wrapping on a selected comment. prepareAction captures the first
 * selected element only if it is a CommentTextFigure and returns whether it found one. doIt then
 * applies the toggle's selected state to that figure and calls checkDamage on the view, so
 * prepareAction must run before doIt.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;

import javax.swing.Action;

/**
 * Wrap text in comment
 * 
 */
public class WrapTextAction extends LogoToggleAction
{
    private static final long serialVersionUID = 6925193829148767371L;

    private transient CommentTextFigure fFigure = null;
    
    public WrapTextAction()
    {
        putValue(Action.NAME, "Wrap Text");
        putValue("textKey", "format.comments.wrapText");
        setSelected(false);
    }

    /**
     * Prepares the action
     */
    public boolean prepareAction()
    {
    	if(getDrawingView().selection().elementAt(0) instanceof CommentTextFigure)
    	{
    		fFigure = (CommentTextFigure)getDrawingView().selection().elementAt(0);
    	}
    	else
    	{
    		fFigure = null;
    	}
    	
        return fFigure != null;
    }

    /**
     * Applies the wrap setting to the selected comment.
     */
    public boolean doIt()
    {
        fFigure.setWrapText(isSelected());
        getDrawingView().checkDamage();
        return true;
    }
}
