/*
 * Keeps one shared instance that hides or shows the parameter box of a block figure by rewriting
 * the connection lines attached to that box. Hiding collects the box's lines and turns cut lines
 * back into single records. It stores every detached line as a DecoratedConnectLine record in
 * dCurrentParamBoxCnnctLines and replaces the lines with VirtualElbowConnections that end on the
 * hidden figure's virtual interface figures. Showing takes those virtual lines out again and
 * re-inserts or re-cuts a line for each record they carry. Further helpers derive line maps from
 * parameter references and draw lines from such maps.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.action.CutLineAction;
import DE.allevel.ad.pdraw.action.DeleteFigureAction;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.ParamBoxHiddenFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.ParameterBoxFigure;
import DE.allevel.ad.pdraw.figures.SelectionFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection.DecoratedConnectLine;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.util.SelectionPainter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the showing and hiding of the parameter box.
 */
public class ParameterBoxManager {
    private static final long serialVersionUID = 1L;
    // ---------------------------------------------
    // member variables
    // ---------------------------------------------
    private static ParameterBoxManager parameterBoxManager = new ParameterBoxManager();

    /**
     * Records of the lines detached by the most recent hideParameterBox call. That call replaces
     * the vector, handleAndRemoveCuttedLine adds the cut records, and getSideParamConnectLines
     * reads it afterwards. The calls must therefore run in that order within one hide.
     */
    private Vector<DecoratedConnectLine> dCurrentParamBoxCnnctLines; // DecoratedFixedElbowConnection

    /**
     * Private so that the eagerly created static instance is the only one.
     */
    private ParameterBoxManager() {
    }

    /**
     * initialize only one instance
     */
    public static ParameterBoxManager getInstance() {
        // Returns the same instance every time, so the record field above is shared by all
        // callers.
        return parameterBoxManager;
    }

