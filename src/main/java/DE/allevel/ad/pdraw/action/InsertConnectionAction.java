/*
 * Inserts a connection figure into the current drawing and then checks the wiring diagram,
 * deleting the connection again and showing a red five-second status message when the stack depth
 * check or the block count check fails. In a UDF drawing it can first insert the mini block figure
 * at one end of the connection, and undoIt removes that figure together with the connection.
 * setConnectionFigure must be called before doIt or undoIt. After a successful insert, a polyline
 * that touches a selected figure is handed to the selection painter so it is highlighted along
 * with the selection.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.pdraw.util.SelectionPainter;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Action which can be undone for insert a connection.
 *
 */
public class InsertConnectionAction extends UndoableAction{
    /**
     * Both doIt and undoIt dereference this without a null check.
     */
    protected ConnectionFigure connectionFigure;
    /**
     * When true, doIt may insert the mini block figure at the connection's start or end, and
     * undoIt deletes one.
     */
    protected boolean generateMiniBlockFigure=false;
    /**
     * Parameter box lines skip the super.doIt call in doIt.
     */
    protected boolean isParameterBoxLine = false;
    /**
     * Constructor for the InsertConnectionAction.
     * Sets the short description "Creation".
     */
    public InsertConnectionAction() {
		putValue(SHORT_DESCRIPTION,
				 Language.getStringNoTilde("pdraw.standard.creation", "Creation"));
    }
    /**
     * Insert the connection of input/output block into drawing of wiring diagram.
     */
    public boolean doIt() {
		Drawing drawing = ((LogoComfort)getOwner()).view().drawing();        
	    // Only one end is handled: the start's container if it is a mini block figure in neither
	    // the input nor the output figure list of the edit UDF figure, otherwise the end's
	    // container under the same test.
	    if (generateMiniBlockFigure && (drawing instanceof LogoDrawingUDF)){
	        EditUDFFigure editUDFFigure = ((LogoDrawingUDF)drawing).getEditUDFFigure();
	        if(connectionFigure.start().owner().container() instanceof EditUDFFigure.MiniBlockFigure
	                 && !editUDFFigure.getInputfigures().contains(connectionFigure.start().owner().container()) 
	                 && !editUDFFigure.getOutputfigures().contains(connectionFigure.start().owner().container())){
	            ((EditUDFFigure.MiniBlockFigure)connectionFigure.start().owner().container()).getConstraint().insert(drawing);
	        }
	        else if (connectionFigure.end().owner().container() instanceof EditUDFFigure.MiniBlockFigure
	                && !editUDFFigure.getInputfigures().contains(connectionFigure.end().owner().container())
	                && !editUDFFigure.getOutputfigures().contains(connectionFigure.end().owner().container())){
	            ((EditUDFFigure.MiniBlockFigure)connectionFigure.end().owner().container()).getConstraint().insert(drawing);
	        }	     
	    }
		// The connection is inserted and its geometry updated first, so the checks below run with
		// it in place; on failure it is deleted again.
		connectionFigure.getConstraint().insert(drawing);
		connectionFigure.updateConnection();
		LogoComfort logoComfort = (LogoComfort)getOwner();
		WiringDiagram wd = ((LogoDrawing)logoComfort.drawing()).getWiringDiagram();
		// The stack depth check runs before super.doIt, so a connection rejected here never
		// reaches the base class step.
		if(!wd.isStackDepthOk())
		{
			connectionFigure.getConstraint().delete();
			
			LogoComfortStatusLine statusLine = (LogoComfortStatusLine)logoComfort.getStatusLine();
	    	statusLine.setTemporaryMessage(Language.getString("msg.stackdepth", "Stackdepth to large for selected hardware"), 5000, Color.red);
	    	return false;
		}
		
        if (isParameterBoxLine == false) {
            super.doIt();
        }
	    checkHighlight();
	    
	    // The block count check runs after super.doIt and checkHighlight, so on this failure the
	    // base class step has already run when the connection is deleted.
	    if(!wd.isCorrect())
	    {
	    	connectionFigure.getConstraint().delete();
	    	LogoComfortStatusLine statusLine = (LogoComfortStatusLine)logoComfort.getStatusLine();
	    	statusLine.setTemporaryMessage(Language.getString("msg.tooManyBlocks", "The maximum number of blocks is reached"), 5000, Color.red);
	    	return false;
	    }
		return true;
    }
    /**
     * Set the connectionFigure for the connection.
     */
    public void setConnectionFigure(ConnectionFigure newConnectionFigure) {
	    connectionFigure = newConnectionFigure;
    }
    
