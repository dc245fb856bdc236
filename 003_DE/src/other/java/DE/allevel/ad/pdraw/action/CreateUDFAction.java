/*
 * Turns the selection in the active drawing into a new UDF document. doIt copies the selected
 * figures through the original editor, opens an empty UDF document and pastes the copy inside its
 * edit area. It then finds every wire that crosses the selection boundary and replaces it in the
 * new drawing with a mini block on the edge of the edit area, wired to the pasted copy of the
 * block it served. Warnings are collected in fMessages: prepareAction clears it before doIt, and
 * doIt shows it at the end. The action cannot be undone, and the new document starts with empty
 * undo and redo buffers.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;

/**
 * Non-undoable editor action; owner must be a LogoComfort, because doIt and displayMessages cast
 * getOwner() to it.
 */
public class CreateUDFAction extends LogoAction {

    /**
     * Null means no warning was added since the last deleteMessages; addWarning creates it lazily.
     */
    protected ProgramException fMessages;


    public CreateUDFAction() {
        super();
        // NAME is a plain fallback label, while textKey names the localized text for the same
        // entry.
        putValue(Action.NAME, "create UDF");
        putValue("textKey", "pdraw.standard.createUDF");
        
        // use zoom image for actions for mdi child windows
        putValue(Action.SMALL_ICON, DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.getInstance().getScaleIcon("CreateUDF.gif",  DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));

        // Tooltip text with tildes stripped, falling back to "create UDF" when the key is not
        // found.
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.createUDF", "create UDF"));
        
    }


    /**
     * add Warnings for future actionWarnings
     * 
     * @param s -
     *            message to add
     */
    protected void addWarning(String s){
        // Lazy creation lets displayMessages treat null as nothing to show.
        if (fMessages == null){
            fMessages = new ProgramException();
        }
        // Every warning of one doIt run goes to the same ProgramException, so they are displayed
        // together in a single call.
        fMessages.setLog(s);
    }



    /**
     * Displays all collected warnings and errors to the user.
     */
    public void displayMessages(){
        if (fMessages != null){
            // The owner's application window is passed as the parent of the message display.
            fMessages.display(((LogoComfort) getOwner())
                .getApplicationSurface().getWindow(), null);            
        }
    }





    /**
     * reset warnings and errors from other actions
     */
    public void deleteMessages(){
        if (fMessages != null){
            // Dropping the instance discards all collected messages; the next addWarning starts a
            // new one.
            fMessages = null;
        }
    }



    /**
     * Runs before doIt, so warnings from an earlier run are never shown again.
     */
    public boolean prepareAction() {
        deleteMessages();
        return true;
    }
    

