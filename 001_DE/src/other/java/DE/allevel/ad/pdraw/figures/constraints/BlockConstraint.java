/*
 * Ties a block figure to the wiring diagram behind it. Inserting adds the figure to the drawing
 * and the block to the diagram, reapplies the block's parameter text and lets an existing comment
 * reappear. Deleting removes both again and detaches the comment listeners.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class BlockConstraint extends MultiHeadConstraint {

	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public BlockConstraint()
	{
	}
	
	
	public BlockConstraint(Figure f)
	{
		super(f);
	}

	public void doDelete() {
		super.doDelete();
		if (getDrawing() != null) {
			getDrawing().remove(figure);
			Block block = ((BlockFigure)getFigure()).getBlock();
			((LogoDrawing)getDrawing()).getWiringDiagram().deleteBlock(block);
			CommentManager commentManager = ((LogoDrawing)getDrawing()).getCommentManager();
			boolean contained = commentManager.containsCommentedForBlock(block);
			// A block that has a comment and is a contact, coil, high or low block keeps its
			// comment listeners and only drops the block figure and its comment figure from the
			// comment parameter; every other block loses all comment listeners.
			if( !contained || !( block instanceof ContactBlock ||
						block instanceof CoilBlock ||
						block instanceof HighBlock ||
							block instanceof LowBlock ) ) 
								commentManager.removeCommentListeners(((BlockFigure)getFigure()).getBlock());
			else {		
				CommentParameter param = commentManager.getCommentParameter(block);
				param.removeParameterSetListener((BlockFigure)getFigure());
				param.removeParameterSetListener(((BlockFigure)getFigure()).getCommentFigure());
			}
		}
	}

	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		drawing.add(figure);
	
		BlockFigure blockFigure = (BlockFigure)getFigure();
		Block block = blockFigure.getBlock();
		
		// The parameter text is pushed into the figure only when the diagram accepted the block,
		// that is, when insert returned a non-null result.
		boolean connect = ((LogoDrawing)drawing).getWiringDiagram().insert(block) != null;
		
		if(connect && block.getParameter() != null )
		{
			blockFigure.parameterSet(block.getParameter(), block.getParameter().getParameterText());
		}
		
		CommentTextFigure commentFigur = blockFigure.getCommentFigure();
		
		// Lets a comment with non-empty text come back into the drawing together with its block.
		if(commentFigur != null && commentFigur.getConstraint() != null)
			((CommentConstraint)commentFigur.getConstraint()).updateStatus();
	}
	
	public void doMove(Dimension movementVector) {
		figure.moveBy(movementVector.width, movementVector.height);
	}

	public void getFigures(Vector figures){
		figures.add(getFigure());
	}

	public void undoDelete() {
		if (!deleted)
			return;
		super.undoDelete();
		
		insert(getDrawing());
		
		((BlockFigure)figure).getCommentParameter().addParameterSetListener((BlockFigure)figure);
		informNeighboursFromRestore();
	}

	private void writeObject(ObjectOutputStream oos)
    throws IOException
    {
		// Prints the constraint on each serialization, then writes its fields the default way.
		System.out.println(this);
        oos.defaultWriteObject();
    }
	
}