    public boolean isGenerateMiniBlockFigure() {
        return generateMiniBlockFigure;
    }

    public void setGenerateMiniBlockFigure(boolean generateMiniBlockFigure) {
        this.generateMiniBlockFigure = generateMiniBlockFigure;
    }

    public String toString() {
        return super.toString() + ": " + connectionFigure;
    }
    /**
     * Revert the doIt action for connection.
     */
    public void undoIt() {
		// The selection is cleared before the delete so no selected figure refers to the removed
		// connection, and checkDamage then repaints the affected area.
		DrawingView view = ((LogoComfort)getOwner()).view();
		view.clearSelection();
		
		connectionFigure.getConstraint().delete();
		view.checkDamage();
        
		// The start's container is tested first; the end's container is deleted only if the
		// start's is not a mini block figure.
		if (generateMiniBlockFigure == true){
		    if(connectionFigure.start().owner().container() instanceof EditUDFFigure.MiniBlockFigure){
		        ((EditUDFFigure.MiniBlockFigure)connectionFigure.start().owner().container()).getConstraint().delete();
		    }else if(connectionFigure.end().owner().container() instanceof EditUDFFigure.MiniBlockFigure){
		        ((EditUDFFigure.MiniBlockFigure)connectionFigure.end().owner().container()).getConstraint().delete();
		    }
		}
	}
	
    /**
     * Tries the start end before the end end and highlights at most one of them.
     */
    private void checkHighlight()
    {
        LogoDrawingView view = ((LogoComfort)getOwner()).view();
        // only if a line is painted and the selection in the drawing is not empty
        // the connection is related to the selection
        if (!(connectionFigure instanceof PolyLineFigure) || !view.isSelectionMarking())  
            return;
        Vector selectFigures =  view.selection();
        SelectionPainter painter = view.getSelectionPainter();
        // The containers of the two connector owners are what gets compared with the selection;
        // for a container that is not a BlockFigure the line is added with index 0.
        FigureContainer startOwnerFigure = connectionFigure.start().owner().container();
        FigureContainer endOwnerFigure = connectionFigure.end().owner().container();

       // check whether the start or the end point of the polyline is part of the selection
        if (selectFigures.contains(startOwnerFigure)) {
            if (startOwnerFigure instanceof BlockFigure) 
                highlightLineByIndex((BlockFigure)startOwnerFigure, connectionFigure.start().owner(), painter);
            else
                painter.add((PolyLineFigure)connectionFigure, 0);
        } else if (selectFigures.contains(endOwnerFigure)) {
            if (endOwnerFigure instanceof BlockFigure) 
                highlightLineByIndex((BlockFigure)endOwnerFigure, connectionFigure.end().owner(), painter);
            else
                painter.add((PolyLineFigure)connectionFigure, 0);
        }
    }
    
    /**
     * Finds the position of the connector's owner figure in one combined list of input, parameter
     * box input, output and parameter box output figures, and passes that position to the painter;
     * a missing parameter box counts as empty lists. For example, with 3 inputs, 1 box input and 2
     * outputs, the first output figure gets index 4. If the figure is not found, nothing is added.
     */
    private void highlightLineByIndex(BlockFigure blockFigure, Figure ifcFigure, SelectionPainter painter)
    {
        ArrayList ifcInFigures = blockFigure.getInputIfcFigures();
        ArrayList ifcInPbFigures = blockFigure.getParameterBoxFigure() != null ? 
                blockFigure.getParameterBoxFigure().getInputFigureList() : new ArrayList();
        ArrayList ifcOutFigures = blockFigure.getOutputIfcFigures();
        ArrayList ifcOutPbFigures = blockFigure.getParameterBoxFigure() != null ? 
                blockFigure.getParameterBoxFigure().getOutputFigureList() : new ArrayList();
        ArrayList allIfcFigures = new ArrayList();
        allIfcFigures.addAll(ifcInFigures);
        allIfcFigures.addAll(ifcInPbFigures);
        allIfcFigures.addAll(ifcOutFigures);
        allIfcFigures.addAll(ifcOutPbFigures);
            
        for (int i = 0; i < allIfcFigures.size(); i++) {
            if (allIfcFigures.get(i) == ifcFigure) {
                painter.add((PolyLineFigure)connectionFigure, i);
                return;
            }
        }
    }

    
    /**
     * Set the flag true if the connection is a parameter box connection
     * 
     * @param isParameterBox Flag is true if the connection is a parameter box connection
     */
    public void setParameterBoxLine(boolean isParameterBox)
    {
    	this.isParameterBoxLine = isParameterBox;
    }
}
