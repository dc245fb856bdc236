/*
 * Keeps a block figure's parameter box and the connect lines attached to it in step when the box
 * is hidden or shown. On hide, the lines touching the block's parameter or virtual interface
 * figures are wrapped as decorated copies in the shared vector dCurrentParamBoxCnnctLines and
 * removed from the drawing. Virtual elbow connections to the hidden figure's input and output
 * virtual interface figures replace them, merged per pair of figures. On show, the recorded lines
 * are rebuilt and cut lines are cut again. Other members map referencing parameter items to
 * referenced ones, draw lines from such a map, collect connector pairs of parameter lines, and
 * find the visible box under a point.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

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
 * The ParameterBoxManager is Singleton class.
 * It is to tackle the intercation between ParameterBoxFigure and
 * LineFigures related with the ParameterBoxFigure.
 * 
 */
public class ParameterBoxManager {

	private static final long serialVersionUID = 1L;

	/**
	 * The unique static instance of this class MUST be defined as follows.
	 */
	private static ParameterBoxManager parameterBoxManager = new ParameterBoxManager();
	
	/**Decorated copies of the connect lines of the parameter box that is currently
	 * being hidden, including cut lines. A cut line records the block it belonged to,
	 * so the left and right side lines of that block can be found again.*/
	private Vector<VirtualElbowConnection.DecoratedConnectLine> dCurrentParamBoxCnnctLines;

	/**
	 * The constructor function <code>ParameterBoxManager()</code> is declared 
	 * as private in order to avoid creating instance by outside.  
	 */
	private ParameterBoxManager(){

	}

	/**
	 * Get the only instance of this class. 
	 * 
	 * @return ParameterBoxManager:
	 *         The instance of this class.
	 */
	public static ParameterBoxManager getInstance() {

		// The instance is built when the class loads, so every caller gets the same object and
		// shares its dCurrentParamBoxCnnctLines vector.
		return parameterBoxManager;

	}
	/**
	 * Hide a BoxParameterFigure associated with the BlocklFigure<code>blockFigure</code>.
	 * 
	 * @param blockFigure
	 *            :the relative block figure which is to be altered.
	 * @param comforts
	 *            : optional editor; the active editor is used if none is given.
	 */
	public void hideParameterBox(BlockFigure blockFigure, LogoComfort ... comforts) {
	    // Only the first editor passed is used; any further ones are ignored, and with none the
	    // active surface's editor is taken.
	    LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        } else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
        
		// A block with no parameter box returns here before the shared vector is replaced, so the
		// lines recorded by an earlier hide stay in it.
		ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
		if(pbBuffer == null){
			return;
		}
		pbBuffer.setShow(false);
		//Here a new vector must be constrcuted, since in outside a cutted line can 
		//be found again.
		dCurrentParamBoxCnnctLines = new Vector<DecoratedConnectLine>();
		
		// The list holds lines whose end sits on this block's parameter input or virtual figure,
		// or whose start sits on its parameter output or virtual figure.
		Vector <FixedElbowConnection> currentParamBoxCnnctLines = findParamConnectLines(blockFigure);
		//removed previous seleced figure
		removeSelectedFigures(logoComfort.getView(),currentParamBoxCnnctLines);

		//handle cutted line and remove them from current parameter line set
		handleAndRemoveCuttedLine(currentParamBoxCnnctLines,logoComfort);
		// Cut lines were taken out of the list just above, so only uncut lines are wrapped here;
		// when none remain the drawing is still marked modified because the box visibility
		// changed.
		if(!currentParamBoxCnnctLines.isEmpty()){
			//wrap all remained parameter connet lines
			Iterator <FixedElbowConnection> it = currentParamBoxCnnctLines.iterator();
			while(it.hasNext()){
				FixedElbowConnection fc = it.next();
				// Wrapping happens before the lines leave the drawing, so the decorated copy keeps
				// the connectors needed to rebuild the line when the box is shown.
				DecoratedConnectLine dfc = new DecoratedConnectLine(fc);
				dCurrentParamBoxCnnctLines.add(dfc);
			}
			
			//remove lines related with parameterbox
			blockFigure.drawing().removeAll(currentParamBoxCnnctLines);
			//remove linked object of the connet lines
			removeLinkedObjects(currentParamBoxCnnctLines);
			
		}else{
			((Model)blockFigure.drawing()).setModified(true);
		}
		
