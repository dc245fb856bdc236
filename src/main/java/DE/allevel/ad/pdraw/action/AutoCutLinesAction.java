/*
 * Splits connections on the current drawing into cut segments as an undoable edit. prepareAction
 * asks for confirmation in a dialog. determinLinesAndSplit then reads the cut settings and
 * replaces each FixedElbowConnection that is too long or crosses a block image with a
 * CuttedConnectionConstraint. The constraints are kept in fCuttedConnectionConstraints, which doIt
 * replays and undoIt reverses.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Cuts connections that are too long or that intersect block figures
 * into smaller segments.
 */
public class AutoCutLinesAction extends UndoableAction {

    /**
     * Filled only by determinLinesAndSplit and null until then, so doIt and undoIt rely on
     * prepareAction having run.
     */
    protected Vector fCuttedConnectionConstraints;
    /**
     * Straight-line distance above which a connection counts as too long; overwritten from the
     * properties on every run.
     */
    protected int fCutLimit = 300;

    protected boolean fCutLongLines;
    protected boolean fCutLinesIntersectingBlocks;
    protected LogoDrawing fLogoDrawing;

    /**
     * Constructor for AutoCutLinesAction.
     */
    public AutoCutLinesAction() {
        super();
        putValue(Action.NAME, "edit.autoCutLines");
        putValue("textKey", "edit.autoCutLines");
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.autoCutLines", "edit.autoCutLines"));

        disabledContextVector = new Vector();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    public void determinLinesAndSplit(LogoDrawing logoDrawing, DrawingView view) {
        LogoProperties logoProperties = null;
        logoProperties = LogoProperties.instance();
        // Settings are read again on every run, so the current property values apply; both checks
        // default to on and the limit to 300.
        fCutLinesIntersectingBlocks = logoProperties.getBooleanProperty("autoCutLines.cutLinesIntersectingBlocks", true);
        fCutLongLines = logoProperties.getBooleanProperty("autoCutLines.cutLongLines", true);
        fCutLimit = logoProperties.getIntProperty("autoCutLines.cutLimit", 300);
        fCuttedConnectionConstraints = new Vector();
        ConnectionSplitter splitter = new AdvancedConnectionSplitter();
        // Iterates over a copy because deleting connections and inserting constraints changes the
        // drawing's figure list during the loop.
        Enumeration figures = ((Vector) (logoDrawing.getFigures().clone())).elements();
        Figure figure = null;
        while (figures.hasMoreElements()) {
            figure = (Figure) (figures.nextElement());
            if (!(figure instanceof VirtualElbowConnection)) {
                if (figure instanceof FixedElbowConnection) {
                    FixedElbowConnection fec = (FixedElbowConnection) figure;
                    // Segments already under a CuttedConnectionConstraint are skipped, so running
                    // the action again does not cut them further.
                    if (!isAlreadySplitted(fec)) {
                        if (isTooLong(fec) || intersectesBlockFigures(logoDrawing, fec)) {
                            CuttedConnectionConstraint ccc = splitter.splittConnection(fec, view);
                            fCuttedConnectionConstraints.add(ccc);
                            // The direct connection is removed before the segments are inserted;
                            // undoIt later restores it through the constraint.
                            ccc.getDirectConnection().delete();
                            ccc.insert(logoDrawing);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean doIt() {
        DrawingView drawingView = getDrawingView();
        // Clears the selection, then repeats the delete-and-insert for each recorded constraint
        // against the view's current drawing.
        drawingView.clearSelection();
        Enumeration e = fCuttedConnectionConstraints.elements();
        CuttedConnectionConstraint ccc = null;
        while (e.hasMoreElements()) {
            ccc = (CuttedConnectionConstraint) e.nextElement();
            ccc.getDirectConnection().delete();
            ccc.insert(drawingView.drawing());
        }
        super.doIt();
        return true;
    }

    private boolean intersectesBlockFigures(Drawing drawing, FixedElbowConnection fec) {
        if (!fCutLinesIntersectingBlocks)
            return false;
        FigureEnumeration figures = drawing.figures();
        Figure f = null;
        while (figures.hasMoreElements()) {
            f = figures.nextFigure();
            if (f instanceof BlockFigure) {
                // The box is cloned so shrinking it does not change the figure; grow(-3,0) then
                // translate(2,0) turn x=100,width=50 into x=105,width=44, so lines within 5 units
                // of the left edge or 1 of the right do not count.
                Rectangle blockFigureDisplayBox = (Rectangle) (((BlockFigure) f).getImageFigure().displayBox().clone());
                blockFigureDisplayBox.grow(-3, 0);
                blockFigureDisplayBox.translate(2, 0);
                if (fec.intersectsRectangle(blockFigureDisplayBox))
                    return true;
            }
        }
        return false;
    }

    private boolean isAlreadySplitted(FixedElbowConnection fec) {
        // True when the connection's outermost constraint is a cut, which marks it as a segment
        // from an earlier split.
        return (fec.getConstraint().getTopLevelConstraint() instanceof CuttedConnectionConstraint);
    }

    private boolean isTooLong(FixedElbowConnection fec) {
        if (!fCutLongLines)
            return false;
        // Only the distance between the end points counts, not the elbow path: (0,0) to (240,180)
        // is exactly 300 and is kept, while (0,0) to (240,200) is about 312 and is cut.
        boolean tooLong =
            (Math.sqrt(
                Math.pow(fec.endPoint().x - fec.startPoint().x, 2) + Math.pow(fec.endPoint().y - fec.startPoint().y, 2)))
                > fCutLimit;
        return tooLong;
    }

    @Override
    public boolean needsWaitCursor() {
        return false;
    }

    @Override
    public boolean prepareAction() {
        DrawingView view = getDrawingView();
        fLogoDrawing = (LogoDrawing) getDrawingView().drawing();
        AutoCutLinesPanel autoCutLinesPanel = new AutoCutLinesPanel();
        SplittedDlg dialog = SplittedDlg.create((JFrame) getOwner().getWindow(), autoCutLinesPanel, ControlPanel.OK_CANCEL_HELP);
        dialog.show();
        // result 2: dialog was cancelled
        if (dialog.getControlPanel().getResult() == ControlPanel.CANCEL)
            return false;
        determinLinesAndSplit(fLogoDrawing, view);
        return !fCuttedConnectionConstraints.isEmpty();
    }

    @Override
    public String toString() {
        return super.toString() + " fCuttedConnectionConstraints: " + fCuttedConnectionConstraints;
    }

    @Override
    public void undoIt() {
        // Each cut is reversed by removing the constraint's segments and restoring the original
        // direct connection.
        getDrawingView().clearSelection();
        Enumeration e = fCuttedConnectionConstraints.elements();
        CuttedConnectionConstraint ccc = null;
        while (e.hasMoreElements()) {
            ccc = (CuttedConnectionConstraint) e.nextElement();
            ccc.delete();
            ccc.getDirectConnection().undoDelete();
        }
        super.undoIt();
    }

}
