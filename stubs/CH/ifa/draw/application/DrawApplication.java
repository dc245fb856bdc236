/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.application;

import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawing;
import CH.ifa.draw.standard.StandardDrawingView;
import CH.ifa.draw.util.Iconkit;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.pdraw.action.ToolSelectionAction;

import java.awt.Dimension;

import javax.swing.JToolBar;

/**
 * Base of the editors: holds the drawing, the view that shows it and the current tool.
 */
public class DrawApplication implements DrawingEditor {

	/**
	 * The size a new drawing view starts with.
	 */
	private static final Dimension DRAWING_VIEW_SIZE = new Dimension(800, 600);

	protected Tool fTool;

	/**
	 * The action that selected the current tool.
	 */
	protected ToolSelectionAction fToolAction;

	protected StandardDrawing fDrawing;

	protected StandardDrawingView fView;

	/**
	 * A view shown instead of the editor's own view, or null.
	 */
	protected StandardDrawingView fActiveView;

	/**
	 * Creates the icon kit the tool buttons need, unless one exists.
	 */
	public DrawApplication() {
		if (Iconkit.instance() == null) {
			new Iconkit();
		}
	}

	/**
	 * Opens the editor; subclasses build their parts here.
	 */
	protected void open() {
	}

	/**
	 * Adds the tools to the palette; the editor has none of its own.
	 */
	protected void createTools(JToolBar palette) {
	}

	protected StandardDrawing createDrawing() {
		return new StandardDrawing();
	}

	protected StandardDrawingView createDrawingView() {
		Dimension d = getDrawingViewSize();
		return new StandardDrawingView(this, d.width, d.height);
	}

	protected Dimension getDrawingViewSize() {
		return new Dimension(DRAWING_VIEW_SIZE);
	}

	/**
	 * Makes a new drawing and shows it in the view.
	 */
	public void initDrawing() {
		setDrawing(createDrawing());
	}

	public void setDrawing(StandardDrawing drawing) {
		fDrawing = drawing;
		if (fView != null) {
			fView.setDrawing(drawing);
		}
	}

	public StandardDrawing drawing() {
		return fDrawing;
	}

	public StandardDrawingView view() {
		return fView;
	}

	public Tool tool() {
		return fTool;
	}

	/**
	 * The editor shows nothing that depends on the selection.
	 */
	public void selectionChanged(DrawingView view) {
	}

	/**
	 * The tool is done, so the view repairs what it changed.
	 */
	public void toolDone() {
		// In JHotDraw the editor switches back to its default selection tool here; this stub keeps
		// the current tool and only has the view repair its damage.
		if (fView != null) {
			fView.checkDamage();
		}
	}

	/**
	 * Ends the program, as the application decides.
	 */
	public void exit() {
		Application.getInstance().exit();
	}
}
