/*
 * Spaces the selected block figures horizontally with a gap chosen in a dialog, as one undoable
 * composite of MoveFigureAction children. prepareAction sorts the blocks by X position, then walks
 * them left to right, deriving each block's move from a running right edge. In a UDF view it also
 * widens the enclosing UDF box when the last block ends beyond it. Widths are rounded up to the
 * grid when grid attraction is on.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.RectangleFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.SpacePanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.FigureXPositionComparator;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * Horizontally distribute space. Distribute selected blocks so that the amount
 * of space between adjacent blocks is the same in each case.
 */
public class SpaceHorizontalAction extends CompositeUndoableAction {
	private static final long serialVersionUID = -2901642684059701718L;

	public SpaceHorizontalAction() {
		putValue(Action.NAME, "AlignSpaceAcross");
		putValue("textKey", "format.align.spaceacross");
		putValue(Action.SMALL_ICON, Global.getIcon("AlignDHorizontal.png"));
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde(
						"format.align.spaceacross",
						"Horizontally distribute space"));
		disabledContextVector = new Vector<>();
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	/**
	 * add a horizontal move of the figure by Dx to the child actions
	 */
	public void moveByX(Figure figure, int Dx) {
		// This only queues a horizontal move as a child action; the figure itself is not moved
		// here.
		MoveFigureAction moveAction = null;
		moveAction = new MoveFigureAction(true);
		moveAction.setOwner(getOwner());
		moveAction.setFigure(figure);
		moveAction.setMoveVector(new Dimension(Dx, 0));
		children.add(moveAction);
	}

	/**
	 * calculat the horizontally space between figures, execute moveByX
	 * and expand udfbox after that
	 * 
	 * @return super.prepareAction()
	 */
	public boolean prepareAction() {
		SpacePanel spacePanel = new SpacePanel();
		SplittedDlg dialog = SplittedDlg.create(null, spacePanel, 3);
		dialog.show();
		// Any control-panel result other than 1 aborts before the selection is read.
		if (dialog.getControlPanel().getResult() != 1) {
			return false;
		}
		DrawingView view = ((LogoComfort) getOwner()).view();
		Vector<BlockFigure> selectedBlockFigures = new Vector<BlockFigure>();
		Enumeration selectedFigures = view.selection().elements();
		Figure f = null;
		while (selectedFigures.hasMoreElements()) {
			f = (Figure) selectedFigures.nextElement();
			if (f instanceof BlockFigure) {
				selectedBlockFigures.add((BlockFigure) f);
			} 
		}
		// Without any block figure there is nothing to space, so false is returned before the
		// children are cleared.
		if (selectedBlockFigures.isEmpty()) {
			return false;
		}
		children.removeAllElements();
        Collections.sort(selectedBlockFigures, new FigureXPositionComparator());
		// lastX starts one gap to the left of the first block's image, so the first block gets a
		// zero move. Example: the image is at x 100 with a gap of 20. That gives lastX 80,
		// curSpace 20 and a move of 0.
		int lastX = selectedBlockFigures.elementAt(0).getImageFigure()
				.displayBox().x
				- spacePanel.getSpace();
		// lastX tracks positions after the moves, not the original ones. Continuing the example
		// with width 50 and the grid off, lastX becomes 150. A second image at x 200 gives
		// curSpace 50 and a move of -30, landing it at 170.
		for (int i = 0; i < selectedBlockFigures.size(); i++) {
			int curSpace = selectedBlockFigures.get(i).getImageFigure()
					.displayBox().x
					- lastX;
			moveByX(selectedBlockFigures.get(i), spacePanel.getSpace()
					- curSpace);
			lastX = lastX
					+ spacePanel.getSpace()
					+ getFigureWidthWithGridSupports(view,
							selectedBlockFigures.get(i));
		}
		if (view instanceof LogoDrawingViewUDF) {
			// maxX adds the last block figure's own display width, not its image width, to lastX.
			// The UDF box keeps its top-left corner and only grows to the right.
			int maxX = lastX
					+ selectedBlockFigures.lastElement().displayBox().width;
			RectangleFigure udfBox = ((LogoDrawingUDF) view.drawing())
					.getEditUDFFigure().getUDFBoxFigure();
			if (udfBox.displayBox().x + udfBox.displayBox().width < maxX) {
				// The UDF box is resized directly at this point rather than through a child
				// action.
				udfBox.displayBox(new Point(udfBox.displayBox().x, udfBox
						.displayBox().y), new Point(maxX, udfBox.displayBox().y
						+ udfBox.displayBox().height));
			}
		}
		return super.prepareAction();
	}

	private int getFigureWidthWithGridSupports(DrawingView view,
			BlockFigure figure) {
		// With grid attraction on, the width is rounded up to a multiple of the grid distance.
		// Example: width 45 and grid 10 give (45 + 9) / 10 * 10 = 50, while exact multiples stay
		// unchanged.
		if (((LogoDrawingView) view).getGridInfo().gridAttractionIsOn()) {
			int gridDistance = ((LogoDrawingView) view).getGridInfo().getDistance();
			return (figure.getImageFigure().displayBox().width
					+ gridDistance - 1)
					/ gridDistance * gridDistance;
		}
		return figure.getImageFigure().displayBox().width;
	}

}
