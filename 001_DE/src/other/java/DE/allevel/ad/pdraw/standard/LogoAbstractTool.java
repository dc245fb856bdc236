package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractTool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.pdraw.action.EditBlockPropertiesAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;

/**
 * Base class providing functionality hooks for tool states.
 */

public class LogoAbstractTool extends AbstractTool {

	/**
	 * Tools can handle an event to process a double click. Returns true if the
	 * click count is at least two (double click, triple click and so on).
	 * A double click on a block figure opens the block properties.
	 */
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
		// Any click count of two or more is reported as handled, so a triple click is also
		// consumed even though it opens nothing.
		boolean retValue = false;
		if (e.getClickCount() >= 2) {
			retValue = true;
		}

		// Only an exact double click opens the properties.
		if (e.getClickCount() == 2) {
			Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			// With Ctrl held, or on anything other than a block, nothing is opened.
			if (!e.isControlDown() && figure instanceof BlockFigure) {
				// at the moment only single selection make sense for properties
				// dialogs
				BlockFigure bF = (BlockFigure) figure;
				view.clearSelection();
				view.addToSelection(figure);

				// The casts fail with ClassCastException unless the editor is an Editor and the
				// factory returns an EditBlockPropertiesAction.
				ActionManager actionManager = ((Editor)view.editor()).getActionManager();
		    	EditBlockPropertiesAction editBlockPropertiesAction = (EditBlockPropertiesAction) actionManager.getActionFactory().getAction("EditBlockPropertiesAction");
		    	actionManager.invokeAction(editBlockPropertiesAction);

			}
		}
		return retValue;
	}

	void doit(String text) {
		return;
	}

	/**
	 * These hooks do nothing here; subclasses override them for right clicks and drag-and-drop.
	 */
	public void handleRightMouse(MouseEvent e, DrawingView view) {
		return;
	}

	public void drop(DropTargetDropEvent dropTargetDropEvent, LogoDrawingView logoDrawingView) {
		return;
	}

	public void dragEnter(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView logoDrawingView) {
		return;
	}

	/**
	 * By default no drag-and-drop is accepted.
	 */
	public boolean acceptDragAndDrop(DropTargetDragEvent dropTargetDragEvent) {
	    return false;
    }

	public void dragOver(DropTargetDragEvent dropTargetDragEvent, LogoDrawingView logoDrawingView) {
    }

	public void dragExit(DropTargetEvent dropTargetEvent, LogoDrawingView logoDrawingView) {
    }

}