    /**
     * this method realize the action when user invoke the hidden elbowconnection function
     */
    public void hideParameterBox(BlockFigure blockFigure, LogoComfort... comforts) {
        // The first optional editor is used if given; any further ones are ignored. Without one,
        // the editor of the active top-level view is used.
        LogoComfort logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getEditor();
        }
        // A block without a parameter box has nothing to hide. Returning here leaves the records
        // from any earlier hide untouched.
        ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
        if (pbBuffer == null)
            return;
        pbBuffer.setShow(false);
        // A fresh vector is needed before handleAndRemoveCuttedLine runs, because that method
        // appends the cut records to it.
        dCurrentParamBoxCnnctLines = new Vector<DecoratedConnectLine>();
        // Collects lines ending on an input or virtual interface of this block's box, or starting
        // on an output or virtual one.
        Vector<FixedElbowConnection> currentParamBoxCnnctLines = findParamConnectLines(blockFigure);
        // Deselecting first keeps the view's selection from holding lines that are about to leave
        // the drawing.
        removeSelectedFigures(logoComfort.getView(), currentParamBoxCnnctLines);
        // Each cut half is deleted and dropped from the list, and its direct line is recorded as a
        // cut record. Only uncut lines remain in the list for the loop below.
        handleAndRemoveCuttedLine(currentParamBoxCnnctLines, logoComfort);
        if (!currentParamBoxCnnctLines.isEmpty()) {
            Iterator<FixedElbowConnection> it = currentParamBoxCnnctLines.iterator();
            FixedElbowConnection fc;
            while (it.hasNext()) {
                fc = it.next();
                // Wraps each remaining line, so its connectors and original line can be restored
                // when the box is shown again.
                DecoratedConnectLine dfc = new DecoratedConnectLine(fc);
                dCurrentParamBoxCnnctLines.add(dfc);
            }
            // The lines leave the drawing first, and then their constraint links are dissolved.
            blockFigure.drawing().removeAll(currentParamBoxCnnctLines);
            removeLinkedObjects(currentParamBoxCnnctLines);
        } else {
            ((Model) blockFigure.drawing()).setModified(true);
        }
        // Runs if either cut or plain records were collected. With none, the hidden figure is
        // neither created nor shown.
        if (!dCurrentParamBoxCnnctLines.isEmpty()) {
            // The hidden figure is created lazily on the first hide that has lines to redirect,
            // and reused afterwards.
            if (blockFigure.getParamHiddenFigure() == null) {
                ParamBoxHiddenFigure.createHideParameterFigure(blockFigure);
            }

            blockFigure.getParamHiddenFigure().setShow(true);
            // The left side holds the records whose end block is this block, meaning lines coming
            // into the box. The right side holds those whose start block is this block.
            Vector<DecoratedConnectLine> leftParamConnectLines = getSideParamConnectLines(blockFigure,
                    "LEFT");
            // Each virtual interface is shown only if its side has at least one record; otherwise
            // it is hidden again, in case an earlier hide had shown it.
            if (leftParamConnectLines != null && !leftParamConnectLines.isEmpty()) {
                blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(true);
                createSideVirtualConnectLines(blockFigure, "LEFT", logoComfort);
            } else {
                blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
            }

            Vector<DecoratedConnectLine> rightParamConnectLines = getSideParamConnectLines(blockFigure,
                    "RIGHT");
            if (rightParamConnectLines != null && !rightParamConnectLines.isEmpty()) {
                blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(true);
                createSideVirtualConnectLines(blockFigure, "RIGHT", logoComfort);
            } else {
                blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
            }
        }
        // The box's visibility changed, so the parameter text is placed again relative to the
        // block.
        blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
        // clean up work for Selection Painter
        removeLinesFromPainter(logoComfort);
    }

    /**
     * Creates virtual connect lines for the given side of the block figure.
     * 
     * @param blockFigure
     *            The blockFigure whose hidden parameter box gets the virtual lines.
     * @param side
     *            Defines for which side the virtual lines should be created.
     * @param logoComfort
     *            the editor which handles the connection insert action.
     */
    private void createSideVirtualConnectLines(BlockFigure blockFigure, String side,
            LogoComfort logoComfort) {
        // One action object from the factory inserts every virtual line of this side.
        ActionManager actionManager = logoComfort.getActionManager();
        InsertConnectionAction insertConnectionAction =
                (InsertConnectionAction) actionManager.getActionFactory().getAction(
                        "InsertConnectionAction");
        // Not null here: the caller only gets this far when the records are non-empty and the side
        // is LEFT or RIGHT.
        Vector<DecoratedConnectLine> dSideConnectLineList = getSideParamConnectLines(blockFigure,
                side);
        Iterator<DecoratedConnectLine> it = dSideConnectLineList.iterator();
        Vector<FixedElbowConnection> virtualConnectionList = new Vector<FixedElbowConnection>();
        while (it.hasNext()) {
            DecoratedConnectLine dConnectLine = it.next();
            Connector startConnector;
            Connector endConnector;
            // For LEFT the line keeps the other block's start connector and ends on the hidden
            // input interface. For RIGHT it starts on the hidden output interface and keeps the
            // other block's end connector.
            if (side.equals("LEFT")) {
                startConnector = dConnectLine.getStartConnector();
                endConnector = new LeftConnector(blockFigure.getParamHiddenFigure()
                        .getInputVirtualIfcFigure());
            } else {
                startConnector = new RightConnector(blockFigure.getParamHiddenFigure()
                        .getOutputVirtualIfcFigure());
                endConnector = dConnectLine.getEndConnector();
            }
            // Each virtual line carries the real lines it stands for in its fixed line set, which
            // showParameterBox later replays.
            VirtualElbowConnection virtualConnection = new VirtualElbowConnection();
            virtualConnection.connectStart(startConnector);
            virtualConnection.connectEnd(endConnector);
            virtualConnectionList.add(virtualConnection);
            // If the recorded line was itself virtual, as with a line to another hidden box, its
            // stored records are copied over. This keeps the set pointing at real lines instead of
            // nesting virtual ones.
            if (dConnectLine.getOrginalLine() instanceof VirtualElbowConnection) {
                virtualConnection.getFixedLineSet().addAll(
                        ((VirtualElbowConnection) dConnectLine.getOrginalLine()).getFixedLineSet());
            } else {
                virtualConnection.getFixedLineSet().add(dConnectLine);
            }
        }
        // Lines with the same start and end owners are merged. For example, two lines from block A
        // to inputs 1 and 2 of this box both become A to the input interface, and end up as one
        // virtual line carrying two records.
        eliminateRepeatedLines(virtualConnectionList);
        Iterator<FixedElbowConnection> itv = virtualConnectionList.iterator();
        // Each merged line is inserted only after deduplication, so a shared path is drawn once.
        while (itv.hasNext()) {
            insertConnectionAction.setConnectionFigure(itv.next());
            insertConnectionAction.doIt();
        }
    }

    /**
     * Returns Vector containing a DecoratedConnectLine objects for the given blockfigure side.
     * 
     * @param blockFigure
     *            The blockFigure which connector will be searched for.
     * @param side
     *            Defines for which side the connectorlines should be created.
     * @return Vector containing decorated Connectorlines corresponding to the given side or null.
     */
    private Vector<DecoratedConnectLine> getSideParamConnectLines(BlockFigure blockFigure,
            String side) {
        // Returns null when nothing was recorded, so callers must check for null as well as for
        // empty.
        if (dCurrentParamBoxCnnctLines == null || dCurrentParamBoxCnnctLines.isEmpty())
            return null;

        // Filters the shared records without changing them; the result may be empty.
        Vector<DecoratedConnectLine> v = new Vector<DecoratedConnectLine>();
        Iterator<DecoratedConnectLine> it = dCurrentParamBoxCnnctLines.iterator();
        BlockFigure sideBlockFigure;

        while (it.hasNext()) {
            DecoratedConnectLine dcl = it.next();
            // LEFT selects by end block and RIGHT by start block. Any other side string returns
            // null as soon as the first record is seen.
            if (side.equals("LEFT")) {
                sideBlockFigure = dcl.getEndBlockFigure();
            } else if (side.equals("RIGHT")) {
                sideBlockFigure = dcl.getStartBlockFigure();
            } else {
                // Any side name other than LEFT or RIGHT gives null, but only when at least one
                // record exists.
                return null;
            }
            if (sideBlockFigure == blockFigure) {
                v.add(dcl);
            }
        }
        return v;
    }

    /**
     * Inserts a referenzial conenction into the drawing area.
     * 
     * @param actionManager
     *            The actionmanager which handles the connection insert action.
     * @param conn
     *            the fixedElbowConnection or virtualElbowConnection to be added to the drawingarea.
     */
    private void insertReferenceLine(ActionManager actionManager, FixedElbowConnection conn) {
        // Inserts the connection through the same insert action as user edits, but marked as a
        // parameter box line.
        InsertConnectionAction insertConnectionAction =
                (InsertConnectionAction) actionManager.getActionFactory().getAction(
                        "InsertConnectionAction");
        // The flag is set only for this doIt and cleared again right after, so the action object
        // is left with the flag off.
        insertConnectionAction.setConnectionFigure(conn);
        insertConnectionAction.setParameterBoxLine(true);
        insertConnectionAction.doIt();
        insertConnectionAction.setParameterBoxLine(false);
    }

    /**
     * Analyzes the given FixedElbowConnection and extracts referenzial connections to other blocks.
     * 
     * @param connectLine
     *            the FixedElbowConnection or VirtualElbowConnection to be analyzed.
     * @param blockFigure
     *            The blockfigure which is connected to this connectLine.
     * @return Vector<FixedElbowConnection> A vector containing the extracted referenzial
     *         connections.
     */
    private Vector<FixedElbowConnection> getReferenceLinesToAdd(FixedElbowConnection connectLine,
            BlockFigure blockFigure) {
        // The cast requires connectLine to be a VirtualElbowConnection; showParameterBox calls
        // this only for lines whose two ends are both virtual interfaces.
        Iterator<DecoratedConnectLine> innerIt =
                ((VirtualElbowConnection) connectLine).getFixedLineSet().iterator();
        DecoratedConnectLine dcl;
        VirtualElbowConnection newLine;
        Vector<FixedElbowConnection> toBeAddedLineList = new Vector<FixedElbowConnection>();
        while (innerIt.hasNext()) {
            dcl = innerIt.next();
            newLine = new VirtualElbowConnection();
            // The line runs between this box and another hidden box. A record that started at this
            // block gets its real start back and keeps the far virtual end. Otherwise the line
            // keeps the far virtual start and gets the real end connector back.
            if (dcl.getStartBlockFigure() == blockFigure) {
                newLine.connectStart(dcl.getStartConnector());
                newLine.connectEnd(connectLine.end());
            } else {
                // This branch rebuilds incoming lines: the other box is still hidden, so the start
                // stays on its output virtual interface.
                newLine.connectStart(connectLine.start());
                newLine.connectEnd(dcl.getEndConnector());
            }
            // Each new virtual line carries only its own record, so the far box can restore that
            // single line when it is shown.
            newLine.getFixedLineSet().add(dcl);
            toBeAddedLineList.add(newLine);
        }
        // Several records from the same real start to the same virtual end collapse into one line
        // here, with their records combined.
        eliminateRepeatedLines(toBeAddedLineList);
        return toBeAddedLineList;
    }

    /**
     * This method realize the action when user invoke the show elbowconnection function
     */
    public void showParameterBox(BlockFigure blockFigure, LogoComfort... comforts) {
        // The editor is chosen in the same way as in hideParameterBox.
        LogoComfort logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getEditor();
        }
        ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
        // A box that was only hidden is made visible again. Otherwise a new box is added and
        // positioned.
        if (pbBuffer != null) {
            pbBuffer.setShow(true);
        } else {
            // This happens when the block had no box yet; the new box is placed relative to the
            // block before the text is adjusted.
            blockFigure.addParameterBoxFigure();
            ParameterBoxFigure parameterBoxFigure = blockFigure.getParameterBoxFigure();
            parameterBoxFigure.adjustBoxPosition();
        }
        // adjust the position of the parameter text figure
        blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
        ((Model) blockFigure.drawing()).setModified(true);

        // Without a hidden figure nothing was redirected by a hide, so there are no lines to
        // restore.
        ParamBoxHiddenFigure paramBoxHiddenFigure = blockFigure.getParamHiddenFigure();
        if (paramBoxHiddenFigure == null)
            return;

        // collect the connection lines attached to the parameter box of this block
        Vector<FixedElbowConnection> currentParamBoxCnnctLines = findParamConnectLines(blockFigure);
        // Now the box's lines are the virtual lines on the hidden interfaces; they are deselected,
        // hidden and removed before the real lines come back.
        removeSelectedFigures(logoComfort.getView(), currentParamBoxCnnctLines);
        // The hidden figure and both of its virtual interfaces are turned off together, whatever
        // sides were connected.
        paramBoxHiddenFigure.setShow(false);
        paramBoxHiddenFigure.getInputVirtualIfcFigure().setShow(false);
        paramBoxHiddenFigure.getOutputVirtualIfcFigure().setShow(false);
        // Removing the lines and dissolving their constraints comes before re-insertion, so old
        // and new lines never coexist in the drawing.
        blockFigure.drawing().removeAll(currentParamBoxCnnctLines);
        removeLinkedObjects(currentParamBoxCnnctLines);
        Iterator<FixedElbowConnection> it = currentParamBoxCnnctLines.iterator();
        FixedElbowConnection connectLine;
        while (it.hasNext()) {
            connectLine = it.next();
            // The cast assumes every line found is a VirtualElbowConnection that carries the
            // records to replay.
            Iterator<DecoratedConnectLine> innerIt =
                    ((VirtualElbowConnection) connectLine).getFixedLineSet().iterator();
            DecoratedConnectLine dcl;
            // A line whose two ends are both virtual interfaces links this box to another hidden
            // box. Only this box's end is made real again, and the other end stays virtual.
            if (connectLine.start().owner() instanceof ParamVirtualIfcFigure
                    && connectLine.end().owner() instanceof ParamVirtualIfcFigure) {
                Vector<FixedElbowConnection> linesToAdd = getReferenceLinesToAdd(connectLine,
                        blockFigure);
                for (FixedElbowConnection line : linesToAdd) {
                    insertReferenceLine(logoComfort.getActionManager(), line); 
                }
            } else {
                while (innerIt.hasNext()) {
                    dcl = innerIt.next();
                    // Cut records are cut again so the cut state survives hide and show, and uncut
                    // records are inserted as plain lines.
                    if (dcl.isCutted()) {
                        // With the original line still known, it is re-cut using the cut
                        // constraint stored when it was hidden.
                        if (dcl.getOrginalLine() != null) {
                            cutDecorateLine(logoComfort.getActionManager(), dcl);
                        } else {
                            // Without an original line, a new line is inserted and a fresh cut is
                            // computed.
                            insertDecorateLineAndCut(logoComfort, dcl);
                        }
                    } else {
                        // Uncut records are reconnected between their recorded connectors.
                        insertDecorateLine(logoComfort, dcl);
                    }
                }
            }
        }
        // Selection figures whose source lines were removed above are cleared from the painter.
        removeLinesFromPainter(logoComfort);
    }

    /**
     * Reuses the recorded original line object when there is one, so its identity and any state it
     * holds are kept. Otherwise a new FixedElbowConnection is made; both are reconnected to the
     * recorded connectors.
     */
    private void insertDecorateLine(LogoComfort logoComfort, DecoratedConnectLine line) {
        FixedElbowConnection newLine;
        if (line.getOrginalLine() != null) {
            newLine = line.getOrginalLine();
        } else {
            newLine = new FixedElbowConnection();
        }
        // Reconnecting is needed because the line was disconnected from the drawing while the box
        // was hidden.
        newLine.connectStart(line.getStartConnector());
        newLine.connectEnd(line.getEndConnector());
        insertReferenceLine(logoComfort.getActionManager(), newLine);
    }

    /**
     * Inserts a new line first, because cutReferenceLine computes the cut from a line that is
     * already in the view.
     */
    private void insertDecorateLineAndCut(LogoComfort logoComfort, DecoratedConnectLine line) {
        FixedElbowConnection newLine = new FixedElbowConnection();
        newLine.connectStart(line.getStartConnector());
        newLine.connectEnd(line.getEndConnector());
        insertReferenceLine(logoComfort.getActionManager(), newLine);
        // The cut position comes from the splitter, not from a stored constraint.
        cutReferenceLine(logoComfort, newLine);
    }

    /**
     * Cuts the given decoratedConnectLine.
     * 
     * @param actionManager
     *            the actionManager which handles the cut action.
     * @param line
     *            The instance of DecoratedConnectLine wich will be cutted.
     */
    private void cutDecorateLine(ActionManager actionManager, DecoratedConnectLine line) {
        // Does nothing when the record has no original line. showParameterBox only calls it when
        // one is present.
        CutLineAction cutLineAction =
                (CutLineAction) actionManager.getActionFactory().getAction("CutLineAction");
        // The original line is cut again with the constraint stored by handleAndRemoveCuttedLine,
        // through the action's show-box variant.
        if (line.getOrginalLine() != null) {
            cutLineAction.setOriginalConnection(line.getOrginalLine());
            cutLineAction.setCuttedConnectionConstraint(line.getCutConstraint());
            cutLineAction.doItForShowBox();
        }
    }

    /**
     * Cuts the given referenzial connectline.
     * 
     * @param logoComfort
     *            the editor whose actionManager handles the cut action.
     * @param conn
     *            The referenzial connectline wich will be cutted.
     */
    private void cutReferenceLine(LogoComfort logoComfort, FixedElbowConnection conn) {
        CutLineAction cutLineAction =
                (CutLineAction) logoComfort.getActionManager().getActionFactory().getAction(
                        "CutLineAction");
        // A splitter derives a new cut constraint for the line from the current view.
        ConnectionSplitter splitter = new AdvancedConnectionSplitter();
        cutLineAction.setOriginalConnection(conn);
        cutLineAction.setCuttedConnectionConstraint(splitter.splittConnection(conn, logoComfort
                .getView()));
        cutLineAction.doItForShowBox();
    }

    /**
     * Eliminates repeated vritualElbowconnections from the given Vector.Repeated means for which
     * lines the same start and endconnectors are defined.
     * 
     * @param connectLineList
     *            Vector containing instances of the class FixedElbowConnection or VirtualElbowConn.
     */
    private void eliminateRepeatedLines(Vector<FixedElbowConnection> connectLineList) {
        // A null or empty list is left as it is.
        if (connectLineList == null || connectLineList.isEmpty()) {
            return;
        }
        FixedElbowConnection connectLine;
        FixedElbowConnection inneronnectLine;
        boolean isNeedDeleted;
        // Walks from the end, so removing index i never shifts the indices still to be checked
        // below it.
        for (int i = connectLineList.size() - 1; i >= 0; i--) {
            isNeedDeleted = false;
            connectLine = connectLineList.get(i);
            // Only earlier lines are compared, so the first occurrence of each start and end pair
            // survives. For [L0 A→V, L1 B→V, L2 A→V], L2 merges into L0 and is removed, and L1
            // stays.
            for (int j = 0; j < i; j++) {
                inneronnectLine = connectLineList.get(j);
                // Lines count as repeated when their start owners and end owners are the same
                // objects; which connector on the owner is used does not matter.
                if (connectLine.start().owner() != inneronnectLine.start().owner()
                        || connectLine.end().owner() != inneronnectLine.end().owner()) {
                    continue;
                } else {
                    isNeedDeleted = true;
                    // The records of the removed line move to the surviving one. When the survivor
                    // is virtual, the cast assumes the removed line is virtual too.
                    if (inneronnectLine instanceof VirtualElbowConnection) {
                        ((VirtualElbowConnection) inneronnectLine).getFixedLineSet().addAll(
                                ((VirtualElbowConnection) connectLine).getFixedLineSet());
                    }
                    break;
                }
            }
            // The duplicate is disconnected at both ends before removal, so it leaves no link on
            // the interface figures.
            if (isNeedDeleted) {
                connectLine.disconnectStart();
                connectLine.disconnectEnd();
                connectLineList.remove(i);
            } else {
                continue;
            }
        }
    }

    /**
     * Removes the bidirectional links of the constraints of the given lines and marks these
     * constraints as deleted.
     * 
     * @param connectLineList
     *            Vector containing the lines whose linked objects are removed.
     */
    public void removeLinkedObjects(Vector<FixedElbowConnection> connectLineList) {
        // A null or empty list is left as it is.
        if (connectLineList == null || connectLineList.isEmpty()) {
            return;
        }
        Iterator<FixedElbowConnection> it = connectLineList.iterator();
        FixedElbowConnection connectLine;
        while (it.hasNext()) {
            connectLine = it.next();
            // Iterates over a clone of the linked objects, so removing links does not change the
            // set being walked.
            HashSet linkedObjects = (HashSet) connectLine.getConstraint().getLinkedObjects().clone();
            Iterator<Object> ith = linkedObjects.iterator();
            while (ith.hasNext()) {
                // Each link is dissolved in both directions, and the constraint is marked as out
                // of the drawing and deleted.
                connectLine.getConstraint().removeBirectionalLink((FigureConstraint) ith.next());
                connectLine.getConstraint().setInDrawing(false);
                connectLine.getConstraint().setDeleted(true);
            }
        }
    }

    /**
     * Scans every figure of the block's drawing, VirtualElbowConnection lines included, since they
     * are FixedElbowConnection objects here.
     */
    private Vector<FixedElbowConnection> findParamConnectLines(BlockFigure blockFigure) {
        Drawing logoDrawing = blockFigure.drawing();
        FigureEnumeration k = logoDrawing.figures();
        // Small initial capacity: a box usually has few lines.
        Vector<FixedElbowConnection> connectorLineList = new Vector<FixedElbowConnection>(2);
        Figure f;
        FixedElbowConnection fixedLine;
        Connector lc;
        Connector rc;
        while (k.hasMoreElements()) {
            // Note that lc holds the end connector and rc the start connector.
            f = k.nextFigure();
            if (!(f instanceof FixedElbowConnection))
                continue;
            fixedLine = (FixedElbowConnection) f;
            lc = fixedLine.end();
            rc = fixedLine.start();
            // Lines with a missing connector, or whose connector owner has no container, are
            // skipped so the container checks below cannot fail.
            if (null == lc || null == rc || lc.owner().container() == null
                    || rc.owner().container() == null)
                continue;
            // The end lies on this block's box when its owner is contained in the block and is an
            // input or virtual interface.
            boolean isBoxLeftRelated =
                    lc.owner().container().equals(blockFigure)
                            && (lc.owner() instanceof ParamInputIfcFigure || lc.owner() instanceof ParamVirtualIfcFigure);
            // The start lies on this block's box when its owner is contained in the block and is
            // an output or virtual interface.
            boolean isBoxRightRelated =
                    rc.owner().container().equals(blockFigure)
                            && (rc.owner() instanceof ParamOutputIfcFigure || rc.owner() instanceof ParamVirtualIfcFigure);
            if (isBoxLeftRelated || isBoxRightRelated) {
                connectorLineList.add(fixedLine);
                continue;
            }
        }
        return connectorLineList;
    }

    /**
     * Handles the halves of cut lines among the box's lines. Each direct line is recorded as a cut
     * record, the half is deleted and dropped from the list, and the timer unit is restored.
     */
    private void handleAndRemoveCuttedLine(Vector<FixedElbowConnection> connectionLineList,
            LogoComfort logoComfort) {
        // A fallback for when the shared record vector was never created.
        if (null == dCurrentParamBoxCnnctLines) {
            dCurrentParamBoxCnnctLines = new Vector<DecoratedConnectLine>();
        }
        Iterator<FixedElbowConnection> it = connectionLineList.iterator();
        FixedElbowConnection fixedLine;
        CuttedConnectionConstraint cutConstraint;
        Figure directLine;
        while (it.hasNext()) {
            fixedLine = it.next();
            // Only lines held by a cut connection constraint are cut halves; all others stay in
            // the list.
            if (!(fixedLine.getConstraint().getContainer() instanceof CuttedConnectionConstraint))
                continue;
            cutConstraint =
                    (CuttedConnectionConstraint) fixedLine.getConstraint().getContainer();
            // The direct connection is the uncut line that the two halves stand for.
            directLine = cutConstraint.getDirectConnection().getFigure();
            // Only a direct line that is a FixedElbowConnection is recorded and removed; any other
            // kind is left in the list.
            if (directLine instanceof FixedElbowConnection) {
                DecoratedConnectLine dfc =
                        new DecoratedConnectLine((FixedElbowConnection) directLine);
                // The record keeps the cut constraint, so showParameterBox can re-cut the line in
                // the same place.
                dfc.setCutted(true);
                dfc.setCutConstraint((CuttedConnectionConstraint) fixedLine.getConstraint()
                        .getContainer());
                dCurrentParamBoxCnnctLines.add(dfc);
                // The end info is read before the delete, because the deletion can change what it
                // reports.
                Object lineEndInfo[] =
                        FigureTool.getLineEndInfo((FixedElbowConnection) directLine);
                DeleteFigureAction deleteFigureAction = new DeleteFigureAction();
                deleteFigureAction.setOwner(logoComfort);
                // If this half starts at an output cut connector, the partner half's connection is
                // deleted instead.
                if (fixedLine.startFigure() instanceof OutputCutConnectFigure) {
                    OutputCutConnectFigure cutConnectFigure =
                            (OutputCutConnectFigure) fixedLine.startFigure();
                    fixedLine = cutConnectFigure.getPartner().getConnectionFigure();
                }
                // The delete action works on the constraint of the chosen half.
                deleteFigureAction.setConstraint(fixedLine.getConstraint());
                deleteFigureAction.doIt();
                // Removes the half from the caller's list, so hideParameterBox does not record it
                // a second time.
                it.remove();
                // Restores the time unit only when the end info has three entries: a parameter
                // item, a TenMilliSeconds unit and an end block. The unit is then set on the
                // item's instance for that block's parameter.
                if (lineEndInfo.length == 3 && lineEndInfo[0] != null
                        && lineEndInfo[1] instanceof TenMilliSeconds && lineEndInfo[2] != null) {
                    ParameterItem paramItem = (ParameterItem) lineEndInfo[0];
                    TimeUnit timeUnit = (TimeUnit) lineEndInfo[1];
                    Block endBlock = (Block) lineEndInfo[2];
                    setItemTimeunit(paramItem.getInstanceForParameter(endBlock.getParameter()),
                            timeUnit);
                }
            } else {
                continue;
            }
        }
    }

    /**
     * Checks the blocks which are in the hide status and hides the hidden parameter figure or its
     * virtual interface figures for the sides of the parameter box which are not connected.
     * 
     * @param comforts
     *            optional editor; the active one is used if none is given
     */
    public void checkBlocksInHideState(LogoComfort... comforts) {
        // The editor is chosen in the same way as in the other public entry points.
        LogoComfort logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getEditor();
        }
        // Works on the drawing shown in the editor's view.
        LogoDrawingView logoDrawingView = logoComfort.getView();
        FigureEnumeration e = logoDrawingView.drawing().figures();
        Vector<BlockFigure> vBlocksInHideState = new Vector<BlockFigure>();

        // An empty drawing needs no checks and no repaint.
        if (e == null || !e.hasMoreElements()) {
            return;
        }
        while (e.hasMoreElements()) {
            Figure figure = e.nextFigure();
            // A block counts as hidden when its arrow figure exists but is not shown, and it
            // already has a hidden figure.
            if (figure instanceof BlockFigure && ((BlockFigure) figure).getArrowFigure() != null
                    && !((BlockFigure) figure).getArrowFigure().isShow()
                    && ((BlockFigure) figure).getParamHiddenFigure() != null) {
                vBlocksInHideState.add((BlockFigure) figure);
            }
        }
        BlockFigure blockFigure;
        // The cases are exclusive. With neither side connected the whole hidden figure goes and
        // the text is repositioned; otherwise only the unconnected side's virtual interface is
        // hidden. The parameter box is assumed to exist for such blocks.
        for (int i = 0; i < vBlocksInHideState.size(); i++) {
            blockFigure = vBlocksInHideState.get(i);
            ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
            // Both connected means both branches are skipped and the hidden figure stays as it is.
            if (!pbBuffer.isParameterBoxLeftConnected() && !pbBuffer.isParameterBoxRightConnected()) {
                blockFigure.getParamHiddenFigure().setShow(false);
                blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
                blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
                blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
            } else if (!pbBuffer.isParameterBoxLeftConnected()) {
                blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
            } else if (!pbBuffer.isParameterBoxRightConnected()) {
                blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
            }
        }
        // Blocks are invalidated only after all visibility changes, then one damage check repaints
        // them together.
        for (int i = 0; i < vBlocksInHideState.size(); i++) {
            blockFigure = vBlocksInHideState.get(i);
            blockFigure.invalidate();
        }
        // Asks the view to repaint the areas damaged by the invalidations.
        logoDrawingView.checkDamage();
    }

    /**
     * Searches the drawing for all connectorlines which are connected to a ParamInputIfcFigure,
     * ParamOutputIfcFigure or ParamVirtualIfcFigure.
     * 
     * @param comforts
     *            optional editor; the active one is used if none is given
     * @return Vector containing all connectorlines which start or endfigure is parameterbox.
     */
    public Vector<FixedElbowConnection> findAllParamConnectLines(LogoComfort... comforts) {
        // The editor is chosen in the same way as in the other public entry points.
        LogoComfort logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getEditor();
        }
        // Unlike findParamConnectLines this covers all blocks, and it needs the end to be a
        // LeftConnector and the start a RightConnector.
        Drawing logoDrawing = logoComfort.drawing();
        FigureEnumeration k = logoDrawing.figures();
        Vector<FixedElbowConnection> connectorLineList = new Vector<FixedElbowConnection>();

        Figure f;
        Connector end;
        LeftConnector lc;
        Connector start;
        RightConnector rc;
        while (k.hasMoreElements()) {
            f = k.nextFigure();
            // Lines with any other connector types are skipped before the owner test.
            if (!(f instanceof FixedElbowConnection)) continue;
            end = ((FixedElbowConnection) f).end();
            if (!(end instanceof LeftConnector)) continue;
            lc = (LeftConnector) end;
            start = ((FixedElbowConnection) f).start();
            if (!(start instanceof RightConnector)) continue;
            rc = (RightConnector) start;
            // A line qualifies if either end touches a box interface, whether input, output or
            // virtual.
            if (lc.owner() instanceof ParamInputIfcFigure
                    || lc.owner() instanceof ParamVirtualIfcFigure
                    || rc.owner() instanceof ParamOutputIfcFigure
                    || rc.owner() instanceof ParamVirtualIfcFigure) {
                connectorLineList.add((FixedElbowConnection) f);
                continue;
            }
        }
        return connectorLineList;
    }

    /**
     * Draws one line for each entry of the map, whose keys are end input items and whose values
     * are their start output items. Entries whose figures cannot be found are skipped.
     */
    public void drawLinesByMap(Map<ParameterItem, ParameterItem> blockReferenceMap, LogoComfort... comforts) {
        LogoComfort logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                    .getEditor();
        }
        // The editor is chosen as elsewhere; the drawing must be a LogoDrawing for the cast to
        // hold.
        LogoDrawing drawing = (LogoDrawing) logoComfort.drawing();
        Enumeration<Figure> figures = drawing.figures();
        List inIfcFigures = new ArrayList();
        List outIfcFigures = new ArrayList();
        Figure f = null;
        // Gathers every input and output interface figure from the boxes of all blocks in the
        // drawing.
        while (figures.hasMoreElements()) {
            f = figures.nextElement();
            if (!(f instanceof BlockFigure))
                continue;
            if (((BlockFigure) f).getParameterBoxFigure() != null
                    && ((BlockFigure) f).getParameterBoxFigure().getInputFiguresMap() != null)
                inIfcFigures.addAll(((BlockFigure) f).getParameterBoxFigure().getInputFiguresMap()
                        .values());
            if (((BlockFigure) f).getParameterBoxFigure() != null
                    && ((BlockFigure) f).getParameterBoxFigure().getOutputFiguresMap() != null)
                outIfcFigures.addAll(((BlockFigure) f).getParameterBoxFigure().getOutputFiguresMap()
                        .values());
        }
        // A line needs both an input and an output figure, so with either list empty no line can
        // be drawn.
        if (inIfcFigures.isEmpty() || outIfcFigures.isEmpty()) {
            return;
        }
        ParameterItem endItem;
        ParameterItem startItem;
        ParamInputIfcFigure endParamIfcFigure;
        ParamOutputIfcFigure startParamIfcFigure;
        // Each entry is matched by searching both lists linearly, so the work grows with entries
        // times figures.
        for (Map.Entry<ParameterItem, ParameterItem> entry : blockReferenceMap.entrySet()) {
            endItem = entry.getKey();
            startItem = entry.getValue();
            endParamIfcFigure = null;
            // An input figure matches when its connector's owner is the end item's block and its
            // item identifier equals the end item's.
            for (int i = 0; i < inIfcFigures.size(); i++) {
                endParamIfcFigure = (ParamInputIfcFigure) inIfcFigures.get(i);
                if (endParamIfcFigure.getBlockConnector().getOwner() == endItem.getParameter()
                        .getBlock()
                        && ((ParameterConnector) endParamIfcFigure.getBlockConnector())
                                .getParameterItem().getIdentifier()
                                .equals(endItem.getIdentifier())) {
                    break;
                } else {
                    // Resetting to null on each miss means the variable ends as null when no
                    // figure matched.
                    endParamIfcFigure = null;
                    continue;
                }
            }
            startParamIfcFigure = null;
            // Output figures are searched only when an input figure was found; the match uses the
            // start item's block and identifier.
            for (int i = 0; i < outIfcFigures.size() && endParamIfcFigure != null; i++) {
                startParamIfcFigure = (ParamOutputIfcFigure) outIfcFigures.get(i);
                if (startParamIfcFigure.getBlockConnector().getOwner() == startItem.getParameter()
                        .getBlock()
                        && ((ParameterConnector) startParamIfcFigure.getBlockConnector())
                                .getParameterItem().getIdentifier()
                                .equals(startItem.getIdentifier())) {
                    break;
                } else {
                    startParamIfcFigure = null;
                    continue;
                }
            }
            // A line is drawn only when both ends were found.
            if (endParamIfcFigure != null && startParamIfcFigure != null) {
                drawLineByTwoIfcFigures(endParamIfcFigure, startParamIfcFigure, logoComfort);
            }
        }
    }

    /**
     * Follows the convention used throughout: the output figure is the start, through a
     * RightConnector, and the input figure is the end, through a LeftConnector.
     */
    private void drawLineByTwoIfcFigures(ParamInputIfcFigure endParamIfcFigure,
            ParamOutputIfcFigure startParamIfcFigure, LogoComfort logoComfort) {
        ActionManager actionManager = logoComfort.getActionManager();
        InsertConnectionAction insertConnectionAction =
                (InsertConnectionAction) actionManager.getActionFactory().getAction(
                        "InsertConnectionAction");
        // New connectors are made on the two interface figures for each line.
        Connector leftConnector = new LeftConnector(endParamIfcFigure);
        Connector rightConnector = new RightConnector(startParamIfcFigure);
        FixedElbowConnection fixedConnection = new FixedElbowConnection();
        fixedConnection.connectEnd(leftConnector);
        fixedConnection.connectStart(rightConnector);
        insertConnectionAction.setConnectionFigure(fixedConnection);
        insertConnectionAction.doIt();
    }

    /**
     * Maps the end block connector of each parameter line to its start block connector.
     * 
     * @return the map, or null if there are no parameter lines
     */
    public Map<BlockConnector, BlockConnector> getConnectorEntrysOfParamLines() {
        // Uses the active editor, because no editor is passed on.
        Vector<FixedElbowConnection> connectorLineList =
                getInstance().findAllParamConnectLines();
        if (connectorLineList == null || connectorLineList.isEmpty()) {
            return null;
        }
        Map<BlockConnector, BlockConnector> blockConnectorMap =
                new Hashtable<BlockConnector, BlockConnector>();
        // A set, so a record carried by several virtual lines is mapped once.
        HashSet<DecoratedConnectLine> decoratedLines = new HashSet<DecoratedConnectLine>();
        Iterator<FixedElbowConnection> it = connectorLineList.iterator();
        FixedElbowConnection connectLine;
        while (it.hasNext()) {
            connectLine = it.next();
            // Virtual lines contribute the real lines they stand for, not their own virtual ends.
            if (connectLine instanceof VirtualElbowConnection) {
                decoratedLines.addAll(((VirtualElbowConnection) connectLine).getFixedLineSet());
            }
        }
        Iterator<DecoratedConnectLine> itd = decoratedLines.iterator();
        BlockConnector startConnector;
        BlockConnector endConnector;
        DecoratedConnectLine decoratedLine;
        while (itd.hasNext()) {
            decoratedLine = itd.next();
            // The casts assume both connector owners are block interface figures. Hashtable
            // rejects null keys and values, so each must return a block connector.
            startConnector =
                    ((BlockIfcFigure) decoratedLine.getStartConnector().owner())
                            .getBlockConnector();
            endConnector =
                    ((BlockIfcFigure) decoratedLine.getEndConnector().owner()).getBlockConnector();
            // Keyed by the end connector, which maps to its start connector.
            blockConnectorMap.put(endConnector, startConnector);
        }
        FixedElbowConnection actualLine;
        Iterator<FixedElbowConnection> itc = connectorLineList.iterator();
        while (itc.hasNext()) {
            actualLine = itc.next();
            // Real lines are added after the records, so for the same end connector a real line
            // replaces a record's entry.
            if (actualLine instanceof VirtualElbowConnection) {
                continue;
            }
            startConnector =
                    ((BlockIfcFigure) actualLine.start().owner()).getBlockConnector();
            endConnector = ((BlockIfcFigure) actualLine.end().owner()).getBlockConnector();
            // Here the line's own ends give the connector pair.
            blockConnectorMap.put(endConnector, startConnector);
        }
        return blockConnectorMap;
    }

    /**
     * Scan whether there is a visible Paramter Box at the given point, and return it
     * 
     * @param point
     *            the given point
     * @param comforts
     *            optional editor; the active one is used if none is given
     * @return ParameterBoxFigure
     */
    public ParameterBoxFigure findParameterBoxFigure(Point point,
            AbstractLogoDrawingEditor... comforts) {
        // The editor is chosen in the same way as in the other public entry points.
        AbstractLogoDrawingEditor logoComfort = null;
        if (comforts != null && comforts.length > 0) {
            logoComfort = comforts[0];
        } else {
            logoComfort = (AbstractLogoDrawingEditor) Application.getInstance()
                    .getActiveMDIManager().getActiveTopLevelView().getEditor();
        }
        LogoDrawing drawing = (LogoDrawing) logoComfort.drawing();
        // Only Logo8 hardware has parameter boxes here; on any other hardware the result is always
        // null.
        if (!(drawing.getWiringDiagram().getHardware() instanceof Logo8))
            return null;
        // scan each block, and check
        // whether there is visible Parameter Box
        Enumeration blockFigures = drawing.figures();
        Figure f = null;
        while (blockFigures.hasMoreElements()) {
            f = (Figure) blockFigures.nextElement();
            if (f instanceof BlockFigure) {
                ParameterBoxFigure parameterBoxFigure = ((BlockFigure) f).getParameterBoxFigure();
                // Returns the first visible box, in figure order, whose display box contains the
                // point.
                if (parameterBoxFigure != null && parameterBoxFigure.isShow()
                        && parameterBoxFigure.displayBox().contains(point)) {
                    return parameterBoxFigure;
                }
            }
        }

        return null;
    }

    /**
     * get the Map, whose key is the input ParameterItem, values is the output ParameterItem.
     */
    public Map<ParameterItem, ParameterItem> getBlockReferenceMap(LogoDrawing logoDrawing) {
        // Delegates with the drawing's wiring diagram.
        return getBlockReferenceMap(logoDrawing.getWiringDiagram());
    }

    /**
     * get the Map, whose key is the input ParameterItem, values is the output ParameterItem.
     * 
     * @param wd
     *            the wiring diagram
     * @return map the map could contain the relations between several items.
     */
    public Map<ParameterItem, ParameterItem> getBlockReferenceMap(WiringDiagram wd) {
        // Scans the parameter box items of every block in the wiring diagram.
        Vector blocks = wd.getBlocks();
        ArrayList<ParameterItem> list;
        Iterator it = blocks.iterator();
        Block block;
        BlockParameter blockParameter;
        ParameterItem startParameterItem;
        Object obj;
        ParameterItem endParameterItem;
        Map<ParameterItem, ParameterItem> blockReferenceMap =
                new Hashtable<ParameterItem, ParameterItem>();
        boolean isRefParameter;
        while (it.hasNext()) {
            block = (Block) it.next();
            blockParameter = block.getParameter();
            if (blockParameter == null) {
                continue;
            }
            // Blocks without parameters or box items are skipped.
            list = blockParameter.getParameterItems().getParameterBoxItems();
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (int i = 0; i < list.size(); i++) {
                // The item is resolved to its instance for this block's parameter before its value
                // is read.
                endParameterItem = list.get(i).getInstanceForParameter(blockParameter);
                obj = endParameterItem.getValue();
                // Only values that are a ValueOrItemReference and flagged as references produce an
                // entry; plain values are ignored.
                isRefParameter =
                        (obj instanceof ValueOrItemReference && ((ValueOrItemReference) obj)
                                .isReference());
                if (isRefParameter) {
                    startParameterItem = ((ValueOrItemReference) obj).getReference();
                    // The key is the referring input item and the value the referenced output
                    // item. Hashtable throws if the reference is null.
                    blockReferenceMap.put(endParameterItem, startParameterItem);
                }
            }
        }
        return blockReferenceMap;
    }

    /**
     * remove the selection figures whose source figures are no longer in the drawing from painter
     */
    private void removeLinesFromPainter(LogoComfort logoComfort) {
        // Without an editor there is no painter to clean.
        if (logoComfort == null) {
            return;
        }
        LogoDrawingView view = logoComfort.getView();
        // The figures currently in the view's drawing, which selection figures are checked
        // against.
        Vector figures = view.drawing().getFigures();
        SelectionPainter painter = view.getSelectionPainter();
        LogoDrawing drawing = painter.getDrawing();
        Iterator it = drawing.getFigures().iterator();
        Figure figure;
        while (it.hasNext()) {
            figure = (Figure) it.next();
            // Every painter figure is cast to SelectionFigure and dropped if its source figure is
            // no longer in the view's drawing.
            if (!figures.contains(((SelectionFigure) figure).getSourceFigure())) {
                it.remove();
            }
        }
    }

    /**
     * update the box figure
     * 
     * @param blockFigure
     *            the block figure which is changed
     * @param newSup
     *            support parameter box or not
     * @param oldSup
     *            support parameter box or not
     */
    public void updateBoxFiugre(BlockFigure blockFigure, boolean newSup, boolean oldSup) {
        // Removing the box requires an arrow figure and a switch from supported to unsupported.
        // Switching to supported adds the box; an unchanged flag does nothing.
        if (blockFigure.getArrowFigure() != null && oldSup && !newSup) {
            FigureTool.removeBoxFromBlockFigure(blockFigure);
            blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
        } else if (!oldSup && newSup) {
            // The text is repositioned after either change because the box's presence moves it.
            FigureTool.addBoxToBlockFigure(blockFigure, true);
            blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
        }
    }

    /**
     * Applies the unit only to values of type TimeValueProperties; any other value is left
     * unchanged.
     */
    public void setItemTimeunit(ParameterItem paramItem, TimeUnit timeUnit) {
        Object obj = paramItem.getValue();
        if (obj instanceof TimeValueProperties) {
            // A reference as the current value takes the unit itself; otherwise the timer's
            // parameter time gets it.
            if (((TimeValueProperties) obj).getCurrentValue() instanceof Reference) {
                ((Reference) ((TimeValueProperties) obj).getCurrentValue())
                        .setTimeUnit(timeUnit);
            } else {
                ((TimeValueProperties) obj).getTimer().setParamTime(timeUnit);
            }
        }
    }
    /**
     * Takes each given figure out of the view's selection; null or an empty vector does nothing.
     */
    public void removeSelectedFigures(LogoDrawingView view,Vector<? extends Figure> figures)
    {
       if(figures==null||figures.isEmpty())
       {
           return;
       }
       Iterator<? extends Figure> it =figures.iterator();
       while(it.hasNext())
       {
          // Called before the lines are removed from the drawing, so the selection never refers to
          // figures that are gone.
          view.removeFromSelection((it.next())); 
       }
    }

}