    /**
     * Creates a new UDF drawing from the selected figures of the active view.
     */
    public boolean doIt() {

        // get the view and blocks
        LogoDrawingView theOriginalView =  ((LogoComfort) getOwner()).view();
        // Kept to map external blocks back to their figures when deciding whether a wire leaves
        // the selection.
        LogoDrawing theOriginalDrawing = (LogoDrawing) theOriginalView.drawing();        
        // Z order matters: block figures are paired with the pasted copies by their position in
        // this list.
        Vector<Figure> theOriginalSelectedFigures = theOriginalView.selectionZOrdered();
        LogoComfort theOriginalEditor = (LogoComfort)getOwner();
        ActionManager theActionManager = theOriginalEditor.getActionManager();
        
        // create copy action
        CopyAction theCopyAction = new CopyAction();
        // Owner is the original editor, so the copy reads the original view's selection even after
        // the new document becomes active.
        theCopyAction.setOwner(theOriginalEditor);

        // create and get new editor with new empty drawing
        Application.getInstance().newDocument(new UDFEditorInfo(), false);
        // get the view and pos of EditUDFFigure
        LogoDrawingViewUDF theNewView =  (LogoDrawingViewUDF) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
        LogoComfort theNewEditor = theNewView.getEditor();
        LogoDrawingUDF theNewDrawing = (LogoDrawingUDF) theNewView.drawing();
        EditUDFFigure theEditUDFFigure = theNewDrawing.getEditUDFFigure();
        // Anchor for both the paste position and the column of mini blocks on each side.
        Rectangle theEditRect= theEditUDFFigure.getEditArea();
        
        // copy the selected figures to clipboard
        theActionManager.invokeAction(theCopyAction);
        
        // paste to new editor/drawing
        PasteAction theActualPasteAction = new PasteAction();
        theActualPasteAction.setOwner(theNewEditor);
        // Offsets the pasted figures from the edit area's corner; with the edit area at (100,50)
        // the paste lands at (160,70).
        theActualPasteAction.setPastePosition(new Point(theEditRect.x +60, theEditRect.y + 20)); // some distance to bound rectangle
        // If the paste fails, doIt returns before any wiring, and warnings are not displayed.
        if (! theNewEditor.getActionManager().invokeAction(theActualPasteAction)){
            // error during paste
            return false;
        }

        // create Map: original Block - copied Block 
        Map<Block, Block> theSelectedBlockMap = new HashMap<Block, Block>();
        // The pasted block figures, indexed by j, in the order the paste action returns them.
        List<Figure> theNewSelectedBlocks = theActualPasteAction.getBlockFigures();
        //get the Blocks from view
        Vector<BlockFigure> theBlockFigures = new Vector<BlockFigure>();
        // i walks the whole selection, and j counts the block figures found, excluding
        // MiniBlockFigures. For the selection [wire, A, text, B], A is paired with copy 0 and B
        // with copy 1. The pairing is correct only if the paste returns the copies in the
        // selection's order.
        int i = 0, j = 0;
        while (i < theOriginalSelectedFigures.size()){
            while((i < theOriginalSelectedFigures.size()) && ((!(theOriginalSelectedFigures.get(i) instanceof BlockFigure))
                    ||  (theOriginalSelectedFigures.get(i) instanceof EditUDFFigure.MiniBlockFigure))){
                i++;
            }
            if(i < theOriginalSelectedFigures.size()){ // block figure found
                // store the block in the map
                
                theSelectedBlockMap.put(((BlockFigure) theOriginalSelectedFigures.get(i)).getBlock(), ((BlockFigure) theNewSelectedBlocks.get(j)).getBlock());
                // The original figures are kept both for the boundary scans below and for the test
                // that a connector's owner lies inside the selection.
                theBlockFigures.add((BlockFigure) theOriginalSelectedFigures.get(i));
            }
            i++;
            j++;
        }
        
        // get all existing connections within the original block figures
        Set<Pair<OutBlockConnector,InBlockConnector>> theConnectionsInOriginalView = new HashSet<Pair<OutBlockConnector,InBlockConnector>>();
        for (Iterator iter = theOriginalSelectedFigures.iterator(); iter.hasNext();) {
            Figure theFigure = (Figure) iter.next();
            // Only connection figures matter here; blocks and other figures in the selection are
            // skipped.
            if(! (theFigure instanceof FixedElbowConnection)){
                continue; // ignore
            }
            FixedElbowConnection theConnection = (FixedElbowConnection) theFigure;
            Figure theStartFigure = theConnection.start().owner();
            Figure theEndFigure  = theConnection.end().owner();
            // check for intern connection
            if(theOriginalSelectedFigures.contains(theStartFigure.container()) && theOriginalSelectedFigures.contains(theEndFigure.container())){
                // handle in/out connectors
                MutablePair<OutBlockConnector,InBlockConnector> theTmpPair = new MutablePair<OutBlockConnector,InBlockConnector>();
                if (theStartFigure instanceof OutputIfcFigure){
                    theTmpPair.setFirst((OutBlockConnector) ((OutputIfcFigure) theStartFigure).getBlockConnector());
                }
                if (theEndFigure instanceof InputIfcFigure){
                    theTmpPair.setSecond((InBlockConnector) ((InputIfcFigure) theEndFigure).getBlockConnector());
                }
                // Skips wires whose ends are not an output interface at the start and an input
                // interface at the end.
                if ((theTmpPair.first() == null) || (theTmpPair.second() == null)){
                    continue;
                }
                theConnectionsInOriginalView.add(theTmpPair);
            }    
        }
        
        // create maps for connector access: OutBlock of the external block/IN/Out of the selection
        Map<BlockConnector, List<BlockConnector>> theMapOfInConnectors = new HashMap<BlockConnector, List<BlockConnector>>();
        Map<BlockConnector, List<BlockConnector>> theMapOfOutConnectors = new HashMap<BlockConnector, List<BlockConnector>>();
        for (Iterator iterator = theBlockFigures.iterator(); iterator.hasNext();) {
            BlockFigure theBlockFigure = (BlockFigure) iterator.next();
            Block theLogoBlock = theBlockFigure.getBlock();
            // get the inConnectors
            InBlockConnector[] theInConnectors = theLogoBlock.getInConnectors();
            if (theInConnectors != null) {
                for (int i1 = 0; i1 < theInConnectors.length; i1++) {
                    InBlockConnector theIC = theInConnectors[i1];
                    OutBlockConnector theOBC = theIC.getLinkedConnector();
                    if (theOBC != null) {
                        Block theOBCOwnerBlock = null;
                        // can be connected to deputy block
                        if (theOBC.getOwner() instanceof DeputyBlock){
                            theOBCOwnerBlock = ((DeputyBlock) theOBC.getOwner()).getParent();    
                        }
                        else{
                            theOBCOwnerBlock = theOBC.getOwner();
                        }
                        // only connections from internal to external block 
                        // it is neither an internal connection nor a connection within two selected blocks
                        if (!theConnectionsInOriginalView.contains(new Pair<OutBlockConnector, InBlockConnector>(theOBC, theIC))
                                && (theBlockFigures.contains(theOriginalDrawing.getBlockFigure(theOBCOwnerBlock) ) == false)){
                            // add to map
                            List<BlockConnector> theList = theMapOfOutConnectors.get(theOBC);
                            if (theList == null) {
                                theList = new ArrayList<BlockConnector>();
                                theMapOfOutConnectors.put(theOBC, theList);
                            }
                            theList.add(theIC);
                        }
                    }
                }
            }
            // get the outConnectors
            OutBlockConnector[] theOutConnectors = theLogoBlock.getOutConnectors();
            if (theOutConnectors != null) {
                for (int i1 = 0; i1 < theOutConnectors.length; i1++) {
                    OutBlockConnector theOBC = theOutConnectors[i1];
                    InBlockConnectorEnumeration en = theOBC.getLinkedConnectors();
                    while (en.hasMoreElements()) {
                        InBlockConnector theIC = en.nextElement();
                        // Null entries from the linked-connector enumeration are skipped instead
                        // of being treated as external.
                        if (theIC == null) {
                            continue; }
                        Block theICOwnerBlock = null;
                        // can be connected to deputy block
                        if (theIC.getOwner() instanceof DeputyBlock){
                            // Same deputy-to-parent resolution as on the input side.
                            theICOwnerBlock = ((DeputyBlock) theIC.getOwner()).getParent();    
                        }
                        else{
                            theICOwnerBlock = theIC.getOwner();
                        }
                        // only connections from internal to external block 
                        // it is neither an internal connection nor a connection within two block figures
                        if (!theConnectionsInOriginalView.contains(new Pair<OutBlockConnector, InBlockConnector>(theOBC, theIC))
                                && (theBlockFigures.contains(theOriginalDrawing.getBlockFigure(theICOwnerBlock) ) == false)){
                            // add to map
                            List<BlockConnector> theList = theMapOfInConnectors.get(theIC);
                            if (theList == null) {
                                theList = new ArrayList<BlockConnector>();
                                theMapOfInConnectors.put(theIC, theList);
                            }
                            theList.add(theOBC);
                        }
                    }
                }
            }
        }
        
        // get maximum number of connectors
        int  theMaxOutConnectorCount = theNewDrawing.getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
        int  theMaxInConnectorCount = theNewDrawing.getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");
         
        // create mini blocks and connect them
        int xLocMini = theEditUDFFigure.getEditArea().x - theEditUDFFigure.getMiniFigureWidth()/2;
        int yLocMiniLeft = theEditUDFFigure.getEditArea().y;
        int yLocMiniRight = theEditUDFFigure.getEditArea().y;
        EditUDFFigure.MiniBlockFigure theMiniBlockFigure = null;
        
		// create mini for IN/Out if possible -> connect mini block/outputblock of
		// selection
        if (theMapOfOutConnectors.size() <= theMaxInConnectorCount){
            for (Iterator iterator = theMapOfOutConnectors.keySet().iterator(); iterator.hasNext();) {
                BlockConnector theOutBlockConnector = (BlockConnector) iterator.next();
                List<BlockConnector> theWithInConnector = theMapOfOutConnectors.get(theOutBlockConnector);

                // add mini block to the left side IN-Part Input Block
                yLocMiniLeft += 30;
                theMiniBlockFigure = theEditUDFFigure.addMiniBlockFigure(true, 
                											theOutBlockConnector.getSignalType() == 1, 
                											new Point(xLocMini, yLocMiniLeft));
                // Output connector 0 of the mini block is the start of every wire in its group.
                OutBlockConnector theAppendUDFConnector = theMiniBlockFigure.getBlock().getOutConnector(0);
                
                // connect to all in the selection 
                for (Iterator iterator1 = theWithInConnector.iterator(); iterator1.hasNext();) {
                    BlockConnector theInBlockConnector = (BlockConnector) iterator1.next();
                    Block theOldInOwner = null;
                    Block theNewInOwner = null;
                    // check the deputy block case 
                    if (theInBlockConnector.getOwner() instanceof DeputyBlock) {
                        // The selected owner is resolved through its deputy parent, then mapped to
                        // its pasted copy through theSelectedBlockMap.
                        theOldInOwner = ((DeputyBlock) theInBlockConnector.getOwner()).getParent();
                        theNewInOwner = theSelectedBlockMap.get(theOldInOwner);
                    }
                    else {
                        theOldInOwner = theInBlockConnector.getOwner();
                        theNewInOwner = theSelectedBlockMap.get(theOldInOwner);
                    }
                    InBlockConnector theIbc = (InBlockConnector) theInBlockConnector;
                    // The connector's position on the original block picks the connector at the
                    // same position on the copy, because the copy owns separate connector objects.
                    int index = theOldInOwner.getInConnectorPosition(theIbc);
                    FixedElbowConnection theNewFixedConnection = new FixedElbowConnection();
                    // connectorAt(0, 0) takes the interface figure's connector as the wire end.
                    theNewFixedConnection.connectStart(theMiniBlockFigure.getOutputIfcFigure(theAppendUDFConnector).connectorAt(0, 0));
                    theNewFixedConnection.connectEnd(theNewDrawing.getBlockFigure(theNewInOwner).getInputIfcFigure(theNewInOwner.getInConnector(index)).connectorAt(0, 0));
                    // set as connection and start action
                    InsertConnectionAction theAction = (InsertConnectionAction) theNewEditor.getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    theAction.setConnectionFigure(theNewFixedConnection);
                    // The result is not checked; a failed insert neither stops the loop nor adds a
                    // warning.
                    theNewEditor.getActionManager().invokeAction(theAction);
                }
               
            }
        } else {
            // add warning
            addWarning(Language.getString("msg.maxUDFInConnectors", "Maximum number (" + theMaxInConnectorCount + ") of Input Connectors exceeded",
                    theMaxInConnectorCount));
        }
        
		// create mini for IN/Out if possible -> connect mini block/output block of
		// selection
        if (theMapOfInConnectors.size() <= theMaxOutConnectorCount){
            for (Iterator iterator = theMapOfInConnectors.keySet().iterator(); iterator.hasNext();) {
                BlockConnector theInBlockConnector = (BlockConnector) iterator.next();
                List<BlockConnector> theWithFromOutConnectors = theMapOfInConnectors.get(theInBlockConnector);

                // add mini block to the right side OUT-Part Output Block
                yLocMiniRight += 30;
                // false selects the output side of the edit figure, placed in the right-hand
                // column at yLocMiniRight.
                theMiniBlockFigure = theEditUDFFigure.addMiniBlockFigure(false, 
                											theInBlockConnector.getSignalType() == 1, 
                											new Point(xLocMini + theEditUDFFigure.getEditArea().width,  yLocMiniRight));
                // Input connector 0 of the mini block is the end of every wire in its group.
                InBlockConnector theAppendUDFConnector = theMiniBlockFigure.getBlock().getInConnector(0);
                
                // connect to all in the selection 
                for (Iterator iterator1 = theWithFromOutConnectors.iterator(); iterator1.hasNext();) {
                    BlockConnector  theOutBlockConnector = (BlockConnector) iterator1.next();
                    Block theOldOutOwner = null;
                    Block theNewOutOwner = null;
                    // check the deputy block case 
                    if (theOutBlockConnector.getOwner() instanceof DeputyBlock) {
                    	// Deputy resolution, then mapping to the pasted copy, as on the input
                    	// side.
                    	theOldOutOwner = ((DeputyBlock) theOutBlockConnector.getOwner()).getParent();
                    	theNewOutOwner = theSelectedBlockMap.get(theOldOutOwner);
                    }
                    else {
                    	theOldOutOwner = theOutBlockConnector.getOwner();
                    	theNewOutOwner = theSelectedBlockMap.get(theOldOutOwner);
                    }
                    OutBlockConnector obc = (OutBlockConnector) theOutBlockConnector;
                    // The same position lookup as above, applied to output connectors.
                    int index = theOldOutOwner.getOutConnectorPosition(obc);
                    FixedElbowConnection theNewFixedConnection = new FixedElbowConnection();
                    // The wire starts at the copied block's output and ends at the mini block's
                    // input.
                    theNewFixedConnection.connectStart(theNewDrawing.getBlockFigure(theNewOutOwner).getOutputIfcFigure(theNewOutOwner.getOutConnector(index)).connectorAt(0, 0));
                    theNewFixedConnection.connectEnd(theMiniBlockFigure.getInputIfcFigure(theAppendUDFConnector).connectorAt(0, 0));
                    // set as connection and start action
                    InsertConnectionAction theAction = (InsertConnectionAction) theNewEditor.getActionManager().getActionFactory().getAction("InsertConnectionAction");
                    theAction.setConnectionFigure(theNewFixedConnection);
                    theNewEditor.getActionManager().invokeAction(theAction);
                }
               
            }
        } else {
            // add warning
            addWarning(Language.getString("msg.maxUDFOutConnectors", "Maximum number (" + theMaxOutConnectorCount + ") of Output Connectors exceeded",
                    theMaxOutConnectorCount));
        }
		
		// clear UNDO, REDO queues
        theNewEditor.getActionManager().deleteRedoBuffer();
        theNewEditor.getActionManager().deleteUndoBuffer();
		
		// de-select all figures of the new view
        theNewView.clearSelection();
		
		// display warnings
        displayMessages();
        
         
		// Returns true even when a side was skipped over its limit; that case appears only as a
		// displayed warning.
		return true;
    }

    /**
     * @see IUndoableAction#undoIt()
     */

    public void undoIt() {
        // not undoable
    }    
}
