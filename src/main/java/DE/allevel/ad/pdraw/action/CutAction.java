package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * Standard action to handle cut of figures to the clipboard.
 *  
 */

public class CutAction extends CompositeUndoableAction {
    /**
     * Blocks reserved by the latest cut. They are released at the start of the next cut and on
     * undo. The array starts empty, so the first release has nothing to free.
     */
    public Block[] lastCutBlocks=new Block[0];
    
    
    /**
     * Constructor
     *  
     */
    public CutAction() {
        super();
        putValue(Action.NAME, "Ausschneiden");
        putValue("textKey", "edit.cut");

        // use zoom image for actions for mdi child windows
        putValue(Action.SMALL_ICON, DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.getInstance().getScaleIcon("Cut.png",  DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.cut", "cut"));
        
        // init the action used for action disabling during simulation
        disabledContextVector = new Vector<>(2);
        disabledContextVector.add (SimulationTool.class);
        disabledContextVector.add (OnlineTestTool.class);
        // disable the action if the Identifier panel (informatin window) is currently 'active' 
        disabledContextVector.add ("active_panel_controller_id_info_window"); 
       
    }
    
    /**
     * Releases the blocks of the previous cut, performs the copy and delete
     * children and reserves the blocks that were cut.
     *
     * @return boolean
     */
    public boolean doIt() {
        LogoDrawing theDrawing = (LogoDrawing) ((LogoComfort) getOwner())
        	.drawing();
        WiringDiagram theDiagram = theDrawing.getWiringDiagram();
    	try {
    	    // Exceptions while releasing the previous cut's blocks are ignored, so the new cut
    	    // still proceeds.
    	    theDiagram.releaseBlock(lastCutBlocks);
    	}catch (Exception e){}
    	// Must run before super.doIt, because the blocks are read from the current selection that
    	// the copy and delete children then act on.
    	fillLastCutBlocks();
        super.doIt();
    	// Reserved after the delete, and released again in undoIt.
    	theDiagram.reserveBlock(lastCutBlocks);
        return true;
    }
    
    public void fillLastCutBlocks(){
        DrawingView theDrawingView=((LogoComfort) getOwner()).view();
        Vector lastCutBlocksVector = new Vector();
        Enumeration figures = theDrawingView.selectionElements();
        int index = 0;
        Figure f = null;
        while (figures.hasMoreElements()) {
            f = (Figure) figures.nextElement();
            // Only block figures are reserved. An empty selection gives an empty array.
            if (f instanceof BlockFigure){
                lastCutBlocksVector.add(((BlockFigure)f).getBlock());
            }
        }
        lastCutBlocks = new Block[lastCutBlocksVector.size()];
        lastCutBlocksVector.copyInto(lastCutBlocks);
    }
    

    public boolean prepareAction() {
    	// Each run builds a fresh children list. Copy is added before delete so the figures are
    	// copied before they are removed.
    	children = new Vector();
    	
    	CopyAction theCopyAction = new CopyAction();
    	theCopyAction.setOwner(this.getOwner());    	    	
    	theCopyAction.prepareAction();
    	// Cloned so that setOwner and prepareAction change this copy, not the instance returned by
    	// the factory.
    	DeleteFiguresAction theDeleteAction = (DeleteFiguresAction) ((DeleteFiguresAction) this.getOwner().getActionFactory().getAction("DeleteFiguresAction")).clone();
    	theDeleteAction.setOwner(this.getOwner());    	    	
    	theDeleteAction.prepareAction();
    	
    	children.add(theCopyAction);
    	children.add(theDeleteAction);
    	return true;
    }
    
    /**
     * Undoes the composite de-composing the buffer into its children and calling 
     * undoIt() for them.
     *
     * @see IUndoableAction#undoIt()
     */
    public void undoIt() {
    	WiringDiagram theDiagram = ((LogoDrawing) (((LogoComfort) getOwner()).drawing())).getWiringDiagram();
        super.undoIt();
        // Released only after super.undoIt has restored the cut figures.
        theDiagram.releaseBlock(lastCutBlocks);
    }
    
}
