/*
 * Keeps a comment text figure in step with its block's comment parameter. Deleting the comment
 * blanks the parameter text and keeps the old text in preText. Restoring writes that text back
 * into the parameter and the figure. When the block is deleted or restored, the linked callbacks
 * remove or re-add the comment figure, unless the comment had already been deleted on its own.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;

import java.awt.Dimension;

public class CommentConstraint extends FigureConstraint {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	protected BlockConstraint blockConstraint;

	/**
	 * Transient, so after deserialization it is null and a restore writes an empty text.
	 */
	private transient String preText = null;

	/**
	 * Set when the linked block is deleted while this comment is already deleted; the next restore
	 * of the block then leaves the comment deleted and clears the flag.
	 */
	private transient boolean fNoNeedRestore = false;

	public CommentConstraint()
	{
	}
	
	public CommentConstraint(Figure f) {
		super(f);
	}

	protected void addLink(FigureConstraint constraint) {

		// Does not call the inherited addLink; it keeps the block constraint itself for later
		// lookup of the comment parameter.
		if (constraint instanceof BlockConstraint)
			blockConstraint = (BlockConstraint) constraint;
		linkedObjects.add(constraint);
	}

	public void doDelete() {
		super.doDelete();
		if (getDrawing() != null)
			getDrawing().remove(figure);
	}

	protected void informNeighboursFromDelete() {
		if (blockConstraint != null){
			CommentParameter par = 	((BlockFigure)blockConstraint.getFigure()).getCommentParameter();
			preText = par.getText();
			// Clearing the text and firing the event lets the parameter's listeners see that the
			// comment was removed.
			par.setText("");
			par.fireParameterSetEvent();
		}
	}

	protected void informNeighboursFromRestore() {
		if(preText == null)
			preText = "";
		if (blockConstraint != null) {						
			CommentParameter par = 	((BlockFigure)blockConstraint.getFigure()).getCommentParameter();
			par.setText(preText);
			par.fireParameterSetEvent();
			((TextFigure)figure).setText(preText);
		}
	}
	
	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		drawing.add(figure);
	}
	public synchronized void doMove(Dimension movementVector) {
		figure.moveBy(movementVector.width, movementVector.height);
	}

	void linkedObjectDeleted(FigureConstraint fc) {
		if (deleted) {
			fNoNeedRestore = true;
			return;
		}

		deleted = true;
		inDrawing = false;
		if (getDrawing() != null)
			getDrawing().remove(figure);
	}

	// the linked object has been restored
	void linkedObjectRestored(FigureConstraint fc) {
		if (!deleted)
			return;
		if (fNoNeedRestore ) {
			fNoNeedRestore = false;
			return;
		}
		deleted = false;
		inDrawing = true;
		if (getDrawing() != null)
			getDrawing().add(figure);					
	}

	public void updateStatus() {
		if(getDrawing() == null)
			return;
		// Assumes a block constraint is linked. Only non-empty text shows the comment again,
		// resetting all deletion flags.
		CommentParameter par = ((BlockFigure) blockConstraint.getFigure())
				.getCommentParameter();
		if (par.getText() != null && par.getText().length() > 0) {
			fNoNeedRestore = false;
			deleted = false;
			inDrawing = true;
			((TextFigure)figure).setText(par.getText());
			getDrawing().add(figure);
		}
	}
	
	public void linkedObjectMoved(FigureConstraint fc, Dimension newPosition) {
		CommentTextFigure commentFigure = (CommentTextFigure)getFigure();
		Dimension offset  = null;
		// The offset is saved before move and set back after it, so the comment keeps its place
		// relative to the block.
		if(commentFigure != null && commentFigure.getOffsetLocator() != null)
			offset = commentFigure.getOffsetLocator().getOffset();
		move(newPosition);
		if(offset != null)
			commentFigure.getOffsetLocator().setOffset(offset.width, offset.height);
	}

	public void undoDelete() {
		if (!deleted)
			return;
	
				
		// Re-inserts before the inherited undo runs, then puts the saved text back.
		insert(getDrawing());
		
		super.undoDelete();
		informNeighboursFromRestore();
	}
}
