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

/**
 * Util class which assists to correct the occupied space of network view.
 */
public class NetworkViewUtil {
	/**
	 * Retrieve a map which containing the key as a list of figures which are
	 * moved because of this translation. And their values are the
	 * translations by which they have to be moved.
	 * 
	 * This is a very drawing view depedent utility method. As the fact, that to
	 * get all figures we still need a drawing view to find them.
	 */
	public static Map<List<DeviceFigure>, Dimension> getImpactDeviceFigures(
			DrawingView view, List fFiguresToMove, Dimension fTranslation) {
		// The result maps each list of pushed figures to its shift. The figures being moved are
		// not keys, because getDeviceFiguresInRows puts them into the checked list first.
		Map<List<DeviceFigure>, Dimension> impactFigures = new HashMap<List<DeviceFigure>, Dimension>();
		List<DeviceFigure> checkedDeviceFigureList = new ArrayList();
		List<List<DeviceFigure>> originaFigureListToMoveInRows = NetworkViewUtil
				.getDeviceFiguresInRows(fFiguresToMove,
						checkedDeviceFigureList);
		// Rows are handled one after another and share the checked list, so a figure pushed by one
		// row is not pushed again by a later row.
		for (List<DeviceFigure> figureList : originaFigureListToMoveInRows) {
			Rectangle targetRectangleToMoveInRow = NetworkViewUtil
					.getTargetRectangleToMove(figureList, fTranslation);
			impactFigures.putAll(getImpactDeviceFiguresInRow(figureList,
					checkedDeviceFigureList, view,
					targetRectangleToMoveInRow));
		}
		return impactFigures;
	}

	/*
	 * Collects the device figures of the same row overlapped by the target
	 * area, shifts them to the right and continues recursively with them.
	 */
	private static Map<List<DeviceFigure>, Dimension> getImpactDeviceFiguresInRow(
			List<DeviceFigure> figureList, List<DeviceFigure> excludeList,
			DrawingView view, Rectangle targetRectangleToMoveInRow) {
		Map<List<DeviceFigure>, Dimension> impactFigures = new HashMap<List<DeviceFigure>, Dimension>();
		List<DeviceFigure> additionFigureList = null;
		FigureEnumeration fe = view.drawing().figures();
		while (fe.hasMoreElements()) {
			Figure f = fe.nextFigure();
			// A figure counts only if it is a device, is not already handled, overlaps the target
			// and lies in the target's row band.
			if ((f instanceof DeviceFigure) && (!excludeList.contains(f))
					&& (targetRectangleToMoveInRow.intersects(f.displayBox()))) {
				if (NetworkViewUtil.isInSameRow(targetRectangleToMoveInRow, f
						.displayBox())) {
					if (null == additionFigureList) {
						additionFigureList = new ArrayList<DeviceFigure>();
					}
					additionFigureList.add((DeviceFigure) f);
				}
			}
		}
		if (null != additionFigureList) {
			Rectangle figuresArea = getRectangleAreaForFigures(additionFigureList);
			// This grows the caller's target rectangle. Example: target x=100, width=80 and hit
			// figures x=150, width=60 give 210 - 150 + 70 = 130, so the hit figures move to x=280.
			targetRectangleToMoveInRow.add(figuresArea);
			Dimension translation = new Dimension(
					((targetRectangleToMoveInRow.x
							+ targetRectangleToMoveInRow.width) - figuresArea.x)
							+ NetworkViewConstants.DEVICE_FIGURE_HORIZON_GAP,
					0);
			impactFigures.put(additionFigureList, translation);
			// Hit figures are excluded before recursing, so each level has fewer candidates and
			// the recursion ends.
			excludeList.addAll(additionFigureList);
			// The shifted area becomes the next target. y is unchanged, so the push stays in the
			// same row.
			figuresArea.translate(translation.width, 0);
			impactFigures.putAll(getImpactDeviceFiguresInRow(
					additionFigureList, excludeList, view, figuresArea));
		}
		return impactFigures;
	}

	private static Rectangle getRectangleAreaForFigures(
			List<? extends Figure> figureList) {
		// Returns null for an empty list. Row lists built below always hold at least one figure.
		Rectangle area = null;
		for (Figure figure : figureList) {
			if (area == null) {
				// Cloned so that add() does not change the rectangle returned by displayBox().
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
		int hight = 175;
		// Rows are 175 px bands: y from 0 to 174 is row 0 and y from 175 to 349 is row 1. Integer
		// division truncates toward zero, so y=-100 also gives row 0.
		return (source.y / hight) == (target.y / hight);
	}

	/*
	 * Groups the DeviceFigure instances of the list by row; other figures
	 * are skipped. Every grouped figure is added to the checked list.
	 */
	private static List<List<DeviceFigure>> getDeviceFiguresInRows(
			List<? extends Figure> originalFigureList,
			List<DeviceFigure> checkedDeviceFigureList) {
		Iterator<? extends Figure> originalFigureListIterator = originalFigureList
				.iterator();
		List<List<DeviceFigure>> figureListInRows = new ArrayList<List<DeviceFigure>>();
		while (originalFigureListIterator.hasNext()) {
			Figure originalFigure = originalFigureListIterator.next();
			if (originalFigure instanceof DeviceFigure) {
				DeviceFigure deviceFigure = (DeviceFigure) originalFigure;
				boolean added = false;
				Iterator<List<DeviceFigure>> figureListInRowsIterator = figureListInRows
						.iterator();
				while (figureListInRowsIterator.hasNext()) {
					List<DeviceFigure> figureList = figureListInRowsIterator
							.next();
					Iterator iterator = figureList.iterator();
					if (iterator.hasNext()) {
						DeviceFigure figureInRow = (DeviceFigure) iterator
								.next();
						// Membership is decided by the first figure of each row list. A list is
						// created only when no row matches, so at most one list can match.
						if (NetworkViewUtil.isInSameRow(figureInRow
								.displayBox(), deviceFigure.displayBox())) {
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
				// Non-device figures are neither grouped nor added to the checked list.
				checkedDeviceFigureList.add(deviceFigure);
			}
		}
		return figureListInRows;
	}
}
