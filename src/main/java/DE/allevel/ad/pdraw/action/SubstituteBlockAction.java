/*
 * Replaces a block figure in the drawing with a figure for another block while keeping its
 * connection lines, all as one composite undoable action. Callers set the old figure and the new
 * block, and prepareAction then builds the child actions in a fixed order. It inserts the new
 * figure at the old one's location, reroutes each line from the old interfaces to the matching
 * ones of the new block, and deletes the old figure. doIt clears the selection and runs the
 * children through the superclass.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Iterator;
import java.util.Vector;

public class SubstituteBlockAction extends CompositeUndoableAction {

  public SubstituteBlockAction() {
    super();
    putValue("Name", "substitueBlock");
    putValue("textKey", "substitue.block");
  }
  
  public boolean doIt()
  {
	getDrawingView().clearSelection();
    return super.doIt();
  }
  
  public BlockFigure getNewBlockFigure()
  {
    // This is null until prepareAction has built the children for two blocks of different classes.
    return fInsertedFigure;
  }

  protected Vector     fConnectedOutBlockConnectors;
  protected Vector     fConnectedInBlockConnectors;
  public Block         fNewBlock;
  protected BlockFigure     fOldBlockFigure;
  protected LogoDrawing   fOldDrawing;
  protected BlockFigure     fInsertedFigure;

  /**
  * Builds the child actions: insert the new block, reconnect all lines of the
  * old block to the new one and delete the old block.
  **/
  public boolean prepareAction() {
    LogoComfort comfort = (LogoComfort)getOwner();
    LogoDrawingView    view = comfort.view();

    view.drawing();

    Block oldBlock = fOldBlockFigure.getBlock();

    // reject action if both block are of same class
	if(oldBlock.getClass() == fNewBlock.getClass() ){
		return false;
	}
	
    if (oldBlock != null && fNewBlock!=null) {
      // The new figure is placed at the top-left of the old figure's image display box, so it
      // takes over the old position.
      fInsertedFigure = new BlockFigure(fNewBlock, fOldBlockFigure.getImageFigure().displayBox().getLocation() ); 

      // first step insert new block
      InsertBlockAction  insertAction = new InsertBlockAction();
      insertAction.setOwner(getOwner());
      insertAction.setBlockFigure(fInsertedFigure);

      // second step create new connections inBlockConnectors
      Vector changeConnectionActions = new Vector();

      int i;
      
      // input connectors
      for (i = 0; i < oldBlock.getInConnectorCount(); i++) {
        InputIfcFigure oldInputIfcFigure = fOldBlockFigure.getInputIfcFigure(oldBlock.getInConnector(i));
        Iterator connections = ((ConnectorConstraint)oldInputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
        while(connections.hasNext())
        {
          FixedElbowConnection fec = (FixedElbowConnection)((ConnectionLineConstraint)connections.next()).getFigure();

          ChangeConnectionAction cca = new ChangeConnectionAction();
          cca.setOwner(getOwner());
          cca.setConnectionFigure(fec); 
          cca.setOriginalStartConnector(fec.start());
          cca.setStartConnector(fec.start());
          // For an input line the start stays and only the end moves to the new block. Both
          // original connectors are recorded on the child as well.
          cca.setEndConnector(fInsertedFigure.getInputIfcFigure(fNewBlock.getInConnector(i)).connectorAt(0,0));
          cca.setOriginalEndConnector(fec.end());
          changeConnectionActions.add(cca);
        }
      }

      // output connectors
      for (i = 0; i < oldBlock.getOutConnectorCount(); i++) {
        OutputIfcFigure oldOutputIfcFigure = fOldBlockFigure.getOutputIfcFigure(oldBlock.getOutConnector(i));
        Iterator connections = ((ConnectorConstraint)oldOutputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
        while(connections.hasNext())
        {
          FixedElbowConnection fec = (FixedElbowConnection)((ConnectionLineConstraint)connections.next()).getFigure();

          ChangeConnectionAction cca = new ChangeConnectionAction();
          cca.setOwner(getOwner());
          cca.setConnectionFigure(fec); 
          cca.setOriginalStartConnector(fec.start());
          // For an output line only the start moves to the new block, and the end stays on the
          // figure it already joins.
          cca.setStartConnector(fInsertedFigure.getOutputIfcFigure(fNewBlock.getOutConnector(i)).connectorAt(0,0));
          cca.setEndConnector(fec.end());
          cca.setOriginalEndConnector(fec.end());
          changeConnectionActions.add(cca);
        }
      }

      // remove old block
      DeleteFigureAction deleteAction = new DeleteFigureAction();
      deleteAction.setOwner(getOwner());
      deleteAction.setConstraint(fOldBlockFigure.getConstraint());

      // Clearing first stops a repeated prepareAction from stacking a second set of children.
      // Example: an old block with two in connectors holding one line each and one out connector
      // holding three lines yields 1 insert, 5 change and 1 delete child, 7 in all.
      children.removeAllElements();
	  children.add(insertAction);
      children.addAll(changeConnectionActions );
      children.add(deleteAction);

      return true;
    }

    return false;
  }

  public void setNewBlock(Block block) {
    fNewBlock = block;
  }

  public void setOldBlockFigure(BlockFigure figure) {
    fOldBlockFigure = figure;
  }
}
