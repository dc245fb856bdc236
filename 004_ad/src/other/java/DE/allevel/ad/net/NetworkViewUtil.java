/*
 * Works out which device figures must be pushed right when a set of figures is moved, so that
 * moved figures do not land on others in the same row. The moved figures are first grouped into
 * rows. Each row's target area is then tested against the drawing, and every hit is shifted past
 * that area, which can push further figures in turn. A shared list of handled figures keeps any
 * figure from being pushed twice.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkViewUtil {

	/**
	 * Maps each group of figures to push onto its translation, and every returned height is 0. The
	 * moved figures are added to the checked list first, so they are never reported themselves.
	 */
	public static Map<List<DeviceFigure>, Dimension> getImpactDeviceFigures(
			DrawingView view, List fFiguresToMove, Dimension fTranslation) {
		Map<List<DeviceFigure>, Dimension> impactFigures = new HashMap<List<DeviceFigure>, Dimension>();
		List<DeviceFigure> checkedDeviceFigureList = new ArrayList<DeviceFigure>();
		List<List<DeviceFigure>> originaFigureListToMoveInRows = getDeviceFiguresInRows(
				fFiguresToMove, checkedDeviceFigureList);
		Iterator<List<DeviceFigure>> it = originaFigureListToMoveInRows
				.iterator();
		while (it.hasNext()) {
			List<DeviceFigure> figureList = it.next();
			Rectangle targetRectangleToMoveInRow = getTargetRectangleToMove(
					figureList, fTranslation);
			impactFigures.putAll(getImpactDeviceFiguresInRow(figureList,
					checkedDeviceFigureList, view, targetRectangleToMoveInRow));
		}
		return impactFigures;
	}

	/**
	 * Collects the device figures that are not excluded, overlap the target and share its row
	 * band. Example: a target at x=300 with width 160 and a hit at x=400 with width 160 give a
	 * union spanning 300 to 560, so the shift is 560-400+70=230 and the hit moves to x=630. The
	 * hits are then excluded and their shifted area is checked recursively, pushing a chain of
	 * neighbours.
	 */
	private static Map<List<DeviceFigure>, Dimension> getImpactDeviceFiguresInRow(
			List<DeviceFigure> figureList,
			List<DeviceFigure> excludeList,
			DrawingView view,
			Rectangle targetRectangleToMoveInRow) {

		Map<List<DeviceFigure>, Dimension> impactFigures = new HashMap<List<DeviceFigure>, Dimension>();
		List<DeviceFigure> additionFigureList = null;
		FigureEnumeration fe = view.drawing().figures();
		while (fe.hasMoreElements()) {
			Figure f = fe.nextFigure();
			if ((f instanceof DeviceFigure) && !excludeList.contains(f)
					&& targetRectangleToMoveInRow.intersects(f.displayBox())
					&& isInSameRow(targetRectangleToMoveInRow, f.displayBox())) {
				if (null == additionFigureList) {
					additionFigureList = new ArrayList<DeviceFigure>();
				}
				additionFigureList.add((DeviceFigure) f);
			}
		}
		if (null != additionFigureList) {
			Rectangle figuresArea = getRectangleAreaForFigures(additionFigureList);
			// Widens the caller's rectangle to the union, so the shift is measured from the
			// rightmost edge of both areas.
			targetRectangleToMoveInRow.add(figuresArea);
			Dimension translation = new Dimension(targetRectangleToMoveInRow.x
					+ targetRectangleToMoveInRow.width - figuresArea.x
					+ NetworkViewConstants.DEVICE_FIGURE_HORIZON_GAP, 0);
			impactFigures.put(additionFigureList, translation);
			excludeList.addAll(additionFigureList);

			figuresArea.translate(translation.width, 0);
			impactFigures.putAll(getImpactDeviceFiguresInRow(
					additionFigureList, excludeList, view, figuresArea));
		}
		return impactFigures;
	}

	private static Rectangle getRectangleAreaForFigures(
			List<? extends Figure> figureList) {
		Rectangle area = null;
		Iterator<? extends Figure> it = figureList.iterator();
		while (it.hasNext()) {
			Figure figure = it.next();
			if (area == null) {
				// Works on a clone so the unions below change only this new rectangle; an empty
				// list yields null.
				area = (Rectangle) figure.displayBox().clone();
			}
			area.add(figure.displayBox());
		}
		return area;
	}

	private static Rectangle getTargetRectangleToMove(
			List<DeviceFigure> figureList, Dimension fTranslation) {
		Rectangle targetArea = getRectangleAreaForFigures(figureList);
		targetArea.translate(fTranslation.width, fTranslation.height);
		return targetArea;
	}

	private static boolean isInSameRow(Rectangle source, Rectangle target) {
		// Rows are bands 90+85=175 pixels high: y=100 and y=170 both fall in band 0, but y=180
		// falls in band 1.
		int hight = NetworkViewConstants.DEVICE_FIGURE_HEIGHT
				+ NetworkViewConstants.DEVICE_FIGURE_VERTICAL_GAP;
		return source.y / hight == target.y / hight;
	}

	private static List<List<DeviceFigure>> getDeviceFiguresInRows(
			List<? extends Figure> originalFigureList,
			List<DeviceFigure> checkedDeviceFigureList) {
		Figure originalFigure;
		DeviceFigure deviceFigure;
		Iterator<? extends Figure> originalFigureListIterator = originalFigureList
				.iterator();
		List<List<DeviceFigure>> figureListInRows = new ArrayList<List<DeviceFigure>>();
		Iterator<List<DeviceFigure>> figureListInRowsIterator;
		while (originalFigureListIterator.hasNext()) {
			originalFigure = originalFigureListIterator.next();
			if (originalFigure instanceof DeviceFigure) {
				deviceFigure = (DeviceFigure) originalFigure;
				boolean added = false;

				// Each row list is tied to the band of its first figure, and a new list is made
				// only when no band matches, so each figure joins exactly one row.
				figureListInRowsIterator = figureListInRows.iterator();
				while (figureListInRowsIterator.hasNext()) {
					List<DeviceFigure> figureList = figureListInRowsIterator
							.next();
					Iterator figureIterator = figureList.iterator();
					//should at least has one DeviceFigure stored
					if (figureIterator.hasNext()) {
						DeviceFigure figureInRow = (DeviceFigure) figureIterator
								.next();
						if (isInSameRow(figureInRow.displayBox(), deviceFigure
								.displayBox())) {
							figureList.add(deviceFigure);
							added = true;
						}
					}
				}
				if (!added) {
					List<DeviceFigure> list = new ArrayList<DeviceFigure>();
					list.add(deviceFigure);
					added = true;
					figureListInRows.add(list);
				}
				checkedDeviceFigureList.add(deviceFigure);
			}

		}
		return figureListInRows;
	}

}
