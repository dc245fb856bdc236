/*
 * Toggles a block figure's parameter box between shown and hidden. It does this by swapping the
 * block's arrow image for one with the opposite show state. It then asks the ParameterBoxManager
 * singleton to show or hide the box to match. setArrowImageBeforeClick must run first, because it
 * fixes the block as the container of the clicked arrow. doIt reads the block's current arrow each
 * time, so a second call reverses the first, and undo relies on this.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

import java.awt.Image;
import java.awt.Point;

public class HideShowAction extends UndoableAction {

    private static final long serialVersionUID = -1;

    /**
     * These are only compared inside doIt, where the choice comes from the new arrow's show flag.
     */
    private static final int SHOW = 0;
    private static final int HIDE = 1;

    private BlockFigure blockFigure;

    /**
     * @see DE.allevel.ad.logo.app.action.UndoableAction#prepareAction()
     */
    public boolean prepareAction() {
        return true;
    }


    public boolean doIt() {
        // A block without an arrow returns false before anything in the drawing is changed.
        ArrowImageFigure arrowImageBeforeClick = blockFigure.getArrowFigure();
        if ( arrowImageBeforeClick == null ) {
            return false;
        }
        // create the new arrow image
        String imageName = "/DE/allevel/ad/logo/images/"
                           + ArrowImageFigure.getIconPathByValue(
                               !arrowImageBeforeClick.isShow());
        Image image = Global.getImage( imageName );
        // The new arrow takes the old arrow's top-left display corner, so it appears in the same
        // place.
        Point curPoint = new Point(arrowImageBeforeClick.displayBox().x,
                                   arrowImageBeforeClick.displayBox().y);
        ArrowImageFigure arrowImageAfterClick
            = new ArrowImageFigure( image,
                                    imageName,
                                    curPoint,
                                    !arrowImageBeforeClick.isShow() );

        // The old arrow is removed before the new one is added under the group name, so the block
        // holds one arrow after the swap.
        blockFigure.remove(blockFigure.getArrowFigure());
        blockFigure.add( arrowImageAfterClick, "paramBoxArrowFigureGroup"); //$NON-NLS-1$

        // definition whether the action is a hide opration or a show operation
        int actionType
                = arrowImageAfterClick.isShow() ?  SHOW : HIDE;

        ParameterBoxManager parameterBoxManager = ParameterBoxManager.getInstance();
        // Do show or hide depending on the actionType
        if ( actionType == SHOW ) {
            // With an owner, the owner is cast to LogoComfort and passed on; without one, the
            // single-argument overload is used.
            if(getOwner() != null){
                parameterBoxManager.showParameterBox(blockFigure,(LogoComfort)getOwner());
            }else{
                parameterBoxManager.showParameterBox(blockFigure);
            }
        }
        else {
            if(getOwner() != null){
                parameterBoxManager.hideParameterBox(blockFigure,(LogoComfort)getOwner());
            }else{
                parameterBoxManager.hideParameterBox(blockFigure);
            }
        }

        // The block is invalidated first, so the damage check below repaints the changed area;
        // that repaint only happens when an owner exists.
        blockFigure.invalidate();
        // check damages because parameterbox changed
        if(getOwner() != null){
            LogoDrawingView view = (LogoDrawingView)((LogoComfort)getOwner()).view();
            view.checkDamage();
        }

        return true;
    }

    /** do the reverse action - hide if the block is shown and vise versa */
    public void undoIt(){
        // doIt toggles from whatever arrow is current, so running it again restores the previous
        // state.
        doIt();
    }

    public void setArrowImageBeforeClick(ArrowImageFigure arrowImageBeforeClick) {
        // Only the arrow's container is kept, not the arrow itself, so doIt always works from the
        // block's current arrow.
        blockFigure = (BlockFigure) arrowImageBeforeClick.container();
    }

}
