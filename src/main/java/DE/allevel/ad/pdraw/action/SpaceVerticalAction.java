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
import DE.allevel.ad.pdraw.util.FigureYPositionComparator;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @see DE.allevel.ad.logo.app.action.LogoAction
 * It will adjust the vertical space of the several selected block elements by dialog.
 * The space is "from bottom margin of upside block to top margin of downside block".
 */
public class SpaceVerticalAction extends CompositeUndoableAction {
    private static final long serialVersionUID = -3491464181457164545L;

    /**
     * The Constructor initializes the ACTION_NAME,
     * ACTION_SMALL_ICON
     */
    public SpaceVerticalAction() {
        super();
        putValue("Name", "AlignSpaceDown");
        putValue("textKey", "format.align.spacedown");
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("AlignDVertical.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue("ShortDescription", Language.getStringNoTilde(
                "format.align.spacedown", "Vertically dirtribute space"));
        disabledContextVector = new Vector<>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * dy is a relative vertical offset, not a target y. The move is queued as a child of this
     * composite action, not applied here.
     */
    private void moveByY(Figure figure, int dy) {
        MoveFigureAction moveFigureAction = null;

        moveFigureAction = new MoveFigureAction();
        moveFigureAction.setOwner(getOwner());
        moveFigureAction.setFigure(figure);
        moveFigureAction.setMoveVector(new Dimension(0, dy));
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
        DrawingView view = ((LogoComfort)getOwner()).view();

        // Only BlockFigure entries of the selection are distributed; other selected figures are
        // left where they are.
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
        Collections.sort(temp, new FigureYPositionComparator());
        // The topmost block gets a move of 0 and stays as the anchor.
        int lastY = temp.elementAt(0).getImageFigure().displayBox().y
                - dialog.getSpace();

        for (int i = 0; i < temp.size(); i++) {
            // Example with space 20, height 40 and the first block at y 100: lastY becomes 80,
            // then 140 after the first block. A block at 200 moves by -40 to 160.
            int space = (temp.get(i)).getImageFigure().displayBox().y - lastY;
            moveByY(temp.get(i), dialog.getSpace() - space);
            lastY += dialog.getSpace()
                    + getFigureHeightWithGridSupports(view, temp.elementAt(i));
        }

        if(view instanceof LogoDrawingViewUDF) {
            // enlarge the UDF box if the distributed blocks no longer fit into it
            int maxY = lastY + temp.lastElement().displayBox().height;
            RectangleFigure udfBoxFig = ((LogoDrawingUDF) view.drawing()).getEditUDFFigure().getUDFBoxFigure();
            // The UDF box only grows downward. Its top-left corner and width are kept, and it
            // never shrinks.
            if(udfBoxFig.displayBox().y + udfBoxFig.displayBox().height < maxY) {
                udfBoxFig.displayBox(new Point(udfBoxFig.displayBox().x, udfBoxFig.displayBox().y),
                        new Point(udfBoxFig.displayBox().x +
                                udfBoxFig.displayBox().width, maxY));
            }
        }

        return super.prepareAction();
    }

    /**
     * get the height of figure with grid support
     */
    private int getFigureHeightWithGridSupports(DrawingView view, BlockFigure fig) {
        // With grid attraction on, the height is rounded up to whole grid steps, e.g. 45 with
        // distance 10 gives 50. The distance must be non-zero or the division throws.
        if (((LogoDrawingView) view).getGridInfo().gridAttractionIsOn()) {
            int distance = ((LogoDrawingView) view).getGridInfo().getDistance();
            return ((fig.getImageFigure().displayBox().height + distance - 1) / distance)
                    * distance;
        } else {
            return fig.getImageFigure().displayBox().height;
        }
    }
}
