/*
 * Keeps a comment text figure on the drawing in step with its CommentParameter through delete,
 * restore, move and parent changes. When the figure carries a parameter, a delete saves the
 * parameter text in preText, blanks it and fires a set event, and a restore writes it back.
 * Without a parameter, the base class's neighbour notifications are used instead. The transient
 * fNoNeedRestore flag joins linkedObjectDeleted and linkedObjectRestored, so a comment that was
 * already deleted stays deleted when its parent comes back. updateStatus shows the figure again
 * once the parameter has text.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;

import java.awt.Dimension;

/**
 * 注释文字框的约束。
 * 
 * for comment
 */
public class CommentConstraint extends FigureConstraint {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	/*
	 * 恢复的时候需要知道该注释文字框的原始文字。
	 */
	transient private String preText = null ;
	/**
	 * Returns null when the figure is not a CommentTextFigure, and that null selects the
	 * base-class path in the methods below.
	 */
	private  CommentParameter getCommentParameter() {
		if (figure instanceof CommentTextFigure){
	       return ((CommentTextFigure)figure).getCommentParameter();
        }
		return null ;
	}

	/**
	 * 构造函数。
	 */
	public CommentConstraint() {
		super();
	}

	/**
	 * 构造函数。
	 * 
	 * @param newFigure
	 */
	public CommentConstraint(Figure newFigure) {
		super(newFigure);
	}

	/**
	 * 删除图元，并从画板中移走。
	 */
	public void doDelete() {
		super.doDelete();
		if (getDrawing() != null)
		   getDrawing().remove(figure);
	}

	protected void informNeighboursFromDelete() {
		CommentParameter par = getCommentParameter();
		if (par != null) {
			// The text is saved before blanking so informNeighboursFromRestore can put it back;
			// preText is transient, so it does not survive serialization.
			preText = par.getText();
			par.setText("");
			par.fireParameterSetEvent();
		}else 
		   super.informNeighboursFromDelete();
	}

	protected void informNeighboursFromRestore() {
		// A restore with no saved text, such as one after deserialization, restores empty text
		// rather than null.
		if (preText == null) {
			preText = "";
		}
		CommentParameter par = getCommentParameter();
		if (par != null) {
			// Both the parameter and the figure get the saved text, so the model and the drawn box
			// match again.
			par.setText(preText);
			par.fireParameterSetEvent();
			((TextFigure)figure).setText(preText);
		}else 
		  super.informNeighboursFromRestore();
	}

	/**
	 * 图元插入相关处理，并把图元加入画板。
	 */

	public void doInsert(Drawing newDrawing) {
		super.doInsert(newDrawing);
		newDrawing.add(figure);
	}

	/**
	 * 移动图元。
	 * @param moveVector
	 */
	public synchronized void doMove(Dimension moveVector) {
		figure.moveBy(moveVector.width, moveVector.height);
	}

	/*
	 * 父亲删除后，本注释可以一起删除，但是不能一起恢复，需要谨慎对待。
	 */
	transient private boolean fNoNeedRestore = false ;
	
	void linkedObjectDeleted(FigureConstraint neighbour) {
		if (getCommentParameter() != null) {
			// The comment was deleted before its parent was, so it is marked to stay deleted when
			// the parent is restored.
			if (deleted) {
				fNoNeedRestore = true ;
				return ;
			}
			deleted = true;
			inDrawing = false;
			if (getDrawing() != null)
			   getDrawing().remove(figure);
		} else {
			super.linkedObjectDeleted(neighbour);
			if (figure instanceof CommentTextFigure && getDrawing() != null) 
				getDrawing().remove(figure);
		}
	}

	/**
	 * 父亲被恢复，孩子需要根据自己的状态被恢复。
	 */
	void linkedObjectRestored(FigureConstraint neighbour) {
		if (getCommentParameter() != null) {
			if (! deleted)
			   return ;
			// The flag is used once; it skips this restore and is then cleared.
			if (fNoNeedRestore) {
				fNoNeedRestore = false ;
				return ;
			}
		    deleted = false;
		    inDrawing = true;
		    if (getDrawing() != null)
	  		   getDrawing().add(figure);
		}else 
		   super.linkedObjectRestored(neighbour);
	}
	/**
	 * 注释参数有文字时，把注释框重新显示到画板上。
	 */
	public void updateStatus() {
		if (getDrawing() == null)
		   return ;
		CommentParameter par = getCommentParameter();
		// Only non-empty text shows the box again; clearing fNoNeedRestore keeps a stale flag from
		// swallowing a later parent restore.
		if (par != null && par.getText() != null && par.getText().length() > 0) {
			fNoNeedRestore = false ;
			deleted = false;
			inDrawing = true;
			((TextFigure)figure).setText(par.getText());
			getDrawing().add(figure);
		}
	}
	/**
	 * 父亲移动的时候，可能造成注释框的图形坐标发生变化但是偏移量不变。
	 * 所以这里需要专门处理偏移量保持不变的事宜。
	 */
	public void linkedObjectMoved(FigureConstraint neighbour,
			Dimension moveVector) {
		 CommentTextFigure commentFigure = getFigure() instanceof CommentTextFigure ? (CommentTextFigure)getFigure() : null;
		 Dimension offset = null ;
		 if (commentFigure != null && commentFigure.getOffsetLocator() != null) {
			 // The offset is read before move and written back after it, because moving can change
			 // the figure's coordinates while its offset from the parent must stay the same.
			 offset = commentFigure.getOffsetLocator().getOffset();
		 }
		 move(moveVector);
		 if (offset != null) {
		     commentFigure.getOffsetLocator().setOffset(offset.width, offset.height);
		 }
	}

	/**
	 * 恢复图元。
	 */
	public void undoDelete() {
		if (! deleted)
		   return ;
		// The constraint is put back into its current drawing, the base undo runs, and then the
		// saved comment text is restored.
		insert(getDrawing());
		super.undoDelete();
		informNeighboursFromRestore();
	}

}
