/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.event.MouseEvent;

/**
 * Applies an action to the figure the mouse is pressed on.
 */
public abstract class ActionTool extends AbstractTool {

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		Figure target = view.drawing().findFigure(x, y);
		// Unlike the framework's action tool, which adds the figure to the view's selection before
		// the action, this stub only runs the action.
		if (target != null) {
			action(target, view);
		}
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		if (view.editor() != null) {
			view.editor().toolDone();
		}
	}

	public abstract void action(Figure figure, DrawingView view);
}
