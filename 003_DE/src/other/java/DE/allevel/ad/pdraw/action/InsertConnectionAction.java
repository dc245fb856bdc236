/*
 * Inserts a prepared connection figure into the current drawing as an undoable step, then rejects
 * it if the wiring diagram breaks a hardware limit. A caller must hand over the figure with
 * setConnectionFigure before doIt or undoIt runs. When generateMiniBlockFigure is set and the
 * drawing is a UDF drawing, the mini block at one end of the line is inserted first, so the new
 * connection has a block to attach to. After insertion the wiring diagram is checked for stack
 * depth and correctness. A failed check deletes the connection again and shows a red temporary
 * message on the status line.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;

import java.awt.Color;

import javax.swing.Action;

/**
 * Insert a connection in the drawing
 *
 */
public class InsertConnectionAction extends UndoableAction {

	/**
	 * Set through setConnectionFigure; doIt, undoIt and toString all read it.
	 */
	protected ConnectionFigure connectionFigure;
	
	/**
	 * This is new member var for connect a MiniBlock with an UDFBlock,else this will alway be false
	 */
	protected boolean generateMiniBlockFigure = false;
	
	public InsertConnectionAction() {
		super();
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.creation", "Creation"));
	}

	public boolean doIt() {
		Drawing drawing = ((LogoDrawing) ((LogoComfort) getOwner())
				.view().drawing());
		// insert MiniBlockFigure,when drawing the first line according a UDF Pin between UDF and Miniblock,
		//else the line deleted automatic, because the link is not exist
		if (generateMiniBlockFigure
				&& drawing instanceof LogoDrawingUDF) {
			
			// A mini block that already appears among the UDF figure's input or output figures is
			// left alone. Only the start end is checked first; the end side is inserted only if
			// the start side did not qualify, so at most one mini block is added per call.
			EditUDFFigure editUDFFigure = ((LogoDrawingUDF) drawing)
					.getEditUDFFigure();
			// if connected figure is exist,future link updates automatic

			//两个端点都是up时连接后会在画面上出现两个miniBlock
			//在连接后查看end和start是否都与UDFBlock连接，如是则不再插入miniBlock
			if (connectionFigure.start().owner().container() instanceof EditUDFFigure.MiniBlockFigure
					&& !editUDFFigure.getInputfigures().contains(
							connectionFigure.start().owner().container())
					&& !editUDFFigure.getOutputfigures().contains(
							connectionFigure.start().owner().container()))
			{
				((EditUDFFigure.MiniBlockFigure) connectionFigure.start().owner().container())
						.getConstraint().insert(drawing);
			}
			else if (connectionFigure.end().owner().container() instanceof EditUDFFigure.MiniBlockFigure
					&& !editUDFFigure.getInputfigures().contains(
							connectionFigure.end().owner().container())
					&& !editUDFFigure.getOutputfigures().contains(
							connectionFigure.end().owner().container())) 
			{
				((EditUDFFigure.MiniBlockFigure) connectionFigure.end().owner().container())
						.getConstraint().insert(drawing);
			}
			

		}
		
		// The connection is inserted after any mini block, then updateConnection is called so it
		// attaches to the figures now in the drawing.
		connectionFigure.getConstraint().insert(drawing);
		connectionFigure.updateConnection();
		// check and correct the stackdepth (the number of nested AND, OR, XOR, NAND, NOR, NXOR...)
        LogoComfort logo = (LogoComfort)getOwner();
        // The diagram is read after the insert, so both checks see the new connection.
        WiringDiagram wd = ((LogoDrawing)logo.drawing()).getWiringDiagram();
        if (wd.isStackDepthOk()) {
            // super.doIt runs only when the stack depth is acceptable, and before the block-count
            // check.
            super.doIt();
            if(!wd.isCorrect()){
            	// On a failed block-count check the connection is removed and false is returned,
            	// even though super.doIt has already run.
            	connectionFigure.getConstraint().delete();
            	LogoComfortStatusLine statusLine = (LogoComfortStatusLine)logo.getStatusLine();
            	statusLine.setTemporaryMessage(Language.getString("msg.tooManyBlocks"
            			,"The maximum number of blocks is reached"),5000,Color.red);
            	return false;
            } else{            	
            	return true;
            }
        } else {
            // A stack depth that is too deep removes the connection before super.doIt is ever
            // called.
            connectionFigure.getConstraint().delete();

            LogoComfortStatusLine statusLine = (LogoComfortStatusLine)logo.getStatusLine();
            statusLine.setTemporaryMessage(Language.getString("msg.stackdepth"
        			,"Stackdepth to large for selected hardware"),5000,Color.red);
            return false;
        }
	}

	public void setConnectionFigure(ConnectionFigure newConnectionFigure) {
		connectionFigure = newConnectionFigure;
	}
	
	public boolean isGenerateMiniBlockFigure(){
		return generateMiniBlockFigure;	
	}
	public void setGenerateMiniBlockFigure(boolean generateMiniBlockFigure){
		this.generateMiniBlockFigure = generateMiniBlockFigure;	
	}

	public String toString()
	{
		return super.toString() + ": " + connectionFigure;
	}

	/**
	 * Removes the connection after clearing the selection, then calls checkDamage so the view
	 * repaints. With the flag set, it deletes the mini block at the start end if there is one, and
	 * otherwise the one at the end end, using the same start-first order as doIt.
	 */
	public void undoIt() {
		DrawingView view = ((LogoComfort) getOwner()).view();
		view.clearSelection();
		connectionFigure.getConstraint().delete();		
		view.checkDamage();
		//if undo,delete the miniBlockFigure,when link is generate between
		// a UDFBlockFigure and a MiniBlockFigure automatic        
		if(generateMiniBlockFigure){
			if (connectionFigure.start().owner().container() instanceof EditUDFFigure.MiniBlockFigure){
				((EditUDFFigure.MiniBlockFigure)connectionFigure.start().owner().container()).getConstraint().delete();
			}else if(connectionFigure.end().owner().container() instanceof EditUDFFigure.MiniBlockFigure){
				((EditUDFFigure.MiniBlockFigure)connectionFigure.end().owner().container()).getConstraint().delete();
			}
		}
	}

}
