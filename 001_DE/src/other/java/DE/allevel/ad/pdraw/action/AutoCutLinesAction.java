package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.AutoCutLinesPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * AutoCutLinesAction.
 */
public class AutoCutLinesAction extends UndoableAction {

	// the constraints of all the cutted connections
	protected Vector fCuttedConnectionConstraints;

	// the connections will only be cutted, when it is longer than this
	protected int fCutLimit = 300;

	// should lines be cutted, when they are very long?
	protected boolean fCutLongLines;

	// should lines be cutted, when they intersect a BlockFigure?
	protected boolean fCutLinesIntersectingBlocks;

	// the drawing
	protected LogoDrawing fLogoDrawing;

	/**
	 * Constructor.
	 */
	public AutoCutLinesAction() {
		super();
		putValue("Name", "edit.autoCutLines");
		putValue("textKey", "edit.autoCutLines");
		putValue("ShortDescription", Language.getStringNoTilde("edit.autoCutLines", "edit.autoCutLines"));

	}

	/**
	 * Method determinLinesAndSplit().
	 */
	public void determinLinesAndSplit(LogoDrawing logoDrawing, DrawingView view) {
		// The settings are read again on every run, so property changes apply to the next cut.
		// When a property is absent, both checks default to on and the limit defaults to 300.
		LogoProperties logoProperties = LogoProperties.instance();

		fCutLinesIntersectingBlocks = logoProperties.getBooleanProperty("autoCutLines.cutLinesIntersectingBlocks", true);
		fCutLongLines = logoProperties.getBooleanProperty("autoCutLines.cutLongLines", true);
		fCutLimit = logoProperties.getIntProperty("autoCutLines.cutLimit", 300);

		// A fresh list on each run keeps doIt and undoIt from replaying cuts recorded by an
		// earlier run.
		fCuttedConnectionConstraints = new Vector();

		ConnectionSplitter splitter = new AdvancedConnectionSplitter();

		// The loop walks a clone of the figure list because each cut deletes a connection and
		// inserts new figures into the drawing while the loop is still running.
		Enumeration figures = ((Vector) logoDrawing.getFigures().clone()).elements();

		Figure figure = null;
		while (figures.hasMoreElements()) {

			figure = (Figure) figures.nextElement();
			if (figure instanceof FixedElbowConnection) {
				FixedElbowConnection fec = (FixedElbowConnection) figure;
				// Connections that are already cut are skipped. The length test runs before the
				// block test, which scans every figure in the drawing.
				if (!isAlreadySplitted(fec) && (isTooLong(fec) || intersectesBlockFigures(logoDrawing, fec))) {
					// ok, we have to cut this connection
					// as we have figure enumeration
					// we have to splitt "calm" and destroy the directConnection
					// insert the constraints directly after it has been splittet

					CuttedConnectionConstraint ccc = splitter.splittConnection(fec, view);
					// Each recorded constraint is what doIt replays and what undoIt reverts.
					fCuttedConnectionConstraints.add(ccc);
					ccc.getDirectConnection().delete();
					ccc.insert(logoDrawing);
				}
			}

		}
	}

	public boolean doIt() {
		DrawingView drawingView = getDrawingView();

		drawingView.clearSelection();

		// This replays each recorded cut: the direct connection is deleted and the cut constraint
		// is inserted into the view's drawing.
		Enumeration e = fCuttedConnectionConstraints.elements();

		CuttedConnectionConstraint ccc = null;
		while (e.hasMoreElements()) {
			// delete and insert all the direct connections
			ccc = (CuttedConnectionConstraint) e.nextElement();
			ccc.getDirectConnection().delete();
			ccc.insert(drawingView.drawing());
		}

		super.doIt();

		return true;
	}

	/**
	 * Method intersectesBlockFigures().
	 */
	private boolean intersectesBlockFigures(Drawing drawing, FixedElbowConnection fec) {
		if (!fCutLinesIntersectingBlocks) {
			return false;
		}
		// precondition is that we have a fixed elbow connection

		FigureEnumeration figures = drawing.figures();

		Figure f = null;
		while (figures.hasMoreElements()) {
			f = figures.nextFigure();
			if (f instanceof BlockFigure) {
				// we have to check, wether the figure intersects this
				// connection
				Rectangle blockFigureDisplayBox = (Rectangle) ((BlockFigure) f).getImageFigure().displayBox().clone();
				// shrink by some pixels
				blockFigureDisplayBox.grow(-3, 0);
				// Only the horizontal extent of a copy of the box changes. For example, x=10, w=40
				// becomes x=15, w=34, so the left edge moves in by 5 and the right edge by 1.
				blockFigureDisplayBox.translate(2, 0);
				if (fec.intersectsRectangle(blockFigureDisplayBox)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Method isAlreadySplitted().
	 */
	private boolean isAlreadySplitted(FixedElbowConnection fec) {
		// A connection whose top-level constraint is a CuttedConnectionConstraint has already been
		// cut.
		return fec.getConstraint().getTopLevelConstraint() instanceof CuttedConnectionConstraint;
	}

	/**
	 * Method isTooLong().
	 */
	private boolean isTooLong(FixedElbowConnection fec) {
		if (!fCutLongLines) {
			return false;
		}
		// This is the straight start-to-end distance, not the routed length. The test is strict:
		// (0,0) to (240,180) measures exactly 300 and is not cut at the default limit.
		boolean tooLong = Math.sqrt(Math.pow(fec.endPoint().x - fec.startPoint().x, 2) + Math.pow(fec.endPoint().y - fec.startPoint().y, 2)) > fCutLimit;
		return tooLong;
	}

	public boolean needsWaitCursor() {
		return false;
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.UndoableAction#prepareAction()
	 */
	public boolean prepareAction() {
		DrawingView view = getDrawingView();
		fLogoDrawing = (LogoDrawing) getDrawingView().drawing();

		AutoCutLinesPanel autoCutLinesPanel = new AutoCutLinesPanel();
		SplittedDlg dialog = SplittedDlg.create(((JFrame) getOwner().getWindow()), autoCutLinesPanel, 11);

		dialog.show();
		// 2: dialog was cancelled
		if (dialog.getControlPanel().getResult() == 2) {
			return false;
		}
		// The cuts are applied to the drawing here, before doIt runs.
		determinLinesAndSplit(fLogoDrawing, view);

		// Returns false when no connection qualified for cutting.
		return !fCuttedConnectionConstraints.isEmpty();
	}

	public String toString() {
		return super.toString() + " fCuttedConnectionConstraints: " + fCuttedConnectionConstraints;
	}

	public void undoIt() {

		getDrawingView().clearSelection();

		Enumeration e = fCuttedConnectionConstraints.elements();

		CuttedConnectionConstraint ccc = null;
		while (e.hasMoreElements()) {
			ccc = (CuttedConnectionConstraint) e.nextElement();
			// This reverses doIt in the opposite order: the cut constraint is removed first, then
			// the direct connection is restored.
			ccc.delete();
			ccc.getDirectConnection().undoDelete();
		}
		super.undoIt();

	}

}
