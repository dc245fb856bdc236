/*
 * Pastes figures from the clipboard into the open drawing as an undoable edit, in two phases.
 * prepareAction reads the FigureSelection, drops figures that may not be pasted, rejects blocks
 * the target language, hardware or UDF cannot take, connects and inserts the blocks in the
 * WiringDiagram, and keeps only connections whose two ends were both pasted, storing them in
 * insertedConstraints. doIt then adjusts the clipboard figures to hardware differences, inserts
 * the constraints into the drawing, moves them to pastePosition and selects them, while undoIt
 * deletes the same constraints. Warnings and errors are gathered in fMessages and shown in one
 * dialog. The used IO name IDs recorded at the start of prepareAction are cleared by doIt or by
 * handlePrepareFalse.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.MessagePasteInfoManager;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;
import DE.allevel.ad.pdraw.figures.constraints.VirtualConnectionLineConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.dom4j.Document;

/**
 * Holds state across the prepare, do and undo cycle: the captured selection, the figures taken
 * from it, the target point and the constraints actually inserted; clone hands the captured
 * selection over to the copy.
 */
public class PasteAction extends UndoableAction {
    private static final long serialVersionUID = 1L;
    /**
     * Figures read from the selection; prepareAction and modifyFiguresBetweenTwoVersion remove
     * entries from it and replaceFigures swaps substituted block figures, so the fBlockFigures
     * cache has to be reset after such changes.
     */
    protected Vector fClipboardFigures = null;
    /**
     * Collected user errors and log warnings; created lazily by addError or addWarning and set
     * back to null by deleteMessages at the start of each prepareAction.
     */
    protected ProgramException fMessages;
    /**
     * Selection to paste; when null, prepareAction reads it from the clipboard. It is set to null
     * on the rejection paths and handed to the copy by clone.
     */
    private FigureSelection figureSelection;
    /**
     * Hardware recorded in the selection when it was copied; null makes
     * modifyFiguresBetweenTwoVersion return without changes.
     */
    private Hardware previousHW;
    /**
     * Whether the copied figures came from a KOP view; a KOP source counts as lacking parameter
     * box support in modifyFiguresBetweenTwoVersion.
     */
    private boolean isPreKop;
    /**
     * the actual blockfigures of the clip board figures, will be initialized
     * only if needed
     */
    protected ArrayList fBlockFigures;
    /**
     * holds the information about the position at which a new block can be
     * placed
     */
    public Point pastePosition;
    /**
     * Holds the set of all references to all figures and figureconstraints which
     * have actually been inserted. This will allow to implement an undo
     * function.
     */
    public LinkedHashSet insertedConstraints;

