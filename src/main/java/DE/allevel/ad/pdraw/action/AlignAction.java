/*
 * Aligns the selected drawing figures to one reference figure by building one undoable move per
 * figure and handing them to the composite base action. The caller sets the orientation through
 * setOrientation before prepareAction runs. prepareAction refills the inherited children list with
 * move actions. getRectangle supplies the bounds that most alignment cases compare, widened for
 * virtual output blocks.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class AlignAction extends CompositeUndoableAction {

    /**
     * Orientation codes read by the switch in prepareAction; the field's default value 0 selects
     * LEFTS.
     */
    public static final int LEFTS = 0;

    public static final int RIGHTS = 1;

    public static final int BOTTOMS = 2;

    public static final int TOPS = 3;
    
    public static final int CENTERS = 4;
    
    public static final int MIDDLES = 5;

    // needs information about alignment
    protected int orientation = 0;

    /**
     * Default constructor for inheriting classes
     */
    public AlignAction() {
        super();
        // Panel controller ids under which the action is meant to be disabled, kept in the
        // inherited disabledContextVector.
        disabledContextVector = new Vector<String>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Builds one move action per selected figure, aligning it to the first
     * selected figure that is not a connection.
     */
    public boolean prepareAction() {
        DrawingView view = ((LogoComfort) getOwner()).view();
        // When the selection holds the figure of the UDF being edited, no moves are built and the
        // base preparation runs on whatever children the list already holds.
        if ((view instanceof LogoDrawingViewUDF) && (view.selection().contains(((LogoDrawingUDF) view.drawing()).getEditUDFFigure()))) {
            return super.prepareAction();
        }
        
        // Drops moves from a previous run so each preparation reflects only the current selection.
        children.removeAllElements();

        // Both loops below share one enumeration, so the second loop resumes just after the anchor
        // and the anchor itself is never moved. If no figure qualifies as anchor, the enumeration
        // is already exhausted and no moves are built.
        Enumeration selection = prepareSelection(view.selection()).elements();

        Point anchorPoint = null;
        Rectangle anchorRect = null;

        while (selection.hasMoreElements()) {
            Figure anchorFigure = (Figure) selection.nextElement();

            if (!(anchorFigure instanceof FixedElbowConnection)) {
                anchorRect = getRectangle(anchorFigure);
                anchorPoint = anchorFigure.getAlignmentAnchor();

                break;
            }
        }

        Figure figure = null;
        Dimension moveVector = null;
        MoveFigureAction moveAction = null;

        while (selection.hasMoreElements()) {
            figure = (Figure) selection.nextElement();

            if (figure instanceof FixedElbowConnection) {
                continue;
            }

            Rectangle rr = getRectangle(figure);
            Point currentAnchorPoint = figure.getAlignmentAnchor();

            switch (orientation) {
            case LEFTS:
                moveVector = new Dimension(anchorRect.x - rr.x, 0);

                break;

            case RIGHTS:
                // Right alignment compares the figures' alignment anchor points instead of their
                // rectangles.
                moveVector = new Dimension(anchorPoint.x - currentAnchorPoint.x, 0);

                break;

            case BOTTOMS:
                moveVector = new Dimension(0, (anchorRect.y + anchorRect.height) - (rr.y + rr.height));

                break;

            case TOPS:
                moveVector = new Dimension(0, anchorRect.y - rr.y);

                break;
            case CENTERS:
                // Horizontal centres use integer division: an anchor at x=10, width=40 has centre
                // 30, and a figure at x=50, width=20 has centre 60, so it moves by -30.
                moveVector = new Dimension(anchorRect.x+anchorRect.width/2 - (rr.x+rr.width/2), 0);
                

                break;
            case MIDDLES:
                moveVector = new Dimension(0, (anchorRect.y+anchorRect.height/2) - (rr.y+rr.height/2));
                
                break;
            }

            moveAction = new MoveFigureAction();
            moveAction.setOwner(getOwner());
            moveAction.setFigure(figure);
            moveAction.setMoveVector(moveVector);
            children.add(moveAction);
        }

        return super.prepareAction();
    }

    private Rectangle getRectangle(Figure figure) {
        // Adding six to the width of a virtual output block shifts its computed centre by three in
        // CENTERS alignment.
        Rectangle rect = figure.displayBox();

        // correct width to virtual output fig:
        if ((figure instanceof BlockFigure)) {

            if ((((BlockFigure) figure).getBlock() instanceof VirtualOutputBlock)) {
                rect.width += 6;
            }
        }

        return rect;
    }

    /**
     * Needed to set orientation for alignment
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
