/*
 * Routes mouse input on a drawing view. A double click on a block figure runs the
 * edit-block-properties action through the editor's action manager. A single press picks a
 * tracker, which then receives the rest of the press, drag and release sequence. The tracker is
 * chosen from the handle or figure under the pointer, or is an area-selection tracker when neither
 * is there, and it is held in fInteractor until release. A release that is a popup trigger shows a
 * menu whose items pass a keyword to doit.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SelectionTool extends AbstractTool {

	/**
	 * Tracker for the current gesture. It is null between gestures, and while it is non-null,
	 * further presses are ignored until mouseUp clears it.
	 */
	private MouseTracker	fInteractor = null;



	protected JPopupMenu createPopupMenu() {

		JPopupMenu popup = new JPopupMenu();
		JMenuItem mi = new JMenuItem("New");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SelectionTool.this.doit("new");
			}
		});
		popup.add(mi);
		popup.addSeparator();
		mi = new JMenuItem("Open...");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SelectionTool.this.doit("open");
			}
		});
		popup.add(mi);
		mi = new JMenuItem("Save As...");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SelectionTool.this.doit("save");
			}
		});
		popup.add(mi);
		return popup;
	}

	void doit(final String text) {
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {

		// A double click returns here without freezing the view or choosing a tracker, so the
		// matching mouseUp has nothing to forward to.
		if (e.getClickCount() >= 2) {
			Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			if (figure instanceof BlockFigure) {
				BlockFigure blockFigure = (BlockFigure) figure;
				Vector parameters = new Vector();
				Block block = blockFigure.getBlock();
				Parameter par = block.getParameter();
				if (par != null) {
					parameters.addElement(block.getParameter());
				}
				String oldComment = null;
				CommentParameter comPar = blockFigure.getCommentParameter();
				if (comPar != null) {
					parameters.addElement(comPar);
					oldComment = comPar.getText();
				}
				// Assumes the view's editor is a LogoComfort; any other editor makes this cast
				// throw.
				LogoComfort logoComfort = (LogoComfort) view.editor();
				LogoAction editBlockPropertiesAction = logoComfort.getActionFactory().getAction("EditBlockPropertiesAction"); 
				logoComfort.getActionManager().invokeAction(editBlockPropertiesAction);
			}
			return;
		}

		if (fInteractor != null)
			return;
		// Paired with unfreezeView in mouseUp, which runs on every release.
		view.freezeView();
		// Handles are checked before figures, so a press on a handle goes to that handle instead
		// of dragging the figure beneath it.
		Handle handle = view.findHandle(e.getX(), e.getY());
		if (handle != null) {
			fInteractor = new HandleTracker(handle);
		} else {
			Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			if (figure != null) {
				fInteractor = new DragTracker(figure);
			} else {
				// With Control held, the existing selection is kept rather than cleared before the
				// area selection starts.
				if (!e.isControlDown()) {
					view.clearSelection();
				}
				fInteractor = new SelectAreaTracker();
			}
		}
		// Forward the press so the new tracker records its starting state before any drag arrives.
		fInteractor.mouseDown(e, x, y, view);
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		if (fInteractor != null)
			fInteractor.mouseDrag(e, x, y, view);

	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		view.unfreezeView();

		if (fInteractor != null)
			fInteractor.mouseUp(e, x, y, view);
		// Cleared after every release so the next press chooses a fresh tracker.
		fInteractor = null;

		if (e.isPopupTrigger()) {
			JPopupMenu popup = createPopupMenu();
			Container cont = ((Container) (e.getComponent()));
			popup.show(cont, x, y);
			Container	viewContainer = ((Container) view);
		}
	}
}
