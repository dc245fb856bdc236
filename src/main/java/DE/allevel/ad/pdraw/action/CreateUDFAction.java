/*
 * Copies the blocks selected in the current editor into a new UDF editing document and wires every
 * link that crossed the selection's boundary to a new UDF interface connector. doIt runs a copy
 * action in the original editor and a paste action in the new one, then pairs each selected
 * original block with its pasted copy by walking both lists in order. It collects the connections
 * lying wholly inside the selection and groups the remaining links to unselected blocks by their
 * outside connector. While the hardware limit allows, each outside connector gets one mini input
 * or output figure on the edit area's edge, joined to the pasted blocks through
 * InsertConnectionAction. Warnings gather in fMessages during a run and are shown at its end;
 * prepareAction clears them first.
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;

/** The create udf action. */
public class CreateUDFAction extends LogoAction
// -------------------------------------------------------------------------
{
    /** The messages */
    protected ProgramException fMessages;


    /** Instantiates a new create UDF action. */
    public
    CreateUDFAction()
    {
        super();
        putValue(Action.NAME,"create UDF");
        putValue("textKey","pdraw.standard.createUDF");
        // The icon is scaled for menu use, and the tooltip reads the same pdraw.standard.createUDF
        // key that textKey names.
        putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("CreateUDF.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.createUDF", "create UDF"));
    }


    /** Adds a new Message to fMessages
     * @param pMsg Warning message */
    protected void
    addWarning( String pMsg )
    {
        // The collector is created on the first warning only, so fMessages stays null while a run
        // produces no warnings, and displayMessages then shows nothing.
        if (fMessages == null ) fMessages = new ProgramException();
        fMessages.setLog (pMsg);
    }


    /** Display messages */
    public void
     displayMessages ()
     {
       // Shows every warning collected since the last deleteMessages, parented to the window of
       // the owning editor's application surface.
       if (fMessages != null) fMessages.display(
                   ((LogoComfort)getOwner()).getApplicationSurface().getWindow() , null);
     }


    /** Delete messages */
    public void
    deleteMessages ()
    {
      // Dropping the collector lets the next addWarning start a fresh one.
      if (fMessages != null) fMessages = null;
    }
    
    
   // -------------------------------------------------------------------------
   /** Clear the messages of a previous run.
    */
    @Override
    public boolean 
    prepareAction()
    // -------------------------------------------------------------------------
    {
        // Without this, warnings from an earlier run would be shown again at the end of the next
        // doIt.
        deleteMessages();
        return true;
    }


    /** Convert currently selected blocks to UDF */
    @Override
    public boolean
    doIt ()
    {
        
        // The original view, drawing and selection are captured before the new document opens,
        // because afterwards the active top-level view is the new UDF view.
        LogoDrawingView originalView = ((LogoComfort)getOwner()).view();
        
        LogoDrawing originalDrawing= originalView.drawing();
        
        // Z-order matters: the pairing loop below matches these figures by position against the
        // block figures the paste produces.
        Vector<Figure> originalSelectedFigures = originalView.selectionZOrdered();

        LogoComfort originalEditor = (LogoComfort)getOwner();

        ActionManager manager = originalEditor.getActionManager();

        // create copy action for copy actual selected figures
        CopyAction copy = new CopyAction();
        // The copy action belongs to the original editor and is invoked through that editor's
        // action manager only after the UDF document exists.
        copy.setOwner(originalEditor);
        
        // create a new edit udf document
        UDFEditorInfo info = new UDFEditorInfo();
        // The view of the new document is taken as the active top-level view right after it opens
        // and is cast to the UDF view type.
        Application.getInstance().newDocument(info,false);
        LogoDrawingViewUDF newLogoView = (LogoDrawingViewUDF) Application
            .getInstance().getActiveMDIManager().getActiveTopLevelView();

        LogoComfort newEditor = newLogoView.getEditor();

        LogoDrawingUDF newDrawing = (LogoDrawingUDF)newLogoView.drawing();

        EditUDFFigure editUDFFigure = newDrawing.getEditUDFFigure();

        // The edit area gives both the paste position and the left and right edges on which the
        // UDF interface figures are placed.
        Rectangle editRect = editUDFFigure.getEditArea();


        // init copy action and copy selected figures
        manager.invokeAction(copy);


        // create paste action for paste  copied figures
        PasteAction paste = new PasteAction();
        paste.setOwner(newEditor);
        // The paste lands 60 right of and 20 below the edit area's top-left corner; an edit area
        // at (100,50) pastes at (160,70).
        paste
            .setPastePosition(new Point(editRect.x + 60, editRect.y + 20));

        // On a failed paste doIt returns false, leaving the new document open with nothing pasted
        // or wired.
        if (!newEditor.getActionManager().invokeAction(paste))
            return false;
        

        // create a map between selected block in original view and
        //pasted block in new udf document

        Map<Block, Block> selectedBlockMap = new HashMap<Block, Block>();

        // The pasted block figures are read by index j in the pairing loop.
        List<Figure> newSelectedBlocks = paste.getBlockFigures();
        Vector<BlockFigure> blockFigures = new Vector<BlockFigure>();
        // i walks the original selection and j the pasted figures; each pass skips non-block and
        // mini block figures, then pairs original i with pasted j. For a selection [connection, A,
        // B] and pasted [A', B']: i skips 0, pairs A with A' (j=0), then B with B' (j=1).
        int i = 0; int j =0;
        while (i < originalSelectedFigures.size()){
            while (i< originalSelectedFigures.size() && 
                (  !(originalSelectedFigures.get(i) instanceof BlockFigure )
                 ||  (originalSelectedFigures.get(i) instanceof DE.allevel.ad.udf.EditUDFFigure.MiniBlockFigure)
                )
            )
                i++;
            if (i< originalSelectedFigures.size()){
                selectedBlockMap.put(
                        ((BlockFigure)originalSelectedFigures.get(i)).getBlock(),
                        ((BlockFigure)newSelectedBlocks.get(j)).getBlock()
                        );
                // Only paired original block figures are recorded here; later checks treat exactly
                // these as inside the selection.
                blockFigures.add((BlockFigure)originalSelectedFigures.get(i));
            }
            i++; j++;
        }

        // create a set of connections between selected figures in the original view
        
        Set<Pair<OutBlockConnector, InBlockConnector>> connectionsInOriginalView = new HashSet<Pair<OutBlockConnector,InBlockConnector> >(); 
        
        // Gathers the selected connections whose two ends belong to selected figures, as (output
        // connector, input connector) pairs; such links are internal and get no UDF connector.
        for (Object anOriginalFigure : originalSelectedFigures ) {
            if (!(anOriginalFigure instanceof FixedElbowConnection)) continue;
            FixedElbowConnection connection = (FixedElbowConnection)anOriginalFigure;
            
            Figure startFigure = connection.start().owner();
            Figure endFigure = connection.end().owner();
            
            // A connection is internal only when the containers of both end figures are themselves
            // in the selection.
            if (originalSelectedFigures.contains(startFigure.container()) && 
                    originalSelectedFigures.contains(endFigure.container())) {
                MutablePair<OutBlockConnector, InBlockConnector> tmpPair = 
                    new MutablePair<OutBlockConnector, InBlockConnector> ();
                // Only an output-interface start paired with an input-interface end forms a pair;
                // any other shape leaves a null half and is dropped at the next check.
                if (startFigure instanceof OutputIfcFigure)
                    tmpPair.setFirst( (OutBlockConnector)((OutputIfcFigure)startFigure).getBlockConnector());
                if (endFigure instanceof InputIfcFigure)
                    tmpPair.setSecond( (InBlockConnector)((InputIfcFigure)endFigure).getBlockConnector());
                // The lookups below build new Pair instances, so they match these entries only if
                // Pair compares by its contents.
                if (tmpPair.first() != null && tmpPair.second() != null)
                    connectionsInOriginalView.add(tmpPair);
            
            }
            
        }
            
        // map every outside connector (from the original view) to the list of inside connectors linked to it
        
        Map<BlockConnector, List<BlockConnector>> mapOfInConnectors = new HashMap<BlockConnector, List<BlockConnector>>();
        // mapOfOutConnectors keys an outside output connector to the selected input connectors it
        // feeds, and each key later becomes one UDF input. mapOfInConnectors keys an outside input
        // connector to the selected output connectors feeding it, and each key becomes one UDF
        // output.
        Map<BlockConnector, List<BlockConnector>> mapOfOutConnectors = new HashMap<BlockConnector, List<BlockConnector>>();
        
        for (BlockFigure bf : blockFigures) {
            
            // Every paired selected block is scanned for links leaving the selection, in both
            // directions.
            Block blk = bf.getBlock();
            

            // InConnectors processing
            
            InBlockConnector[] inConnectors = blk.getInConnectors();
            if (inConnectors != null) {
                for (InBlockConnector anInConnector : inConnectors) {
                    // An input connector has at most one linked output connector.
                    OutBlockConnector linkedConnector = anInConnector.getLinkedConnector();
                    if (linkedConnector != null) {
                        Block linkedConnectorOwner = null;
                        // A connector owned by a DeputyBlock is attributed to that deputy's
                        // parent, the block whose figure is looked up in the drawing.
                        if (linkedConnector.getOwner() instanceof DeputyBlock)
                            linkedConnectorOwner = ((DeputyBlock)linkedConnector.getOwner()).getParent();
                        else linkedConnectorOwner = linkedConnector.getOwner();
                        // A link is recorded only if it is not an internal connection and the
                        // other end's block figure is not among the selected blocks, so a link
                        // between two selected blocks is never treated as crossing the boundary.
                        if ( ! connectionsInOriginalView.contains(new Pair<OutBlockConnector, InBlockConnector> (linkedConnector, anInConnector))
                          && ! blockFigures.contains (originalDrawing.getBlockFigure(linkedConnectorOwner)) )
                        {
                            // Several selected inputs fed by the same outside output share one
                            // list and so later share one UDF input connector.
                            List<BlockConnector> list = mapOfOutConnectors.get(linkedConnector);
                            if (list == null) {
                                list = new ArrayList<BlockConnector>();
                                mapOfOutConnectors.put(linkedConnector, list);
                            }
                            list.add(anInConnector);
                        }
                    }
                }
            }
            
            // OutConnectors processing
            OutBlockConnector[] outConnectors = blk.getOutConnectors();
            if (outConnectors != null) {
                for (OutBlockConnector anOutConnector : outConnectors) {
                    // One output connector can feed several inputs, so every linked input is
                    // checked.
                    InBlockConnectorEnumeration en = anOutConnector.getLinkedConnectors();
                    while (en.hasMoreElements()) {
                        InBlockConnector linkedConnector = en.nextElement();
                        // Null entries in the enumeration are skipped.
                        if (linkedConnector == null)
                            continue;
                        Block linkedConnectorOwner = null;
                        if (linkedConnector.getOwner() instanceof DeputyBlock)
                            linkedConnectorOwner = ((DeputyBlock)linkedConnector.getOwner()).getParent();
                        else linkedConnectorOwner = linkedConnector.getOwner();
                        if ( ! connectionsInOriginalView.contains(new Pair<OutBlockConnector, InBlockConnector> (anOutConnector, linkedConnector))
                            && ! blockFigures.contains (originalDrawing.getBlockFigure(linkedConnectorOwner)) ) {
 
                            // Grouping by the outside input connector makes each outside receiver
                            // one UDF output, however many selected outputs feed it.
                            List<BlockConnector> list = mapOfInConnectors.get(linkedConnector);
                            if (list == null) {
                                list = new ArrayList<BlockConnector>();
                                mapOfInConnectors.put(linkedConnector, list);
                            }
                            list.add(anOutConnector);
                        }

                    }

                }
            }
            
        }

        // add connectors to new UDF

        // get maximum number of UDF connectors
        int maxOutConnectorCount = newDrawing.getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
        // The limits come from the new drawing's hardware properties; outside output connectors
        // become UDF inputs, so mapOfOutConnectors is checked against udfInConnectorCount, and the
        // reverse for outputs.
        int maxInConnectorCount = newDrawing.getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");

        // minimum location of UDF Connector (x coordinate)
        int miniXLocation = editUDFFigure.getEditArea().x - editUDFFigure.getMiniFigureWidth()/2;

        // minimum left location of UDF Connector (y coordinate)
        int miniLeftYlocation = editUDFFigure.getEditArea().y ;
        // minimum right location of UDF Connector (y coordinate)
        int miniRightYlocation = editUDFFigure.getEditArea().y;

        // Interface figures are centred on the edit area's edge, x = editArea.x - miniWidth/2 for
        // inputs and that plus the area's width for outputs, and each sits 30 below the previous
        // one on its side; with editArea.y = 50 they fall at 80, 110, 140.
        EditUDFFigure.MiniBlockFigure mini = null;
        // Over the limit no UDF input is added at all, only a warning; the output side is checked
        // independently.
        if (mapOfOutConnectors.size() <= maxInConnectorCount) {
            // for each outside connector add a UDF input connector
            // and connect it to the linked inside connectors
            for (BlockConnector outSideConnector : mapOfOutConnectors.keySet()) {

                List<BlockConnector> insideConnectors = mapOfOutConnectors.get(outSideConnector);


                miniLeftYlocation+=30;
                // true requests an input interface figure; the second flag is true when the
                // outside connector's signal type equals 1.
                mini = editUDFFigure.addMiniBlockFigure(true,
                        (outSideConnector.getSignalType() == 1),
                        new Point(miniXLocation,miniLeftYlocation));
                // The UDF input figure's block drives the inside blocks through its output
                // connector 0.
                OutBlockConnector appendUDFConnector = mini.getBlock().getOutConnector(0);
                for (BlockConnector anInsideConnector : insideConnectors) {

                    Block actualInsideOwner = null, anInsideOwner = null;
                    // The owner is resolved past a DeputyBlock to its parent, then mapped to its
                    // pasted copy through selectedBlockMap.
                    if (anInsideConnector.getOwner() instanceof DeputyBlock) {
                        anInsideOwner = 
                            ((DeputyBlock)anInsideConnector.getOwner()).getParent();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    } else {
                        anInsideOwner = anInsideConnector.getOwner();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }

                    InBlockConnector ibc = (InBlockConnector) anInsideConnector;
                    
                    // The connector's position on the original block picks the same-position input
                    // on the pasted copy, which must therefore have the same connector layout.
                    int idx = anInsideOwner.getInConnectorPosition(ibc);


                    FixedElbowConnection fbc = new FixedElbowConnection();

                    // Each connection runs from the UDF figure's output interface to the pasted
                    // block's matching input interface.
                    fbc.connectStart(mini.getOutputIfcFigure(appendUDFConnector).connectorAt(0, 0));
                    fbc.connectEnd(newDrawing.getBlockFigure(actualInsideOwner).getInputIfcFigure(actualInsideOwner.getInConnector(idx)).connectorAt(0, 0));

                    // Inserting through the new editor's action manager records each connection as
                    // an action; the undo buffer is cleared at the end.
                    InsertConnectionAction insertConnectionAction = (InsertConnectionAction) newEditor
                        .getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    insertConnectionAction.setConnectionFigure(fbc);
                    newEditor.getActionManager().invokeAction(insertConnectionAction);
                }

            }
        } else {
            // The warning names the limit and is shown by displayMessages at the end of doIt.
            addWarning (Language.getString("msg.maxUDFInConnectors","Maximum number ("+maxInConnectorCount+") of Input Connectors exceeded", maxInConnectorCount));
        }
        
        // Mirrors the input pass: one UDF output per outside input connector, on the right edge.
        if (mapOfInConnectors.size() <= maxOutConnectorCount) {
            // for each outside connector add a UDF output connector
            // and connect the linked inside connectors to it
            for (BlockConnector outSideConnector : mapOfInConnectors.keySet()) {

                List<BlockConnector> insideConnectors = mapOfInConnectors.get(outSideConnector);

                miniRightYlocation+=30;
                mini = editUDFFigure.addMiniBlockFigure(false, 
                        (outSideConnector.getSignalType() == 1), 
                        new Point(miniXLocation + editUDFFigure.getEditArea().width, miniRightYlocation));
                // The UDF output figure's block receives the inside outputs on its input connector
                // 0.
                InBlockConnector appendUDFConnector = mini.getBlock().getInConnector(0);
                for (BlockConnector anInsideConnector : insideConnectors) {

                    Block actualInsideOwner = null, anInsideOwner = null;
                    if (anInsideConnector.getOwner() instanceof DeputyBlock){
                        anInsideOwner = 
                            ((DeputyBlock)anInsideConnector.getOwner()).getParent();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    } else {
                        anInsideOwner = anInsideConnector.getOwner();
                        actualInsideOwner = selectedBlockMap.get(anInsideOwner);
                    }

                    OutBlockConnector obc = (OutBlockConnector) anInsideConnector;
                    
                    // The same position lookup maps the original output connector to the pasted
                    // block's output.
                    int idx = anInsideOwner.getOutConnectorPosition(obc);

                    FixedElbowConnection fbc = new FixedElbowConnection();

                    // Here the connection starts at the pasted block's output interface and ends
                    // at the UDF output figure.
                    fbc.connectStart(newDrawing.getBlockFigure(actualInsideOwner).getOutputIfcFigure(actualInsideOwner.getOutConnector(idx)).connectorAt(0, 0));
                    fbc.connectEnd(mini.getInputIfcFigure(appendUDFConnector).connectorAt(0, 0));

                    InsertConnectionAction insertConnectionAction = (InsertConnectionAction) newEditor
                        .getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    insertConnectionAction.setConnectionFigure(fbc);
                    newEditor.getActionManager().invokeAction(insertConnectionAction);
                }

            }
        } else {
            addWarning (Language.getString("msg.maxUDFOutConnectors","Maximum number ("+maxOutConnectorCount+") of Output Connectors exceeded", maxOutConnectorCount));
        }
        // clear undo and redo buffer for not displaying copy and paste actions in Undo menu
        newEditor.getActionManager().deleteRedoBuffer();
        // Clearing both buffers keeps the copy, paste and connection inserts out of the new
        // editor's undo and redo history.
        newEditor.getActionManager().deleteUndoBuffer();

        newLogoView.clearSelection();

        displayMessages();
        
        
        // True is returned even when a connector limit was exceeded and a warning was shown.
        return true;
    }


    /** Nothing to undo.
     */
    public void undoIt()
    {

    }
}