    /**
     * Registers the display name, text key, toolbar icon and tooltip, and the contexts in which
     * the action is disabled: the simulation and online test tools and two panel IDs.
     */
    public PasteAction() {
        super();
        putValue("Name", "Einfügen");
        putValue("textKey", "edit.paste");
        putValue(
                "SmallIcon",
                ImageScaleUtil.getInstance().getScaleIcon("Paste.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue("ShortDescription",
                Language.getStringNoTilde("edit.paste", "paste"));
        disabledContextVector = new Vector<>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Records the text as a user message; the ProgramException is created on first use, so
     * displayMessages shows nothing when no message was added.
     */
    protected void addError(String text) {
        if (fMessages == null) {
            fMessages = new ProgramException();
        }
        fMessages.setUser(text);
    }

    /**
     * Works like addError but records the text with setLog; prepareAction uses it for the
     * incomplete-insert, substitution and property-change notices.
     */
    protected void addWarning(String text) {
        if (fMessages == null) {
            fMessages = new ProgramException();
        }

        fMessages.setLog(text);
    }

    /**
     * Returns the smallest rectangle containing all the figures in an enumeration.
     */
    protected Rectangle bounds(Enumeration k) {
        // An empty enumeration yields a zero-size rectangle at the origin, so callers get a
        // defined value even for an empty paste.
        if (!k.hasMoreElements()) {
            return new Rectangle(0, 0, 0, 0);
        }

        // Starts from the first figure's display box and unions each further box into it; e.g.
        // boxes (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
        Rectangle r = ((Figure) k.nextElement()).displayBox();
        while (k.hasMoreElements()) {
            r.add(((Figure) k.nextElement()).displayBox());
        }

        return r;
    }

    /**
     * Drops the collected messages so each prepareAction starts with an empty list.
     */
    public void deleteMessages() {
        if (fMessages != null) {
            fMessages = null;
        }
    }

    /**
     * Shows all collected messages in one dialog parented to the owner's application window; does
     * nothing when none were recorded.
     */
    public void displayMessages() {
        if (fMessages != null) {
            fMessages.display(((LogoComfort) getOwner()).getApplicationSurface()
                    .getWindow(), null);
        }
    }

    /**
     * Performs the paste set up by prepareAction, which must already have filled
     * insertedConstraints and fBlockFigures. The steps run in a fixed order: adjust figures to the
     * target hardware, insert into the drawing, replace ten-millisecond time units, move to the
     * paste position, then select. It always returns true, and the finally block clears the used
     * IO name IDs even when a step throws.
     */
    public boolean doIt() {

        try {
            // Runs before insertion so parameter boxes and message line settings already match the
            // target hardware when the figures enter the drawing.
            modifyFiguresBetweenTwoVersion();
            //              copy elements to actual view
            DrawingView view = ((LogoComfort) getOwner()).view();
            insertFigures(insertedConstraints);
            checkTenMillsUnit(insertedConstraints);
            // Moving happens after insertion, so the same-location check in moveToPastePosition
            // runs against a drawing that already holds the pasted figures.
            moveToPastePosition(insertedConstraints);

            //              select inserted figures
            view.clearSelection();
            selectFigures(insertedConstraints);
            super.doIt();
            //              indicate a modified drawing
            LogoDrawing ld = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
            ld.setModified(true);
            //                reset paste position
            pastePosition = null;

            Figure figure;
            UDFBlockFigure udfBlockFigure;
            UDFBlock udfBlock;
            // Each pasted UDF block takes the state UDFFactory currently reports for its GUID
            // rather than keeping the state it carried in the clipboard.
            for (Object o : insertedConstraints) {
                figure = ((FigureConstraint) o).getFigure();
                if (figure instanceof UDFBlockFigure) {
                    udfBlockFigure = (UDFBlockFigure) figure;
                    udfBlock = (UDFBlock) udfBlockFigure.getBlock();
                    udfBlock.setState(UDFFactory.instance().getUDFBlockState(udfBlock.getGuid()));

                }
            }

            // Runs after insertion so the newly added blocks are included in the hide-state check
            // and the availability check that follows.
            ParameterBoxManager.getInstance().checkBlocksInHideState();
            // check block availability after insertion
            ((LogoComfort) getOwner()).checkBlockAvailability();
        } finally {
            // Pairs with initUsedIONameIDs in prepareAction; when prepareAction fails instead,
            // handlePrepareFalse does this clearing.
            MessagePasteInfoManager.getInstance().clearUsedIONameIDs();
        }
        return true;
    }

    /**
     * Get an array of the blocks of the clip board figures
     */
    public Block[] getBlockArray() {
        // The array follows the order of the cached block figures, so it reflects
        // fClipboardFigures only as of the last time fBlockFigures was rebuilt.
        ArrayList figures = getBlockFigures();
        int nrOfBlocks = figures.size();
        Block[] blocks = new Block[nrOfBlocks];
        for (int i = 0; i < nrOfBlocks; i++) {
            blocks[i] = ((BlockFigure) figures.get(i)).getBlock();
        }
        return blocks;
    }

    /**
     * Get the block figure associated to the given block
     */
    public BlockFigure getBlockFigure(Block block) {
        ArrayList figures = getBlockFigures();
        int figureSize = figures.size();
        for (int j = 0; j < figureSize; j++) {
            BlockFigure figure = (BlockFigure) figures.get(j);
            // Matches by identity rather than equals, so only the very block object held by a
            // clipboard figure is found; returns null when no figure holds it.
            if (figure.getBlock() == block) {
                return figure;
            }
        }
        return null;
    }

    /**
     * Returns the block figures of the clip board figures.
     */
    public ArrayList getBlockFigures() {
        // Filled lazily from fClipboardFigures on the first call and reused after that;
        // prepareAction sets fBlockFigures to null whenever the clipboard figures may have
        // changed, so the next call rebuilds it.
        if (fBlockFigures == null) {
            fBlockFigures = new ArrayList<Object>();
            Iterator i = fClipboardFigures.iterator();
            while (i.hasNext()) {
                Figure f = (Figure) i.next();
                if (f instanceof BlockFigure) {
                    fBlockFigures.add(f);
                }
            }
        }
        return fBlockFigures;
    }

    /**
     * Get the block figures associated to the given blocks
     */
    public ArrayList getBlockFigures(ArrayList blockList) {
        ArrayList figures = new ArrayList<Object>();
        BlockFigure blockFigure;
        int size = blockList.size();
        for (int i = 0; i < size; i++) {
            // Blocks that no clipboard figure holds are skipped, so the result can hold fewer
            // entries than blockList.
            blockFigure = getBlockFigure((Block) blockList.get(i));
            if (blockFigure != null) {
                figures.add(blockFigure);
            }
        }
        return figures;
    }

    /**
     * Return the set of all references to all figureconstraints for all
     * figures contained in a given collection of elements.
     */
    public LinkedHashSet getConstraintsForFigures(Collection figures) {
        // Each figure contributes its top-level constraint; the LinkedHashSet drops duplicates
        // while keeping first-seen order, e.g. two figures sharing one top-level constraint give a
        // single entry.
        LinkedHashSet constraints = new LinkedHashSet<Object>(30);
        Iterator i = figures.iterator();
        while (i.hasNext()) {
            Figure figure = (Figure) i.next();
            constraints.add(figure.getConstraint().getTopLevelConstraint());
            // A block's comment figure is added through its own constraint so it is pasted along
            // with the block.
            if ((figure instanceof BlockFigure)
                && (((BlockFigure) figure).getCommentFigure() != null)) {
                constraints.add(((BlockFigure) figure).getCommentFigure()
                        .getConstraint());
            }
        }

        return constraints;
    }

    protected Vector getFiguresForConstraints(LinkedHashSet constraints) {
        Iterator i = constraints.iterator();
        FigureConstraint fc;
        Vector figures = new Vector<Object>();

        while (i.hasNext()) {
            fc = (FigureConstraint) i.next();
            // A MultiHeadConstraint adds all of its figures to the vector itself; every other
            // constraint contributes just its one figure.
            if (fc instanceof MultiHeadConstraint) {
                ((MultiHeadConstraint) fc).getFigures(figures);
            } else {
                figures.add(fc.getFigure());
            }

        }

        return figures;
    }

    /*
    * Insert a given set of figureconstraints into the current drawing.
    * The drawing is the one opened by the editor associated to this action.
    */
    public void insertFigures(LinkedHashSet constraints) {

        // Constraints are inserted in the set's iteration order, which follows the order of the
        // clipboard figures they came from.
        Drawing drawing = ((LogoComfort) getOwner()).drawing();
        Iterator i = constraints.iterator();
        FigureConstraint constraint = null;
        Figure figure = null;

        while (i.hasNext()) {
            constraint = (FigureConstraint) i.next();
            figure = constraint.getFigure();
            if (figure instanceof BlockFigure) {
                BlockFigure blockFigure = (BlockFigure) figure;
                Block block = blockFigure.getBlock();

                // Network output blocks get their in and out connectors rebuilt and the figure's
                // connectors refreshed before the constraint enters the drawing, so the figure
                // matches the block's current connectors.
                if (block instanceof SOutputBlock) {
                    SOutputBlock networkOutBlock = (SOutputBlock) block;
                    networkOutBlock.initInConnectors();
                    networkOutBlock.initOutConnectors();

                    blockFigure.updateInOutConnector();
                }
            }
            constraint.insert(drawing);
        }
    }

    /**
     * Move the figures obtained from a given set of figureconstraints to
     * a new location. This location is identical to the position of the last
     * mouse click on the target view. The figures are moved in such a way
     * that no parts of them fall outside the boundaries of the visible
     * drawing.
     */
    public void moveToPastePosition(LinkedHashSet constraints) {

        // Works in three phases: compute how far the group must shift left or up to stay inside
        // the view or UDF edit area, move every non-connection figure and then every connection
        // line by one common vector, and finally scroll and, for UDF drawings, enlarge the edit
        // area and page counts. It relies on fBlockFigures having been filled during
        // prepareAction.
        boolean isUDF = false;
        Rectangle udfEditArea = null;
        // Bounds of all figures behind the constraints before any move; their width and height
        // decide the shifts below.
        Rectangle bounds = bounds(getFiguresForConstraints(constraints)
                .elements());
        LogoDrawingView view = ((LogoComfort) getOwner()).view();
        LogoDrawing logoDrawing = view.drawing();
        int moveLeft = 0;
        int moveUp = 0;

        // doIt resets pastePosition to null after each paste, so a later paste falls back to the
        // view's last click, snapped to the grid when a LogoGridConstrainer is active.
        if (pastePosition == null) {
            pastePosition = view.lastClick();
            if (view.getConstrainer() instanceof LogoGridConstrainer) {
                pastePosition = ((LogoGridConstrainer) view.getConstrainer())
                        .constrainPoint(pastePosition);
            }
        }

        // In a UDF drawing the group is compared against the edit area on all four sides: moveLeft
        // and moveUp are positive when it would stick out on the right or bottom and negative when
        // the paste point lies left of or above the area.
        if (logoDrawing instanceof LogoDrawingUDF) {
            isUDF = true;
            udfEditArea = ((LogoDrawingUDF) logoDrawing).getEditUDFFigure()
                    .getEditArea();
            // E.g. edit area x 100 and width 400, paste x 450 and group width 100: 450 + 100 - 500
            // gives moveLeft 50.
            if (pastePosition.x + bounds.width > udfEditArea.x + udfEditArea.width) {
                moveLeft = pastePosition.x + bounds.width
                        - (udfEditArea.x + udfEditArea.width);
            } else if (pastePosition.x < udfEditArea.x) {
                moveLeft = pastePosition.x - udfEditArea.x;
            }

            if (pastePosition.y + bounds.height > udfEditArea.y + udfEditArea.height) {
                moveUp = pastePosition.y + bounds.height
                        - (udfEditArea.y + udfEditArea.height);
            } else if (pastePosition.y < udfEditArea.y) {
                moveUp = pastePosition.y - udfEditArea.y;
            }
        } else {
            // Outside UDF drawings only the right and bottom edges of the 100% view size are
            // checked, so the shifts are zero or positive; e.g. view width 1000, paste x 900 and
            // group width 200 give moveLeft 100.
            Dimension viewDimension = logoDrawing.getViewSize100();
            if (pastePosition.x + bounds.width > viewDimension.width) {
                moveLeft = pastePosition.x + bounds.width - viewDimension.width;
            }

            if (pastePosition.y + bounds.height > viewDimension.height) {
                moveUp = pastePosition.y + bounds.height - viewDimension.height;
            }
        }

        // Move up and left if necessary to keep full drawing in view
        boolean viewToSmall = moveLeft > pastePosition.x
                || moveUp > pastePosition.y;

        // A shift larger than the paste coordinate would push the group past 0, so the view cannot
        // hold it; e.g. paste x 50 with moveLeft 250.
        if (viewToSmall) {
            // view to small. Can't keep full drawing visible.
            // -> send error message
            Dimension pageSize = logoDrawing.getPageDimension();
            Dimension minSize = logoDrawing.getMinimumSize();
            Object[] pageCount = new Object[] {
                new Integer(minSize.width / pageSize.width + 1),
                new Integer(minSize.height / pageSize.height + 1) };

            if (!isUDF) {
                JOptionPane.showMessageDialog(view.getViewComponent(), Language
                        .getString("error.dialog.tooLessPages",
                                "Too less pages to see whole drawing. You need at least % horizontal and % vertical.",
                                pageCount), Language.getStringNoTilde(
                        "edit.paste", "Paste"), JOptionPane.INFORMATION_MESSAGE);
            }

            // prevent clipping
            moveUp = Math.min(moveUp, pastePosition.y);
            // Capping each shift at the paste coordinate keeps the group's edge at 0 or more; e.g.
            // moveLeft 250 at paste x 50 becomes 50, putting the group's left edge at 0.
            moveLeft = Math.min(moveLeft, pastePosition.x);
        }

        Dimension moveVektor = null;

        // In UDF drawings the computed shifts are not applied: the group's top-left lands on the
        // paste point and the edit area is enlarged later instead. Elsewhere the shifts are
        // subtracted, e.g. paste (900,100), bounds at (50,60) and moveLeft 100 give the vector
        // (750,40).
        if (isUDF) {
            moveVektor = new Dimension(pastePosition.x - bounds.x, pastePosition.y - bounds.y);
        } else {
            moveVektor = new Dimension(pastePosition.x - bounds.x - moveLeft,
                    pastePosition.y - bounds.y - moveUp);
        }

        // The first block figure is moved by the vector, asked for its snap offset and moved back;
        // adding that offset to the vector makes the whole group land snapped the way that block
        // would.
        if (!fBlockFigures.isEmpty()) {
            Figure firstFigure = (Figure) fBlockFigures.get(0);
            firstFigure.getConstraint().doMove(moveVektor);
            Dimension correction = view.getSnapVector(firstFigure);
            firstFigure.getConstraint().doMove(
                    new Dimension(-moveVektor.width, -moveVektor.height));

            moveVektor.width += correction.width;
            moveVektor.height += correction.height;
        }

        Iterator i = getFiguresForConstraints(constraints).iterator();
        FigureConstraint constraint = null;
        Figure figure = null;
        Figure lastFigure = null;

        while (i.hasNext()) {
            figure = (Figure) i.next();
            constraint = figure.getConstraint();

            // Connection lines are left for the second loop, so they move only after every other
            // figure has moved.
            if (!(constraint instanceof ConnectionLineConstraint)) {
                // A figure whose selection box already contains the paste point stays where it is.
                if (!figure.selectionBox().getBounds().contains(pastePosition)) {
                    constraint.doMove(moveVektor);
                }

                // When another figure already sits at the same location, Util.detectMoveAround is
                // called with this figure's current top-left as the only track point.
                Figure f = view.drawing()
                        .checkFigureInSameLocation(figure);
                if (f != null) {
                    ArrayList<Point> trackPoint = new ArrayList<Point>();
                    trackPoint.add(figure.selectionBox().getLocation());
                    Util.detectMoveAround(view, figure, trackPoint);
                }

                // Remembers the last non-connection figure handled; it decides the scrolling
                // below.
                lastFigure = figure;
            }
        }

        // move the connections that have been skipped
        i = getFiguresForConstraints(constraints).iterator();
        // Each connection line is moved by the same vector, snap correction included, as the other
        // figures.
        while (i.hasNext()) {
            constraint = ((Figure) i.next()).getConstraint();
            if (constraint instanceof ConnectionLineConstraint) {
                constraint.doMove(moveVektor);
            }
        }

        Rectangle visibleRectangle = view.getVisibleRect();
        // Scrolling and UDF resizing happen only when some non-connection figure was handled and
        // the view reports a visible rectangle.
        if ((lastFigure != null) && (visibleRectangle != null)) {
            if (!visibleRectangle.contains(lastFigure.displayBox())) {
                view.scrollToFigure(lastFigure);
            }

            if (isUDF) {
                // Bounds are taken again after the move, since the group may now sit elsewhere.
                bounds = bounds(getFiguresForConstraints(constraints).elements());

                EditUDFFigure udfFigure = ((LogoDrawingUDF) logoDrawing).getEditUDFFigure();

                // Width and height grow to the paste coordinate plus the group size only when that
                // sum passes the area's right or bottom edge; otherwise the old size is kept, and
                // the area's origin stays unchanged either way.
                double finalWidth = pastePosition.x + bounds.width > udfEditArea.x + udfEditArea.width ? pastePosition.x
                        + bounds.width
                        : udfEditArea.width;
                double finalHeight = pastePosition.y + bounds.height > udfEditArea.y + udfEditArea.height ? pastePosition.y
                        + bounds.height
                        : udfEditArea.height;

                Rectangle newRec = new Rectangle((int) udfEditArea.getX(), (int) udfEditArea.getY(), (int) finalWidth,
                        (int) finalHeight);
                udfFigure.setEditArea(newRec);

                // change the pages and pagesVertical parameter value
                int pageHCount = 1;
                int pageVCount = 1;
                Dimension pageSize = logoDrawing.getPageDimension();
                Dimension minSize = logoDrawing.getMinimumSize();
                // Page counts follow the same integer rule as the dialog above and are written to
                // the diagram properties only when they differ from the stored values.
                pageHCount = minSize.width / pageSize.width + 1;
                pageVCount = minSize.height / pageSize.height + 1;

                PropertiesIfc fModel = logoDrawing.getWiringDiagram()
                        .getDrawingProperties();
                if (fModel.getPagesHorizontal() != pageHCount) {
                    fModel.setPagesHorizontal(pageHCount);
                }
                if (fModel.getPagesVertical() != pageVCount) {
                    fModel.setPagesVertical(pageVCount);
                }
            }
        }
    }

    /**
     * Returns the Vector which contains all clipboard figures.
     */
    public Vector getClipboardFigures(FigureSelection figureSelection) {

        // Returns the vector stored under the figures key of the selection; prepareAction later
        // removes entries from what is returned here.
        return (Vector) figureSelection
                .getData("CH.ifa.draw.Figures");
    }

    /**
     * Prepares the corresponding editor for inserting the clip board figures in
     * the actually opened document. The figures are prepared so they can be
     * moved with the following move action to the determined location.
     */
    public boolean prepareAction() {
        // Returns false without pasting when the clipboard is empty, a block is unavailable,
        // message IO names run short or the diagram reports an insert error; in the last three
        // cases pastePosition and figureSelection are reset. The blocks are inserted into the
        // WiringDiagram here, while their figures enter the drawing only in doIt.
        deleteMessages();

        Log.printStartSequence("msg.pasteAction", "msg.pasteAction");

        DrawingView view = ((LogoComfort) getOwner()).view();
        WiringDiagram wd = ((LogoDrawing) view.drawing()).getWiringDiagram();
        // Records the IO name IDs already used in the target diagram; they stay recorded until
        // doIt or handlePrepareFalse clears them.
        MessagePasteInfoManager.getInstance().initUsedIONameIDs(wd);

        // A selection handed over by clone or kept from a previous run is reused; only when none
        // is held is the clipboard read, and an empty clipboard ends the action with false.
        if (figureSelection == null) {
            figureSelection = (FigureSelection) Clipboard.getClipboard()
                    .getContents();
            if (figureSelection == null) {
                return false;
            }
        }

        // The source hardware and view kind are kept for modifyFiguresBetweenTwoVersion, which
        // runs later in doIt.
        previousHW = figureSelection.getHw();
        isPreKop = figureSelection.isKopView();
        fClipboardFigures = getClipboardFigures(figureSelection);
        // The cache is reset because fClipboardFigures was just replaced.
        fBlockFigures = null;


        // The last click is used only when no position was set through setPastePosition, and the
        // result is snapped to the grid in either case.
        if (pastePosition == null) {
            pastePosition = view.lastClick();
        }
        if (view.getConstrainer() instanceof LogoGridConstrainer) {
            pastePosition = ((LogoGridConstrainer) view.getConstrainer())
                    .constrainPoint(pastePosition);
        }

        // remove not allowed figure
        StringBuffer sb = new StringBuffer();
        // Iterates over a copy so entries can be removed from fClipboardFigures inside the loop
        // without a ConcurrentModificationException.
        Vector fCopiedClipboardFigures = (Vector) fClipboardFigures.clone();
        boolean hasMiniblock = false;
        for (Object o : fCopiedClipboardFigures) {
            if (o instanceof EditUDFFigure) {
                sb.append("\n - UDF edit framework");
                fClipboardFigures.remove(o);
            } else if (o instanceof EditUDFFigure.MiniBlockFigure) {
                if (!hasMiniblock) {
                    sb.append("\n - UDF connector figure");
                }

                hasMiniblock = true;
                fClipboardFigures.remove(o);
            }
        }

        // The dialog lists what was skipped; pasting goes on with the remaining figures.
        if (sb.length() > 0) {
            String messageHeader = Language.getString(
                    "msg.paste.pastnotallowed",
                    "The following figures are skipped:");
            String infoTitle = Language.getStringNoTilde("edit.paste", "Paste");
            messageHeader = messageHeader + sb;
            JOptionPane.showMessageDialog(getOwner().getWindow(),
                    messageHeader, infoTitle, JOptionPane.INFORMATION_MESSAGE);
        }

        /* get all blocks of the selected figures */
        Block[] blockArray = getBlockArray();

        // Any single unavailable block rejects the whole paste, not just that block.
        List unavailableBlocks = getUnavailableBlocks(blockArray, wd);

        if (!unavailableBlocks.isEmpty()) {
            NotifyBlockUnavailable(unavailableBlocks);

            pastePosition = null;
            figureSelection = null;

            return false;
        }

        // connect also the block-model-objects
        connectBlocksOnModelSide(getConstraintsForFigures(fClipboardFigures),
                blockArray);

        // insert the new created blocks
        HashMap dict = new HashMap();
        // connectBlocksOnModelSide has already run at this point. dict collects results from
        // deleteReferences and wd.insert, and the keys read afterwards are err, errDescription,
        // propChanged, propChangedString and substitute.
        for (int i = 0; i < blockArray.length; i++) {
            blockArray[i].deleteReferences(dict);
            // Pasted data log blocks start with an empty parameter item list.
            if (blockArray[i] instanceof DataLogBlock) {

                // clear the parameterItemList arrayList
                DataLogParameter dataLogParam = (DataLogParameter) blockArray[i]
                        .getParameter();
                ParameterItemList paraList = dataLogParam
                        .getParameterItemList();
                paraList.clear();

            } else if (blockArray[i] instanceof SOutputBlock) {
                SOutputParameter parameter = (SOutputParameter) blockArray[i]
                        .getParameter();
                //if the target hardware is not a Logo8, the parameter is pasted
                //without the forVM parameter set
                if (!(wd.getHardware() instanceof Logo8))
                    parameter.setForVM(false);
            }
        }
        // The IO status name check runs only when a message block is pasted; on failure it has
        // already shown the error and reset pastePosition and figureSelection.
        if (isContainsMessageBlock(blockArray)) {
            boolean result = prepareInsertMessageBlocks(wd, blockArray);
            if (result == false) {
                return false;
            }
        }
        // wd.insert reports problems through dict rather than by return value; an err entry aborts
        // the paste and shows the collected error messages.
        wd.insert(blockArray, dict);

        if (dict.get("err") != null) {
            notifyInsertError(dict);

            figureSelection = null;
            pastePosition = null;
            return false;
        }

        wd.verifyMessageLineParameterReferences(true);
        // propChanged lists blocks whose properties changed during insertion, paired by index with
        // the texts in propChangedString.
        ArrayList list = (ArrayList) dict.get("propChanged");

        if (list != null) {
            updateBlockProperty(getBlockFigures(list),
                    (ArrayList) dict.get("propChangedString"));
        }

        // Each pasted block's parameter fires its set event after insertion; blocks without a
        // parameter are skipped.
        for (int i = 0; i < blockArray.length; i++) {
            if (blockArray[i].getParameter() != null) {
                blockArray[i].getParameter().fireParameterSetEvent();
            }
        }

        // substitute holds old and new blocks in alternating order; replaceFigures swaps the
        // corresponding figures in fClipboardFigures.
        list = (ArrayList) dict.get("substitute");
        if (list != null) {
            replaceFigures(list);
        }

        // Constraints are gathered again after substitution so the replacement block figures are
        // included.
        LinkedHashSet constraints = getConstraintsForFigures(fClipboardFigures);

        /* update the block figures according to the new inserted blocks */
        fBlockFigures = null;

        /* get the new inserted blocks */
        blockArray = getBlockArray();
        // getBlockArray now rebuilds from fClipboardFigures, so open connections are judged
        // against the substituted blocks.
        insertedConstraints = removeOpenConnections(constraints, blockArray);

        // A smaller result means some connection was dropped; this is reported as a warning while
        // the rest is still pasted.
        if (constraints.size() != insertedConstraints.size()) {
            addWarning(Language.getString("msg.notComplete",
                    "Insert not complete.Open Connections!"));
        }

        displayMessages();
        return true;
    }

    /**
     * Shows one information dialog listing the localized name of each rejected block under the
     * header text.
     */
    private void NotifyBlockUnavailable(List unavailableBlocks) {
        String messageHeader = Language
                                     .getString(
                        "msg.paste.blockNotAvailable",
                        "Could not insert.\nThe following blocks are not available in the\ncurrent hardware or programming language:");
        StringBuffer message = new StringBuffer(messageHeader);
        message.append("\n");

        Iterator i = unavailableBlocks.iterator();
        while (i.hasNext()) {
            message.append("\n- ");
            message.append(((Block) i.next()).getLocalizedName(true));
        }

        String infoTitle = Language.getStringNoTilde("edit.paste", "Paste");
        JOptionPane.showMessageDialog(getOwner().getWindow(),
                message.toString(), infoTitle, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * The noResource code gets its own message; any other code is used as both the language key
     * and its fallback text.
     */
    private void notifyInsertError(HashMap dict) {
        String error = (String) dict.get("err");
        if (error.equals("noResource")) {
            addError(Language.getString("msg.noresources",
                    "There are not enough resources to insert the blocks"));
        } else {
            addError(Language.getString(error, error));
        }

        ArrayList errorList = (ArrayList) dict.get("errDescription");
        String leading;
        if (errorList != null) {
            Iterator iter = errorList.iterator();
            while (iter.hasNext()) {
                ErrorInfo entry = (ErrorInfo) iter.next();
                ArrayList list = entry.getAdditionalInfo();
                leading = "";

                // A leading hardware name is added only when the first additional info item is a
                // Hardware; otherwise a note goes to standard error and the line starts with just
                // the colon and tab.
                if (list.size() > 0) {
                    if ((list.get(0)) instanceof Hardware) {
                        leading = ((Hardware) list.get(0)).getLocalizedName(true);
                    } else {
                        System.err
                                .println(
                                "wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
                    }
                }

                // Each entry becomes one line: hardware name, colon, tab, the source's localized
                // name, tab, message.
                addError(leading + ":\t"
                        + entry.getSource().getLocalizedName(true) + "\t"
                        + entry.getMessage());
            }
        }

        //              display collected messages

        displayMessages();
    }

    /*
    * Returns the given constraints without the connections whose ends are not
    * both among the pasted blocks. Connection constraints that lack a connector
    * are deleted; the kept connections are also connected in the model.
    */
    public LinkedHashSet removeOpenConnections(LinkedHashSet constraints,
            Block[] blockArray) {

        // Blocks go into a Vector so connector owners can be looked up with contains, which
        // compares with equals.
        Vector blocks = new Vector();
        for (int i = 0; i < blockArray.length; i++) {
            blocks.add(blockArray[i]);
        }

        LinkedHashSet constraintsWithoutOpenConnectoins = new LinkedHashSet<Object>(30);
        Iterator i = constraints.iterator();
        FigureConstraint constraint = null;

        while (i.hasNext()) {
            constraint = (FigureConstraint) i.next();
            // Virtual connections are kept only when both ends lie in block figures whose blocks,
            // or the parents of deputy blocks, are among the pasted blocks.
            if (constraint instanceof VirtualConnectionLineConstraint) {
                VirtualConnectionLineConstraint vLineConstraints =
                        (VirtualConnectionLineConstraint) constraint;
                VirtualElbowConnection virtualLine =
                        (VirtualElbowConnection) vLineConstraints.getFigure();
                BlockFigure inBlockFigure =
                        (BlockFigure) virtualLine.end()
                                .owner()
                                .container();
                BlockFigure outBlockFigure =
                        (BlockFigure) virtualLine.start()
                                                 .owner()
                                                 .container();
                // A virtual line ending in a block whose hardware is not a Logo8 is left out of
                // the result without being deleted.
                if ((inBlockFigure != null) && !(inBlockFigure.getBlock()
                                   .getHardware() instanceof Logo8)) {
                    continue;
                }
                // If either end has no container, the line is likewise left out.
                if ((inBlockFigure != null) && (outBlockFigure != null)) {

                    Block inConnectorOwner = inBlockFigure.getBlock();
                    Block outConnectorOwner = outBlockFigure.getBlock();
                    if (inConnectorOwner instanceof DeputyBlock) {
                        inConnectorOwner = ((DeputyBlock) inConnectorOwner).getParent();
                    }
                    if (outConnectorOwner instanceof DeputyBlock) {
                        outConnectorOwner = ((DeputyBlock) outConnectorOwner).getParent();
                    }
                    if ((blocks.contains(inConnectorOwner))
                            && (blocks.contains(outConnectorOwner))) {
                        constraintsWithoutOpenConnectoins.add(constraint);
                    }
                }
            } else if (constraint instanceof ConnectionConstraint) {
                ConnectionConstraint connectionConstraint =
                        (ConnectionConstraint) constraint;
                // Both connectors must be present; otherwise the constraint is deleted outright in
                // the else branch below.
                if ((connectionConstraint.getInBlockConnector() != null)
                        && (connectionConstraint.getOutBlockConnector() != null)) {
                    Block inConnectorOwner =
                            connectionConstraint.getInBlockConnector()
                                    .getOwner();
                    Block outConnectorOwner =
                            connectionConstraint.getOutBlockConnector()
                                    .getOwner();
                    /*
                     * connections to parameter connectors are only kept
                     * if the owner's hardware is a Logo8
                     */
                    if (!(((connectionConstraint
                            .getInBlockConnector() instanceof ParameterConnector) && 
                            !(inConnectorOwner.getHardware() instanceof Logo8)) ||
                            ((connectionConstraint
                                    .getOutBlockConnector() instanceof ParameterConnector) && 
                             !(outConnectorOwner.getHardware() instanceof Logo8))
                        )) {
                        // Deputy owners are replaced by their parents so membership is checked
                        // against the pasted blocks themselves.
                        if (connectionConstraint
                            .getInBlockConnector()
                            .getOwner() instanceof DeputyBlock) {
                        inConnectorOwner =
                                ((DeputyBlock) connectionConstraint
                                        .getInBlockConnector()
                                        .getOwner()).getParent();
                    }
                    if (connectionConstraint
                            .getOutBlockConnector()
                            .getOwner() instanceof DeputyBlock) {
                        outConnectorOwner =
                                ((DeputyBlock) connectionConstraint
                                        .getOutBlockConnector()
                                        .getOwner()).getParent();
                    }
                    // Kept connections are connected in the model as well, after wd.insert has
                    // placed the blocks.
                    if ((blocks.contains(inConnectorOwner))
                            && (blocks.contains(outConnectorOwner))) {
                        constraintsWithoutOpenConnectoins.add(constraint);
                            connectionConstraint.connectInModel();
                    }
                }
                } else {
                    constraint.delete();
                }
            } else {
                // Constraints that are not connections, such as blocks and comments, are always
                // kept.
                constraintsWithoutOpenConnectoins.add(constraint);
            }
        }
        return constraintsWithoutOpenConnectoins;
    }

    /*
    * extract the connections among the input blocks of the Blockarray and connect
    * them in the modelTree
    *
    */
    private void connectBlocksOnModelSide(LinkedHashSet constraints, Block[] blockArray) {
        // Runs before wd.insert: each connection constraint that has both connectors, and whose
        // connector owners are both among the pasted blocks, is connected in the model.
        Vector blocks = new Vector();
        for (int i = 0; i < blockArray.length; i++) {
            blocks.add( blockArray[i] );
        }
        Iterator i = constraints.iterator();
        FigureConstraint constraint = null;
        while (i.hasNext()) {

            constraint = (FigureConstraint) i.next();
            if( constraint instanceof ConnectionConstraint) {
                ConnectionConstraint connectionConstraint = (ConnectionConstraint)constraint;
                InBlockConnector inConnector = connectionConstraint.getInBlockConnector();
                OutBlockConnector outConnector = connectionConstraint.getOutBlockConnector();
                Block inConnectorOwner = null;
                Block outConnectorOwner = null;
                if (inConnector != null) {

                    // A deputy owner resolves to its parent; the resolved owners serve only for
                    // the null check below.
                    if ((inConnector.getOwner() instanceof DeputyBlock)) {
                        inConnectorOwner = ((DeputyBlock)inConnector.getOwner()).getParent();
                    }
                    else {
                        inConnectorOwner = inConnector.getOwner();
                    }
                }

                if (outConnector != null) {

                    if ((outConnector.getOwner() instanceof DeputyBlock)) {
                        outConnectorOwner = ((DeputyBlock)outConnector.getOwner()).getParent();
                    }
                    else {
                        outConnectorOwner = outConnector.getOwner();
                    }
                }

                // Both owners must be present; membership is then tested on the connector owners
                // exactly as getOwner returns them.
                if ((inConnectorOwner != null ) && (outConnectorOwner != null)) {

                  //if both connected figures are in the paste selection area
                    if ( (blocks.contains( inConnector.getOwner()) ) &&
                         (blocks.contains( outConnector.getOwner()) )   ) {
                        connectionConstraint.connectInModel();
                    }
                }

            }
        }
    }

    /*
    * replaces the substituted blocks by figures of their new blocks
    */
    protected boolean replaceFigures(AbstractList list) {
        // One SubstituteBlockAction, owned by the view's editor, is reused for every pair.
        SubstituteBlockAction substitueBlockAction = new SubstituteBlockAction();

        DrawingView view = getDrawingView();
        substitueBlockAction.setOwner((Editor) view.editor());

        Iterator itr = list.iterator();
        addWarning(Language.getString("msg.blockSubstitute",
                "Blocks substituted"));
        try {
            // Items are read in pairs, old block then new block; an exception from any step,
            // including running out of items on an odd-length list, stops the loop and returns
            // false with earlier pairs already substituted.
            while (itr.hasNext()) {
                Block oldBlock = (Block) itr.next();
                Block newBlock = (Block) itr.next();
                StringBuffer buffer = new StringBuffer();

                buffer.append(oldBlock.getLocalizedName(true));
                buffer.append("\t-->\t");
                buffer.append(newBlock.getLocalizedName(true));
                addWarning(buffer.toString());
                // The old figure is looked up through the fBlockFigures cache, which still holds
                // the figures from before substitution at this point.
                BlockFigure oldBlockFigure = getBlockFigure(oldBlock);

                substitueBlockAction.setOldBlockFigure(
                        oldBlockFigure);
                substitueBlockAction.setNewBlock(newBlock);
                substitueBlockAction.prepareAction();
                substitueBlockAction.doIt();
                // fClipboardFigures is updated while fBlockFigures is not, so prepareAction resets
                // the cache after this call.
                fClipboardFigures.remove(oldBlockFigure);
                fClipboardFigures.add(substitueBlockAction
                        .getNewBlockFigure());
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Adds every figure behind the constraints, including all figures of a MultiHeadConstraint, to
     * the current selection without clearing it first.
     */
    public void selectFigures(LinkedHashSet insertedConstraints) {
        DrawingView view = ((LogoComfort) getOwner()).view();

        Vector figures = getFiguresForConstraints(insertedConstraints);

        Iterator i = figures.iterator();

        while (i.hasNext()) {
            view.addToSelection((Figure) i.next());
        }
    }

    /**
     * Deletes exactly the constraints recorded in insertedConstraints, then lets the view repaint
     * damaged areas and rechecks block availability.
     */
    public void undoIt() {
        DrawingView view = ((LogoComfort) getOwner()).view();

        view.clearSelection();

        Iterator i = insertedConstraints.iterator();

        while (i.hasNext()) {
            ((FigureConstraint) i.next()).delete();
        }

        view.checkDamage();

        // check block availability after removal
        ((LogoComfort) getOwner()).checkBlockAvailability();
    }

    /**
     * Redo repeats the whole preparation, including the model insert, and reuses figureSelection
     * if one is still held.
     */
    public boolean prepareRedo() {
        return prepareAction();
    }

    /**
     * Pairs blockList[i] with changes[i]; if changes is shorter, the exception is printed and the
     * loop goes on. Each figure's text is then set to its block's number string.
     */
    public void updateBlockProperty(ArrayList blockList, ArrayList changes) {
        BlockFigure blockFigure = null;
        Block block = null;
        addWarning(Language.getString("msg.blockPropertyChanged",
                "Blockproperty changed:"));

        int size = blockList.size();

        for (int i = 0; i < size; i++) {
            blockFigure = (BlockFigure) blockList.get(i);
            block = blockFigure.getBlock();

            try {
                addWarning(block.getLocalizedName(true) + ": "
                        + (String) changes.get(i));
            } catch (Exception e) {
                System.out.println("Zu wenig Beschreibungen");
                e.printStackTrace();
            }

            blockFigure.getBlockTextFigure().setText(block.getNumberString());
        }
    }

    protected List getUnavailableBlocks(Block[] blocks,
            WiringDiagram wiringDiagram) {
        // Each block is first checked against the diagram's language and hardware. A UDF drawing
        // also rejects the UDF's own block and blocks of number type 10 with numbers 8 or 25 to
        // 31. A UDF block further needs compatible hardware and, unless some used GUID compares to
        // its GUID with a result other than 2, a free resource.
        List notAvailableBlocks = new ArrayList();
        ProgrammingLanguage programmingLanguage = wiringDiagram
                .getProgrammingLanguage();
        Hardware hardware = wiringDiagram.getHardware();

        for (int i = 0; i < blocks.length; i++) {
            if (!programmingLanguage.isBlockAvailable(blocks[i], hardware)) {
                notAvailableBlocks.add(blocks[i]);
            } else {
                if ((wiringDiagram instanceof WiringDiagramUDF)
                        && (((WiringDiagramUDF) wiringDiagram).getUDFBlock().isUDFSelf(
                                blocks[i]) || ((blocks[i].getNumberType() == 10) &&
                                           ((blocks[i].getNumber() == 8) ||
                                            (blocks[i].getNumber() == 25) ||
                                            (blocks[i].getNumber() == 26) ||
                                            (blocks[i].getNumber() == 27) ||
                                            (blocks[i].getNumber() == 28) ||
                                            (blocks[i].getNumber() == 29) ||
                                            (blocks[i].getNumber() == 30) ||
                                            (blocks[i].getNumber() == 31))))
                     ) {
                    notAvailableBlocks.add(blocks[i]);
                } else if (blocks[i] instanceof UDFBlock) {
                    UDFBlock block = (UDFBlock) blocks[i];
                    boolean existFlag = false;
                    LogoDrawing drawing = ((LogoComfort) getOwner()).view()
                            .drawing();

                    String udfPath = UDFFactory.instance().getUDFFilePath(
                            block.getGuid());

                    // The hardware check runs only when the UDF file path is known and the file
                    // exists; the hardware attribute of the root element is tested against the
                    // drawing's hardware.
                    if ((udfPath != null) && (new File(udfPath).exists())) {
                        Hardware drawingHardware = drawing.getWiringDiagram()
                                .getHardware();
                        Document document = UDFXMLHandler.loadDocument(udfPath);

                        if (document.getRootElement() != null) {
                            String hardwareName = document.getRootElement()
                                    .valueOf("@hardware");

                            if (!UDFFactory.instance().checkHardwareCompatible(
                                    drawingHardware, hardwareName)) {
                                // On an incompatible UDF the list is returned at once, so any
                                // later blocks are not checked.
                                notAvailableBlocks.add(blocks[i]);

                                return notAvailableBlocks;
                            }
                        }
                    }

                    // existFlag becomes true as soon as one used GUID gives a compareTo result
                    // other than 2 with this block's GUID manager.
                    for (final GuidVersionMgr usedGuid : drawing.getWiringDiagram()
                            .getUsedUDFGuids()) {
                        if (usedGuid.compareTo(block.getGuidManager()) != 2) {
                            existFlag = true;

                            break;
                        }
                    }

                    // Only when no such GUID exists must freeResources[24] be at least 1;
                    // otherwise the block is rejected.
                    if (!existFlag) {
                        int[] freeResources = drawing.getWiringDiagram()
                                .getFreeResources();

                        if (freeResources[24] < 1) {
                            notAvailableBlocks.add(blocks[i]);
                        }
                    }
                }
            }
        }

        return notAvailableBlocks;
    }

    /**
     * Sets the target point; prepareAction keeps it instead of the last click but still snaps it
     * to the grid.
     */
    public void setPastePosition(Point p) {
        pastePosition = p;
    }

    /**
     * Adjusts the clipboard figures when the copy came from hardware with different features:
     * first parameter box support, then six-line messages. Does nothing when the selection carried
     * no hardware.
     */
    private void modifyFiguresBetweenTwoVersion() {
        if (previousHW == null) {
            return;
        }
        LogoComfort logoComfort = (LogoComfort) getOwner();
        WiringDiagram wiringDiagram = ((LogoDrawing) logoComfort.drawing())
                .getWiringDiagram();
        Hardware currentHW = wiringDiagram.getHardware();

        boolean isCurrentKop = ((LogoDrawing) logoComfort.drawing())
                .getWiringDiagram() instanceof WiringDiagramKop;
        
        //notice: if current hardware supports the parameter box, and previous not,
        //        but the drawing is kop, it should not add parameter box into pasted figures
        boolean isCurSupportParameterBox = currentHW
                                                   .supports("supportParameterProgramming") && !isCurrentKop;
        // E.g. copying from parameter-box hardware in a non-KOP view into a KOP drawing gives true
        // for the source and false for the target, so the boxes are removed. When both flags
        // agree, the method returns before step 2, so message lines are converted only when
        // parameter box support differs.
        boolean isPreSupportParameterBox = previousHW
                                                   .supports("supportParameterProgramming") && !isPreKop;
        //Step 1:handle with the parameter box
        if (isCurSupportParameterBox == isPreSupportParameterBox) {
            //Nothing to do, both support or both unsupport
            return;
        } else if ((!isCurSupportParameterBox) && isPreSupportParameterBox) {
            // Walking from the end keeps the indexes of unvisited entries valid while removing.
            // Connection lines and cut connections touching parameter interface figures are
            // dropped, and block figures lose their linked parameter figures and their box.
            for (int i = fClipboardFigures.size() - 1; i >= 0; i--) {
                Figure figure = (Figure) fClipboardFigures.get(i);
                if (figure instanceof FixedElbowConnection) {
                    FixedElbowConnection line = (FixedElbowConnection) figure;
                    Figure inputIfcFigure = line.end().owner();
                    Figure outputIfcFigure = line.start().owner();
                    if (inputIfcFigure instanceof ParamInputIfcFigure
                            || inputIfcFigure instanceof ParamVirtualIfcFigure
                            || outputIfcFigure instanceof ParamOutputIfcFigure
                            || outputIfcFigure instanceof ParamVirtualIfcFigure) {
                        fClipboardFigures.remove(i);
                    }
                } else if (figure instanceof CutConnectFigure) {
                    CutConnectFigure cutFigure = (CutConnectFigure) figure;
                    if (cutFigure.getConnectionFigure().end().owner() instanceof ParamInputIfcFigure
                            || cutFigure.getConnectionFigure().start().owner() instanceof ParamOutputIfcFigure) {
                        fClipboardFigures.remove(i);
                    }
                } else if (figure instanceof BlockFigure) {
                    BlockFigure blockFigure = (BlockFigure) figure;
                    BlockConstraint blockConstraint = (BlockConstraint) blockFigure
                            .getConstraint();
                    HashSet linkedObjects = blockConstraint.getLinkedObjects();
                    FigureConstraint figureConstraint;
                    Iterator it = linkedObjects.iterator();
                    while (it.hasNext()) {
                        figureConstraint = (FigureConstraint) it.next();
                        if (figureConstraint.getFigure() instanceof ParamInputIfcFigure
                                || figureConstraint.getFigure() instanceof ParamOutputIfcFigure
                                || figureConstraint.getFigure() instanceof ParamVirtualIfcFigure) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException on the linked object set.
                            it.remove();
                        }
                    }
                    FigureTool.removeBoxFromBlockFigure(blockFigure);
                }
            }
        } else if (isCurSupportParameterBox && !isPreSupportParameterBox) {
            //copy to hardware with parameter box support
            //generate corresponding figures, and add them to the linkedObjects
            //for next insert
            for (int i = fClipboardFigures.size() - 1; i >= 0; i--) {
                // Each block is set to the target hardware before its box is added.
                Figure figure = (Figure) fClipboardFigures.get(i);
                if (figure instanceof BlockFigure) {
                    BlockFigure blockFigure = (BlockFigure) figure;
                    //update hw information to the target hardware
                    blockFigure.getBlock().setHardware(currentHW);
                    
                    FigureTool.addBoxToBlockFigure(blockFigure);
                }
            }
        }

        //Step 2:handle with the six lines Message feature

        boolean useNewFeature = wiringDiagram.getMessageGlobalInfo()
                .isFUseNewFeature();

        // Six-line to four-line: the line setting becomes 4, and when the new feature is off,
        // messages are first converted with transferToPlain before the line transfer.
        if (previousHW.supports("supportSixLinesMessage")
                && !currentHW.supports("supportSixLinesMessage")) {
            //six lines--> four lines
            wiringDiagram.getMessageGlobalInfo().setLineSetting(4);
            if (useNewFeature) {
                wiringDiagram.getMessageManager()
                        .transferBetween6And4Lines();
            } else {
                wiringDiagram.getMessageManager().transferToPlain();
                wiringDiagram.getMessageManager()
                        .transferBetween6And4Lines();
            }
        } else if (!previousHW
                .supports("supportSixLinesMessage")
                && currentHW
                        .supports("supportSixLinesMessage")) {
            //four lines--> six lines
            wiringDiagram.getMessageGlobalInfo().setLineSetting(6);

            // Four-line to six-line: when the new feature was off it is switched on and messages
            // are converted to RTF with the charset at index 0 before the line transfer.
            if (useNewFeature) {
                wiringDiagram.getMessageManager()
                        .transferBetween6And4Lines();
            } else {
                //plain text --> RTF text
                wiringDiagram.getMessageGlobalInfo().setFUseNewFeature(true);

                wiringDiagram.getMessageManager().transferToRTF(
                        wiringDiagram.getMessageGlobalInfo().getSelectedCharSet(0));
                wiringDiagram.getMessageManager()
                        .transferBetween6And4Lines();
            }
        }

    }

    /**
     * Clone
     */
    public UndoableAction clone() {
        // The copy takes over the captured selection and this instance drops it, so the next
        // prepareAction here reads the clipboard again while the copy can still redo with its own
        // selection.
        PasteAction action = (PasteAction) super.clone();

        action.figureSelection = figureSelection;
        figureSelection = null;
        return action;
    }

    /**
     * The base call runs first, then setActivated sets the state from the clipboard alone: enabled
     * only while it holds contents, whatever newState was.
     */
    public void setActivatedInCurrentContext(boolean newState) {
        super.setActivatedInCurrentContext(newState);
        // check clipboard to see if we can activate the action
        FigureSelection figureSelection = (FigureSelection) Clipboard
                .getClipboard().getContents();
        boolean enable = figureSelection != null;
        setActivated(enable);
    }

    /**
     * When pasted blocks in drawing, if the pasted blocks contain ten milliseconds time unit,
     * its time unit should be changed to the default time unit:high resolution seconds
     *
     * @param constraints LinkHashSet
     */
    public void checkTenMillsUnit(LinkedHashSet constraints) {
        // Only block constraints with a TimeProtectionParameter or Time2ProtectionParameter are
        // changed: a timer set to TenMilliSeconds gets a new HighResolutionSeconds, while timers
        // holding a Reference stay as they are. Time2 parameters have both their H and L timers
        // checked.
        Iterator i = constraints.iterator();
        FigureConstraint constraint = null;
        while (i.hasNext()) {
            constraint = (FigureConstraint) i.next();
            if (constraint instanceof BlockConstraint) {
                BlockFigure blockfigure = (BlockFigure) ((BlockConstraint) constraint).getFigure();
                BlockParameter blockParameter = blockfigure.getBlock().getParameter();

                if (blockParameter instanceof TimeProtectionParameter) {
                    Timer timer = ((TimeProtectionParameter) blockParameter).getTimer();
                    TimeUnit paramtime = timer.getParamTime();
                    if (!(paramtime instanceof Reference)) {//not reference case
                        if (paramtime instanceof TenMilliSeconds) {
                            HighResolutionSeconds hSecond = new HighResolutionSeconds();
                            timer.setParamTime(hSecond);
                        }
                    }
                } else if (blockParameter instanceof Time2ProtectionParameter) {
                    Timer htimer = ((Time2ProtectionParameter) blockParameter).getHTimer();
                    TimeUnit hparamtime = htimer.getParamTime();
                    if (!(hparamtime instanceof Reference)) {//not reference case
                        if (hparamtime instanceof TenMilliSeconds) {
                            HighResolutionSeconds hSecond = new HighResolutionSeconds();
                            htimer.setParamTime(hSecond);
                        }
                    }

                    Timer ltimer = ((Time2ProtectionParameter) blockParameter).getLTimer();
                    TimeUnit lparamtime = ltimer.getParamTime();
                    if (!(lparamtime instanceof Reference)) {//not reference case
                        if (lparamtime instanceof TenMilliSeconds) {
                            HighResolutionSeconds hSecond = new HighResolutionSeconds();
                            ltimer.setParamTime(hSecond);
                        }
                    }
                }

            }
        }
    }

    /**
     * calculate the pasted blocks that have IO status name (before insert into wiringdiagram)
     * @param blocks blocks
     * @return IO count number
     */
    private int getIoStatusNamesCountOfPastedBlocks(Block[] blocks) {
        // Counts IO name entries across charsets 0 and 1 of each message block that has RTF text;
        // e.g. one block with two charsets whose lines hold 2 and 1 names gives 6.
        int totalCount = 0;
        int countInParam = 0;
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] instanceof MessageBlock) {
                MessageParameter param = (MessageParameter) blocks[i]
                        .getParameter();
                //Because for simple message block RTF does not exist, so just only handle with advanced message block

                for (int charsetID = 0; charsetID < 2; charsetID++) {
                    // A charset with no RTF contributes nothing.
                    if (param.getMessageRTF(charsetID) != null) {
                        MessageLineRTF[] lines = param
                                .getMessageRTF(charsetID)
                                .getMessageLineRTF();

                        countInParam = 0;
                        for (int y = 0; y < lines.length; y++) {
                            countInParam += lines[y].getIONameMap()
                                    .keySet().size();
                        }

                        totalCount += countInParam;
                    }
                }
            }
        }
        return totalCount;
    }

    /**
     * Checks if the target drawing has enough IO status name resources
     * for the pasted Message Blocks
     * @param wd the drawing model 
     * @param blockArray the array of pasted blocks 
     * @return true if there are enough resources
     *         false otherwise
     */
    private boolean prepareInsertMessageBlocks(WiringDiagram wd,
            Block[] blockArray) {
        boolean result = true;
        int wdIoStatusNamesCount = wd.getMessageManager()
                .getIoStatusNamesCount();
        int ioStatusNamesCount = getIoStatusNamesCountOfPastedBlocks(blockArray);
        // Fails when the pasted names would push the diagram past the hardware's
        // RTFMaxIOStatusItemTotal, e.g. 10 existing plus 5 pasted against a limit of 12, or when
        // the used ID set contains -1; on failure it resets pastePosition and figureSelection and
        // shows the error.
        if ((ioStatusNamesCount > 0 && (wdIoStatusNamesCount + ioStatusNamesCount) > wd.getHardware()
                .getIntProperty("RTFMaxIOStatusItemTotal"))
                || (MessagePasteInfoManager.getInstance().getUsedIONameIDs()
                        .contains(-1))) {
            pastePosition = null;
            figureSelection = null;
            String[] parameters = new String[] { String.valueOf(wd
                    .getMessageManager().getMaxIDResource(
                            MessageLineRTF.STATUS_NAME_IO_ID)) };
            ErrorInfo errorInfo = new ErrorInfo(wd.getHardware(),
                    "dialog.parameter.message.ioNameNotAvailable", parameters,
                    wd.getHardware());
            LogoError logoError = new LogoError(Application.getInstance()
                    .getApplicationSurface(), errorInfo.getMessage());
            logoError.display();
            result = false;
        }
        return result;
    }

    /**
     * Check if the blockArray contains MessageBlock.
     * @param blockArray the array of blocks
     * @return true if MessagtBlock exists,false otherwise
     */
    private boolean isContainsMessageBlock(Block[] blockArray) {
        // Stops at the first MessageBlock found.
        boolean result = false;
        for (Block block : blockArray) {
            if (block instanceof MessageBlock) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Clears the IO name IDs recorded by prepareAction so they do not remain after a failed
     * preparation.
     */
    @Override
    public void handlePrepareFalse() {
        //When prepareAction() return false
        MessagePasteInfoManager.getInstance().clearUsedIONameIDs();
    }
}
