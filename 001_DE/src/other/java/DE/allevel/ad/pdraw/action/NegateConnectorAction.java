package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.Action;

/**
 * Concrete DrawAction to negate a Connector from a Block
 */

public class NegateConnectorAction extends UndoableAction  {
	
	protected BlockIfcFigure fBlockIfcFigure;
/**
 * Constructs a NegateConnectorAction
 *
 */
  public NegateConnectorAction() {
    super();
    putValue(Action.NAME, "edit.negateConnector");
    putValue("textKey", "edit.negateConnector");

    putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.negateConnector", "Negate connector"));
  }

  /**
   * negate the Connector
   * @return boolean
   */
  public boolean doIt() {
		// fBlockIfcFigure must already be set by prepareAction() or setBlockIfcFigure(); doIt()
		// does not check it for null.
		BlockConnector blockConnector = fBlockIfcFigure.getBlockConnector();
		
		// this figure has changed
		fBlockIfcFigure.willChange();
		
		// Set new Negated value for BlockConnector
		blockConnector.setNegated(!blockConnector.isNegated());
      
		// redraw the block
		fBlockIfcFigure.changed();
		
		((LogoDrawing)(getDrawingView().drawing())).setModified(true);

      return super.doIt();
  }
  
  /**
   * test if the Connector can be negated
   * @return boolean
   */
  public boolean prepareAction() {
		boolean fSuccess = false;
      LogoDrawing drawing = (LogoDrawing) getDrawingView().drawing();
      Vector selection = getDrawingView().selection();
      if (selection.isEmpty()) {
        return false;
      }
      // The empty case has already returned, so this branch runs only for exactly one selected
      // figure; a larger selection gives false.
      if (selection.size() <= 1) {
        Object figure = selection.elementAt(0);
        if (figure instanceof BlockIfcFigure) {
			fSuccess = true;
			BlockIfcFigure blockIfcFigure = (BlockIfcFigure) figure;
			fBlockIfcFigure = blockIfcFigure;
			BlockConnector blockConnector = blockIfcFigure.getBlockConnector();
			if(!blockConnector.isNegatable())
				fSuccess = false;
        }
      }
      if (fSuccess) {
        // The selection is cleared only when the connector can be negated.
        getDrawingView().clearSelection();
      }
      return fSuccess;
  }
  /**
   * undo the doIt() command
   */
  public void undoIt()
  {
	// Get connector
	BlockConnector blockConnector = fBlockIfcFigure.getBlockConnector();
	
	// this figure has changed
	fBlockIfcFigure.willChange();
	
  	// Set new Negated value for BlockConnector
	blockConnector.setNegated(!blockConnector.isNegated());
    
	// redraw the block
	fBlockIfcFigure.changed();
	super.undoIt();	
  }
	/**
	 * @return Returns the fBlockIfcFigure.
	 */
	public BlockIfcFigure getBlockIfcFigure() {
		return fBlockIfcFigure;
	}
	/**
	 * @param pBlockIfcFigure The fBlockIfcFigure to set.
	 */
	public void setBlockIfcFigure(BlockIfcFigure pBlockIfcFigure) {
		fBlockIfcFigure = pBlockIfcFigure;
	}
	
}
