/*
 * Flips the arrow on a block figure between shown and hidden, and shows or hides that block's
 * parameter box to match. setArrowImageBeforeClick must be called first to record the block that
 * contains the clicked arrow. doIt swaps the block's arrow for a new one at the same position that
 * carries the opposite state and image. It then hands the block, plus the owner when one is set,
 * to ParameterBoxManager. Because each run flips the state, undo simply runs doIt again.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

import java.awt.Image;
import java.awt.Point;

public class HideShowAction extends UndoableAction {

    private static final long serialVersionUID = -1L;

    private static final int SHOW = 0;

    private static final int HIDE = 1;

    /**
     * Taken from the clicked arrow's container, which must be a BlockFigure or the cast in the
     * setter throws.
     */
    private BlockFigure blockFigure;

    public HideShowAction() {
    }

    public boolean prepareAction() {
        return true;
    }

    public boolean doIt() {

        ArrowImageFigure arrowImageBeforeClick = blockFigure.getArrowFigure();
        // With no arrow on the block there is nothing to toggle, so the action reports failure.
        if (arrowImageBeforeClick == null) {
            return false;
        }

        // The image path is picked for the new state, which is the opposite of isShow on the
        // current arrow.
        String imageName = ImageScaleUtil.getInstance().getImagePath()
                + ArrowImageFigure.getIconPathByValue(!arrowImageBeforeClick
                        .isShow());

        Image image = ImageScaleUtil.getInstance().getScaleImage(imageName,
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
        Point curPoint = new Point(arrowImageBeforeClick.displayBox().x,
                arrowImageBeforeClick.displayBox().y);
        ArrowImageFigure arrowImageAfterClick = new ArrowImageFigure(image,
                imageName, curPoint, !arrowImageBeforeClick.isShow());
        // The old arrow is removed before the new one is added to the "paramBoxArrowFigureGroup"
        // group, so the block never holds two arrows.
        blockFigure.remove(blockFigure.getArrowFigure());
        blockFigure.add(arrowImageAfterClick,
                "paramBoxArrowFigureGroup");
        // Example: if the current arrow is hidden (isShow false), the new arrow has isShow true,
        // so actionType is SHOW and the box is shown.
        int actionType = arrowImageAfterClick.isShow() ? SHOW : HIDE;

        ParameterBoxManager parameterBoxManager = ParameterBoxManager
                .getInstance();
        if (actionType == SHOW) {
            // With an owner, the manager is told which LogoComfort to use; without one, the
            // single-argument overload is called.
            if (getOwner() != null) {
                parameterBoxManager.showParameterBox(blockFigure,
                        (LogoComfort) getOwner());
            } else {
                parameterBoxManager.showParameterBox(blockFigure);
            }
        } else {
            if (getOwner() != null) {
                parameterBoxManager.hideParameterBox(blockFigure,
                        (LogoComfort) getOwner());
            } else {
                parameterBoxManager.hideParameterBox(blockFigure);
            }
        }
        blockFigure.invalidate();
        // 设置脏删除完成隐藏操作
        if (getOwner() != null) {
            LogoDrawingView view = ((LogoComfort) getOwner()).view();
            view.checkDamage();
        }
        return true;
    }

    @Override
    public void undoIt() {
        // doIt reads the current arrow state and flips it, so a second run restores the state from
        // before the first.
        doIt();
    }

    public void setArrowImageBeforeClick(ArrowImageFigure arrowImageBeforeClick) {
        this.blockFigure = (BlockFigure)arrowImageBeforeClick.container();
    }
}
