/*
 * Turns the current selection into a new UDF editor document. It copies the selected figures and
 * pastes them into the edit area of a newly opened UDF drawing. For each outside connector linked
 * to the selection, it adds one mini block on the left or right border of the edit area and wires
 * it to the pasted blocks. Original and pasted blocks are paired by their order, and the boundary
 * links are grouped by their outside connector and checked against two hardware limits. Warnings
 * collect in fMessages during doIt and are shown at its end; prepareAction clears them first.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.MutablePair;
import DE.allevel.ad.udf.Pair;
import DE.allevel.ad.udf.UDFEditorInfo;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Action that builds a UDF from a selection; its undoIt does nothing, and doIt empties the new
 * editor's undo and redo buffers.
 */
public class CreateUDFAction extends LogoAction
{

    public CreateUDFAction()
    {
        super();
        // NAME gets a fixed label, while textKey and SHORT_DESCRIPTION use the key
        // pdraw.standard.createUDF, with "create UDF" as the fallback text.
        this.putValue(NAME, "create UDF");
        this.putValue("textKey", "pdraw.standard.createUDF");
        this.putValue(javax.swing.Action.SMALL_ICON, Global.getIcon("CreateUDF.gif"));
        this.putValue(SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.createUDF", "create UDF"));
    }

    /**
     * Null until the first warning of a run; one ProgramException then gathers every warning text
     * added during that run.
     */
    protected ProgramException fMessages;

    /**
     * Creates the message holder lazily, so a run without warnings leaves fMessages null and
     * displayMessages shows nothing.
     */
    protected void addWarning(String text)
    {
        // Fehlermeldungen vorhanden?
        if (this.fMessages == null)
        {
            this.fMessages = new ProgramException();
        }
        this.fMessages.setLog(text);
    }

    /**
     * Shows the gathered warnings in the window of the owner's application surface, and only when
     * at least one warning was added.
     */
    public void displayMessages()
    {
        if (this.fMessages != null)
        {
            this.fMessages.display(((LogoComfort) getOwner()).getApplicationSurface().getWindow(), null);
        }
    }

    public void deleteMessages()
    {
        if (this.fMessages != null)
        {
            this.fMessages = null;
        }
    }

    @Override
    public boolean prepareAction()
    {
        // Drops warnings left from an earlier run, so each run shows only its own messages.
        deleteMessages();
        return true;
    }

    @Override
    public boolean doIt()
    {
        // The original view, drawing, selection and editor are taken before newDocument, because
        // the code after it reads the new UDF view as the active top-level view.
        LogoDrawingView originalView = (LogoDrawingView) ((LogoComfort) getOwner()).view();
        LogoDrawing originalDrawing = (LogoDrawing) originalView.drawing();
        // The z-ordered selection sets the order used below to pair each original block with its
        // pasted copy.
        Vector<Figure> originalSelectedFigures = originalView.selectionZOrdered();
        LogoComfort originalEditor = (LogoComfort) this.getOwner();
        ActionManager actionManager = originalEditor.getActionManager();
        CopyAction copyAction = new CopyAction();
        // The copy is owned by the original editor, so it copies from the original selection even
        // though it runs after the new document is open.
        copyAction.setOwner(originalEditor);

        Application.getInstance().newDocument(new UDFEditorInfo(), false);

        LogoDrawingViewUDF newView = ((LogoDrawingViewUDF) Application.getInstance().getMdiManager()
                .getActiveTopLevelView());
        LogoComfort newEditor = newView.getEditor();
        LogoDrawingUDF newDrawing = (LogoDrawingUDF) newView.drawing();
        EditUDFFigure editUDFFigure = (EditUDFFigure) newDrawing.getEditUDFFigure();
        Rectangle editRect = editUDFFigure.getEditArea();
        actionManager.invokeAction(copyAction);

        PasteAction pasteAction = new PasteAction();
        pasteAction.setOwner(newEditor);
        // The paste lands 60 right of and 20 below the edit area's corner; for an edit area at
        // (100, 50) the paste point is (160, 70).
        pasteAction.setPastePosition(new Point(editRect.x + 60, editRect.y + 20));
        if (!actionManager.invokeAction(pasteAction))
        {
            // If the paste fails, the new UDF document stays open but is left unwired.
            return false;
        }
        // Maps each selected original block to its pasted copy; the wiring code uses it to find
        // the copy of a block.
        Map<Block, Block> selectedBlockMap = new HashMap<Block, Block>();
        List<Figure> newSelectedBlocks = pasteAction.getBlockFigures();
        // Vector to hold only the BlockFigures
        Vector<BlockFigure> blockFigures = new Vector<BlockFigure>();
        // i walks the original selection and j walks the pasted block figures. j advances once per
        // matched block, so the two lists must list blocks in the same order. For a selection
        // [connection, A, mini, B], A pairs with pasted figure 0 and B with pasted figure 1.
        int i = 0;
        int j = 0;
        while (i < originalSelectedFigures.size())
        {
            // Skips figures that are not blocks, and mini blocks of an edit area, because neither
            // has a counterpart among the pasted block figures.
            while (i < originalSelectedFigures.size()
                    && (!(originalSelectedFigures.get(i) instanceof BlockFigure) || (originalSelectedFigures.get(i) instanceof EditUDFFigure.MiniBlockFigure)))
            {
                i++;
            }
            if (i < originalSelectedFigures.size())
            {
                selectedBlockMap.put(((BlockFigure) originalSelectedFigures.get(i)).getBlock(),
                        ((BlockFigure) newSelectedBlocks.get(j)).getBlock());
                blockFigures.add((BlockFigure) originalSelectedFigures.get(i));
            }
            i++;
            j++;
        }

        // Holds the (output, input) connector pairs of the selected connections whose start and
        // end blocks are both selected.
        Set<Pair<OutBlockConnector, InBlockConnector>> connectionsInOriginalView = new HashSet();
        for (Iterator it = originalSelectedFigures.iterator(); it.hasNext();)
        {
            Object anOriginalFigure = it.next();
            if (!(anOriginalFigure instanceof FixedElbowConnection))
            {
                continue;
            }
            FixedElbowConnection connection = (FixedElbowConnection) anOriginalFigure;
            Figure startFigure = (Figure) connection.start().owner();
            Figure endFigure = (Figure) connection.end().owner();
            // The owners of the start and end interface figures belong to block figures, so both
            // of their containers must be in the selection.
            if (originalSelectedFigures.contains(startFigure.container())
                    && originalSelectedFigures.contains(endFigure.container()))
            {
                MutablePair<OutBlockConnector, InBlockConnector> tmpPair = new MutablePair();
                if (startFigure instanceof OutputIfcFigure)
                {

                    tmpPair.setFirst((OutBlockConnector) ((OutputIfcFigure) startFigure).getBlockConnector());
                }
                if (endFigure instanceof InputIfcFigure)
                {
                    tmpPair.setSecond((InBlockConnector) ((InputIfcFigure) endFigure).getBlockConnector());
                }
                // A pair is kept only when the start is an output interface and the end is an
                // input interface.
                if (tmpPair.first() != null && tmpPair.second() != null)
                {
                    connectionsInOriginalView.add(tmpPair);
                }
            }
        }

        // mapOfInConnectors maps an outside input to the inside outputs that feed it, and
        // mapOfOutConnectors maps an outside output to the inside inputs it feeds. Grouping by the
        // outside connector gives one mini block per outside connector, even when it touches
        // several selected blocks.
        Map<BlockConnector, List<BlockConnector>> mapOfInConnectors = new HashMap();
        Map<BlockConnector, List<BlockConnector>> mapOfOutConnectors = new HashMap();

        for (BlockFigure bf : blockFigures)
        {
            Block blk = (Block) bf.getBlock();
            InBlockConnector[] inConnectors = blk.getInConnectors();
            if (inConnectors != null)
            {
                for (InBlockConnector anInConnector : inConnectors)
                {
                    OutBlockConnector linkedConnector = (OutBlockConnector) anInConnector.getLinkedConnector();
                    if (linkedConnector != null)
                    {
                        Block linkedConnectorOwner = null;
                        // A connector on a DeputyBlock is counted for the deputy's parent, because
                        // the drawing's block figure lookup is done with the parent.
                        if (linkedConnector.getOwner() instanceof DeputyBlock)
                        {
                            linkedConnectorOwner = ((DeputyBlock) ((DeputyBlock) linkedConnector.getOwner()))
                                    .getParent();
                        }
                        else
                        {
                            linkedConnectorOwner = (Block) linkedConnector.getOwner();
                        }
                        // A link is skipped when it is a selected inside connection or when its
                        // other end is on a selected block; only links that cross the selection
                        // border are kept.
                        if (connectionsInOriginalView.contains(new Pair(linkedConnector, anInConnector))
                                || blockFigures.contains(originalDrawing.getBlockFigure(linkedConnectorOwner)))
                        {
                            continue;
                        }
                        List<BlockConnector> list = mapOfOutConnectors.get(linkedConnector);
                        if (list == null)
                        {
                            list = new ArrayList();
                            mapOfOutConnectors.put(linkedConnector, list);
                        }
                        list.add(anInConnector);
                    }
                }
            }

            OutBlockConnector[] outConnectors = blk.getOutConnectors();
            if (outConnectors != null)
            {
                for (OutBlockConnector anOutConnector : outConnectors)
                {
                    InBlockConnectorEnumeration en = anOutConnector.getLinkedConnectors();
                    while (en.hasMoreElements())
                    {
                        InBlockConnector linkedConnector = (InBlockConnector) en.nextElement();
                        // Null entries from the enumeration are skipped.
                        if (linkedConnector == null)
                        {
                            continue;
                        }
                        Block linkedConnectorOwner = null;
                        if (linkedConnector.getOwner() instanceof DeputyBlock)
                        {
                            linkedConnectorOwner = ((DeputyBlock) ((DeputyBlock) linkedConnector.getOwner()))
                                    .getParent();
                        }
                        else
                        {
                            linkedConnectorOwner = (Block) linkedConnector.getOwner();
                        }
                        if (connectionsInOriginalView.contains(new Pair(anOutConnector, linkedConnector))
                                || blockFigures.contains(originalDrawing.getBlockFigure(linkedConnectorOwner)))
                        {
                            continue;
                        }
                        List<BlockConnector> list = mapOfInConnectors.get(linkedConnector);
                        if (list == null)
                        {
                            list = new ArrayList();
                            mapOfInConnectors.put(linkedConnector, list);
                        }
                        list.add(anOutConnector);
                    }
                }
            }
        }
        // maxOutConnectorCount limits the outputs of the UDF (the mapOfInConnectors groups), and
        // maxInConnectorCount limits its inputs (the mapOfOutConnectors groups).
        int maxOutConnectorCount = newDrawing.getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
        int maxInConnectorCount = newDrawing.getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");
        // Subtracting half the mini width places left minis across the edit area's left border;
        // the right side adds the edit area width. Both y counters start at the top of the edit
        // area and step by 30 before each mini, so with a top of 40 the minis sit at 70, 100, 130.
        int miniXLocation = editUDFFigure.getEditArea().x - editUDFFigure.getMiniFigureWidth() / 2;
        int miniLeftYlocation = editUDFFigure.getEditArea().y;
        int miniRightYlocation = editUDFFigure.getEditArea().y;
        EditUDFFigure.MiniBlockFigure mini = null;

        // When there are more outside sources than allowed inputs, no left mini is made at all and
        // only a warning is added; the right side is still checked on its own.
        if (mapOfOutConnectors.size() <= maxInConnectorCount)
        {
            for (Iterator it = mapOfOutConnectors.keySet().iterator(); it.hasNext();)
            {
                BlockConnector outSideConnector = (BlockConnector) it.next();
                List<BlockConnector> insideConnectors = mapOfOutConnectors.get(outSideConnector);
                miniLeftYlocation += 30;

                // true asks for a left (input) mini; the second flag is true when the outside
                // connector's signal type is 1.
                mini = editUDFFigure.addMiniBlockFigure(true,
                        (outSideConnector.getSignalType() == 1), new Point(miniXLocation, miniLeftYlocation));
                // Output connector 0 of the new mini is the start of every wire drawn from that
                // mini.
                OutBlockConnector appendUDFConnector = (OutBlockConnector) mini.getBlock().getOutConnector(0);

                for (BlockConnector anInsideConnector : insideConnectors)
                {

                    Block actualInsideOwner = null;
                    Block anInsideOwner = null;
                    if (anInsideConnector.getOwner() instanceof DeputyBlock)
                    {

                        anInsideOwner = ((DeputyBlock) ((DeputyBlock) anInsideConnector.getOwner())).getParent();
                        // The inside connector's owner in the original drawing is mapped to its
                        // pasted copy.
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }
                    else
                    {

                        anInsideOwner = (Block) anInsideConnector.getOwner();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }

                    InBlockConnector ibc = (InBlockConnector) anInsideConnector;
                    // The connector's position on the original owner picks the connector at the
                    // same index on the copy; for a deputy connector, the parent is asked for the
                    // position.
                    int idx = anInsideOwner.getInConnectorPosition(ibc);
                    FixedElbowConnection fbc = new FixedElbowConnection();

                    // connectorAt(0, 0) takes a connector from each interface figure for the two
                    // ends of the new connection.
                    fbc.connectStart(
                            mini.getOutputIfcFigure(appendUDFConnector).connectorAt(0, 0));
                    fbc.connectEnd(((BlockFigure) newDrawing.getBlockFigure(actualInsideOwner))
                            .getInputIfcFigure(actualInsideOwner.getInConnector(idx)).connectorAt(0, 0));
                    // The connection goes in through the new editor's InsertConnectionAction, so
                    // it is added to the UDF drawing by the same action path as a hand-drawn
                    // connection.
                    InsertConnectionAction insertConnectionAction = (InsertConnectionAction) ((LogoComfort) newEditor)
                            .getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    insertConnectionAction.setConnectionFigure(fbc);
                    ((LogoComfort) newEditor).getActionManager().invokeAction(insertConnectionAction);
                }
            }
        }
        else
        {

            addWarning(Language.getString("msg.maxUDFInConnectors", "" + "Maximum number (" + maxInConnectorCount
                    + ") of " + "Input Connectors exceeded", maxInConnectorCount));
        }
        if (mapOfInConnectors.size() <= maxOutConnectorCount)
        {
            for (Iterator it = mapOfInConnectors.keySet().iterator(); it.hasNext();)
            {
                BlockConnector outSideConnector = (BlockConnector) it.next();
                List<BlockConnector> insideConnectors = mapOfInConnectors.get(outSideConnector);
                // The right side keeps its own y counter, so its first mini is also 30 below the
                // top.
                miniRightYlocation += 30;

                // false asks for a right (output) mini, placed one edit-area width to the right of
                // the left minis.
                mini = editUDFFigure.addMiniBlockFigure(false,
                        outSideConnector.getSignalType() == 1,
                        new Point(miniXLocation + editUDFFigure.getEditArea().width, miniRightYlocation));
                // Input connector 0 of the mini is the end of every wire that leads into it.
                InBlockConnector appendUDFConnector = (InBlockConnector) mini.getBlock().getInConnector(0);
                for (BlockConnector anInsideConnector : insideConnectors)
                {
                    Block actualInsideOwner = null;
                    Block anInsideOwner = null;

                    if (anInsideConnector.getOwner() instanceof DeputyBlock)
                    {

                        anInsideOwner = ((DeputyBlock) ((DeputyBlock) anInsideConnector.getOwner())).getParent();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }
                    else
                    {

                        anInsideOwner = (Block) anInsideConnector.getOwner();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }
                    OutBlockConnector obc = (OutBlockConnector) anInsideConnector;
                    // The inside output's position on its original owner picks the same output
                    // index on the pasted copy.
                    int idx = anInsideOwner.getOutConnectorPosition(obc);
                    FixedElbowConnection fbc = new FixedElbowConnection();
                    fbc.connectStart(
                            ((BlockFigure) newDrawing.getBlockFigure(actualInsideOwner))
                            .getOutputIfcFigure(actualInsideOwner.getOutConnector(idx)).connectorAt(0, 0));
                    fbc.connectEnd(((EditUDFFigure.MiniBlockFigure) mini).getInputIfcFigure(appendUDFConnector)
                            .connectorAt(0, 0));
                    InsertConnectionAction insertConnectionAction = (InsertConnectionAction) ((LogoComfort) newEditor)
                            .getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    insertConnectionAction.setConnectionFigure(fbc);
                    ((LogoComfort) newEditor).getActionManager().invokeAction(insertConnectionAction);
                }
            }
        }
        else
        {

            addWarning(Language.getString("msg.maxUDFOutConnectors", "" + "Maximum number (" + maxOutConnectorCount
                    + ") of " + "Output Connectors exceeded", maxOutConnectorCount));
        }

        // Emptying both buffers means the paste and the inserted connections cannot be undone in
        // the new document.
        newEditor.getActionManager().deleteRedoBuffer();
        newEditor.getActionManager().deleteUndoBuffer();
        // Clears the selection that the paste and the inserted connections left in the new view.
        newView.clearSelection();
        // Shows the limit warnings, if any, once all wiring is done.
        displayMessages();
        return true;
    }

    /**
     * Empty: calling it leaves the new UDF document and its contents as they are.
     */
    public void undoIt()
    {

    }
}
