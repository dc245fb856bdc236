package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.Command;

import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.util.SortedXDirectionEnumerator;

import java.util.Vector;

/**
 * Abstract command to cut or copy a figure selection to the clipboard.
 */

abstract class FigureTransferCommand extends Command {

	/**
	 * The view whose selection is copied, deleted or extended with inserted figures.
	 */
	protected DrawingView fView; 
	
	/**
	 * 
	 * @param name Undo-aware name
	 * @param view
	 */
	protected FigureTransferCommand(String name, DrawingView view) {
		super(name); 
		fView = view;
	}

	/**
	 * Copy the selected Figures to the clipboard.
	 */
	protected void copySelection() {
		FigureSelection selection = fView.getFigureSelection();
		Clipboard.getClipboard().setContents(selection);
	}

	/**
	 * Delete selected Figures.
	 */
	protected void deleteSelection() {
		Figure f;
		Vector deletionFigures = new Vector();
		FigureEnumeration selected = fView.selectionElements();
		// get figures in selection
		while (selected.hasMoreElements()) {
			f = selected.nextFigure();
			deletionFigures.addElement(f);
		}
		// delete figures in selection 
		selected = fView.selectionElements();
		while (selected.hasMoreElements()) {
			fView.drawing().remove(selected.nextFigure());
		}
		// The selection is emptied so it no longer refers to removed figures.
		fView.clearSelection();
	}

	/**
	 * Insert Figures of the Vector into the Drawing
	 * @param figures
	 * @param dx
	 * @param dy
	 */
	protected void insertFigures(Vector figures, int dx, int dy) {
		// A comment is held back only when its block is in the same vector. A comment inserted
		// without its block is still moved.
		Vector dontMoveVector = new Vector();
		int size = figures.size();
		//es dürfen keine einzelnen Kommentare, die zu Blöcken gehören bewegt werden.
		for(int i = 0; i < size; i++){
			if(figures.elementAt(i) instanceof BlockFigure){
				CommentTextFigure commentFigure = ((BlockFigure) figures.elementAt(i)).getCommentFigure();
				if(commentFigure != null && figures.contains(commentFigure)){
					dontMoveVector.addElement(commentFigure);
				}
			}
		}
		Figure figure;
		// Figures are visited in x order. Because dx>0 is passed as the direction flag, the sign
		// of the offset decides the order.
		FigureEnumeration sorted = new SortedXDirectionEnumerator(figures, dx>0);
		while (sorted.hasMoreElements()) {
			figure = sorted.nextFigure();
			if(!dontMoveVector.contains(figure)){
				figure.moveBy(dx, dy);
			}
			// The figure returned by add, not the one passed in, is the one selected.
			figure = fView.add(figure);
			fView.addToSelection(figure); 
		}
	}
}
