package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.RectangleFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.SpacePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.FigureXPositionComparator;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @see DE.allevel.ad.logo.app.action.LogoAction
 * It will adjust the horizontal space of the several selected block elements by dialog.
 * The space is "from right margin of left block to left margin of right block".
 */
public class SpaceHorizontalAction extends CompositeUndoableAction {
    private static final long serialVersionUID = -2901642684059701718L;

    /**
     * The Constructor initializes the ACTION_NAME,
     * ACTION_SMALL_ICON
     */
    public SpaceHorizontalAction() {
        super();
        putValue("Name", "AlignSpaceAcross");
        putValue("textKey", "format.align.spaceacross");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
                "AlignDHorizontal.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue("ShortDescription", Language.getStringNoTilde(
                "format.align.spaceacross", "Horizontally distribute space"));
        disabledContextVector = new Vector<>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * dx is a relative horizontal offset, not a target x. The move is queued as a child of this
     * composite action, not applied here.
     */
    public void moveByX(Figure figure, int dx) {
        MoveFigureAction moveFigureAction = null;

        moveFigureAction = new MoveFigureAction();
        moveFigureAction.setOwner(getOwner());
        moveFigureAction.setFigure(figure);
        moveFigureAction.setMoveVector(new Dimension(dx, 0));
        children.add(moveFigureAction);
    }

    public boolean prepareAction() {
        SpacePanel dialog = new SpacePanel();

        SplittedDlg sd = SplittedDlg.create(null, dialog, ControlPanel.OK_CANCEL);
        sd.show();
        // Any dialog result other than 1 cancels, and no moves are queued.
        if (sd.getControlPanel().getResult() != ControlPanel.OK) {
            return false;
        }

        // Only BlockFigure entries of the selection are distributed; other selected figures are
        // left where they are.
        DrawingView view = ((LogoComfort)getOwner()).view();
        Vector<BlockFigure> temp = new Vector<BlockFigure>();
        Enumeration selection = view.selection().elements();
        Figure f = null;

        while (selection.hasMoreElements()) {
            f = (Figure) selection.nextElement();
            if (f instanceof BlockFigure) {
                temp.add((BlockFigure) (f));
            }
        }
        if (temp.isEmpty()) {
            return false;
        }
        // Clears moves queued by an earlier run of this action so they are not replayed.
        children.removeAllElements();
        Collections.sort(temp, new FigureXPositionComparator());
        // Starting lastX one space left of the leftmost block gives that block a move of 0, so it
        // stays as the anchor.
        int lastX = temp.elementAt(0).getImageFigure().displayBox().x
                - dialog.getSpace();

        for (int i = 0; i < temp.size(); i++) {
            // Example with space 20, width 40 and the first block at x 100: lastX becomes 80, then
            // 140 after the first block. A block at 200 gets space 60 and a move of -40, so it
            // ends at 160.
            int space = (temp.get(i)).getImageFigure().displayBox().x - lastX;
            moveByX(temp.get(i), dialog.getSpace() - space);
            lastX += dialog.getSpace()
                    + getFigureWidthWithGridSupports(view, temp.elementAt(i));
        }

        if(view instanceof LogoDrawingViewUDF) {
            // enlarge the UDF box if the distributed blocks no longer fit into it
            int maxX = lastX + temp.lastElement().displayBox().width;
            RectangleFigure udfBoxFig = ((LogoDrawingUDF) view.drawing()).getEditUDFFigure().getUDFBoxFigure();
            // The UDF box only grows to the right. Its top-left corner and height are kept, and it
            // never shrinks.
            if(udfBoxFig.displayBox().x + udfBoxFig.displayBox().width < maxX) {
                udfBoxFig.displayBox(new Point(udfBoxFig.displayBox().x, udfBoxFig.displayBox().y),
                        new Point(maxX, udfBoxFig.displayBox().y +
                                udfBoxFig.displayBox().height));
            }
        }

        return super.prepareAction();
    }

    /**
     * get the width of figure with grid support
     */
    private int getFigureWidthWithGridSupports(DrawingView view, BlockFigure fig) {
        // With grid attraction on, the width is rounded up to whole grid steps, e.g. width 45 and
        // distance 10 give 50. The distance must be non-zero or the division throws.
        if (((LogoDrawingView) view).getGridInfo().gridAttractionIsOn()) {
            int distance = ((LogoDrawingView) view).getGridInfo().getDistance();
            return ((fig.getImageFigure().displayBox().width + distance - 1) / distance)
                    * distance;
        } else {
            return fig.getImageFigure().displayBox().width;
        }
    }
}