		// The shared vector also holds the cut lines added by handleAndRemoveCuttedLine, so a box
		// whose lines were all cut still gets its hidden figure and virtual lines.
		if(!dCurrentParamBoxCnnctLines.isEmpty()){
			// The hidden figure is created on the first hide of this block and reused on later
			// hides.
			if(blockFigure.getParamHiddenFigure() == null){
				ParamBoxHiddenFigure.createHideParameterFigure(blockFigure);
			}
			
			blockFigure.getParamHiddenFigure().setShow(true);
			// LEFT collects lines ending at this block, so the input virtual figure is shown only
			// when at least one line entered the box.
			Vector<DecoratedConnectLine> leftParamConnectLines = getSideParamConnectLines(blockFigure,"LEFT");
			if(leftParamConnectLines!=null && !leftParamConnectLines.isEmpty()){
				blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(true);
				createSideVirtualConnectLines(blockFigure,"LEFT",logoComfort);
			}else{
				blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
			}
			
			// RIGHT collects lines starting at this block, which decide whether the output virtual
			// figure is shown.
			Vector<DecoratedConnectLine> rightParamConnectLines = getSideParamConnectLines(blockFigure,"RIGHT");
			if(rightParamConnectLines!=null && !rightParamConnectLines.isEmpty()){
				blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(true);
				createSideVirtualConnectLines(blockFigure,"RIGHT",logoComfort);
			}else{
				blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
			}
		}
		//adjust position of parameter textfigure of the block
		blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
		//remove lines that are displayed on painter by command
		removeLinesFromPainter(logoComfort);
	}
	
	/**
	 * Builds one virtual line per recorded line on the given side and inserts them through the
	 * editor's InsertConnectionAction. On LEFT the line keeps the recorded start connector and
	 * ends on a LeftConnector of the input virtual figure. On RIGHT it starts on a RightConnector
	 * of the output virtual figure and keeps the recorded end. Each virtual line's fixed line set
	 * records which real lines it stands for, so showing the box can rebuild them.
	 */
	private void createSideVirtualConnectLines(BlockFigure blockFigure,String side,LogoComfort logoComfort){
		ActionManager actionManager = logoComfort.getActionManager();
		InsertConnectionAction insertConnectionAction = 
			(InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
		
		//find all decroatedline lines related with curt blcokfigure
		Vector<DecoratedConnectLine> dSideConnectLineList = getSideParamConnectLines(blockFigure,side);
		
		// The side list is null when the shared vector is empty, so this method is only called
		// after the caller has checked that the side has lines.
		Iterator<DecoratedConnectLine> it = dSideConnectLineList.iterator();
		Vector<FixedElbowConnection> virtualConnectionList = new Vector<FixedElbowConnection>();
		while(it.hasNext()){
			DecoratedConnectLine dConnectLine = it.next();
			Connector startConnector,endConnector;
			if(side.equals("LEFT")){
				startConnector = dConnectLine.getStartConnector();
				endConnector = new LeftConnector(blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure());
			}else{
				startConnector = new RightConnector(blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure());
				endConnector = dConnectLine.getEndConnector();
			}
			VirtualElbowConnection virtualConnection = new VirtualElbowConnection();
			virtualConnection.connectStart(startConnector);
			virtualConnection.connectEnd(endConnector);
			virtualConnectionList.add(virtualConnection);
			// When the recorded line was itself virtual (its other block was already hidden), its
			// fixed line set is copied over, so the real lines behind it are not lost across
			// nested hides.
			if(dConnectLine.getOrginalLine() instanceof VirtualElbowConnection){
				virtualConnection.getFixedLineSet().addAll(((VirtualElbowConnection)dConnectLine.getOrginalLine()).getFixedLineSet());
			}else{
				virtualConnection.getFixedLineSet().add(dConnectLine);
			}
		}
		
		//merge virtual lines that connect the same start and end figures
		eliminateRepeatedLines(virtualConnectionList);
				
		// The merge above leaves one virtual line per pair of start and end owner figures, and
		// only those are inserted into the drawing.
		Iterator<FixedElbowConnection> itv = virtualConnectionList.iterator();
		while(itv.hasNext()){	
			insertConnectionAction.setConnectionFigure(itv.next());
			insertConnectionAction.doIt();
		}
	}
	
	/**
	 * Filters the shared vector by side: LEFT keeps decorated lines whose end block figure is this
	 * block, and RIGHT keeps those whose start block figure is. For example, a line from block A's
	 * output into block B's parameter input is a LEFT line for B and a RIGHT line for A. The
	 * result is null when the vector is null or empty, or when the side is neither LEFT nor RIGHT.
	 */
	private Vector<DecoratedConnectLine> getSideParamConnectLines(BlockFigure blockFigure,String side){
		if(dCurrentParamBoxCnnctLines == null || dCurrentParamBoxCnnctLines.isEmpty()){
			return null;
		}
		Vector<DecoratedConnectLine> v = new Vector<DecoratedConnectLine>();
		Iterator<DecoratedConnectLine> it = dCurrentParamBoxCnnctLines.iterator();
		while(it.hasNext()){
			DecoratedConnectLine dcl = it.next();
			BlockFigure sideBlockFigure;
			if(side.equals("LEFT")){			
				sideBlockFigure = dcl.getEndBlockFigure();
			}else if(side.equals("RIGHT")){
				sideBlockFigure = dcl.getStartBlockFigure();
			}else{
				return null;
			}
			// Block figures are matched by identity, not by equals.
			if(sideBlockFigure == blockFigure){
				v.add(dcl);
			}
		}
		return v;
	}
	
	/**
	 * Show a BoxParameterFigure associated with the BlocklFigure<code>blockFigure</code>.
	 * 
	 * @param blockFigure
	 *            :the relative block figure which is to be altered.      
	 *            : 
	 */
	public void showParameterBox(BlockFigure blockFigure,LogoComfort ...comforts) {
        // Same editor fallback as in hideParameterBox: only the first argument counts.
        LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        } else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
		
		// An existing box is simply made visible, while a newly added one has to be positioned
		// against its block first.
		ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
		if(pbBuffer != null){
			pbBuffer.setShow(true);
		}else{
			blockFigure.addParameterBoxFigure();	//add parameter box figure
			
			ParameterBoxFigure parameterBoxFigure = blockFigure.getParameterBoxFigure();
			parameterBoxFigure.adjustBoxPosition(); //update position, otherwise not at correct position
		}
		//adjust position of parameter textfigure of the block
		blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
		//set document as modified
		((Model)blockFigure.drawing()).setModified(true);
		
		ParamBoxHiddenFigure paramBoxHiddenFigure = blockFigure.getParamHiddenFigure();
		// A block that was never hidden has no virtual lines to undo, so showing the box ends
		// here.
		if( paramBoxHiddenFigure == null ){ //parameterbox has never been hidden
			return;
		}

		// While the box is hidden, the lines found here sit on the virtual interface figures, and
		// each is handled below as a virtual connection whose fixed line set lists the lines it
		// stands for.
		Vector <FixedElbowConnection> currentParamBoxCnnctLines = findParamConnectLines(blockFigure);
		//removed previous seleced figure
		removeSelectedFigures(logoComfort.getView(),currentParamBoxCnnctLines);
		
		// The hidden figure and both virtual interface figures are hidden, and the virtual lines
		// are removed from the drawing before the real lines are rebuilt.
		paramBoxHiddenFigure.setShow(false);
		paramBoxHiddenFigure.getInputVirtualIfcFigure().setShow(false);
		paramBoxHiddenFigure.getOutputVirtualIfcFigure().setShow(false);
		blockFigure.drawing().removeAll(currentParamBoxCnnctLines);
		removeLinkedObjects(currentParamBoxCnnctLines);		
					
		Iterator<FixedElbowConnection> it = currentParamBoxCnnctLines.iterator();
		Vector <FixedElbowConnection> toBeAddedLineList = new Vector<FixedElbowConnection>();
		Vector<DecoratedConnectLine> needCutLineList = new Vector<DecoratedConnectLine>();
		while(it.hasNext()){
			FixedElbowConnection connectLine = it.next();
			Iterator<DecoratedConnectLine> innerIt = 
				((VirtualElbowConnection)connectLine).getFixedLineSet().iterator();
			
			//both ends on virtual interface figures
			if(connectLine.start().owner() instanceof ParamVirtualIfcFigure 
				&& connectLine.end().owner() instanceof ParamVirtualIfcFigure){
				
				// A line between two virtual figures joins this block to another hidden block.
				// Each recorded line is rebuilt with this block's side restored to the real
				// connector while the other block's side stays on its virtual figure. A recorded
				// line that starts at this block, for example, gets its real start connector and
				// keeps the virtual line's end.
				while(innerIt.hasNext()){
					DecoratedConnectLine dcl = innerIt.next();
					FixedElbowConnection toBeAddedLine = new VirtualElbowConnection();					
					if(dcl.getStartBlockFigure() == blockFigure){
						toBeAddedLine.connectStart(dcl.getStartConnector());
						toBeAddedLine.connectEnd(connectLine.end());					
					}
					else{
						toBeAddedLine.connectStart(connectLine.start());
						toBeAddedLine.connectEnd(dcl.getEndConnector());					
					}
					((VirtualElbowConnection)toBeAddedLine).getFixedLineSet().add(dcl);
					toBeAddedLineList.add(toBeAddedLine);
				}
				// The list is merged on each pass, so rebuilt virtual lines that share both owner
				// figures collapse into one whose set holds all their recorded lines.
				eliminateRepeatedLines(toBeAddedLineList);
			}
			else{
				while(innerIt.hasNext()){
					DecoratedConnectLine dcl = innerIt.next();
					
					// Cut lines are not inserted here; they are collected and cut again after all
					// other lines are back in the drawing.
					if(dcl.isCutted()){
						needCutLineList.add(dcl);
						continue;
					}
					
					FixedElbowConnection toBeAddedLine;
					// The original line object is reused when one was recorded, so it is
					// reconnected to its recorded connectors rather than replaced.
					if(dcl.getOrginalLine() !=null){
						toBeAddedLine = dcl.getOrginalLine();
					}else{
						toBeAddedLine = new FixedElbowConnection();
					}
					
					toBeAddedLine.connectStart(dcl.getStartConnector());
					toBeAddedLine.connectEnd(dcl.getEndConnector());
					
					toBeAddedLineList.add(toBeAddedLine);
				}
			}
		}
		
		ActionManager actionManager = logoComfort.getActionManager();
		InsertConnectionAction insertConnectionAction = 
			(InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
		
		
		// Each rebuilt line goes through InsertConnectionAction, the same path used when the
		// virtual lines were created on hide.
		Iterator<FixedElbowConnection> itf = toBeAddedLineList.iterator();
		while(itf.hasNext()){	
			insertConnectionAction.setConnectionFigure(itf.next());
			insertConnectionAction.doIt();
		}
		
		// A CutLineAction is fetched for each cut line and given the original connection and the
		// cut constraint recorded on hide, then run in its show-box mode.
		Iterator<DecoratedConnectLine> itd = needCutLineList.iterator();
		while(itd.hasNext()){
			CutLineAction cutLineAction = (CutLineAction)actionManager.getActionFactory().getAction("CutLineAction");	
			DecoratedConnectLine needCutLine = itd.next();
			cutLineAction.setOriginalConnection(needCutLine.getOrginalLine());
			cutLineAction.setCuttedConnectionConstraint(needCutLine.getCutConstraint());
			cutLineAction.doItForShowBox();
		}	
		
		//remove lines that are displayed on painter by command
		removeLinesFromPainter(logoComfort);
	}
	
	/**
	 * Walks the list from the last index down, comparing each line with every earlier one. When an
	 * earlier line has the same start owner and end owner, the later line's fixed line set is
	 * merged into it (if it is virtual), and the later line is disconnected and removed. Going
	 * backwards keeps remove(i) from shifting entries not yet visited. Example: for [A, B, C]
	 * where C joins the same figures as A, i=2 matches j=0, C's set goes into A, and the list
	 * becomes [A, B].
	 */
	private void eliminateRepeatedLines(Vector<FixedElbowConnection> connectLineList) {
		if (connectLineList == null || connectLineList.isEmpty()) {
			return;
		}

		for (int i = connectLineList.size() - 1; i >= 0; i--) {
			boolean isNeedDeleted = false;
			FixedElbowConnection connectLine = connectLineList.get(i);
			for (int j = 0; j < i; j++) {
				FixedElbowConnection inneronnectLine = connectLineList.get(j);
				if (connectLine.start().owner() == inneronnectLine.start().owner()
						&& connectLine.end().owner() == inneronnectLine.end().owner()) {
					isNeedDeleted = true;
					if (inneronnectLine instanceof VirtualElbowConnection) {
						((VirtualElbowConnection) inneronnectLine).getFixedLineSet()
								.addAll(((VirtualElbowConnection) connectLine).getFixedLineSet());
					}
					break;
				}
			}
			if (isNeedDeleted) {
				// The duplicate is detached from both connectors so it leaves no link behind on
				// the figures it joined.
				connectLine.disconnectStart();
				connectLine.disconnectEnd();
				connectLineList.remove(i);
			}
		}
	}

	/**
	  * Remove the linked objects on the connector, and set the deleted flag for them.
	  */
  public void removeLinkedObjects(Vector <FixedElbowConnection> connectLineList){
		if(connectLineList == null || connectLineList.isEmpty()) return;
		
		Iterator<FixedElbowConnection> it = connectLineList.iterator();
		while(it.hasNext()){
			FixedElbowConnection connectLine = it.next();
			HashSet linkedObjects = (HashSet)((HashSet)connectLine.getConstraint().getLinkedObjects()).clone();//because the collection is to be modified
			Iterator<Object> ith = linkedObjects.iterator();
			while(ith.hasNext()) {
				connectLine.getConstraint().removeBirectionalLink((FigureConstraint)ith.next());
				connectLine.getConstraint().setInDrawing(false);
				connectLine.getConstraint().setDeleted(true);
			}
		}	
	}
	
	/**
	 * Find those connect lines that are associated with ParameterBoxFigure.
	 */
	private Vector <FixedElbowConnection> findParamConnectLines(BlockFigure blockFigure){
		// The whole drawing is scanned; initial capacity 2 only sizes the vector and does not
		// limit the result.
		Drawing logoDrawing = blockFigure.drawing();
		FigureEnumeration k = logoDrawing.figures();				
		Vector <FixedElbowConnection> connectorLineList = new Vector<FixedElbowConnection>(2);
		
		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			
			if(!(f instanceof FixedElbowConnection)) continue;
			
			FixedElbowConnection fixedLine = (FixedElbowConnection)f;
			// The end connector is treated as the line's left (input) side and the start connector
			// as its right (output) side.
			Connector lc = (Connector)fixedLine.end();
			Connector rc = (Connector)fixedLine.start();
			
			// find lines related with ParameterBox
			if(lc.owner().container() == null || rc.owner().container() == null)
				continue;
			// Ends whose owner has no container were skipped just above. A line counts when its
			// end is on this block's parameter input or virtual figure, or its start is on this
			// block's parameter output or virtual figure; either side alone is enough.
			boolean isBoxLeftRelated = lc.owner().container().equals(blockFigure)
				&& (lc.owner() instanceof ParamInputIfcFigure
				|| lc.owner() instanceof ParamVirtualIfcFigure);
			boolean isBoxRightRelated = rc.owner().container().equals(blockFigure)
				&& (rc.owner() instanceof ParamOutputIfcFigure
				|| rc.owner() instanceof ParamVirtualIfcFigure);
			
			if(!isBoxLeftRelated && !isBoxRightRelated)
				continue;	
			
			connectorLineList.add(fixedLine);	
		}
		
		return connectorLineList;
	}
	
	/**
	 * Find and remove cutted connet lines
	 * 
	 * @param connectionLineList
	 * @param logoComfort
	 */
	private void handleAndRemoveCuttedLine(Vector<FixedElbowConnection> connectionLineList, LogoComfort logoComfort){
		
		// Creates the shared vector if it is missing; hideParameterBox resets it just before
		// calling, so this only matters for other orders of calls.
		if(dCurrentParamBoxCnnctLines == null){
			dCurrentParamBoxCnnctLines = new Vector<DecoratedConnectLine>();
		}
		Iterator<FixedElbowConnection> it = connectionLineList.iterator();
		while(it.hasNext()){
			FixedElbowConnection fixedLine = it.next();
			// Only lines whose constraint lives inside a CuttedConnectionConstraint are halves of
			// a cut line; all other lines are left in the list for the caller.
			if(!(fixedLine.getConstraint().getContainer() instanceof CuttedConnectionConstraint)){
				continue;
			}
			// The cut constraint keeps the uncut direct connection, and that line is what gets
			// recorded, flagged as cut, together with its constraint so showing the box can cut it
			// again.
			Figure directLine = ((CuttedConnectionConstraint)(CuttedConnectionConstraint)fixedLine.getConstraint()
					.getContainer()).getDirectConnection().getFigure();
			if(directLine instanceof FixedElbowConnection){
				DecoratedConnectLine dfc = new DecoratedConnectLine(
						(FixedElbowConnection)directLine);
				dfc.setCutted(true);
				dfc.setCutConstraint((CuttedConnectionConstraint)(CuttedConnectionConstraint)fixedLine.getConstraint()
						.getContainer());
				dCurrentParamBoxCnnctLines.add(dfc);
				
				// The end info of the direct line is read before the delete action runs, since it
				// is needed afterwards to update the time unit.
				Object []lineEndInfo = FigureTool.getLineEndInfo((FixedElbowConnection)directLine);
				//delete the connet line 
				DeleteFigureAction deleteFigureAction = new DeleteFigureAction();
				deleteFigureAction.setOwner(logoComfort);
				
				// When this half starts at an output cut figure, the delete targets the connection
				// of that figure's partner instead of this half.
				if(fixedLine.startFigure() instanceof OutputCutConnectFigure){
					OutputCutConnectFigure cutConnectFigure = 
						(OutputCutConnectFigure)fixedLine.startFigure();
					fixedLine = cutConnectFigure.getPartner().getConnectionFigure();
				}
				deleteFigureAction.setConstraint(fixedLine.getConstraint());			
				
				deleteFigureAction.doIt();
				
				// Removing through the iterator drops the cut line from the caller's list, so
				// hideParameterBox wraps only uncut lines afterwards.
				it.remove();	
				//update parameter belongs to ParameterBoxFigure
				if(lineEndInfo.length == 3 && lineEndInfo[0] != null && lineEndInfo[1] instanceof TenMilliSeconds
						&& lineEndInfo[2] != null){
				    ParameterItem paramItem = (ParameterItem)lineEndInfo[0];
				    TimeUnit timeUnit = (TimeUnit)lineEndInfo[1];
				    Block endBlock = (Block)lineEndInfo[2];
					setItemTimeunit(paramItem.getInstanceForParameter(endBlock.getParameter()),timeUnit);
				}				
			}
		}	
	}
	
	/**
	 * Finds blocks whose arrow figure exists but is hidden and which already have a hidden figure.
	 * For each, if the box is connected on neither side, the whole hidden figure and both virtual
	 * figures are hidden and the text is repositioned. Otherwise only the virtual figure of the
	 * unconnected side is hidden; a box connected on both sides is left as it is. The blocks are
	 * then invalidated and the view checked for damage so they are repainted.
	 */
	public void checkBlocksInHideState(LogoComfort ... comforts){
        LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        } else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
		LogoDrawingView logoDrawingView = logoComfort.getView();
		FigureEnumeration e = logoDrawingView.drawing().figures();
		Vector<BlockFigure> vBlocksInHideState = new Vector<BlockFigure>();
		// An empty drawing returns at once, with nothing invalidated or repainted.
		if(null != e && e.hasMoreElements())
		{
			while (e.hasMoreElements())
			{
				Figure figure = e.nextFigure();
				if(!(figure instanceof BlockFigure))
					continue;
				if(((BlockFigure)figure).getArrowFigure() != null &&
						!((BlockFigure)figure).getArrowFigure().isShow())
				{
					if(((BlockFigure)figure).getParamHiddenFigure() != null)
						vBlocksInHideState.add((BlockFigure)figure);
				}
			}
		}
		else
			return;
		
		for (int i = 0; i < vBlocksInHideState.size(); i++)
		{
			BlockFigure blockFigure = vBlocksInHideState.get(i);
			ParameterBoxFigure pbBuffer = blockFigure.getParameterBoxFigure();
            // Example: left connected and right not skips the first two branches and hides only
            // the output virtual figure.
            if (!pbBuffer.isParameterBoxLeftConnected() && !pbBuffer.isParameterBoxRightConnected()) {
                blockFigure.getParamHiddenFigure().setShow(false);
                blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
                blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
                blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
            }
			else if (!pbBuffer.isParameterBoxLeftConnected())
				blockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(false);
			else if (!pbBuffer.isParameterBoxRightConnected())
				blockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(false);
		}
		
		for(int i=0; i<vBlocksInHideState.size(); i++)		
		{
			BlockFigure blockFigure = vBlocksInHideState			.get(i);
			blockFigure.invalidate();
		}
		logoDrawingView.checkDamage();
	}
	
	/**
	 * Find all params connect lines that are associated with ParamHiddenFigure.
	 */
	public Vector <FixedElbowConnection> findAllParamConnectLines(LogoComfort ... comforts){
		LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        } else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
		Drawing logoDrawing = logoComfort.drawing();
		FigureEnumeration k = logoDrawing.figures();				
		Vector <FixedElbowConnection> connectorLineList = new Vector<FixedElbowConnection>();
		
		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			
			if(!(f instanceof FixedElbowConnection)) continue;
			
			// The end connector is taken as a LeftConnector and the start as a RightConnector, the
			// kinds used for the connections built in this class.
			LeftConnector lc = (LeftConnector)((FixedElbowConnection)f).end();
			RightConnector rc = (RightConnector)((FixedElbowConnection)f).start();
			
			if(!(lc.owner() instanceof ParamInputIfcFigure) 
				&& !(lc.owner() instanceof ParamVirtualIfcFigure)
				&& !(rc.owner() instanceof ParamOutputIfcFigure)
				&& !(rc.owner() instanceof ParamVirtualIfcFigure))
				continue;
			
			connectorLineList.add((FixedElbowConnection)f);	
		}
		
		return connectorLineList;
	}
    
    /**
     * Each map entry runs from a referencing item (key, the line's end) to the item it references
     * (value, the line's start). First every input and output interface figure from all blocks'
     * parameter boxes is gathered. For each entry, the input figure whose connector's owner is the
     * key's block and whose item identifier matches the key is searched, then the output figure
     * matching the value. A line is drawn only when both are found.
     */
    public void drawLinesByMap(Map<ParameterItem,ParameterItem> blockReferenceMap, LogoComfort ...comforts){
    	LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        } else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
		LogoDrawing drawing = (LogoDrawing)logoComfort.drawing();
        
        //get all IfcFigures in drawing view
        Enumeration<Figure> figures = drawing.figures();
        List inIfcFigures = new ArrayList();
        List outIfcFigures = new ArrayList();
        Figure f = null;
        while(figures.hasMoreElements()){
        	f = figures.nextElement();
        	if(!(f instanceof BlockFigure)){
        		continue;
        	}
        	
        	if(((BlockFigure)f).getParameterBoxFigure() != null
        			&& ((BlockFigure)f).getParameterBoxFigure().getInputFiguresMap() != null){
        		inIfcFigures.addAll( ((BlockFigure)f).getParameterBoxFigure().getInputFiguresMap().values());
        	}
        	
        	if(((BlockFigure)f).getParameterBoxFigure() != null
        			&& ((BlockFigure)f).getParameterBoxFigure().getOutputFiguresMap() != null){
        		outIfcFigures.addAll(((BlockFigure)f).getParameterBoxFigure().getOutputFiguresMap().values());
        	}
        }
        
        // Without at least one input and one output figure no pair can match, so the whole map is
        // skipped.
        if(inIfcFigures.isEmpty() || outIfcFigures.isEmpty()){
            return ;
        }

        
        //start to find out which two ifcFigures are relative
        
        Iterator <Map.Entry <ParameterItem, ParameterItem>> it = blockReferenceMap.entrySet().iterator();
        Map.Entry <ParameterItem, ParameterItem> entry;
        ParameterItem endItem,startItem;
        while(it.hasNext()){
        	entry = it.next();
		    endItem = entry.getKey();
		    startItem = entry.getValue();
		    //at this moment we have the parameterItem of the connection
		    //first find which inIfcFigure it pair with
		    ParamInputIfcFigure endParamIfcFigure = null;
		    //iterate every inIfcFigure we can possibly find
		    for(int i=0; i<inIfcFigures.size(); i++){
		        // The variable is reset to null at the end of each non-matching pass, so after the
		        // loop it is non-null only when the break was reached.
		        endParamIfcFigure = (ParamInputIfcFigure)inIfcFigures.get(i);
		        if(endParamIfcFigure.getBlockConnector().getOwner() == endItem.getParameter().getBlock()){
		        	if( ((ParameterConnector)endParamIfcFigure.getBlockConnector())
		        			.getParameterItem().  getIdentifier().equals(endItem.getIdentifier())){
		        		break;
		        	}
		        }
		        
		        //else fail to find a ifcFigure that fits the requirements
		        endParamIfcFigure = null;
		    }
		    
		    //Now we find the relative endParamIfcFigure
		    //next find startParamIfcFigure
		    ParamOutputIfcFigure startParamIfcFigure = null;
		    // The loop condition skips the output search entirely when no input figure was found
		    // for the entry.
		    for(int i=0; (i<outIfcFigures.size()) && (endParamIfcFigure != null); i++){
		        startParamIfcFigure = (ParamOutputIfcFigure)outIfcFigures.get(i);
		        if(startParamIfcFigure.getBlockConnector().getOwner() == startItem.getParameter().getBlock()){
		        	if( ((ParameterConnector)startParamIfcFigure.getBlockConnector())
		        			.getParameterItem().  getIdentifier().equals(startItem.getIdentifier())){
		        		break;
		        	}
		        }
		        
		        //else fail to find a ifcFigure that fits the requirements
		        startParamIfcFigure = null;
		    }
		    
		    //now we have the pair of ifcFigure
		    if((endParamIfcFigure != null) && (startParamIfcFigure != null)){
		    	//draw the lines
		    	drawLineByTwoIfcFigures(endParamIfcFigure, startParamIfcFigure, logoComfort);
		    }
        }
        
    }
    
    /**
     * Builds a fixed line from a RightConnector on the output figure to a LeftConnector on the
     * input figure and inserts it through InsertConnectionAction.
     */
    private void drawLineByTwoIfcFigures(ParamInputIfcFigure endParamIfcFigure, 
    		ParamOutputIfcFigure startParamIfcFigure, LogoComfort logoComfort){
    	ActionManager actionManager = logoComfort.getActionManager();
		InsertConnectionAction insertConnectionAction = 
			(InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
    	
    	Connector leftConnector = new LeftConnector(endParamIfcFigure);
    	Connector rightConnector = new RightConnector(startParamIfcFigure);
    	FixedElbowConnection fixedConnection = new FixedElbowConnection();
    	fixedConnection.connectEnd(leftConnector);
    	fixedConnection.connectStart(rightConnector);
    	
    	//insert the connection
		insertConnectionAction.setConnectionFigure(fixedConnection);
    	insertConnectionAction.doIt();
    }
	
	/**
	 * Calls findAllParamConnectLines without an editor, so the active editor's drawing is used.
	 * Virtual lines contribute the real lines recorded in their fixed line sets, deduplicated
	 * through a HashSet; other lines contribute their own ends. Each pair is stored as end
	 * connector to start connector, and real lines are put after the recorded ones, so they win
	 * for the same end connector. The result is null rather than empty when no lines are found.
	 */
	public Map<BlockConnector,BlockConnector> getConnectorEntrysOfParamLines(){
		
		Vector <FixedElbowConnection> connectorLineList = getInstance().findAllParamConnectLines();
		if (connectorLineList != null && !connectorLineList.isEmpty()) {
			Map<BlockConnector, BlockConnector> blockConnectorMap = new Hashtable<BlockConnector, BlockConnector>();
			
			// Collect real lines and virtual lines separately
			HashSet<DecoratedConnectLine> decoratedLines = new HashSet<DecoratedConnectLine>();
			Iterator<FixedElbowConnection> it = connectorLineList.iterator();
			while(it.hasNext()){
				FixedElbowConnection connectLine = it.next();
				if(connectLine instanceof VirtualElbowConnection){
					decoratedLines.addAll(((VirtualElbowConnection)connectLine).getFixedLineSet());
				}
			}
			for(DecoratedConnectLine decoratedLine : decoratedLines){				
				BlockConnector startConnector = ((BlockIfcFigure)decoratedLine.getStartConnector().owner()).getBlockConnector();
				BlockConnector endConnector = ((BlockIfcFigure)decoratedLine.getEndConnector().owner()).getBlockConnector();
				// Keyed by the input side, because an input connector takes one source while one
				// output may feed many inputs.
				blockConnectorMap.put(endConnector, startConnector);
			}	
			for(FixedElbowConnection actualLine : connectorLineList){
				if(actualLine instanceof VirtualElbowConnection){
					continue; // Virtual lines were already collected.
				}
				BlockConnector startConnector = ((BlockIfcFigure)actualLine.start().owner()).getBlockConnector();
				BlockConnector endConnector = ((BlockIfcFigure)actualLine.end().owner()).getBlockConnector();
				blockConnectorMap.put(endConnector, startConnector);
			}
			return blockConnectorMap;
		} else {
			return null;
		}
	}
	
	// FindParamBoxFigure
	public ParameterBoxFigure findParameterBoxFigure(Point point,LogoComfort ... comforts) {
		LogoComfort logoComfort = null;
        if(comforts != null && comforts.length>0){
            logoComfort = comforts[0];
        }else{
            logoComfort = (LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor();
        }
		LogoDrawing drawing = (LogoDrawing) logoComfort.drawing();
		// Parameter boxes are only looked up for Logo8 hardware; for any other hardware the result
		// is null.
		if (!(drawing.getWiringDiagram().getHardware() instanceof Logo8))
			return null;

		Enumeration blockFigures = drawing.figures();
		Figure f = null;
		while (blockFigures.hasMoreElements()) {
			f = (Figure) blockFigures.nextElement();
			if (f instanceof BlockFigure) {
				ParameterBoxFigure parameterBoxFigure = ((BlockFigure)f).getParameterBoxFigure();
				if (parameterBoxFigure != null && parameterBoxFigure.isShow()
						&& parameterBoxFigure.displayBox().contains(point)){
					return parameterBoxFigure;
				}
			}
		}
		return null;
	}
	
	public Map<ParameterItem,ParameterItem> getBlockReferenceMap(LogoDrawing logoDrawing) {
		// Delegates to the WiringDiagram overload with the drawing's diagram.
		return getBlockReferenceMap(logoDrawing.getWiringDiagram());
	}
	
	/**
	 * For each block with a parameter, each parameter box item is resolved to its instance for
	 * that block's parameter. When the instance's value is a ValueOrItemReference flagged as a
	 * reference, the instance is mapped to the item it refers to; plain values add nothing. This
	 * map is the input drawLinesByMap expects.
	 */
	public Map<ParameterItem,ParameterItem> getBlockReferenceMap(WiringDiagram wd) {
		Vector blocks = wd.getBlocks();
		Iterator it = blocks.iterator();
		Map<ParameterItem,ParameterItem> blockReferenceMap = new Hashtable<ParameterItem,ParameterItem>();
		while (it.hasNext()) 
		{
			Block block = (Block) it.next();
			BlockParameter blockParameter = block.getParameter();
			if (blockParameter == null)
				continue;
			ArrayList<ParameterItem> list = blockParameter.getParameterItems().getParameterBoxItems();
			if (list == null || list.isEmpty())
				continue;

			for (int i = 0; i < list.size(); i++) 
			{
				ParameterItem endParameterItem = list.get(i).getInstanceForParameter(blockParameter) ;
				Object obj = endParameterItem.getValue();
				boolean isRefParameter = ((obj instanceof ValueOrItemReference)&& (((ValueOrItemReference) obj).isReference()));
				// build relationship map between reference parameterItem and parameterItem refered by the reference parameterItem
				if (isRefParameter) 
				{
					ParameterItem startParameterItem = ((ValueOrItemReference) obj).getReference();				
					blockReferenceMap.put(endParameterItem, startParameterItem);
				} 
			}
		}		
		return blockReferenceMap;
	}

	/**
	 * The selection painter keeps its own drawing of selection figures; any whose source figure is
	 * no longer in the view's drawing is removed through the iterator. Every figure in the
	 * painter's drawing is handled as a SelectionFigure.
	 */
	private void removeLinesFromPainter(LogoComfort logoComfort){

		if(logoComfort == null)return;
		
		LogoDrawingView view = logoComfort.getView();
		
		Vector figures = view.drawing().getFigures();
		
		SelectionPainter painter = (SelectionPainter)view.getSelectionPainter();
		LogoDrawing drawing = (LogoDrawing)painter.getDrawing();
		Iterator it = drawing.getFigures().iterator();
		while(it.hasNext()){	
			Figure figure = (Figure)it.next();
			if(!figures.contains(((SelectionFigure)figure).getSourceFigure())){
				it.remove();
			}
		}			
	}
	
	/**
	 * Acts only on a change of the two flags. A change from true to false removes the box, but
	 * only when the block has an arrow figure; a change from false to true adds it; equal flags do
	 * nothing. In both active cases the parameter text is repositioned afterwards.
	 */
	public void updateBoxFiugre(BlockFigure blockFigure, boolean newSup, boolean oldSup)
	{
		if(blockFigure.getArrowFigure() != null && oldSup && !newSup)
		{
			FigureTool.removeBoxFromBlockFigure(blockFigure);
			blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
		}
		else if(!oldSup && newSup)
		{
			FigureTool.addBoxToBlockFigure(blockFigure, true);
			blockFigure.getParameterTextFigure().adjustPosition(blockFigure);
		}
	}
	
	/**
	 * Only TimeValueProperties values change: a referenced current value gets the unit on its
	 * Reference, otherwise the timer's parameter time is set. Other values are left as they are.
	 */
	public void setItemTimeunit(ParameterItem item, TimeUnit timeUnit) {
		Object obj = item.getValue();
		if (obj instanceof  TimeValueProperties) {
			// if referenced value
			if (((TimeValueProperties) obj).getCurrentValue() instanceof Reference) {
				((Reference)((TimeValueProperties)obj).getCurrentValue()).setTimeUnit(timeUnit);
			}
			// if not referenced
			else {
				((TimeValueProperties)obj).getTimer().setParamTime(timeUnit);
			}
		}
	}
	
	/**
	 * Each figure is dropped from the view's selection before the callers remove the lines from
	 * the drawing; a null or empty vector does nothing.
	 */
	public void removeSelectedFigures(LogoDrawingView view, Vector<? extends Figure> figures){
		if(figures == null || figures.isEmpty())	return;
		
		Iterator<? extends Figure> it = figures.iterator();
		while(it.hasNext()){
			view.removeFromSelection(it.next());
		}
	}
}
