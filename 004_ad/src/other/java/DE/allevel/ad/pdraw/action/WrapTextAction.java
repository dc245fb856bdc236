/*
 * Toggle that turns text wrapping on or off for a selected comment figure. prepareAction keeps the
 * figure only if the first selected element is a CommentTextFigure, and doIt applies the toggle's
 * current selected state to it.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;

import java.util.Vector;

public class WrapTextAction extends LogoToggleAction
{

    public WrapTextAction()
    {
        fFigure = null;
        putValue("Name", "Wrap Text");
        putValue("textKey", "format.comments.wrapText");
        setSelected(false);
        disabledContextVector = new Vector();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Needs a non-empty selection, because it always reads element 0. A non-comment first element
     * makes it return false, so doIt is not reached with a null figure.
     */
    public boolean prepareAction()
    {
        Object selFig = getDrawingView().selection().elementAt(0);
        if(selFig instanceof CommentTextFigure)
            fFigure = (CommentTextFigure)getDrawingView().selection().elementAt(0);
        else
            fFigure = null;
        return fFigure != null;
    }

    public boolean doIt()
    {
        fFigure.setWrapText(isSelected());
        // Wrapping changes the figure's layout, so the damaged area is repainted.
        getDrawingView().checkDamage();
        return true;
    }

    private static final long serialVersionUID = 6925193829148767371L;
    /**
     * Transient: the cached figure is not serialized and is set again by each prepareAction.
     */
    private transient CommentTextFigure fFigure;
}
